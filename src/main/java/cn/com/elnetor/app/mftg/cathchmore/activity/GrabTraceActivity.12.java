package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabCheckDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabNetWorkDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabTrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabCompassTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskCompassFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskDetailFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.NetChangeEvent;
import cn.com.elnetor.app.mftg.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.mftg.funbase.TTLocationBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.notification.NetBroadcastReceiver;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.NavigationBarHelper;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;
import cn.com.elnetor.app.mftg.view.dialog.GrabEquipTraceDialog;
import cn.com.elnetor.app.mftg.view.dialog.NetWorkTrackerDialog;
import cn.com.elnetor.app.mftg.view.dialog.OutLineDialog;
import cn.com.elnetor.app.mftg.view.dialog.SafeAreaDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceCheckDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNRTCClient;
import app.net.RequestHelper;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.greenrobot.eventbus.EventBus;

import receiver.NetChangeListener;

import timer.CountdownTimer;

public class GrabTraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener,
        OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener,
        OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener,
        Utils.OnAppStatusChangedListener, NetChangeListener {

    /**
     * A weak reference, so this static does not keep a destroyed activity alive.
     */
    private static WeakReference<GrabTraceActivity> instance;

    private static TripBean mTrip;
    /**
     * Static and shared across instances. It is cleared in onDestroy.
     */
    public static Map<String, FugitibeIbeaconBean> fugitibeIbeaconBeanMap = new HashMap<>();// 放置有iBeacon设置的蓝牙信号

    private static LatLng msMyGPS; // 当前位置信息

    private static TeamInfoBean myTeam;

    private static TripRankBean mRankBean;

    public static String fugitiveAvatar;

    public static String fugitiveName;

    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment; // 当前显示的Fragment界面
    /**
     * Static, and cleared in onDestroy together with voiceHandler's pending message.
     */
    private static Map<String, Double> voiceMap = new ConcurrentHashMap<>();

    private float accuracy; // 当前位置信息精度

    /**
     * Minutes before the trip end time at which the safe window begins.
     */
    private int saftyTime;

    private Date endTime;

    /**
     * 1 and 2 select the foreground track behaviour. 2 also enables the network change handling.
     */
    private int traceType = 0;

    /**
     * Saved per trip in onPause.
     */
    private int progress = 1;

    private int dangerLevel = -1; // 危险等级

    /**
     * -1 until set. A value of 1 makes a reconnect resume the mine timer.
     */
    private int boomed_id_status = -1;

    private boolean isRegisterAppStatusChangedListener; // APP是否注册回调函数

    private boolean temphideBottomButtons; // 界面底部按钮是否隐藏,需要显示时记录

    private boolean isJoinRoomSuccess;

    private Handler noNetHandler = new Handler();
    Handler searchIbeHandler = new Handler();
    //寻找ibe设备的任务
    Runnable searchIbeRunnable;
    private Handler jammerHandler;
    private Handler radarHandler;
    @SuppressLint("HandlerLeak")
    private Handler mActivityHandler;
    private Handler gameBorderProgressHandler;
    private Handler dangerLevelHandler;
    private Handler showTrackHandler;
    private Runnable showTrackIbeacon;
    private Handler speakHandle;
    private Runnable countdownRunnable;
    private Handler voiceHandler;

    private RelativeLayout tracker_bottom_buttons; // 下方操作按钮容器
    private RelativeLayout fugitives_bottom_buttons;
    private RelativeLayout radarMantleRl;
    private OutLineDialog outLineDialog;

    private GrabNetWorkDialog netWorkDialog;
    private NetWorkTrackerDialog netWorkTrackerDialog;
    private GrabInterceptDialog interceptDialog; // 收到拦截对话框
    private BroadcastReceiver bluetoothReceiver;
    private BroadcastReceiver locationChangeBroadcastReceiver;
    private CountDownTimer safeAreaCloseTimer;
    private CountDownTimer safeAreaOpenTimer;
    private SafeAreaDialog safeAreaDialog;
    private GrabCheckDialog breakRuleDialog;
    private TraceCheckDialog trackerBlueDialog;
    private GrabEquipTraceDialog equipNewdialog;

    private ProgressBar tipProgress;

    private GrabTraceFragment traceFragment;

    private CountdownTimer traceMineTimer;

    private GrabPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog; // 拦截结果
    private GrabTrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog; // 拦截结果

    private QNRTCClient mClient;
    private ImageView mToggleMuteButton;

    private QNMicrophoneAudioTrack mMicrophoneTrack;

    private TraceTeamTripSummary myTraceTeamTrip;
    private NetBroadcastReceiver netBroadcastReceiver;

@Override
protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);

    // Pending messages 1 and 2 are removed so they are not delivered after destroy.
    gameBorderProgressHandler.removeMessages(1);
    gameBorderProgressHandler.removeMessages(2);

    scanCallback = null;

    // unregisterReceiver throws if a receiver was never registered. Within this block, the first
    // failure skips the unregisters after it.
    try {
        unregisterReceiver(netBroadcastReceiver);
        unregisterReceiver(bluetoothReceiver);
        if (locationChangeBroadcastReceiver != null) {
            unregisterReceiver(locationChangeBroadcastReceiver);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    voiceMap.clear();
    voiceHandler.removeMessages(1);
    AppUtils.unregisterAppStatusChangedListener(this);
    if (radarHandler != null) radarHandler.removeMessages(1);
    radarMantleRl.setVisibility(View.GONE);
    tracemineHandler.removeMessages(1);
    dangerLevelHandler.removeMessages(1);
    dangerLevelHandler.removeMessages(2);
    jammerHandler.removeMessages(1);
    stopPlayFromRawFile();
    if (interceptDialog != null) {
        interceptDialog.dismiss();
        interceptDialog = null;
    }
    if (null != netWorkDialog) {
        if (netWorkDialog.isShowing()) {
            netWorkDialog.dismiss();
            netWorkDialog = null;
        }
    }
    if (null != outLineDialog) {
        if (outLineDialog.isShowing()) {
            outLineDialog.dismiss();
            outLineDialog = null;
        }
    }
    safeAreaDialog = null;
    trackerBlueDialog = null;
    equipNewdialog = null;
    personEscapeOrInterceptDialog = null;
    trackerPersonEscapeOrInterceptDialog = null;
    showTrackHandler.removeCallbacks(showTrackIbeacon);
    if(fugitibeIbeaconBeanMap != null){
        fugitibeIbeaconBeanMap.clear();
    }
    if (safeAreaCloseTimer != null) {
        safeAreaCloseTimer.cancel();
    }
    if (safeAreaOpenTimer != null) {
        safeAreaOpenTimer.cancel();
    }
    // These statics outlive the activity, so they are reset here to keep the next trip from seeing
    // this trip's data.
    mRankBean = null;
    mTrip = null;
    myTeam = null;
    msMyGPS = null;
    fugitiveAvatar = null;
    fugitiveName = null;
    if (null != updateLocationHandler) {
        updateLocationHandler.removeMessages(1);
    }
    SoundManager.getInstance(this).release();
    // Clear the static reference only if it still points to this activity, so a different instance
    // stored later keeps its own reference.
    if (instance != null && this == instance.get()) {
        instance.clear();
        instance = null;
    }
    if (speakHandle != null) {
        speakHandle.removeCallbacks(countdownRunnable);
    }
    ThreadUtils.getCpuPool().execute(this::performExpensiveOperation);
}

@Override
public void onError(String api, String errorMsg, int errorCode) {
    super.onError(api, errorMsg, errorCode);
}

@Override
public void onForeground(Activity activity) {
    LogUtils.e("前台");
    connectStomp();
    isRegisterAppStatusChangedListener = true;
    searchIbeHandler.post(searchIbeRunnable);
    try {
        // Old signal strengths and scan start times are zeroed before scanning again, so readings
        // taken before the app went to the background are not reused.
        for (FugitibeIbeaconBean value : fugitibeIbeaconBeanMap.values()) {
            if (value != null) {
                value.setRssi(0);
                value.setStartScanedTime(0L);
            }
        }
        startScan();
        if (traceType == 1) {
            // Any pending display is removed first, so repeated foreground switches leave only one
            // runnable queued.
            showTrackHandler.removeCallbacks(showTrackIbeacon);
            showTrackHandler.postDelayed(showTrackIbeacon, 5000L);
        } else if (traceType == 2) {
            // For traceType 2 the track is shown only when the per-trip flag in FIRST_RARDAR is
            // set, keyed by the trip id.
            if (SPUtils.getInstance("FIRST_RARDAR")
                    .getBoolean(String.valueOf(mTrip.getId()))) {
                showTrackHandler.removeCallbacks(showTrackIbeacon);
                showTrackHandler.postDelayed(showTrackIbeacon, 1000);
            }

        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    if (mTrip != null) {
        RequestHelper.getInstance().getTripDetail(mTrip.getId(), this);
        RequestHelper.getInstance().getFugitiveTeamTripSummary(mTrip, myTeam,
                0, this);
    }
}

@Override
protected void onJobSchedule(Message msg) {
    super.onJobSchedule(msg);
    if (traceFragment != null) {
        traceFragment.refreshData();
    }
}


@Override
public void onLocationChanged(AMapLocation location) {
    if (location != null) {
        // Only a successful fix replaces msMyGPS and accuracy. On an error the last fix is kept
        // and the error is logged.
        if (location.getErrorCode() == com.amap.api.location.AMapLocation.LOCATION_SUCCESS) {
            msMyGPS = new LatLng(location.getLatitude(), location.getLongitude());
            accuracy = location.getAccuracy();
            if (traceFragment != null) {
                traceFragment.onLocationChange(location);
            }
            if (currentFragment instanceof GrabCompassTraceFragment) {
                ((GrabCompassTraceFragment) currentFragment).updateMyLocation(msMyGPS);
                // saftyTime is in minutes. With saftyTime = 10 the window is 10 * 60 * 1000 =
                // 600000 ms, so the countdown ends ten minutes before the trip end time.
                long safeTimeMillis = saftyTime * 60L * 1000L;
                Date endTimeDate = getTrip().getEndTime();
                // If the trip has no end time, the end time from the team trip summary is used.
                // With neither, the countdown is not updated.
                if (endTimeDate == null) {
                    endTimeDate = myTraceTeamTrip.getData().getEndTime();
                }
                if (endTimeDate != null) {
                    long startTime = TimeUtils.date2Millis(endTimeDate);
                    long startMillis = startTime - safeTimeMillis;
                    // This is the time left until the safe window starts. For an end of 12:30, a
                    // 10 minute window and now at 12:05, it is 15 minutes (900000 ms). It turns
                    // negative once that point has passed.
                    long millis = startMillis - TimeUtils.getNowMills();
                    ((GrabCompassTraceFragment) currentFragment).updateMills(millis);
                }

            }
            if (currentFragment instanceof GrabTraceTaskCompassFragment) {
                ((GrabTraceTaskCompassFragment) currentFragment).updateMyLocation(msMyGPS);
            }

        } else {
            String errText = "location Error, ErrCode:"
                    + location.getErrorCode() + ", errInfo:"
                    + location.getErrorInfo();
            LogUtils.e("AmapError", errText);
        }
    }
}

@Override
public void onLocationFinished(LocationTaskBean locationBean, String centerName,
                                 int errCode) {
    // An errCode of -1000 leaves the current view as it is. Any other code switches to the map and
    // refreshes it.
    if (errCode != -1000) {
        showFragment(false, "grab_trace_map", true);
        traceFragment.refreshData();
        traceFragment.hideLoactionTaskPagerAfterLocationTaskFinished();
    }


}

@Override
protected void onMessageServiceConnected() {
    super.onMessageServiceConnected();
    // The message service gets the trip only once it is known.
    if (mTrip != null) {
        msgService.setTrip(mTrip);
    }
}

@Override
public void onNeedHelp(int helpType, Object... objects) {
    if (helpType == 1 || helpType == 4) {
        if (currentFragment != null) {
            if (!(currentFragment instanceof GrabCompassTraceFragment)) {
                if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                }
            }
        }
    }

}

@Override
public void onNetChange(int netMobile) {
    // -1 means no connection, and 0 or 1 means connected. Only traceType 2 posts events and
    // toggles the no-network runnable.
    if (netMobile == -1) {
        // 没有网络连接
        if (traceType == 2) {
            EventBus.getDefault().post(new NetChangeEvent(false));
            noNetHandler.postDelayed(noNetRunnable, 0);
        }
    } else if (netMobile == 0 || netMobile == 1) {
        // 有网络连接
        connectStomp();
        if (traceType == 2) {
            EventBus.getDefault().post(new NetChangeEvent(true));
            noNetHandler.removeCallbacks(noNetRunnable);
            if (netWorkTrackerDialog != null && netWorkTrackerDialog.isShowing()) {
                netWorkTrackerDialog.dismiss();
                netWorkTrackerDialog = null;
                EventBus.getDefault().post(new RefreshBoomEvent());
                // When boomed_id_status is 1, the mine timer paused in onPause is resumed here and
                // the normal progress drawable is restored.
                if (boomed_id_status == 1) {
                    if (traceMineTimer != null) {
                        traceMineTimer.resume();
                    }
                    tipProgress.setProgressDrawable(getResources().getDrawable(R.drawable.tip_progress_bar));
                }
            }
            ThreadUtils.getCpuPool().execute(new Runnable() {
                @Override
                public void run() {
                    if (mTrip != null) {
                        RequestHelper.getInstance().getTripDetail(mTrip.getId(), GrabTraceActivity.this);
                        RequestHelper.getInstance()
                                .getFugitiveTeamTripSummary(mTrip, myTeam, 0,
                                        GrabTraceActivity.this);
                    }
                }
            });
        }
    }
}

@Override
protected void onPause() {
    super.onPause();
    // The room is left only after a successful join with live client and track. The mute icon is
    // set to disabled to match.
    if (isJoinRoomSuccess && mClient != null && mMicrophoneTrack != null) {
        voiceHandler.removeMessages(1);
        mToggleMuteButton.setImageResource(R.mipmap.microphone_disable);
        mClient.leave();
    }
    mActivityHandler.removeMessages(1104);
    mActivityHandler.removeMessages(1105);
    if (dangerLevelHandler != null) {
        dangerLevelHandler.removeMessages(1);
        dangerLevelHandler.removeMessages(2);
    }
    radarHandler.removeMessages(1);
    dangerLevelHandler.removeMessages(1);
    SoundPlayer2.stop();
    if (interceptDialog != null) {
        interceptDialog.dismiss();
        interceptDialog = null;
    }
    // Progress is stored under a key that includes the trip id, so each trip keeps its own value.
    if (SPUtils.getInstance("TRACKER_REPARE")
            .contains("TRACKER_REPARE_PROGRESS_" + getTrip().getId())) {
        SPUtils.getInstance("TRACKER_REPARE")
                .put("TRACKER_REPARE_PROGRESS_" + getTrip().getId(), progress);
    }
    // Paused here and resumed after a reconnect once the network dialog is dismissed.
    if (traceMineTimer != null) {
        traceMineTimer.pause();
    }
    if (breakRuleDialog != null) {
        if (breakRuleDialog.isShowing()) {
            breakRuleDialog.pauseProgress();
        }
    }

    // Scanning and the pending track display stop while paused. onForeground restarts both.
    showTrackHandler.removeCallbacks(showTrackIbeacon);
    stopScan();
    SoundManager.getInstance(this).pause();
}


@Override
public void onRequest(String api, boolean toastableErrorMsg, boolean hideLoading2) {
    // 获取队伍列表的请求不走默认处理
    if (!api.startsWith("api/mobile/trip/getTeamsByTripId")) {
        super.onRequest(api, toastableErrorMsg, hideLoading2);
    }
}

@Override
public void onRequestAutoHideDialog(String msg) {
    showAutoDismissDialog(msg);
}

@Override
public void onRequestFullScreenVideo(boolean request) {
    // temphideBottomButtons records that the buttons were hidden for full-screen video, so they
    // can be shown again afterwards.
    if (fugitives_bottom_buttons.getVisibility() == View.VISIBLE || tracker_bottom_buttons.getVisibility() == View.VISIBLE) {
        temphideBottomButtons = true;
        fugitives_bottom_buttons.setVisibility(View.GONE);
        tracker_bottom_buttons.setVisibility(View.GONE);
    }
    NavigationBarHelper.attachWithFlag(this, true);
}

@Override
public void onRequestNavigation(LatLng latLng) {
    if (latLng != null) {
        // With no location fix yet, the origin is passed as null.
        CommonUtil.navigationTo(this, msMyGPS != null ?
                new TTLocationBean(msMyGPS.latitude, msMyGPS.longitude, getString(R.string.current_location)) : null,
                new TTLocationBean(latLng.latitude, latLng.longitude, ""));
    }
}

@Override
public void onRequestSmallScreenVideo() {
    NavigationBarHelper.attach(this);
}

@Override
protected void onRestart() {
    super.onRestart();
    // The background music stopped in onPause resumes only at danger level 1.
    if (dangerLevel == 1) {
        SoundPlayer2.play(this, "trace_bgm.mp3");
    }
}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // These restore the static trip state. The keys must match the ones used when the state was
    // saved.
    if (savedInstanceState != null) {
        mTrip = savedInstanceState.getParcelable("mTrip");
        mRankBean = savedInstanceState.getParcelable("mRankBean");
        myTeam = savedInstanceState.getParcelable("myTeam");
        msMyGPS = savedInstanceState.getParcelable("msMyGPS");
        myTraceTeamTrip = savedInstanceState.getParcelable("myTraceTeamTrip");

    }
}

}
