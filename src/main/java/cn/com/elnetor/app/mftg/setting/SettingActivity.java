/*
 * Builds the settings screen. It has entries that open the account, cache, feedback, report,
 * language and about screens, two switches whose states are saved in SharedPreferences, and an
 * ARCore panel that shows the installed and latest versions and can download, install or uninstall
 * ARCore. Each onResume refreshes the uninstall controls and calls checkArCoreUpdate, whose parser
 * fills the version text, sets the download button's text (which later doubles as its state) and
 * binds the button's click handler. A click either installs a matching APK already on disk or
 * opens a progress popup and starts the download on the IO pool, with ArCoreDownloadListener
 * reporting back. The static downloadExecutor and downloadApkMd5 are shared with that listener, so
 * the expected MD5 is stored before each download starts.
 */
package cn.com.elnetor.app.mftg.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.net.RequestHelper;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.account.UserActivity;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.SelectLanguageActivity;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.update.XUpdate;
import cn.com.elnetor.app.mftg.update.entity.UpdateEntity;
import cn.com.elnetor.app.mftg.update.listener.IUpdateParseCallback;
import cn.com.elnetor.app.mftg.update.proxy.IUpdateParser;
import cn.com.elnetor.app.mftg.update.utils.Md5Utils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.mftg.util.DownloadManager3;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.SettingGroupView;
import cn.com.elnetor.app.mftg.view.XpopupBottomClearCacheView;
import cn.com.elnetor.app.mftg.view.switchbutton.SwitchButton;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

