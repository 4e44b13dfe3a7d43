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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.elnetor.app.mftg.activity.CustomCaptureActivity;
import cn.com.elnetor.app.mftg.activity.ChoseLoginActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.message.MessageActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TraceDetailActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceDetailActivity;
import cn.com.elnetor.app.mftg.db.DBHelper;
import cn.com.elnetor.app.mftg.event.EventDetailAty;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.team.JoinTeamActivity;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.activity.BadgeActivity;
import cn.com.elnetor.app.mftg.activity.CoachWebActivity;
import cn.com.elnetor.app.mftg.activity.TripListActivity;
import cn.com.elnetor.app.mftg.setting.SettingActivity;
import cn.com.elnetor.app.mftg.setting.TripCollectionActivity;
import com.google.android.material.tabs.TabLayout;
import androidx.recyclerview.widget.RecyclerView;
import store.BundleStore;
import android.content.pm.ResolveInfo;
import cn.com.elnetor.app.mftg.activity.FullScreenActivity;
import cn.com.elnetor.app.mftg.activity.FullScreenVideoActivity;
import cn.com.elnetor.app.mftg.funbase.DialogFullScreenBackEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import cn.com.elnetor.app.mftg.activity.PopupPushActivity;
import cn.com.elnetor.app.mftg.activity.SplashNewActivity;
import cn.com.elnetor.app.mftg.view.DialogFullScreenJzvdStd;
import cn.jzvd.Jzvd;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.NumberPicker;
import org.robolectric.shadows.ShadowDialog;
import cn.com.elnetor.app.mftg.account.MyAvatarActivity;
import cn.com.elnetor.app.mftg.account.UserActivity;

