/*
 * Shows the installed app version, tagged with the server base URL when that URL is not one of two
 * fixed ones, and turns taps on the about page's rows into a phone dial, an email draft, a policy
 * page, an update check, or copying the filing number. onCreate sets the layout and status bar,
 * wires the top bar's back button and then calls initView, which writes the version label and
 * makes this activity the click listener of every row. onClick dispatches on the tapped view's id.
 * The update check points XUpdate at an endpoint under the same base URL and gives the JSON reply
 * to the inner AppUpdateParser. That parser converts the reply with Gson into an UpdateEntity,
 * which reports an update only when the type matches and the server's version code is above the
 * installed one.
 */
package cn.com.elnetor.app.mftg.setting;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.account.UserAgreementActivity;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.CoachWebActivity;
import cn.com.elnetor.app.mftg.funbase.UpdateInfo;
import cn.com.elnetor.app.mftg.update.XUpdate;
import cn.com.elnetor.app.mftg.update.entity.UpdateEntity;
import cn.com.elnetor.app.mftg.update.listener.IUpdateParseCallback;
import cn.com.elnetor.app.mftg.update.proxy.IUpdateParser;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 初始化界面
     */
    private void initView(){
        final TextView textView = findViewById(R.id.tv_about_version);

        // The suffix follows RequestHelper.baseUrl. One fixed URL appends a build-stamp line plus
        // the test-version label, and the other fixed URL shows the bare version. Any other URL
        // appends "/" and the URL itself, so a version "3.1.0" on an unlisted server reads
        // "Version:3.1.0/" followed by that URL.
        String version = CommonUtil.getAppVersionName(this);
        //显示版本后缀
        if (RequestHelper.baseUrl.equals("https://dev.app.example/")){
            version = version + "\n2025/08/11 17:44 " + getString(R.string.test_version);
        }else if(!RequestHelper.baseUrl.equals("https://v3.app.example/")){
            version = version + "/" +RequestHelper.baseUrl;
        }
        String titleFormat = "Version:%s";
        textView.setText(String.format(titleFormat, version));

        // All these rows share the onClick below, which tells them apart by view id.
        findViewById(R.id.about_phone).setOnClickListener(this);
        findViewById(R.id.about_email).setOnClickListener(this);
        findViewById(R.id.service_terms).setOnClickListener(this);
        findViewById(R.id.privacy_agreement).setOnClickListener(this);
        findViewById(R.id.chidren_privacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_check_version).setOnClickListener(this);
        findViewById(R.id.filing_number_tv).setOnClickListener(this);

    }

    /**
     * 打电话
     *
     * @param phoneNum
     */
    private void dialPhone(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        ClipboardManager myClipboard;
        switch (v.getId()) {
            case R.id.about_phone:
                // Dialing waits for the CALL_PHONE permission request to finish; a denial goes to
                // onDenied and shows the refusal dialog instead.
                XXPermissions.with(this)
                        .permission(Manifest.permission.CALL_PHONE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // all is false when only part of the request was granted, and in
                                // that case the tap does nothing further.
                                if (!all) {
                                    return;
                                }
                                String phone = getString(R.string.company_phone);
                                // An empty company_phone string skips dialing without any message.
                                if (!TextUtils.isEmpty(phone)) {
                                    dialPhone(phone);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                // The denied permission list and the never flag are passed on, so
                                // the dialog gets both what was refused and whether the refusal is
                                // permanent.
                                PopupUtils.showPermissionRefuseDialog(AboutActivity.this, permissions, never);
                            }
                        });
                break;
            case R.id.about_email:
                // ACTION_SENDTO with a mailto URI targets email apps, with the company address as
                // the recipient.
                Uri uri = Uri.parse("mailto:" + getString(R.string.company_email));
                Intent intentEmail = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intentEmail);
                break;
            case R.id.service_terms:
                // The three policy rows open the same UserAgreementActivity and differ only in the
                // "policy_type" extra: "userAgreement", "privacyClause" or
                // "childrenPrivacyClause".
                Intent intent0 = new Intent(AboutActivity.this, UserAgreementActivity.class);
                intent0.putExtra("policy_type", "userAgreement");
                startActivity(intent0);
                break;
            case R.id.privacy_agreement:
                Intent intent1 = new Intent(AboutActivity.this, UserAgreementActivity.class);
                intent1.putExtra("policy_type", "privacyClause");
                startActivity(intent1);
                break;
            case R.id.chidren_privacy_policy:
                Intent intent2 = new Intent(AboutActivity.this, UserAgreementActivity.class);
                intent2.putExtra("policy_type", "childrenPrivacyClause");
                startActivity(intent2);
                break;
            case R.id.tv_check_version:
                //检查更新
                String updateUrl = RequestHelper.baseUrl + "api/mobile/client-versions/ANDROID_MAGIC";
                // The endpoint is built from the same base URL as the version label, so the update
                // check always asks the server the app is pointed at.
                XUpdate.newBuild(this)
                        .updateUrl(updateUrl)
                        .updateParser(new AppUpdateParser())
                        .promptHeightRatio(0.6f)
                        .update();
                break;
            case R.id.filing_number_tv:
                //复制备案号到剪贴板
                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (myClipboard != null) {
                    TextView fillTv = findViewById(R.id.filing_number_tv);
                    ClipData myClip = ClipData.newPlainText("text", fillTv.getText().toString());
                    myClipboard.setPrimaryClip(myClip);
                    ToastHelper.showCenterToast(getString(R.string.text_copied_to_clipboard));
                }
                startActivity(new Intent(this, CoachWebActivity.class)
                        .putExtra("url_key", "https://beian.miit.gov.cn/#/Integrated/recordQuery"));
                break;
        }
    }

    /**
     * Turns the update endpoint's JSON into the UpdateEntity that XUpdate uses to decide whether
     * to prompt, and has the same result for both the direct and the callback parse paths.
     */
    public class AppUpdateParser implements IUpdateParser {

        private UpdateEntity parseUpdateEntity(String json) {
            // Gson returns null for an empty body, and that leads to the null return below.
            final UpdateInfo updateInfo = new Gson().fromJson(json, UpdateInfo.class);
            if (updateInfo != null) {
                String typeName = "ANDROID_MAGIC";
                String appTypeName =  typeName;
                return new UpdateEntity()
                        .setHasUpdate(updateInfo.type.equalsIgnoreCase(appTypeName) && updateInfo.versionCode > AppUtils.getAppVersionCode())//检查是否有新版本
                        .setIsIgnorable(false)  /*设置这个版本是否可以忽略*/
                        .setForce(false)  /*设置是否是强制升级*/
                        .setVersionCode(updateInfo.versionCode) /*服务器上的新app版本号*/
                        .setVersionName(updateInfo.versionName)
                        .setUpdateContent(updateInfo.description)
                        .setDownloadUrl(updateInfo.apkUrl)
                        .setMd5(updateInfo.apkMd5)  /*设置需要下载的app的文件Md5信息*/
                        .setSize(updateInfo.apkSize);  /*设置需要下载的app的Size*/
            }
            // Null means the reply could not be turned into an UpdateInfo.
            return null;
        }

        @Override
        public UpdateEntity parseJson(String json) {
            return parseUpdateEntity(json);
        }


        @Override
        public void parseJson(String json, @NonNull IUpdateParseCallback callback) throws Exception {
            // The callback gets exactly what the synchronous overload would return, null included.
            callback.onParseResult(parseUpdateEntity(json));
        }

        @Override
        public boolean isAsyncParser() {
            // Returning false marks this parser as synchronous; both parseJson overloads give the
            // same entity either way.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls in the lines below and in initView.
        setContentView(R.layout.activity_about);

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        BackTopTitleView view =  findViewById(R.id.view_setting_about_topbar);
        view.setLeftBackClickListener(this::finish);
        // initView looks up views, so it has to come after setContentView.
        initView();
    }
}
