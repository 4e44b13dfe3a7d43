package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabCheckDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabTrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskDetailFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.UserLocalData;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.util.LocationUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.dialog.NetWorkTrackerDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceCheckDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.qiniu.droid.rtc.QNAudioVolumeInfo;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNConnectionDisconnectedInfo;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNMediaRelayState;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNNetworkQuality;
import com.qiniu.droid.rtc.QNNetworkQualityListener;
import com.qiniu.droid.rtc.QNPublishResultCallback;
import com.qiniu.droid.rtc.QNRTCClient;
import com.qiniu.droid.rtc.QNRTCEventListener;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.tencent.mmkv.MMKV;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.net.RequestHelper;

import receiver.NetChangeListener;

/**
 * Game screen for the trace mode. It runs a 1 s beacon check loop, shows queued chat and equipment
 * notices, raises rule dialogs when Bluetooth or location is turned off, and drives a voice
 * channel that unpublishes the microphone after 15 s.
 */
public class GrabTraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener,
        OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {
    /**
     * 1 runs the own-beacon check and 2 runs the intercept check against fugitives. Any other
     * value skips both checks but keeps the loop ticking.
     */
    private int traceType = 0;
    private int ibeaconType = 0;
    /**
     * Values of 0 or below mean no lock, and the locked branch then does nothing.
     */
    private long lockTrackerId = -1;//抓捕锁定的追捕者userId
    /**
     * Readings pass when 0 < rssi <= trackRssi. With 75, an entry at 60 triggers, one at 80 does
     * not, and 0 never does; 0 is the value written when a reading goes stale.
     */
    private int trackRssi = 75;//触发拦截的RSSI上限


    /**
     * These are static, so they outlive this instance and are shared with any other instance.
     */
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;
    public static String fugitiveAvatar;
    public static String fugitiveName;
    /**
     * Chooses between checking only the lockTrackerId beacon and checking every beacon entry.
     */
    public static boolean isCatchLockerFugitive;

    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    /**
     * Both queues are consumed from the head by mActivityHandler.
     */
    private List<MessageTeamBean> mEquipNoticeList;  //装备通知队列
    private List<MessageBaseBean> messageList; //聊天内容队列

    private TraceTeamTripSummary myTraceTeamTrip;

    /**
     * Any nonzero value turns off the beacon loop and the Bluetooth and location reactions.
     */
    private int mCreatedType;

    private boolean isLocationEnable;//定位是否开启

    private boolean isRegisterAppStatusChangedListener;//是否注册应用程序状态更改侦听器

    private TraceCheckDialog trackerBlueDialog;

    /**
     * setInfo shows the check type in use: 1 when the own beacon is not heard, 2 when Bluetooth is
     * off, 3 when location is off. One instance is reused and its type is switched in place. While
     * type 1 is showing, the Bluetooth-off and location-off events are ignored. While type 2 or 3
     * is showing, the beacon check stops.
     */
    private GrabCheckDialog breakRuleDialog;

    private GrabTrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;

    private GrabPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;

    private GrabInterceptDialog interceptDialog;

    private NetWorkTrackerDialog netWorkTrackerDialog;

    private View voice_dynamic_view;//语音面板

    private ImageView game_border_iv;

    private ProgressBar gameBorderProgress;

    private TextView gameBorderProgressTv;

    /**
     * Keys are the beacon id in upper case. Updates are put back under that key, so an entry
     * replaces itself.
     */
    public static Map<String, FugitibeIbeaconBean> fugitibeIbeaconBeanMap = new HashMap<>();

    /**
     * Any nonzero value turns off range triggering. The only thing left is closing a dialog that
     * has been showing for more than 15 s.
     */
    private int repair;

    // 语音通道部分
    private int secondsRemaining = 15;
    private TextView speakTimeTv;
    private ImageView mToggleMuteButton;
    private Handler speakHandle = new Handler();
    private RelativeLayout voiceRl;
    private LinearLayout voiceInitializeRLl;
    private QNRTCClient mClient;
    private boolean isJoinRoomSuccess;//加入房间是否成功
    private QNMicrophoneAudioTrack mMicrophoneTrack;
    private static Map<String, Double> voiceMap = new ConcurrentHashMap<>(); //存储用户语音音量
    private double mVolume; //语音音量大小

    //开始ibeacon扫描
    Runnable searchIbeRunnable = () -> {
        startScan();
    };

    //搜干扰器的Handler
    private Handler jammerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SoundManager.getInstance(GrabTraceActivity.this).playSound(18);
            jammerHandler.sendEmptyMessageDelayed(1, 6* 1000);
        }
    };

    //搜雷达的Handler
    private Handler radarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SoundManager.getInstance(GrabTraceActivity.this).playSound(8);
            radarHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    //依次显示聊天信息与装备通知
    @SuppressLint("HandlerLeak")
    private Handler mActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:
                    if (messageList != null && messageList.size() > 0) {
                        MessageBaseBean messageBean = messageList.remove(0);
                        if (messageBean instanceof UserLocalData) {
                            showTaskSyncAnswerTip((UserLocalData) messageBean);
                        } else if (messageBean instanceof MessageTeamBean) {
                            MessageTeamBean messageTeamBean = (MessageTeamBean) messageBean;
                            // Positive scores get a sign: 5 becomes "+5", -3 stays "-3", and 0
                            // shows "0".
                            if ("scorechange".equals(messageTeamBean.getAction())) {
                                XToastUtil.showPlotToast(GrabTraceActivity.this, 3,
                                        1,
                                        0, null,
                                        (messageTeamBean.getActiondata().score > 0 ? "+" + messageTeamBean.getActiondata().score : String.valueOf(messageTeamBean.getActiondata().score)));
                            } else {
                                showTaskEquipTip(messageTeamBean);
                            }
                        }
                    }
                    mActivityHandler.sendEmptyMessageDelayed(1104, 3600);
                    break;
                case 1105:
                    if (mEquipNoticeList != null && mEquipNoticeList.size() > 0) {
                        MessageTeamBean equipBean = mEquipNoticeList.remove(0);
                        // The item is removed even when the detail fragment is not current, so it
                        // is dropped in that case.
                        if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                            ((GrabTraceTaskDetailFragment) currentFragment).getANewEquip(equipBean.getActiondata());
                        }
                        // The repost happens only when an item was taken, so 1105 must be sent
                        // again after the list is refilled.
                        mActivityHandler.sendEmptyMessageDelayed(1105, 100);
                    }
                    break;
                default:
            }
        }

    };

    //ibeacon检测
    private Runnable showTrackIbeacon = new Runnable() {

        @Override
        public void run() {
            if (mTrip == null)
                return;
            if (mTrip.getFinish()) {
                return;
            }
            if (mCreatedType != 0)
                return;

            uploadOfficeBeaconInfo();

            if (traceType == 1) {
                //查找自己的ibeacon
                Iterator<Map.Entry<String, FugitibeIbeaconBean>> iterator = fugitibeIbeaconBeanMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, FugitibeIbeaconBean> next = iterator.next();
                    FugitibeIbeaconBean value = next.getValue();
                    if (value.getUserId() == UserInfoBean.getMyInfo().getId()) {
                        // A start time of 0 means this beacon has never been heard.
                        if (value.getStartScanedTime() == 0) {//还没有扫描到过
                            // The reminder toast appears only until this preference flag is set.
                            if (!SPUtils.getInstance("noOpenIbeacon").getBoolean("noOpenIbeacon")) {
                                XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.pls_open_ibeacon));
                                SPUtils.getInstance("noOpenIbeacon").put("noOpenIbeacon", true);
                            }
                            uploadIbeaconInfo(2);

                            if (breakRuleDialog != null && breakRuleDialog.isShowing()
                                    && (breakRuleDialog.getCheckType() == 2 || breakRuleDialog.getCheckType() == 3)) {
                                return;
                            }
                            // The dialog appears only with ibeaconType 1 and the listener flag
                            // set. Otherwise the status is just uploaded.
                            if (isRegisterAppStatusChangedListener && ibeaconType == 1) {
                                if (breakRuleDialog == null) {
                                    breakRuleDialog = new GrabCheckDialog(GrabTraceActivity.this, mTrip, myTeam, 1, false, fugitiveAvatar, fugitiveName);
                                }
                                if (!breakRuleDialog.isShowing()) {
                                    breakRuleDialog.show();
                                    breakRuleDialog.setInfo(1);
                                }
                                // Returning true for the back key consumes it, so back cannot
                                // dismiss the dialog.
                                breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> event.getKeyCode() == KeyEvent.KEYCODE_BACK);
                            }
                        } else {
                            long now = TimeUtils.getNowMills();
                            if (now - value.getStartScanedTime() > AppConstants.timeoutMillis) {
                                //扫描超时
                                value.setRssi(0);
                                uploadIbeaconInfo(2);
                                // With rssi set to 0, the entry counts as out of range until it is
                                // heard again.
                                fugitibeIbeaconBeanMap.put(value.getIbeacon().toUpperCase(), value);

                                if (breakRuleDialog != null && breakRuleDialog.isShowing()
                                        && (breakRuleDialog.getCheckType() == 2 || breakRuleDialog.getCheckType() == 3)) {
                                    return;
                                }
                                if (isRegisterAppStatusChangedListener && ibeaconType == 1) {
                                    if (breakRuleDialog == null) {
                                        breakRuleDialog = new GrabCheckDialog(GrabTraceActivity.this, mTrip, myTeam, 1, false, fugitiveAvatar, fugitiveName);
                                    }
                                    if (!breakRuleDialog.isShowing()) {
                                        breakRuleDialog.show();
                                        breakRuleDialog.setInfo(1);
                                    }
                                    breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> event.getKeyCode() == KeyEvent.KEYCODE_BACK);
                                }
                            } else {
                                //已恢复扫描，关闭ibeacon弹框
                                if (breakRuleDialog != null && breakRuleDialog.isShowing()
                                        && breakRuleDialog.getCheckType() == 1) {
                                    // Only the beacon-type dialog closes on recovery. Bluetooth
                                    // and location dialogs stay.
                                    breakRuleDialog.dismiss();
                                    breakRuleDialog = null;
                                }
                            }
                        }
                        // Only the first entry for this user is checked.
                        break;
                    }
                }
            }

            else if (traceType == 2) {
                if (isCatchLockerFugitive) {
                    if (lockTrackerId > 0) {
                        // myTraceTeamTrip and its data must already be set before traceType 2
                        // ticks.
                        List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitives = myTraceTeamTrip.getData().getFugitives();
                        for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitives) {
                            if (fugitivesBean.getUserId() == lockTrackerId) {
                                // A locked fugitive whose status is nonzero ends the tick and the
                                // loop. If the locked id is not in the list, the check goes on to
                                // the beacon scan.
                                if (fugitivesBean.getStatus() != 0)
                                    return;
                                break;
                            }
                        }

                        Iterator<Map.Entry<String, FugitibeIbeaconBean>> iterator = fugitibeIbeaconBeanMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, FugitibeIbeaconBean> next = iterator.next();
                            FugitibeIbeaconBean value = next.getValue();
                            if (value.getUserId() == lockTrackerId) {
                                if (repair == 0) {
                                    long now = TimeUtils.getNowMills();
                                    // Stale when last heard more than 15 s ago, for example heard
                                    // at t and checked at t + 16000 ms. A stale entry never opens
                                    // the dialog. It only closes one that has been showing for
                                    // over 15 s, and it clears rssi to 0.
                                    if (now - value.getStartScanedTime() > 15 * 1000) {
                                        if ((value.getIbeaconDialogShowTime() > 0 && now - value.getIbeaconDialogShowTime() > 15 * 1000)) {
                                            value.setRssi(0);
                                            fugitibeIbeaconBeanMap.put(value.getIbeacon().toUpperCase(), value);
                                            if (interceptDialog != null && interceptDialog.isShowing()) {
                                                interceptDialog.dismiss();
                                                interceptDialog = null;
                                            }
                                        }
                                        break;
                                    }
                                    //有效触发范围距离判断
                                    int rssi = value.getRssi();
                                    if (rssi > 0 && rssi <= trackRssi) {
                                        if (getTrip() != null) {
                                            // Only the presence of the key matters. For trip id 42
                                            // it is "isTraceMine_42", and while it exists this
                                            // device never opens the intercept dialog for that
                                            // trip.
                                            MMKV mmkv = MMKV.mmkvWithID("trace_mine_not_boom");//地雷不引爆
                                            String isTraceMine = "isTraceMine_" + getTrip().getId();
                                            if (!mmkv.contains(isTraceMine)) {//包含这个KEY，说明本机不触发
                                                if (interceptDialog == null) {
                                                    interceptDialog = new GrabInterceptDialog(GrabTraceActivity.this, mTrip, myTeam, value.getIbeacon(), value.getUserId(), value.getName(), value.getOid(), value.getAvatar());
                                                } else {
                                                    // The existing dialog is reused and refilled only
                                                    // when the locked beacon belongs to a different
                                                    // user.
                                                    if (interceptDialog.getUserId() != value.getUserId()) {
                                                        interceptDialog.setInfo(mTrip, myTeam, value.getIbeacon(), value.getUserId(), value.getName(), value.getOid(), value.getAvatar());
                                                    }
                                                }
                                                // The dialog is never shown over the network dialog.
                                                // The show time is recorded so the 15 s auto-close
                                                // further down can act.
                                                if (!interceptDialog.isShowing() && !(netWorkTrackerDialog != null && netWorkTrackerDialog.isShowing())) {
                                                    interceptDialog.show();
                                                    value.setIbeaconDialogShowTime(TimeUtils.getNowMills());

                                                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
                                                }
                                            }
                                        }
                                    } else {
                                        //弹框显示超过15秒，则关闭弹框
                                        if (value.getIbeaconDialogShowTime() > 0 && now - value.getIbeaconDialogShowTime() > 15 * 1000) {
                                            value.setRssi(0);
                                            fugitibeIbeaconBeanMap.put(value.getIbeacon().toUpperCase(), value);
                                            if (interceptDialog != null && interceptDialog.isShowing()) {
                                                interceptDialog.dismiss();
                                                interceptDialog = null;
                                            }
                                        }
                                    }
                                } else {
                                    //弹框显示超过15秒，则关闭弹框
                                    if (value.getIbeaconDialogShowTime() > 0 && TimeUtils.getNowMills() - value.getIbeaconDialogShowTime() > 15 * 1000) {
                                        if (interceptDialog != null && interceptDialog.isShowing()) {
                                            interceptDialog.dismiss();
                                            interceptDialog = null;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                } else {
                    Iterator<Map.Entry<String, FugitibeIbeaconBean>> iterator = fugitibeIbeaconBeanMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, FugitibeIbeaconBean> next = iterator.next();
                        FugitibeIbeaconBean value = next.getValue();

                        if (repair == 0) {
                            //逃脱或拦截弹框显示时不再继续
                            if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                                return;
                            } else if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                                return;
                            } else {
                                List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitives = myTraceTeamTrip.getData().getFugitives();
                                for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitives) {
                                    // Only fugitives with status 0 are checked. A beacon entry
                                    // with no matching uncaught fugitive does nothing.
                                    if (fugitivesBean.getUserId() == value.getUserId() && fugitivesBean.getStatus() == 0) {//未捕捉成功
                                        long now = TimeUtils.getNowMills();
                                        if (now - value.getStartScanedTime() > 15 * 1000) {
                                            if ((value.getIbeaconDialogShowTime() > 0 && now - value.getIbeaconDialogShowTime() > 15 * 1000)) {
                                                if (interceptDialog != null && interceptDialog.isShowing()) {
                                                    interceptDialog.dismiss();
                                                    interceptDialog = null;
                                                }
                                            }
                                            // This continue advances the fugitive loop, not the
                                            // beacon iterator.
                                            continue;
                                        }
                                        //有效触发范围距离判断
                                        int rssi = value.getRssi();
                                        if (rssi > 0 && rssi <= trackRssi) {
                                            if (getTrip() != null) {

                                                MMKV mmkv = MMKV.mmkvWithID("trace_mine_not_boom");//地雷不引爆
                                                String isTraceMine = "isTraceMine_" + getTrip().getId();
                                                if (!mmkv.contains(isTraceMine)) {//包含这个KEY，说明本机不触发
                                                    if (interceptDialog == null) {
                                                        interceptDialog = new GrabInterceptDialog(GrabTraceActivity.this, mTrip, myTeam, value.getIbeacon(), value.getUserId(), value.getName(), value.getOid(), value.getAvatar());
                                                    }
                                                    if (!interceptDialog.isShowing() && !(netWorkTrackerDialog != null && netWorkTrackerDialog.isShowing())) {
                                                        interceptDialog.show();
                                                        value.setIbeaconDialogShowTime(TimeUtils.getNowMills());

                                                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
                                                    }
                                                }
                                            }
                                        } else {
                                            //弹框显示超过15秒，则关闭弹框
                                            if (value.getIbeaconDialogShowTime() > 0 && now - value.getIbeaconDialogShowTime() > 15 * 1000) {

                                                if (interceptDialog != null && interceptDialog.isShowing()) {
                                                    interceptDialog.dismiss();
                                                    interceptDialog = null;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            //弹框显示超过15秒，则关闭弹框
                            if (value.getIbeaconDialogShowTime() > 0 && TimeUtils.getNowMills() - value.getIbeaconDialogShowTime() > 15 * 1000) {
                                if (interceptDialog != null && interceptDialog.isShowing()) {
                                    interceptDialog.dismiss();
                                    interceptDialog = null;
                                }
                            }
                        }
                    }
                }
            }
            showTrackHandler.postDelayed(this, 1000);
        }
    };

    private Handler showTrackHandler = new Handler();

    @SuppressLint("HandlerLeak")
    private Handler gameBorderProgressHandler = new Handler() {

        // Math.toIntExact needs API 24. It throws ArithmeticException if the user id does not fit
        // in an int.
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Both animations are built on every message, including case 1, which does not use
            // them.
            Animation alphaAppear = AnimationHelper.createFadeAnimation(0.0f, 1.0f, 500);
            Animation alphaDismiss = AnimationHelper.createFadeAnimation(1.0f, 0.0f, 500);
            switch (msg.what) {
                // arg1 is only tested for zero. The count itself is read from and written to the
                // progress bar. From a bar value of 3, ticks show (2), (1), (0) one second apart,
                // and the next tick reports the violation. The first message must therefore carry
                // a nonzero arg1, or it ends at once.
                case 1:
                    boolean isGameOver = msg.arg1 == 0;
                    if (isGameOver) {
                        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                            gameBorderProgressTv.setText(R.string.you_are_infected);
                        } else {
                            gameBorderProgressTv.setText(R.string.you_are_violate);
                        }
                        int user_id = Math.toIntExact(UserInfoBean.getMyInfo().getId());
                        // Reports status 7 for this user with zero coordinates, and does not
                        // reschedule, so the countdown ends here.
                        RequestHelper.getInstance().changeFugitiveStatus(mTrip, myTeam, user_id, 7, 0.0, 0.0, fugitiveAvatar, fugitiveName, false, GrabTraceActivity.this);
                        return;
                    }
                    int progress = gameBorderProgress.getProgress();
                    progress -= 1;
                    gameBorderProgress.setProgress(progress);
                    if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                        gameBorderProgressTv.setText(getString(R.string.about_to_be_infected) + "(" + progress + ")");
                    } else {
                        gameBorderProgressTv.setText(getString(R.string.about_to_violate) + "(" + progress + ")");
                    }
                    //出边界事件
                    SoundManager.getInstance(GrabTraceActivity.this).playSound(21);

                    // The vibrator is cached on the fragment class and fetched only the first
                    // time.
                    if (GrabTraceFragment.gameFenceVibrator == null) {
                        GrabTraceFragment.gameFenceVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    // 震动半秒
                    GrabTraceFragment.gameFenceVibrator.vibrate(500);
                    Message msg1 = Message.obtain();
                    msg1.what = 1;
                    msg1.arg1 = progress;
                    gameBorderProgressHandler.sendMessageDelayed(msg1, 1000);
                    break;
                // The end of each fade-out sends 2 again, so one message starts a 1 s blink cycle
                // (500 ms in, 500 ms out). The cycle continues until message 2 is removed before
                // it is handled.
                case 2:
                    alphaAppear.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            game_border_iv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            alphaDismiss.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    game_border_iv.setVisibility(View.GONE);
                                    gameBorderProgressHandler.sendEmptyMessage(2);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            game_border_iv.startAnimation(alphaDismiss);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    game_border_iv.startAnimation(alphaAppear);
                    break;

            }

        }
    };

    /**
     * Message 1 and message 2 each cancel the other's pending message, so only one of the two
     * loops runs. Both vibrate for 10 ms on every tick. Loop 1 ticks every 500 ms and keeps the
     * background track playing. Loop 2 ticks every 1 s and stops the sound.
     */
    private Handler dangerLevelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10);
            switch (msg.what) {
                case 1: {
                    dangerLevelHandler.removeMessages(2);
                    dangerLevelHandler.sendEmptyMessageDelayed(
                            1,
                            500
                    );
                    //启动固定的背景音乐
                    if (!SoundPlayer2.getMediaPlayer().isPlaying()) {
                        SoundPlayer2.play(GrabTraceActivity.this, "trace_bgm.mp3");
                    }
                    break;
                }
                case 2:
                    SoundPlayer2.stop();
                    dangerLevelHandler.removeMessages(1);
                    dangerLevelHandler.sendEmptyMessageDelayed(
                            2,
                            1000
                    );
                    break;
            }
        }
    };

    private int totalMill = 2000;
    private int mill = 500;

    //ibeacon相关广播接收者
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || TextUtils.isEmpty(action))
                return;
            //当GPS状态发生改变的时候
            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION) || action.equals(LocationManager.MODE_CHANGED_ACTION)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // The GPS provider state is compared with the last state seen, so repeated
                // broadcasts with no change are ignored.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == isLocationEnable) {
                    return;
                }
                // Only traceType 1 reacts to location changes.
                if (mTrip != null && !mTrip.getFinish() && mCreatedType == 0 && traceType == 1) {
                    if (breakRuleDialog != null && breakRuleDialog.isShowing() && breakRuleDialog.getCheckType() == 1) {
                        return;
                    }
                    if (LocationUtils.isLocationEnabled(GrabTraceActivity.this)) {
                        isLocationEnable = true;
                        // Removing the runnable before posting keeps a single beacon loop, which
                        // restarts after 2 s.
                        startScan();
                        if (showTrackHandler != null) {
                            showTrackHandler.removeCallbacks(showTrackIbeacon);
                            showTrackHandler.postDelayed(showTrackIbeacon, 2000);
                        }
                        if (updateLocationHandler != null) {
                            updateLocationHandler.removeMessages(1);
                            updateLocationHandler.sendEmptyMessage(1);
                        }
                        checkBluetoothValid(false);
                    } else {
                        isLocationEnable = false;
                        if (isRegisterAppStatusChangedListener) {
                            if (breakRuleDialog == null) {
                                breakRuleDialog = new GrabCheckDialog(GrabTraceActivity.this, mTrip, myTeam, 3, false, fugitiveAvatar, fugitiveName);
                            }
                            // The location dialog is held back while either escape dialog field is
                            // non-null, even if that dialog is not showing.
                            if (!breakRuleDialog.isShowing() && personEscapeOrInterceptDialog == null
                                    && trackerPersonEscapeOrInterceptDialog == null) {
                                breakRuleDialog.show();
                                breakRuleDialog.setInfo(3);
                            } else {
                                // A Bluetooth dialog that is already up switches to the location
                                // type.
                                if (breakRuleDialog.getCheckType() == 2) {
                                    breakRuleDialog.setInfo(3);
                                }
                            }
                            if (updateLocationHandler != null) {
                                updateLocationHandler.removeMessages(1);
                            }
                            breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> event.getKeyCode() == KeyEvent.KEYCODE_BACK);
                        }
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {//当蓝牙状态发生改变的时候
                // A missing extra yields 0, which matches no case and is ignored.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogUtils.e("TAG", "TURNING_ON");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LogUtils.e("TAG", "STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_OFF://关闭
                        if (mTrip == null)
                            return;
                        if (mTrip.getFinish()) {
                            return;
                        }
                        if (mCreatedType != 0)
                            return;
                        // 蓝牙连接断开
                        if (traceType == 1) {
                            if (breakRuleDialog != null && breakRuleDialog.isShowing() && breakRuleDialog.getCheckType() == 1) {
                                return;
                            }
                            if (isRegisterAppStatusChangedListener) {
                                if (breakRuleDialog == null) {
                                    breakRuleDialog = new GrabCheckDialog(GrabTraceActivity.this, mTrip, myTeam, 2, false, fugitiveAvatar, fugitiveName);
                                }
                                if (!breakRuleDialog.isShowing() && personEscapeOrInterceptDialog == null
                                        && trackerPersonEscapeOrInterceptDialog == null) {
                                    breakRuleDialog.show();
                                    breakRuleDialog.setInfo(2);
                                } else {
                                    // A location dialog that is already up switches to the
                                    // Bluetooth type. With location-off doing the reverse,
                                    // whichever event came last decides the type shown.
                                    if (breakRuleDialog.getCheckType() == 3) {
                                        //定位弹框已显示时切换成蓝牙的模式
                                        breakRuleDialog.setInfo(2);
                                    }
                                }
                                breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> event.getKeyCode() == KeyEvent.KEYCODE_BACK);
                            }
                        } else {
                            // Roles other than traceType 1 get a separate dialog. It is shown
                            // without the isRegisterAppStatusChangedListener check.
                            if (trackerBlueDialog == null) {
                                trackerBlueDialog = new TraceCheckDialog(GrabTraceActivity.this, mTrip, myTeam, 2);
                            }
                            if (!trackerBlueDialog.isShowing()) {
                                trackerBlueDialog.show();
                            }
                            trackerBlueDialog.setOnKeyListener((dialog, keyCode, event) -> event.getKeyCode() == KeyEvent.KEYCODE_BACK);
                        }

                        break;
                    // Only mCreatedType is checked here. Turning Bluetooth on restarts scanning
                    // and the loop even for a finished trip, and the loop then returns on its
                    // first tick.
                    case BluetoothAdapter.STATE_ON://开启
                        if (mCreatedType != 0)
                            return;
                        if (trackerBlueDialog != null) {
                            if (trackerBlueDialog.isShowing()) {
                                trackerBlueDialog.dismiss();
                                trackerBlueDialog = null;
                            }
                        }
                        startScan();
                        if (showTrackHandler != null) {
                            //重置搜索
                            showTrackHandler.removeCallbacks(showTrackIbeacon);
                            //添加搜索
                            showTrackHandler.postDelayed(showTrackIbeacon, 2000);
                        }

                        checkBluetoothValid(false);
                        break;
                }
            }
        }
    };

    private BroadcastReceiver locationChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("location_in_background")) {
                String result = intent.getStringExtra("result");
                if (result != null) {
                    result.trim().equals("");
                }
            }
        }
    };

    //语音部分
    private QNRTCEventListener qnrtcEventListener = new QNRTCEventListener() {

        @Override
        public void onAudioRouteChanged(QNAudioDevice routing) {
            LogUtils.e("onAudioRouteChanged: " + routing.name());
            cn.com.elnetor.app.mftg.util.AudioRouteHelper.autoSelectRoute(GrabTraceActivity.this);
        }
    };

    /**
     * On publish the microphone is unmuted and the countdown is restarted from 15. Removing the
     * countdown runnable first prevents two chains counting down twice as fast.
     */
    private final QNPublishResultCallback mPublishResultCallback = new QNPublishResultCallback() {
        @Override
        public void onPublished() {
            LogUtils.e("onLocalPublished");
            mMicrophoneTrack.setMuted(false);
            runOnUiThread(() -> {
                voiceInitializeRLl.setVisibility(View.GONE);
                speakTimeTv.setVisibility(View.VISIBLE);
            });
            secondsRemaining = 15;
            speakHandle.removeCallbacks(countdownRunnable);
            speakHandle.post(countdownRunnable);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            LogUtils.e("errorMessage");
        }
    };

    private final QNClientEventListener mClientEventListener = new QNClientEventListener() {
        @Override
        public void onConnectionStateChanged(QNConnectionState state, @Nullable QNConnectionDisconnectedInfo info) {
            Log.i("RoomActivity", "onConnectionStateChanged:" + state.name());
            // A disconnect always clears the joined flag. Among error codes, only 21005 also
            // finishes the activity.
            switch (state) {
                case DISCONNECTED:
                    isJoinRoomSuccess = false;
                    if (info != null && info.getReason() == QNConnectionDisconnectedInfo.Reason.ERROR) {
                        int errorCode = info.getErrorCode();
                        switch (errorCode) {
                            case 10001:
                                LogUtils.e("roomToken \u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u65b0\u751f\u6210\uff0c\u518d\u52a0\u5165\u623f\u95f4");
                                break;
                            case 10002:
                                LogUtils.e("roomToken\u8fc7\u671f");
                                break;
                            case 10022:
                                LogUtils.e("\u4e0d\u5141\u8bb8\u540c\u4e00\u7528\u6237\u91cd\u590d\u52a0\u5165");
                                break;
                            case 10054:
                                LogUtils.e("\u8be5\u8bbe\u5907\u4e0d\u652f\u6301\u6307\u5b9a\u7684\u97f3\u89c6\u9891\u683c\u5f0f\uff0c\u65e0\u6cd5\u8fdb\u884c\u8fde\u9ea6");
                                break;
                            case 21001:
                                LogUtils.e("\u670d\u52a1\u9a8c\u8bc1\u65f6\u51fa\u9519\uff0c\u53ef\u80fd\u4e3a\u670d\u52a1\u7f51\u7edc\u5f02\u5e38");
                                break;
                            case 21003:
                                LogUtils.e("\u5185\u90e8\u91cd\u8fde\u5931\u8d25");
                                LogUtils.e("errorCode:" + info.getErrorCode() + " description:" + info.getErrorMessage());
                                break;
                            case 21005:
                                LogUtils.e("\u975e\u9884\u671f\u9519\u8bef");
                                finish();
                                break;
                            default:
                                LogUtils.e("errorCode:" + info.getErrorCode() + " description:" + info.getErrorMessage());
                                break;
                        }
                    }
                    break;
                case RECONNECTING:
                    LogUtils.e(getString(R.string.reconnecting_to_room));
                    break;
                case CONNECTED:
                // Both a first connect and a reconnect mark the room as joined.
                case RECONNECTED:
                    LogUtils.e(getString(R.string.connected_to_room));
                    isJoinRoomSuccess = true;
                    break;
                case CONNECTING:
                    LogUtils.e(getString(R.string.connecting_to));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSubscribed(String remoteUserId, List<QNRemoteAudioTrack> remoteAudioTracks, List<QNRemoteVideoTrack> remoteVideoTracks) {
            LogUtils.e("onSubscribed:remoteUserId = " + remoteUserId);
        }

        @Override
        public void onUserJoined(String remoteUserId, String userData) {
            LogUtils.e("onRemoteUserJoined:remoteUserId = " + remoteUserId + " ,userData = " + userData);
        }

        @Override
        public void onUserLeft(String remoteUserId) {
            LogUtils.e("onRemoteUserLeft:remoteUserId = " + remoteUserId);
        }

        @Override
        public void onUserPublished(String remoteUserId, List<QNRemoteTrack> trackList) {
            LogUtils.e("onRemotePublished:remoteUserId = " + remoteUserId);
        }

        @Override
        public void onUserReconnected(String remoteUserId) {
            LogUtils.e("\u8fdc\u7aef\u7528\u6237: " + remoteUserId + " \u91cd\u8fde\u6210\u529f");
        }

        @Override
        public void onUserReconnecting(String remoteUserId) {
            LogUtils.e("\u8fdc\u7aef\u7528\u6237: " + remoteUserId + " \u91cd\u8fde\u4e2d");
        }

        @Override
        public void onUserUnpublished(String remoteUserId, List<QNRemoteTrack> trackList) {
            LogUtils.e("onRemoteUnpublished:remoteUserId = " + remoteUserId);
            // The volume entry goes with the user's published tracks.
            voiceMap.remove(remoteUserId);
        }

        @Override
        public void onUserVolumeIndication(List<QNAudioVolumeInfo> list) {
            for (QNAudioVolumeInfo info : list) {
                LogUtils.e(info.userID + "__" + info.getVolume());
                voiceMap.put(info.userID, (double) info.getVolume());
                //空userID为本地用户
                if ("".equals(info.userID) && info.getVolume() >= 0.1f) {
                    // Readings under 0.1 keep the last louder value: 0.4 followed by 0.05 leaves
                    // mVolume at 0.4.
                    mVolume = info.getVolume();
                }
            }
        }

        @Override
        public void onMediaRelayStateChanged(String relayRoom, QNMediaRelayState state) {
        }

        @Override
        public void onMessageReceived(QNCustomMessage message) {
        }
    };

    private final QNNetworkQualityListener mNetworkQualityListener = new QNNetworkQualityListener() {
        @Override
        public void onNetworkQualityNotified(QNNetworkQuality quality) {
        }
    };

    //说话倒计时
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (secondsRemaining > 0) {
                speakTimeTv.setText(getString(R.string.pls_talk) + " " + secondsRemaining + getString(R.string.second));
                secondsRemaining--;
                speakHandle.postDelayed(this, 1000);
            } else {
                secondsRemaining = 15;
                mVolume = 0.0;
                mClient.unpublish(mMicrophoneTrack);
                // The shrink animation plays only when the panel is visible, but the panel ends up
                // invisible in both cases.
                if (voiceRl.getVisibility() == View.VISIBLE) {
                    AnimationHelper.scaleFromEdge(voiceRl, 1.0f, 0.0f, 300);
                }
                voiceRl.setVisibility(View.INVISIBLE);
                // Stops the volume animation loop, which otherwise reposts every 100 ms.
                voiceHandler.removeMessages(1);
                mToggleMuteButton.setImageResource(R.mipmap.microphone_disable);
            }
        }
    };

    //语音面板音量动画
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // A volume of 0.25 gives a scale of 1.25 and a horizontal shift of 39 px. A volume
                // of 0 returns the view to its rest size and position.
                float scale = (float) (mVolume + 1d);
                float x = (float) (mVolume * 156);
                voice_dynamic_view.animate().scaleX(scale).scaleY(scale).translationX(x).setDuration(100).start();
                voiceHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    };

}
