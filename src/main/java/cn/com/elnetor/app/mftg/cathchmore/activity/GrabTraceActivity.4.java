package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabCheckDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabTrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabCompassTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTasksListTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceCompassHelpFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceLocationTaskFinishFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceNewClueFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceRadarFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskCompassFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskDetailFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskHistoryFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTeamPackageFragment;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.service.MessageSyncManager;
import cn.com.elnetor.app.mftg.service.MessageSyncService;
import cn.com.elnetor.app.mftg.util.LocationUtils;
import cn.com.elnetor.app.mftg.view.dialog.SafeAreaDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceCheckDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.InterceptFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.LockListFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.SPUtils;
import com.qiniu.droid.rtc.QNAudioQualityPreset;
import com.qiniu.droid.rtc.QNAudioScene;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNLogConfig;
import com.qiniu.droid.rtc.QNLogLevel;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.QNMicrophoneEventListener;
import com.qiniu.droid.rtc.QNNetworkQualityListener;
import com.qiniu.droid.rtc.QNRTC;
import com.qiniu.droid.rtc.QNRTCClient;
import com.qiniu.droid.rtc.QNRTCEventListener;
import com.qiniu.droid.rtc.QNRTCSetting;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import store.BundleStore;
import receiver.NetChangeListener;
import timer.CountdownTimer;

public class GrabTraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {

    private static WeakReference<GrabTraceActivity> instance;

    private static LatLng msMyGPS;

    private RelativeLayout tracker_bottom_buttons;
    private RelativeLayout fugitives_bottom_buttons;
    private RelativeLayout titleRl;

    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;

    private FragmentManager mFragmentManager;
    private static Map<String, Double> voiceMap = new ConcurrentHashMap<>();

    private GrabPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private GrabTrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;
    private GrabCheckDialog breakRuleDialog;
    private GrabInterceptDialog interceptDialog;
    private TraceCheckDialog trackerBlueDialog;
    private SafeAreaDialog safeAreaDialog;

    /**
     * Distance fitted from signal strength: 10 ^ ((|rssi| - 65) / 35). The sign of rssi is
     * ignored, so -65 gives 1.0 and -100 gives 10.0. Weaker signals give larger values.
     */
    public static double calcDistByRSSI(int rssi) {
        int iRssi = Math.abs(rssi);
        // 10 * 3.5 is a double, so the int difference is divided in floating point and is not
        // truncated.
        double power = (iRssi - 65) / (10 * 3.5);
        return Math.pow(10, power);//拟合的计算公式
    }
    private RelativeLayout radarMantleRl;

    private Handler radarHandler;
    private Handler gameBorderProgressHandler;
    private Handler dangerLevelHandler;
    private Handler showTrackHandler;
    private CountdownTimer traceMineTimer;
    private Runnable showTrackIbeacon;

    private boolean isLocationEnable;

