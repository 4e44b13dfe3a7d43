package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.activity.CustomCaptureActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabCampSelectionActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGameOverActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGameOverPersonDetailActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGroupListActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabPersonalRecordsActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabReceiveTaskActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceDetailActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTrackerPersonalRecordsActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.InfectMiddlePageActivity;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.mftg.db.DBHelper;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.service.MessageSyncManager;
import cn.com.elnetor.app.mftg.setting.SettingActivity;
import cn.com.elnetor.app.mftg.view.game.TraceSmallTaskView;
import cn.com.elnetor.app.mftg.view.scan.ScanResultBean;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

/**
 * The many-fugitive chase: trip intro, picking a side, signing up with a bracelet, the group and its action
 * code, then the chase itself (bracelet rules, intercepts, mines, voice, zombie mode) and its results.
 */
@RunWith(RobolectricTestRunner.class)
public class ChaseTest extends AppTest {

    @Before
    public void device() throws ReflectiveOperationException {
        // The device's clock reads the date, as the server's does (Robolectric's starts in 1970; utilcode's
        // TimeUtils reads it where a test runs it on Robolectric's clock).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        consentGiven();
        // The message socket of an earlier test's player stays open: each test starts with none, as a new process would.
        MessageSyncManager.getInstance().disconnect();
        // The chase keeps the player's last position and the others' states in static fields, which a new process starts without.
        Field position = GrabTraceActivity.class.getDeclaredField("msMyGPS");
        position.setAccessible(true);
        position.set(null, null);
        GrabTraceFragment.fugitiveLocationMap.clear();
        GrabTraceFragment.allFugitiveStatus.clear();
        GrabTraceFragment.lockTrackerId = -1;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        useLocationServer();
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Shadows.shadowOf(context.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The location-server addresses, kept in RequestHelper's fields as the app's server dialog sets them. */
    private static void useLocationServer() {
        RequestHelper.userLocationSetUrl = server().lbsUrl() + "setuserlocation";
        RequestHelper.userLocationSetUrlAlt = server().lbsUrl() + "setuserlocation";
        RequestHelper.teamUsersLocationUrl = server().lbsUrl() + "getteamuserslocation";
        RequestHelper.teamUsersLocationUrlAlt = server().lbsUrl() + "getteamuserslocation";
        RequestHelper.teamOneUserTrackUrl = server().lbsUrl() + "getteamoneusertrack";
        RequestHelper.teamOneUserDistanceUrl = server().lbsUrl() + "getteamoneuserdistance";
    }

    /** Another player's phone reports where they are to the location server. */
    private static void locatedAt(long tripId, long teamId, long userId, int side, double lat, double lon) throws Exception {
        String props = URLEncoder.encode("{\"traceType\":" + side + ",\"userName\":\"p" + userId + "\",\"oid\":\"001\"}", "UTF-8");
        URL url = new URL(server().lbsUrl() + "setuserlocation?tripid=" + tripId + "&teamid=" + teamId + "&userid=" + userId
                + "&latitude=" + lat + "&longitude=" + lon + "&headurl=&props=" + props + "&createtime=" + System.currentTimeMillis());
        try (InputStream in = url.openStream()) {
            in.readAllBytes();
        }
    }

    @Override
    protected void logIn(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        tap(login.findViewById(R.id.view_login_confirm));
        nextStarted(login);
    }

    /** The trip as the trip list hands it on: the seed's record. */
    private static String trip(long id) throws Exception {
        JSONObject seed = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/standin/seed.json")), StandardCharsets.UTF_8));
        JSONArray trips = seed.getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++) {
            if (trips.getJSONObject(i).getLong("id") == id) {
                return trips.getJSONObject(i).toString();
            }
        }
        throw new IllegalArgumentException("no trip " + id);
    }

    private static Intent with(String data, int createdType) {
        return new Intent().putExtra("data", data).putExtra("mCreatedType", createdType);
    }

    /**
     * A bracelet's advert as the radio hears it: its name, then the service data 0x1803 whose
     * 14th byte is the battery level.
     */
    private static void advertise(String mac, int rssi, int battery) {
        heard(mac, rssi, battery);
        settle();
    }

    /** The radio hears a bracelet's advert once. */
    private static void heard(String mac, int rssi, int battery) {
        byte[] name = "itasktour".getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[2 + name.length + 3 + 19];
        int i = 0;
        record[i++] = (byte) (name.length + 1);
        record[i++] = 0x09;
        for (byte b : name) {
            record[i++] = b;
        }
        record[i++] = 0x02;
        record[i++] = 0x01;
        record[i++] = 0x06;
        record[i++] = 0x12;
        record[i++] = 0x16;
        record[i++] = 0x03;
        record[i++] = 0x18;
        record[i + 13] = (byte) battery;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record), rssi, 0);
        for (ScanCallback scan : Shadows.shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * A bracelet that stays near: the radio hears it every second from now on, while the app runs (a test that
     * holds a button runs its whole countdown in one settle, as the held button's animation moves the clock).
     */
    private static void heardEverySecond(String mac) {
        Handler radio = new Handler(Looper.getMainLooper());
        radio.post(new Runnable() {
            @Override
            public void run() {
                heard(mac, -60, 80);
                radio.postDelayed(this, 1000);
            }
        });
    }

    /** The text of the newest trace toast on the screen (drawn in its own window). */
    private static String lastToast(Activity activity) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View message = views.get(i).findViewById(android.R.id.message);
            if (message instanceof TextView) {
                return ((TextView) message).getText().toString();
            }
        }
        return null;
    }

