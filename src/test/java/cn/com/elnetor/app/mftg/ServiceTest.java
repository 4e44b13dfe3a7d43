package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import com.amap.api.location.AMapLocation;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.activity.SplashNewActivity;
import cn.com.elnetor.app.mftg.db.DBHelper;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.event.GameReviewActivity;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.NormalMessageBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.NewTraceGroupJoinEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.mftg.notification.NetBroadcastReceiver;
import cn.com.elnetor.app.mftg.service.LocationService;
import cn.com.elnetor.app.mftg.service.MessageSyncManager;
import cn.com.elnetor.app.mftg.service.ScreenCaptureService;
import cn.com.elnetor.app.mftg.service.UpdateLocationTaskesStatusService;
import cn.com.elnetor.app.mftg.service.UploadARRecordFileService;
import cn.com.elnetor.app.mftg.service.UploadFinishRecordFileService;
import cn.com.elnetor.app.mftg.service.UploadStatus;
import cn.com.elnetor.app.mftg.service.Utils;
import cn.com.elnetor.app.mftg.setting.AccountSafeIntroduceActivity;
import cn.com.elnetor.app.mftg.spotdetector.CollectionLibraryBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.CrashHandler;

/** The app's services, receivers and local database, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppTest {

    @Test
    public void aTeamMessageThatTheServerPushesIsStored() throws Exception {
        loggedIn("13800451451", "gina1451");
        until(() -> MessageSyncManager.getInstance().isConnected());
        assertTrue(MessageSyncManager.getInstance().isConnected());

        String hugo = otherPlayer("13800451452", "hugo1452");
        call("POST", "api/mobile/teams/action?id=5451&tripId=2001&type=LEAVE", hugo);
        until(() -> lastTeamMessage() != null && "leave".equals(lastTeamMessage().getAction()));

        MessageTeamBean last = lastTeamMessage();
        assertEquals("leave", last.getAction());
        assertEquals(5451L, last.getTeamid());
    }

    @Test
    public void chaseEventsTheServerPushesReachTheEventBus() throws Exception {
        loggedIn("13800451451", "gina1451");
        until(() -> MessageSyncManager.getInstance().isConnected());
        ChaseEvents events = new ChaseEvents();
        EventBus.getDefault().register(events);
        String gina = CommonUtil.getToken();
        JsonObject trip = call("POST", "api/mobile/trace-select-type-join/0/2002?type=2&teamType=1&name=Gina", gina);
        long group = trip.get("myTeamId").getAsLong();
        String hugo = otherPlayer("13800451452", "hugo1452");
        call("POST", "api/mobile/trace-select-type-join/" + group + "/2002?type=1&teamType=1&name=Hugo", hugo);
        until(() -> !events.joins.isEmpty());
        call("POST", "api/mobile/trace-change-status/" + group + "/2002?userId=1452&status=1", gina);
        until(() -> !events.catches.isEmpty());
        EventBus.getDefault().unregister(events);

        assertEquals(group, events.joins.get(0).getTeamid());
        TraceCatchUserEvent caught = events.catches.get(0);
        assertEquals("Hugo", caught.getActiondata().getFugitive().getUsername());
        assertEquals("Gina", caught.getActiondata().getTrackerUsername());
        assertEquals(group, caught.getTeamid());
    }

    /** What the chase screens subscribe to. */
    public static class ChaseEvents {
        final List<NewTraceGroupJoinEvent> joins = new ArrayList<>();
        final List<TraceCatchUserEvent> catches = new ArrayList<>();

        @Subscribe
        public void onJoin(NewTraceGroupJoinEvent e) {
            joins.add(e);
        }

        @Subscribe
        public void onCatch(TraceCatchUserEvent e) {
            catches.add(e);
        }
    }

    @Test
    public void theLocalCacheReplacesPagesAndKeepsJoinedAndAllTripsApart() {
        DBManager db = DBManager.getInsatance();
        db.clearAllTrips();
        DBHelper.getInstance().getSession().getNormalMessageBeanDao().deleteAll();
        DBHelper.getInstance().getSession().getUseJammerDao().deleteAll();
        db.saveTrips(Arrays.asList(trip(1, "ALL", "Harbour walk"), trip(2, "ALL", "Old lanes")), 0, "ALL");
        db.saveTrips(Arrays.asList(trip(3, "ALL", "Harbour night")), 1, "ALL");
        db.saveTrip(trip(1, "MY_JOINED", "Harbour walk"));
        db.saveTrip(trip(1, "MY_JOINED", "Harbour walk, joined"));
        assertEquals(2, db.queryTripsByTypeAndKeyWord("ALL", "Harbour").size());
        assertEquals(1, db.getAllTripByType("MY_JOINED").size());
        assertEquals("Harbour walk, joined", db.getAllTripByType("MY_JOINED").get(0).getTitle());
        assertEquals(3L, db.getTripsByPageAndType(1, 2, "ALL").get(0).getId().longValue());
        db.removeLocalTrip(1);
        assertTrue(db.isLocalContainsTrip(1L));
        assertEquals(2, db.getTripsByPageAndType(0, 10, "ALL").size());
        db.saveTrips(Arrays.asList(trip(4, "ALL", "New list")), 0, "ALL");
        assertEquals(1, db.getTripsByPageAndType(0, 10, "ALL").size());
        assertEquals(2, db.getAllTripByType("all").size());

        long now = System.currentTimeMillis();
        for (int i = 0; i < 25; i++) {
            db.saveNormalMessage(message(now - 100000 + i, 1, "team " + i));
        }
        db.saveNormalMessage(message(now - 50000, 2, "to the trip"));
        db.saveNormalMessage(message(now - 100000, 1, "team 0, edited"));
        List<NormalMessageBean> team = db.getTeamMessage(2001, 5451, null);
        assertEquals(20, team.size());
        assertEquals("team 5", team.get(0).msg);
        assertEquals("team 24", team.get(19).msg);
        assertEquals(25, db.getAllTeamMessageFrom(2001, 5451, new Date(now - 200000)).size());
        assertEquals("team 0, edited", db.getAllTeamMessageFrom(2001, 5451, new Date(now - 200000)).get(0).msg);
        assertEquals(1, db.getTripMessage(2001, null).size());
        assertNull(db.getTeamMessage(2001, 0, null));

        db.saveUseJammer(jammer(1451L, "first"));
        db.saveUseJammer(jammer(1451L, "second"));
        assertEquals(1, db.getUseJammerList().size());
        assertEquals("second", db.getUseJammer(1451).get(0).getUsername());
    }

    @Test
    public void theLocalCacheKeepsTeamsWithMembersTasksBySeqAndMaterialsByTitle() {
        DBManager db = DBManager.getInsatance();
        TripBean trip = trip(2001, "MY_JOINED", "Old Town");
        trip.setHasTeams(Arrays.asList(team(5451L, member(1451L, "Gina"), member(1452L, "Hugo")), team(5001L, member(1001L, "Alice"))));
        db.saveTeamsInTrip(trip);
        assertEquals(2, db.getTeamDetailById(5451).hasMembers.size());
        assertEquals("Hugo", db.getUserById(1452).firstName);

        DBHelper.getInstance().getSession().getTaskBeanDao().deleteAll();
        db.saveTaskes(Arrays.asList(task(3001, 2, "bridge"), task(3001, 1, "gate"), task(3002, 1, "tower")));
        List<TaskBean> gateTasks = db.getAllTaskesByLocationTaskId(3001L);
        assertEquals(Arrays.asList("gate", "bridge"), Arrays.asList(gateTasks.get(0).description, gateTasks.get(1).description));
        List<TaskBean> some = new ArrayList<>(Arrays.asList(gateTasks.get(0), task(3001, 3, "never stored")));
        db.deleteTaskBeans(some);
        assertEquals(1, some.size());
        assertEquals("bridge", db.getAllTaskesByLocationTaskId(3001L).get(0).description);

        db.saveMaterialLibrary(new CollectionLibraryBean(null, 1L, 0, "Harbour walk", 3, 2, new Date(1000)));
        db.saveMaterialLibrary(new CollectionLibraryBean(null, 2L, 0, "Harbour night", 1, 1, new Date(2000)));
        db.saveMaterialLibrary(new CollectionLibraryBean(null, 3L, 0, "Old lanes", 1, 1, new Date(3000)));
        List<CollectionLibraryBean> harbour = db.queryByTitleWithSort("Harbour");
        assertEquals(Arrays.asList("Harbour night", "Harbour walk"), Arrays.asList(harbour.get(0).getTitle(), harbour.get(1).getTitle()));
        assertTrue(db.deleteMaterial(harbour.get(0).getLocalKey()));
        assertEquals(1, db.queryByTitleWithSort("Harbour").size());
    }

    @Test
    public void renamingATripThatIsNotStoredLeavesTheStoredOnesAsTheyAre() {
        DBManager db = DBManager.getInsatance();
        db.clearAllTrips();
        db.saveTrip(trip(1, "MY_JOINED", "Harbour walk"));
        db.updateTripName(trip(2, "MY_JOINED", "Old lanes"), "Old lanes, renamed");
        db.updateTripName(trip(1, "MY_JOINED", "Harbour walk"), "Harbour walk, renamed");
        assertEquals(1, db.getAllTripByType("all").size());
        assertEquals("Harbour walk, renamed", db.getAllTripByType("all").get(0).getTitle());
    }

    private static TeamInfoBean team(Long id, UserInfoBean... members) {
        TeamInfoBean t = new TeamInfoBean();
        t.id = id;
        t.hasMembers = Arrays.asList(members);
        return t;
    }

    private static UserInfoBean member(Long id, String name) {
        UserInfoBean u = new UserInfoBean();
        u.id = id;
        u.firstName = name;
        return u;
    }

    private static TaskBean task(long locationTaskId, int seq, String description) {
        TaskBean t = new TaskBean();
        t.myLocationTaskId = locationTaskId;
        t.seq = seq;
        t.description = description;
        return t;
    }

    @Test
    public void recordedVideosGoToTheTripsStorageAndTheFinishVideoIsReported() throws Exception {
        loggedIn("13800451451", "gina1451");
        File ar = video("Captures/2001/4011_1.mp4", "ar take");
        startService(UploadARRecordFileService.class, upload(ar).putExtra("taskId", 4011L));
        until(() -> server().object("TRIP/2001/5451/4011_1.mp4") != null);
        assertEquals("ar take", new String(server().object("TRIP/2001/5451/4011_1.mp4"), StandardCharsets.UTF_8));
        File finish = video("record/finallyVideo_2001.mp4", "finish take");
        startService(UploadFinishRecordFileService.class, upload(finish).putExtra("isStartRecord", false));
        until(() -> UploadFinishRecordFileService.uploadStatus == UploadStatus.SUCCESS);
        assertEquals(UploadStatus.SUCCESS, UploadFinishRecordFileService.uploadStatus);
        assertEquals("finish take", new String(server().object("TRIP/2001/5451/finallyVideo_2001.mp4"), StandardCharsets.UTF_8));
        JsonObject honorary = call("GET", "api/mobile/finishtrippage/honorary/2001/5451", CommonUtil.getToken());
        assertEquals("TRIP/2001/5451/finallyVideo_2001.mp4", honorary.get("finishVideoUrl").getAsString());
    }

    @Test
    public void aFinishVideoThatIsNotThereFailsAndNothingIsStored() {
        loggedIn("13800451451", "gina1451");
        File missing = new File(context.getExternalFilesDir(null), "record/finallyVideo_2002.mp4");
        startService(UploadFinishRecordFileService.class, upload(missing).putExtra("tripId", 2002L));
        until(() -> UploadFinishRecordFileService.uploadStatus == UploadStatus.FAILED);
        assertEquals(UploadStatus.FAILED, UploadFinishRecordFileService.uploadStatus);
        assertNull(server().object("TRIP/2002/5451/finallyVideo_2002.mp4"));
    }

    @Test
    public void twoARTakesUploadedTogetherAreEachReportedForTheirOwnTask() throws Exception {
        loggedIn("13800451451", "gina1451");
        String gina = CommonUtil.getToken();
        call("POST", "api/mobile/base-tasks/clientCheckTask?tripId=2001&teamId=5451&taskId=4011&taskStatus=FINISH&answer=seen", gina);
        call("POST", "api/mobile/base-tasks/clientCheckTask?tripId=2001&teamId=5451&taskId=4012&taskStatus=FINISH&answer=seen", gina);
        UploadARRecordFileService service = startService(UploadARRecordFileService.class,
                upload(video("Captures/2001/4011_2.mp4", "gate take")).putExtra("taskId", 4011L));
        Thread.sleep(300); // the second take is started while the first one's credentials are on their way
        service.onStartCommand(upload(video("Captures/2001/4012_2.mp4", "tower take")).putExtra("taskId", 4012L), 0, 2);
        Thread.sleep(300);
        until(() -> arVideoUrl(gina, 4011) != null && arVideoUrl(gina, 4012) != null);
        assertEquals("TRIP/2001/5451/4011_2.mp4", arVideoUrl(gina, 4011));
        assertEquals("TRIP/2001/5451/4012_2.mp4", arVideoUrl(gina, 4012));
    }

    /** The AR video the team's review lists for this task, or null. */
    private static String arVideoUrl(String token, long taskId) {
        try {
            for (JsonElement media : call("GET", "api/mobile/trips/finish/team-data-media/review?tripId=2001&teamId=5451", token).getAsJsonArray("data")) {
                JsonObject answer = media.getAsJsonObject();
                if (answer.get("taskId").getAsLong() == taskId && answer.has("arVideoUrl")) {
                    return answer.get("arVideoUrl").getAsString();
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theUploadServicesRestartedByTheSystemWithoutTheirIntentKeepRunning() {
        assertEquals(Service.START_STICKY, Robolectric.buildService(UploadARRecordFileService.class).create().get().onStartCommand(null, 0, 1));
        assertEquals(Service.START_STICKY, Robolectric.buildService(UploadFinishRecordFileService.class).create().get().onStartCommand(null, 0, 1));
    }

    @Test
    public void theLocationServiceBroadcastsEachFixUntilItIsClosed() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<String> results = broadcasts("location_in_background");
        LocationService service = startService(LocationService.class, new Intent(context, LocationService.class));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm).simulateLocation(fix);
        settle();
        assertEquals(1, results.size());
        assertTrue(results.get(0).contains("lat: 31.2304"));
        assertTrue(results.get(0).contains("lng: 121.4737"));

        context.sendBroadcast(Utils.getStopLocationIntent().setPackage(context.getPackageName()));
        settle();
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutThePermissionTheLocationServiceBroadcastsTheError() {
        List<String> results = broadcasts("location_in_background");
        startService(LocationService.class, new Intent(context, LocationService.class));
        settle();
        assertEquals(1, results.size());
        assertTrue(results.get(0).contains("error: " + AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
    }

    @Test
    public void theTaskStatusJobTellsTheScreenThatStartedIt() {
        List<Message> replies = new ArrayList<>();
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        UpdateLocationTaskesStatusService service = startService(UpdateLocationTaskesStatusService.class,
                new Intent().putExtra("cn.com.elnetor.app.mftg.MESSENGER_INTENT_KEY", new Messenger(screen)));
        assertFalse(service.onStartJob(job(3)));
        assertFalse(service.onStopJob(job(4)));
        settle();
        assertEquals(2, replies.size());
        assertEquals(10027, replies.get(0).what);
        assertEquals(3, replies.get(0).obj);
        assertEquals(10028, replies.get(1).what);
        assertEquals(4, replies.get(1).obj);

        service.onStartCommand(new Intent(), 0, 2);
        service.onStartJob(job(5));
        settle();
        assertEquals(2, replies.size());
    }

    private static JobParameters job(int id) {
        return new JobParameters(null, null, id, null, null, null, 0, false, false, false, null, null, null);
    }

    /** The "result" texts of the broadcasts with this action from now on. */
    private List<String> broadcasts(String action) {
        List<String> out = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                out.add(intent.getStringExtra("result"));
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        return out;
    }

    @Test
    public void aPushIsStoredAndItsNotificationOpensTheTripOrTheMessageCentre() {
        consentGiven();
        push("com.alibaba.sdk.android.push.RECEIVE", "Net Lanterns", "The bell tower is open", "{\"tripid\":\"2001\",\"taskId\":\"4011\"}");
        push("com.alibaba.sdk.android.push.RECEIVE", "Notice", "检测到您已离线，30秒后将取消资格", "{}");
        List<MessageTeamBean> stored = DBHelper.getInstance().getSession().getMessageTeamBeanDao().loadAll();
        MessageTeamBean trip = stored.get(stored.size() - 2);
        assertEquals(2001L, trip.getTripid());
        assertEquals("The bell tower is open", trip.getMessage());
        assertTrue(MMKV.mmkvWithID("notification").decodeBool("newNotification_2001"));
        MessageTeamBean offline = stored.get(stored.size() - 1);
        assertEquals(0L, offline.getTripid());
        assertTrue(offline.getMessage().contains("disqualified in 30 seconds"));

        push("com.alibaba.push2.action.NOTIFICATION_OPENED", "Net Lanterns", "The bell tower is open", "{\"tripid\":\"2001\"}");
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mftg://gototrip?tripid=2001", opened.getDataString());
        assertEquals(SplashNewActivity.class.getName(),
                context.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        push("com.alibaba.push2.action.NOTIFICATION_OPENED", "Notice", "", "{}");
        opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mftg://notification_message_center", opened.getDataString());
    }

    /** A broadcast as the push library hands it to the app. */
    private void push(String action, String title, String summary, String extras) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("summary", summary).putExtra("extraMap", extras));
        settle();
    }

    @Test
    public void aCrashOnAWorkerThreadIsReportedToTheServer() throws Exception {
        loggedIn("13800451451", "gina1451");
        Thread worker = new Thread("worker");
        Method crashed = CrashHandler.class.getDeclaredMethod("onUncaughtException", Thread.class, Throwable.class);
        crashed.setAccessible(true);
        crashed.invoke(CrashHandler.getInstance(), worker, new IllegalStateException("bellTowerFell"));
        until(() -> server().logged("api/mobile/saveMobileErrorLog/android", "data").stream().anyMatch(l -> l.contains("bellTowerFell")));
        List<String> logs = server().logged("api/mobile/saveMobileErrorLog/android", "data");
        JSONObject report = new JSONObject(logs.get(logs.size() - 1));
        assertTrue(report.getString("errorTitle").endsWith("bellTowerFell"));
        assertEquals(1451, report.getLong("userId"));
        assertEquals("子线程异常", report.getString("thread"));
    }

    @Test
    public void theNetworkReceiverTellsNoneMobileOrWifi() {
        List<Integer> states = new ArrayList<>();
        NetBroadcastReceiver receiver = new NetBroadcastReceiver();
        receiver.setListener(states::add);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(Arrays.asList(-1, 0, 1), states);
    }

    @Test
    public void theScreenRecordingNotificationOpensTheReview() {
        ScreenCaptureService service = startService(ScreenCaptureService.class,
                new Intent(context, ScreenCaptureService.class).setAction("STOP_RECORDING"));
        Notification shown = Shadows.shadowOf(service).getLastForegroundNotification();
        Intent opens = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GameReviewActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void cancellingTheAccountRemovesItOnTheServer() throws Exception {
        loggedIn("13800451453", "ivy14530");
        AccountSafeIntroduceActivity safe = launch(AccountSafeIntroduceActivity.class, new Intent());
        safe.findViewById(R.id.commit_account_cancel_tv).performClick();
        assertNull(shownView(R.id.account_cancel_dialog_confirm));
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        safe.findViewById(R.id.commit_account_cancel_tv).performClick();
        shownView(R.id.account_cancel_dialog_confirm).performClick();
        until(() -> screen(safe).contains(safe.getString(R.string.account_cancel_success)));
        assertTrue(screen(safe).contains(safe.getString(R.string.account_cancel_success)));
        JsonObject again = call("POST", "api/mobile/easyLogin?phone=13800451453&pwd=ivy14530&validType=2", null);
        assertEquals(-1, again.get("error_code").getAsInt());
    }

    /** The extras the game's screens give an upload service for trip 2001, team 5451. */
    private Intent upload(File file) {
        String bucket = "trip-media";
        return new Intent().putExtra("filePath", file.getPath()).putExtra("tripId", 2001L).putExtra("teamId", 5451L)
                .putExtra("ossUrl", server().ossEndpoint() + "/" + bucket + "/")
                .putExtra("endPoint", server().ossEndpoint()).putExtra("bucketName", bucket);
    }

    private File video(String name, String content) throws Exception {
        File f = new File(context.getExternalFilesDir(null), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static <T extends Service> T startService(Class<T> type, Intent intent) {
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    private static MessageTeamBean lastTeamMessage() {
        List<MessageTeamBean> stored = DBHelper.getInstance().getSession().getMessageTeamBeanDao().loadAll();
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    private static TripBean trip(long id, String localType, String title) {
        TripBean t = new TripBean();
        t.setId(id);
        t.setLocalType(localType);
        t.setTitle(title);
        t.setIndex((int) id);
        return t;
    }

    private static NormalMessageBean message(long sent, int mtype, String text) {
        NormalMessageBean m = new NormalMessageBean();
        m.sendTime = sent;
        m.sd = sent;
        m.tripId = 2001;
        m.teamId = 5451;
        m.mtype = mtype;
        m.msg = text;
        return m;
    }

    private static UseJammer jammer(Long userId, String name) {
        UseJammer j = new UseJammer();
        j.setUserid(userId);
        j.setUsername(name);
        return j;
    }

    /** Logs in with the password on the login screen and opens the main tabs it leads to. */
    private MainActivity loggedIn(String phone, String password) {
        logIn(phone, password);
        return launch(MainActivity.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Another player's client: logs in over HTTP and returns its session token. */
    private static String otherPlayer(String phone, String password) throws Exception {
        JsonObject first = call("POST", "api/mobile/easyLogin?phone=" + phone + "&pwd=" + password + "&validType=2", null);
        JsonObject session = call("POST", "api/mobile/testLogin?login=" + phone + "&access_token="
                + first.get("access_token").getAsString(), null);
        return session.get("access_token").getAsString();
    }

    private static JsonObject call(String method, String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Access-token", token);
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return JsonParser.parseString(out.toString(StandardCharsets.UTF_8.name())).getAsJsonObject();
        }
    }
}
