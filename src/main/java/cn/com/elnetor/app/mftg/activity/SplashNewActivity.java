/*
 * Shows a one-time consent dialog, then plays a locale-specific splash video and routes the user
 * to login or the main screen once the video ends. Consent is stored in SharedPreferences; until
 * the user agrees, no libraries, service or player are started. When playback reaches its end,
 * checkLoginAndNavigate compares the stored app version code and the login state. It then either
 * finishes directly or fires an account request whose result returns through onSuccess or onError.
 * Every navigation path starts the next activity, finishes this one and applies a fade transition.
 */
package cn.com.elnetor.app.mftg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.account.UserAgreementActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.service.MessageSyncService;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.core.BasePopupView;

import java.io.File;

import store.BundleStore;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

public class SplashNewActivity extends BaseActivity{

    private final String LOG_FILE_PATH =
            Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_DCIM + File.separator
                    + "iTasktour_Message" + File.separator
                    + "message.log";

    private PlayerView playerView;
    private ExoPlayer player;

    /**
     * Only runs after consent, either from the agree button or on later launches. The content view
     * must be set before findViewById, and setupPlayer relies on playerView being found.
     */
    private void initView() {
        Intent intent = new Intent(this, MessageSyncService.class);
        startService(intent);

        SoundManager.getInstance(this);

        setContentView(R.layout.activity_splash_new);
        hideSystemUi();
        playerView = findViewById(R.id.playerView);
        setupPlayer();
    }