    /** The view of the newest dialog on screen that holds it (dialogs of earlier tests stay listed). */
    private static View shown(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i).findViewById(id);
            }
        }
        return null;
    }

    /** A person's tap: a moment after the last one, then the app runs until quiet. */
    private static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        settle();
    }

    /** The trip as the trip list hands it on (its detail record), kept in the local store as the list keeps it. */
    private static String fromTripList(long id) throws Exception {
        String data = trip(id);
        TripBean trip = TasktourApplication.getGson().fromJson(data, TripBean.class);
        trip.setLocalType("MY_JOINED");
        DBManager.getInsatance().saveTrip(trip);
        return data;
    }

    /**
     * The player scans the trip's code from the main screen, on a device that keeps no trip yet, and enters
     * from the trip intro it opens: the side selection.
     */
    private GrabCampSelectionActivity scannedAndEntered(long tripId) {
        DBHelper.getInstance().getSession().getTripBeanDao().deleteAll();
        MainActivity main = launch(MainActivity.class, new Intent());
        while (nextStarted(main) != null) {
            // the login's own start of the main screen
        }
        tap(main.findViewById(R.id.iv_scan_icon_big));
        ScanResultBean code = new ScanResultBean();
        code.setSource(nextStarted(main).getStringExtra("SOURCE"));
        code.setResult(server().url() + "mobile/official-trip-c.html?tripId=" + tripId);
        EventBus.getDefault().post(code);
        settle();
        GrabTraceDetailActivity detail = launch(GrabTraceDetailActivity.class, nextStarted(main));
        tap(detail.findViewById(R.id.enter));
        return launch(GrabCampSelectionActivity.class, nextStarted(detail));
    }

    @Test
    public void manyFugitivesTripEntersCampSelectionThenFugitiveSideStartsSignUp() throws Exception {
        logIn("13800000001", "alice123");
        String data = trip(2003);
        GrabTraceDetailActivity detail = launch(GrabTraceDetailActivity.class, with(data, 1));
        tap(detail.findViewById(R.id.enter));
        Intent camp = nextStarted(detail);
        assertEquals(GrabCampSelectionActivity.class.getName(), camp.getComponent().getClassName());
        assertEquals(data, camp.getStringExtra("data"));

        GrabCampSelectionActivity selection = launch(GrabCampSelectionActivity.class, camp);
        tap(selection.findViewById(R.id.fugitives_choose_iv));
        Intent signUp = nextStarted(selection);
        assertEquals(GrabPersonalRecordsActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(2003L, signUp.getLongExtra("tripId", 0));
    }

    @Test
    public void fugitiveBindsBraceletByQrCodeAndBluetoothThenJoinsAGroup() throws Exception {
        logIn("13800301301", "gina1301");
        GrabCampSelectionActivity selection = scannedAndEntered(2302);
        tap(selection.findViewById(R.id.fugitives_choose_iv));
        GrabPersonalRecordsActivity signUp = launch(GrabPersonalRecordsActivity.class, nextStarted(selection));
        ((EditText) signUp.findViewById(R.id.PersonalCodeEt)).setText("Gina 23!");
        assertFalse(signUp.findViewById(R.id.save_person_records).isEnabled());

        tap(signUp.findViewById(R.id.scanIv));
        Intent scanner = nextStarted(signUp);
        assertEquals(CustomCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        ScanResultBean code = new ScanResultBean();
        code.setSource(scanner.getStringExtra("SOURCE"));
        code.setResult("AA:BB:CC:DD:23:01");
        EventBus.getDefault().post(code);
        settle();
        advertise("AA:BB:CC:DD:23:01", -60, 88);
        assertEquals(context.getString(R.string.beacon_bind_success), lastToast(signUp));
        assertTrue(signUp.findViewById(R.id.save_person_records).isEnabled());

        tap(signUp.findViewById(R.id.save_person_records));
        Intent group = nextStarted(signUp);
        assertEquals(GrabGroupListActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(1, group.getIntExtra("traceStyle", 0));
        JsonObject me = server().chasePlayer(2302, 1301);
        assertEquals(1, me.get("type").getAsInt());
        assertEquals("Gina23", me.get("name").getAsString());
        assertEquals("AA:BB:CC:DD:23:01", me.get("ibeacon").getAsString());
        assertEquals(88, me.getAsJsonObject("beacon").get("batter").getAsInt());
        assertEquals(-60, me.getAsJsonObject("beacon").get("rssi").getAsInt());
    }

    @Test
    public void trackerSideOpensOnceAFugitiveJoinedThenTrackerSignsUp() throws Exception {
        logIn("13800301305", "kate1305");
        GrabCampSelectionActivity selection = scannedAndEntered(2302);
        tap(selection.findViewById(R.id.tracker_choose_iv));
        Intent signUp = nextStarted(selection);
        assertEquals(GrabTrackerPersonalRecordsActivity.class.getName(), signUp.getComponent().getClassName());

        GrabTrackerPersonalRecordsActivity records = launch(GrabTrackerPersonalRecordsActivity.class, signUp);
        ((EditText) records.findViewById(R.id.PersonalCodeEt)).setText("Hunter5");
        tap(records.findViewById(R.id.save_person_records));
        Intent group = nextStarted(records);
        assertEquals(GrabGroupListActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(2, group.getIntExtra("traceStyle", 0));
        JsonObject me = server().chasePlayer(2302, 1305);
        assertEquals(2, me.get("type").getAsInt());
        assertEquals("Hunter5", me.get("name").getAsString());
        assertEquals(5302, me.get("teamId").getAsLong());
    }

    @Test
    public void groupListWelcomesShowsTheGroupAndTheActionCodeOpensTheTask() throws Exception {
        logIn("13800301302", "hugo1302");
        String data = fromTripList(2301);
        GrabGroupListActivity list = launch(GrabGroupListActivity.class,
                with(data, 0).putExtra("tripId", 2301L).putExtra("traceStyle", 2));
        List<String> shown = screen(list);
        assertTrue(shown.toString(), shown.contains("NGT-1"));
        assertTrue(shown.toString(), shown.contains("Hugo"));

        tap(list.findViewById(R.id.enter));
        EditText code = (EditText) shown(R.id.actionCodeEt);
        code.setText("NIGHT");
        tap(shown(R.id.confirm));
        assertEquals(context.getString(R.string.action_password_error), lastToast(list));
        code.setText("NIGHT23");
        tap(shown(R.id.confirm));
        Intent task = nextStarted(list);
        assertEquals(GrabReceiveTaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(2, task.getIntExtra("traceStyle", 0));

        GrabReceiveTaskActivity receive = launch(GrabReceiveTaskActivity.class, task);
        tap(receive.findViewById(R.id.acceptTask));
        Intent next = nextStarted(receive);
        assertEquals(GrabTraceActivity.class.getName(), next.getComponent().getClassName());
    }

    private ActivityController<GrabTraceActivity> lastChase;

    private GrabTraceActivity chaseScreen(Intent intent) {
        lastChase = Robolectric.buildActivity(GrabTraceActivity.class, intent).setup();
        settle();
        return lastChase.get();
    }

    /** The player leaves the chase screen, which stops its bracelet and position checks (they would run on into later tests). */
    private void leaveChase() {
        lastChase.pause().stop().destroy();
    }

    /** A signed-up player takes the task from the group's screen and enters the chase. */
    private GrabTraceActivity enterChase(long tripId, int side) throws Exception {
        GrabReceiveTaskActivity receive = launch(GrabReceiveTaskActivity.class, with(fromTripList(tripId), 0)
                .putExtra("tripId", tripId).putExtra("traceStyle", side));
        tap(receive.findViewById(R.id.acceptTask));
        return chaseScreen(nextStarted(receive));
    }

    @Test
    public void trackerCloseToAFugitivesBraceletInterceptsThem() throws Exception {
        logIn("13800301302", "hugo1302");
        locatedAt(2301, 5301, 1303, 1, 31.2331, 121.4781);
        GrabTraceActivity chase = enterChase(2301, 2);
        tap(chase.findViewById(R.id.radarMantle));
        advertise("AA:BB:CC:DD:23:03", -90, 80);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
        assertEquals(null, shown(R.id.intercept_icon));

        advertise("AA:BB:CC:DD:23:03", -40, 80);
        advertise("AA:BB:CC:DD:23:03", -40, 80);
        advertise("AA:BB:CC:DD:23:03", -40, 80);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
        tap(shown(R.id.intercept_icon));
        JsonObject caught = server().chasePlayer(2301, 1303);
        assertEquals(1, caught.get("status").getAsInt());
        assertEquals(1302, caught.get("catchUserId").getAsLong());
    }

    @Test
    public void trackerWhoCatchesTheLastFreeFugitiveFinishesTheChase() throws Exception {
        logIn("13800501500", "rhea1500");
        locatedAt(2500, 5500, 1502, 1, 31.2331, 121.4781);
        GrabTraceActivity chase = enterChase(2500, 2);
        tap(chase.findViewById(R.id.radarMantle));
        advertise("AA:BB:CC:DD:25:02", -40, 80);
        advertise("AA:BB:CC:DD:25:02", -40, 80);
        advertise("AA:BB:CC:DD:25:02", -40, 80);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
        tap(shown(R.id.intercept_icon));
        assertEquals(1, server().chasePlayer(2500, 1502).get("status").getAsInt());
        assertEquals(context.getString(R.string.finish), ((TextView) shown(R.id.continueBtn)).getText().toString());
        tap(shown(R.id.continueBtn));
        assertEquals(GrabGameOverActivity.class.getName(), nextStarted(chase).getComponent().getClassName());
        leaveChase();
    }

    @Test
    public void fugitiveWhoseBraceletIsNotHeardBreaksTheRuleWhenTheCountdownEnds() throws Exception {
        logIn("13800301306", "lena1306");
        enterChase(2306, 1);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        settle();
        assertEquals(context.getString(R.string.pls_open_beacon_less_distance),
                ((TextView) shown(R.id.check_text)).getText().toString());
        String countdown = ((TextView) shown(R.id.count_down_tv)).getText().toString();
        assertTrue(countdown, countdown.matches(context.getString(R.string.i_got_it) + "\\([1-9]\\)"));
        assertEquals(0, server().chasePlayer(2306, 1306).get("status").getAsInt());

        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        settle();
        assertEquals(5, server().chasePlayer(2306, 1306).get("status").getAsInt());
    }

    @Test
    public void lastFugitiveOutEndsTheChaseThenTheResultsShowTheGroupAndATrack() throws Exception {
        logIn("13800301303", "iris1303");
        locatedAt(2303, 5303, 1303, 1, 31.2331, 121.4781);
        locatedAt(2303, 5303, 1303, 1, 31.2340, 121.4790);
        GrabTraceActivity chase = enterChase(2303, 1);
        ShadowLooper.idleMainLooper(17, TimeUnit.SECONDS);
        settle();
        assertEquals(5, server().chasePlayer(2303, 1303).get("status").getAsInt());
        assertTrue(screen(chase).toString(), shown(R.id.continueBtn) != null);
        tap(shown(R.id.continueBtn));
        Intent over = nextStarted(chase);
        ActivityController<GrabGameOverActivity> left = Robolectric.buildActivity(GrabGameOverActivity.class, over).setup();
        settle();
        EventBus.getDefault().post(new cn.com.elnetor.app.mftg.cathchmore.funbase.GameOverFinishEvent()); // time up: results asked again in 2 s
        left.pause().stop().destroy(); // left before that
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
        GrabGameOverActivity results = launch(GrabGameOverActivity.class, over);
        List<String> shown = screen(results);
        assertTrue(shown.toString(), shown.contains("Iris") && shown.contains("Last 1")
                && shown.contains(context.getString(R.string.all_group)));

        RecyclerView fugitives = results.findViewById(R.id.fugitiveRec);
        Intent detail = null;
        for (int i = 0; detail == null && i < fugitives.getChildCount(); i++) {
            tap(fugitives.getChildAt(i));
            detail = nextStarted(results);
        }
        GrabGameOverPersonDetailActivity person = launch(GrabGameOverPersonDetailActivity.class, detail);
        assertEquals("Iris", ((TextView) person.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, person.findViewById(R.id.road_help_map).getVisibility());
        assertEquals("132m", ((TextView) person.findViewById(R.id.distance)).getText().toString());
        Field track = GrabGameOverPersonDetailActivity.class.getDeclaredField("mKalmanPolyline");
        track.setAccessible(true);
        Field options = com.amap.api.maps.model.Polyline.class.getDeclaredField("options");
        options.setAccessible(true);
        assertEquals(2, ((com.amap.api.maps.model.PolylineOptions) options.get(track.get(person))).getPoints().size());
    }

    @Test
    public void signUpRefusesWhatTheRulesForbid() throws Exception {
        logIn("13800301301", "gina1301");
        GrabCampSelectionActivity testTrip = launch(GrabCampSelectionActivity.class, with(fromTripList(2305), 1));
        tap(testTrip.findViewById(R.id.tracker_choose_iv));
        assertEquals(context.getString(R.string.cannot_select_test_code), lastToast(testTrip));
        GrabCampSelectionActivity noFugitive = launch(GrabCampSelectionActivity.class, with(fromTripList(2305), 0));
        tap(noFugitive.findViewById(R.id.tracker_choose_iv));
        assertEquals(context.getString(R.string.pls_wait_fugitive_join), lastToast(noFugitive));
        assertEquals(null, nextStarted(noFugitive));

        GrabPersonalRecordsActivity signUp = launch(GrabPersonalRecordsActivity.class,
                with(fromTripList(2302), 0).putExtra("tripId", 2302L));
        ((EditText) signUp.findViewById(R.id.PersonalCodeEt)).setText("");
        assertFalse(signUp.findViewById(R.id.save_person_records).isEnabled());
        ScanResultBean code = new ScanResultBean();
        code.setSource(GrabPersonalRecordsActivity.class.getSimpleName());
        code.setResult("not a bracelet");
        EventBus.getDefault().post(code);
        settle();
        assertEquals(context.getString(R.string.pls_scan_correct_code_fail), lastToast(signUp));
        code.setResult("AA:BB:CC:DD:23:04");
        EventBus.getDefault().post(code);
        settle();
        assertEquals(context.getString(R.string.beacon_already_bind), lastToast(signUp));
    }

    @Test
    public void inZombieModeAFugitiveOutOfTheGameComesBackAsATracker() throws Exception {
        logIn("13800301303", "iris1303");
        GrabTraceActivity chase = enterChase(2304, 1);
        ShadowLooper.idleMainLooper(17, TimeUnit.SECONDS);
        settle();
        assertEquals(2, server().chasePlayer(2304, 1303).get("type").getAsInt());
        tap(shown(R.id.continueBtn));
        Intent middle = nextStarted(chase);
        assertEquals(InfectMiddlePageActivity.class.getName(), middle.getComponent().getClassName());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the dialog's own three seconds pass: the player joins once
        assertEquals(null, nextStarted(chase));

        InfectMiddlePageActivity infected = launch(InfectMiddlePageActivity.class, middle);
        GrabTraceActivity tracker = chaseScreen(nextStarted(infected));
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.tracker_bottom_buttons).getVisibility());
        assertEquals("2", ((TextView) tracker.findViewById(R.id.infect_tracker_num_tv)).getText().toString());
    }

    @Test
    public void fugitivePlacesAMineWhereTheyStandUntilNoneIsLeft() throws Exception {
        logIn("13800301307", "mona1307");
        GrabTraceActivity chase = enterChase(2307, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2335);
        here.setLongitude(121.4785);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(here);
        settle();

        tap(chase.findViewById(R.id.mineRl));
        tap(shown(R.id.placeBtn));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        JsonObject me = server().chasePlayer(2307, 1307);
        assertEquals(0, me.getAsJsonObject("equips").get("802").getAsInt());
        assertEquals(context.getString(R.string.placed_mine_success), lastToast(chase));
        tap(chase.findViewById(R.id.mineRl));
        assertEquals(context.getString(R.string.mine_num_none), lastToast(chase));
        leaveChase();
    }

    @Test
    public void fugitiveTalksToTheTeamWhileHoldingTheMicrophone() throws Exception {
        logIn("13800301304", "jack1304");
        SettingActivity settings = launch(SettingActivity.class, new Intent());
        ((CompoundButton) settings.findViewById(R.id.sb_text_state)).setChecked(true);
        GrabTraceActivity chase = enterChase(2307, 1);
        View microphone = chase.findViewById(R.id.microphone_button);
        assertTrue(microphone.performLongClick());
        settle();
        assertEquals(View.VISIBLE, chase.findViewById(R.id.voiceRl).getVisibility());
        assertEquals(View.VISIBLE, chase.findViewById(R.id.voiceInitializeRLl).getVisibility());

        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
        assertEquals(View.INVISIBLE, chase.findViewById(R.id.voiceRl).getVisibility());
        leaveChase();
    }

    @Test
    public void trackerLocksATargetFromTheRadarsFugitiveList() throws Exception {
        logIn("13800301302", "hugo1302");
        GrabTraceActivity chase = enterChase(2301, 2);
        tap(chase.findViewById(R.id.radarMantle));
        tap(chase.findViewById(R.id.changeTarget));
        RecyclerView fugitives = (RecyclerView) shown(R.id.fugitiveRec);
        assertTrue(screen(chase).toString(), screen(chase).contains("Iris"));
        tap(fugitives.getChildAt(0).findViewById(R.id.startTraceBtn));
        assertEquals(1303, server().chasePlayer(2301, 1302).get("lockTracker").getAsLong());
        assertEquals("Iris", ((TextView) chase.findViewById(R.id.cick_name_tv)).getText().toString());
        assertEquals(null, shown(R.id.fugitiveRec));
    }

    @Test
    public void fugitiveHidesDetectsTheTrackersAndListensToThemWithTheirSkills() throws Exception {
        logIn("13800000005", "erin1234");
        // Granted when the app is installed, as the manifest asks: the voice room needs them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.INTERNET);
        SettingActivity settings = launch(SettingActivity.class, new Intent());
        ((CompoundButton) settings.findViewById(R.id.sb_text_state)).setChecked(true);
        GrabTraceActivity chase = enterChase(2003, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2335);
        here.setLongitude(121.4785);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(here);
        settle();

        tap(chase.findViewById(R.id.jammerRl));
        tap(shown(R.id.placeBtn));
        assertEquals(context.getString(R.string.in_invisibility), ((TextView) chase.findViewById(R.id.jammer_tv)).getText().toString());
        tap(chase.findViewById(R.id.detectRl));
        tap(shown(R.id.placeBtn));
        assertEquals(context.getString(R.string.detecting), ((TextView) chase.findViewById(R.id.detectTv)).getText().toString());
        tap(chase.findViewById(R.id.eavesdropRl));
        tap(shown(R.id.placeBtn));
        assertEquals(context.getString(R.string.eavesdropping), ((TextView) chase.findViewById(R.id.eavesdropTv)).getText().toString());
        JsonObject me = server().chasePlayer(2003, 1005);
        assertEquals(1, me.getAsJsonObject("equips").get("801").getAsInt());
        assertEquals(0, me.getAsJsonObject("equips").get("4310").getAsInt());
        assertEquals(0, me.getAsJsonObject("equips").get("4311").getAsInt());
        assertTrue(me.get("hideOver").getAsString().compareTo(me.get("hideCooling").getAsString()) < 0);
        leaveChase();
    }

    @Test
    public void fugitiveWhoUsesASkillBeforeAnyPositionIsToldSoAndCanCarryOn() throws Exception {
        logIn("13800000005", "erin1234");
        GrabTraceActivity chase = enterChase(2003, 1);
        String equips = server().chasePlayer(2003, 1005).getAsJsonObject("equips").toString();
        tap(chase.findViewById(R.id.jammerRl));
        tap(shown(R.id.placeBtn));
        assertEquals(null, shown(R.id.placeBtn));
        assertEquals(equips, server().chasePlayer(2003, 1005).getAsJsonObject("equips").toString());
        leaveChase();
    }

    @Test
    public void fugitiveOpensTheTeamPackageWithTheTeamsItems() throws Exception {
        logIn("13800000005", "erin1234");
        GrabTraceActivity chase = enterChase(2003, 1);
        tap(chase.findViewById(R.id.fugitives_package));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        settle();
        GridView grid = chase.findViewById(R.id.package_grid);
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("Gate Photo", ((TextView) item.findViewById(R.id.tv_team_package_equip)).getText().toString());
        assertEquals("1", ((TextView) item.findViewById(R.id.total_piece_number)).getText().toString());
        leaveChase();
    }

    @Test
    public void fugitiveAnswersAPlacesTaskFromTheMap() throws Exception {
        logIn("13800301321", "nora1321");
        GrabTraceActivity chase = enterChase(2321, 1);
        standAt(31.233, 121.478);
        tapMarkerAt(chase, 31.233, 121.478);
        View card = ((androidx.viewpager.widget.ViewPager) chase.findViewById(R.id.location_taskes_pager)).getChildAt(0);
        assertEquals("Canal Lock", ((TextView) card.findViewById(R.id.locationtask_title)).getText().toString());
        tap(card.findViewById(R.id.start_mission_btn));
        View task = find(chase.getSupportFragmentManager().findFragmentByTag("grab_trace_task_list").getView(), TraceSmallTaskView.class);
        tap(task);
        assertTrue(screen(chase).contains("In which year was the canal lock built?"));
        ((EditText) chase.findViewById(R.id.et_qa_answer)).setText("1888");
        tap(chase.findViewById(R.id.btn_qa_answer_submit));
        assertEquals(List.of("FINISH 10 1888"), server().answers(5321, 4322));
        assertEquals(10, server().score(5321));
        leaveChase();
    }

    @Test
    public void aPlacesTaskOpensOnlyThereAndAWrongOrEmptyAnswerScoresNothing() throws Exception {
        logIn("13800301322", "otto1322");
        GrabTraceActivity chase = enterChase(2321, 1);
        tapMarkerAt(chase, 31.233, 121.478);
        View card = ((androidx.viewpager.widget.ViewPager) chase.findViewById(R.id.location_taskes_pager)).getChildAt(0);
        standAt(31.2362, 121.478);
        assertEquals("355 m", ((TextView) card.findViewById(R.id.distance_text)).getText().toString());
        tap(card.findViewById(R.id.start_mission_btn));
        assertTrue(screen(chase).contains(context.getString(R.string.not_at_destination) + "\n"
                + context.getString(R.string.receive_task_only_at_destination)));
        assertEquals(null, chase.getSupportFragmentManager().findFragmentByTag("grab_trace_task_list"));

        standAt(31.233, 121.478);
        tap(card.findViewById(R.id.start_mission_btn));
        tap(find(chase.getSupportFragmentManager().findFragmentByTag("grab_trace_task_list").getView(), TraceSmallTaskView.class));
        tap(chase.findViewById(R.id.btn_qa_answer_submit));
        assertEquals(List.of(), server().answers(5322, 4322));
        ((EditText) chase.findViewById(R.id.et_qa_answer)).setText("1900");
        tap(chase.findViewById(R.id.btn_qa_answer_submit));
        assertEquals(List.of("ERROR 0 1900"), server().answers(5322, 4322));
        assertEquals(0, server().score(5322));
        assertTrue(screen(chase).contains("In which year was the canal lock built?"));
        leaveChase();
    }

    @Test
    public void fugitiveOpensAPictureOfTheTeamPackage() throws Exception {
        logIn("13800301321", "nora1321");
        GrabTraceActivity chase = enterChase(2321, 1);
        tap(chase.findViewById(R.id.fugitives_package));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        settle();
        GridView grid = chase.findViewById(R.id.package_grid);
        View item = grid.getChildAt(0);
        assertEquals("Lock Photo", ((TextView) item.findViewById(R.id.tv_team_package_equip)).getText().toString());
        grid.performItemClick(item, 0, grid.getItemIdAtPosition(0));
        settle();
        assertTrue(screen(chase).toString(), screen(chase).contains("The lock at dawn"));
        assertEquals(View.VISIBLE, shown(R.id.rl_image).getVisibility());
        leaveChase();
    }

    /** A tap on the chase map's marker at this place, as the map reports it to its listener. */
    private static void tapMarkerAt(GrabTraceActivity chase, double lat, double lng) throws ReflectiveOperationException {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        settle();
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) chase.getSupportFragmentManager()
                .findFragmentByTag("grab_trace_map").getView().findViewById(R.id.map)).getMap();
        Field listener = com.amap.api.maps.AMap.class.getDeclaredField("onMarkerClickListener");
        listener.setAccessible(true);
        for (com.amap.api.maps.model.Marker m : map.getMapScreenMarkers()) {
            if (m.getPosition() != null && Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
                ((com.amap.api.maps.AMap.OnMarkerClickListener) listener.get(map)).onMarkerClick(m);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                settle();
                return;
            }
        }
        throw new AssertionError("no marker at " + lat + "," + lng);
    }

    /** The device's position fix at this place. */
    private void standAt(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(here);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
    }

    /** The first shown view of a type. */
    private static <T> T find(View v, Class<T> type) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    @Config(shadows = ChaseTest.ReachableWhenConnected.class, instrumentedPackages = "com.blankj.utilcode.util.NetworkUtils")
    public void trackerWhoLosesTheNetworkSeesTheOfflineDialogUntilReconnected() throws Exception {
        logIn("13800301302", "hugo1302");
        GrabTraceActivity chase = enterChase(2301, 2);
        NetworkInfo online = networkLost();
        assertEquals(context.getString(R.string.detected_network_disconnection), ((TextView) shown(R.id.check_text)).getText().toString());
        assertEquals(context.getString(R.string.reconnect), ((TextView) shown(R.id.aa)).getText().toString());

        tap(shown(R.id.checkRl));
        assertTrue(shown(R.id.checkRl) != null);
        Shadows.shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
        tap(shown(R.id.checkRl));
        assertEquals(null, shown(R.id.checkRl));

        networkLost();
        assertTrue(shown(R.id.checkRl) != null);
        Shadows.shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(null, shown(R.id.checkRl));
        leaveChase();
    }

    @Test
    public void fugitiveWhosePositionCannotBeSentIsWarnedUntilItIsSentAgain() throws Exception {
        logIn("13800301335", "nora1335");
        enterChase(2335, 1);
        standAt(31.2340, 121.4790);
        NetworkInfo online = networkLost();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        settle();
        assertEquals(null, shown(R.id.count_down_tv));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
        assertEquals(context.getString(R.string.gps_upload_warning), ((TextView) shown(R.id.check_text)).getText().toString());

        Shadows.shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        assertEquals(null, shown(R.id.count_down_tv));
        leaveChase();
    }

    @Test
    @Config(instrumentedPackages = "com.blankj.utilcode.util.TimeUtils")
    public void fugitiveHoldsTheRescueButtonByACaughtTeamMateAndFreesThem() throws Exception {
        logIn("13800301335", "nora1335");
        GrabTraceActivity chase = enterChase(2335, 1);
        String timer = ((TextView) chase.findViewById(R.id.count_down_tv)).getText().toString();
        assertTrue(timer, timer.matches("[0-2]\\d:[0-5]\\d"));
        locatedAt(2335, 5335, 1336, 1, 31.2336, 121.4785);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
        heardEverySecond("AA:BB:CC:DD:33:36");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        tapMarkerOf(chase, 1336);
        View hold = shown(R.id.saveBacIv);
        assertTrue(hold.isEnabled());
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        animationPlayed(hold);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        settle();
        assertEquals(0, server().chasePlayer(2335, 1336).get("status").getAsInt());
        assertEquals(null, shown(R.id.saveBacIv));
        List<String> shown = screen(chase);
        assertTrue(shown.toString(), shown.contains("「Owen」") && shown.contains(context.getString(R.string.resurrected)));
        leaveChase();
    }

    @Test
    @Config(instrumentedPackages = "com.blankj.utilcode.util.TimeUtils")
    public void rescueOpensOnlyWithTheCaughtMateInTheirCircleAndTheirBraceletNear() throws Exception {
        logIn("13800301335", "nora1335");
        GrabTraceActivity chase = enterChase(2335, 1);
        locatedAt(2335, 5335, 1338, 1, 31.2301, 121.4750);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
        tapMarkerOf(chase, 1338);
        assertEquals(context.getString(R.string.distance_too_far), ((TextView) shown(R.id.save_intro)).getText().toString());
        assertFalse(shown(R.id.saveBacIv).isEnabled());

        advertise("AA:BB:CC:DD:33:38", -60, 80);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        assertEquals(context.getString(R.string.can_be_rescued), ((TextView) shown(R.id.save_intro)).getText().toString());
        assertTrue(shown(R.id.saveBacIv).isEnabled());

        locatedAt(2335, 5335, 1338, 1, 31.2340, 121.4790);
        advertise("AA:BB:CC:DD:33:38", -60, 80);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        assertEquals(context.getString(R.string.revive_warning), ((TextView) shown(R.id.save_intro)).getText().toString());
        assertFalse(shown(R.id.saveBacIv).isEnabled());
        assertEquals(1, server().chasePlayer(2335, 1338).get("status").getAsInt());
        leaveChase();
    }

    @Test
    public void caughtFugitiveCannotActOnTheMap() throws Exception {
        logIn("13800301338", "quinn1338");
        GrabTraceActivity chase = enterChase(2335, 1);
        locatedAt(2335, 5335, 1335, 1, 31.2340, 121.4790);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
        tapMarkerOf(chase, 1335);
        assertEquals(context.getString(R.string.arrested_cannot_click), lastToast(chase));
        leaveChase();
    }

    /** A team mate's answer is told with their picture, fetched first; the player leaves the chase meanwhile. */
    @Test
    public void answerToastWhosePictureComesAfterThePlayerLeftShowsNothing() throws Exception {
        logIn("13800301321", "nora1321");
        GrabTraceActivity chase = enterChase(2321, 1);
        XToastUtil.showNormalCompleteTaskToast(chase, 3, server().url() + "AVATAR/otto.jpg", "Otto", "Canal Lock", "10");
        leaveChase();
        int shown = ((ShadowWindowManagerImpl) Shadow.extract(chase.getWindowManager())).getViews().size();
        for (int waited = 0; waited < 5000 && Shadows.shadowOf(Looper.getMainLooper()).isIdle(); waited += 50) {
            Thread.sleep(50); // the picture comes on a thread of its own
        }
        settle();
        assertEquals(shown, ((ShadowWindowManagerImpl) Shadow.extract(chase.getWindowManager())).getViews().size());
    }

    /** The device loses its connection, as the system tells the app; the connection it had is handed back. */
    private NetworkInfo networkLost() {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        return online;
    }

    /** A tap on a player's marker on the chase map, as the map reports it to its listener. */
    private static void tapMarkerOf(GrabTraceActivity chase, long userId) throws ReflectiveOperationException {
        AMap map = ((MapView) chase.getSupportFragmentManager().findFragmentByTag("grab_trace_map").getView()
                .findViewById(R.id.map)).getMap();
        Field listener = AMap.class.getDeclaredField("onMarkerClickListener");
        listener.setAccessible(true);
        Marker shown = null;
        for (int waited = 0; shown == null && waited < 10; waited++) {
            if (waited > 0) { // the players' places reach the map a poll later on a busy machine
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                settle();
            }
            for (Marker marker : map.getMapScreenMarkers()) {
                if (marker.getObject() instanceof GrabFugitiveMapStatus
                        && ((GrabFugitiveMapStatus) marker.getObject()).getUserId() == userId) {
                    shown = marker;
                }
            }
        }
        assertTrue(shown != null);
        ((AMap.OnMarkerClickListener) listener.get(map)).onMarkerClick(shown);
        settle();
    }

    /** The screen draws a view's animation to its end (Robolectric draws no frames). */
    private static void animationPlayed(View v) {
        Animation a = v.getAnimation();
        Transformation t = new Transformation();
        View parent = (View) v.getParent();
        a.initialize(v.getWidth(), v.getHeight(), parent.getWidth(), parent.getHeight());
        a.getTransformation(0, t);
        a.getTransformation(a.computeDurationHint() + 1, t);
        settle();
    }

    /**
     * Whether the internet answers: the library pings a fixed public address and looks up a public host, which a
     * test must not; here it answers as the device's connection does.
     */
    @Implements(NetworkUtils.class)
    public static class ReachableWhenConnected {
        @Implementation
        protected static boolean isAvailable() {
            return NetworkUtils.isConnected();
        }
    }
}
