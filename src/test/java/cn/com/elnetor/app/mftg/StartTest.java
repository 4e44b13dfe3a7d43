package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.activity.ChoseLoginActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.activity.SplashNewActivity;

/** The program's start: consent, the splash video's end, and the routing to login or the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void firstRunAsksConsentThenGoesToLoginWhenTheVideoEnds() throws Exception {
        SplashNewActivity splash = launch(SplashNewActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(screen(splash).contains(splash.getString(R.string.welcome_dialog_title)));

        shownView(R.id.tv_agree).performClick();
        settle();
        assertTrue(context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getBoolean("IS_SHOW_PRIMARY_DIALOG", false));

        videoEnded(splash);
        assertEquals(ChoseLoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void passwordLoginThenNextStartReachesTheMainTabs() throws Exception {
        consentGiven();
        SPUtils.getInstance("VERSION_CODE").put("VERSION_CODE", AppUtils.getAppVersionCode());

        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_et)).setText("alice123");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        SplashNewActivity splash = launch(SplashNewActivity.class, new Intent(Intent.ACTION_MAIN));
        videoEnded(splash);
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = launch(MainActivity.class, main);
        TabLayout tabs = mainActivity.findViewById(R.id.bottom_tab);
        assertEquals(2, tabs.getTabCount());
        assertNotNull(mainActivity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.string.home_page)));
    }

    @Test
    public void wrongPasswordIsRefused() {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_et)).setText("wrong");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        assertEquals(null, nextStarted(login));
    }
}
