package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.activity.CustomCaptureActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TraceDetailActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceDetailActivity;
import cn.com.elnetor.app.mftg.db.DBHelper;
import cn.com.elnetor.app.mftg.event.EventDetailAty;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;

/** The main tabs and what starts from them: scanning a trip code, deep links, the trip list, badges, profile. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {

    private void logIn(String phone, String password) {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        assertFalse(CommonUtil.getToken().isEmpty());
    }

    private MainActivity main(String phone, String password) {
        logIn(phone, password);
        MainActivity main = launch(MainActivity.class, new Intent());
        while (nextStarted(main) != null) {
            // the login's own start of the main screen
        }
        return main;
    }

    /** Taps the scan button, and the camera of the scan screen it opens reads the code. */
    private void scan(MainActivity main, String code) throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        long wait = Math.max(1000, (Long) last.get(null) - ShadowSystem.currentTimeMillis() + 1000);
        ShadowLooper.idleMainLooper(wait, java.util.concurrent.TimeUnit.MILLISECONDS);
        main.findViewById(R.id.iv_scan_icon_big).performClick();
        settle();
        Intent capture = nextStarted(main);
        assertEquals(CustomCaptureActivity.class.getName(), capture.getComponent().getClassName());
        CustomCaptureActivity scanner = launch(CustomCaptureActivity.class, capture);
        View camera = ((FrameLayout) scanner.findViewById(R.id.rim)).getChildAt(0);
        Field f = camera.getClass().getDeclaredField("onResultCallback");
        f.setAccessible(true);
        ((OnResultCallback) f.get(camera)).onResult(new HmsScan[]{new HmsScan(code, HmsScanBase.QRCODE_SCAN_TYPE)});
        settle();
        assertTrue(scanner.isFinishing());
    }

    /** The last screen started so far (Robolectric hands the newest first); the earlier ones are dropped. */
    private static Intent last(Activity activity) {
        Intent last = nextStarted(activity);
        while (nextStarted(activity) != null) {
            // an earlier start
        }
        return last;
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static String started(Activity activity) {
        Intent next = nextStarted(activity);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The text of the last toast shown (ToastUtils draws its own view). */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            List<String> out = new ArrayList<>();
            collect(toast.getView(), out);
            if (!out.isEmpty()) {
                return out.get(0);
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void scannedTripCodesOpenTheTripByItsKind() throws Exception {
        MainActivity main = main("13800151151", "gina1234");
        scan(main, server().url() + "mobile/official-trip-c.html?tripId=2151");
        Intent detail = nextStarted(main);
        assertEquals(EventDetailAty.class.getName(), detail.getComponent().getClassName());

        scan(main, server().url() + "mobile/official-trip-c.html?trip=2152");
        Intent chase = nextStarted(main);
        assertEquals(TraceDetailActivity.class.getName(), chase.getComponent().getClassName());
        assertTrue(chase.getStringExtra("data").contains("Night Chase"));

        String base64 = android.util.Base64.encodeToString("2153@x".getBytes(), android.util.Base64.NO_WRAP);
        scan(main, server().url() + "mobile/official-trip-c.html?trip=" + base64 + "&istest=0");
        Intent grab = nextStarted(main);
        assertEquals(GrabTraceDetailActivity.class.getName(), grab.getComponent().getClassName());
        assertTrue(grab.getStringExtra("data").contains("River Escape"));
    }

    @Test
    public void scannedCodesOfOtherAppsUnpublishedFinishedOrFullTripsAreRefused() throws Exception {
        MainActivity main = main("13800151151", "gina1234");
        scan(main, "https://example.org/hello");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.invalid_string), lastToast());

        scan(main, server().url() + "mobile/official-trip-c.html?tripId=2154");
        assertEquals(main.getString(R.string.invalid_string), lastToast());
        assertNull(started(main));

        scan(main, server().url() + "mobile/official-trip-c.html?tripId=2155");
        assertEquals(main.getString(R.string.trip_has_not_publish), lastToast());

        scan(main, server().url() + "mobile/official-trip-c.html?tripId=2156");
        assertTrue(screen(main).contains(main.getString(R.string.trip_has_already_finished)));
        assertNull(started(main));

        scan(main, server().url() + "mobile/official-trip-c.html?tripId=2157");
        assertEquals(main.getString(R.string.trip_has_alread_full), lastToast());
        assertNull(started(main));
    }

    @Test
    public void mainShowsTheJoinTabOffersANewerVersionAndLeavesOnTheSecondBack() {
        MainActivity first = main("13800151152", "hugo1234");
        assertNotNull(first.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.string.home_page)));
        assertFalse(screen(first).contains(first.getString(R.string.update_found_new_version, "9.0.0")));

        JsonObject newer = new JsonObject();
        newer.addProperty("type", "ANDROID_MAGIC");
        newer.addProperty("versionCode", 9);
        newer.addProperty("versionName", "9.0.0");
        newer.addProperty("canSkip", false);
        newer.addProperty("description", "Faster maps.");
        newer.addProperty("apkUrl", server().url() + "app.apk");
        JsonObject old = server().clientVersion("ANDROID_MAGIC", newer);
        try {
            MainActivity main = launch(MainActivity.class, new Intent());
            List<String> shown = screen(main);
            assertTrue(shown.contains(main.getString(R.string.update_found_new_version, "9.0.0")));
            assertTrue(shown.contains("Faster maps."));
        } finally {
            server().clientVersion("ANDROID_MAGIC", old);
        }

        first.onBackPressed();
        assertEquals(first.getString(R.string.exit_app_click_one_more), lastToast());
        assertFalse(first.isFinishing());
        first.onBackPressed();
        assertTrue(first.isFinishing());
    }

    @Test
    public void deepLinksOpenTheTripOrCreateATeamInIt() {
        logIn("13800151153", "ivy12345");
        MainActivity normal = launch(MainActivity.class, link("mftg://gototrip?tripid=2151"));
        assertEquals(EventDetailAty.class.getName(), last(normal).getComponent().getClassName());

        MainActivity chase = launch(MainActivity.class, link("mftg://gototrip?tripid=2152"));
        assertEquals(TraceDetailActivity.class.getName(), last(chase).getComponent().getClassName());

        MainActivity create = launch(MainActivity.class, link("mftg://createteam?tripid=2151"));
        JsonObject team = server().teamOf(2151, 1153);
        assertNotNull(team);
        assertEquals(1153, team.get("leaderId").getAsLong());
        assertTrue(screen(create).contains(create.getString(R.string.team_be_leader_msg)));
        shownView(R.id.tv_right).performClick();
        assertEquals(EventDetailAty.class.getName(), last(create).getComponent().getClassName());
    }

    @Test
    public void anAcceptedInvitationJoinsTheTeamAndARejectedOneIsKeptAsRejected() {
        logIn("13800151154", "jack1234");
        MainActivity main = launch(MainActivity.class,
                link("mftg://invite?tripid=2158&teamid=5152&teamname=Lanterns&leadername=Hugo"));
        List<String> shown = screen(main);
        assertTrue(shown.contains("Hugo"));
        assertTrue(shown.contains("Lantern Night"));
        shownView(R.id.tv_confirm).performClick();
        settle();
        assertEquals(5152, server().teamOf(2158, 1154).get("id").getAsLong());
        assertEquals(EventDetailAty.class.getName(), last(main).getComponent().getClassName());

        MainActivity other = launch(MainActivity.class,
                link("mftg://invite?tripid=2157&teamid=5151&teamname=Solo&leadername=Hugo"));
        shownView(R.id.tv_cancel).performClick();
        settle();
        assertNull(server().teamOf(2157, 1154));
        boolean kept = false;
        for (Object o : DBHelper.getInstance().getSession().getMessageTeamBeanDao().loadAll()) {
            MessageTeamBean bean = (MessageTeamBean) o;
            kept |= bean.getTeamid() == 5151 && other.getString(R.string.already_reject).equals(bean.getActionResult());
        }
        assertTrue(kept);
    }
}