    /**
     * The splash has no controls and ignores taps, so it ends only when the video finishes. ZOOM
     * fills the screen by cropping rather than letterboxing.
     */
    private void setupPlayer() {
        playerView.setUseController(false);
        playerView.setClickable(false);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        try {
            player = new SimpleExoPlayer.Builder(this).build();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }
        playerView.setPlayer(player);

        // Builds an android.resource URI from the package name and the raw resource id, choosing
        // the Chinese or English clip from LocaleUtils.isChinese().
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse("android.resource://" + getPackageName() + "/" +
                (LocaleUtils.isChinese() ? R.raw.splash_new : R.raw.splash_new_en)));
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);

        // The splash lasts as long as the video. Reaching STATE_ENDED is the only trigger for
        // navigation from this screen, apart from onPermissonResult.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    checkLoginAndNavigate();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)//
                .navigationBarColor(R.color.white) //指定导航栏背景颜色
                .navigationBarDarkIcon(true)
                .init();

        // The IS_SHOW_PRIMARY_DIALOG flag gates the whole startup. While it is false, nothing but
        // the dialog is shown.
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // 检查是否已经显示过弹窗
        boolean isShowPrimaryDialog = prefs.getBoolean("IS_SHOW_PRIMARY_DIALOG", false);

        if (!isShowPrimaryDialog) {
            BasePopupView basePopupView = PopupUtils.showPrimaryBtn(this, getString(R.string.welcome_dialog_title));
            TextView tvRefuse = basePopupView.getPopupContentView().findViewById(R.id.tv_refuse);
            TextView tvAgree = basePopupView.getPopupContentView().findViewById(R.id.tv_agree);
            TextView tvContent = basePopupView.getPopupContentView().findViewById(R.id.tv_primary_content);
            // Builds the consent text as a sequence of appended strings. Each setClickSpan applies
            // to the segment appended just before it, so three segments become links.
            SpanUtils.with(tvContent)
                    .append(getString(R.string.welcome_dialog_content1))
                    .append(getString(R.string.welcome_dialog_content2))
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            // Each link opens UserAgreementActivity with a different policy_type
                            // extra, here userAgreement, then privacyClause and
                            // childrenPrivacyClause.
                            Intent intent = new Intent(SplashNewActivity.this, UserAgreementActivity.class);
                            intent.putExtra("policy_type", "userAgreement");
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            // Draws the link in a fixed colour without an underline, overriding
                            // ClickableSpan's default styling.
                            ds.setColor(0xff0345f7);
                            ds.setUnderlineText(false);
                        }
                    })
                    .append("、")
                    .append(getString(R.string.welcome_dialog_content3))
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            Intent intent = new Intent(SplashNewActivity.this, UserAgreementActivity.class);
                            intent.putExtra("policy_type", "privacyClause");
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(0xff0345f7);
                            ds.setUnderlineText(false);
                        }
                    })
                    .append(getString(R.string.welcome_dialog_content4))
                    .append(getString(R.string.welcome_dialog_content5))
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            Intent intent = new Intent(SplashNewActivity.this, UserAgreementActivity.class);
                            intent.putExtra("policy_type", "childrenPrivacyClause");
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(0xff0345f7);
                            ds.setUnderlineText(false);
                        }
                    })
                    .append(getString(R.string.welcome_dialog_content6))
                    .create();

            // Refusing ends the whole process through dismissAndExit, so the app never runs
            // without consent.
            tvRefuse.setOnClickListener(view -> dismissAndExit(basePopupView, view));

            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Order on agree: close the dialog, initialize the application's libraries
                    // before any splash work, then build the splash view and player.
                    basePopupView.dismiss();

                    // Initialize libraries
                    TasktourApplication.getInstance().initLibraries();

                    initView();

                    // Mark dialog as shown
                    SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("IS_SHOW_PRIMARY_DIALOG", true);
                    editor.commit();

                    onResume();

                }
            });

        } else {
            // Dialog already shown, proceed with initialization
            initView();
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the player's decoder and resources. Nulling it stops a second release if
        // onDestroy is reached again.
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onError(String error, String path, int actionId) {
        super.onError(error, path, actionId);

        // Any failed request sends the user to the login chooser. runOnUiThread makes the activity
        // launch happen on the UI thread whichever thread delivers the callback.
        runOnUiThread(this::launchLoginActivity);
    }

    @Override
    protected void onPermissonResult(boolean granted) {
        super.onPermissonResult(granted);
        // Once the permission result arrives, the same navigation as at the end of the video runs,
        // whether or not permission was granted.
        checkLoginAndNavigate();
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        // Responses are told apart by path prefix. For the account call, a missing errorCode means
        // success and leads to the main screen.
        if (path.startsWith("api/mobile/account")) {
            LogUtils.e(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("errorCode")) {
                    int errorCode = jsonObject.optInt("errorCode");

                    // An errorCode of -1 also clears the stored login before going to the login
                    // chooser. Any other code goes there but keeps the token.
                    if (errorCode == -1) {
                        logoutAndClearToken();
                        startActivity(new Intent(this, ChoseLoginActivity.class));
                        finish();

                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        launchLoginActivity();
                    }
                } else {
                    launchMainActivity();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // An unparsable response is treated like a failed check and falls back to the
                // login chooser.
                launchLoginActivity();
            }
        } else if (path.startsWith("api/mobile/user-client-infos")) {
            // A user-client-infos response leads straight to the main screen without inspecting
            // the result.
            launchMainActivity();
        }
    }

    private void launchLoginActivity() {
        startActivity(new Intent(this, ChoseLoginActivity.class));
        finish();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void hideSystemUi() {
        // API 30+ hides the bars through the WindowInsetsController and draws edge to edge. Older
        // versions use the deprecated visibility flags, where IMMERSIVE_STICKY lets swiped-in bars
        // hide again on their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getInsetsController()
                    .hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            getWindow().setDecorFitsSystemWindows(false);
        } else {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * A stored value of 0 means no version has been recorded yet. A stored value that differs from
     * the current one means an update. For example, if 12 is stored and 13 is running, the token
     * is cleared, 13 is saved and the login chooser opens. Only when the versions match is the
     * login state checked.
     */
    private void checkLoginAndNavigate() {
        int versionCode = AppUtils.getAppVersionCode();
        int lastVersionCode = SPUtils.getInstance("VERSION_CODE")
                .getInt("VERSION_CODE", 0);
        // The first-run and version-change branches act the same way. Each forces a fresh login
        // and records the current version, so the next launch with the same build goes to the
        // login check.
        if (lastVersionCode == 0) {
            // No version code stored yet, logout and clear token
            logoutAndClearToken();
            // Save the current version code
            SPUtils.getInstance("VERSION_CODE").put("VERSION_CODE", AppUtils.getAppVersionCode());
            // Launch ChoseLoginActivity
            startActivity(new Intent(this, ChoseLoginActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (versionCode != lastVersionCode) {
            logoutAndClearToken();
            // Save the current version code
            SPUtils.getInstance("VERSION_CODE").put("VERSION_CODE", AppUtils.getAppVersionCode());
            // Launch ChoseLoginActivity
            startActivity(new Intent(this, ChoseLoginActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // If the user is not logged in but a token exists, the account request validates it
            // asynchronously with this activity as the callback. The decision then moves to
            // onSuccess or onError. An empty token clears everything and opens the login chooser
            // at once.
            boolean isLogin = CommonUtil.isLogin();
            if (isLogin) {
                launchMainActivity();
            } else {
                String token = CommonUtil.getToken();

                if (!StringUtils.isEmpty(token)) {
                    RequestHelper.getInstance()
                            .getAccount(this);
                } else {
                    logoutAndClearToken();
                    launchLoginActivity();
                }
            }
        }
    }

    private void launchMainActivity() {
        BundleStore bundleStore = BundleStore.getInstance();
        // Sets entryFlag to 1 on the shared BundleStore singleton before MainActivity starts, so
        // it is visible there.
        bundleStore.entryFlag = 1;

        // Handle deep link intent
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        // A launching intent with a scheme is treated as a deep link, and its data URI is passed
        // on to MainActivity.
        if (scheme != null) {
            mainActivityIntent.setData(intent.getData());
        }
        startActivity(mainActivityIntent);

        // msgService may be null here, so the connect call happens only when it has been set.
        if (msgService != null) {
            msgService.connect();
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Dismisses the dialog, then terminates the process with status 0 instead of only finishing
     * the activity.
     */
    private static void dismissAndExit(BasePopupView basePopupView, View view) {
        basePopupView.dismiss();
        System.exit(0);
    }
}
