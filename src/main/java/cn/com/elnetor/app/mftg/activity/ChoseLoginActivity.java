/*
 * Shows the login chooser: a localized splash image, a language switch, two login buttons whose
 * roles depend on the system country, and an agreement checkbox with clickable policy links.
 * initView wires everything from onCreate, fires a device blacklist check, and lets a long press
 * on the splash pick a backend, which rewrites the static URLs in RequestHelper and persists the
 * choice. WeChat login registers a static listener on WXEntryActivity, which onDestroy clears
 * again. Its success path, like the user-client-infos reply in onSuccess, replaces the task with
 * MainActivity or XtgRecordActivity and finishes. Network replies arrive through the overridden
 * onSuccess and onError, dispatched by request path.
 */
package cn.com.elnetor.app.mftg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowInsets;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.net.RequestHelper;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.account.EmailLoginActivity;
import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.account.UserAgreementActivity;
import cn.com.elnetor.app.mftg.account.XtgRecordActivity;
import cn.com.elnetor.app.mftg.service.MessageSyncService;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.LoadingHelper;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.SharedPrefsManager;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.view.LoginPopupUtils;
import cn.com.elnetor.app.mftg.view.LongClickImageView;
import cn.com.elnetor.app.mftg.view.ServerDialog;
import cn.com.elnetor.app.mftg.wxapi.WXEntryActivity;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited members it does not declare: msgService, showWaitDialog and hideWaitDialog, plus
 * the onSuccess and onError request callbacks that it overrides further down.
 */
public class ChoseLoginActivity extends BaseActivity {

    private ImageView loginIcon;
    /**
     * loginText labels the first button and secondLoginText the second. initView sets their texts
     * by country, so which of the two means WeChat changes between regions.
     */
    private TextView loginText, secondLoginText, languageText;
    private CheckBox agreeCheckBox;
    private LongClickImageView splashImage;
    private TextView serverText;
    private RelativeLayout contentLayout,emailLayout;
    private LinearLayout languageLayout;
    private LinearLayout firstLoginLayout;

    /**
     * Every lookup assumes the activity_chose_login layout, so this must run after setContentView.
     * onCreate calls it once.
     */
    private void initView() {

        languageLayout = findViewById(R.id.language_ll);
        languageText = findViewById(R.id.language_tv);
        splashImage = (LongClickImageView) findViewById(R.id.splashIv);
        serverText = (TextView) findViewById(R.id.serverTv);
        firstLoginLayout = (LinearLayout) findViewById(R.id.firstLoginLl);
        loginText = (TextView) findViewById(R.id.login_tv);
        secondLoginText = (TextView) findViewById(R.id.second_login);
        contentLayout = findViewById(R.id.ll);
        emailLayout = findViewById(R.id.emailRl);
        loginIcon = findViewById(R.id.login_small_icon);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox);
        // The agreement always starts unchecked, so each new instance of this screen requires
        // ticking it again before WeChat login.
        agreeCheckBox.setChecked(false);
        // An explicitly applied app language wins over the system language. Only the language code
        // is compared, so a Traditional Chinese locale (code zh) also shows 简体中文.
        if (LanguageUtils.isAppliedLanguage()) {
            if (Locale.CHINESE.getLanguage().equalsIgnoreCase(LanguageUtils.getAppliedLanguage().getLanguage())){
                languageText.setText("简体中文");
            }else {
                languageText.setText("English");
            }
        } else {
            if (Locale.CHINESE.getLanguage().equalsIgnoreCase(LanguageUtils.getSystemLanguage().getLanguage())){
                languageText.setText("简体中文");
            }else {
                languageText.setText("English");
            }
        }
        // The language screen is only started here; this activity does not reload itself when it
        // comes back.
        languageLayout.setOnClickListener(v -> onLanguageClick(v));

