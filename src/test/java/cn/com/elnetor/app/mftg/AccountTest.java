package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.com.elnetor.app.mftg.account.EmailLoginActivity;
import cn.com.elnetor.app.mftg.account.ForgetPwdActivity;
import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.account.XtgRecordActivity;
import cn.com.elnetor.app.mftg.activity.ChoseLoginActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.activity.TakePhotoXiaoTeGongActivity;
import cn.com.elnetor.app.mftg.mainfrag.MyFragment;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.util.SharedPrefsManager;
import cn.com.elnetor.app.mftg.view.SwipeCaptchaView;
import cn.com.elnetor.app.mftg.wxapi.WXEntryActivity;

/**
 * Login screens and the main tabs: choosing a login method, SMS-code, e-mail and WeChat login,
 * forgotten password, the agent profile with its selfie, the My tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    @Test
    public void outsideChinaFirstButtonOpensEmailLogin() {
        consentGiven();
        ChoseLoginActivity chose = launch(ChoseLoginActivity.class, new Intent());
        chose.findViewById(R.id.firstLoginLl).performClick();
        assertEquals(EmailLoginActivity.class.getName(), nextStarted(chose).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChinaSecondButtonOpensPhoneLogin() {
        consentGiven();
        ChoseLoginActivity chose = launch(ChoseLoginActivity.class, new Intent());
        chose.findViewById(R.id.second_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(chose).getComponent().getClassName());
    }

    @Test
    public void emptyPhoneIsRefused() {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.nickname_et)).setText("");
        login.findViewById(R.id.btn_login_get_code).performClick();
        settle();
        assertNull(shownView(R.id.swipeCaptchaView));
        assertTrue(lastToastTexts().contains(login.getString(R.string.input_phone_number)));
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        assertNull(nextStarted(login));
    }

    @Test
    public void smsCodeLoginAfterTheCaptchaOpensMainButNotUntickedOrWithAWrongCode() throws Exception {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        String phone = "13800000001";
        ((EditText) login.findViewById(R.id.nickname_et)).setText(phone);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.btn_login_get_code).performClick();
        settle();
        solveCaptcha();
        String code = server().lastCode(phone);
        assertNotNull(code);

        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(false);
        ((EditText) login.findViewById(R.id.et_vcode)).setText(code);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        assertNull(nextStarted(login));
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);

        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.et_vcode)).setText(wrong);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        assertNull(nextStarted(login));

        ((EditText) login.findViewById(R.id.et_vcode)).setText(code);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void myTabShowsMyFragment() {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_et)).setText("alice123");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        Intent main = nextStarted(login);

        MainActivity mainActivity = launch(MainActivity.class, main);
        TabLayout tabs = mainActivity.findViewById(R.id.bottom_tab);
        tabs.getTabAt(1).view.performClick();
        settle();
        Fragment my = mainActivity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.string.my));
        assertTrue(my instanceof MyFragment);
        assertTrue(my.isVisible());
        Fragment join = mainActivity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.string.home_page));
        assertFalse(join != null && join.isVisible());
    }

    @Test
    public void weChatLoginOfAnAgentWithoutProfileOpensTheProfileScreen() throws Exception {
        consentGiven();
        String tokenUrl = AppConstants.accessTokenUrl;
        AppConstants.accessTokenUrl = server().url() + "sns/oauth2/access_token";
        try {
            ChoseLoginActivity chose = launch(ChoseLoginActivity.class, new Intent());
            ((CheckBox) chose.findViewById(R.id.checkBox)).setChecked(true);
            chose.findViewById(R.id.second_login).performClick();
            settle();

            // the user cancels in WeChat: nothing opens
            launch(WXEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null));
            assertTrue(lastToastTexts().contains(chose.getString(R.string.msg_fail_login_wechat)));
            assertNull(nextStarted(chose));
            // an auth code the WeChat server does not know
            chose.findViewById(R.id.second_login).performClick();
            launch(WXEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_OK, "WXCODE0000"));
            assertNull(nextStarted(chose));

            chose.findViewById(R.id.second_login).performClick();
            WXEntryActivity entry = launch(WXEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_OK, "WXCODE1103"));
            assertTrue(entry.isFinishing());
            assertEquals(XtgRecordActivity.class.getName(), nextStarted(chose).getComponent().getClassName());
            assertTrue(chose.isFinishing());
        } finally {
            AppConstants.accessTokenUrl = tokenUrl;
        }
    }

    @Test
    public void emailLoginWithTheMailedCodeOpensMainButNotWithABadAddressOrCode() throws Exception {
        consentGiven();
        EmailLoginActivity login = launch(EmailLoginActivity.class, new Intent());
        EditText email = login.findViewById(R.id.nickname_et);
        email.setText("carol@");
        login.findViewById(R.id.btn_login_get_code).performClick();
        settle();
        assertNull(shownView(R.id.swipeCaptchaView));
        assertTrue(lastToastTexts().contains(login.getString(R.string.input_email_invalid)));

        email.setText("carol@example.com");
        login.findViewById(R.id.btn_login_get_code).performClick();
        settle();
        solveCaptcha();
        String code = server().lastCode("carol@example.com");
        assertNotNull(code);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) login.findViewById(R.id.et_vcode)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        assertNull(nextStarted(login));

        ((EditText) login.findViewById(R.id.et_vcode)).setText(code);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("EMAIL", SharedPrefsManager.getInstance().getUserInfo("login_type"));
        assertEquals("carol@example.com", SharedPrefsManager.getInstance().getUserInfo("setting_email"));
    }

    @Test
    public void forgotPasswordSetsTheNewPasswordAndLogsIn() throws Exception {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        login.findViewById(R.id.forget_pwd_tv).performClick();
        Intent intent = nextStarted(login);
        assertEquals(ForgetPwdActivity.class.getName(), intent.getComponent().getClassName());
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, intent);
        String phone = "13800110001";
        ((EditText) forget.findViewById(R.id.et_forget_phone)).setText(phone);
        forget.findViewById(R.id.btn_forget_getvcode).performClick();
        settle();
        solveCaptcha();
        String code = server().lastCode(phone);
        assertNotNull(code);
        ((EditText) forget.findViewById(R.id.et_forget_vcode)).setText(code);
        ((CheckBox) forget.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) forget.findViewById(R.id.et_forget_pwd)).setText("newpass1");
        forget.findViewById(R.id.view_forget_pwd_confirm).performClick();
        settle();
        assertEquals("newpass1", server().accountField(1101, "password"));
        assertEquals(MainActivity.class.getName(), nextStarted(forget).getComponent().getClassName());
        assertEquals(phone, SharedPrefsManager.getInstance().getUserInfo("setting_account"));
    }

    @Test
    public void aPasswordWithASpaceAndAnAmpersandIsSetAndLogsIn() throws Exception {
        consentGiven();
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, new Intent());
        String phone = "13800110001";
        ((EditText) forget.findViewById(R.id.et_forget_phone)).setText(phone);
        forget.findViewById(R.id.btn_forget_getvcode).performClick();
        settle();
        solveCaptcha();
        ((EditText) forget.findViewById(R.id.et_forget_vcode)).setText(server().lastCode(phone));
        ((CheckBox) forget.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) forget.findViewById(R.id.et_forget_pwd)).setText("open sesame&1");
        forget.findViewById(R.id.view_forget_pwd_confirm).performClick();
        settle();
        assertEquals("open sesame&1", server().accountField(1101, "password"));
        assertEquals(MainActivity.class.getName(), nextStarted(forget).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordRefusesAnEmptyOrShortPasswordAndAWrongCode() throws Exception {
        consentGiven();
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, new Intent());
        String phone = "13800110001";
        ((EditText) forget.findViewById(R.id.et_forget_phone)).setText(phone);
        ((CheckBox) forget.findViewById(R.id.checkBox)).setChecked(true);
        forget.findViewById(R.id.btn_forget_getvcode).performClick();
        settle();
        solveCaptcha();
        String code = server().lastCode(phone);
        String password = server().accountField(1101, "password");

        ((EditText) forget.findViewById(R.id.et_forget_vcode)).setText(code);
        forget.findViewById(R.id.view_forget_pwd_confirm).performClick();
        settle();
        assertTrue(lastToastTexts().contains(forget.getString(R.string.pls_input_pwd_bind)));

        ((EditText) forget.findViewById(R.id.et_forget_pwd)).setText("123");
        forget.findViewById(R.id.view_forget_pwd_confirm).performClick();
        settle();
        assertTrue(lastToastTexts().contains("Password too short"));

        ((EditText) forget.findViewById(R.id.et_forget_vcode)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) forget.findViewById(R.id.et_forget_pwd)).setText("newpass2");
        forget.findViewById(R.id.view_forget_pwd_confirm).performClick();
        settle();
        assertTrue(lastToastTexts().contains("SMS code error"));
        assertEquals(password, server().accountField(1101, "password"));
        assertNull(nextStarted(forget));
    }

    @Test
    public void agentWithoutProfileFillsItInAndReachesMain() throws Exception {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText("13800110002");
        ((EditText) login.findViewById(R.id.password_et)).setText("agent1102");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        Intent intent = nextStarted(login);
        assertEquals(XtgRecordActivity.class.getName(), intent.getComponent().getClassName());

        XtgRecordActivity record = launch(XtgRecordActivity.class, intent);
        record.findViewById(R.id.btn_setting_save).performClick();
        settle();
        assertTrue(lastToastTexts().contains(record.getString(R.string.xtg_input_name)));

        ((EditText) record.findViewById(R.id.xtg_name_et)).setText("Ivy");
        record.findViewById(R.id.buttonMan).performClick();
        record.findViewById(R.id.btn_setting_save).performClick();
        settle();
        assertEquals("Ivy", server().accountField(1102, "firstName"));
        assertEquals(record.getString(R.string.male), server().accountField(1102, "gender"));
        assertEquals("2016-01-01", server().accountField(1102, "birth"));
        assertEquals("true", server().accountField(1102, "recordInfo"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), nextStarted(record).getComponent().getClassName());
    }

    @Test
    public void agentSkippingTheProfileKeepsNameAndAvatarAndReachesMain() {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText("13800110004");
        ((EditText) login.findViewById(R.id.password_et)).setText("agent1104");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        XtgRecordActivity record = launch(XtgRecordActivity.class, nextStarted(login));
        record.findViewById(R.id.btn_skip).performClick();
        settle();
        assertEquals("Jill", server().accountField(1104, "firstName"));
        assertEquals("AVATAR/jill.jpg", server().accountField(1104, "avatar"));
        assertEquals("", server().accountField(1104, "gender"));
        assertEquals(MainActivity.class.getName(), nextStarted(record).getComponent().getClassName());
    }

    @Test
    public void profilePhotoOpensTheSelfieCameraAndShowsTheShotItReturns() throws Exception {
        consentGiven();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XtgRecordActivity record = launch(XtgRecordActivity.class, new Intent().putExtra("isBack", true));
        record.findViewById(R.id.xtg_pz).performClick();
        settle();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(record).getNextStartedActivityForResult();
        assertEquals(TakePhotoXiaoTeGongActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(1000, camera.requestCode);

        // the camera screen opens; closing it gives no photo
        TakePhotoXiaoTeGongActivity selfie = launch(TakePhotoXiaoTeGongActivity.class, camera.intent);
        selfie.findViewById(R.id.iv_take_photo_down).performClick();
        assertTrue(selfie.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(selfie).getResultCode());

        // a shot from the front lens comes back as the camera screen hands it over
        File shot = new File(record.getExternalFilesDir("resource"), "xtgPicture/1102_1.jpg");
        shot.getParentFile().mkdirs();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "jpg", shot);
        Shadows.shadowOf(record).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("photoFilePath", shot.getPath()).putExtra("front", true));
        settle();
        android.graphics.drawable.Drawable avatar = ((android.widget.ImageView) record.findViewById(R.id.avatarIv)).getDrawable();
        assertNotNull(avatar);
        assertEquals(40, avatar.getIntrinsicWidth());

        // saving with the shot shows the upload's progress, over the screen
        ((EditText) record.findViewById(R.id.xtg_name_et)).setText("Ivy");
        record.findViewById(R.id.btn_setting_save).performClick();
        assertNotNull(shownView(R.id.circleProgress));

        // back mode: skip leaves without sending anything
        record.findViewById(R.id.btn_skip).performClick();
        assertTrue(record.isFinishing());
    }

    /** The texts of the last toast shown. */
    private static List<String> lastToastTexts() {
        List<String> out = new ArrayList<>();
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null) {
            collectTexts(toast.getView(), out);
        } else if (ShadowToast.getTextOfLatestToast() != null) {
            out.add(ShadowToast.getTextOfLatestToast());
        }
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Drags the slider to where the piece's gap is, as a person lining up the piece would. */
    private static void solveCaptcha() throws ReflectiveOperationException {
        SwipeCaptchaView captcha = (SwipeCaptchaView) shownView(R.id.swipeCaptchaView);
        assertNotNull(captcha);
        SeekBar bar = (SeekBar) shownView(R.id.dragBar);
        Method gap = SwipeCaptchaView.class.getDeclaredMethod("getGapX");
        gap.setAccessible(true);
        SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress((Integer) gap.invoke(captcha));
        drag.onStopTrackingTouch(bar);
        settle();
    }
}
