package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.db.DBHelper;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.activity.CustomCaptureActivity;
import cn.com.elnetor.app.mftg.catchone.activity.CampSelectionActivity;
import cn.com.elnetor.app.mftg.catchone.activity.GameOverActivity;
import cn.com.elnetor.app.mftg.catchone.activity.GroupListActivity;
import cn.com.elnetor.app.mftg.catchone.activity.PersonalRecordsActivity;
import cn.com.elnetor.app.mftg.catchone.activity.ReceiveTaskActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TraceDetailActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TrackerPersonalRecordsActivity;
import cn.com.elnetor.app.mftg.view.IBeaconWaveView;
import cn.com.elnetor.app.mftg.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.TaskDetailFragment;
import cn.com.elnetor.app.mftg.view.game.TraceSmallTaskView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

/** The one-fugitive chase: trip intro, sides, sign-up, group, task, the chase itself and its end. */
@RunWith(RobolectricTestRunner.class)
public class TraceTest extends AppTest {

    @Before
    public void device() {
        consentGiven();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BluetoothAdapter.getDefaultAdapter().enable();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private final List<Activity> opened = new ArrayList<>();

    /** Opens a screen; the test's screens are gone when it ends. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = launch(type, intent);
        opened.add(activity);
        return activity;
    }

    /**
     * Robolectric destroys no activity after a test, so the screens of a test would stay
     * subscribed to the app's events (a scan result reaches every sign-up screen).
     */
    @After
    public void screensGone() {
        for (Activity a : opened) {
            a.finish();
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
    }

    /** A tap, a moment after the one before (the app drops quick second taps on a view). */
    private static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }

    @Override
    protected void logIn(String phone, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        nextStarted(login);
    }

    /**
     * The trip as the trip list hands it on: the server's raw detail; the list has kept the trip
     * in the local database.
     */
    private static String tripDetail(long id) {
        String[] body = new String[1];
        RequestHelper.getInstance().getTripDetail(id, new RequestCallback() {
            @Override
            public void onRequest(String url, boolean started, boolean silent) {
            }

            @Override
            public void onSuccess(String result, String url, int actionId) {
                body[0] = result;
            }

            @Override
            public void onError(String error, String url, int actionId) {
            }

            @Override
            public void onBadNetwork(String url) {
            }
        });
        settle();
        TripBean trip = TasktourApplication.getGson().fromJson(body[0], TripBean.class);
        trip.setLocalType("MY_JOINED");
        DBManager.getInsatance().saveTrip(trip);
        return body[0];
    }

    /** What the windows show, XToast's among them (it adds its view to the window manager). */
    private static List<String> toasts() {
        List<String> out = new ArrayList<>();
        ShadowWindowManagerImpl wm = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            texts(v, out);
        }
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The camera reads a code: the scan screen's live view reports it as ScanKit would. */
    private void cameraReads(Intent scan, String code) throws Exception {
        CustomCaptureActivity capture = open(CustomCaptureActivity.class, scan);
        RemoteView view = find(capture.getWindow().getDecorView(), RemoteView.class);
        Field f = RemoteView.class.getDeclaredField("onResultCallback");
        f.setAccessible(true);
        ((OnResultCallback) f.get(view)).onResult(new HmsScan[]{new HmsScan(code, HmsScan.QRCODE_SCAN_TYPE)});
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
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * The avatar photo: the camera writes its picture where the app asked, and the upload reaches
     * the stand-in's object storage through the device's HTTP proxy setting.
     */
    private void photoTaken(Activity activity) throws Exception {
        String port = server().url().replaceAll(".*:(\\d+)/$", "$1");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        try {
            tap(activity.findViewById(R.id.takePhoto));
            settle();
            ShadowActivity.IntentForResult camera = Shadows.shadowOf(activity).getNextStartedActivityForResult();
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            ByteArrayOutputStream photo = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
            Shadows.shadowOf(context.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(photo.toByteArray()));
            Shadows.shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
            for (int i = 0; i < 5; i++) {
                settle();
            }
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** A bracelet nearby advertises: a Bluetooth scan hears it. */
    private static void braceletNearby(String address) {
        byte[] name = "itasktour".getBytes();
        byte[] advert = new byte[3 + 2 + name.length];
        advert[0] = 2;
        advert[1] = 1;
        advert[2] = 6;
        advert[3] = (byte) (name.length + 1);
        advert[4] = 9;
        System.arraycopy(name, 0, advert, 5, name.length);
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(ShadowBluetoothDevice.newInstance(address), ScanRecord.parseFromBytes(advert), -60, 0));
    }

    /**
     * The player scans the trip's code from the main screen, on a device that keeps no trip yet; the trip
     * intro it opens is handed back.
     */
    private Intent scanned(long tripId) throws Exception {
        DBHelper.getInstance().getSession().getTripBeanDao().deleteAll();
        MainActivity main = open(MainActivity.class, new Intent());
        while (nextStarted(main) != null) {
            // the login's own start of the main screen
        }
        tap(main.findViewById(R.id.iv_scan_icon_big));
        settle();
        cameraReads(started(main, CustomCaptureActivity.class), server().url() + "mobile/official-trip-c.html?tripId=" + tripId);
        return started(main, TraceDetailActivity.class);
    }

    private static Intent started(Activity activity, Class<?> type) {
        Intent next = nextStarted(activity);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void fugitiveSignsUpFromTheTripIntroWithHerBracelet() throws Exception {
        logIn("13800350001", "finn1234");
        TraceDetailActivity detail = open(TraceDetailActivity.class, scanned(2351));
        tap(detail.findViewById(R.id.enter));
        settle();
        CampSelectionActivity camp = open(CampSelectionActivity.class, started(detail, CampSelectionActivity.class));
        tap(camp.findViewById(R.id.fugitives_choose_iv));
        settle();
        settle();
        Intent signUpIntent = started(camp, PersonalRecordsActivity.class);
        assertEquals(2351L, signUpIntent.getLongExtra("tripId", 0));

        PersonalRecordsActivity signUp = open(PersonalRecordsActivity.class, signUpIntent);
        braceletNearby("AA:BB:CC:DD:EE:11");
        tap(signUp.findViewById(R.id.scanIv));
        settle();
        cameraReads(started(signUp, CustomCaptureActivity.class), "AA:BB:CC:DD:EE:11");
        assertTrue(toasts().contains(context.getString(R.string.beacon_bind_success)));
        assertTrue(signUp.findViewById(R.id.save_person_records).isEnabled());
        photoTaken(signUp);
        ((EditText) signUp.findViewById(R.id.PersonalCodeEt)).setText("Finn");
        tap(signUp.findViewById(R.id.save_person_records));
        settle();
        Intent group = started(signUp, GroupListActivity.class);
        assertEquals(1, group.getIntExtra("traceStyle", 0));
        JSONObject me = new JSONObject(server().chasePlayer(2351, 1351).toString());
        assertEquals(1, me.getInt("type"));
        assertEquals("AA:BB:CC:DD:EE:11", me.getString("ibeacon"));
        assertEquals("AA:BB:CC:DD:EE:11", me.getJSONObject("beacon").getString("macAddress"));
        String avatar = me.getString("image");
        assertTrue(avatar.startsWith("https://image.app.example/AVATAR/"));
        assertNotNull(server().object(avatar.substring("https://image.app.example/".length())));
    }

    @Test
    public void sidesAndBraceletsFollowTheChaseRules() throws Exception {
        logIn("13800350001", "finn1234");
        String data = tripDetail(2353);
        // A test trip has no tracker side.
        CampSelectionActivity testCamp = open(CampSelectionActivity.class,
                new Intent().putExtra("data", data).putExtra("mCreatedType", 1));
        tap(testCamp.findViewById(R.id.tracker_choose_iv));
        settle();
        assertTrue(toasts().contains(context.getString(R.string.cannot_select_test_code)));
        assertNull(nextStarted(testCamp));
        // A formal trip takes trackers only once a fugitive has joined.
        CampSelectionActivity camp = open(CampSelectionActivity.class,
                new Intent().putExtra("data", data).putExtra("mCreatedType", 0));
        tap(camp.findViewById(R.id.tracker_choose_iv));
        settle();
        settle();
        assertTrue(toasts().contains(context.getString(R.string.pls_wait_fugitive_join)));
        assertNull(nextStarted(camp));

        // A code that is no bracelet address, and a bracelet another fugitive wears, are refused.
        PersonalRecordsActivity signUp = open(PersonalRecordsActivity.class, new Intent()
                .putExtra("data", tripDetail(2356)).putExtra("tripId", 2356L).putExtra("mCreatedType", 0));
        tap(signUp.findViewById(R.id.scanIv));
        settle();
        cameraReads(started(signUp, CustomCaptureActivity.class), "not a bracelet");
        assertTrue(toasts().contains(context.getString(R.string.pls_scan_correct_code_fail)));
        tap(signUp.findViewById(R.id.scanIv));
        settle();
        cameraReads(started(signUp, CustomCaptureActivity.class), "AA:BB:CC:DD:EE:06");
        assertTrue(toasts().contains(context.getString(R.string.beacon_already_bind)));
        assertFalse(signUp.findViewById(R.id.save_person_records).isEnabled());
        assertNull(server().chasePlayer(2356, 1351));
    }

    @Test
    public void fugitiveSignUpIsRefusedInAFullTrip() throws Exception {
        logIn("13800350002", "tess1234");
        PersonalRecordsActivity signUp = open(PersonalRecordsActivity.class, new Intent()
                .putExtra("data", tripDetail(2356)).putExtra("tripId", 2356L).putExtra("mCreatedType", 0));
        braceletNearby("AA:BB:CC:DD:EE:16");
        tap(signUp.findViewById(R.id.scanIv));
        settle();
        cameraReads(started(signUp, CustomCaptureActivity.class), "AA:BB:CC:DD:EE:16");
        tap(signUp.findViewById(R.id.save_person_records));
        settle();
        assertTrue(toasts().contains(context.getString(R.string.trip_has_alread_full) + "\n"
                + context.getString(R.string.can_not_join_trip)));
        assertNull(server().chasePlayer(2356, 1352));
    }

    @Test
    public void fugitiveSignUpIsRefusedInAGroupThatHasItsFugitive() throws Exception {
        // Tess tracks in Finn's group: that group's fugitive place is taken.
        logIn("13800350002", "tess1234");
        PersonalRecordsActivity taken = open(PersonalRecordsActivity.class, new Intent()
                .putExtra("data", tripDetail(2355)).putExtra("tripId", 2355L).putExtra("mCreatedType", 0));
        braceletNearby("AA:BB:CC:DD:EE:17");
        tap(taken.findViewById(R.id.scanIv));
        settle();
        cameraReads(started(taken, CustomCaptureActivity.class), "AA:BB:CC:DD:EE:17");
        tap(taken.findViewById(R.id.save_person_records));
        settle();
        assertTrue(toasts().contains("This group already has its fugitive"));
        assertEquals(2, new JSONObject(server().chasePlayer(2355, 1352).toString()).getInt("type"));
    }

    @Test
    public void trackerSignsUpOnceTheGroupHasItsFugitive() throws Exception {
        logIn("13800350002", "tess1234");
        TraceDetailActivity detail = open(TraceDetailActivity.class, scanned(2351));
        tap(detail.findViewById(R.id.enter));
        settle();
        CampSelectionActivity camp = open(CampSelectionActivity.class, started(detail, CampSelectionActivity.class));
        tap(camp.findViewById(R.id.tracker_choose_iv));
        settle();
        settle();
        Intent signUpIntent = started(camp, TrackerPersonalRecordsActivity.class);
        TrackerPersonalRecordsActivity signUp = open(TrackerPersonalRecordsActivity.class, signUpIntent);
        ((EditText) signUp.findViewById(R.id.PersonalCodeEt)).setText("Hawk");
        tap(signUp.findViewById(R.id.save_person_records));
        settle();
        Intent group = started(signUp, GroupListActivity.class);
        assertEquals(2, group.getIntExtra("traceStyle", 0));
        List<String> trackers = screen(open(GroupListActivity.class, group));
        assertTrue(trackers.contains("Hawk") && trackers.contains("NIGHT-1 " + context.getString(R.string.group)));
        JSONObject me = new JSONObject(server().chasePlayer(2351, 1352).toString());
        assertEquals(2, me.getInt("type"));
        assertEquals("Hawk", me.getString("name"));
        assertEquals(5351, me.getLong("teamId"));
    }

    @Test
    public void fugitiveEntersTheActionCodeAndAcceptsTheTask() throws Exception {
        logIn("13800350001", "finn1234");
        String data = tripDetail(2355);
        GroupListActivity group = open(GroupListActivity.class, new Intent().putExtra("data", data)
                .putExtra("tripId", 2355L).putExtra("traceStyle", 1).putExtra("mCreatedType", 0));
        assertTrue(screen(group).contains("Finn"));
        tap(group.findViewById(R.id.enter));
        settle();
        EditText code = (EditText) shownView(R.id.actionCodeEt);
        code.setText("DAWN");
        tap(shownView(R.id.confirm));
        settle();
        assertTrue(toasts().contains(context.getString(R.string.action_password_error)));
        code.setText("DARK");
        tap(shownView(R.id.confirm));
        settle();
        ReceiveTaskActivity receive = open(ReceiveTaskActivity.class, started(group, ReceiveTaskActivity.class));
        tap(receive.findViewById(R.id.acceptTask));
        settle();
        started(receive, TraceActivity.class);
        assertTrue(server().chaseStarted(5355));
    }

    /** From the accepted task into the chase: ReceiveTaskActivity starts the game host. */
    private TraceActivity inTheChase(long tripId) {
        return inTheChase(tripId, 0);
    }

    private TraceActivity inTheChase(long tripId, int createdType) {
        ReceiveTaskActivity receive = open(ReceiveTaskActivity.class, new Intent().putExtra("data", tripDetail(tripId))
                .putExtra("tripId", tripId).putExtra("mCreatedType", createdType));
        tap(receive.findViewById(R.id.acceptTask));
        settle();
        return open(TraceActivity.class, started(receive, TraceActivity.class));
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

    /** A tap on a map marker, as the map reports it to its listener. */
    private static void tapMarker(TraceActivity trace) throws Exception {
        MapView map = trace.getSupportFragmentManager().findFragmentByTag("trace_map").getView().findViewById(R.id.mapView);
        AMap aMap = map.getMap();
        Field f = AMap.class.getDeclaredField("onMarkerClickListener");
        f.setAccessible(true);
        ((AMap.OnMarkerClickListener) f.get(aMap)).onMarkerClick(aMap.getMapScreenMarkers().get(0));
        settle();
    }

    @Test
    public void fugitivePlaysTheChaseWithItsTasksAndPackage() throws Exception {
        logIn("13800350001", "finn1234");
        TraceActivity trace = inTheChase(2352);
        assertEquals(View.VISIBLE, trace.findViewById(R.id.fugitives_bottom_buttons).getVisibility());
        tapMarker(trace);
        View task = find(trace.getSupportFragmentManager().findFragmentByTag("trace_task_list").getView(), TraceSmallTaskView.class);
        tap(task);
        animationPlayed(task);
        assertTrue(screen(trace).contains("In which year was the north gate built?"));
        ((EditText) trace.findViewById(R.id.et_qa_answer)).setText("1911");
        tap(trace.findViewById(R.id.btn_qa_answer_submit));
        settle();
        assertEquals(10, server().score(5352));
        assertNull(trace.getSupportFragmentManager().findFragmentByTag("task_trace_detail"));

        tap(trace.findViewById(R.id.fugitives_package));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        settle();
        GridView grid = trace.findViewById(R.id.package_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settle();
        assertTrue(screen(trace).contains("Your orders"));
    }

    @Test
    public void trackerLocksTheFugitiveCatchesHimAndSeesTheResult() throws Exception {
        logIn("13800350002", "tess1234");
        TraceActivity trace = inTheChase(2354);
        assertEquals(View.VISIBLE, trace.findViewById(R.id.tracker_bottom_buttons).getVisibility());
        assertTrue(screen(trace).contains("Finn"));
        tap(shownView(R.id.startTraceBtn));
        settle();
        assertTrue(trace.getSupportFragmentManager().findFragmentByTag("trace_map").isAdded());

        tap(trace.findViewById(R.id.tracker_intercept));
        settle();
        tap(shownView(R.id.intercept_icon));
        settle();
        JSONObject finn = new JSONObject(server().chasePlayer(2354, 1351).toString());
        assertEquals(1, finn.getInt("status"));
        assertEquals(1352, finn.getLong("catchUserId"));
        tap(shownView(R.id.continueBtn));
        settle();
        GameOverActivity over = open(GameOverActivity.class, started(trace, GameOverActivity.class));
        List<String> results = screen(over);
        assertTrue(results.contains("Finn") && results.contains("Tess"));
    }

    @Test
    public void fugitiveWhoKeepsBluetoothOffIsOutOfTheChase() throws Exception {
        logIn("13800350001", "finn1234");
        BluetoothAdapter.getDefaultAdapter().disable();
        TraceActivity trace = inTheChase(2357);
        assertTrue(screen(trace).contains(context.getString(R.string.pls_enable_bluetooth_or_fail)));
        // Bluetooth back on: a tap on the warning closes it, and the fugitive plays on.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        BluetoothAdapter.getDefaultAdapter().enable();
        tap(shownView(R.id.checkRl));
        settle();
        assertNull(shownView(R.id.checkRl));
        assertEquals(0, new JSONObject(server().chasePlayer(2357, 1351).toString()).getInt("status"));
        // Off again, and left off until the warning runs out: the fugitive has broken the rules.
        BluetoothAdapter.getDefaultAdapter().disable();
        open(TraceActivity.class, new Intent(context, TraceActivity.class).putExtra("mCreatedType", 0));
        ShadowLooper.idleMainLooper(TraceActivity.violationsTime + 1, TimeUnit.SECONDS);
        settle();
        assertEquals(3, new JSONObject(server().chasePlayer(2357, 1351).toString()).getInt("status"));
    }

    @Test
    public void tripIntroHoldsBackAChaseNotYetStartedOrWithoutPlayTime() throws Exception {
        logIn("13800350001", "finn1234");
        TraceDetailActivity early = open(TraceDetailActivity.class,
                new Intent().putExtra("data", tripDetail(2358)).putExtra("mCreatedType", 0));
        tap(early.findViewById(R.id.enter));
        settle();
        assertTrue(toasts().contains(context.getString(R.string.event_not_started_yet)));
        assertNull(nextStarted(early));

        TraceDetailActivity open = open(TraceDetailActivity.class,
                new Intent().putExtra("data", tripDetail(2359)).putExtra("mCreatedType", 0));
        assertEquals(View.GONE, open.findViewById(R.id.enter).getVisibility());
        assertTrue(screen(open).contains(context.getString(R.string.trace_no_duration)));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        settle();
        assertTrue(open.isFinishing());
    }

    @Test
    public void testChaseIsLeftWithItsProgressCleared() throws Exception {
        logIn("13800350001", "finn1234");
        TraceActivity trace = inTheChase(2360, 1);
        assertEquals(View.VISIBLE, trace.findViewById(R.id.testTv).getVisibility());
        trace.onBackPressed();
        settle();
        assertTrue(screen(trace).contains(context.getString(R.string.keep_test_progress)));
        tap(shownView(R.id.clear_btn));
        settle();
        assertTrue(trace.isFinishing());
        assertEquals(0, new JSONObject(tripDetail(2360)).getLong("myTeamId"));
        // once the system destroys the finished screen, no chase screen is handed out
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(trace);
        assertNull(TraceActivity.getInstance());
    }

    @Test
    public void aRefusedLeaveOfATestChaseLetsThePlayerTryAgain() throws Exception {
        logIn("13800350002", "tess1234");
        TraceActivity trace = inTheChase(2360, 1);
        // Tess has already left the team on another phone, so the server refuses this leave.
        RequestHelper.getInstance().teamActionAsync("LEAVE", TraceActivity.getMyTeam(), TraceActivity.getTrip(), null);
        settle();
        trace.onBackPressed();
        settle();
        tap(shownView(R.id.clear_btn));
        settle();
        assertTrue(toasts().contains(context.getString(R.string.clear_trip_fail)));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof TraceLoadingDialog && d.isShowing());
        }
        assertNotNull(shownView(R.id.clear_btn));
    }

    @Test
    public void aBeaconFartherThanTwentyMetresStillShowsItsRings() throws Exception {
        IBeaconWaveView radar = new IBeaconWaveView(context, null);
        radar.layout(0, 0, 400, 400);
        radar.setInitialRadius(30);
        TaskDetailFragment task = new TaskDetailFragment();
        Field heard = TaskDetailFragment.class.getDeclaredField("ditance");
        heard.setAccessible(true);
        heard.setDouble(task, 30); // the scan hears the beacon 30 m away
        radar.setTaskDetailFragment(task);
        List<Float> circles = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(radius);
            }
        };
        radar.setDuration(0);
        radar.start();
        radar.draw(canvas); // the first ring has run its time: the pace now follows the distance
        radar.stop();
        radar.start();
        circles.clear();
        radar.draw(canvas);
        assertEquals(3, circles.size()); // the new ring, then the centre dot in its two paints
    }

    @Test
    public void aRadarMadeInCodeTakesItsColourAndDraws() {
        IBeaconWaveView radar = new IBeaconWaveView(context);
        radar.setCenterColor(Color.GREEN);
        radar.layout(0, 0, 100, 100);
        radar.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }
}