/**
 * Des:系统设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private BackTopTitleView topTitleView;
    private RelativeLayout accountInfoLayout;
    private SettingGroupView accountManageGroup;
    private SettingGroupView cacheManageGroup;
    private SettingGroupView accountSafeGroup;
    private SettingGroupView aboutGroup;
    private SettingGroupView feedbackGroup;
    private SettingGroupView reportGroup;
    private SettingGroupView languageGroup;
    private CircleImageView avatarImage;

    private RelativeLayout traceLayout;
    private SwitchButton traceSwitch;

    private RelativeLayout megaEditLayout;
    private SwitchButton megaEditSwitch;

    // AR Core
    private LinearLayout arCoreLayout;
    /**
     * Filled by the update parser with the current and latest version, one per line.
     */
    private TextView arCoreVersionText;
    private TextView arCoreDownloadButton;
    private TextView arCoreUninstallButton;
    private TextView arCoreIntroText;



    /**
     * Handle trace switch change.
     *
     * @param button    the switch whose state changed
     * @param isChecked whether it is currently open
     */
    private void onTraceSwitchChanged(CompoundButton button, boolean isChecked){
        // Each toggle gives a 50 ms vibration, then stores the new state in a preferences file and
        // key both named TRACE_IS_OPEN; initView reads the same pair to restore the switch.
        Vibrator vibratorService = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibratorService.vibrate(50);
        SPUtils.getInstance("TRACE_IS_OPEN").put("TRACE_IS_OPEN",isChecked);
    }

    private void onMegaEditSwitchChanged(CompoundButton button, boolean isChecked){
        Vibrator vibratorService = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibratorService.vibrate(50);
        // Same pattern as the trace switch, using the preferences file and key MEGA_EDIT_IS_OPEN.
        SPUtils.getInstance("MEGA_EDIT_IS_OPEN").put("MEGA_EDIT_IS_OPEN",isChecked);
    }



    // 下载用的线程池
    static ExecutorService downloadExecutor;

    // 当前下载apk的MD5
    static String downloadApkMd5;

    private static void uninstallArCore(View view) {
        // Opens the system uninstall for the ARCore package; the panel reflects the result the
        // next time onResume runs.
        AppUtils.uninstallApp("com.google.ar.core");
    }

    private void loadAvatar() {
        // Uses the default head drawable both as placeholder and on error; initView makes the same
        // request once during onCreate.
        Glide.with(this).load(CommonUtil.getMainLandImagePath(UserInfoBean.getMyInfo().getAvatar(), null, -1)).placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatarImage);
    }

    /**
     * 下载apk文件
     *
     * @param avatarApkUrl 地址
     * @param path         保存目录
     * @param apkName      apk文件名
     * @param activity     需要更新的页面
     */
    private static void startApkDownload(String avatarApkUrl, String path, String apkName, Activity activity, BasePopupView popupView, ProgressBar progressBar) {
        // Each download gets a new listener that carries this popup and its progress bar, so its
        // callbacks update only that popup.
        DownloadManager3.getInstance().download(avatarApkUrl, path, apkName, new ArCoreDownloadListener(activity, popupView, progressBar, avatarApkUrl));
    }

    /**
     * Saves to the "resource" folder under the external files dir. The file name comes from
     * FileUtils.getFileName(apkUrl), the same way the click handler and cancelDownload build the path, so
     * all three must stay in step.
     */
    public static void downloadApkInBackground(Activity activity, String avatarApkUrl, BasePopupView popupView, ProgressBar progressBar) {
        String path = activity.getExternalFilesDir("resource").getPath();
        // If the folder cannot be created, only a toast is shown and no download starts.
        if (FileUtils.createOrExistsDir(path)) {
            String apkName = FileUtils.getFileName(avatarApkUrl);
            // Kept in the static field so that cancelling, failure and onDestroy can clear it.
            downloadExecutor = ThreadUtils.getIoPool();
            downloadExecutor.execute(() -> {
                startApkDownload(avatarApkUrl, path, apkName, activity, popupView, progressBar);
            });

        } else {
            ToastUtils.showShort(activity.getString(R.string.failed_create_folder));
        }
    }

    private void initView() {
        topTitleView = findViewById(R.id.view_setting_topbar);
        accountInfoLayout = findViewById(R.id.account_info_rl);
        accountManageGroup = findViewById(R.id.account_manage);
        cacheManageGroup = findViewById(R.id.cache_manage);
        accountSafeGroup = findViewById(R.id.account_safe);
        aboutGroup = findViewById(R.id.about);
        feedbackGroup = findViewById(R.id.feedback);
        reportGroup = findViewById(R.id.report);
        languageGroup = findViewById(R.id.language);
        avatarImage = findViewById(R.id.avatar_setting);

        traceLayout = findViewById(R.id.voiceRl);
        traceSwitch = findViewById(R.id.sb_text_state);

        megaEditLayout = findViewById(R.id.editMegaRl);
        megaEditSwitch = findViewById(R.id.mega_edit_state);

        arCoreLayout = findViewById(R.id.arCoreLl);
        arCoreVersionText = findViewById(R.id.arCoreVersionTv);
        arCoreDownloadButton = findViewById(R.id.arcore_down_btn);
        arCoreUninstallButton = findViewById(R.id.arcore_uninstall_btn);
        arCoreIntroText = findViewById(R.id.arCoreIntroduceTv);

        accountSafeGroup.setOnClickListener(this);
        accountInfoLayout.setOnClickListener(this);
        accountManageGroup.setOnClickListener(this);
        cacheManageGroup.setOnClickListener(this);
        aboutGroup.setOnClickListener(this);
        feedbackGroup.setOnClickListener(this);
        reportGroup.setOnClickListener(this);
        languageGroup.setOnClickListener(this);
        // The ARCore panel is visible only when the MMKV store supportARInfo has
        // isHasSpecialARTask set to true; otherwise it is removed from the layout with GONE.
        if (MMKV.mmkvWithID("supportARInfo").decodeBool("isHasSpecialARTask")) {
            arCoreLayout.setVisibility(View.VISIBLE);
        } else {
            arCoreLayout.setVisibility(View.GONE);
        }
        Glide.with(this).load(CommonUtil.getMainLandImagePath(UserInfoBean.getMyInfo().getAvatar(), null, -1)).placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatarImage);


        try {
            // The cache size and the file size are added together and shown with an MB suffix. A
            // total under 0.01 shows as 0MB; otherwise it shows two decimals, for example 1.234 +
            // 0.5 = 1.734 gives 1.73MB. Any exception skips setting the row's size.
            double cacheData = CommonUtil.getCachehDataSize();
            double fileData = CommonUtil.getFileDataSize();
            String cacheStr = "";
            double result = cacheData + fileData;
            if (result < 0.01) {
                cacheStr = "0MB";
            } else {
                cacheStr = String.format("%.2f", result) + "MB";
            }
            cacheManageGroup.setData(getString(R.string.cache_manage_clear_all), cacheStr, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        topTitleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        // For that one base URL the trace and mega edit rows are hidden and neither switch is
        // restored from preferences. For any other base URL only the trace row shows, because the
        // mega edit row is set to GONE in both branches.
        if (RequestHelper.baseUrl.equals("https://v3.server.example/")) {
            // Hide the trace option.
            traceLayout.setVisibility(View.GONE);
            // close the mega edit
            megaEditLayout.setVisibility(View.GONE);
        } else {
            traceLayout.setVisibility(View.VISIBLE);
            megaEditLayout.setVisibility(View.GONE);
            // Both switches default to off when nothing has been saved.
            boolean isOpenTrace = SPUtils.getInstance("TRACE_IS_OPEN").getBoolean("TRACE_IS_OPEN",false);
            traceSwitch.setChecked(isOpenTrace);
            boolean isOpenMegaEdit = SPUtils.getInstance("MEGA_EDIT_IS_OPEN").getBoolean("MEGA_EDIT_IS_OPEN",false);
            megaEditSwitch.setChecked(isOpenMegaEdit);
        }

        // Save the switch states when they change.
        traceSwitch.setOnCheckedChangeListener((button, isChecked) -> onTraceSwitchChanged(button, isChecked));
        megaEditSwitch.setOnCheckedChangeListener((button, isChecked) -> onMegaEditSwitchChanged(button, isChecked));
    }

    private void checkArCoreUpdate() {
        // Asks the server for the latest ARCore client version; the parser below does all the work
        // and returns no UpdateEntity.
        String url = RequestHelper.baseUrl + "api/mobile/client-versions/AR_CORE";
        XUpdate.newBuild(this)
                .updateUrl(url).updateParser(new IUpdateParser() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public UpdateEntity parseJson(String json) {

                        try {
                            // optLong and optString return defaults instead of throwing when a
                            // field is absent, so only malformed JSON reaches the catch. An absent
                            // versionCode reads as 0, which means any installed version with a
                            // positive code shows as installed.
                            JSONObject versionJson = new JSONObject(json);
                            long versionCode = versionJson.optLong("versionCode");
                            String versionName = versionJson.optString("versionName");
                            String apkUrl = versionJson.optString("apkUrl");
                            runOnUiThread(() -> {
                                showArCoreVersionState(versionName, versionCode);
                            });
                            // The handler captures this response's apkUrl and JSON, so every check
                            // replaces it; until the first response is parsed, this code binds no
                            // handler to the button.
                            arCoreDownloadButton.setOnClickListener(v -> onArCoreDownloadClick(apkUrl, versionJson, v));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    // The button text also stores the state: onArCoreDownloadClick compares it with
                    // R.string.installed, so the text set here decides whether a click downloads
                    // anything. A version code of 0 counts as not installed.
                    private void showArCoreVersionState(String versionName, long versionCode) {
                        boolean isInstalled = AppUtils.isAppInstalled("com.google.ar.core");
                        if (isInstalled) {
                            int installedVersionCode = getARCoreVersionCode(SettingActivity.this);
                            if (installedVersionCode == 0) {
                                arCoreVersionText.setText(
                                        getString(R.string.current_version) +
                                                getString(R.string.not_installed) + "\n"
                                                + getString(R.string.latest_version) +
                                                versionName);
                                // 未安装
                                arCoreDownloadButton.setText(getString(R.string.download_ar_core));
                                arCoreDownloadButton.setBackgroundResource(R.drawable.setting_arcore_btn_shape);
                            } else {
                                String installedVersionName = getARCoreVersionName(SettingActivity.this);
                                arCoreVersionText.setText(
                                        getString(R.string.current_version) +
                                                installedVersionName + "\n"
                                                + getString(R.string.latest_version) +
                                                versionName);
                                // Example: installed code 5 and server code 7 give the update
                                // text; installed 7 and server 7 give the installed text and the
                                // downed background.
                                if (installedVersionCode < versionCode) {
                                    // 需要更新
                                    arCoreDownloadButton.setText(getString(R.string.update));
                                    arCoreDownloadButton.setBackgroundResource(R.drawable.setting_arcore_btn_shape);
                                } else {
                                    // 已是最新
                                    arCoreDownloadButton.setText(getString(R.string.installed));
                                    arCoreDownloadButton.setBackgroundResource(R.drawable.setting_arcore_btn_downed_btn);
                                }
                            }
                        } else {
                            arCoreVersionText.setText(
                                    getString(R.string.current_version) +
                                            getString(R.string.not_installed) + "\n"
                                            + getString(R.string.latest_version) +
                                            versionName);
                            // 未安装
                            arCoreDownloadButton.setText(getString(R.string.download_ar_core));
                            arCoreDownloadButton.setBackgroundResource(R.drawable.setting_arcore_btn_shape);
                        }
                    }

                    private void onArCoreDownloadClick(String apkUrl, JSONObject versionJson, View v) {
                        String btnText = arCoreDownloadButton.getText().toString();
                        if (btnText.equals(getString(R.string.installed))) {
                            ToastUtils.showShort(getString(R.string.installed_latest_version_arcore));
                            return;
                        }
                        // This path must match the folder and file name used by
                        // downloadApkInBackground, so that an earlier finished download is found
                        // here.
                        String apkPath = getExternalFilesDir("resource").getPath() + "/" + FileUtils.getFileName(apkUrl);
                        // Stored before either branch, so whichever download follows can be
                        // verified by the listener.
                        downloadApkMd5 = versionJson.optString("apkMd5");
                        // A file already on disk whose MD5 matches is installed without
                        // downloading again; a file that does not match is treated as stale or
                        // partial, deleted, and downloaded afresh.
                        if (FileUtils.isFileExists(apkPath)) {
                            File file = FileUtils.getFileByPath(apkPath);
                            String fileMD5 = Md5Utils.getFileMD5(file);
                            String apkMD5 = versionJson.optString("apkMd5");
                            if (fileMD5.equalsIgnoreCase(apkMD5)) { //老包直接覆盖安装
                                AppUtils.installApp(file);
                            } else {
                                FileUtils.delete(apkPath);
                                showDownloadPopup(apkUrl);
                            }
                        } else {
                            showDownloadPopup(apkUrl);
                        }
                    }

                    @Override
                    public boolean isAsyncParser() {
                        return false;
                    }

                    // Empty body: all parsing and UI work is in the single-argument parseJson.
                    @Override
                    public void parseJson(String json, IUpdateParseCallback callback) {

                    }

                }).update();
    }

    private void showDownloadPopup(String apkUrl) {
        BasePopupView basePopupView = PopupUtils.showIconContentSinglePopup(this,
                R.drawable.ar_core,
                getString(R.string.downloading_arcore),
                getString(R.string.cancel),
                "");
        //设置弹窗的最大宽度度
        int mPopupWidth = (int) (ScreenUtils.getScreenWidth() * (0.8));
        // The popup width is 80% of the screen, capped at 342.4 dp. On a 1080 px screen at density
        // 3, 864 px is smaller than 1027 px, so 864 px is used.
        int requireMinWidth = XPopupUtils.dp2px(SettingActivity.this, 342.4f);
        mPopupWidth = Math.min(mPopupWidth, requireMinWidth);
        TextView tvContent = basePopupView.findViewById(R.id.tv_content);
        TextView tvLeft = basePopupView.findViewById(R.id.tv_left);
        TextView tvRight = basePopupView.findViewById(R.id.tv_right);
        TextView tvSkip = basePopupView.findViewById(R.id.skipTv);
        ProgressBar progressBar = basePopupView.findViewById(R.id.progressBar);
        View view_horizontal_line = basePopupView.findViewById(R.id.view);
        LinearLayout bottomLl = basePopupView.getRootView().findViewById(R.id.bottomLl);

        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        RelativeLayout.LayoutParams viewLp = (RelativeLayout.LayoutParams) view_horizontal_line.getLayoutParams();

        int bottomLlWidth = mPopupWidth;
        // Sizes scale from that width with integer division dropping remainders: 864 * 155 / 292 =
        // 458 px for the button row, and (int)(864 * 0.7) = 604, then 604 * 48 / 205 = 141 px for
        // the divider's top margin.
        bottomLp.width = bottomLlWidth * 155 / 292;
        bottomLl.setLayoutParams(bottomLp);
        int topMargin = (int) (mPopupWidth * 0.7);
        topMargin = Math.min(topMargin, (int) (requireMinWidth * 0.7));
        viewLp.topMargin = topMargin * 48 / 205;
        view_horizontal_line.setLayoutParams(viewLp);
        tvContent.setText(getString(R.string.downloading_arcore));
        tvLeft.setText(getString(R.string.cancel));
        // Turns the generic popup into a progress dialog: the skip and right buttons are hidden,
        // and the progress bar and cancel button are shown.
        tvSkip.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tvLeft.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.GONE);
        tvLeft.setOnClickListener(v -> { //取消下载
            cancelDownload(apkUrl, basePopupView, v);
        });
        // The download starts only after the popup's views are set up, because the listener is
        // given this popup and its progress bar.
        downloadApkInBackground(this, apkUrl, basePopupView, progressBar);
    }

    private void cancelDownload(String apkUrl, BasePopupView basePopupView, View v) {
        // Uses the same path as the download, so the partial file is removed; this cleanup mirrors
        // ArCoreDownloadListener.onDownloadFailed, with the popup dismissal added.
        String apkPath = getExternalFilesDir("resource").getPath() + "/" + FileUtils.getFileName(apkUrl);
        if (FileUtils.isFileExists(apkPath)) {
            FileUtils.delete(apkPath);
        }
        // Cancelling the singleton's current OkHttp call stops the transfer in progress; a null
        // call is skipped.
        Call downloadCall = DownloadManager3.getInstance().getCall();
        if (downloadCall != null) {
            downloadCall.cancel();
        }
        if (downloadExecutor != null) {
            downloadExecutor = null;
        }
        basePopupView.dismiss();
    }

    public int getARCoreVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.google.ar.core", 0);
            // Returns the int versionCode of the installed package, or -1 when the package is not
            // found.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装
        }
        return -1;
    }

    public String getARCoreVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo("com.google.ar.core", 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装
        }
        // Fixed English text used in the version line when the package lookup fails.
        return "ARCore not installed";
    }

    @Override
    public void onClick(View view) {
        // Login is read once per click. Account info, account management, cache, feedback and
        // report do nothing when logged out, while about, account safety and language open
        // regardless.
        boolean isLogin = CommonUtil.isLogin();
        switch (view.getId()) {
            case R.id.about:    // 关于
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;
            case R.id.account_info_rl: {
                if (isLogin) {
                    startActivity(new Intent(SettingActivity.this, UserActivity.class));
                }
            }
            break;
            case R.id.account_manage:    // 账号管理
                if (isLogin) {
                    startActivity(new Intent(SettingActivity.this, AccountManageActivity.class));
                }
                break;
            case R.id.account_safe: {    // 账号安全
                startActivity(new Intent(SettingActivity.this, AccountSafeActivity.class));
            }
            break;
            case R.id.cache_manage: {   // 缓存管理
                if (isLogin) {
                    // The cache sheet is destroyed on dismiss; confirming deletes the cached files
                    // and sets the row to 0MB without measuring again.
                    new XPopup.Builder(this)
                            .isDestroyOnDismiss(true)
                            .isViewMode(true)
                            .asCustom(new XpopupBottomClearCacheView(this, new XpopupBottomClearCacheView.OnTipClickListener() {
                                @Override
                                public void onTipClick() {
                                    //清除缓存
                                    CommonUtil.deleteCacheFile();
                                    cacheManageGroup.setData(getString(R.string.cache_manage_clear_all), "0MB", false, true);
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            })).show();
                }
            }
            break;
            case R.id.feedback: {
                if (isLogin) {
                    //反馈
                    Intent intent = new Intent(this, FeedbackActivity.class);
                    startActivity(intent);
                }
            }
            break;
            case R.id.report:
                if (isLogin) {
                    Intent intent = new Intent(this, ReportActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.language:
                Intent intent = new Intent(this, SelectLanguageActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs after setContentView so that findViewById can find the views.
        setContentView(R.layout.activity_setting);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadExecutor != null) {
            downloadExecutor = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isInstalledARCore = AppUtils.isAppInstalled("com.google.ar.core");
        if (isInstalledARCore) {
            long installedVersionCode = AppUtils.getAppVersionCode("com.google.ar.core");
            // The uninstall button and intro text are shown only when ARCore is installed with a
            // positive version code; in every other case both are hidden.
            if (installedVersionCode > 0) {
                // 显示卸载按钮
                arCoreUninstallButton.setVisibility(View.VISIBLE);
                arCoreIntroText.setVisibility(View.VISIBLE);
                arCoreUninstallButton.setOnClickListener(SettingActivity::uninstallArCore);
                String desc1 = getString(R.string.ar_desc1);
                String desc2 = getString(R.string.uninstall);
                String desc3 = getString(R.string.ar_desc2);
                // Builds desc1, then desc2 in bold as an underlined tappable span that uninstalls
                // ARCore, then desc3.
                SpanUtils.with(arCoreIntroText)
                        .append(desc1)
                        .append(desc2)
                        .setBold()
                        .setClickSpan(new ClickableSpan() {

                            @Override
                            public void onClick(@NonNull View view) {
                                AppUtils.uninstallApp("com.google.ar.core");
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(0xFF0345F7);
                                //设置是否显示下划线
                                ds.setUnderlineText(true);
                            }

                        })
                        .append(desc3)
                        .create();
            } else {
                arCoreUninstallButton.setVisibility(View.GONE);
                arCoreIntroText.setVisibility(View.GONE);
            }
        } else {
            // 不显示卸载按钮
            arCoreUninstallButton.setVisibility(View.GONE);
            arCoreIntroText.setVisibility(View.GONE);
        }
        // Runs on every resume, so coming back from the installer or uninstaller refreshes the
        // version text and the button state.
        checkArCoreUpdate();
        // Loads the avatar again 200 ms after each resume, in addition to initView's first load.
        avatarImage.postDelayed(() -> loadAvatar(), 200L);
    }
}