    /**
     * Runs only when mCreatedType is 0. A missing adapter shows an error and stops. For traceType
     * 0 nothing else is checked.
     */
    private void checkBluetoothValid(boolean isRunningGame) {
        if (mCreatedType != 0) return;
        blueToothadapter = BluetoothAdapter.getDefaultAdapter();
        if (blueToothadapter == null) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.error)).setMessage(getString(R.string.device_not_support_bluetooth)).create().show();
            return;
        }
        if (traceType == 0) return;
        // A break-rule dialog already showing check type 1 is left alone, and neither Bluetooth
        // nor location can replace it.
        if (breakRuleDialog != null && breakRuleDialog.isShowing() && breakRuleDialog.getCheckType() == 1) {
            return;
        }
        if (!blueToothadapter.isEnabled()) {
            // Fugitive side: the break-rule dialog is raised only after the app status listener is
            // registered. It does not pop over an escape or intercept dialog.
            if (traceType == 1) {
                if (!isRegisterAppStatusChangedListener) return;
                // The dialog keeps the check type it was built with, so later calls change it only
                // through setInfo.
                if (breakRuleDialog == null) {
                    breakRuleDialog = new GrabCheckDialog(this, mTrip, myTeam, 2, isRunningGame, fugitiveAvatar, fugitiveName);
                }
                if (!breakRuleDialog.isShowing() && personEscapeOrInterceptDialog == null && trackerPersonEscapeOrInterceptDialog == null) {
                    breakRuleDialog.show();
                    breakRuleDialog.setInfo(2);
                } else {
                    // A dialog already showing the location check (3) is switched to the Bluetooth
                    // check (2), so Bluetooth takes precedence.
                    if (breakRuleDialog.getCheckType() == 3) {
                        breakRuleDialog.setInfo(2);
                    }
                }
                // Listeners are set again on every call, so the latest lost-Bluetooth handler
                // replaces any earlier one.
                breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> onBreakRuleKeyLostBluetooth(dialog, keyCode, event));
            } else {
                // Every traceType other than 1 lands here and uses the simpler TraceCheckDialog.
                if (trackerBlueDialog == null) {
                    trackerBlueDialog = new TraceCheckDialog(this, mTrip, myTeam, 2);
                }
                if (!trackerBlueDialog.isShowing()) {
                    trackerBlueDialog.show();
                }
                trackerBlueDialog.setOnKeyListener((dialog, keyCode, event) -> onTrackerBlueKey(dialog, keyCode, event));
            }
        } else {
            if (LocationUtils.isLocationEnabled(this)) {
                isLocationEnable = true;
                // With Bluetooth and location both on, a lost-Bluetooth or lost-location dialog is
                // closed and dropped. The next failure then builds a fresh one with the right
                // type.
                if (breakRuleDialog != null && breakRuleDialog.isShowing() && (breakRuleDialog.getCheckType() == 2 || breakRuleDialog.getCheckType() == 3)) {
                    breakRuleDialog.dismiss();
                    breakRuleDialog = null;
                }
            } else {
                isLocationEnable = false;
                if (!isRegisterAppStatusChangedListener) return;
                if (breakRuleDialog == null) {
                    breakRuleDialog = new GrabCheckDialog(this, mTrip, myTeam, 3, isRunningGame, fugitiveAvatar, fugitiveName);
                }
                if (!breakRuleDialog.isShowing() && personEscapeOrInterceptDialog == null && trackerPersonEscapeOrInterceptDialog == null) {
                    breakRuleDialog.show();
                    breakRuleDialog.setInfo(3);
                } else {
                    // A lost-location state only overrides a dialog showing check type 2. Other
                    // types keep their text.
                    if (breakRuleDialog.getCheckType() == 2) {
                        breakRuleDialog.setInfo(3);
                    }
                }
                breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> onBreakRuleKeyLostLocation(dialog, keyCode, event));
            }
        }
    }

    private void closeInterceptDialog() {
        // Both TRACE_ keys are acted on first, before any view or handler is touched.
        SPUtils.getInstance("TRACE_RADAR_DISTANCE").clear();
        SPUtils.getInstance("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID").clear();
        // radarHandler messages are removed only while the radar mantle is visible.
        if (radarMantleRl.getVisibility() == View.VISIBLE) {
            radarMantleRl.setVisibility(View.GONE);
            if (radarHandler != null) {
                radarHandler.removeMessages(1);
            }
        }
        // Messages 1 and 2 are removed from each handler, so no pending tick redraws a view hidden
        // here.
        gameBorderProgressHandler.removeMessages(1);
        gameBorderProgressHandler.removeMessages(2);
        mine_message_rl.setVisibility(View.GONE);
        infoTipRl.setVisibility(View.GONE);
        oidTv.setVisibility(View.GONE);
        if (traceMineTimer != null) {
            traceMineTimer.cancel();
        }
        stopPlayFromRawFile();
        danger_iv.setVisibility(View.GONE);
        danger_iv.setAlpha(0f);
        dangerLevelHandler.removeMessages(1);
        dangerLevelHandler.removeMessages(2);

        // The track runnable is removed before scanning stops, so it cannot run again after
        // stopScan.
        showTrackHandler.removeCallbacks(showTrackIbeacon);
        stopScan();

        if (updateLocationHandler != null) {
            updateLocationHandler.removeMessages(1);
        }

        // interceptDialog is dropped after dismiss and safeAreaDialog is kept, so only the safe
        // area dialog instance is reused.
        if (interceptDialog != null && interceptDialog.isShowing()) {
            interceptDialog.dismiss();
            interceptDialog = null;
        }

        if (safeAreaDialog != null && safeAreaDialog.isShowing()) {
            safeAreaDialog.dismiss();
        }

        // The vibrator is a static field of GrabTraceFragment. Nulling it stops a later call from
        // cancelling it twice.
        if(GrabTraceFragment.gameFenceVibrator!=null){
            GrabTraceFragment.gameFenceVibrator.cancel();
            GrabTraceFragment.gameFenceVibrator = null;
        }

    }

    public static TripRankBean getTripRank() {
        return mRankBean;
    }

    public static LatLng getMyGPS() {
        return msMyGPS;
    }

    public static TeamInfoBean getMyTeam() {
        return myTeam;
    }

    public static TripBean getTrip() {
        return mTrip;
    }

    public static LocationTaskBean getCurrentLocationTaskBean() {
        return mCurrentLocationTaskBean;
    }

    private static LocationTaskBean mCurrentLocationTaskBean;

    public static Map<String, Double> getVoiceMap() {
        return voiceMap;
    }

    /**
     * Bottom bars follow the current fragment. lock_list hides both; otherwise traceType 1 shows
     * the fugitive bar and 2 the tracker bar. traceType 0 leaves both bars as they were.
     */
    private void checkMenuViewVisiable() {
        if (isDestroyed() || isFinishing()) return;
        if (fugitives_bottom_buttons == null) return;
        if (isDestroyed() || isFinishing()) return;
        if (tracker_bottom_buttons == null) return;
        if (currentFragment == null) return;
        if (currentFragment.getViewTag().equals("lock_list")) {
            fugitives_bottom_buttons.setVisibility(View.GONE);
            tracker_bottom_buttons.setVisibility(View.GONE);
            titleRl.setVisibility(View.VISIBLE);
        } else {
            if (traceType == 1) {
                fugitives_bottom_buttons.setVisibility(View.VISIBLE);
                tracker_bottom_buttons.setVisibility(View.GONE);
            } else if (traceType == 2) {
                fugitives_bottom_buttons.setVisibility(View.GONE);
                tracker_bottom_buttons.setVisibility(View.VISIBLE);
            }
            titleRl.setVisibility(View.VISIBLE);
        }

    }


    private String fugitiveRoomToken;


    private GrabTraceFragment traceFragment;

    private int traceType = 0;

    private int eavesdropStatus = -1;

    /**
     * 加入房间
     */
    private void joinRoom() {
        // Joins only from DISCONNECTED. Tracker (2) always uses the tracker room. Fugitive (1)
        // uses the fugitive room for eavesdropStatus -1, 2 and 3 and the tracker room for 0 and 1.
        // Any other status joins nothing.
        if (isCanJoinRoom()) {
            if (traceType == 2) {
                mClient.join(trackerRoomToken);
            } else if (traceType == 1) {
                if (eavesdropStatus == -1) {
                    mClient.join(fugitiveRoomToken);
                } else if (eavesdropStatus == 2) {
                    mClient.join(fugitiveRoomToken);
                } else if (eavesdropStatus == 3) {
                    mClient.join(fugitiveRoomToken);
                } else if (eavesdropStatus == 1) {
                    mClient.join(trackerRoomToken);
                } else if (eavesdropStatus == 0) {
                    mClient.join(trackerRoomToken);
                }
            }
        }
    }

    private void checkNetWork() {
        // The wait dialog is shown before the check is handed to execute, so it is visible while
        // the check runs.
        showWaitDialog(0);
        com.blankj.utilcode.util.ThreadUtils.getIoPool().execute(() -> checkNetWorkInBackground());
    }

    private void checkTripFinish() {
        // Trip and team go through BundleStore, not the intent. finish() keeps Back from returning
        // to a finished game.
        if (mTrip != null && myTeam != null && mTrip.isFinish()) {
            BundleStore.getInstance().put("bundle.trip", mTrip);
            BundleStore.getInstance().put("bundle.my.team", myTeam);
            Intent intent = new Intent(this, GrabGameOverActivity.class);
            intent.putExtra("traceType", traceType);
            intent.putExtra("mCreatedType", mCreatedType);
            startActivity(intent);
            finish();
        }
    }

    private void connectStomp() {
        // The first call binds the service. Later calls reset the sync manager before
        // reconnecting, so no old sync state carries over. Flag 1 is Context.BIND_AUTO_CREATE.
        if (msgService == null) {
            bindService(new Intent(this, MessageSyncService.class), conn, 1);
        } else {
            MessageSyncManager.getInstance().reset();
            msgService.connect();
        }
    }

    /**
     * A new fragment is added to fragment_host under its own tag, which is how findFragmentByTag
     * finds it later. The transaction is not committed here. An unknown tag adds nothing and
     * returns null.
     */
    private BaseGameFragment createFragmentByTag(FragmentTransaction transaction, String tag) {
        BaseGameFragment fragment;
        switch (tag) {
            case "grab_task_trace_compass":
                fragment = GrabTraceTaskCompassFragment.newInstance();
                break;
            case "grab_trace_clue":
                fragment = GrabTraceNewClueFragment.newInstance(this);
                break;
            case "task_grab_trace_history":
                fragment = GrabTraceTaskHistoryFragment.newInstance();
                break;
            case "lock_list":
                fragment = LockListFragment.newInstance();
                break;
            case "grab_compass_radar":
                fragment = GrabTraceRadarFragment.newInstance(this);
                break;
            case "grab_trace_map":
                // The map fragment is also kept in traceFragment and reports task selection back
                // to this activity.
                traceFragment = GrabTraceFragment.newInstance(this);
                traceFragment.setOnTaskSelectListener(this);
                fragment = traceFragment;
                break;
            case "grab_trace_task_list": {
                GrabTasksListTraceFragment taskListFragment = GrabTasksListTraceFragment.newInstance();
                fragment = taskListFragment;
                taskListFragment.setOnTaskSelectListener(this);
                break;
            }
            case "intercept":
                fragment = InterceptFragment.newInstance(this);
                break;
            case "trace_grab_locationtask_finish":
                fragment = GrabTraceLocationTaskFinishFragment.newInstance();
                break;
            case "trace_grab_compass_help":
                fragment = GrabTraceCompassHelpFragment.newInstance();
                break;
            case "compass":
                fragment = GrabCompassTraceFragment.newInstance(this);
                break;
            case "team_grab_trace_package":
                fragment = GrabTraceTeamPackageFragment.newInstance(this);
                break;
            case "grab_task_trace_detail": {
                GrabTraceTaskDetailFragment taskDetailFragment = GrabTraceTaskDetailFragment.newInstance();
                fragment = taskDetailFragment;
                taskDetailFragment.setOnTaskDetailListener(this);
                break;
            }
            default:
                fragment = null;
                break;
        }
        if (fragment != null) {
            transaction.add(R.id.fragment_host, fragment, tag);
        }
        return fragment;
    }

    /**
     * Looks up the fragment by tag; when create is set, a missing fragment is created and the parameters are applied.
     */
    private BaseGameFragment findFragmentByTag(FragmentTransaction transaction, String tag, boolean create, Object... params) {
        BaseGameFragment fragment = (BaseGameFragment) mFragmentManager.findFragmentByTag(tag);
        // Without create the result may be null. With create, params are applied to both reused
        // and newly created fragments.
        if (!create) {
            return fragment;
        }
        if (fragment == null) {
            fragment = createFragmentByTag(transaction, tag);
        }
        fragment.setParameters(params);
        return fragment;
    }

    public static Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Returns a story id only while the plot dialog is both added and visible, otherwise null.
     */
    private String getCurrentStoryId() {
        PlotDialogFragment fragment = (PlotDialogFragment) getSupportFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (fragment == null) {
            return null;
        }
        if (fragment.isAdded() && fragment.isVisible()) {
            return fragment.getStoryId();
        }
        return null;
    }

    public static GrabTraceActivity getInstance() {
        if (instance != null) {
            GrabTraceActivity activity = instance.get();
            if (activity != null) {
                return activity;
            }
        }
        GrabTraceActivity activity = new GrabTraceActivity();
        instance = new WeakReference<>(activity);
        return activity;
    }

    private void initClient() {
        // QNRTC.init must run before createClient, and the client is created only after init.
        // Remote tracks are subscribed automatically.
        QNRTCSetting setting = new QNRTCSetting();
        setting.setAudioScene(QNAudioScene.DEFAULT);
        QNRTC.init(this, setting, qnrtcEventListener);
        QNRTC.setLogConfig(new QNLogConfig(this, QNLogLevel.INFO));
        mClient = QNRTC.createClient(mClientEventListener);
        mClient.setNetworkQualityListener(mNetworkQualityListener);
        mClient.setAutoSubscribe(true);
        mClient.enableAudioVolumeIndication(100);
    }

    private void initLocalTracks() {
        QNMicrophoneAudioTrackConfig config = new QNMicrophoneAudioTrackConfig("microphone");
        config.setAudioQuality(QNAudioQualityPreset.STANDARD);
        mMicrophoneTrack = QNRTC.createMicrophoneAudioTrack(config);
        mMicrophoneTrack.setMicrophoneEventListener(new QNMicrophoneEventListener() {
            @Override
            public void onError(int errorCode, String message) {
                // microphone errors are ignored
            }
        });
    }

    /**
     * Connecting, connected or reconnecting states all return false, so joinRoom never joins
     * twice.
     */
    private boolean isCanJoinRoom() {
        if (mClient == null) {
            return false;
        }
        return mClient.getConnectionState() == QNConnectionState.DISCONNECTED;
    }

    /**
     * True only while the plot dialog fragment is added and visible.
     */
    private boolean isShowPlotDialog() {
        Fragment fragment = (PlotDialogFragment) getSupportFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (fragment == null) {
            return false;
        }
        return fragment.isAdded() && fragment.isVisible();
    }

    private boolean isRegisterAppStatusChangedListener;

    private String trackerRoomToken;
    private TextView oidTv;

    public static String fugitiveAvatar;
    public static String fugitiveName;
    private static TripRankBean mRankBean;
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;
    private BluetoothAdapter blueToothadapter;
    private ImageView danger_iv;
    private RelativeLayout infoTipRl;
    private RelativeLayout mine_message_rl;
    private int mCreatedType;
    private QNRTCClient mClient;
    private QNMicrophoneAudioTrack mMicrophoneTrack;
    private QNRTCEventListener qnrtcEventListener;
    private final QNClientEventListener mClientEventListener;
    private final QNNetworkQualityListener mNetworkQualityListener;


}
