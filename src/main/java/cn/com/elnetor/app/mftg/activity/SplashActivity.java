/*
 * Runs the splash screen: on first launch it shows a consent dialog with links to the user
 * agreement, privacy and children's privacy pages, and exits the process if the user refuses.
 * Agreement, or a stored consent flag on later launches, leads to initView, which starts
 * MessageSyncService, plays the splash animation and then calls routeAfterSplash. Routing sends
 * the user to ChoseLoginActivity after a first install or a version change, and to MainActivity
 * when already logged in. Otherwise, when a token is stored, it requests the account and decides
 * in onSuccess or onError. onPermissonResult also runs the routing.
 */
package cn.com.elnetor.app.mftg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.account.UserAgreementActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.service.MessageSyncService;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.FrameAnimator;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.core.BasePopupView;

import app.net.RequestHelper;

import java.io.File;

import store.BundleStore;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * The ImageView that FrameAnimator plays the splash frames into.
     */
    private ImageView splashImage;

    public SplashActivity() {
        StringBuilder logPath = new StringBuilder().append(Environment.getExternalStorageDirectory());
        String separator = File.separator;
        logPath.append(separator).append(Environment.DIRECTORY_DCIM).append(separator).append("iTasktour_Message")
                .append(separator).append("message.log");
    }

    private void initView() {
        // SoundManager.getInstance is called only for its setup; the returned instance is not kept
        // here.
        Intent msgIntent = new Intent(this, MessageSyncService.class);
        startService(msgIntent);
        SoundManager.getInstance(this);

        setContentView(R.layout.activity_splash);
        splashImage = findViewById(R.id.center_iv);
        // routeAfterSplash is passed as the second callback, and doNothing fills the first.
        FrameAnimator.loadAndPlay(
                R.drawable.splash_anim,
                splashImage,
                SplashActivity::doNothing,
                this::routeAfterSplash
        );
    }

    private void navigateToMain() {
        // Sets a shared flag in BundleStore before leaving; when the launching intent has a
        // scheme, its data URI is passed on to MainActivity.
        BundleStore.getInstance().entryFlag = 1;
        Intent currentIntent = getIntent();
        String scheme = currentIntent.getScheme();
        Intent launchIntent = new Intent(this, MainActivity.class);
        if (scheme != null) {
            launchIntent.setData(currentIntent.getData());
        }
        startActivity(launchIntent);
        // msgService comes from the base class and may be null, so it is connected only when
        // present.
        if (this.msgService != null) {
            this.msgService.connect();
        }
        finish();
        // Called right after finish so the fade pair replaces the default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Static so it can serve as the refuse button's listener with the dialog captured; it
     * dismisses the dialog, then ends the whole process with status 0.
     */
    private static void dismissAndExit(BasePopupView dialog, View view) {
        dialog.dismiss();
        System.exit(0);
    }

    private void navigateToChoseLogin() {
        startActivity(new Intent(this, ChoseLoginActivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // 根据版本判断跳转
    private void routeAfterSplash() {
        // A stored value of 0 means no version was saved yet and is treated as a first run; a
        // stored 12 with a current 13 counts as a version change. Both cases log out, store the
        // current code and open login, so every update forces a fresh sign-in.
        int currentVersion = AppUtils.getAppVersionCode();
        int storedVersion = SPUtils
                .getInstance("VERSION_CODE").getInt("VERSION_CODE", 0);
        if (storedVersion == 0) {
            logoutAndClearToken();
            SPUtils.getInstance("VERSION_CODE").put("VERSION_CODE", AppUtils.getAppVersionCode());

            startActivity(new Intent(this, ChoseLoginActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (currentVersion != storedVersion) {
            logoutAndClearToken();
            SPUtils.getInstance("VERSION_CODE").put("VERSION_CODE", AppUtils.getAppVersionCode());

            startActivity(new Intent(this, ChoseLoginActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // With the same version, a live login goes to MainActivity; a saved token without a
            // login is checked by an account request whose reply arrives in onSuccess or onError;
            // with no token the app logs out and opens login.
            if (CommonUtil.isLogin()) {
                navigateToMain();
            } else {
                if (!StringUtils.isEmpty(CommonUtil.getToken())) {
                    RequestHelper.getInstance().getAccount(SplashActivity.this);
                } else {
                    logoutAndClearToken();
                    startActivity(new Intent(this, ChoseLoginActivity.class));
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .navigationBarColor(R.color.white)
                .statusBarDarkFont(true) // 黑色字体
                .init();

        // 首次运行提示
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // A missing flag reads as false, so the dialog keeps showing until agreement is saved.
        boolean isContinue = settings.getBoolean("IS_SHOW_PRIMARY_DIALOG", false);

        if (!isContinue) {

            final BasePopupView popupView = PopupUtils.showPrimaryBtn(
                    this,
                    getString(R.string.welcome_dialog_title)
            );
            TextView refuseText = (TextView) popupView.getPopupContentView().findViewById(R.id.tv_refuse);
            TextView agreeText = (TextView) popupView.getPopupContentView().findViewById(R.id.tv_agree);
            TextView primaryContent = (TextView) popupView.getPopupContentView().findViewById(R.id.tv_primary_content);

            // One color shared by the three link spans, each drawn without an underline.
            final int color = -16562697;

            // Each link opens UserAgreementActivity with its own policy_type: userAgreement,
            // privacyClause or childrenPrivacyClause.
            SpanUtils.with(primaryContent)
                    .append(getString(R.string.welcome_dialog_content1))
                    .append(getString(R.string.welcome_dialog_content2))
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            Intent intent = new Intent(SplashActivity.this, UserAgreementActivity.class);
                            intent.putExtra("policy_type", "userAgreement");
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(color);
                            ds.setUnderlineText(false);
                        }
                    })
                    .append("、")
                    .append(getString(R.string.welcome_dialog_content3))
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            Intent intent = new Intent(SplashActivity.this, UserAgreementActivity.class);
                            intent.putExtra("policy_type", "privacyClause");
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(color);
                            ds.setUnderlineText(false);
                        }
                    })
                    .append(getString(R.string.welcome_dialog_content4))
                    .append(getString(R.string.welcome_dialog_content5))
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            Intent intent = new Intent(SplashActivity.this, UserAgreementActivity.class);
                            intent.putExtra("policy_type", "childrenPrivacyClause");
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(color);
                            ds.setUnderlineText(false);
                        }
                    })
                    .append(getString(R.string.welcome_dialog_content6))
                    .create();

            // Refusing dismisses the dialog and exits the app instead of continuing without
            // consent.
            refuseText.setOnClickListener((view) -> dismissAndExit(popupView, view));
            agreeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupView.dismiss();

                    // The application is told about consent before initView. That way
                    // MessageSyncService starts only after the user agrees.
                    TasktourApplication.getInstance().initLibraries();
                    initView();
                    // 写入首次运行标志
                    SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("IS_SHOW_PRIMARY_DIALOG", true);
                    // commit writes synchronously, so the flag is saved before the activity
                    // continues.
                    editor.commit();

                    onResume();
                }
            });
        } else {
            initView();
        }
    }


    @Override
    protected void onPermissonResult(boolean isSuccess) {
        super.onPermissonResult(isSuccess);
        // Routes once the base class reports the permission outcome, whether it was granted or
        // not.
        routeAfterSplash();
    }

    @Override
    public void onError(String error, String path, int actionId) {
        super.onError(error, path, actionId);
        // Moves to the UI thread, since this callback's thread is not fixed here; any request
        // error sends the user to login.
        runOnUiThread(() -> navigateToChoseLogin());
    }


    @Override
    public void onSuccess(String data, String path, int actionId) {
        super.onSuccess(data, path, actionId);
        // Replies are told apart by path prefix; paths that match neither prefix are ignored.
        if (path.startsWith("api/mobile/account")) {
            LogUtils.e(data);
            try {
                JSONObject json = new JSONObject(data);
                // A response without errorCode counts as a valid account and opens main. An
                // errorCode of -1 logs out and opens login; any other errorCode opens login.
                if (json.has("errorCode")) {
                    // token已经失效
                    if (json.optInt("errorCode") == -1) {
                        logoutAndClearToken();

                        startActivity(new Intent(this, ChoseLoginActivity.class));
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        navigateToChoseLogin();
                    }
                } else {
                    navigateToMain();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON is treated like a failed check and opens login.
                navigateToChoseLogin();
            }
        } else if (path.startsWith("api/mobile/user-client-infos")) {
            // A user-client-infos reply always opens main, whatever its content.
            navigateToMain();
        }
    }


    /**
     * Empty callback for the first action slot of FrameAnimator.loadAndPlay.
     */
    private static void doNothing() {

    }
}