        hideSystemUi();
        try {
            AssetManager assetManager = getAssets();
            InputStream is;
            // The splash asset is chosen by LocaleUtils.isChinese(), while the login buttons below
            // go by the country from LanguageUtils.getSystemLanguage(), so the two choices can differ.
            if (LocaleUtils.isChinese()){
                is = assetManager.open("splash_bac.jpg");
            }else {
                is = assetManager.open("splash_bac_en.jpg");
            }
            // decodeStream yields null for an undecodable asset, leaving the splash blank. An
            // IOException from open skips the rest of this block, including the button texts and
            // fade-ins.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            splashImage.setImageBitmap(bitmap);

            AnimationHelper.setAlphaWithVisibility(contentLayout, 700, 1);
            String country = LanguageUtils.getSystemLanguage().getCountry();
            // Only the country is checked. Country CN puts WeChat on the first button and phone
            // login on the second. Any other country, including an empty one, puts email first and
            // WeChat second.
            if (Locale.SIMPLIFIED_CHINESE.getCountry().equalsIgnoreCase(country)) {
                loginIcon.setImageResource(R.mipmap.login_wechat_icon);
                AnimationHelper.setAlphaWithVisibility(emailLayout, 700, 1);
                emailLayout.setVisibility(View.VISIBLE);
                loginText.setText(R.string.wechat_login);
                secondLoginText.setText(R.string.login_by_phone);
            } else {
                loginIcon.setImageResource(R.mipmap.email_icon);
                AnimationHelper.setAlphaWithVisibility(emailLayout, 700, 1);
                emailLayout.setVisibility(View.VISIBLE);
                loginText.setText(R.string.email_login);
                secondLoginText.setText(R.string.wechat_login);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any base URL other than the production one shows a label naming the current server. The
        // known test server gets a named string, and any other URL is shown raw.
        if (!RequestHelper.baseUrl.equals("https://v3.gameserver.example/")) {
            serverText.setVisibility(View.VISIBLE);
            if(RequestHelper.baseUrl.equals("https://deve.gameserver.example/")){
                serverText.setText(getString(R.string.current_server) + getString(R.string.public_csf));
            }
            else {
                serverText.setText(getString(R.string.current_server) + RequestHelper.baseUrl);
            }
        } else {
            serverText.setVisibility(View.GONE);
        }
        // Both buttons choose their action at click time from the system country, so they stay
        // consistent with the labels set above.
        firstLoginLayout.setOnClickListener(v -> onFirstLoginClick(v));
        secondLoginText.setOnClickListener(v -> onSecondLoginClick(v));
        // Builds one TextView from several appended pieces. Each setClickSpan applies to the piece
        // appended just before it, so only the three policy names are clickable. They open
        // UserAgreementActivity with policy_type userAgreement, privacyClause or
        // childrenPrivacyClause.
        SpanUtils.with((TextView) findViewById(R.id.userAgreement))
                .append(getString(R.string.login_agree_agreement))
                .append(getString(R.string.login_user_agreement)).setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(ChoseLoginActivity.this, UserAgreementActivity.class);
                intent.putExtra("policy_type", "userAgreement");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link in the fixed ARGB color given, without an underline. The other
                // two spans repeat the same styling.
                ds.setColor(0xFFFF660C);
                ds.setUnderlineText(false);
            }
        }).append("、").append(getString(R.string.login_privacy_policy)).setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(ChoseLoginActivity.this, UserAgreementActivity.class);
                intent.putExtra("policy_type", "privacyClause");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFFFF660C);
                ds.setUnderlineText(false);
            }
        }).append(getString(R.string.login_and_agreement)).append(getString(R.string.login_children_privacy)).setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(ChoseLoginActivity.this, UserAgreementActivity.class);
                intent.putExtra("policy_type", "childrenPrivacyClause");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFFFF660C);
                ds.setUnderlineText(false);
            }
        }).create();

        // A long press that ends on the splash image opens ServerDialog, the only place in this
        // screen that changes the backend.
        splashImage.setOnLongClickEndListener(new LongClickImageView.OnLongClickEndListener() {
            @Override
            public void OnLongClickEnd() {
                ServerDialog dialog = new ServerDialog(ChoseLoginActivity.this);
                //监听输入框输入的回调函数
                dialog.setOnDialoglistener(new ServerDialog.OnInputDialogListener() {
                    @Override
                    public void onInput(String text) {
                        // The entered text becomes the base URL before any check. Production
                        // (matched ignoring case) points the six location URLs at the lbs host and
                        // stores type 1. The test server points them at test1 and stores type 2.
                        // Anything else also uses test1, stores type 3 and saves the text under
                        // CUSTOMSERVER.
                        RequestHelper.baseUrl = text;
                        if (text.equalsIgnoreCase("https://v3.gameserver.example/")) {
                            serverText.setVisibility(View.GONE);
                            ToastHelper.showCenterToast(getString(R.string.change_server_normal));
                            RequestHelper.userLocationSetUrl = "https://lbs.gameserver.example/gaodeapi/setuserlocation";
                            RequestHelper.teamUsersLocationUrl = "https://lbs.gameserver.example/gaodeapi/getteamuserslocation";
                            RequestHelper.userLocationSetUrlAlt = "https://lbs.gameserver.example/gaodeapi/setuserlocation";
                            RequestHelper.teamUsersLocationUrlAlt = "https://lbs.gameserver.example/gaodeapi/getteamuserslocation";
                            RequestHelper.teamOneUserTrackUrl = "https://lbs.gameserver.example/gaodeapi/getteamoneusertrack";
                            RequestHelper.teamOneUserDistanceUrl = "https://lbs.gameserver.example/gaodeapi/getteamoneuserdistance";
                            SharedPrefsManager.getInstance().putSetting("CUSTOMSERVERTYPE", "1");
                        }
                        else if (RequestHelper.baseUrl.equalsIgnoreCase("https://deve.gameserver.example/")) {
                            serverText.setVisibility(View.VISIBLE);
                            serverText.setText(getString(R.string.current_server) + getString(R.string.public_csf));
                            RequestHelper.userLocationSetUrl = "https://test1.gameserver.example/gaodeapi/setuserlocation";
                            RequestHelper.teamUsersLocationUrl = "https://test1.gameserver.example/gaodeapi/getteamuserslocation";
                            RequestHelper.userLocationSetUrlAlt = "https://test1.gameserver.example/gaodeapi/setuserlocation";
                            RequestHelper.teamUsersLocationUrlAlt = "https://test1.gameserver.example/gaodeapi/getteamuserslocation";
                            RequestHelper.teamOneUserTrackUrl = "https://test1.gameserver.example/gaodeapi/getteamoneusertrack";
                            RequestHelper.teamOneUserDistanceUrl = "https://test1.gameserver.example/gaodeapi/getteamoneuserdistance";
                            ToastHelper.showCenterToast(getString(R.string.change_server_test));
                            SharedPrefsManager.getInstance().putSetting("CUSTOMSERVERTYPE", "2");
                        }
                        else {
                            serverText.setVisibility(View.VISIBLE);
                            serverText.setText(getString(R.string.current_server) + RequestHelper.baseUrl);
                            RequestHelper.userLocationSetUrl = "https://test1.gameserver.example/gaodeapi/setuserlocation";
                            RequestHelper.teamUsersLocationUrl = "https://test1.gameserver.example/gaodeapi/getteamuserslocation";
                            RequestHelper.userLocationSetUrlAlt = "https://test1.gameserver.example/gaodeapi/setuserlocation";
                            RequestHelper.teamUsersLocationUrlAlt = "https://test1.gameserver.example/gaodeapi/getteamuserslocation";
                            RequestHelper.teamOneUserTrackUrl = "https://test1.gameserver.example/gaodeapi/getteamoneusertrack";
                            RequestHelper.teamOneUserDistanceUrl = "https://test1.gameserver.example/gaodeapi/getteamoneuserdistance";
                            ToastHelper.showCenterToast(getString(R.string.change_server_custom));
                            SharedPrefsManager.getInstance().putSetting("CUSTOMSERVER", text);
                            SharedPrefsManager.getInstance().putSetting("CUSTOMSERVERTYPE", "3");
                        }
                    }
                });
                dialog.show();
            }
        });
        // Sends manufacturer and model joined by a space (manufacturer "M" and model "N1" give "M
        // N1"), with this activity as the callback. onSuccess handles paths starting with
        // api/mobile/inBlacklist and caches the AR blacklist flags.
        RequestHelper.getInstance().checkBlacklist(DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel(), this);
    }

    private void onLanguageClick(View view) {
        startActivity(new Intent(this, SelectLanguageActivity.class));
    }

    /**
     * In CN the first button is WeChat. It needs the agreement ticked, otherwise it shows the
     * LoginPopupUtils prompt, and it continues only when CommonUtil.isFastClick(500) returns true.
     * Elsewhere it opens email login with no agreement check.
     */
    private void onFirstLoginClick(View view) {
        String country = LanguageUtils.getSystemLanguage().getCountry();
        if (Locale.SIMPLIFIED_CHINESE.getCountry().equalsIgnoreCase(country)) {
            if (!agreeCheckBox.isChecked()) {
                LoginPopupUtils.show(ChoseLoginActivity.this, agreeCheckBox, contentLayout);
                return;
            } else if (!CommonUtil.isFastClick(500)) {
                return;
            }
            loginWithWeChat();
        } else {
            startActivity(new Intent(ChoseLoginActivity.this, EmailLoginActivity.class));
        }
    }

    /**
     * Mirrors onFirstLoginClick. In CN the second button opens phone login; elsewhere it is WeChat
     * with the same agreement and click gates. Either way, WeChat login can only start with the
     * checkbox ticked.
     */
    private void onSecondLoginClick(View view) {
        String country = LanguageUtils.getSystemLanguage().getCountry();
        if (Locale.SIMPLIFIED_CHINESE.getCountry().equalsIgnoreCase(country)) {
            startActivity(new Intent(ChoseLoginActivity.this, LoginActivity.class));
        } else {
            if (!agreeCheckBox.isChecked()) {
                LoginPopupUtils.show(ChoseLoginActivity.this, agreeCheckBox, contentLayout);
                return;
            } else if (!CommonUtil.isFastClick(500)) {
                return;
            }
            loginWithWeChat();
        }
    }

    /**
     * 隐藏系统UI
     */
    private void hideSystemUi() {
        // API 30 and up use the WindowInsetsController. Older versions fall back to the system UI
        // visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            // Lets the layout extend under the hidden bars instead of reserving insets for them.
            getWindow().setDecorFitsSystemWindows(false);
        } else {
            //View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY：
            // 这个标志用于设置粘性沉浸模式。在这种模式下，系统UI将被隐藏，但当用户从屏幕边缘向内滑动时，会临时显示系统UI，并在用户与应用交互后再次隐藏。
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // 设置全屏
        }
    }

    /**
     * Clears the whole task so the chooser becomes its only activity; FLAG_ACTIVITY_NEW_TASK also
     * allows starting it from a non-Activity context. The slide animation is applied only when the
     * caller is an Activity.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ChoseLoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        }
    }

    /**
     * Registers the result listener before starting the login so the WXEntryActivity callback can
     * reach it. The wait dialog shown below is hidden by LoadingHelper's onFail or onSuccess, not
     * by the WeChat result.
     */
    private void loginWithWeChat() {
        WXEntryActivity.setOnWeChatSuccessListener(new WXEntryActivity.WeChatLoginListener() {

            @Override
            public void onLoginSuccess(int type, String info) {
                // Type 0 connects the message service if it is bound and turns on the push
                // channel, then tags the device with its own device id. Push failures are only
                // logged or ignored and do not hold back the navigation below.
                if (type == 0) {
                    if (msgService != null) {
                        msgService.connect();
                    }
                    //初始化消息推送
                    final CloudPushService pushService = PushServiceFactory.getCloudPushService();
                    pushService.turnOnPushChannel(new CommonCallback() {
                        @Override
                        public void onSuccess(final String response) {
                            //绑定标签
                            pushService.bindTag(1, new String[]{pushService.getDeviceId()}, null, new CommonCallback() {
                                @Override
                                public void onSuccess(String reponse) {
                                    LogUtils.e(reponse);
                                }

                                @Override
                                public void onFailed(String errorCode, String errorMessage) {
                                    LogUtils.e(errorCode + "\n" + errorMessage);
                                }
                            });
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                        }
                    });
                }
                // Navigation runs for every success type, not only 0. A missing or false
                // recordInfo leads to XtgRecordActivity and true to MainActivity; both clear the
                // task before this activity finishes. If info is not valid JSON, the exception is
                // printed and the user stays on this screen.
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    boolean recordInfo = jsonObject.optBoolean("recordInfo");
                    if (recordInfo) {
                        startActivity(new Intent(ChoseLoginActivity.this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {
                        startActivity(new Intent(ChoseLoginActivity.this, XtgRecordActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                    finish();
                    overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFail(int type) {
                // Only type 0 failures show a toast; other types produce no message here.
                if (type == 0) {
                    ToastHelper.showCenterToast(getString(R.string.msg_fail_login_wechat));
                }
            }
        });
        showWaitDialog(R.string.login_wechat_hint);
        LoadingHelper.with(this).setAppId(AppConstants.appId).login(new LoadingHelper.LoginTaskListener() {
            @Override
            public void onFail() {
                hideWaitDialog();
            }

            @Override
            public void onSuccess() {
                hideWaitDialog();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_login);
        // Sets a white navigation bar with light status icons. initView, which needs the layout
        // set just above, then hides both bars through hideSystemUi.
        ImmersionBar.with(this).navigationBarColor(R.color.white).statusBarDarkFont(false).init();
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static listener so WXEntryActivity no longer holds this destroyed activity,
        // and a late WeChat result cannot start activities from it.
        WXEntryActivity.setOnWeChatSuccessListener(null);
        LoginPopupUtils.dismissPopup();
    }

    @Override
    public void onError(String error, String path, int actionId) {
        super.onError(error, path, actionId);
        // Only easy-login errors are shown. The toast and the dialog change are posted to the UI
        // thread, so they run there whichever thread delivers the callback.
        if (path.equals("api/mobile/easyLogin")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showCenterToast(error);
                    hideWaitDialog();
                }
            });
        }
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        // An exact match on user-client-infos opens MainActivity in a fresh task, connects the
        // message service if it is bound, and finishes. The blacklist path is matched by prefix,
        // so a path carrying extra text after it still matches.
        if (path.equals("api/mobile/user-client-infos")) {
            startActivity(new Intent(ChoseLoginActivity.this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            if (msgService != null) msgService.connect();
            finish();
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        } else if (path.startsWith("api/mobile/inBlacklist")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                // Only code 200 updates anything. The cached supportARInfo is removed when com.blankj.utilcode.util.StringUtils.equals
                // returns false for the stored and new data.
                if (code == 200) {
                    String data = jsonObject.optString("data");
                    // Reads the previously stored list from the ARBlackList store so a changed
                    // reply can be detected.
                    String blackListData = MMKV.mmkvWithID("ARBlackList").decodeString("ARBlackListData");
                    if (!com.blankj.utilcode.util.StringUtils.equals(blackListData, data)) {
                        MMKV.mmkvWithID("supportARInfo").remove("supportARInfo");
                    }
                    if (!StringUtils.isEmpty(data)) {
                        // Each flag is a plain substring test. For example, data "arcore,arengine"
                        // gives ARCoreBlack true, AREngineBlack true and ARMotionTrackerBlack
                        // false.
                        MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", data.contains("arcore"));
                        MMKV.mmkvWithID("ARBlackList").encode("AREngineBlack", data.contains("arengine"));
                        MMKV.mmkvWithID("ARBlackList").encode("ARMotionTrackerBlack", data.contains("armotiontrack"));
                    } else {
                        // Empty data resets all three flags to false.
                        MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", false);
                        MMKV.mmkvWithID("ARBlackList").encode("AREngineBlack", false);
                        MMKV.mmkvWithID("ARBlackList").encode("ARMotionTrackerBlack", false);
                    }
                    // Saved last, so the next reply's comparison above is made against this data.
                    MMKV.mmkvWithID("ARBlackList").encode("ARBlackListData", data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
