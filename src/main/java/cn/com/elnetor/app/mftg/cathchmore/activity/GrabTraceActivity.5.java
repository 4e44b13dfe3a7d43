package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.NetChangeEvent;
import cn.com.elnetor.app.mftg.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.dialog.NetWorkTrackerDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.Story;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNPublishResultCallback;
import com.qiniu.droid.rtc.QNRTC;
import com.qiniu.droid.rtc.QNRTCClient;
import java.util.List;

import com.danikula.videocache.HttpProxyCacheServer;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import receiver.NetChangeListener;

import timer.CountdownTimer;

public class GrabTraceActivity extends BaseActivity implements AMapLocationListener,
        OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener,
        OnMapFragmentListener, OnRequestClueInfoListener,
        OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {

    /**
     * 1 means eavesdropping is in progress.
     */
    private int eavesdropStatus = -1;
    /**
     * 1 selects the fugitive-side views, 2 the tracker side.
     */
    private int traceType = 0;
    /**
     * Any value of 0 or below means no tracker is locked.
     */
    private long lockTrackerId = -1L;
    private GrabTraceFragment traceFragment;
    private QNRTCClient mClient;
    private FragmentManager mFragmentManager;
    private ImageView fugitives_package_iv;
    private ImageView tracker_package_iv;
    private ImageView radarIv;
    private ImageView mToggleMuteButton;
    private RelativeLayout voiceRl;
    private LinearLayout voiceInitializeRLl;
    private TextView speakTimeTv;
    /**
     * The static field outlives any one activity instance and is shared between instances.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    private double mVolume;
    private boolean isJoinRoomSuccess;
    /**
     * Time the package fragment was last closed.
     */
    private long packageMill;
    /**
     * Time the radar fragment was last closed.
     */
    private long radarMill;
    private static LocationTaskBean mCurrentLocationTaskBean;
    //声明mLocationClient对象
    private AMapLocationClient mLocationClient = null;
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;

    /**
     * Shows the story attached to the task as a plot dialog. Only the first entry of the story
     * list is used, and nothing is shown when that list is null or empty.
     */
    private void jumpAlonePlot(TaskBean taskBean) {
        // info里面可能有多个故事内容，这里只做第一个处理
        String info = taskBean.getStoryInfo();
        Gson gson = new Gson();

        PlotBean plotBean = gson.fromJson(info, PlotBean.class);
        List<PlotBean.Ra> raList = plotBean.getRa();
        if (raList != null && raList.size() > 0) {
            List<Story.Storys> storysList = raList.get(0).getStorys();
            String storyId = raList.get(0).getStoryId();
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storysList, getTrip(), getMyTeam(), getCurrentLocationTaskBean(), taskBean, storyId, 2, 3, true, this, getSupportFragmentManager());
            // Showing is posted to the next turn of the message loop rather than done inside this
            // call.
            new Handler().post(() -> plotDialogFragment.show(getSupportFragmentManager(), "PlotDialogFragment"));
        }
    }

    private final QNPublishResultCallback mPublishResultCallback;
    private QNMicrophoneAudioTrack mMicrophoneTrack;

    // 拦截返回键
    private static boolean backKeyBreakRule1(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean backKeyBreakRule2(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean backKeyBreakRule3(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyInfectGameOver(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyBluetooth1(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyBluetooth2(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyBluetooth3(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyCatchUser1(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyCatchUser2(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyCatchUser3(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyVoice1(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyVoice2(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyRepairStatus(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeySafeArea(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyFinishScape1(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyFinishScape2(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyFinishScape3(DialogInterface dialog, int id, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private Handler noNetHandler = new Handler();

    // 检查网络状态
    private void refreshNetWorkState() {
        if (NetworkUtils.isAvailable()) {
            runOnUiThread(() -> {
                hideWaitDialog();
                if (traceType == 2) {
                    EventBus.getDefault().post(new NetChangeEvent(true));
                    // Cancels a no-network runnable that has been posted but has not run yet.
                    noNetHandler.removeCallbacks(noNetRunnable);
                    if (netWorkTrackerDialog != null && netWorkTrackerDialog.isShowing()) {
                        // The reference is cleared after dismissal, so the offline branch shows
                        // nothing again until the field is set anew.
                        netWorkTrackerDialog.dismiss();
                        netWorkTrackerDialog = null;
                        EventBus.getDefault().post(new RefreshBoomEvent());
                        // The mine timer resumes only if the dialog was actually showing and the
                        // boom status is 1.
                        if (boomed_id_status == 1) {
                            if (traceMineTimer != null) {
                                traceMineTimer.resume();
                            }
                            tipProgress.setProgressDrawable(getResources().getDrawable(R.drawable.tip_progress_bar));

                        }
                    }
                }
            });
            // The trip info request is made from the calling thread, not inside the UI runnable.
            RequestHelper.getInstance().getFugitiveTeamTripSummary(mTrip, myTeam, 0, this);
        } else {
            runOnUiThread(() -> {
                hideWaitDialog();
                if (traceType == 2) {
                    if (netWorkTrackerDialog != null && !netWorkTrackerDialog.isShowing()) {
                        netWorkTrackerDialog.show();
                    }
                    // A zero delay still defers the runnable to the next turn of the message loop,
                    // so removeCallbacks above can cancel it.
                    noNetHandler.postDelayed(noNetRunnable, 0);
                }
            });
        }
    }

    public static void setCurrentLocationTask(LocationTaskBean locationTaskBean) {
        mCurrentLocationTaskBean = locationTaskBean;
    }

    private void hideTaskList() {
        requestDisappear("grab_trace_task_list", false);
    }

    /**
     * Status 1 lets the mine timer resume when the network comes back.
     */
    private int boomed_id_status = -1;

    /**
     * Always returns true, so a long press is consumed and no click follows it. Unless the trace
     * type is 1, a target must be locked first. This checks the static lock id in
     * GrabTraceFragment, not this class's field.
     */
    private boolean onVoiceLongClick(View view) {
        if (traceType != 1 && GrabTraceFragment.lockTrackerId <= 0) {
            XToastUtil.showTraceTextToast(this, getString(R.string.pls_lock_target));
            return true;
        }
        if (isJoinRoomSuccess) {
            // Type 1 cannot talk while eavesdropping (status 1).
            if (traceType == 1 && eavesdropStatus == 1) {
                XToastUtil.showTraceTextToast(this, getString(R.string.in_eavesdropping));
                return true;
            }
            mToggleMuteButton.setImageResource(R.mipmap.microphone);
            AnimationHelper.scaleFromEdge(voiceRl, 0.0f, 1.0f, 300);
            voiceInitializeRLl.setVisibility(View.VISIBLE);
            speakTimeTv.setVisibility(View.GONE);
            voiceRl.setVisibility(View.VISIBLE);
            voiceHandler.sendEmptyMessage(1);
            // The microphone is published only after both the client and the track exist.
            if (mClient != null && mMicrophoneTrack != null) {
                mClient.publish(mPublishResultCallback, mMicrophoneTrack);
            }
        } else {
            XToastUtil.showTraceTextToast(this, getString(R.string.initializing_voice));
        }
        return true;
    }

    private void onVoiceHintClick(View view) {
        ToastHelper.showCenterToast(getString(R.string.press_release_mic));
    }

    /**
     * Releasing the finger undoes what the long press did. Returning false leaves the event for
     * long-click detection.
     */
    private boolean onVoiceTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mVolume = 0;
            mClient.unpublish(mMicrophoneTrack);
            mMicrophoneTrack.setMuted(true);
            if (voiceRl.getVisibility() == View.VISIBLE) {
                AnimationHelper.scaleFromEdge(voiceRl, 1.0f, 0.0f, 300);
            }
            voiceRl.setVisibility(View.INVISIBLE);
            // Stops message 1, which the long press started.
            voiceHandler.removeMessages(1);
            mToggleMuteButton.setImageResource(R.mipmap.microphone_disable);
        }
        return false;
    }

    private Handler voiceHandler;
    private RelativeLayout bacRl;
    private ImageView backMap;
    private NetWorkTrackerDialog netWorkTrackerDialog;
    private CountdownTimer traceMineTimer;
    private ProgressBar tipProgress;

    private TraceTeamTripSummary myTraceTeamTrip;

    /**
     * True only when the stored flag for this trip id is set, a tracker is locked, the summary is
     * loaded, and the locked fugitive has status 0. The first fugitive whose user id matches
     * decides the result.
     */
    private boolean radarMantleIsShowEd() {
        boolean b = SPUtils.getInstance("FIRST_RARDAR").getBoolean(String.valueOf(mTrip.getId()));
        if (b) {
            if (lockTrackerId <= 0) {
                return false;
            }
            if (myTraceTeamTrip != null) {
                for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : myTraceTeamTrip.getData().getFugitives()) {
                    if (lockTrackerId == fugitivesBean.getUserId()) {
                        return fugitivesBean.getStatus() == 0 ? true : false;
                    }
                }
            }
        }
        return false;
    }

    private BroadcastReceiver bluetoothReceiver;

    /**
     * A single receiver gets Bluetooth scan and state changes as well as location provider and
     * mode changes.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * Does nothing once the activity is finishing or destroyed, because a commit then would fail
     * or be pointless.
     */
    private void removeFragment(String tag, boolean animation) {
        if (this.isFinishing() || this.isDestroyed())
            return;
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        BaseGameFragment fragment = findFragmentByTag(fragmentTransaction, tag, false);
        if (fragment == null) return;
        // Closing the radar or the package records the close time and resets its icon.
        if (fragment.getViewTag().equalsIgnoreCase("grab_compass_radar")) {
            radarIv.setImageResource(R.mipmap.tracker_radar_icon);
            radarMill = System.currentTimeMillis();
        }
        if (fragment.getViewTag().equalsIgnoreCase("team_grab_trace_package")) {
            packageMill = System.currentTimeMillis();
            if (traceType == 1) {
                fugitives_package_iv.setImageResource(R.mipmap.package_small_icon);
            } else if (traceType == 2) {
                tracker_package_iv.setImageResource(R.mipmap.package_small_icon);
            }
        }
        fragment.setDisappearWithAnimation(animation);
        fragmentTransaction.remove(fragment);
        if (fragment instanceof GrabTraceFragment) {
            traceFragment = null;
        }
        // The removed fragment is still in getFragments() until the commit, so it is skipped by
        // tag. Searching from the top, the first other game fragment becomes current. If that
        // fragment is the trace fragment, the map view is shown instead.
        if (currentFragment != null && currentFragment.getViewTag().equals(tag)) {
            // 逆序查找
            for (int i = mFragmentManager.getFragments().size() - 1; ; i--) {
                Fragment fra = mFragmentManager.getFragments().get(i);
                if (fra instanceof BaseGameFragment && !((BaseGameFragment) fra).getViewTag().equalsIgnoreCase(tag)) {
                    if (!(fra instanceof GrabTraceFragment)) {
                        currentFragment = (BaseGameFragment) fra;
                        currentFragment.setAppearWithAnimation(false);
                        fragmentTransaction.show(currentFragment);
                        currentFragment.refreshData();
                        break;
                    } else {
                        currentFragment = null;
                        backMap.setVisibility(View.VISIBLE);
                        bacRl.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        }
        checkMenuViewVisiable();
        // Allows the commit after state has been saved, at the cost of losing it on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private HttpProxyCacheServer proxy;

    /**
     * Media are cached per trip model under the external "resource" directory.
     */
    private HttpProxyCacheServer newProxy() {
        String cachePath = getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(FileUtils.getFileByPath(cachePath))
                .fileNameGenerator(proxyUrl -> {
                    // The file name is the last path segment with any query removed, e.g.
                    // "a/b/clip.mp4?v=2" gives "clip.mp4". Equal names under different paths
                    // therefore share one cache file.
                    String name = proxyUrl.substring(proxyUrl.lastIndexOf("/") + 1);
                    if (name.contains("?")) {
                        name = name.substring(0, name.indexOf("?"));
                    }
                    return name;
                })
                .build();
    }

    /**
     * Appends one beacon record to a JSON array stored under "<tripId>_<userId>", e.g. trip 12 and
     * user 34 give "12_34". An empty stored string starts a new array. If the stored text is not
     * valid JSON, the error is logged and this record is not saved.
     */
    private void saveOfficeIbeaconInfo(JSONObject beaconData) {
        String ibeaconInfo = SPUtils.getInstance("grabOfficeBeaconInfo").getString(mTrip.getId() + "_" + UserInfoBean.getMyInfo().getId());
        JSONArray jsonArray;
        try {
            if ("".equals(ibeaconInfo)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(ibeaconInfo);
            }
            jsonArray.put(beaconData);
            SPUtils.getInstance("grabOfficeBeaconInfo").clear();
            SPUtils.getInstance("grabOfficeBeaconInfo").put(mTrip.getId() + "_" + UserInfoBean.getMyInfo().getId(), jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases location, the voice room, the microphone track, the RTC engine and the proxy, in
     * that order. The room is left before the track is destroyed, and deinit runs only after both
     * are released. The client, track and proxy are nulled, so a second call skips them.
     */
    private void performExpensiveOperation() {
        mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
        mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
        if (mClient != null) {
            mClient.leave();
            mClient = null;
        }
        if (mMicrophoneTrack != null) {
            mMicrophoneTrack.destroy();
            mMicrophoneTrack = null;
        }
        QNRTC.deinit();
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
    }

}
