package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.com.elnetor.app.mftg.account.EmailLoginActivity;
import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.activity.ChoseLoginActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.mainfrag.MyFragment;
import cn.com.elnetor.app.mftg.view.SwipeCaptchaView;

/** Login screens and the main tabs: choosing a login method, SMS-code login, the My tab. */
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
        assertTrue(lastToast().contains(login.getString(R.string.input_phone_number)));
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
        solveCaptcha(login);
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

    /** The texts of the last toast shown. */
    private static List<String> lastToast() {
        List<String> out = new ArrayList<>();
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null) {
            collect(toast.getView(), out);
        } else if (ShadowToast.getTextOfLatestToast() != null) {
            out.add(ShadowToast.getTextOfLatestToast());
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Drags the slider to where the piece's gap is, as a person lining up the piece would. */
    private static void solveCaptcha(LoginActivity login) throws ReflectiveOperationException {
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