/** The main tabs and what starts from them: scanning a trip code, deep links, the trip list, badges, profile. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {

    /** A new device: no trip in memory, none kept in the database by an earlier test's user. */
    @Before
    public void freshDevice() {
        BundleStore.getInstance().clear();
        DBHelper.getInstance().getSession().getTripBeanDao().deleteAll();
        SPUtils.getInstance().clear(); // the login kept by SPUtils across tests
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
    public void scannedCodesOfOtherAppsUnpublishedFinishedOrFullTripsAndFullTeamsAreRefused() throws Exception {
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

        scan(main, server().url() + "mobile/official-trip-invite.html?tripId=2160&teamId=5154");
        assertEquals(main.getString(R.string.team_full_msg), lastToast());
        assertNull(server().teamOf(2160, 1151));
        assertNull(started(main));
    }

    @Test
    public void aScannedInvitePageWithoutATripIsRefused() throws Exception {
        MainActivity main = main("13800151151", "gina1234");
        scan(main, server().url() + "mobile/official-trip-invite.html");
        assertEquals(main.getString(R.string.home_scan_trip_not_exist), lastToast());
        assertNull(started(main));
    }

    /** Nora, new, scans Kite Hill's code (trip 2800): she has no team, its page opens on the team pad; she types Kite Owls' code and joins them. */
    @Test
    public void aPlayerWithoutATeamTypesATeamCodeOnTheTripPadAndJoinsThatTeam() throws Exception {
        MainActivity main = main("13800801800", "nora1234");
        scan(main, server().url() + "mobile/official-trip-c.html?tripId=2800");
        EventDetailAty detail = launch(EventDetailAty.class, last(main));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_createteam).getVisibility());
        for (int key : new int[]{R.id.text2, R.id.text5, R.id.text8, R.id.text0}) {
            detail.findViewById(key).performClick();
        }
        assertEquals("2580", ((TextView) detail.findViewById(R.id.input_number)).getText().toString());
        detail.findViewById(R.id.btn_team_create).performClick();
        Intent join = last(detail);
        assertEquals(JoinTeamActivity.class.getName(), join.getComponent().getClassName());
        launch(JoinTeamActivity.class, join).findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals(5800, server().teamOf(2800, 1800).get("id").getAsLong());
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
        dialogSaying(create.getString(R.string.team_be_leader_msg)).findViewById(R.id.tv_right).performClick();
        assertEquals(EventDetailAty.class.getName(), last(create).getComponent().getClassName());

        MainActivity messages = launch(MainActivity.class, link("mftg://notification_message_activity?tripid=2151"));
        assertEquals(MessageActivity.class.getName(), last(messages).getComponent().getClassName());
        MainActivity noTeam = launch(MainActivity.class, link("mftg://notification_message_activity?tripid=2152"));
        assertNull(started(noTeam));
    }

    @Test
    public void aLinkOpenedWhileLoggedOutIsFollowedAfterTheLogin() {
        consentGiven();
        MainActivity out = launch(MainActivity.class, link("mftg://gototrip?tripid=2151"));
        assertEquals(ChoseLoginActivity.class.getName(), last(out).getComponent().getClassName());

        logIn("13800151153", "ivy12345");
        MainActivity in = launch(MainActivity.class, new Intent());
        Intent detail = last(in);
        assertEquals(EventDetailAty.class.getName(), detail.getComponent().getClassName());
        assertEquals("2151", detail.getStringExtra("bundle.trip.id"));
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

    @Test
    public void anInviteCodeJoinsItsTeamAndTheJoinTabThenShowsThatTrip() throws Exception {
        MainActivity main = main("13800151155", "kate1234");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bottomRl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner).getVisibility());
        scan(main, server().url() + "mobile/official-trip-invite.html?tripId=2159&teamId=5153");
        assertEquals(5153, server().teamOf(2159, 1155).get("id").getAsLong());
        assertEquals(EventDetailAty.class.getName(), last(main).getComponent().getClassName());

        MainActivity again = launch(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, again.findViewById(R.id.bottomRl).getVisibility());
        assertEquals("Temple Fair", ((TextView) again.findViewById(R.id.tv_trip_des)).getText().toString());
        again.findViewById(R.id.rl_bottom_tip).performClick();
        settle();
        Intent detail = last(again);
        assertEquals(EventDetailAty.class.getName(), detail.getComponent().getClassName());
        assertEquals("2159", detail.getStringExtra("bundle.trip.id"));

        again.findViewById(R.id.check_all).performClick();
        Intent all = last(again);
        assertEquals(TripListActivity.class.getName(), all.getComponent().getClassName());
        assertTrue(all.getBooleanExtra("SHOW_ALL", false));
    }

    @Test
    public void aCoachOpensCoachPagesFromACodeAndFromTheMyTab() throws Exception {
        MainActivity main = main("13800151151", "gina1234");
        scan(main, "https://www.gameserver.example/cd?id=7&appSource=2");
        Intent coach = last(main);
        assertEquals(CoachWebActivity.class.getName(), coach.getComponent().getClassName());
        assertTrue(coach.getStringExtra("url_key").contains("at=" + CommonUtil.getToken() + "_coach"));

        scan(main, "https://www.gameserver.example/cd?id=7&appSource=1");
        assertEquals(main.getString(R.string.invalid_string), lastToast());
        assertNull(started(main));

        ((TabLayout) main.findViewById(R.id.bottom_tab)).getTabAt(1).view.performClick();
        settle();
        assertEquals("Gina", ((TextView) main.findViewById(R.id.name)).getText().toString());
        main.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), last(main).getComponent().getClassName());
        main.findViewById(R.id.first).performClick();
        assertEquals(TripListActivity.class.getName(), last(main).getComponent().getClassName());
        main.findViewById(R.id.badgeRl).performClick();
        assertEquals(BadgeActivity.class.getName(), last(main).getComponent().getClassName());
        main.findViewById(R.id.threeShadowLayout).performClick();
        assertEquals(TripCollectionActivity.class.getName(), last(main).getComponent().getClassName());
        main.findViewById(R.id.fourShadowLayout).performClick();
        assertEquals(CoachWebActivity.class.getName(), last(main).getComponent().getClassName());
    }

    @Test
    public void badgesShowTheCollectedShareAndTheFirstPage() throws Exception {
        logIn("13800151151", "gina1234");
        android.net.ConnectivityManager network = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        launch(BadgeActivity.class, new Intent()); // offline: the loading popup goes, the player can leave
        Shadows.shadowOf(network).setActiveNetworkInfo(online);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        BadgeActivity badges = launch(BadgeActivity.class, new Intent());
        assertTrue(((TextView) badges.findViewById(R.id.progressText)).getText().toString().endsWith(" 28%"));
        RecyclerView grid = badges.findViewById(R.id.my_badge_rec);
        assertEquals(7, grid.getAdapter().getItemCount());
    }

    @Test
    public void badgesOpenedBeforeTheLoginLoadMoreOnceAFirstPageShows() {
        consentGiven();
        BadgeActivity badges = launch(BadgeActivity.class, new Intent()); // no one logged in: the server refuses the page
        logIn("13800000004", "dave1234");
        for (int i = 1; i <= 14; i++) { // won in trips: 21 badges with the catalogue, a second page
            app.net.RequestHelper.getInstance().getStoryBadges(0, 0, 0, 0, 0, "", "", "won" + i, "/won.png", null);
        }
        settle();
        com.scwang.smart.refresh.layout.SmartRefreshLayout pull = badges.findViewById(R.id.refreshLayout);
        // the pull header and footer, which the screen's layout here leaves out
        pull.setRefreshHeader(new com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper(new View(badges)), -1, 100);
        pull.setRefreshFooter(new com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper(new View(badges)), -1, 100);
        pull.autoLoadMore();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        settle();
        pull.autoRefresh();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        settle();
        pull.autoLoadMore();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        settle();
        assertEquals(21, ((RecyclerView) badges.findViewById(R.id.my_badge_rec)).getAdapter().getItemCount());
    }

    @Test
    public void aNewPlayersMyTabShowsFourBadgesOfTheCatalogueGreyedAsNotYetWon() {
        MainActivity main = main("13800601600", "nell1600");
        ((TabLayout) main.findViewById(R.id.bottom_tab)).getTabAt(1).view.performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.badgeLl).getVisibility());
        for (int badge : new int[]{R.id.badge1, R.id.badge2, R.id.badge3, R.id.badge4}) {
            assertEquals(0.5f, main.findViewById(badge).getAlpha(), 0f);
        }

        // a main screen closed before its My tab's badges arrive
        org.robolectric.android.controller.ActivityController<MainActivity> left =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        ((TabLayout) left.get().findViewById(R.id.bottom_tab)).getTabAt(1).view.performClick();
        left.get().getSupportFragmentManager().executePendingTransactions(); // the tab shows and asks for the badges
        left.pause().stop().destroy();
        settle();
    }

    @Test
    public void theMyTabsTripListShowsWhenThePlayerLastPlayedEachTrip() {
        MainActivity main = main("13800601601", "theo1601");
        ((TabLayout) main.findViewById(R.id.bottom_tab)).getTabAt(1).view.performClick();
        settle();
        main.findViewById(R.id.first).performClick();
        TripListActivity list = launch(TripListActivity.class, last(main));
        RecyclerView trips = list.findViewById(R.id.trip_list);
        java.text.SimpleDateFormat shown = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault());
        assertEquals("Canal Walk", ((TextView) row(trips, 0).findViewById(R.id.title)).getText().toString());
        assertEquals(shown.format(java.util.Date.from(java.time.Instant.parse("2024-05-04T10:15:00Z"))), // the team's finish
                ((TextView) row(trips, 0).findViewById(R.id.time)).getText().toString());
        assertEquals("Mill Walk", ((TextView) row(trips, 1).findViewById(R.id.title)).getText().toString());
        assertEquals(shown.format(java.util.Date.from(java.time.Instant.parse("2024-03-01T08:00:00Z"))), // not played yet: the trip's start
                ((TextView) row(trips, 1).findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void theTripListSearchesSortsFiltersAndOpensATrip() {
        logIn("13800151152", "hugo1234");
        Intent intent = new Intent(context, TripListActivity.class).putExtra("SHOW_ALL", true);
        TripListActivity list = launch(TripListActivity.class, intent);
        RecyclerView trips = list.findViewById(R.id.trip_list);
        assertEquals(3, trips.getAdapter().getItemCount());

        EditText search = list.findViewById(R.id.search_input);
        focus(search);
        search.setText("Lantern");
        list.findViewById(R.id.searchTv).performClick();
        settle();
        assertEquals(1, trips.getAdapter().getItemCount());
        list.onBackPressed();
        settle();
        assertEquals(3, trips.getAdapter().getItemCount());
        focus(search);
        settle();
        ViewGroup history = list.findViewById(R.id.search_history_view);
        assertEquals("Lantern", ((TextView) history.getChildAt(0)).getText().toString());
        history.getChildAt(0).performClick();
        settle();
        assertEquals(1, trips.getAdapter().getItemCount());
        list.onBackPressed();
        settle();

        RecyclerView options = list.findViewById(R.id.sort_recycle);
        list.findViewById(R.id.sort).performClick();
        row(options, 1).performClick();
        assertEquals("Tiny Trip", ((TextView) row(trips, 0).findViewById(R.id.title)).getText().toString());
        list.findViewById(R.id.sort).performClick();
        row(options, 0).performClick();
        assertEquals("Temple Fair", ((TextView) row(trips, 0).findViewById(R.id.title)).getText().toString());

        list.findViewById(R.id.filter).performClick();
        row(options, 3).performClick();
        assertEquals(0, trips.getAdapter().getItemCount());
        list.findViewById(R.id.filter).performClick();
        row(options, 0).performClick();
        settle();
        assertEquals(3, trips.getAdapter().getItemCount());

        row(trips, 0).findViewById(R.id.shadowLayout).performClick();
        settle();
        Intent opened = last(list);
        assertEquals(EventDetailAty.class.getName(), opened.getComponent().getClassName());
        assertEquals("2159", opened.getStringExtra("bundle.trip.id"));
    }

    /** Robolectric's window takes no focus: the field hears that it got it, as a tap would tell it. */
    private static void focus(EditText field) {
        field.getOnFocusChangeListener().onFocusChange(field, true);
    }

    /** The list's row as laid out on screen. */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(position);
    }

    /** The shown dialog that says this text. */
    private static Dialog dialogSaying(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            List<TextView> texts = new ArrayList<>();
            views(d.getWindow().getDecorView(), TextView.class, texts);
            for (TextView t : texts) {
                if (d.isShowing() && text.equals(t.getText().toString())) {
                    return d;
                }
            }
        }
        throw new AssertionError("no dialog says " + text);
    }

    /** The views of a kind in the dialog shown last, in order. */
    private static <T extends View> List<T> inLastDialog(Class<T> type) {
        List<T> out = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        views(d.getWindow().getDecorView(), type, out);
        return out;
    }

    private static <T extends View> void views(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    private static void tapText(String text) {
        for (TextView t : inLastDialog(TextView.class)) {
            if (text.equals(t.getText().toString())) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void profileEditsAreStoredOnTheServerAndAnEmptyNicknameIsRefused() {
        logIn("13800151153", "ivy12345");
        UserActivity user = launch(UserActivity.class, new Intent());
        EditText nickname = user.findViewById(R.id.tv_setting_nickname);
        assertEquals("Ivy", nickname.getText().toString());

        nickname.setText(" ");
        user.findViewById(R.id.btn_setting_save).performClick();
        settle();
        assertEquals(user.getString(R.string.nick_name_error_message), lastToast());
        assertFalse(user.isFinishing());

        nickname.setText("Ivy Lee");
        ((EditText) user.findViewById(R.id.tv_setting_info_signature)).setText("Maps and riddles");
        user.findViewById(R.id.xtg_sex_rl).performClick();
        inLastDialog(NumberPicker.class).get(0).setValue(0);
        tapText(user.getString(R.string.sure));
        user.findViewById(R.id.xtg_date_rl).performClick();
        List<NumberPicker> date = inLastDialog(NumberPicker.class);
        date.get(2).setValue(date.get(2).getMinValue());
        String birth = String.format(java.util.Locale.ROOT, "%04d-%02d-%02d",
                date.get(0).getValue(), date.get(1).getValue(), date.get(2).getValue());
        tapText(user.getString(R.string.sure));
        user.findViewById(R.id.rl_setting_info_city).performClick();
        settle();
        inLastDialog(Button.class).get(0).performClick();
        user.findViewById(R.id.btn_setting_save).performClick();
        settle();

        JsonObject stored = server().account(1153);
        assertEquals("Ivy Lee", stored.get("firstName").getAsString());
        assertEquals("Maps and riddles", stored.get("singName").getAsString());
        assertEquals(user.getString(R.string.male), stored.get("gender").getAsString());
        assertEquals(birth, stored.get("birth").getAsString());
        assertEquals("Province 1City 1", stored.getAsJsonObject("userDetail").get("city").getAsString());
        assertTrue(user.isFinishing());
    }

    @Test
    public void aProfileSavedWithoutPickingADateKeepsTheBirthDateAndReopensAsMale() {
        logIn("13800801801", "omar1234");
        UserActivity user = launch(UserActivity.class, new Intent());
        ((EditText) user.findViewById(R.id.tv_setting_nickname)).setText("Omar K");
        user.findViewById(R.id.xtg_sex_rl).performClick();
        inLastDialog(NumberPicker.class).get(0).setValue(0);
        tapText(user.getString(R.string.sure));
        user.findViewById(R.id.btn_setting_save).performClick();
        settle();
        assertEquals("1994-07-08", server().account(1801).get("birth").getAsString());

        UserActivity again = launch(UserActivity.class, new Intent());
        assertEquals(again.getString(R.string.male), ((TextView) again.findViewById(R.id.xtg_sex_et)).getText().toString());
    }

    @Test
    public void aNewAvatarPhotoIsUploadedAndStoredAsTheAvatar() throws Exception {
        logIn("13800151154", "jack1234");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserActivity user = launch(UserActivity.class, new Intent());
        user.findViewById(R.id.avatar_rl).performClick();
        MyAvatarActivity avatar = launch(MyAvatarActivity.class, last(user));
        avatar.findViewById(R.id.btn_avatar_change).performClick();
        settle();
        shownView(R.id.takePhotoTv).performClick();
        settle();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera =
                Shadows.shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // the object store's public host is reached through this machine, as a proxy would route it
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(Uri.parse(server().url()).getPort()));
        try {
            // the camera writes its picture where it was asked to
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Shadows.shadowOf(avatar.getContentResolver()).registerInputStreamSupplier(output,
                    () -> new java.io.ByteArrayInputStream(jpeg.toByteArray()));
            Intent photo = new Intent();
            // the camera's answer goes to the fragment that asked for it, as the system delivers it
            for (android.app.Fragment asker : avatar.getFragmentManager().getFragments()) {
                asker.onActivityResult(camera.requestCode, Activity.RESULT_OK, photo);
            }
            settle();
        } finally {
            restore("http.proxyHost", proxyHost);
            restore("http.proxyPort", proxyPort);
        }
        String url = server().account(1154).get("avatar").getAsString();
        String prefix = "https://image.photoshare.example/";
        assertTrue(url, url.startsWith(prefix + "AVATAR/"));
        assertNotNull(server().object(url.substring(prefix.length())));
        assertTrue(avatar.isFinishing());
    }

    @Test
    public void aTappedNotificationOpensItsTripOrTheMessageCentreThroughTheAppLink() {
        Intent notice = new Intent(context, PopupPushActivity.class)
                .putExtra("title", "Lantern Night").putExtra("summary", "Starts soon").putExtra("tripid", "2158");
        PopupPushActivity popup = launch(PopupPushActivity.class, notice);
        Intent link = nextStarted(popup);
        assertEquals("mftg://gototrip?tripid=2158", link.getDataString());
        assertTrue(popup.isFinishing());
        ResolveInfo target = context.getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashNewActivity.class.getName(), target.activityInfo.name);

        PopupPushActivity plain = launch(PopupPushActivity.class, new Intent(context, PopupPushActivity.class)
                .putExtra("title", "News").putExtra("summary", "A message"));
        assertEquals("mftg://notification_message_center", nextStarted(plain).getDataString());
    }

    @Test
    public void aFullScreenVideoPlaysInLandscapeAndClosesAtItsEndOrOnBack() {
        String url = server().url() + "VIDEO/equip.mp4";
        Intent intent = new Intent(context, FullScreenVideoActivity.class).putExtra("videoUrl", url);
        FullScreenVideoActivity video = launch(FullScreenVideoActivity.class, intent);
        assertEquals(Jzvd.FULLSCREEN_ORIENTATION, video.getRequestedOrientation());
        DialogFullScreenJzvdStd player = video.findViewById(R.id.jz_video);
        assertEquals(url, player.jzDataSource.getCurrentUrl().toString());
        player.onCompletion(); // the media engine reports the end of playback
        settle();
        assertTrue(video.isFinishing());
        assertEquals(Jzvd.NORMAL_ORIENTATION, video.getRequestedOrientation());

        FullScreenVideoActivity again = launch(FullScreenVideoActivity.class, intent);
        again.findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Jzvd.NORMAL_ORIENTATION, again.getRequestedOrientation());
    }

    @Test
    public void theBackKeyClosesTheFullScreenPlayerWithItsPositionAsTheTitleBarBackDoes() {
        FullScreenBacks backs = new FullScreenBacks();
        EventBus.getDefault().register(backs);
        Intent intent = new Intent(context, FullScreenActivity.class)
                .putExtra("path", server().url() + "VIDEO/equip.mp4").putExtra("from", "task");
        FullScreenActivity player = launch(FullScreenActivity.class, intent);
        player.onBackPressed();
        EventBus.getDefault().unregister(backs);
        assertTrue(player.isFinishing());
        assertEquals(1, backs.events.size());
        assertEquals("task", backs.events.get(0).getFrom());
    }

    /** What the screen that opened the full-screen player subscribes to. */
    public static class FullScreenBacks {
        final List<DialogFullScreenBackEvent> events = new ArrayList<>();

        @Subscribe
        public void onBack(DialogFullScreenBackEvent e) {
            events.add(e);
        }
    }
}
