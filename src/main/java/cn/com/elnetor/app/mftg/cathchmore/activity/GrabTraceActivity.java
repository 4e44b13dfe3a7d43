package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.ble.BleRssiDevice;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabCheckDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabNetWorkDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabTrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.InfectGameOverDialog;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceMineTeamNotTraceOtherEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabUseJammerEvent;
import cn.com.elnetor.app.mftg.cathchmore.view.discussionavatar.DiscussionAvatarView;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.notification.NetBroadcastReceiver;
import cn.com.elnetor.app.mftg.util.BoundedQueue;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.CircleImageView;
import cn.com.elnetor.app.mftg.view.RoundProgressBar;
import cn.com.elnetor.app.mftg.view.WaveProgressView;
import cn.com.elnetor.app.mftg.view.dialog.GrabEquipTraceDialog;
import cn.com.elnetor.app.mftg.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.mftg.view.dialog.NetWorkTrackerDialog;
import cn.com.elnetor.app.mftg.view.dialog.OutLineDialog;
import cn.com.elnetor.app.mftg.view.dialog.SafeAreaDialog;
import cn.com.elnetor.app.mftg.view.dialog.SkillPropsDialog;
import cn.com.elnetor.app.mftg.view.dialog.TestClearDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceCheckDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.mftg.view.game.adapter.TraceMessageAdapter;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.Utils;
import cn.com.elnetor.app.mftg.receiver.NetChangeListener;
import com.bumptech.glide.Glide;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNRTCClient;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import com.danikula.videocache.HttpProxyCacheServer;
import org.json.JSONException;
import org.json.JSONObject;


import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import timer.CountdownTimer;
import android.content.BroadcastReceiver;
import android.view.KeyEvent;
import android.view.MotionEvent;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.elnetor.app.mftg.cathchmore.funbase.Beacon;
import cn.com.elnetor.app.mftg.util.AppConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNNetworkQualityListener;
import com.qiniu.droid.rtc.QNPublishResultCallback;
import com.qiniu.droid.rtc.QNRTCEventListener;
import java.util.ArrayList;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskDetailFragment;
import cn.com.elnetor.app.mftg.funbase.UserLocalData;
import cn.com.elnetor.app.mftg.util.LocationUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;
import com.qiniu.droid.rtc.QNAudioVolumeInfo;
import com.qiniu.droid.rtc.QNConnectionDisconnectedInfo;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNMediaRelayState;
import com.qiniu.droid.rtc.QNNetworkQuality;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.tencent.mmkv.MMKV;
import java.util.Iterator;
import android.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabCompassTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTasksListTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceCompassHelpFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceLocationTaskFinishFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceNewClueFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceRadarFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskCompassFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskHistoryFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTeamPackageFragment;
import cn.com.elnetor.app.mftg.service.MessageSyncManager;
import cn.com.elnetor.app.mftg.service.MessageSyncService;
import cn.com.elnetor.app.mftg.view.game.fragment.InterceptFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.LockListFragment;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import com.qiniu.droid.rtc.QNAudioQualityPreset;
import com.qiniu.droid.rtc.QNAudioScene;
import com.qiniu.droid.rtc.QNLogConfig;
import com.qiniu.droid.rtc.QNLogLevel;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.QNMicrophoneEventListener;
import com.qiniu.droid.rtc.QNRTC;
import com.qiniu.droid.rtc.QNRTCSetting;
import store.BundleStore;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.IntentFilter;
import cn.com.elnetor.app.mftg.funbase.NetChangeEvent;
import cn.com.elnetor.app.mftg.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.Story;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.PropActiveBean;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.dialog.LimitDialog;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabBreakRuleEvent;
import cn.com.elnetor.app.mftg.service.LocationService;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import java.util.Collections;
import java.util.Comparator;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import cn.com.elnetor.app.mftg.service.ServiceController;
import cn.com.elnetor.app.mftg.cathchmore.funbase.CatchFugitiveEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitiveBtnUnUseEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabRescue;
import cn.com.elnetor.app.mftg.cathchmore.funbase.InfectGameOverEvent;
import cn.com.elnetor.app.mftg.funbase.DismissRadarEvent;
import cn.com.elnetor.app.mftg.funbase.GameBorderStatusEvent;
import cn.com.elnetor.app.mftg.funbase.GeoFenceStatusEvent;
import cn.com.elnetor.app.mftg.funbase.GeofenceStatusEventBus;
import cn.com.elnetor.app.mftg.funbase.JumpFinishFragmentEvent;
import cn.com.elnetor.app.mftg.funbase.TraceMessageBean;
import cn.com.elnetor.app.mftg.receiver.NotificationReceiver;
import java.util.Set;
import android.app.Activity;
import android.os.SystemClock;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.InfectJoinTrackerEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.LockFugitiveEvent;
import android.app.Dialog;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabShowFugitiveListCardEvent;
import cn.com.elnetor.app.mftg.message.MessageActivity;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.view.dialog.InterceptTipDialog;
import android.os.Bundle;
import android.util.TypedValue;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import java.text.SimpleDateFormat;
import cn.com.elnetor.app.mftg.funbase.TTLocationBean;
import cn.com.elnetor.app.mftg.util.NavigationBarHelper;
import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.ThreadUtils;
import com.gyf.immersionbar.ImmersionBar;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceTeamStatus;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.RadarMantleEvent;
import cn.com.elnetor.app.mftg.funbase.SetDetectEvent;
import cn.com.elnetor.app.mftg.funbase.SetEavesdropEvent;
import cn.com.elnetor.app.mftg.funbase.SetJammerEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.BreakRuleEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.mftg.view.dialog.SafeAreaTipDialog;
import cn.com.elnetor.app.mftg.view.dialog.TrackerSafeAreaOpenTipDialog;
import com.blankj.utilcode.util.SpanUtils;
import java.io.File;
import android.Manifest;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.funbase.CheckEvent;
import cn.com.elnetor.app.mftg.funbase.DangerLevelEvent;
import cn.com.elnetor.app.mftg.funbase.FugitivesTrackerMarkersEvent;
import cn.com.elnetor.app.mftg.funbase.RepairStatusEvent;
import cn.com.elnetor.app.mftg.funbase.RequestRepairEvent;
import cn.com.elnetor.app.mftg.funbase.SafeAreaClosedEvent;
import cn.com.elnetor.app.mftg.funbase.SetBombEvent;
import cn.com.elnetor.app.mftg.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabLockFugitivesEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabNewTrackerJoinEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.mftg.funbase.JammerFinishEvent;
import timer.OnCountDownTimerListener;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GameEndBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabNewFugitiverJoinEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishScapeEvent;
import cn.com.elnetor.app.mftg.funbase.SocketConnectionEvent;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummaryEventBus;
import com.lxj.xpopup.core.BasePopupView;
import android.view.animation.TranslateAnimation;
import cn.com.elnetor.app.mftg.funbase.ShowScanBoxEvent;
import cn.com.elnetor.app.mftg.funbase.TraceMessageEvent;
import cn.com.elnetor.app.mftg.funbase.TraceMineStatusEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceMineEvent;

public class GrabTraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener,
        OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener,
        OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {


    /**
     * Any sender of this broadcast, or any filter for it, must use exactly this action string.
     */
    public static final String RECEIVER_ACTION = "location_in_background";
    public static int dialogNum;
    private static final String TAG = "RoomActivity";
    /**
     * Static two-element arrays shared by every instance, so a write from one instance is seen by
     * all.
     */
    public static int[] position = new int[2];
    public static int[] trackerPosition = new int[2];
    public static String fugitiveName;
    public static String fugitiveAvatar;
    public static int outLineTime;
    public static int violationsTime;
    /**
     * Held weakly so that this static field does not keep a destroyed activity alive.
     */
    private static WeakReference<GrabTraceActivity> instance;
    /**
     * The lint warning is suppressed, but this static field still keeps the fragment reachable
     * after the activity goes away, until it is replaced.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;
    private static LatLng msMyGPS;
    private static TripRankBean mRankBean;
    /**
     * Concurrent map, so it can be read and written from different threads. It rejects null keys
     * and values, and it is emptied whenever the voice room is switched.
     */
    private static Map<String, Double> voiceMap = new ConcurrentHashMap<>();
    private static LocationTaskBean mCurrentLocationTaskBean;
    private Date cTime;
    private Date endTime;
    private FragmentManager mFragmentManager;
    private CircleImageView ivInfo;
    private boolean isLocationEnable;
    private boolean isOfflineSuccess;
    private boolean isShowOutLineDialog;
    private boolean isShowRealLocationDialog;
    private boolean isUploadLocation;
    private TextView textTitle;
    private RelativeLayout rootView;
    private RecyclerView recyclerView;
    private ImageView backMap;
    private TraceLoadingDialog traceLoadingDialog;
    private TraceCheckDialog trackerBlueDialog;
    private GrabEquipTraceDialog equipNewdialog;
    private SkillPropsDialog skillPropsDialog;
    private GrabCheckDialog breakRuleDialog;
    private OutLineDialog outLineDialog;
    private TestClearDialog testClearDialog;
    private SafeAreaDialog safeAreaDialog;
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;
    private TextView progressTextTv;
    private TextView oidTv;
    private TextView triggerTrapCountTv;
    private TextView trace_time_finish_tv;
    private GrabNetWorkDialog netWorkDialog;
    private RoundProgressBar detectCountView;
    private TextView detectTv;
    private WaveProgressView detectWaveProgress;
    private RelativeLayout detectWaveProgressRl;
    private RoundProgressBar eavesdropCountView;
    private TextView eavesdropTv;
    private WaveProgressView eavesdropWaveProgress;
    private RelativeLayout eavesdropWaveProgressRl;
    private RoundProgressBar jammerCountView;
    private RelativeLayout jammerWaveProgressRl;
    private WaveProgressView jammerWaveProgress;
    private TextView jammer_tv;
    private ProgressBar tipProgress;
    private ImageView mToggleMuteButton;
    private ImageView jammer_iv;
    private ImageView detectIv;
    private ImageView eavesdropIv;
    private CountDownTimer detectTimer;
    private CountDownTimer eavesdropTimer;
    private CountDownTimer jammerTimer;
    private CountDownTimer safeAreaOpenTimer;
    private CountDownTimer safeAreaCloseTimer;
    private CountdownTimer traceMineTimer;
    /**
     * Message codes for this activity's handlers, kept distinct from one another.
     */
    private static final int SHOW_MARKER_NAME_MESSAGE = 1102;
    private static final int SHOW_TIP_MESSAGE_VIEW = 1104;
    private static final int SHOW_DILOG_MESSAGE_EQUIP = 1105;


    private ImageView catchedTipBacIv;
    private ImageView tipBacIv;
    private RelativeLayout catchedRl, center_right, center_right_content, center;
    private LinearLayout formalLl;
    private RelativeLayout tip_progress_dialog;
    private RelativeLayout voiceRl;
    private LinearLayout daviewLl;
    private TextView count_down_tv;
    private ProgressBar gameBorderProgress;
    private TextView gameBorderProgressTv;
    private int gameBorderStatus;
    private AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private HttpProxyCacheServer proxy;
    private BoundedQueue<Integer> lqueue;
    private ImageView scanGridIv;
    private ImageView radarIv;
    private TextView radarTv;
    private TextView daviewNum;
    private DiscussionAvatarView discussionAvatarView;
    private TextView bomb_num_tv;
    private TextView fugitives_package_tv;
    private RelativeLayout fugitives_package;
    private ImageView fugitives_package_iv;
    private TextView tracker_package_tv;
    private RelativeLayout tracker_package;
    private ImageView tracker_package_iv;
    private TextView tracker_tv1;
    private RelativeLayout tracker_intercept;
    private TextView socketStatusTv;
    private RelativeLayout tracker_radar;
    private RelativeLayout fugitives_message_rl;
    private RelativeLayout tracker_message_rl;
    private RelativeLayout message_content_rl;
    private RelativeLayout radarMantle;
    private int countMine;
    private RelativeLayout radarMantleRl;
    private TextView mine_tv1;
    private RelativeLayout mine_message_rl;
    private String fugitiveRoomToken;
    private String trackerRoomToken;
    private String fugitiveRoomId;
    private String trackerRoomId;
    private TextView catched_textInfo;
    private int batter;
    private QNMicrophoneAudioTrack mMicrophoneTrack;

    private TextView speakTimeTv;
    private LottieAnimationView arrow_white_left;
    private LottieAnimationView arrow_white_right;
    private ImageView mine_iv;
    private TextView mine_tv;
    private GrabTraceFragment traceFragment;
    private GrabUseJammerEvent useJammerEvent;
    private RelativeLayout infect_center_right_content;
    private RelativeLayout infect_center_right;
    private RelativeLayout infect_center_left_content;
    private RelativeLayout infect_center_left;
    private TextView infect_fugitive_num_tv;
    private TextView infect_tracker_num_tv;
    private InfectGameOverDialog infectGameOverDialog;
    private List<MessageTeamBean> mEquipNoticeList;
    private boolean isRegisterAppStatusChangedListener;

    private int mapStyle;//地图样式
    private RelativeLayout infoTipRl;
    private boolean isJoinRoomSuccess;

    private NetBroadcastReceiver netBroadcastReceiver;
    private GrabPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private GrabTrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;
    private TraceMessageAdapter mAdapter;
    private List<MessageBaseBean> messageList;
    private RelativeLayout detectRl;
    private RelativeLayout eavesdropRl;
    private RelativeLayout jammerRl;
    private RelativeLayout mineRl;
    private RelativeLayout mineContentRl;
    private RelativeLayout titleRl;
    private RelativeLayout bacRl;
    private View refreshLayout;
    private TextView rssiTv;
    private RelativeLayout game_border_rl;
    private ImageView game_border_iv;
    private RelativeLayout placeRl;
    private LinearLayout voiceInitializeRLl;
    private String traceBeginEndTime;
    private TextView bottomMsgTv;
    private TextView topMsgTv;
    private View voice_dynamic_view;
    private double mRssi;
    private double mVolume;

    private TextView tracker_num_tv;
    private RelativeLayout tracker_bottom_buttons;
    private RelativeLayout fugitives_bottom_buttons;

    private QNRTCClient mClient;
    private ImageView boom_red_iv;
    private ImageView danger_iv;
    private ImageView intercept_icon;
    private Animation danger_red_animation;
    private Animation danger_orange_animation;
    private GrabInterceptDialog interceptDialog;
    private int ibeaconType = 0;
    private boolean temphideBottomButtons;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread.
     */
    private Handler noNetHandler = new Handler();
    private NetWorkTrackerDialog netWorkTrackerDialog;

    /**
     * This is an anonymous inner Handler, so any delayed message still queued here keeps the
     * activity reachable until it runs or is removed.
     */
    private Handler tracemineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The drawable is loaded again on every 100 ms tick, so each flicker frame
                    // goes through Glide.
                    Glide.with(GrabTraceActivity.this).asGif().load(R.drawable.boomed_hua_ping).into(danger_iv);
                    // nextInt(30) gives 0 to 29, and % 26 folds 26 to 29 back onto 0 to 3, so f
                    // runs from 5 to 30 and the alpha from 0.05 to 0.30. Values 5 to 8 come up
                    // twice as often as the rest. For example, 27 becomes 1, f becomes 6, and the
                    // alpha is 0.06.
                    int f = new Random().nextInt(30) % 26 + 5;
                    danger_iv.setAlpha(f / 100.f);
                    // The message re-posts itself, so the flicker never stops on its own.
                    // Something outside this handler must remove message 1 to end it.
                    tracemineHandler.sendEmptyMessageDelayed(1, 100);
                    break;
                case 2://爆炸了
                    // The red overlay fades in over 1 s and then fades out over another 1 s. The
                    // fade-out starts only from the fade-in's end callback, so the two halves
                    // never overlap.
                    Animation animation = AnimationHelper.createFadeAnimation(0f, 1f, 1000);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            boom_red_iv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation fadeOutAnimation = AnimationHelper.createFadeAnimation(1f, 0f, 1000);
                            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The overlay is hidden only after the fade-out finishes, so
                                    // it stays visible for about 2 s in total.
                                    boom_red_iv.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            boom_red_iv.startAnimation(fadeOutAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    boom_red_iv.startAnimation(animation);
                    break;
            }
        }
    };
    private TextView testTv;
    private int showType = -1;
    private Handler updateLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A fix with either coordinate exactly 0 counts as no fix, and nothing is uploaded for
            // that tick.
            if (msMyGPS != null && msMyGPS.latitude != 0 && msMyGPS.longitude != 0) {

                if (myTraceTeamTrip != null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("traceType", traceType);
                        json.put("userName", myTraceTeamTrip.getData().getName());
                        json.put("oid", myTraceTeamTrip.getData().getOid());
                        json.put("tripId", getTrip().getId());
                        json.put("teamId", getMyTeam().getId());
                        // lockTrackerId starts at -1, and that value is what gets sent until it is
                        // changed.
                        json.put("lockTrackerId", lockTrackerId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestHelper.getInstance()
                            .uploadUserLocationAlt(
                                    getTrip().getId(),
                                    getMyTeam().getId(),
                                    UserInfoBean.getMyInfo().getId(),
                                    myTraceTeamTrip.getData().getImage(),
                                    System.currentTimeMillis(),
                                    String.format("%.6f", msMyGPS.latitude),
                                    String.format("%.6f", msMyGPS.longitude), json, GrabTraceActivity.this);
                }

            }


            // The re-post sits outside both null checks, so polling carries on once a second even
            // while there is no fix or no trip summary. Only removing message 1 from outside stops
            // it.
            updateLocationHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };
    private long radarMill;
    private long packageMill;
    private int boomed_id_status = -1;
    private Handler traceMineTeamNotTraceOtherHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a TrackersBean. Any other object, or a message with no obj, fails at
            // this cast or on the next line.
            GrabTraceMineTeamNotTraceOtherEvent.ActiondataBean.TrackersBean trackersBean =
                    (GrabTraceMineTeamNotTraceOtherEvent.ActiondataBean.TrackersBean) msg.obj;
            String mainLandImagePath = CommonUtil.getMainLandImagePath(trackersBean.getAvatar(), null, -1);
            XToastUtil.traceMineTeamNotTraceOtherEvent(GrabTraceActivity.this, mainLandImagePath,
                    trackersBean.getUsername(), trackersBean.getOid());
        }
    };
    private RequestCallback lockFugitiveGetQiNiuToken = new RequestCallback() {
        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }

        @Override
        public void onSuccess(String data, String url, int actionId) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Only code 0 is acted on. Any other code leaves the tokens, room ids and current
                // room untouched.
                if (jsonObject.optInt("code") == 0) {
                    // A token is overwritten only when its key is present, so a missing key keeps
                    // the earlier token.
                    if (jsonObject.has("trackerToken")) {
                        trackerRoomToken = jsonObject.optString("trackerToken");
                    }

                    if (jsonObject.has("fugitiveToken")) {
                        fugitiveRoomToken = jsonObject.optString("fugitiveToken");
                    }
                    // Room ids take the form tripId-teamId-suffix. With trip 12, team 3 and locked
                    // tracker 45 this gives "12-3-45". While lockTrackerId is still -1 it gives
                    // "12-3--1".
                    trackerRoomId = mTrip.getId() + "-" + myTeam.getId() + "-" + lockTrackerId;
                    // The fugitive room always ends in the fixed suffix 2, e.g. "12-3-2".
                    fugitiveRoomId = mTrip.getId() + "-" + myTeam.getId() + "-" + 2;
                    // The rejoin happens only if a client already exists, and this code assumes
                    // mMicrophoneTrack is set whenever mClient is. The old room is left first. Its
                    // volume entries are cleared so they do not mix with the new room's. The mic
                    // and its icon are reset to muted, and pending voice message 1 is dropped
                    // before joinRoom runs.
                    if (mClient != null) {
                        mClient.leave();
                        voiceMap.clear();
                        // Muted on every room switch, with the button icon set to match, so the
                        // user starts silent in the new room.
                        mMicrophoneTrack.setMuted(true);
                        mToggleMuteButton.setImageResource(R.mipmap.microphone_disable);
                        voiceHandler.removeMessages(1);
                        joinRoom();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Errors and bad network are ignored here, so the current voice room is kept.
        @Override
        public void onError(String error, String url, int actionId) {

        }

        @Override
        public void onBadNetwork(String url) {

        }
    };
    private TraceEquipBean.DataBean jammerEquipBeanData;
    private TraceEquipBean.DataBean detectEquipBeanData;
    private TraceEquipBean.DataBean eavesdropEquipBeanData;
    private TraceEquipBean.DataBean mineEquipBeanData;
    private float accuracy;
    private BluetoothAdapter blueToothadapter;
    private String detectCooling;
    private String detectOver;
    private String hideCooling;
    private String hideOver;
    private String wiretapCooling;
    private String wiretapOver;
    private int mCreatedType;
    private String macAddress;
    private int saftyTime;
    private long startScanedTime;
    private String terrainDiff;
    private int uploadIbeaconFlag;
    private int jammerStatus = -1;
    private int detectStatus = -1;
    private int eavesdropStatus = -1;
    private int traceType = 0;
    private final Ble<BleRssiDevice> ble = Ble.getInstance();
    private int fugitivesRssi = 85;
    private int trackRssi = 75;
    private int progress = 1;
    private int totalProgress = 60;
    private int dangerLevel = -1;
    public int oldOutLineTime = -1;

    private Runnable noNetRunnable = new Runnable() {
        @Override
        public void run() {
            // Only trace types 1 and 2 show a dialog; any other value does nothing.
            if (traceType == 1) {
                if (netWorkDialog == null) {
                    netWorkDialog = new GrabNetWorkDialog(GrabTraceActivity.this);
                }
                if (!netWorkDialog.isShowing()) {
                    netWorkDialog.show();
                }
                // Consuming Back keeps the dialog open until the user acts on it; the listener is
                // set again on every run.
                netWorkDialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                });
            } else if (traceType == 2) {
                // The intercept dialog is dropped only if it is showing; the network dialog then
                // takes its place.
                if (interceptDialog != null) {
                    if (interceptDialog.isShowing()) {
                        interceptDialog.dismiss();
                        interceptDialog = null;
                    }
                }
                if (netWorkTrackerDialog == null) {
                    netWorkTrackerDialog = new NetWorkTrackerDialog(GrabTraceActivity.this, new NetWorkTrackerDialog.OnCheckNetListener() {
                        @Override
                        public void OnCheckNetClick() {
                            // Dismiss before checking so the reused dialog can be shown again by
                            // the next run.
                            netWorkTrackerDialog.dismiss();
                            checkNetWork();
                        }
                    });
                }
                if (!netWorkTrackerDialog.isShowing()) {
                    netWorkTrackerDialog.show();
                }
                netWorkTrackerDialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                });
            }

        }
    };

    private BleScanCallback<BleRssiDevice> scanCallback = new BleScanCallback<BleRssiDevice>() {

        @Override
        public void onScanFailed(int assigned) {
            super.onScanFailed(assigned);
            LogUtils.e("RoomActivity", "onScanFailed: " + assigned);
            RequestHelper.baseUrl.equalsIgnoreCase("https://dev.example/");
            // Any other failure code is only logged.
            if (assigned == 2000) {//初始化失败
                XToastUtil.showTraceTextLongToast(GrabTraceActivity.this, getString(R.string.bluetooth_search_fail));
                LogUtils.e("手环搜索", "蓝牙搜索服务初始化失败");
            } else if (assigned == 2006) {//无位置权限
                XToastUtil.showTraceTextLongToast(GrabTraceActivity.this, getString(R.string.pls_open_bluetooth));
                LogUtils.e("手环搜索", "无位置权限");
            }
        }


        @Override
        public void onStop() {
            super.onStop();
            LogUtils.e("onStop: ");

            // Runs searchIbeRunnable 5 seconds after every scan stop.
            searchIbeHandler.postDelayed(searchIbeRunnable, 5_000L);
        }

        @Override
        public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
            // Holds the library's locker so the shared static map and queue are not read while
            // other code holding the same lock changes them.
            synchronized (ble.getLocker()) {
                if (fugitibeIbeaconBeanMap == null || fugitibeIbeaconBeanMap.size() == 0) {
                    return;
                }
                //判断集合中当前MAC地址是否存在,不存在就结束
                if (fugitibeIbeaconBeanMap.containsKey(device.getBleAddress().toUpperCase())) {

                    if (traceType == 1) {
                        SPUtils.getInstance("noOpenIbeacon").put("noOpenIbeacon", true);//对键值对进行储存

                    }
                    FugitibeIbeaconBean fugitibeIbeaconBean = fugitibeIbeaconBeanMap.get(device.getBleAddress().toUpperCase());
                    // Every address in the map feeds the same queue, so the average spans all of
                    // them, not only macAddress.
                    lqueue.offer(Math.abs(rssi));

                    double averRssi = 0;
                    for (Integer rssis : lqueue.getQueue()) {
                        averRssi += rssis;
                    }
                    // Average of the absolute RSSI values in the queue, e.g. 60, 70 and 80 give
                    // 70.00.
                    averRssi = averRssi / lqueue.size();

                    rssiTv.setText(String.format("%.2f", averRssi));

                    if (device.getBleAddress().equalsIgnoreCase(macAddress)) {
                        try {
                            Beacon beacon = new Beacon(scanRecord);
                            String str = "" + beacon;
                            str = str.substring(str.indexOf(":") + 1, str.indexOf("postParse")).trim();

                            if (str.contains("160318")) {
                                // 从广播数据中解析电量
                                String subStr = str.substring(str.indexOf("0318") + 4);
                                // Battery is two hex characters at offsets 26 to 27 after "0318",
                                // so "5A" gives 90; a shorter string or non-hex text throws and is
                                // caught below.
                                batter = Integer.parseInt(subStr.substring(26, 28), 16);
                            }
                            mRssi = rssi;
                            //判断MAC地址在之前是否被扫描到过
                            long setTime = fugitibeIbeaconBean.getStartScanedTime();
                            long surplusTime = TimeUtils.getNowMills() - setTime;
                            if (setTime != 0 && ((surplusTime) > AppConstants.timeoutMillis)) {
                                //上传ibeacon信息
                                uploadIbeaconInfo(3);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // containsKey can still yield a null value if null was stored under the key.
                    if (fugitibeIbeaconBean != null) {
                        // The cast truncates, so an average of 70.67 is stored as 70.
                        fugitibeIbeaconBean.setRssi((int) averRssi);
                        fugitibeIbeaconBean.setStartScanedTime(TimeUtils.getNowMills());
                    }
                }
            }
        }
    };
    Handler searchIbeHandler = new Handler();

    public interface MyTouchListener {
        public boolean onTouchEvent(MotionEvent event);
}

    // 语音通道部分
    private int secondsRemaining = 15;
    private Handler speakHandle = new Handler();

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
                breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> backKeyBreakRule1(dialog, keyCode, event));
            } else {
                // Every traceType other than 1 lands here and uses the simpler TraceCheckDialog.
                if (trackerBlueDialog == null) {
                    trackerBlueDialog = new TraceCheckDialog(this, mTrip, myTeam, 2);
                }
                if (!trackerBlueDialog.isShowing()) {
                    trackerBlueDialog.show();
                }
                trackerBlueDialog.setOnKeyListener((dialog, keyCode, event) -> isBackKeyBluetooth1(dialog, keyCode, event));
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
                breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> backKeyBreakRule2(dialog, keyCode, event));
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
        com.blankj.utilcode.util.ThreadUtils.getIoPool().execute(() -> refreshNetWorkState());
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
        return null;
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
    /**
     * Any value of 0 or below means no tracker is locked.
     */
    private long lockTrackerId = -1L;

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

    /**
     * Shows the detect cooldown from the stored start time up to coolingTime. Both times are
     * strings; those longer than 23 characters go through StringUtils.formatTime before parsing.
     */
    private void setDetectCooling(String coolingTime) {
        String startTimeStr = SPUtils.getInstance("DETECT_HIDE_START").getString("DETECT_HIDE_START");
        long startTime;
        if (startTimeStr.length() > 23) {
            startTime = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(startTimeStr));
        } else {
            startTime = TimeUtils.string2Millis(startTimeStr);
        }
        final long beginTime = startTime;
        long endTime = 0;
        if (coolingTime.length() > 23) {
            endTime = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(coolingTime));

        } else {
            endTime = TimeUtils.string2Millis(coolingTime);
        }
        // Seconds already elapsed since the start. This can be negative if the stored start lies
        // after the current time.
        int startProgress = (int) ((TimeUtils.getNowMills() - beginTime) / 1000);
        // Remaining milliseconds. If the cooldown has already ended this is zero or less, and
        // CountDownTimer then calls onFinish straight from start() without any tick.
        final long endCooling = (endTime - TimeUtils.getNowMills());
        // Whole cooldown length. Dividing by 1000 makes it the wave maximum in seconds, e.g. a
        // 300000 ms cooldown gives 300.
        final long max = (endTime - beginTime);
        // A one-element array so the anonymous timer can advance the counter. It counts ticks, not
        // clock time.
        final int[] temp = {startProgress};

        detectWaveProgressRl.setVisibility(View.VISIBLE);
        detectWaveProgress.setVisibility(View.VISIBLE);
        detectWaveProgress.setWaveColor("#99242E47");
        detectWaveProgress.setMaxProgress((int) (max / 1000));
        detectWaveProgress.setCurrent(startProgress, "");
        detectTimer = new CountDownTimer(endCooling, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The counter is raised before it is drawn, so the first tick shows startProgress
                // + 1.
                temp[0]++;
                // Values outside 0..max seconds are not drawn, which keeps the wave within its
                // range when the start time was negative or the ticks overrun.
                if (temp[0] >= 0 && temp[0] <= (int) (max / 1000)) {
                    detectWaveProgress.setCurrent(temp[0], "");
                }
                // Days and hours are folded into the minutes field, not shown separately. For
                // example, 90061000 ms is 1 day 1 h 1 min 1 s and shows "1501:01", and 3725000 ms
                // shows "62:05".
                long day = (millisUntilFinished / 3600000) / 24;
                long hour = (millisUntilFinished - day * 3600000 * 24) / 3600000;
                long minute = (millisUntilFinished - day * 3600000 * 24 - hour * 3600000) / 60000;
                long second = (millisUntilFinished - day * 3600000 * 24 - hour * 3600000 - minute * 60000) / 1000;
                String tempSecond;
                if (second > 9) {
                    tempSecond = String.valueOf(second);
                } else {
                    tempSecond = "0" + second;
                }
                if (day > 0) {
                    detectTv.setText(day * 24 * 60 + hour * 60 + minute + ":" + tempSecond);
                } else {
                    if (hour > 0) {
                        detectTv.setText(hour * 60 + minute + ":" + tempSecond);
                    } else {
                        // Only values under an hour pad the minutes to two digits, e.g. 65000 ms
                        // shows "01:05".
                        if (minute > 9) {
                            detectTv.setText(minute + ":" + tempSecond);
                        } else {
                            detectTv.setText("0" + minute + ":" + tempSecond);

                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                detectStatus = 0;
                detectTv.setText(R.string.detect);
                detectWaveProgressRl.setVisibility(View.GONE);
                detectWaveProgress.setVisibility(View.GONE);
            }
        };

        // The status is set before start() so that an immediate onFinish for an elapsed cooldown
        // can reset it to 0 afterwards.
        detectStatus = 2;
        detectTimer.start();
    }

    /**
     * Same steps as setDetectCooling, using the eavesdrop start key, label and wave.
     */
    private void setEavesdropCooling(String coolingTime) {
        String startTimeStr = SPUtils.getInstance("EAVESDROP_COOLING_START").getString("EAVESDROP_COOLING_START");
        long startTime;
        if (startTimeStr.length() > 23) {
            startTime = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(startTimeStr));
        } else {
            startTime = TimeUtils.string2Millis(startTimeStr);
        }
        final long beginTime = startTime;
        long endTime = 0;
        if (coolingTime.length() > 23) {
            endTime = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(coolingTime));

        } else {
            endTime = TimeUtils.string2Millis(coolingTime);
        }
        int startProgress = (int) ((TimeUtils.getNowMills() - beginTime) / 1000);
        final long endCooling = (endTime - TimeUtils.getNowMills());
        final long max = (endTime - beginTime);
        final int[] temp = {startProgress};

        eavesdropWaveProgressRl.setVisibility(View.VISIBLE);
        eavesdropWaveProgress.setVisibility(View.VISIBLE);
        eavesdropWaveProgress.setWaveColor("#99242E47");
        eavesdropWaveProgress.setMaxProgress((int) (max / 1000));
        eavesdropWaveProgress.setCurrent(startProgress, "");
        eavesdropTimer = new CountDownTimer(endCooling, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                temp[0]++;
                if (temp[0] >= 0 && temp[0] <= (int) (max / 1000)) {
                    eavesdropWaveProgress.setCurrent(temp[0], "");
                }
                long day = (millisUntilFinished / 3600000) / 24;
                long hour = (millisUntilFinished - day * 3600000 * 24) / 3600000;
                long minute = (millisUntilFinished - day * 3600000 * 24 - hour * 3600000) / 60000;
                long second = (millisUntilFinished - day * 3600000 * 24 - hour * 3600000 - minute * 60000) / 1000;
                String tempSecond;
                if (second > 9) {
                    tempSecond = String.valueOf(second);
                } else {
                    tempSecond = "0" + second;
                }
                if (day > 0) {
                    eavesdropTv.setText(day * 24 * 60 + hour * 60 + minute + ":" + tempSecond);
                } else {
                    if (hour > 0) {
                        eavesdropTv.setText(hour * 60 + minute + ":" + tempSecond);
                    } else {
                        if (minute > 9) {
                            eavesdropTv.setText(minute + ":" + tempSecond);
                        } else {
                            eavesdropTv.setText("0" + minute + ":" + tempSecond);

                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                eavesdropStatus = 0;
                eavesdropTv.setText(R.string.eavesdrop);
                eavesdropWaveProgressRl.setVisibility(View.GONE);
                eavesdropWaveProgress.setVisibility(View.GONE);
            }
        };

        // This must stay before start(), for the same reason as the detect status.
        eavesdropStatus = 2;
        eavesdropTimer.start();
    }

    /**
     * 0 ---黄色闪动
     * 1 ---红色闪动
     * 2 ---灰色不闪动
     */
    private void setFlickerAnimation(ImageView imageView, int state) {
        if (state == 0) {
            dangerLevelHandler.sendEmptyMessage(2);
            imageView.setImageResource(R.mipmap.danger_orange);
            if (danger_orange_animation == null) {
                // Fades between full and 20% opacity, reversing forever. At 500 ms per leg one
                // full pulse takes 1 s.
                danger_orange_animation = new AlphaAnimation(1.0f, 0.2f);
                danger_orange_animation.setDuration(500);
                danger_orange_animation.setInterpolator(new LinearInterpolator());
                danger_orange_animation.setRepeatCount(Animation.INFINITE);
                danger_orange_animation.setRepeatMode(Animation.REVERSE);
            }
            imageView.setAnimation(danger_orange_animation);
        } else if (state == 1) {
            dangerLevelHandler.sendEmptyMessage(1);
            imageView.setImageResource(R.mipmap.danger_red);
            if (danger_red_animation == null) {
                danger_red_animation = new AlphaAnimation(1.0f, 0.2f);
                // At 250 ms per leg, red pulses twice as fast as orange.
                danger_red_animation.setDuration(250);
                danger_red_animation.setInterpolator(new LinearInterpolator());
                danger_red_animation.setRepeatCount(Animation.INFINITE);
                danger_red_animation.setRepeatMode(Animation.REVERSE);
            }
            imageView.setAnimation(danger_red_animation);
        } else if (state == 2) {

            // Both cached animations are cancelled and dropped, so the next flashing state builds
            // a fresh one.
            if (danger_orange_animation != null) {
                danger_orange_animation.cancel();
                danger_orange_animation = null;
            }

            if (danger_red_animation != null) {
                danger_red_animation.cancel();
                danger_red_animation = null;
            }

            imageView.setImageResource(R.mipmap.catched_grey);
        }

    }

    /**
     * Same steps as setDetectCooling, using the jammer start key, label and wave.
     */
    private void setJammerCooling(String coolingTime) {

        String startTimeStr = SPUtils.getInstance("JAMMER_HIDE_START").getString("JAMMER_HIDE_START");
        long startTime;
        if (startTimeStr.length() > 23) {
            startTime = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(startTimeStr));
        } else {
            startTime = TimeUtils.string2Millis(startTimeStr);
        }
        final long beginTime = startTime;
        long endTime = 0;
        if (coolingTime.length() > 23) {
            endTime = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(coolingTime));

        } else {
            endTime = TimeUtils.string2Millis(coolingTime);
        }
        int startProgress = (int) ((TimeUtils.getNowMills() - beginTime) / 1000);
        final long endCooling = (endTime - TimeUtils.getNowMills());
        final long max = (endTime - beginTime);
        final int[] temp = {startProgress};

        jammerWaveProgressRl.setVisibility(View.VISIBLE);
        jammerWaveProgress.setVisibility(View.VISIBLE);
        jammerWaveProgress.setWaveColor("#99242E47");
        jammerWaveProgress.setMaxProgress((int) (max / 1000));
        jammerWaveProgress.setCurrent(startProgress, "");
        jammerTimer = new CountDownTimer(endCooling, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                temp[0]++;
                if (temp[0] >= 0 && temp[0] <= (int) (max / 1000)) {
                    jammerWaveProgress.setCurrent(temp[0], "");
                }

                long day = (millisUntilFinished / 3600000) / 24;
                long hour = (millisUntilFinished - day * 3600000 * 24) / 3600000;
                long minute = (millisUntilFinished - day * 3600000 * 24 - hour * 3600000) / 60000;
                long second = (millisUntilFinished - day * 3600000 * 24 - hour * 3600000 - minute * 60000) / 1000;
                String tempSecond;
                if (second > 9) {
                    tempSecond = String.valueOf(second);
                } else {
                    tempSecond = "0" + second;
                }
                if (day > 0) {
                    jammer_tv.setText(day * 24 * 60 + hour * 60 + minute + ":" + tempSecond);
                } else {
                    if (hour > 0) {
                        jammer_tv.setText(hour * 60 + minute + ":" + tempSecond);
                    } else {
                        if (minute > 9) {
                            jammer_tv.setText(minute + ":" + tempSecond);
                        } else {
                            jammer_tv.setText("0" + minute + ":" + tempSecond);

                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                jammerStatus = 0;
                jammer_tv.setText(R.string.invisible);
                jammerWaveProgressRl.setVisibility(View.GONE);
                jammerWaveProgress.setVisibility(View.GONE);
            }
        };

        // This must stay before start(), for the same reason as the detect status.
        jammerStatus = 2;
        jammerTimer.start();
    }

    /**
     * Queues a notice. Notices that arrive while message 1105 is still pending add to the list
     * without sending another message, so a burst within 200 ms shares one message.
     */
    private void setNewEquipDialog(MessageTeamBean messageTeam) {
        if (mEquipNoticeList == null) {
            mEquipNoticeList = new ArrayList<>();
        }
        mEquipNoticeList.add(messageTeam);
        if (mEquipNoticeList != null && mEquipNoticeList.size() > 0) {
            if (!mActivityHandler.hasMessages(1105)) {
                mActivityHandler.sendEmptyMessageDelayed(1105, 200);
            }
        }

    }

    public static void setTripRank(TripRankBean kc_rankBean) {
        mRankBean = kc_rankBean;
    }


    /**
     * The dialog is created once and reused, and its buttons get new listeners on every call. It
     * cannot be dismissed by back or by an outside touch, so the user must pick a button.
     */
    private void showClearTestDialog() {
        if (testClearDialog == null) {
            testClearDialog = new TestClearDialog(GrabTraceActivity.this);
        }
        testClearDialog.setCancelable(false);
        testClearDialog.setCanceledOnTouchOutside(false);

        TextView textView = (TextView) testClearDialog.findViewById(R.id.text);
        Button okBtn = (Button) testClearDialog.findViewById(R.id.ok_btn);
        Button clearBtn = (Button) testClearDialog.findViewById(R.id.clear_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK keeps the data and closes this activity.
                testClearDialog.dismiss();
                GrabTraceActivity.this.finish();
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog cannot be cancelled while the LEAVE request for myTeam and
                // mTrip runs, and this activity receives the result.
                if (traceLoadingDialog == null) {
                    traceLoadingDialog = new TraceLoadingDialog(GrabTraceActivity.this);
                }
                traceLoadingDialog.setCancelable(false);
                traceLoadingDialog.setCanceledOnTouchOutside(false);
                if (!traceLoadingDialog.isShowing()) {
                    traceLoadingDialog.show();
                }
                RequestHelper.getInstance().teamActionAsync("LEAVE", myTeam, mTrip, GrabTraceActivity.this);
            }
        });

        textView.setText(R.string.keep_test_data);
        testClearDialog.show();
    }

    /**
     * An empty equip name becomes "", so the texts below never contain a null name.
     */
    private void showEquipIcon(MessageTeamBean mtb, EquipBean equip) {
        String equipName = "";
        SpannableStringBuilder ssb = null;
        String path = "";

        if (!StringUtils.isEmpty(equip.name)) {
            equipName = equip.name;
        } else {
            equipName = "";
        }
        if (mtb != null) {
            // For "equip", the three spans cover the leading tip, the name and the trailing tip.
            if ("equip".equals(mtb.getActiondata().action)) {
                String tip1 = getString(R.string.tips_compound_new_equip);
                String tip2 = tip1 + equipName;
                String tip3 = tip2 + getString(R.string.tips_compound_get_new_equip);
                ssb = new SpannableStringBuilder(tip3);
                ssb.setSpan(new ForegroundColorSpan(0xff1D2B3C), 0, tip1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(0xff1D2B3C), tip1.length(), tip2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(0xff1D2B3C), tip2.length(), tip3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if ("equipuse".equals(mtb.getActiondata().action)) {
                String tip1 = getString(R.string.tips_equip_exchanged) + " " + equipName;
                ssb = new SpannableStringBuilder(tip1);
                ssb.setSpan(new ForegroundColorSpan(0xff1D2B3C), 0, equipName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(0xff1D2B3C), equipName.length(), tip1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The use path is built from the team id, trip id and equip id. It is handed to
                // PopupUtils with type 3 and posted on the EventBus as a PropActiveBean.
                path = "api/mobile/teamEquips/use/" + mTrip.getMyTeamId() + "/" + mTrip.getId() + "/" + equip.id;
                PopupUtils.updateDialogs(3,path);
                EventBus.getDefault().post(new PropActiveBean(path));
            }
        }
        // ssb is set only when mtb is non-null and its action is "equip" or "equipuse", so mtb
        // cannot be null below. Any other action shows no toast.
        if (ssb != null) {
            int nums = 0;
            // A compound result always counts as one item. Otherwise the action's nums is used,
            // and only a positive count gets a sign: 3 shows "+3", 0 shows "0", -2 shows "-2".
            if (mtb.getActiondata().compoundid > 0) {
                nums = 1;
            } else {
                nums = mtb.getActiondata().nums;
            }
            XToastUtil.showPlotToast(GrabTraceActivity.this, 3, 2, equip.getEquipIcon(equip.getIntType()), CommonUtil.getImagePath(equip.getCoverImg(), null, -1), nums > 0 ? "+" + nums : String.valueOf(nums));
        }
    }

    /**
     * Passes true as the first argument of the four-argument overload.
     */
    private void showFragment(String tag, boolean isAnimatorForward, Object... arguments) {
        showFragment(true, tag, isAnimatorForward, arguments);
    }

    private void showLimitDialog() {
        // Test teams are asked at most once per activity instance. Other teams get the real
        // location limit turned on without a prompt.
        if (myTeam.getTest()) {
            if (!isShowRealLocationDialog) {
                showRealLocationDialog();
                // The flag is set after the dialog is shown, and the dialog itself is
                // non-blocking, so later calls skip it while it is still open.
                isShowRealLocationDialog = true;
            }
        } else {
            BundleStore.getInstance().realLocationLimited = true;
        }
    }

    private void showRealLocationDialog() {
        // A new dialog is made on each call. It cannot be cancelled, so one of the two buttons
        // sets realLocationLimited; both buttons play sound 1 first.
        final LimitDialog limitDialog = new LimitDialog(GrabTraceActivity.this);
        limitDialog.setCancelable(false);
        limitDialog.setNeedConfirm(true);
        limitDialog.setDialogButtonText(getString(R.string.msg_location_limit_on),
                getString(R.string.msg_location_limit_off));
        limitDialog.uploadData(getString(R.string.msg_location_limit_set), null, 0, true);
        limitDialog.setOnTipClickListener(new LimitDialog.OnTipClickListener() {
            @Override
            public void onGreenButtonClick() {

                SoundManager.getInstance(GrabTraceActivity.this).playSound(1);
                BundleStore.getInstance().realLocationLimited = false;
            }

            @Override
            public void onWhiteButtonClick() {
                SoundManager.getInstance(GrabTraceActivity.this).playSound(1);
                BundleStore.getInstance().realLocationLimited = true;
            }
        });
        limitDialog.show();
    }

    private void showSkillDialog(TraceEquipBean.DataBean dataBean) {
        // Each call replaces the previous skillPropsDialog reference with a new dialog.
        skillPropsDialog = new SkillPropsDialog(GrabTraceActivity.this, dataBean);
        if (!skillPropsDialog.isShowing()) {
            skillPropsDialog.show();
        }
    }
    public static boolean isCatchLockerFugitive = false;//是否抓藏匿者
    private TraceTeamTripSummary myTraceTeamTrip = null;

    /**
     * 显示任务背包装备
     */
    private void showTaskEquipTip(final MessageTeamBean bean) {
        if (bean.getActiondata() == null) return;
        // Only equip and equipuse actions lead to an equipment lookup; all others return here.
        if (!bean.getAction().equals("equip") && !bean.getAction().equals("equipuse"))
            return;
        long compoundid = 0;
        // The first entry of getids takes priority over compoundid. A result of 0 means no
        // equipment to look up.
        if (bean.getActiondata().getids != null && bean.getActiondata().getids.size() != 0) {
            compoundid = bean.getActiondata().getids.get(0);
        } else if (bean.getActiondata().compoundid != 0) {
            compoundid = bean.getActiondata().compoundid;
        }
        if (compoundid == 0 || mTrip == null || myTeam == null) return;
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onRequest(String api, boolean started, boolean silent) {

            }

            @Override
            public void onSuccess(String data, String api, int actionId) {
                EquipBean equipBean = TasktourApplication.getGson().fromJson(data, EquipBean.class);
                showEquipIcon(bean, equipBean);
            }

            @Override
            public void onBadNetwork(String path) {

            }

            @Override
            public void onError(String message, String api, int actionId) {

            }
        };
        // The current fragment is refreshed before the request, except on the task detail page.
        if (currentFragment != null && !(currentFragment instanceof GrabTraceTaskDetailFragment)) {
            currentFragment.refreshData();
        }
        RequestHelper.getInstance().getTeamEquip(mTrip, myTeam, compoundid, callback);
    }

    private void showTaskIcon(TraceEquipBean.DataBean equipBean) {
        if (equipBean == null) return;
        // mTrip must be set before this call, since its play model and model id go to the dialog.
        equipNewdialog = new GrabEquipTraceDialog(this, equipBean, traceType, mTrip.getTracePlayModelType(), mTrip.getMyTripModelId());
        equipNewdialog.setOnCancelListener(dialog -> {
        });
        equipNewdialog.setOnEquipItemClickListener(new GrabEquipTraceDialog.OnEquipItemClickListener() {
            @Override
            public void OnEquipItemClick(String title) {
            }
        });
        equipNewdialog.show();
        showLimitDialog();
    }

    private void syncAndShowExchangeEquipTip(final MessageTeamBean bean) {
        showTipViews(bean);
    }

    //task answer 需要显示的信息
    private void showTaskSyncAnswerTip(UserLocalData localData) {
        // Story answers produce no toast.
        if ("STORY".equalsIgnoreCase(localData.getType())) return;
        String msg = localData.getTasktitle();
        if (StringUtils.isEmpty(msg)) {
            msg = getString(R.string.skip_new_task);
        }
        // Only ignore and finish wrap the title in a phrase. Other actions show the title or the
        // fallback text as it is.
        if ("ignore".equals(localData.getAction())) {
            msg = getString(R.string.skip_task, msg);
        } else if ("finish".equals(localData.getAction())) {
            msg = getString(R.string.finish_task, msg);
        }

        XToastUtil.showNormalCompleteTaskToast(this, 3, CommonUtil.getMainLandImagePath(localData.getAvater(), null, -1), localData.getAnsweruser(), msg, String.valueOf(localData.getScore()));
    }

    private void startScan() {
        try {
            // Stopping first also removes any pending search runnable, so only one scan callback
            // stays registered.
            stopScan();
            ble.startScan(scanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopScan() {
        searchIbeHandler.removeCallbacks(searchIbeRunnable);
        if (ble.isScanning()) {
            ble.stopScan();
            ble.cancelCallback(scanCallback);
        }
    }

    //展示任务点(消息点)
    private void showTipViews(MessageBaseBean bean) {
        //如果当前点为出题状态不显示相同的点
        if (bean instanceof MessageTeamBean) {
            // A team message for the story now being asked is skipped, matched case-insensitively
            // on story id. Its actiondata must be non-null here.
            String storyViewId = getCurrentStoryId();
            if (storyViewId != null && storyViewId.equalsIgnoreCase(((MessageTeamBean) bean).getActiondata().storyId)) {
                return;
            }
        }
        if (messageList == null) {
            messageList = new ArrayList<>();
        }
        // Duplicates are found with equals, so the same bean queued twice shows once.
        if (!messageList.contains(bean)) {
            messageList.add(bean);
        }
        //排个序，把 UserLocalData 放到 MessageTeamBean 前面
        Collections.sort(messageList, new Comparator<MessageBaseBean>() {
            @Override
            public int compare(MessageBaseBean o1, MessageBaseBean o2) {
                if (o1 instanceof MessageTeamBean && o2 instanceof UserLocalData) {
                    return 1;
                } else if (o1 instanceof UserLocalData && o2 instanceof MessageTeamBean) {
                    return -1;
                }
                return 0;
            }
        });
        // At most one display message is pending at a time. Tips arriving within the 1500 ms delay
        // are shown together from the sorted list.
        if (!mActivityHandler.hasMessages(1104)) {
            mActivityHandler.sendEmptyMessageDelayed(1104, 1500);
        }
    }

    private void showTripFinishOrTripEndDialog(int type) {
        // Only this type in trace type 1 marks the trip finished. Every other pairing leaves the
        // trip unchanged.
        if (type == 10000 && traceType == 1) {
            mTrip.setFinish(true);
        }
    }


    // 状态变化时上传 iBeacon 信息，无网络或上传失败时离线保存
    private void uploadIbeaconInfo(int uploadIbeaconFlag) {
        // Uploads only when the status differs from the last one seen, so repeats of one status
        // send nothing. The field starts at 0, so a first call with status 0 is also dropped. The
        // new status is stored before the request goes out, so a failed upload is not retried
        // here; it is saved offline instead.
        if (uploadIbeaconFlag == this.uploadIbeaconFlag) return;
        this.uploadIbeaconFlag = uploadIbeaconFlag;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", UserInfoBean.getMyInfo().getId());
            jsonObject.put("tripId", getTrip().getId());
            jsonObject.put("macAddress", macAddress);
            jsonObject.put("batter", batter);
            jsonObject.put("status", uploadIbeaconFlag);
            jsonObject.put("time", TimeUtils.getNowString());
            jsonObject.put("rssi", mRssi);
            jsonObject.put("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
            jsonObject.put("os", "Android");
            jsonObject.put("osVersion", "Android " + DeviceUtils.getSDKVersionName() + " level " + DeviceUtils.getSDKVersionCode());
            jsonObject.put("appVersion", AppUtils.getAppVersionName() + " " + AppUtils.getAppVersionCode());
            // The single record is wrapped in an array so that live uploads and offline batches go
            // to the same endpoint in the same shape.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            // With no network the record is only kept offline. uploadOfficeBeaconInfo sends it
            // later once the network is back.
            if (!NetworkUtils.isConnected()) {
                saveOfficeIbeaconInfo(jsonObject);
                return;
            }
            RequestHelper.getInstance().saveTraceIbeacons(jsonArray, new RequestCallback() {
                @Override
                public void onRequest(String api, boolean started, boolean silent) {

                }

                @Override
                public void onSuccess(String data, String api, int actionId) {
                    LogUtils.e(data);
                }

                @Override
                public void onBadNetwork(String path) {
                    // Bad network and server errors both fall back to the offline copy, so a
                    // status change is kept even when this upload fails.
                    saveOfficeIbeaconInfo(jsonObject);
                }

                @Override
                public void onError(String message, String api, int actionId) {
                    saveOfficeIbeaconInfo(jsonObject);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadOfficeBeaconInfo() {
        if (isOfflineSuccess) return;
        if (!NetworkUtils.isConnected()) return;
        // The offline key pairs trip id and user id, e.g. trip 12 and user 34 give "12_34", so
        // each trip and user has its own batch.
        String str = SPUtils.getInstance("grabOfficeBeaconInfo").getString(
                mTrip.getId() + "_" + UserInfoBean.getMyInfo().getId());
        if (!"".equals(str)) {
            try {
                // Set before the request and cleared on every outcome, this flag keeps a second
                // batch upload from starting while one is in flight.
                isOfflineSuccess = true;
                JSONArray jsonArray = new JSONArray(str);
                RequestHelper.getInstance().saveTraceIbeacons(jsonArray, new RequestCallback() {
                    @Override
                    public void onRequest(String api, boolean started, boolean silent) {

                    }

                    @Override
                    public void onSuccess(String data, String api, int actionId) {
                        isOfflineSuccess = false;
                        SPUtils.getInstance("grabOfficeBeaconInfo").clear();
                    }

                    @Override
                    public void onBadNetwork(String path) {
                        isOfflineSuccess = false;
                    }

                    @Override
                    public void onError(String message, String api, int actionId) {
                        isOfflineSuccess = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                isOfflineSuccess = false;
            }
        }
    }


    private void startLocationService() {
        getApplicationContext().startService(new Intent(this, LocationService.class));
        ServiceController.getInstance().start(this.getApplicationContext());
    }

    private void stopLocationService() {
        sendBroadcast(cn.com.elnetor.app.mftg.service.Utils.getStopLocationIntent());
    }

    private void stopPlayFromRawFile() {
        SoundPlayer2.stop();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BreakRuleEvent(final GrabBreakRuleEvent event) {
        GrabBreakRuleEvent.ActiondataBean bean = event.getActiondata();
        if (myTeam == null) return;
        long tripId = mTrip.getId();
        long teamid = myTeam.getId();
        // Both counters update for any break-rule event, even one from another trip. The id checks
        // below only decide which dialogs and toasts follow.
        infect_fugitive_num_tv.setText(String.valueOf(event.getActiondata().getAllFugitiveNum()));
        infect_tracker_num_tv.setText(String.valueOf(event.getActiondata().getAllTrackerNum()));

        if (tripId == event.getTripid() && teamid == event.getTeamid()) {
            //如果是抓藏匿者模式
            if (traceType == 1) {
                // 犯规的藏匿者是自己
                if (bean.getFugitive().getUserid() == UserInfoBean.getMyInfo().getId()) {
                    //关闭技能使用的弹窗
                    if (skillPropsDialog != null && skillPropsDialog.isShowing()) {
                        skillPropsDialog.dismiss();
                        skillPropsDialog = null;
                    }
                    //清除上传位置的消息
                    if (updateLocationHandler != null) {
                        updateLocationHandler.removeMessages(1);
                    }

                    // Returns before the "no fugitives left" check below, so a repeat event while
                    // the dialog is open does not mark the trip finished from this branch.
                    if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                        // 如果拦截弹窗已经是打开着，就不重复打开了
                        return;
                    }
                    personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, bean.getFugitive().getUserid(), bean.getFugitive().getAvatar(), "", bean.getFugitive().getUsername(), bean.getFugitive().getOid(), "", 4, bean.getFugitive().getStatus(), bean.getAllFugitiveNum(), bean.getWinnerObj());

                    if (!personEscapeOrInterceptDialog.isShowing()) {
                        personEscapeOrInterceptDialog.show();
                    }
                    // Back is consumed so the player cannot leave the result dialog with the back
                    // key.
                    personEscapeOrInterceptDialog.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event1) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // 这里不做任何处理
                            return true;
                        }
                        return false;
                    });
                    if (bean.getAllFugitiveNum() == 0) {
                        mTrip.setFinish(true);
                    }
                    //其他用户弹出的犯规提示
                } else {
                    // When other players break rules, a dialog appears only when the last fugitive
                    // is out and the trip ends. Otherwise a toast is enough.
                    if (bean.getAllFugitiveNum() == 0) {
                        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                            XToastUtil.showFigutiveBreakRuleToast(this, CommonUtil.getMainLandImagePath(bean.getFugitive().getAvatar(), null, 0), bean.getFugitive().getUsername(), bean.getFugitive().getOid());
                            return;
                        }

                        personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, bean.getFugitive().getUserid(), bean.getFugitive().getAvatar(), "", bean.getFugitive().getUsername(), bean.getFugitive().getOid(), "", 4, bean.getFugitive().getStatus(), bean.getAllFugitiveNum(), bean.getWinnerObj());
                        if (!personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.show();
                        }
                        personEscapeOrInterceptDialog.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event1) -> {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                // 这里不做任何处理
                                return true;
                            }
                            return false;
                        });

                        mTrip.setFinish(true);
                    } else {
                        XToastUtil.showFigutiveBreakRuleToast(this, CommonUtil.getMainLandImagePath(bean.getFugitive().getAvatar(), null, 0), bean.getFugitive().getUsername(), bean.getFugitive().getOid());
                    }
                }
            } else if (traceType == 2) {
                if (isCatchLockerFugitive) {
                    // Only the intercept dialog for the locked player is closed. A rule break by
                    // anyone else leaves it open.
                    if (bean.getFugitive().getUserid() == lockTrackerId) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            if (interceptDialog != null && interceptDialog.isShowing()) {
                                interceptDialog.dismiss();
                                interceptDialog = null;
                            }
                        }
                    }

                } else {// 如果抓藏匿者没拦截到人
                    //是否处于拦截者窗体的弹出中,并且是拦截者
                    if (interceptDialog != null && interceptDialog.isShowing() && bean.getFugitive().getUserid() == interceptDialog.getUserId()) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            interceptDialog.dismiss();
                            interceptDialog = null;
                        }
                    }
                }
                //设置追踪剩余人偶数量
                tracker_tv1.setText(R.string.on_the_run_num);
                tracker_num_tv.setText(String.valueOf(event.getActiondata().getAllFugitiveNum()));

                // Only the first summary entry with the matching user id takes the new status.
                for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : myTraceTeamTrip.getData().getFugitives()) {
                    if (fugitivesBean.getUserId() == event.getActiondata().getFugitive().getUserid()) {
                        fugitivesBean.setStatus(bean.getFugitive().getStatus());
                        break;
                    }
                }

                // Any open tracker dialog is dismissed before a new one is built, so each event
                // leaves exactly one showing.
                if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                    trackerPersonEscapeOrInterceptDialog.dismiss();
                }
                trackerPersonEscapeOrInterceptDialog = new GrabTrackerPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, bean.getFugitive().getAvatar(), "", bean.getFugitive().getUsername(), bean.getFugitive().getOid(), "", 4, bean.getFugitive().getStatus(), bean.getAllFugitiveNum(), bean.getFugitive().getUserid(), bean.getWinnerObj());
                if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
                    trackerPersonEscapeOrInterceptDialog.show();
                }

                // 设置返回键不可用
                trackerPersonEscapeOrInterceptDialog.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event1) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // 这里不做任何处理
                        return true;
                    }
                    return false;
                });

                // zombie 模式下，犯规的是被锁定者时不再锁定其id
                if (bean.getFugitive().getUserid() == lockTrackerId && "zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                    lockTrackerId = -1;
                }

                // 如果剩余藏匿者数为0，结束本局
                if (bean.getAllFugitiveNum() == 0) {
                    mTrip.setFinish(true);
                    closeInterceptDialog();
                }
            }
        } else if (tripId == event.getTripid() && teamid != event.getTeamid()) {
            // 对手的犯规消息，不用特殊处理，只需要显示本局被通知了
            XToastUtil.showFigutiveBreakRuleToast(this, CommonUtil.getMainLandImagePath(bean.getFugitive().getAvatar(), null, 0), bean.getFugitive().getUsername(), bean.getFugitive().getOid());
        }
    }










    /**
     * isCatch greys out every equipment icon and makes the buttons unclickable. Otherwise the
     * normal icons and clicks come back. The wave views are swapped too, but there is none for the
     * mine.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void FugitiveBtnUnUseEvent(FugitiveBtnUnUseEvent event) {
        if (event.isCatch()) {
            detectIv.setImageResource(R.mipmap.fugitives_detect_disable);
            jammer_iv.setImageResource(R.mipmap.fugitives_jammer_disable);
            mine_iv.setImageResource(R.mipmap.fugitives_mine_disable);
            eavesdropIv.setImageResource(R.mipmap.fugitives_eavesdrop_disable);
            fugitives_package_iv.setImageResource(R.mipmap.fugitives_package_disable);
            bomb_num_tv.setBackgroundResource(R.drawable.bomb_num_shape_disable);


            detectRl.setClickable(false);
            jammerRl.setClickable(false);
            mineRl.setClickable(false);
            eavesdropRl.setClickable(false);
            fugitives_package.setClickable(false);

            detectWaveProgress.setBackgroundBitmap(this.getResources().getDrawable(R.mipmap.fugitives_detect_disable));
            jammerWaveProgress.setBackgroundBitmap(this.getResources().getDrawable(R.mipmap.fugitives_jammer_disable));
            eavesdropWaveProgress.setBackgroundBitmap(this.getResources().getDrawable(R.mipmap.fugitives_eavesdrop_disable));



        } else {
            detectIv.setImageResource(R.mipmap.ic_detect_unuse);
            jammer_iv.setImageResource(R.mipmap.trace_people_invislbe);
            mine_iv.setImageResource(R.mipmap.trace_mine);
            eavesdropIv.setImageResource(R.mipmap.trace_eavesdrop);
            fugitives_package_iv.setImageResource(R.mipmap.package_small_icon);


            bomb_num_tv.setBackgroundResource(R.drawable.bomb_num_shape);

            detectRl.setClickable(true);
            jammerRl.setClickable(true);
            mineRl.setClickable(true);
            eavesdropRl.setClickable(true);
            fugitives_package.setClickable(true);


            detectWaveProgress.setBackgroundBitmap(this.getResources().getDrawable(R.mipmap.ic_detect_unuse));
            jammerWaveProgress.setBackgroundBitmap(this.getResources().getDrawable(R.mipmap.trace_people_invislbe));
            eavesdropWaveProgress.setBackgroundBitmap(this.getResources().getDrawable(R.mipmap.trace_eavesdrop));
        }
    }




    /**
     * 显示游戏结束对话框
     * @param event 游戏结束事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void InfectGameOverEvent(InfectGameOverEvent event) {
        // A second game-over event is dropped while the dialog is still up, so its winner data
        // does not replace the one on screen.
        if (infectGameOverDialog != null && infectGameOverDialog.isShowing() == true) {
            return;
        }
        infectGameOverDialog = new InfectGameOverDialog(getTrip(), getMyTeam(),  this, event.getTraceType(), event.getWinnerObj());
        if (!infectGameOverDialog.isShowing()) {
            infectGameOverDialog.show();
        }
        // The back key is consumed, so the dialog can only close through its own actions.
        infectGameOverDialog.setOnKeyListener((dialog, keyCode, event1) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {  // 拦截返回键
                return true;
            }
            return false;
        });
    }

    /**
     * 关闭对话框并跳转到游戏结束页面
     * @param event 加入跳转事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void JumpFinishFragmentEvent(JumpFinishFragmentEvent event) {

        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
            personEscapeOrInterceptDialog.dismiss();
        }

        if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
            trackerPersonEscapeOrInterceptDialog.dismiss();
        }

        if (breakRuleDialog != null && breakRuleDialog.isShowing()){
            breakRuleDialog.dismiss();
            breakRuleDialog = null;
        }
        if (trackerBlueDialog != null && trackerBlueDialog.isShowing()){
            trackerBlueDialog.dismiss();
        }
        if (equipNewdialog != null && equipNewdialog.isShowing()){
            equipNewdialog.dismiss();
        }
        // Trip and team go through BundleStore under these keys. Only the two ints travel in the
        // Intent.
        BundleStore.getInstance().put("bundle.trip", mTrip);
        BundleStore.getInstance().put("bundle.my.team", myTeam);
        Intent intent = new Intent(GrabTraceActivity.this,GrabGameOverActivity.class);
        intent.putExtra("traceType",traceType);
        intent.putExtra("mCreatedType",mCreatedType);
        startActivity(intent);
        // Finishing keeps this screen off the back stack once the game-over page opens.
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void catchFugitiveEvent(CatchFugitiveEvent event) {
        if (interceptDialog != null && interceptDialog.isShowing()) {
            interceptDialog.dismiss();
            interceptDialog = null;
        }

        // Removing before posting leaves at most one pending run of showTrackIbeacon.
        showTrackHandler.removeCallbacks(showTrackIbeacon);
        showTrackHandler.post(showTrackIbeacon);
    }

    @Override
    protected void coachSkipTask(NotificationReceiver.NotificationInfo intent) {
        // Notifications for any other trip are ignored.
        if ((mTrip != null) && (mTrip.getId().longValue() == intent.tripId)) {
            long skipTaskId = intent.taskId;
            long currentLocationTaskId = intent.locationTaskId;
            if ((currentFragment instanceof GrabTraceTaskDetailFragment) && (((GrabTraceTaskDetailFragment) currentFragment).getTask() != null) && (skipTaskId == ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId())) {
                currentFragment.disappear();
            } else if ((currentFragment instanceof GrabTasksListTraceFragment) &&  (currentLocationTaskId == mCurrentLocationTaskBean.getId())) {
               if (skipTaskId > 0L) {
                    currentFragment.refreshData();
                } else {
                    currentFragment.disappear();
                }
            }
            // Id 0 always refreshes the clues. Any other id refreshes only if it matches a clue,
            // and the first match returns.
            if (skipTaskId != 0L) {

                // 仅当跳过的任务属于当前线索时刷新
                for (TaskBean task : traceFragment.getClueList()) {
                    if (skipTaskId == task.getId()) {
                        traceFragment.refreshData(); //获取到最新的线索
                        return;
                    }
                }
            } else {
                traceFragment.refreshData(); //获取到最新的线索
            }
        }
    }


    /**
     * 消除雷达fragment
     * @param event DismissRadarEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissRadarEvent(DismissRadarEvent event) {
        // The two checks are independent. Only the fragment that is current gets removed, under
        // its own tag.
        if (currentFragment instanceof GrabTraceTeamPackageFragment) {
            removeFragment("team_grab_trace_package", true);
        }

        if (currentFragment instanceof GrabTraceRadarFragment) {
            removeFragment("grab_compass_radar", true);
        }
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every listener sees every touch before normal dispatch, and their return values are
        // ignored.
        for (GrabTraceActivity.MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameBorderStatusEvent(GameBorderStatusEvent event) {

        // 2 means outside the border and 1 inside. The field starts at 0, so the first event
        // always gets through, and later repeats of the same side are ignored.
        int status = event.isOut() ? 2 : 1;
        if (status == gameBorderStatus) {
            return;
        }
        gameBorderStatus = status;
        if (event.isOut()) {
            // Only mCreatedType 0 ever shows the border warning. Every other type takes the hide
            // path.
            if (this.mCreatedType == 0){
                // The warning is shown only with a non-zero fix and an accuracy strictly between 0
                // and 60. Otherwise it is hidden, as if back inside, while gameBorderStatus stays
                // 2, so a better fix does not show it until an "in" event comes first.
                if ((msMyGPS != null) && (msMyGPS.longitude != 0.0D) && (msMyGPS.latitude != 0.0D) && (this.accuracy > 0.0F) && (this.accuracy < 60.0F)) {
                    game_border_rl.setVisibility(View.VISIBLE);
                    game_border_iv.setVisibility(View.VISIBLE);
                    game_border_iv.setBackgroundResource(R.mipmap.danger_red);

                    // A leftover value above 0 means an earlier countdown was interrupted, so it
                    // resumes from that value instead of restarting from the maximum.
                    if (gameBorderProgress.getProgress() > 0) {

                        gameBorderProgress.setMax(event.getMaxProgress());
                        gameBorderProgress.setProgress(gameBorderProgress.getProgress());

                        // mTrip must be set before any "out" event arrives here. A
                        // case-insensitive "zombie" model picks the infection wording, and any
                        // other model picks the violation wording.
                        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                            gameBorderProgressTv.setText(getString(R.string.about_to_be_infected) + "(" + gameBorderProgress.getProgress() + ")");

                        }else {
                            gameBorderProgressTv.setText(getString(R.string.about_to_violate) + "(" + gameBorderProgress.getProgress() + ")");

                        }

                    } else {
                        gameBorderProgress.setMax(event.getMaxProgress());
                        gameBorderProgress.setProgress(event.getMaxProgress());
                        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                            gameBorderProgressTv.setText(getString(R.string.about_to_be_infected) + "(" + event.getMaxProgress() + ")");
                        }else {
                            gameBorderProgressTv.setText(getString(R.string.about_to_violate) + "(" + event.getMaxProgress() + ")");
                        }

                        // Message 1 is sent only on a fresh start and carries the maximum in arg1.
                        // Message 2 is sent on both paths.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = event.getMaxProgress();
                        gameBorderProgressHandler.sendMessage(msg);
                    }

                    gameBorderProgressHandler.sendEmptyMessage(2);


                } else {
                    // Progress goes back to 0 and both message kinds are dropped, so the next
                    // "out" event starts again from the maximum.
                    game_border_rl.setVisibility(View.GONE);
                    game_border_iv.setVisibility(View.GONE);
                    gameBorderProgress.setProgress(0);
                    gameBorderProgressHandler.removeMessages(1);
                    gameBorderProgressHandler.removeMessages(2);
                }
            }else {
                game_border_rl.setVisibility(View.GONE);
                game_border_iv.setVisibility(View.GONE);
                gameBorderProgress.setProgress(0);
                gameBorderProgressHandler.removeMessages(1);
                gameBorderProgressHandler.removeMessages(2);
            }


        } else {
            game_border_rl.setVisibility(View.GONE);
            game_border_iv.setVisibility(View.GONE);
            gameBorderProgress.setProgress(0);
            gameBorderProgressHandler.removeMessages(1);
            gameBorderProgressHandler.removeMessages(2);
        }
    }

    /**
     * 添加地理围栏消息到消息列表
     * @param geofenceStatusEvent 地理围栏事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void geofenceStatusEventBus(GeofenceStatusEventBus geofenceStatusEvent) {

        TraceMessageBean traceMessageBean = new TraceMessageBean(geofenceStatusEvent.getContent(), TimeUtils.getNowString());

        // New messages are appended at the end, and the list then scrolls to the newest one.
        mAdapter.addData(mAdapter.getItemCount(),traceMessageBean);
        if (recyclerView != null){
            recyclerView.scrollToPosition(mAdapter.getItemCount()-1);

        }


    }




    /**
     * Null when no fragment has been made current.
     */
    @Override
    public String getCurrentFragmentTag() {
        if (currentFragment != null) {
            return currentFragment.getViewTag();
        }
        return null;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGeoFenceStatus(GeoFenceStatusEvent geofenceStatusEvent) {
        int status = geofenceStatusEvent.getStatus();
        // The raw status is kept even when it is neither 1 nor 2, and -1 means no event yet.
        boomed_id_status = status;
        if (status == 1) {
            // While the network dialog is up, status 1 neither starts the mine timer nor changes
            // the progress bar.
            if (netWorkDialog != null && netWorkDialog.isShowing()) {
                return;
            }
            if (traceMineTimer != null){
                traceMineTimer.start();
            }
            tipProgress.setProgressDrawable(this.getResources().getDrawable(R.drawable.tip_progress_bar));


        } else if (status == 2) { //断开
            if (traceMineTimer != null) {
                traceMineTimer.cancel();
            }
            tipProgress.setProgressDrawable(this.getResources().getDrawable(R.drawable.tip_progress_shut_bar));
            progressTextTv.setText(R.string.repair_aborted);
        }

    }

    /**
     * 通过Map的value值获取key
     * @param map 传入map
     * @param value 传入value
     * @return 最后一个匹配的key，未找到时为0
     */
    public int getKey(Map map, String value) {
        // The last matching entry wins, and 0 is returned when none matches, so a real key of 0
        // looks the same as "not found". A null value throws, and a non-Integer key fails the
        // cast.
        int key = 0;
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (((String) entry.getValue()).equals(value)) {
                key = (int) entry.getKey();
            }
        }
        return key;
    }



    public HttpProxyCacheServer getProxy() {
        // The proxy is created lazily and cached on the activity held by the static weak
        // reference, not on this. That reference must be set and still alive when this is called.
        if (instance.get().proxy == null) {
            instance.get().proxy = newProxy();
        }
        return instance.get().proxy;
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabRescueEvent(GrabRescue grabRescueEvent) {
        // Events come in before trip and team are known, or belong to another trip, and are
        // dropped.
        if ((this.getTrip() == null) || (this.getMyTeam() == null) || (this.getTrip().getId().longValue() != grabRescueEvent.getTripid())) {
            return;
        }


        // Only traceType 2 switches the counter to the number still on the run.
        if (this.traceType == 2)
        {
            tracker_tv1.setText(R.string.on_the_run_num);
            tracker_num_tv.setText(String.valueOf(grabRescueEvent.getActiondata().getAllFugitiveNum()));

        }


        // myTraceTeamTrip must already hold its data. Only the first fugitive with a matching user
        // id is reset to status 0.
        List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitiveList = this.myTraceTeamTrip.getData().getFugitives();
        for (int i = 0; i < fugitiveList.size(); i++) {
            TraceTeamTripSummary.DataBean.FugitivesBean fugitive = fugitiveList.get(i);
            if (fugitive.getUserId() == grabRescueEvent.getActiondata().getFugitive().getUserid()) {
                fugitive.setStatus(0);
                break;
            }
        }

        startScan();


        showTrackHandler.removeCallbacks(showTrackIbeacon);
        showTrackHandler.post(showTrackIbeacon);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabTraceCatchUserEvent(GrabTraceCatchUserEvent event1) {

        final GrabTraceCatchUserEvent.ActiondataBean actiondata = event1.getActiondata();

        // Nothing is done until the team is known. mTrip is read just below without a null check,
        // so it must already be set.
        if (myTeam == null) {
            return;
        }
        long currentTripId = mTrip.getId();
        long currentTeamId = myTeam.getId();
        // The counters are refreshed before the trip and team check, so every caught event updates
        // them, even one from another trip.
        infect_fugitive_num_tv.setText(String.valueOf(event1.getActiondata().getAllFugitiveNum()));
        infect_tracker_num_tv.setText(String.valueOf(event1.getActiondata().getAllTrackerNum()));


        // Events for another trip or another team stop here. A catch by another team in the same
        // trip only shows a toast, and the toast style depends on whether the trip is in zombie
        // mode.
        if (currentTripId != event1.getTripid() || currentTeamId != event1.getTeamid()) {
            if (currentTripId == event1.getTripid() && currentTeamId != event1.getTeamid()) {
                if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                    XToastUtil.showInfectFugitiveCaughtToast(
                            this,
                            CommonUtil.getMainLandImagePath(event1.getActiondata().getFugitive().getAvatar(), null, 0),
                            event1.getActiondata().getFugitive().getUsername(),
                            event1.getActiondata().getFugitive().getOid()
                    );
                } else {
                    XToastUtil.showFigutiveCaughtToast(
                            this,
                            CommonUtil.getMainLandImagePath(event1.getActiondata().getFugitive().getAvatar(), null, 0),
                            event1.getActiondata().getFugitive().getUsername(),
                            event1.getActiondata().getFugitive().getOid()
                    );
                }
            }
            return;
        }

        if (traceType == 1) {   //如果我在逃犯模式

            long userId = UserInfoBean.getMyInfo().getId();

            if (actiondata.getFugitive().getUserid() == userId) {   //被抓的逃犯是我

                // Props can no longer be used once this player is caught, so the props dialog is
                // closed and dropped.
                if (skillPropsDialog != null && skillPropsDialog.isShowing()) {
                    skillPropsDialog.dismiss();
                    skillPropsDialog = null;
                }


                // If the result dialog is already up, a repeated catch event does not stack a
                // second one. Returning here also skips the setFinish call below.
                if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                    return;
                }

                personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(
                        getTrip(),
                        getMyTeam(),
                        this,
                        actiondata.getFugitive().getUserid(),
                        actiondata.getFugitive().getAvatar(),
                        actiondata.getTracker().getAvatar(),
                        actiondata.getFugitive().getUsername(),
                        actiondata.getFugitive().getOid(),
                        actiondata.getTracker().getUsername(),
                        1,
                        -1,
                        actiondata.getAllFugitiveNum(),
                        actiondata.getWinnerObj()
                );

                if (!personEscapeOrInterceptDialog.isShowing()) {
                    personEscapeOrInterceptDialog.show();
                }
                // The listener is attached after show() and swallows the back key, so the player
                // cannot dismiss the result dialog that way.
                personEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                });

                // The trip counts as finished only when no fugitive is left at large.
                if (actiondata.getAllFugitiveNum() == 0) {
                    mTrip.setFinish(true);
                }

            } else {   //被抓的逃犯不是我
                //所有逃犯都被抓
                if (actiondata.getAllFugitiveNum() == 0) {
                    // The last fugitive was caught by someone else. Any result dialog already
                    // showing is replaced by one for the final catch.
                    if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                        personEscapeOrInterceptDialog.dismiss();
                    }
                    personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(
                            getTrip(),
                            getMyTeam(),
                            this,
                            actiondata.getFugitive().getUserid(),
                            actiondata.getFugitive().getAvatar(),
                            actiondata.getTracker().getAvatar(),
                            actiondata.getFugitive().getUsername(),
                            actiondata.getFugitive().getOid(),
                            actiondata.getTracker().getUsername(),
                            1,
                            -1,
                            actiondata.getAllFugitiveNum(),
                            actiondata.getWinnerObj()

                    );
                    if (!personEscapeOrInterceptDialog.isShowing()) {
                        personEscapeOrInterceptDialog.show();
                    }
                    personEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    });
                    mTrip.setFinish(true);

                } else {
                    if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                        XToastUtil.showInfectFugitiveCaughtToast(
                                this,
                                CommonUtil.getMainLandImagePath(actiondata.getFugitive().getAvatar(), null, 0),
                                actiondata.getFugitive().getUsername(),
                                actiondata.getFugitive().getOid()
                        );
                    } else {
                        //其他逃犯被抓
                        XToastUtil.showFigutiveCaughtToast(
                                this,
                                CommonUtil.getMainLandImagePath(actiondata.getFugitive().getAvatar(), null, 0),
                                actiondata.getFugitive().getUsername(),
                                actiondata.getFugitive().getOid()
                        );
                    }
                }

            }
        } else if (traceType == 2) {

            // A static flag picks how the intercept dialog is matched. It is matched against the
            // locked fugitive id when the flag is set, and against the dialog's own user id when
            // it is not.
            if (GrabTraceActivity.isCatchLockerFugitive) {
                if (event1.getActiondata().getFugitive().getUserid() == lockTrackerId) {
                    if (interceptDialog != null && interceptDialog.isShowing()) {
                        interceptDialog.dismiss();
                        interceptDialog = null;
                    }
                }
            } else {
                //该逃犯的在逃信号解除
                if (interceptDialog != null && interceptDialog.isShowing() && actiondata.getFugitive().getUserid() == interceptDialog.getUserId()) {
                    if (interceptDialog != null && interceptDialog.isShowing()) {
                        interceptDialog.dismiss();
                        interceptDialog = null;
                    }
                }
            }


            tracker_tv1.setText(R.string.on_the_run_num);
            tracker_num_tv.setText(String.valueOf(event1.getActiondata().getAllFugitiveNum()));

            // The first summary entry for the caught fugitive is marked with status 1.
            // myTraceTeamTrip must already be loaded before a tracker-side catch event arrives.
            List<TraceTeamTripSummary.DataBean.FugitivesBean> dataBeans = myTraceTeamTrip.getData().getFugitives();
            for (TraceTeamTripSummary.DataBean.FugitivesBean dataBean : dataBeans) {
                if (dataBean.getUserId() == event1.getActiondata().getFugitive().getUserid()) {
                    dataBean.setStatus(1);
                    break;
                }
            }
            if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                trackerPersonEscapeOrInterceptDialog.dismiss();
            }
            trackerPersonEscapeOrInterceptDialog = new GrabTrackerPersonEscapeOrInterceptDialog(
                    getTrip(),
                    getMyTeam(),
                    this,
                    actiondata.getFugitive().getAvatar(),
                    actiondata.getTracker().getAvatar(),
                    actiondata.getFugitive().getUsername(),
                    actiondata.getFugitive().getOid(),
                    actiondata.getTracker().getUsername(),
                    1,
                    -1,
                    actiondata.getAllFugitiveNum(),
                    actiondata.getFugitive().getUserid(),
                    actiondata.getWinnerObj()
            );
            if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
                trackerPersonEscapeOrInterceptDialog.show();
            }
            trackerPersonEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            });

            // The lock is cleared to -1 only in zombie mode. In other modes the id of the caught
            // fugitive stays locked.
            if (event1.getActiondata().getFugitive().getUserid() == lockTrackerId) {
                //当前锁定的逃犯被抓
                if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                    lockTrackerId = -1;
                }
            }

            if (actiondata.getAllFugitiveNum() == 0) {
                mTrip.setFinish(true);
                closeInterceptDialog();
            }


        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabTraceMineTeamNotTraceOtherEvent(GrabTraceMineTeamNotTraceOtherEvent grabTraceCatchEvent) {
        // Events for another trip or team are ignored, and so are events that arrive after the
        // trip has finished. myTeam is unboxed here without a null check.
        if (grabTraceCatchEvent.getTripid() != mTrip.getId().longValue() || grabTraceCatchEvent.getTeamid() != myTeam.getId().longValue()) {
            return;
        }

        if (mTrip.getFinish()) {
            return;
        }
        long currentUpTime = SystemClock.uptimeMillis();
        List<GrabTraceMineTeamNotTraceOtherEvent.ActiondataBean.TrackersBean> trackerBeans = grabTraceCatchEvent.getActiondata().getTrackers();
        if (trackerBeans != null && trackerBeans.size() > 0) {
            for (int i = 0, size = trackerBeans.size(); i < size; i++) {
                Message msg = Message.obtain();
                msg.obj = trackerBeans.get(i);
                msg.what = 1;
                // Each tracker gets its own message 1500 ms after the previous one, so the entries
                // appear one after another. For example, the third tracker (i = 2) fires at
                // currentUpTime + 3000 ms. The base time has to come from
                // SystemClock.uptimeMillis, because sendMessageAtTime counts on that clock.
                traceMineTeamNotTraceOtherHandle.sendMessageAtTime(msg, currentUpTime + i * 1500);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void joinTrackerEvent(InfectJoinTrackerEvent infectJoinTrackerEvent) {

        Intent it1 = new Intent(GrabTraceActivity.this, InfectMiddlePageActivity.class);

        // The trip id is sent as a string extra.
        long tripId = GrabTraceActivity.mTrip.getId();

        it1.putExtra("mCreatedType", mCreatedType);
        it1.putExtra("tripId", String.valueOf(tripId));
        GrabTraceActivity.this.startActivity(it1);
        // This activity is closed so that back does not return to the trace screen after joining
        // the trackers.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lockFugitiveEvent(LockFugitiveEvent lockFugitiveEvent) {
        lockTrackerId = lockFugitiveEvent.getUserId();
        if (interceptDialog != null && interceptDialog.isShowing()) {
            interceptDialog.dismiss();
            interceptDialog = null;
            // Beacon signal strengths are reset to 0 only when an open intercept dialog was
            // closed.
            for (FugitibeIbeaconBean bean1 : fugitibeIbeaconBeanMap.values()) {
                if (bean1 != null) {
                    bean1.setRssi(0);
                }
            }
        }
        // Removing the pending callback first keeps at most one showTrackIbeacon queued. The post
        // then runs it again right away.
        showTrackHandler.removeCallbacks(showTrackIbeacon);
        showTrackHandler.post(showTrackIbeacon);

        // A fugitive requests a token with mode 2 and its own id. A tracker requests one with mode
        // 1 and the locked fugitive id. Both ids are narrowed to int.
        if (traceType == 1) {
            RequestHelper.getInstance().getFugitiveQiniuToken(mTrip.getId(), myTeam.getId(), 2, UserInfoBean.getMyInfo().getId().intValue(), lockFugitiveGetQiNiuToken);
        } else if (traceType == 2) {
            RequestHelper.getInstance().getFugitiveQiniuToken(mTrip.getId(), myTeam.getId(), 1, (int) lockTrackerId, lockFugitiveGetQiNiuToken);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 ends the activity when cancelled and starts scanning when accepted. Every
        // result is still forwarded to the current fragment.
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_CANCELED) {
            finish();
        } else if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
            startScan();
        }
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        boolean isDeal = false;
        if (null != currentFragment) {
            isDeal = currentFragment.handleBack();
        }
        // The auto location timer restarts when leaving the task list (content modes 0 and 1) or
        // the task detail (content modes 2 and 3), unless the trigger mode is 3. This happens even
        // when the fragment consumed the back press.
        LocationTaskBean bean = getCurrentLocationTaskBean();
        if (null != bean && bean.getTriggerMode() != 3) {
            if (bean.getContentMode() == 0 || bean.getContentMode() == 1) {
                if (currentFragment instanceof GrabTasksListTraceFragment) {
                    if (traceFragment != null) {
                        traceFragment.startAutoReceiveLocationTimer();
                    }

                }
            } else if (bean.getContentMode() == 2 || bean.getContentMode() == 3) {
                if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                    if (traceFragment != null) {
                        traceFragment.startAutoReceiveLocationTimer();
                    }
                }
            }
        }

        if (isDeal) {
            return;
        }
        // A non-zero created type shows the clear-test dialog instead of leaving.
        if (mCreatedType != 0) {
            showClearTestDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackground(Activity activity) {
        LogUtils.e("后台");
        // Going to the background clears the registration flag.
        isRegisterAppStatusChangedListener = false;
    }

    @Override
    public void onBadNetwork(String url) {
        super.onBadNetwork(url);
        if (traceType != 1) {
            return;
        }
        // This applies only to fugitives and only to location-upload requests. isUploadLocation
        // keeps a single 10 000 ms noNetRunnable pending at a time.
        if (url.startsWith(RequestHelper.userLocationSetUrlAlt)) {
            if (!isUploadLocation) {
                isUploadLocation = true;
                noNetHandler.removeCallbacks(noNetRunnable);
                noNetHandler.postDelayed(noNetRunnable, 10 * 1000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //逃亡者被抓后 这些按钮不可用
        if (traceType == 1 && (id == R.id.detectRl || id == R.id.eavesdropRl || id == R.id.fugitives_message_rl
                || id == R.id.tracker_message_rl || id == R.id.fugitives_package || id == R.id.jammerRl
                || id == R.id.mineRl)) {
            // Only a fugitive (traceType 1) who is marked arrested (fugitiveStatus 1) is blocked.
            // A user missing from allFugitiveStatus, or with a null entry, can still use these
            // buttons. The map is keyed by the int form of the user id.
            int myId = UserInfoBean.getMyInfo().getId().intValue();//用户自己id
            if (GrabTraceFragment.allFugitiveStatus.containsKey(myId)) {
                GrabFugitiveMapStatus fugitivesView = GrabTraceFragment.allFugitiveStatus.get(myId);
                if (fugitivesView != null && fugitivesView.getFugitiveStatus() == 1) {
                    XToastUtil.showTraceTextToast(this, getString(R.string.you_arrested) + "，" + getString(R.string.cannot_use_skills));
                    return;
                }
            }
        }
        // This switch is reached only if the arrested check above did not return.
        switch (v.getId()) {
            case R.id.fugitives_message_rl:
            case R.id.tracker_message_rl:
                // This drops a second tap on the same view within 800 ms.
                if (ClickUtils.isFastClick(v, 800))
                    return;
                SoundManager.getInstance(this).playSound(6);
                findViewById(R.id.red_dot).setVisibility(View.GONE);
                Intent intent = new Intent(this, MessageActivity.class);
                // The trip and team go to MessageActivity through BundleStore, not through intent
                // extras.
                BundleStore.getInstance().put("bundle.trip", mTrip);
                BundleStore.getInstance().put("bundle.my.team", myTeam);
                startActivity(intent);
                break;

            case R.id.tracker_radar:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                // This is a second 800 ms gate on top of isFastClick. When it fails, the case ends
                // without doing anything.
                if (System.currentTimeMillis() - radarMill > 800) {
                    // Both 0 and -1 mean no fugitive is locked yet (-1 is the initial value). The
                    // list card event carries that id, and the radar stays closed.
                    if (isCatchLockerFugitive && (lockTrackerId == 0 || lockTrackerId == -1)) {
                        //未选择
                        EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(lockTrackerId));
                        return;
                    }
                    // Once a fugitive is locked, a status other than 0 posts the card event with
                    // the status rather than the id, and the radar is not opened. If the locked id
                    // is not in the list, the loop ends without posting, and the radar opens as
                    // usual.
                    if (isCatchLockerFugitive) {
                        //已选择
                        List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitivesList = myTraceTeamTrip.getData().getFugitives();
                        for (TraceTeamTripSummary.DataBean.FugitivesBean fugitive : fugitivesList) {
                            if (lockTrackerId == fugitive.getUserId()) {
                                if (fugitive.getStatus() != 0) {
                                    EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(fugitive.getStatus()));
                                    return;
                                }
                                break;
                            }
                        }
                    }
                    // A non-zero repair blocks the radar, the tracker package and the intercept
                    // until repair is finished.
                    if (repair == 0) {
                        SoundManager.getInstance(this).playSound(6);
                        // The radar and the package share one slot. If the package is showing, it
                        // is swapped for the radar; if the radar is showing, it is closed;
                        // otherwise the radar is opened. The second removeFragment argument is
                        // true only when closing outright, and false when swapping.
                        if (currentFragment instanceof GrabTraceTeamPackageFragment) {
                            removeFragment("team_grab_trace_package", false);
                            showFragment("grab_compass_radar", false, new Object[]{myTraceTeamTrip, useJammerEvent});
                        } else {
                            if (currentFragment instanceof GrabTraceRadarFragment) {
                                removeFragment("grab_compass_radar", true);
                            } else {
                                showFragment("grab_compass_radar", false, new Object[]{myTraceTeamTrip, useJammerEvent});
                            }
                        }
                    } else {
                        XToastUtil.showTraceTextToast(this, getString(R.string.pls_wait_repair_success));
                    }
                    break;
                }
                break;

            case R.id.tracker_package:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                if (System.currentTimeMillis() - packageMill > 800) {
                    if (repair == 0) {
                        SoundManager.getInstance(this).playSound(6);
                        if (currentFragment instanceof GrabTraceRadarFragment) {
                            removeFragment("grab_compass_radar", false);
                            // The package arguments are positional: traceType, GrabTraceFragment's
                            // static hideCooling (not this class's field), then countMine.
                            showFragment("team_grab_trace_package", false, new Object[]{traceType, GrabTraceFragment.hideCooling, countMine});
                        } else {
                            if (currentFragment instanceof GrabTraceTeamPackageFragment) {
                                removeFragment("team_grab_trace_package", true);
                            } else {
                                showFragment("team_grab_trace_package", false, new Object[]{traceType, GrabTraceFragment.hideCooling, countMine});
                            }
                        }
                    } else {
                        XToastUtil.showTraceTextToast(this, getString(R.string.pls_wait_repair_success));
                    }
                    break;
                }
                break;

            case R.id.tracker_intercept:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                if (repair == 0) {
                    // No intercept tip is opened while either escape/intercept warning dialog is
                    // on screen.
                    if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing())
                        return;
                    if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }
                    SoundManager.getInstance(this).playSound(6);
                    Dialog interceptTipDialog = new InterceptTipDialog(this);
                    if (!interceptTipDialog.isShowing())
                        interceptTipDialog.show();
                } else {
                    XToastUtil.showTraceTextToast(this, getString(R.string.pls_wait_repair_success));
                }
                break;
            // Unlike tracker_package, this case has no repair check and no 800 ms millis gate.
            case R.id.fugitives_package:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                SoundManager.getInstance(this).playSound(6);
                if (currentFragment instanceof GrabTraceRadarFragment) {
                    removeFragment("grab_compass_radar", false);
                    showFragment("team_grab_trace_package", false, new Object[]{traceType, GrabTraceFragment.hideCooling, countMine});
                } else {
                    if (currentFragment instanceof GrabTraceTeamPackageFragment) {
                        removeFragment("team_grab_trace_package", true);
                    } else {
                        showFragment("team_grab_trace_package", false, new Object[]{traceType, GrabTraceFragment.hideCooling, countMine});
                    }
                }
                break;
            case R.id.radarMantle:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                SoundManager.getInstance(this).playSound(6);
                if (currentFragment instanceof GrabTraceTeamPackageFragment) {
                    removeFragment("team_grab_trace_package", false);
                    showFragment("grab_compass_radar", false, new Object[]{myTraceTeamTrip, useJammerEvent});
                } else {
                    if (currentFragment instanceof GrabTraceRadarFragment) {
                        removeFragment("grab_compass_radar", true);
                    } else {
                        showFragment("grab_compass_radar", false, new Object[]{myTraceTeamTrip, useJammerEvent});
                    }
                }

                // The first-radar flag is kept per trip, under the trip id in the "FIRST_RARDAR"
                // store.
                boolean isFistRadar = SPUtils.getInstance("FIRST_RARDAR").getBoolean(String.valueOf(mTrip.getId()));//第一次雷达
                if (!isFistRadar) {
                    // When the flag is false, the list card is always posted with lockTrackerId,
                    // even when it is -1 or 0.
                    EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(lockTrackerId));
                } else {
                    // After the first radar, the card is posted only if there is no lock, or if
                    // the locked fugitive's status is non-zero. Here the event carries the id, not
                    // the status as in tracker_radar.
                    if (lockTrackerId > 0) {
                        if (myTraceTeamTrip != null) {
                            List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitivesList = myTraceTeamTrip.getData().getFugitives();
                            for (TraceTeamTripSummary.DataBean.FugitivesBean fugitive : fugitivesList) {
                                if (lockTrackerId == fugitive.getUserId()) {
                                    if (fugitive.getStatus() != 0) {
                                        EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(lockTrackerId));
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(lockTrackerId));
                    }

                }
                // The flag is written with true after the checks above, so only the first tap in a
                // trip takes the false branch.
                SPUtils.getInstance("FIRST_RARDAR").put(String.valueOf(mTrip.getId()), true);

                // This stops message 1 on radarHandler and hides the mantle. The ibeacon runnable
                // is then posted 1000 ms later, and scanning starts at once.
                radarHandler.removeMessages(1);
                radarMantleRl.setVisibility(View.GONE);
                showTrackHandler.postDelayed(showTrackIbeacon, 1000);
                startScan();
                break;

            case R.id.jammerRl:
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                // Status 0 opens the skill dialog and status 2 shows a cooling toast. Any other
                // value, including the initial -1, makes the tap do nothing.
                if (jammerStatus == 0) {
                    SoundManager.getInstance(this).playSound(6);
                    //干扰仪
                    if (jammerEquipBeanData != null) {
                        showSkillDialog(jammerEquipBeanData);
                    }
                } else if (jammerStatus == 2) {
                    XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.cooling_down));
                }
                break;
            case R.id.detectRl:
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                if (detectStatus == 0) {
                    SoundManager.getInstance(this).playSound(6);
                    //高倍探测镜
                    if (detectEquipBeanData != null) {
                        showSkillDialog(detectEquipBeanData);
                    }
                } else if (detectStatus == 2) {
                    XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.cooling_down));
                }
                break;
            case R.id.eavesdropRl:
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                // On this one base URL, eavesdrop opens its dialog without any voice checks. On
                // any other URL it needs the TRACE_IS_OPEN preference, a joined room, and a
                // non-null client and microphone track.
                if (RequestHelper.baseUrl.equals("https://v3.api-server.example/")) {
                    if (eavesdropStatus == 0) {
                        SoundManager.getInstance(this).playSound(6);
                        //千里耳
                        if (eavesdropEquipBeanData != null) {
                            showSkillDialog(eavesdropEquipBeanData);
                        }
                    } else if (eavesdropStatus == 2) {
                        XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.cooling_down));
                    }
                } else {
                    if (eavesdropStatus == 0) {
                        SoundManager.getInstance(this).playSound(6);
                        //千里耳
                        if (SPUtils.getInstance("TRACE_IS_OPEN").getBoolean("TRACE_IS_OPEN", false)) {
                            if (isJoinRoomSuccess) {
                                // If the client or the microphone track is null, the tap does
                                // nothing, with no toast.
                                if (mClient != null && mMicrophoneTrack != null) {
                                    // A muted track gets the plain dialog. An unmuted track gets
                                    // the dialog plus a description chosen by play mode: "zombie"
                                    // selects the mutants text, and any other mode selects the
                                    // tracker text.
                                    if (mMicrophoneTrack.isMuted()) {
                                        //关
                                        if (eavesdropEquipBeanData != null) {
                                            showSkillDialog(eavesdropEquipBeanData);
                                        }
                                    } else {
                                        //开
                                        if (eavesdropEquipBeanData != null) {
                                            String descTrackStr = "";
                                            if ("zombie".equals(mTrip.getTracePlayModelType())) {
                                                descTrackStr = getString(R.string.eavesdrop_desc_mutants);//变异者
                                            } else {
                                                descTrackStr = getString(R.string.eavesdrop_desc_tracker);//追捕者
                                            }
                                            showSkillDialog(eavesdropEquipBeanData, descTrackStr);
                                        }
                                    }
                                }
                            } else {
                                XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.initializing_voice));
                            }
                        } else {
                            XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.open_voice_tag));
                        }
                    } else if (eavesdropStatus == 2) {
                        XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.cooling_down));
                    }
                }
                break;
            case R.id.mineRl:
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                SoundManager.getInstance(this).playSound(6);
                // The mine count is read back from the label, so the label must hold an integer.
                // Empty or non-numeric text makes parseInt throw NumberFormatException.
                int mineCount = Integer.parseInt(bomb_num_tv.getText().toString());
                // Only exactly 0 counts as none. Any other value, even a negative one, opens the
                // mine dialog when its data is set.
                if (mineCount != 0) {
                    //地雷
                    if (mineEquipBeanData != null) {
                        showSkillDialog(mineEquipBeanData);
                    }
                } else {
                    XToastUtil.showTraceTextToast(this, getString(R.string.mine_num_none));
                }
                break;
        }
    }

    @Override
    public void onClueChange() {
        // Clue changes refresh only the new-clue fragment; if another fragment is current, the
        // change is ignored here.
        if (currentFragment instanceof GrabTraceNewClueFragment) {
            currentFragment.refreshData();
        }
    }
    /**
     * Shared by all instances and public, so any class can read or change it; onCreate clears it.
     */
    public static Map<String, FugitibeIbeaconBean> fugitibeIbeaconBeanMap = new HashMap<String, FugitibeIbeaconBean>();

    /**
     * Startup runs in a fixed order: restore state, start location, register the network and
     * app-status listeners, bind views, then load the trip and team. The early returns near the
     * end only skip the remote summary request; every view is already bound by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored: their state sits in the saved-state registry, which the
        // removal below does not reach.
        super.onCreate(null);
        setContentView(R.layout.activity_grab_trace);
        if(savedInstanceState!=null){
            savedInstanceState.remove("android:support:fragments");
            // getParcelable returns null for a missing key. mTrip and myTeam are overwritten
            // further down by the BundleStore lookups, so only mRankBean, msMyGPS and
            // myTraceTeamTrip keep these restored values.
            mTrip = savedInstanceState.getParcelable("mTrip");
            mRankBean =savedInstanceState.getParcelable("mRankBean");
            myTeam =savedInstanceState.getParcelable("myTeam");
            msMyGPS =savedInstanceState.getParcelable("msMyGPS");
            myTraceTeamTrip =savedInstanceState.getParcelable("myTraceTeamTrip");
        }
        // A weak reference lets static code reach the current screen without keeping a destroyed
        // activity in memory; the reference is replaced on every onCreate.
        instance = new WeakReference<GrabTraceActivity>(this);

        //采用订阅模式
        EventBus.getDefault().register(this);
        initClient();
        initLocalTracks();
        try {
            //隐私合规
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);

            //初始化定位
            mLocationClient = new AMapLocationClient(this);
            //设置定位回调监听
            mLocationClient.setLocationListener(this);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // In continuous mode this asks for one fix every 1000 ms, so the location callback
            // fires about once per second.
            mLocationOption.setInterval(1000);
            mLocationOption.setOnceLocationLatest(true);

            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        } catch (Exception e) {
            // A failure is only printed; onCreate goes on, and mLocationClient may be null or
            // never started.
            e.printStackTrace();
        }


        netBroadcastReceiver = new NetBroadcastReceiver();//创建BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();//创建IntentFilter对象
        // On newer Android versions this action reaches only receivers registered at runtime like
        // this one, not ones declared in the manifest.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netBroadcastReceiver, intentFilter);//注册Receiver
        // Broadcasts are delivered on the main thread after onCreate returns, so the listener is
        // set before the first delivery even though it is set after registering.
        netBroadcastReceiver.setListener(this);
        // Both extras default to 1 when absent; for mCreatedType only 0 selects the formal layout
        // below.
        mCreatedType = getIntent().getIntExtra("mCreatedType", 1);
        mapStyle = getIntent().getIntExtra("mapStyle", 1);

        AppUtils.registerAppStatusChangedListener(this);
        // The map is static and survives the previous instance, so beacons seen in an earlier
        // session are dropped here.
        if (fugitibeIbeaconBeanMap != null) {
            fugitibeIbeaconBeanMap.clear();
        }

        lqueue = new BoundedQueue<>(totalMill / mill);
        isRegisterAppStatusChangedListener = true;

        mFragmentManager = getSupportFragmentManager();
        rootView = findViewById(R.id.rootView);
        placeRl = findViewById(R.id.placeRl);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        mToggleMuteButton = findViewById(R.id.microphone_button);
        voiceRl = findViewById(R.id.voiceRl);
        voiceInitializeRLl = findViewById(R.id.voiceInitializeRLl);
        speakTimeTv = findViewById(R.id.speakTimeTv);
        voice_dynamic_view = findViewById(R.id.voice_dynamic_view);
        triggerTrapCountTv = findViewById(R.id.triggerTrapCountTv);
        titleRl = findViewById(R.id.titleRl);
        daviewLl = findViewById(R.id.daviewLl);
        daviewNum = findViewById(R.id.daviewNum);
        discussionAvatarView = findViewById(R.id.daview);
        backMap = findViewById(R.id.backMap);
        bacRl = findViewById(R.id.bacRl);
        danger_iv = findViewById(R.id.danger_iv);
        boom_red_iv = findViewById(R.id.boom_red_iv);
        tip_progress_dialog = findViewById(R.id.tip_progress_dialog);
        tipProgress = findViewById(R.id.tipProgress);
        progressTextTv = findViewById(R.id.progressText);
        game_border_rl = findViewById(R.id.game_border_rl);
        gameBorderProgress = findViewById(R.id.gameBorderProgress);
        gameBorderProgressTv = findViewById(R.id.gameBorderProgressTv);
        game_border_iv = findViewById(R.id.game_border_iv);

        tracker_tv1 = findViewById(R.id.tracker_tv1);
        tracker_num_tv = findViewById(R.id.tracker_num_tv);
        infect_fugitive_num_tv = findViewById(R.id.infect_fugitive_num_tv);
        infect_tracker_num_tv = findViewById(R.id.infect_tracker_num_tv);
        trace_time_finish_tv = findViewById(R.id.trace_time_finish_tv);
        center_right = findViewById(R.id.center_right);
        center_right_content = findViewById(R.id.center_right_content);
        infect_center_left = findViewById(R.id.infect_center_left);
        infect_center_right = findViewById(R.id.infect_center_right);
        infect_center_left_content = findViewById(R.id.infect_center_left_content);
        infect_center_right_content = findViewById(R.id.infect_center_right_content);
        center = findViewById(R.id.center);
        radarMantle = findViewById(R.id.radarMantle);
        radarMantleRl = findViewById(R.id.radarMantleRl);
        fugitives_message_rl = findViewById(R.id.fugitives_message_rl);
        detectRl = findViewById(R.id.detectRl);
        mineRl = findViewById(R.id.mineRl);
        jammerRl = findViewById(R.id.jammerRl);
        eavesdropRl = findViewById(R.id.eavesdropRl);
        fugitives_package = findViewById(R.id.fugitives_package);
        fugitives_bottom_buttons = findViewById(R.id.fugitives_bottom_buttons);
        bomb_num_tv = findViewById(R.id.bomb_num_tv);
        detectCountView = findViewById(R.id.detectCountView);
        jammerCountView = findViewById(R.id.jammerCountView);
        eavesdropCountView = findViewById(R.id.eavesdropCountView);
        detectIv = findViewById(R.id.detectIv);
        detectTv = findViewById(R.id.detectTv);
        jammer_iv = findViewById(R.id.jammer_iv);
        mine_iv = findViewById(R.id.mine_iv);
        eavesdropIv = findViewById(R.id.eavesdropIv);

        jammer_tv = findViewById(R.id.jammer_tv);
        eavesdropTv = findViewById(R.id.eavesdropTv);
        tracker_bottom_buttons = findViewById(R.id.tracker_bottom_buttons);
        tracker_intercept = findViewById(R.id.tracker_intercept);
        tracker_radar = findViewById(R.id.tracker_radar);

        tracker_package = findViewById(R.id.tracker_package);
        tracker_message_rl = findViewById(R.id.tracker_message_rl);
        intercept_icon = findViewById(R.id.intercept_icon);
        radarIv = findViewById(R.id.radarIv);
        radarTv = findViewById(R.id.radarTv);
        detectWaveProgressRl = findViewById(R.id.detectWaveProgressRl);
        jammerWaveProgressRl = findViewById(R.id.jammerWaveProgressRl);
        eavesdropWaveProgressRl = findViewById(R.id.eavesdropWaveProgressRl);
        detectWaveProgress = findViewById(R.id.detectWaveProgress);
        jammerWaveProgress = findViewById(R.id.jammerWaveProgress);
        eavesdropWaveProgress = findViewById(R.id.eavesdropWaveProgress);
        tracker_package_iv = findViewById(R.id.tracker_package_iv);
        tracker_package_tv = findViewById(R.id.tracker_package_tv);
        fugitives_package_iv = findViewById(R.id.fugitives_package_iv);
        fugitives_package_tv = findViewById(R.id.fugitives_package_tv);

        mine_message_rl = findViewById(R.id.mine_message_rl);
        mineContentRl = findViewById(R.id.mineContentRl);
        mine_tv = findViewById(R.id.mine_tv);
        mine_tv1 = findViewById(R.id.mine_tv1);

        infoTipRl = findViewById(R.id.infoTipRl);
        message_content_rl = findViewById(R.id.message_content_rl);
        arrow_white_left = findViewById(R.id.arrow_white_left);
        arrow_white_right = findViewById(R.id.arrow_white_right);
        tipBacIv = findViewById(R.id.tipBacIv);
        ivInfo = findViewById(R.id.ivInfo);
        topMsgTv = findViewById(R.id.topMsgTv);
        bottomMsgTv = findViewById(R.id.bottomMsgTv);
        oidTv = findViewById(R.id.oidTv);

        catchedRl = findViewById(R.id.catchedRl);
        catchedTipBacIv = findViewById(R.id.catchedTipBacIv);
        catched_textInfo = findViewById(R.id.catched_textInfo);

        radarMantle.setOnClickListener(this);
        fugitives_package.setOnClickListener(this);
        detectRl.setOnClickListener(this);
        mineRl.setOnClickListener(this);
        jammerRl.setOnClickListener(this);
        eavesdropRl.setOnClickListener(this);
        fugitives_message_rl.setOnClickListener(this);
        tracker_intercept.setOnClickListener(this);
        tracker_radar.setOnClickListener(this);
        tracker_package.setOnClickListener(this);
        tracker_message_rl.setOnClickListener(this);

        formalLl = findViewById(R.id.formalLl);
        testTv = findViewById(R.id.testTv);
        textTitle = findViewById(R.id.textTitle);
        count_down_tv = findViewById(R.id.count_down_tv);

        socketStatusTv = findViewById(R.id.socketStatusTv);
        rssiTv = findViewById(R.id.rssiTv);
        scanGridIv = findViewById(R.id.scanGridIv);

        //8.0以下调整字体大小
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            count_down_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            bomb_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }


        // Any value other than 0, including the default 1, shows the test text and hides the
        // formal countdown area.
        if (mCreatedType == 0) {
            testTv.setVisibility(View.GONE);
            formalLl.setVisibility(View.VISIBLE);
        } else {
            testTv.setVisibility(View.VISIBLE);
            formalLl.setVisibility(View.GONE);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts with an empty list; messages are added to it after startup.
        List<TraceMessageBean> data = new ArrayList<>();
        mAdapter = new TraceMessageAdapter(this, data);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Both the map button and the background route through onBackPressed, so any handling
        // there applies to both.
        backMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        bacRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        //获取当前行动对象
        mTrip = (TripBean) BundleStore.getInstance().get("bundle.trip");

        //获取我的团队信息
        myTeam= (TeamInfoBean) BundleStore.getInstance().get("bundle.my.team");


        //获取行动结束时间
        if (getIntent().hasExtra("endTime")) {
            traceBeginEndTime=getIntent().getStringExtra("endTime");
            // A missing extra, an empty string and the literal text "null" are all treated as no
            // end time, leaving endTime null.
            if(traceBeginEndTime!=null && !traceBeginEndTime.equals("null") && !traceBeginEndTime.equals("")){
                // The format's Z letter accepts a general zone name when parsing, so a trailing Z
                // becomes " UTC"; for example "…T08:30:00.000Z" turns into "…T08:30:00.000 UTC".
                traceBeginEndTime=traceBeginEndTime.replace("Z", " UTC");
                // The pattern requires exactly three millisecond digits; a value without ".SSS"
                // fails to parse, and endTime stays null.
                SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
                SimpleDateFormat destFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // A parse failure is only printed; code that reads endTime must handle null.
                    endTime=format.parse(traceBeginEndTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (endTime != null) {
                    LogUtils.e(endTime.toString());
                }
            }
        }


        // The trip is looked up in three steps: the "bundle.trip" entry, then the cached
        // BundleStore.trip field, then a network request by the stored trip id.
        if(mTrip==null){
            //获取缓存的trip
            mTrip= BundleStore.getInstance().currentTrip;
            if(mTrip==null){
                String mTripId= (String) BundleStore.getInstance().get("bundle.trip.id");
                if(!StringUtils.isEmpty(mTripId)){
                    // The request is asynchronous, with this activity passed as the callback;
                    // onCreate does not wait, so mTrip is still null below.
                    RequestHelper.getInstance().getTripDetailByCode(mTripId,this);
                }
            }
        }

        // Without a team, the team is requested only when a trip exists, and onCreate returns
        // either way, so the summary request below is not sent on this path. If trip, team and
        // trip id are all missing, nothing is requested.
        if(myTeam==null){
            if(mTrip!=null){
                RequestHelper.getInstance().getMyTeam(mTrip,this);
            }
            return;
        }

        // The summary request needs both trip and team, so it is sent here only when both were
        // already available at startup.
        if(mTrip==null){
            return;
        }
        mTrip.setLocationTasks(null);
        RequestHelper.getInstance().getFugitiveTeamTripSummary(mTrip,myTeam,0,this);
    }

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
public void onError(String errorMsg, String api, int actionId) {
    super.onError(errorMsg, api, actionId);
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
        msgService.addTrip(mTrip);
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
public void onRequest(String api, boolean started, boolean silent) {
    // 获取队伍列表的请求不走默认处理
    if (!api.startsWith("api/mobile/trip/getTeamsByTripId")) {
        super.onRequest(api, started, silent);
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

    @Override
    protected void onResume() {
        super.onResume();
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.main_black)
                .init();
        // Rejoin the voice room on resume. Trace type 2 always uses the tracker room. Trace type 1
        // uses the tracker room only while eavesdropStatus is 1, and the fugitive room otherwise.
        // Any other trace type, including the default 0, joins nothing.
        if (isCanJoinRoom()) {
            //重新加入语音房间
            if (traceType == 2) {
                mClient.join(trackerRoomToken);
            } else if (traceType == 1) {
                if (eavesdropStatus == 1) {
                    mClient.join(trackerRoomToken);
                } else {
                    mClient.join(fugitiveRoomToken);
                }
            }
        }
        //犯规
        if (breakRuleDialog == null || !breakRuleDialog.isShowing()) {
            if (personEscapeOrInterceptDialog == null || !personEscapeOrInterceptDialog.isShowing()) {
                if (trackerPersonEscapeOrInterceptDialog == null || !trackerPersonEscapeOrInterceptDialog.isShowing()) {
                    checkBluetoothValid(true);
                }
            }
        }

        //犯规
        if (breakRuleDialog != null && breakRuleDialog.isShowing()) {
            breakRuleDialog.startProgress(true);
        }

        // The scan start time is reset on every resume, so any elapsed time is measured from this
        // point.
        startScanedTime = TimeUtils.getNowMills();
        if (radarMantleRl.getVisibility() == View.VISIBLE) {
            // Removing pending message 1 before posting a new one keeps at most one radar tick
            // queued. The next tick fires 1000 ms later.
            if (radarHandler != null) {
                radarHandler.removeMessages(1);
                radarHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
        if (currentFragment instanceof GrabTraceTaskDetailFragment) {
            ((GrabTraceTaskDetailFragment) currentFragment).checkCurrentTask();
        }
    }

    /**
     * super is not called, so only these five values go into the bundle. This method saves no
     * fragment or view state.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("mTrip", mTrip);
        outState.putParcelable("mRankBean", mRankBean);
        outState.putParcelable("myTeam", myTeam);
        outState.putParcelable("msMyGPS", msMyGPS);
        outState.putParcelable("myTraceTeamTrip", myTraceTeamTrip);
    }


    /**
     * Returns true when the message has been handled here. Any UserLocalData is consumed, even
     * when it belongs to another trip or no trip is loaded. A MessageTeamBean from another trip
     * returns false.
     */
    @Override
    public boolean onServiceMessage(MessageBaseBean msg) {
        if (msg instanceof UserLocalData) {
            //判断是否同一个TRIP
            if (mTrip != null && ((UserLocalData) msg).getTripid().equals(mTrip.getId())) {
                UserLocalData updateMsg = (UserLocalData) msg;
                // "gomap" matches no case in the switch below, so it only brings back the
                // full-screen map.
                if (updateMsg.getAction().equals("gomap")) {//返回全屏地图
                    showFragment(false, "grab_trace_map", true);
                }
                switch (updateMsg.getAction()) {
                    case "open":
                        // If a fragment is showing and a location task is already selected, a new
                        // "open" is ignored.
                        if (currentFragment != null) {
                            updateMsg.getLocationtaskid();
                            if (mCurrentLocationTaskBean != null) {
                                return true;
                            }
                        }
                        LocationTaskBean locationB = mTrip.findLocationById(updateMsg.getLocationtaskid());
                        mCurrentLocationTaskBean = locationB;
                        // The id matched no location in the current trip, so nothing opens.
                        if (mCurrentLocationTaskBean == null) {
                            return true;
                        }
                        // Content modes 0 and 1 open the task list. Modes 2 and 3 fetch the next
                        // task for the location and select it directly. Any other mode does
                        // nothing.
                        if (mCurrentLocationTaskBean.getContentMode() == 0 || mCurrentLocationTaskBean.getContentMode() == 1) {
                            //跳转到任务列表界面
                            showFragment("grab_trace_task_list", true);
                        } else {
                            if (mCurrentLocationTaskBean.getContentMode() == 2 || mCurrentLocationTaskBean.getContentMode() == 3) {
                                //请求该地点的任务并直接选中
                                RequestHelper.getInstance().getNextBaseTask(
                                        getTrip(),
                                        mCurrentLocationTaskBean.getId(),
                                        getMyTeam(), new RequestCallback() {
                                            @Override
                                            public void onSuccess(String result, String path, int actionId) {
                                                try {
                                                    JSONObject retObj = new JSONObject(result);
                                                    if (retObj.optInt("code") == 0) {
                                                        JSONObject jobj = retObj.optJSONObject("data");
                                                        if (jobj != null) {
                                                            // The AR fields are rewritten as their string form
                                                            // before Gson parses the object. A nested JSON value
                                                            // becomes its JSON text.
                                                            if (jobj.has("arModel")) {
                                                                jobj.put("arModel", jobj.optString("arModel"));
                                                            }
                                                            if (jobj.has("newARModel")) {
                                                                jobj.put("newARModel", jobj.optString("newARModel"));
                                                            }
                                                            TaskBean temp = TasktourApplication.getGson().fromJson(jobj.toString(), TaskBean.class);
                                                            // A task fetched this way is always marked "unlock"
                                                            // before it is selected.
                                                            temp.setStatus("unlock");
                                                            onTaskSelected(temp);
                                                        } else {
                                                            // The request succeeded but returned no task data,
                                                            // so the map is refreshed instead.
                                                            requestMapRefresh();
                                                        }
                                                    } else {
                                                        ToastHelper.showToast(retObj.optString("message"));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(String error, String url, int actionId) {

                                            }

                                            @Override
                                            public void onRequest(String url, boolean started, boolean silent) {

                                            }

                                            @Override
                                            public void onBadNetwork(String url) {

                                            }
                                        });
                            }
                        }
                        break;
                    // Every branch here returns true, so "ignore" never falls through to later
                    // handling. When no fragment is showing, the map is refreshed before the tip
                    // appears.
                    case "ignore":
                        //他人忽略任务
                        long ignoreTaskId = updateMsg.getBasetaskid();
                        if (currentFragment != null) {
                            if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                                // The detail screen handles this only when it shows the same task.
                                // Otherwise a tip is shown.
                                if (((GrabTraceTaskDetailFragment) currentFragment).getTask() != null && ignoreTaskId == ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId()) {
                                    ((GrabTraceTaskDetailFragment) currentFragment).checkIgnoreMessageAnswer(updateMsg.getHasStory());
                                    return true;
                                }
                            }
                            if (currentFragment instanceof GrabTasksListTraceFragment) {
                                ((GrabTasksListTraceFragment) currentFragment).refreshData();
                                showTipViews(updateMsg);
                                return true;
                            }
                            showTipViews(updateMsg);
                            return true;
                        } else {
                            requestMapRefresh();
                            showTipViews(updateMsg);
                            return true;
                        }
                    // An "error" result is shown only when the detail screen has that exact task
                    // open. Otherwise it is dropped.
                    case "error":
                        long baseTaskId = updateMsg.getBasetaskid();
                        if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                            if (((GrabTraceTaskDetailFragment) currentFragment).getTask() != null && baseTaskId == ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId()) {
                                ((GrabTraceTaskDetailFragment) currentFragment).showAnswerResultDialog(false, updateMsg.getScore(), updateMsg.getAnsweruser(), false, updateMsg.getStoryId(), "error", updateMsg.getHasStory());
                            }
                        }
                        break;
                    case "readstory":
                        long basetaskId = updateMsg.getBasetaskid();
                        if (currentFragment != null) {
                            if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                                if (((GrabTraceTaskDetailFragment) currentFragment).getTask() != null && basetaskId == ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId()) {
                                    String isSucess = updateMsg.getStoryId();
                                    // The task result is compared with "INGORE" as written,
                                    // ignoring case. The answer counts as a success when the story
                                    // id contains "ra".
                                    boolean isIgnore = "INGORE".equalsIgnoreCase(updateMsg.getTaskResult());
                                    ((GrabTraceTaskDetailFragment) currentFragment).showAnswerResultDialog(isSucess.contains("ra"), updateMsg.getScore(), updateMsg.getAnsweruser(), isIgnore, updateMsg.getStoryId(), "readstory", updateMsg.getHasStory());
                                }
                            }
                        }
                        break;
                    case "finish":
                        // A clue completion refreshes the trace screen first, whichever screen is
                        // active.
                        if (updateMsg.getIsclue()) {
                            if (traceFragment != null) {
                                traceFragment.refreshData();
                            }
                        }

                        long baseTaskid = updateMsg.getBasetaskid();
                        // A base task id of 0 means no task is attached, so only the map is
                        // refreshed.
                        if (baseTaskid != 0) {
                            if (currentFragment != null) {
                                if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                                    if (((GrabTraceTaskDetailFragment) currentFragment).getTask() != null) {
                                        if (baseTaskid == ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId()) {
                                            ((GrabTraceTaskDetailFragment) currentFragment).showAnswerResultDialog(true, updateMsg.getScore(), updateMsg.getAnsweruser(), false, updateMsg.getStoryId(), "finish", updateMsg.getHasStory());
                                        } else if (updateMsg.getLocationtaskid() != 0) {
                                            if (updateMsg.getLocationtaskid() == ((GrabTraceTaskDetailFragment) currentFragment).getLocationTask().getId()) {
                                                if (baseTaskid == ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId()) {
                                                    ((GrabTraceTaskDetailFragment) currentFragment).showAnswerResultDialog(true, updateMsg.getScore(), updateMsg.getAnsweruser(), false, updateMsg.getStoryId(), "finish", updateMsg.getHasStory());
                                                }
                                            }
                                        }
                                        currentFragment.refreshData();
                                    }
                                } else if (currentFragment instanceof GrabTasksListTraceFragment) {
                                    currentFragment.refreshData();
                                }
                            }
                            showTipViews(updateMsg);
                            traceFragment.refreshData();
                            break;
                        } else {
                            requestMapRefresh();
                        }
                        break;
                    // The current location is marked finished before its id is compared. This
                    // happens even when the event is for another location.
                    case "locationfinish":
                        long locationTaskId = updateMsg.getLocationtaskid();
                        LocationTaskBean curLocationTask = getCurrentLocationTaskBean();
                        //标记当前地点已完成
                        curLocationTask.setStatus("finish");
                        //只有当前地点的事件才进行处理
                        if (locationTaskId == curLocationTask.getId() && !isShowPlotDialog()) {
                            //当前为任务详情页
                            if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                                RequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId(), new RequestCallback() {
                                    @Override
                                    public void onRequest(String url, boolean started, boolean silent) {

                                    }

                                    @Override
                                    public void onSuccess(String result, String path, int actionId) {
                                        // An empty body or the literal "null" leaves the screens
                                        // as they are.
                                        if (result == null || "null".equals(result) || "".equals(result)) {
                                            return;
                                        }
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            // The status defaults to 1 when it is absent, so only
                                            // an explicit -1 closes the task screens.
                                            long taskStatus = jsonObject.optLong("status", 1);
                                            if (taskStatus == -1) {
                                                // The detail, compass and help screens close at
                                                // once, and the list closes 500 ms later, so it is
                                                // the last to go.
                                                new Handler().postDelayed(() -> requestDisappear("grab_trace_task_list", false), 500);
                                                requestDisappear("grab_task_trace_detail", false);
                                                requestDisappear("grab_task_trace_compass", false);
                                                requestDisappear("trace_grab_compass_help", false);
                                                requestMapRefresh();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(String error, String url, int actionId) {
                                        XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.request_data_error_back_retry));
                                    }

                                    @Override
                                    public void onBadNetwork(String url) {

                                    }
                                });
                            } else if (currentFragment instanceof GrabTasksListTraceFragment) {
                                // The list screen stays open and is left unchanged.
                                return true;
                            } else {
                                new Handler().postDelayed(()->requestDisappear("grab_trace_task_list",false),500);
                                requestDisappear("grab_task_trace_detail", false);
                                requestDisappear("grab_task_trace_compass", false);
                                requestDisappear("trace_grab_compass_help", false);
                                requestMapRefresh();
                            }
                        }
                        break;
                }
            }
            return true;
        } else if (msg instanceof MessageTeamBean) {
            MessageTeamBean updateMsg = (MessageTeamBean) msg;
            Log.d("onServiceMessage", "onServiceMessage: MessageTeamBean" + updateMsg.getActionResult());

            // Team messages from another trip return false, so they are left unconsumed.
            if (updateMsg.getTripid() != mTrip.getId()) {
                return false;
            }
            // Equipment pickups matter only in trace type 1, and only when needShow is set. The
            // dialog opens only if the detail screen shows that task. Otherwise a tip is shown.
            if (updateMsg.getAction() != null && updateMsg.getAction().equals("equip") && msg.getNeedShow() && traceType == 1) {
                if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                    if (((GrabTraceTaskDetailFragment) currentFragment).getTask().id == updateMsg.getTaskid()) {
                        setNewEquipDialog(updateMsg);
                    } else {
                        showTipViews(updateMsg);
                    }
                } else {
                    showTipViews(updateMsg);
                }
                return true;
            }
            // "equipuse" does not return here. It falls through the checks below and ends with
            // false.
            if (updateMsg.getAction() != null && updateMsg.getAction().equals("equipuse") && traceType == 1) {
                syncAndShowExchangeEquipTip(updateMsg);
            }
            //比赛结束
            if (updateMsg.getAction() != null && updateMsg.getAction().equals("tripfinish")) {
                showTripFinishOrTripEndDialog(10000);
                return true;
            }
            // "tripend" is consumed without any visible action.
            if (updateMsg.getAction() != null && updateMsg.getAction().equals("tripend")) {
                return true;
            }
            //scorechange
            if (updateMsg.getAction() != null && updateMsg.getAction().equals("scorechange")) {
                showTipViews(updateMsg);
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered again every time the activity starts.
        registerReceiver();
    }

    /**
     * Voice chat needs all three of these permissions. If any one is missing, the activity
     * finishes before joining.
     */
    private static final String[] MANDATORY_PERMISSIONS = new String[]{
            "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.RECORD_AUDIO",
            "android.permission.INTERNET"};

    @Override
    @RequiresApi(api = 26)
    public void onSuccess(final String result, String url, int id) {
        // The base handler runs first for every reply, before this URL routing.
        super.onSuccess(result, url, id);
        // Replies are routed by URL prefix and the first match wins, so a more specific prefix
        // must be tested before any shorter prefix it begins with.
        if (url.startsWith("api/mobile/manyFugitives/getQiniuToken")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    // A token is replaced only when its key is present, so a reply with one token
                    // keeps the other from earlier.
                    if (jsonObject.has("trackerToken")) {
                        trackerRoomToken = jsonObject.optString("trackerToken");
                    }
                    if (jsonObject.has("fugitiveToken")) {
                        fugitiveRoomToken = jsonObject.optString("fugitiveToken");
                    }
                    // 追踪者房间Id
                    trackerRoomId = mTrip.getId() + "-" + myTeam.getId() + "-" + lockTrackerId;
                    // 逃犯房间Id
                    fugitiveRoomId = mTrip.getId() + "-" + myTeam.getId() + "-2";
                    // 语音对讲
                    mToggleMuteButton.setOnLongClickListener(this::onVoiceLongClick);
                    mToggleMuteButton.setOnClickListener(this::onVoiceHintClick);
                    mToggleMuteButton.setOnTouchListener(this::onVoiceTouch);
                    // Missing any one of the three permissions ends the activity with
                    // RESULT_CANCELED, and joinRoom is never reached.
                    for (String permission : MANDATORY_PERMISSIONS) {
                        if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            LogUtils.e("Permission " + permission + " is not granted");
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        }
                    }
                    // 加入房间
                    joinRoom();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/teams/action?type=LEAVE")) {
            try {
                JSONObject responseJson = new JSONObject(result);
                // This reply is checked through "errorCode", not "code". optInt returns 0 when the
                // key is absent, so a body without it counts as success.
                int errorCode = responseJson.optInt("errorCode");
                if (errorCode != 0) {
                    XToastUtil.showTraceTextToast(this, getString(R.string.clear_trip_fail));
                } else {
                    // Both dialogs are dismissed and dropped before finishing, so none stays
                    // attached to the finishing window.
                    if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                        traceLoadingDialog.dismiss();
                        traceLoadingDialog = null;
                    }
                    if (testClearDialog != null && testClearDialog.isShowing()) {
                        testClearDialog.dismiss();
                        testClearDialog = null;
                    }
                    // A failed save is only printed, so the caches are still cleared and the
                    // activity still finishes.
                    try {
                        BundleStore.getInstance().saveTrip(mTrip);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 结束后清空命令缓存
                    SPUtils.getInstance("TRACE_COMMAND").clear();
                    // 结束后清除初次引导
                    SPUtils.getInstance("FIRST_TASK_BRIEF").clear();
                    // finish runs one second later on the UI thread through the root view's queue.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/manyFugitives/trace-team-trip-summary")) {
            LogUtils.e(result);
            // The parsed summary is kept in a field, and the team-status branch later changes
            // fugitive statuses inside it. That branch therefore needs this reply to have arrived
            // first.
            myTraceTeamTrip = new Gson().fromJson(result, TraceTeamTripSummary.class);
            if (myTraceTeamTrip.getCode() == 0) {
                TraceTeamTripSummary.DataBean dataBean = myTraceTeamTrip.getData();
                // 感染者模式下逃犯已变为追捕者
                if (traceType == 1 && dataBean.getMyType() == 2 && !mTrip.getFinish() && "zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                    InfectJoinTrackerEvent infectJoinTrackerEvent = new InfectJoinTrackerEvent(null, null);
                    joinTrackerEvent(infectJoinTrackerEvent);
                    return;
                }
                traceType = dataBean.getMyType();
                if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                    intercept_icon.setImageResource(R.drawable.infect_intercept_samall_icon);
                    if (traceType == 2) {
                        danger_iv.setAlpha(1.0f);
                        danger_iv.setImageResource(R.mipmap.infect_tracker_game_bac);
                        danger_iv.setVisibility(View.VISIBLE);
                    }
                } else {
                    intercept_icon.setImageResource(R.drawable.intercept_samall_icon);
                }

                // 我的蓝牙Mac地址
                macAddress = dataBean.getIbeacon();
                isCatchLockerFugitive = dataBean.isCatchLockerFugitive();
                // A violation time of 0 from the server falls back to 300.
                if (dataBean.getViolationsTime() == 0) {
                    violationsTime = 300;
                } else {
                    violationsTime = dataBean.getViolationsTime();
                }
                // The Bluetooth check runs only while none of the rule, surrender or
                // tracker-result dialogs is on screen.
                if (breakRuleDialog == null || !breakRuleDialog.isShowing()) {
                    if (personEscapeOrInterceptDialog == null || !personEscapeOrInterceptDialog.isShowing()){
                        if (trackerPersonEscapeOrInterceptDialog == null || !trackerPersonEscapeOrInterceptDialog.isShowing()){
                            checkBluetoothValid(true);
                        }
                    }
                }
                if (traceType == 1) {
                    fugitives_bottom_buttons.setVisibility(View.VISIBLE);
                    tracker_bottom_buttons.setVisibility(View.GONE);
                    if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                        infect_center_left.setVisibility(View.VISIBLE);
                        infect_center_right.setVisibility(View.VISIBLE);
                        infect_center_left_content.setVisibility(View.VISIBLE);
                        infect_center_right_content.setVisibility(View.VISIBLE);
                    } else {
                        center_right.setVisibility(View.VISIBLE);
                        center_right_content.setVisibility(View.VISIBLE);
                        tracker_tv1.setText(getString(R.string.tracker));
                    }
                    ibeaconType = dataBean.getIbeaconType();
                    // Removing the callback first keeps at most one pending radar refresh.
                    // Fugitives wait 5 s and trackers 1 s.
                    showTrackHandler.removeCallbacks(showTrackIbeacon);
                    showTrackHandler.postDelayed(showTrackIbeacon, 5000);
                    startScan();
                    // eavesdropStatus is only ever set to 1 here and never reset in this method.
                    if (dataBean.getWiretapOver() != null) {
                        eavesdropStatus = 1;
                    }
                    // 队伍外时长
                    outLineTime = dataBean.getOutLineTime();
                    List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitives = dataBean.getFugitives();
                    for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitives) {
                        if (fugitivesBean.getUserId() == UserInfoBean.getMyInfo().getId().longValue()) {
                            fugitiveAvatar = fugitivesBean.getImage();
                            fugitiveName = fugitivesBean.getName();
                            break;
                        }
                    }
                    // 队伍外时间为0，按违规处理
                    if (outLineTime == 0) {
                        GrabBreakRuleEvent grabBreakRuleEvent = new GrabBreakRuleEvent();
                        grabBreakRuleEvent.setTripid(Math.toIntExact(getTrip().getId()));
                        grabBreakRuleEvent.setTeamid(Math.toIntExact(getMyTeam().getId()));
                        GrabBreakRuleEvent.ActiondataBean actiondataBean = new GrabBreakRuleEvent.ActiondataBean();
                        actiondataBean.setAction("manyFugitives_tracefinishwrong");
                        for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitives) {
                            if (fugitivesBean.getUserId() == UserInfoBean.getMyInfo().getId().longValue()){
                                GrabBreakRuleEvent.ActiondataBean.FugitiveBean fugitiveBean = new GrabBreakRuleEvent.ActiondataBean.FugitiveBean();
                                fugitiveBean.setUserid(fugitivesBean.getUserId());
                                fugitiveBean.setAvatar(fugitivesBean.getImage());
                                fugitiveBean.setUsername(fugitivesBean.getName());
                                fugitiveBean.setStatus(fugitivesBean.getStatus());
                                actiondataBean.setFugitive(fugitiveBean);
                                break;
                            }
                        }
                        actiondataBean.setAllFugitiveNum(0);
                        actiondataBean.setAllTrackerNum(0);
                        grabBreakRuleEvent.setActiondata(actiondataBean);
                        BreakRuleEvent(grabBreakRuleEvent);
                    }else {
                        // oldOutLineTime -1 means the dialog was never shown. It first appears
                        // once the time drops below 300, and after that only when the time has
                        // fallen since it was last shown: 250 shows it, 250 again does not, 200
                        // shows it again.
                        if (oldOutLineTime == -1 && outLineTime < 300 && isRegisterAppStatusChangedListener) {
                            // 自首或者求助不弹窗
                            if (personEscapeOrInterceptDialog == null || !personEscapeOrInterceptDialog.isShowing()){
                                if (outLineDialog == null) {
                                    outLineDialog = new OutLineDialog(this	, outLineTime);
                                } else {
                                    outLineDialog.updateOutLineTime(outLineTime);
                                }
                                if (!outLineDialog.isShowing()) {
                                    outLineDialog.show();
                                }
                                isShowOutLineDialog = true;
                                oldOutLineTime = outLineTime;
                            }
                        } else if (oldOutLineTime > outLineTime && isRegisterAppStatusChangedListener) {
                            // 自首或者求助不弹窗
                            if (personEscapeOrInterceptDialog == null || !personEscapeOrInterceptDialog.isShowing()){
                                if (outLineDialog == null) {
                                    outLineDialog = new OutLineDialog(this	, outLineTime);
                                } else {
                                    outLineDialog.updateOutLineTime(outLineTime);
                                }
                                if (!outLineDialog.isShowing()) {
                                    outLineDialog.show();
                                }
                                isShowOutLineDialog = true;
                                oldOutLineTime = outLineTime;
                            }
                        }
                    }

                    List<TraceTeamTripSummary.DataBean.LockTrackerListBean> lockTrackerListBeanList = dataBean.getLockTrackerListBean();
                    // The lock banner shows the count in the highlight colour followed by the two
                    // label strings, for example "3" plus the text, with one avatar per locking
                    // tracker.
                    if (lockTrackerListBeanList != null && lockTrackerListBeanList.size() > 0){
                        daviewLl.setVisibility(View.VISIBLE);
                        SpanUtils.with(daviewNum).append(String.valueOf(lockTrackerListBeanList.size()))
                                .setForegroundColor(Color.parseColor("#FF477A"))
                                .append(getString(R.string.people)+getString(R.string.locked_you)).create();
                        ArrayList<String> avatar = new ArrayList<>();
                        for (TraceTeamTripSummary.DataBean.LockTrackerListBean lockTrackerListBean : lockTrackerListBeanList) {
                            avatar.add(lockTrackerListBean.getAvatar());
                        }
                        discussionAvatarView.initDatas(avatar, "#FF477A");
                    } else {
                        daviewLl.setVisibility(View.GONE);
                    }
                } else if (traceType == 2) {
                    fugitives_bottom_buttons.setVisibility(View.GONE);
                    tracker_bottom_buttons.setVisibility(View.VISIBLE);
                    if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                        infect_center_left.setVisibility(View.VISIBLE);
                        infect_center_right.setVisibility(View.VISIBLE);
                        infect_center_left_content.setVisibility(View.VISIBLE);
                        infect_center_right_content.setVisibility(View.VISIBLE);
                    } else {
                        center_right.setVisibility(View.VISIBLE);
                        center_right_content.setVisibility(View.VISIBLE);
                        tracker_tv1.setText(getString(R.string.on_the_run_num));
                    }
                    // The tracker radar restarts only when the "FIRST_RARDAR" store check for this
                    // trip id passes.
                    if (SPUtils.getInstance("FIRST_RARDAR").getBoolean(String.valueOf(mTrip.getId()))) {
                        // 刷新追踪者雷达信息
                        showTrackHandler.removeCallbacks(showTrackIbeacon);
                        showTrackHandler.postDelayed(showTrackIbeacon, 1000);
                        startScan();
                    }
                    repair = dataBean.getRepair();
                    // This lockTrackerId is used for both the room id and the tracker token
                    // request below.
                    lockTrackerId = dataBean.getLockTracker();
                }
                // For the base URL compared here, voice is always shown. For any other base, it
                // depends on the TRACE_IS_OPEN flag.
                if (RequestHelper.baseUrl.equals("https://v3.game.example/")){
                    mToggleMuteButton.setVisibility(View.VISIBLE);
                    //加入房间
                    if (!isJoinRoomSuccess) {
                        if (traceType == 1) {
                            // A fugitive asks with role 2 and its own user id. A tracker asks with
                            // role 1 and lockTrackerId narrowed to int.
                            RequestHelper.getInstance().getFugitiveQiniuToken(mTrip.getId(),
                                    myTeam.getId(), 2, UserInfoBean.getMyInfo().getId().intValue(),  this);
                        } else if (traceType == 2) {
                            RequestHelper.getInstance().getFugitiveQiniuToken(mTrip.getId(),
                                    myTeam.getId(), 1, (int) lockTrackerId, this);
                        }
                    }
                } else {
                    //开启语音
                    if (SPUtils.getInstance("TRACE_IS_OPEN").getBoolean("TRACE_IS_OPEN",false)){
                        mToggleMuteButton.setVisibility(View.VISIBLE);
                        //加入房间
                        if (!isJoinRoomSuccess) {
                            if (traceType == 1) {
                                RequestHelper.getInstance().getFugitiveQiniuToken(mTrip.getId(),
                                        myTeam.getId(), 2, UserInfoBean.getMyInfo().getId().intValue(),  this);
                            } else if (traceType == 2) {
                                RequestHelper.getInstance().getFugitiveQiniuToken(mTrip.getId(),
                                        myTeam.getId(), 1, (int) lockTrackerId, this);
                            }
                        }
                    } else {
                        mToggleMuteButton.setVisibility(View.GONE);
                    }
                }

                saftyTime = dataBean.getSaftyTime();
                terrainDiff = dataBean.getTerrainDiff();
                // 如果UserID=0，则不更新雷达位置
                if (UserInfoBean.getMyInfo().getId().longValue() != 0) {
                    if (updateLocationHandler != null) {
                        updateLocationHandler.removeMessages(1);
                        updateLocationHandler.sendEmptyMessage(1);
                    }
                }
                // The map fragment is built only on the first summary. Later summaries do not
                // replace it.
                if (traceFragment == null) {
                    showFragment(false, "grab_trace_map", true, new Object[]{traceType, mapStyle, mCreatedType});
                }
                detectCooling = dataBean.getDetectCooling();
                detectOver = dataBean.getDetectOver();
                hideCooling = dataBean.getHideCooling();
                hideOver = dataBean.getHideOver();
                wiretapCooling = dataBean.getWiretapCooling();
                wiretapOver = dataBean.getWiretapOver();
                countMine = dataBean.getCountMine();
                // 追捕者团队
                List<TraceTeamTripSummary.DataBean.TrackerBean> trackerBeans = dataBean.getTracker();
                List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitivesBeans = dataBean.getFugitives();
                if (trackerBeans != null) {
                    infect_tracker_num_tv.setText(String.valueOf(trackerBeans.size()));
                    if (traceType == 1) {
                        tracker_num_tv.setText(String.valueOf(trackerBeans.size()));
                    }
                    // Besides null and empty, the literal text "null" is also treated as no radar
                    // settings.
                    if (terrainDiff != null && !terrainDiff.equals("null") && !terrainDiff.equals("")) {
                        // 雷达半径 = min(基本半径 + 间隔半径*锁定人数, 最大半径)
                        String[] splitRadius = terrainDiff.split(",");
                        int firstRadius = Integer.parseInt(splitRadius[0]);
                        int secondRadius = Integer.parseInt(splitRadius[1]);
                        int maxRadius = Integer.parseInt(splitRadius[2]);
                        int tempLockTrackerId = 0;
                        for (TraceTeamTripSummary.DataBean.TrackerBean trackerBean : myTraceTeamTrip.getData().getTracker()) {
                            // The count compares against GrabTraceFragment.lockTrackerId, the
                            // fragment's static field. The key written below uses this activity's
                            // own lockTrackerId; these are two separate fields.
                            if (trackerBean.getLockTracker() == GrabTraceFragment.lockTrackerId) {
                                tempLockTrackerId++;
                            }
                        }
                        // The radius is stored per locked tracker under "TRACE_RADAR_DISTANCE"
                        // followed by the id, so each lock target keeps its own value.
                        SPUtils.getInstance("TRACE_RADAR_DISTANCE").put("TRACE_RADAR_DISTANCE" + lockTrackerId, Math.min(firstRadius + tempLockTrackerId * secondRadius, maxRadius));
                    }
                }
                // The beacon map is keyed by the upper-cased ibeacon value, so case differences
                // from the server do not create duplicates. Every fugitive must carry an ibeacon
                // value for toUpperCase to succeed.
                if (fugitivesBeans != null && fugitivesBeans.size() > 0) {
                    int fugitiveBoomNum = 0;
                    for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitivesBeans) {
                        // 缓存所有逃犯蓝牙
                        if (fugitibeIbeaconBeanMap == null) {
                            fugitibeIbeaconBeanMap = new HashMap<>();
                        }
                        // Only the first summary that mentions a beacon creates its entry. Later
                        // name or image changes are not copied in.
                        if (!fugitibeIbeaconBeanMap.containsKey(fugitivesBean.getIbeacon().toUpperCase())) {
                            FugitibeIbeaconBean fugitibeIbeaconBean = new FugitibeIbeaconBean(fugitivesBean.getUserId(), fugitivesBean.getName(), fugitivesBean.getOid(), fugitivesBean.getImage(), fugitivesBean.getIbeacon().toUpperCase(),0 ,0,0);
                            fugitibeIbeaconBeanMap.put(fugitivesBean.getIbeacon().toUpperCase(), fugitibeIbeaconBean);
                        }
                        // 如果逃犯是在逃状态，累加
                        if (fugitivesBean.getStatus() == 0) {
                            fugitiveBoomNum++;
                            if (traceType == 2) {
                                String endTimeString = fugitivesBean.getHideOver();
                                if (endTimeString != null && !endTimeString.equals("null") && !endTimeString.equals("")) {
                                    long longEndTime = TimeUtils.string2Millis(endTimeString);
                                    long currentTime = TimeUtils.getNowMills();
                                    long remainderTime = longEndTime - currentTime;
                                    // For a tracker, a fugitive whose hide time has not yet passed
                                    // is stored as an active jammer. The start is set 90 s before
                                    // the end, so an end at T gives a start of T - 90000 ms.
                                    if (remainderTime > 0) {
                                        UseJammer useJammer = new UseJammer();
                                        useJammer.setId(null);
                                        useJammer.setTripid(dataBean.getTripId());
                                        useJammer.setTeamid(dataBean.getTeamId());
                                        useJammer.setAction("usejammer");
                                        useJammer.setStartTime(longEndTime - (90 * 1000));
                                        useJammer.setHideCooling(fugitivesBean.getHideCooling());
                                        useJammer.setHideOver(endTimeString);
                                        useJammer.setShowType(2);
                                        useJammer.setUserid((long) fugitivesBean.getUserId());
                                        useJammer.setUsername(fugitivesBean.getName());
                                        // A failed save is only printed, and the loop goes on with
                                        // the next fugitive.
                                        try {
                                            DBManager.getInsatance().saveUseJammer(useJammer);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                    }
                    // 在逃人数
                    infect_fugitive_num_tv.setText(String.valueOf(fugitiveBoomNum));
                    // The shared counter shows fugitives at large to trackers and tracker count to
                    // fugitives.
                    if (traceType == 2) {
                        tracker_num_tv.setText(String.valueOf(fugitiveBoomNum));
                    }
                }

                if (mCreatedType == 0) {
                    dataBean.getStartTime();
                    // A summary with no end time keeps the end time from an earlier summary.
                    if (dataBean.getEndTime() != null) {
                        endTime = dataBean.getEndTime();
                    }
                    cTime = dataBean.getcTime();
                    // When no end time has arrived at all, no timer starts and equipment is not
                    // requested on this path.
                    if (endTime != null) {
                        long currentTime = TimeUtils.getNowMills();
                        long timeDiff = TimeUtils.string2Millis(StringUtils.formatDateTime(endTime)) - currentTime;
                        long countSafeDownTime = TimeUtils.string2Millis(StringUtils.formatDateTime(endTime)) - currentTime;
                        // safeDownTime is the time left until the final safety window starts. With
                        // 30 minutes remaining and saftyTime 10, the close timer runs 20 minutes
                        // and the open timer then runs the last 10.
                        long safeDownTime = countSafeDownTime - saftyTime * 60 * 1000;
                        if (timeDiff > 0) {
                            // saftyTime * 60 * 1000 is evaluated in int, so saftyTime must stay
                            // below 35792 minutes for the product to fit before it is widened to
                            // long.
                            if (timeDiff > saftyTime * 60 * 1000) {
                                textTitle.setText(getString(R.string.safe_zone_open));
                                // The timer is created only once, so later summaries update the
                                // text but do not restart a countdown that is already running.
                                if (safeDownTime > 0 && safeAreaCloseTimer == null) {
                                    safeAreaCloseTimer = new CountDownTimer(safeDownTime, 1000) {
                                        // 安全时间结束后
                                        @Override
                                        public void onFinish() {
                                            if (safeAreaCloseTimer != null) {
                                                safeAreaCloseTimer.cancel();
                                            }
                                            textTitle.setText(getString(R.string.safe_zone_close));
                                            if (traceType == 1) {
                                                Dialog traceSafeAreaTipDialog = new SafeAreaTipDialog(GrabTraceActivity.this, 2, getString(R.string.safe_zone));
                                                if (!traceSafeAreaTipDialog.isShowing()) {
                                                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                                    vibrator.vibrate(1000);
                                                    traceSafeAreaTipDialog.show();
                                                }
                                            } else if (traceType == 2) {
                                                Dialog traceSafeAreaTipDialog = new TrackerSafeAreaOpenTipDialog(GrabTraceActivity.this);
                                                if (!traceSafeAreaTipDialog.isShowing()) {
                                                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                                    vibrator.vibrate(1500);
                                                    if (!GrabTraceActivity.this.isFinishing()) {
                                                        traceSafeAreaTipDialog.show();
                                                    }
                                                }
                                            }
                                            // The second phase always lasts the full saftyTime,
                                            // whatever drift the first timer had.
                                            long openDownTime = saftyTime * 60 * 1000;
                                            if (safeAreaOpenTimer == null) {
                                                safeAreaOpenTimer = new CountDownTimer(openDownTime, 1000) {
                                                    @Override
                                                    public void onFinish() {
                                                        // If the trip was already marked finished, for
                                                        // example by the tracker team-status branch, no
                                                        // status request is sent.
                                                        if (!mTrip.getFinish()){
                                                            RequestHelper.getInstance().getFugitiveTeamStatus(mTrip.getId(),myTeam.getId(),GrabTraceActivity.this);
                                                        }
                                                    }
                                                    @Override
                                                    public void onTick(long millisUntilFinished) {
                                                        // The remaining milliseconds are split into days,
                                                        // hours, minutes and seconds. 90061000 ms gives 1
                                                        // day 1 h 1 min 1 s and shows "25:01:01". 3725000
                                                        // shows "01:02:05", and 65000 shows "01:05".
                                                        long days = millisUntilFinished / (1000 * 60 * 60 * 24);
                                                        long hours = (millisUntilFinished - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                                                        long minute = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                                                        long second = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;
                                                        String finalSecond;
                                                        String finalMinute;
                                                        if (second > 9) {
                                                            finalSecond = String.valueOf(second);
                                                        } else {
                                                            finalSecond = "0" + second;
                                                        }
                                                        if (minute > 9) {
                                                            finalMinute = String.valueOf(minute);
                                                        } else if (minute != 0){
                                                            finalMinute = "0" + minute;
                                                        }else {
                                                            finalMinute = "00";
                                                        }
                                                        // Days are folded into the hour field, so the
                                                        // display never shows a separate day part.
                                                        if (days > 0) {
                                                            // 剩余时间超过1天
                                                            count_down_tv.setText((days * 24 + hours) + ":" + finalMinute + ":" + finalSecond);
                                                        } else if (hours > 0) {
                                                            if (hours > 9) {
                                                                count_down_tv.setText(hours + ":" + finalMinute + ":" + finalSecond);
                                                            } else {
                                                                count_down_tv.setText("0" + hours + ":" + finalMinute + ":" + finalSecond);
                                                            }
                                                        } else {
                                                            if (minute > 9) {
                                                                count_down_tv.setText(minute + ":" + finalSecond);
                                                            } else {
                                                                count_down_tv.setText("0" + minute + ":" + finalSecond);
                                                            }
                                                        }

                                                    }
                                                };
                                                safeAreaOpenTimer.start();
                                            }
                                        }

                                        // 距离安全时间结束 每隔1秒
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // This uses the same formatting as the open timer:
                                            // hours appear only when non-zero, and whole days are
                                            // added to the hour count.
                                            long days = millisUntilFinished / (1000 * 60 * 60 * 24);
                                            long hours = (millisUntilFinished - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                                            long minute = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                                            long second = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;
                                            String finalSecond;
                                            String finalMinute;
                                            if (second > 9) {
                                                finalSecond = String.valueOf(second);
                                            } else {
                                                finalSecond = "0" + second;
                                            }
                                            if (minute > 9) {
                                                finalMinute = String.valueOf(minute);
                                            } else if (minute != 0){
                                                finalMinute = "0" + minute;
                                            }else {
                                                finalMinute = "00";
                                            }
                                            if (days > 0) {
                                                // 剩余时间超过1天
                                                count_down_tv.setText((days * 24 + hours) + ":" + finalMinute + ":" + finalSecond);
                                            } else if (hours > 0) {
                                                if (hours > 9) {
                                                    count_down_tv.setText(hours + ":" + finalMinute + ":" + finalSecond);
                                                } else {
                                                    count_down_tv.setText("0" + hours + ":" + finalMinute + ":" + finalSecond);
                                                }
                                            } else {
                                                if (minute > 9) {
                                                    count_down_tv.setText(minute + ":" + finalSecond);
                                                } else {
                                                    count_down_tv.setText("0" + minute + ":" + finalSecond);
                                                }
                                            }
                                        }
                                    }.start();
                                }
                                // Equipment is requested on each timed path and in the untimed
                                // case, but only once trip and team are known.
                                if (mTrip != null && myTeam != null){
                                    RequestHelper.getInstance().provideFugitiveEquip(mTrip,myTeam,traceType,this);
                                }
                            } else {
                                // If less than the safety window remains, any close timer is
                                // cancelled and the countdown runs straight to the end time.
                                if (safeAreaCloseTimer != null) {
                                    safeAreaCloseTimer.cancel();
                                }
                                textTitle.setText(R.string.safe_zone_close);
                                if (safeAreaOpenTimer == null) {
                                    // This timer is shared with the close-timer path. Whichever
                                    // path creates it first wins, and the null check stops a
                                    // second start.
                                    safeAreaOpenTimer = new CountDownTimer(timeDiff, 1000) {
                                        @Override
                                        public void onFinish() {
                                            if (!mTrip.getFinish()){
                                                RequestHelper.getInstance().getFugitiveTeamStatus(mTrip.getId(),myTeam.getId(),GrabTraceActivity.this);
                                            }
                                        }

                                        // 安全时间刚开始 每隔1秒
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            long days = millisUntilFinished / (1000 * 60 * 60 * 24);
                                            long hours = (millisUntilFinished - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                                            long minute = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                                            long second = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;
                                            String finalSecond;
                                            String finalMinute;
                                            if (second > 9) {
                                                finalSecond = String.valueOf(second);
                                            } else {
                                                finalSecond = "0" + second;
                                            }
                                            if (minute > 9) {
                                                finalMinute = String.valueOf(minute);
                                            } else if (minute != 0){
                                                finalMinute = "0" + minute;
                                            }else {
                                                finalMinute = "00";
                                            }
                                            if (days > 0) {
                                                // 剩余时间超过1天
                                                count_down_tv.setText((days * 24 + hours) + ":" + finalMinute + ":" + finalSecond);
                                            } else if (hours > 0) {
                                                if (hours > 9) {
                                                    count_down_tv.setText(hours + ":" + finalMinute + ":" + finalSecond);
                                                } else {
                                                    count_down_tv.setText("0" + hours + ":" + finalMinute + ":" + finalSecond);
                                                }
                                            } else {
                                                if (minute > 9) {
                                                    count_down_tv.setText(minute + ":" + finalSecond);
                                                } else {
                                                    count_down_tv.setText("0" + minute + ":" + finalSecond);
                                                }
                                            }
                                        }
                                    }.start();
                                }
                                if (mTrip != null && myTeam != null){
                                    RequestHelper.getInstance().provideFugitiveEquip(mTrip,myTeam,traceType,this);
                                }
                            }
                        }
                    }
                } else {
                    if (mTrip != null && myTeam != null){
                        RequestHelper.getInstance().provideFugitiveEquip(mTrip,myTeam,traceType,this);
                    }
                }
            }
            // The placeholder is hidden after every summary reply, even one with a non-zero code.
            placeRl.setVisibility(View.GONE);
        } else if (url.startsWith(RequestHelper.userLocationSetUrlAlt)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String currentPath = Environment.getExternalStorageDirectory()+ File.separator + Environment.DIRECTORY_DCIM;

                // Location upload treats 200 as success, unlike the other replies here, which use
                // 0.
                if (code == 200) {
                    // Only a fugitive recovering from a failed upload cleans up here. The summary
                    // refetch runs only if the network dialog was still showing.
                    if (traceType == 1 &&  isUploadLocation) {
                        isUploadLocation = false;
                        noNetHandler.removeCallbacks(noNetRunnable);
                        if (netWorkDialog != null && netWorkDialog.isShowing()) {
                            netWorkDialog.dismiss();
                            netWorkDialog = null;
                            EventBus.getDefault().post(new RefreshBoomEvent());
                            // boomed_id_status 1 stops the mine countdown and resets the progress
                            // bar drawable.
                            if (boomed_id_status == 1) {
                                if (traceMineTimer != null) {
                                    traceMineTimer.stop();
                                }
                                tipProgress.setProgressDrawable(getResources().getDrawable(R.drawable.tip_progress_bar));
                            }
                            // 重新获取当前队伍数据。
                            com.blankj.utilcode.util.ThreadUtils.getCpuPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    RequestHelper.getInstance().getFugitiveTeamTripSummary(mTrip,myTeam,0,GrabTraceActivity.this);
                                }
                            });
                        }
                    }
                } else {
                    // The first failure arms noNetRunnable for 10 s. Later failures leave that
                    // pending run alone until a success clears the flag.
                    if (!isUploadLocation){
                        isUploadLocation = true;
                        noNetHandler.removeCallbacks(noNetRunnable);
                        noNetHandler.postDelayed(noNetRunnable, 10000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/manyFugitives/trace-team-status")) {
            LogUtils.e(result);
            // A fugitive always gets the safe-area dialog on a status reply, whatever the body
            // holds.
            if (traceType == 1) {
                if (safeAreaDialog == null) {
                    safeAreaDialog = new SafeAreaDialog(this, 2);
                }
                if (!safeAreaDialog.isShowing()) {
                    safeAreaDialog.show();
                }
                safeAreaDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> isBackKeySafeArea(dialogInterface, keyCode, keyEvent));
            } else if (traceType == 2) {
                GrabTraceTeamStatus receiveFugitiveStatus = TasktourApplication.getGson().fromJson(result, GrabTraceTeamStatus.class);
                if (receiveFugitiveStatus.getCode() == 0) {
                    List<GrabTraceTeamStatus.DataBean> receiveStatusBeanData = receiveFugitiveStatus.getData();
                    // dialogNum records how many fugitive results came back, including 0.
                    dialogNum = receiveStatusBeanData.size();
                    if (receiveStatusBeanData.size() > 0) {
                        if (interceptDialog != null && interceptDialog.isShowing()){
                            interceptDialog.dismiss();
                            interceptDialog = null;
                            tracker_tv1.setText(getString(R.string.on_the_run_num));
                        }
                        for (GrabTraceTeamStatus.DataBean dataBean : receiveStatusBeanData) {
                            // 判断myTraceTeamTrip.getData().getFugitives() 中，是否userId等于dataBean.getId()
                            for (TraceTeamTripSummary.DataBean.FugitivesBean fugitive : myTraceTeamTrip.getData().getFugitives()) {
                                if (fugitive.getUserId() == dataBean.getId()) {
                                    fugitive.setStatus(1);
                                    break;
                                }
                            }
                            if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                                trackerPersonEscapeOrInterceptDialog.dismiss();
                            }
                            // This local dialog is separate from the fields of the same type, and
                            // each returned fugitive gets its own dialog.
                            GrabTrackerPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog = new GrabTrackerPersonEscapeOrInterceptDialog(
                                    getTrip(),
                                    getMyTeam(),
                                    this,
                                    dataBean.getImage(),
                                    "",
                                    dataBean.getName() ,
                                    dataBean.getOid(),
                                    "",
                                    3,
                                    -1, 0, 0,
                                    "tracker");
                            if (!personEscapeOrInterceptDialog.isShowing()) {
                                personEscapeOrInterceptDialog.show();
                            }
                            personEscapeOrInterceptDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> isBackKeyCatchUser1(dialogInterface, keyCode, keyEvent));
                            // Marking the trip finished stops the safe-zone timers from asking for
                            // status again.
                            mTrip.setFinish(true);
                            closeInterceptDialog();
                        }
                    }
                }
            }
        } else if (url.startsWith("api/mobile/manyFugitives/trace-equip-provide")) {
            LogUtils.e(result);
            TraceEquipBean traceEquip = TasktourApplication.getGson().fromJson(result, TraceEquipBean.class);
            if (traceEquip.getCode() == 0) {
                List<TraceEquipBean.DataBean> data = traceEquip.getData();
                if (data.size() > 0) {
                    for (TraceEquipBean.DataBean dataBean : data) {
                        // BRIEF is shown only once per trip. The stored value equals the trip id
                        // once shown, and later replies post a RadarMantleEvent and show the limit
                        // dialog instead.
                        if (dataBean.getType().equals("BRIEF")) {
                            // 判断是否是第一次
                            if (!SPUtils.getInstance("FIRST_TASK_BRIEF").getString(String.valueOf(mTrip.getId())).equals(String.valueOf(mTrip.getId()))) {
                                SoundManager.getInstance(this).playSound(16);
                                showTaskIcon(dataBean);
                                // 缓存是展示过了
                                SPUtils.getInstance("FIRST_TASK_BRIEF").put(String.valueOf(mTrip.getId()), String.valueOf(mTrip.getId()));
                            } else {
                                RadarMantleEvent radarMantleEvent = new RadarMantleEvent();
                                EventBus.getDefault().post(radarMantleEvent);
                                // 显示次数上限弹窗
                                showLimitDialog();
                            }
                        } else {
                            // The other equipment is applied only for a fugitive. Any type that is
                            // not JAMMER, MINE or WIRETAP is treated as the detector.
                            if (dataBean.getType().equals("JAMMER")) {
                                if (traceType == 1) {
                                    jammerEquipBeanData = dataBean;
                                    SetJammerEvent setJammerEvent = new SetJammerEvent(hideOver,hideCooling);
                                    setJammerEvent(setJammerEvent);
                                }
                            } else if (dataBean.getType().equals("MINE")) {
                                if (traceType == 1) {
                                    mineEquipBeanData = dataBean;
                                    bomb_num_tv.setVisibility(View.VISIBLE);
                                    bomb_num_tv.setText(String.valueOf(dataBean.getCount()));
                                }
                            } else if ("WIRETAP".equals(dataBean.getType())) {
                                if (traceType == 1) {
                                    eavesdropEquipBeanData = dataBean;
                                    SetEavesdropEvent setEavesdropEvent = new SetEavesdropEvent(wiretapOver,wiretapCooling,false);
                                    setEavesdropEvent(setEavesdropEvent);
                                }
                            } else {
                                if (traceType == 1) {
                                    detectEquipBeanData = dataBean;
                                    SetDetectEvent setDetectEvent = new SetDetectEvent(detectOver,detectCooling);
                                    setDetectEvent(setDetectEvent);
                                }
                            }
                        }
                    }
                }
            }
        } else if (url.startsWith("api/mobile/trips/finish/rank/new")) {
            // Trip and team go into BundleStore before the game-over screen starts, and this
            // activity then finishes.
            mRankBean = TasktourApplication.getGson().fromJson(result, TripRankBean.class);
            BundleStore.getInstance().put("bundle.trip", mTrip);
            BundleStore.getInstance().put("bundle.my.team", myTeam);
            Intent _intent = new Intent(GrabTraceActivity.this, GrabGameOverActivity.class);
            _intent.putExtra("traceType", traceType);
            _intent.putExtra("mCreatedType", mCreatedType);
            startActivity(_intent);
            this.finish();
        }else if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            mTrip = TasktourApplication.getGson().fromJson(result, TripBean.class);
            if (mTrip != null){
                // Location tasks are dropped from every trip loaded through this reply.
                mTrip.setLocationTasks(null);
            }
            // An existing fragment is refreshed only while the map is the current page. Without a
            // fragment, the map is built with no arguments.
            if (traceFragment != null) {
                if ("grab_trace_map".equalsIgnoreCase(getCurrentFragmentTag())) {
                    traceFragment.refreshData();
                }
            } else {
                showFragment(false, "grab_trace_map", true, new Object[]{});
            }
            if (myTeam == null) {
                RequestHelper.getInstance().getMyTeam(mTrip,this);
            }
            checkTripFinish();
        }else if (url.startsWith("api/mobile/trip/getTeamsByTripId")) {
            // The team list is rebuilt from scratch. A parse failure partway leaves the trip's
            // earlier list and skips setHasTeams.
            List<TeamInfoBean> tempTeamInfoBean = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int t = 0; t < jsonArray.length(); t++) {
                    JSONObject jsonO1 = jsonArray.optJSONObject(t);
                    TeamInfoBean infoBean = TasktourApplication.getGson().fromJson(jsonO1.toString(), TeamInfoBean.class);
                    tempTeamInfoBean.add(infoBean);
                    if (infoBean.getId().equals(getTrip().getMyTeamId())) {
                        myTeam = infoBean;
                    }
                }
                mTrip.setHasTeams(tempTeamInfoBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (myTeam == null) {
                RequestHelper.getInstance().getMyTeam(mTrip,this);
            }
        } else if (url.startsWith("api/mobile/teams")) {
            TeamInfoBean teamInfoBean = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
            if (mTrip != null){
                if (teamInfoBean.getId().longValue() == mTrip.getMyTeamId()) {
                    myTeam = teamInfoBean;
                    checkTripFinish();
                    // 当前页--任务界面
                    if (currentFragment instanceof GrabTraceTaskDetailFragment){
                        currentFragment.refreshData();
                    }
                } else {
                    // Other teams are added only if absent, as TeamInfoBean equality decides.
                    if (!mTrip.getHasTeams().contains(teamInfoBean)) {
                        mTrip.getHasTeams().add(teamInfoBean);
                    }
                }
            }
        } else if (url.startsWith("api/mobile/manyFugitives/trace-change-status") || url.startsWith("api/mobile/manyFugitives/zombie-fugitive-change-status")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                // Code 0 has no effect beyond the LogUtils.e call.
                if (code == 0) {
                    LogUtils.e("请求成功");
                } else if (code == 1) {
                    JSONObject dataJSONObject = jsonObject.optJSONObject("data");
                    if (dataJSONObject != null) {
                        int fugitiveStatus = dataJSONObject.optInt("fugitiveStatus");
                        String fugitiveName = dataJSONObject.optString("fugitiveName");
                        String fugitiveImage = dataJSONObject.optString("fugitiveImage");
                        // 成功捕获
                        if (fugitiveStatus == 1){
                            String catchName = dataJSONObject.optString("catchName");
                            String catchImage = dataJSONObject.optString("catchImage");
                            // 追捕者抓获逃犯
                            TraceCatchUserEvent traceCatchUserEvent = new TraceCatchUserEvent();
                            // Math.toIntExact throws if trip or team id exceeds the int range.
                            traceCatchUserEvent.setTripid(Math.toIntExact(mTrip.getId()));
                            traceCatchUserEvent.setTeamid(Math.toIntExact(myTeam.getId()));
                            TraceCatchUserEvent.ActiondataBean catchActionData = new TraceCatchUserEvent.ActiondataBean();
                            catchActionData.setAction("tracecatchuser");
                            catchActionData.setAvatar(fugitiveImage);
                            catchActionData.setUsername(fugitiveName);
                            catchActionData.setTrackerUsername(catchName);
                            catchActionData.setTrackerAvatar(catchImage);
                            traceCatchUserEvent.setActiondata(catchActionData);
                            EventBus.getDefault().post(traceCatchUserEvent);
                        }else if (fugitiveStatus == 2){
                            TraceFinishScapeEvent traceFinishScapeEvent = new TraceFinishScapeEvent();
                            traceFinishScapeEvent.setTripid(Math.toIntExact(mTrip.getId()));
                            traceFinishScapeEvent.setTeamid(Math.toIntExact(myTeam.getId()));
                            TraceFinishScapeEvent.ActiondataBean finishScapeActionData = new TraceFinishScapeEvent.ActiondataBean();
                            finishScapeActionData.setAction("tracefinishescape");
                            finishScapeActionData.setAvatar(fugitiveImage);
                            finishScapeActionData.setUsername(fugitiveName);
                            traceFinishScapeEvent.setActiondata(finishScapeActionData);
                            EventBus.getDefault().post(traceFinishScapeEvent);
                        }else if (fugitiveStatus == 3 || fugitiveStatus == 4 || fugitiveStatus == 5 || fugitiveStatus == 6 || fugitiveStatus == 7){
                            BreakRuleEvent breakRuleEvent = new BreakRuleEvent();
                            breakRuleEvent.setTripid(Math.toIntExact(mTrip.getId()));
                            breakRuleEvent.setTeamid(Math.toIntExact(myTeam.getId()));
                            BreakRuleEvent.ActiondataBean breakRuleEventActionData = new BreakRuleEvent.ActiondataBean();
                            breakRuleEventActionData.setAction("tracefinishwrong");
                            breakRuleEventActionData.setAvatar(fugitiveImage);
                            breakRuleEventActionData.setUsername(fugitiveName);
                            breakRuleEventActionData.setResultType(String.valueOf(fugitiveStatus));
                            breakRuleEvent.setActiondata(breakRuleEventActionData);
                            EventBus.getDefault().post(breakRuleEvent);
                        }
                    }
                } else if (code == -2) {
                    LogUtils.e("兔子已经被抓捕");
                } else if (code == -3) {
                    LogUtils.e("兔子已完成活动");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTaskSelected(TaskBean bean) {
        if (bean != null) {
			if ("STORY".equals(bean.type)) {
				// Story tasks open the plot only when no plot dialog is already showing.
				if (!isShowPlotDialog()) {
					jumpAlonePlot(bean);
				}
			} else {
				// Status checks ignore case; tasks with any other status open nothing.
				if ("ingore".equalsIgnoreCase(bean.status) || "finish".equalsIgnoreCase(bean.status)) {
					showFragment("task_grab_trace_history", false, new Object[]{bean});
				} else if ("unlock".equalsIgnoreCase(bean.status)) {
					showFragment("grab_task_trace_detail", false, new Object[]{bean});
				}
			}
        }
    }

    @Override
    public void onTripFinished(int gameTipType) {
        showTripFinishOrTripEndDialog(gameTipType);
    }

    @Override
    protected void onUpdateData(Object data) {
        if (data == null) {
            return;
        }

        if (data instanceof String) {
            String d = (String) data;
            // A string update refetches the team only when it mentions "teamid" and a trip is
            // known.
            if (d.contains("teamid") && mTrip != null) {
                RequestHelper.getInstance().getMyTeam(mTrip, this);
            }
        } else if (data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            // A missing teamid reads as 0, and the team is refetched only when the id matches this
            // trip's team.
            Long teamid = jsonObject.optLong("teamid", 0l);
            if (teamid.equals(mTrip.getMyTeamId())) {
                RequestHelper.getInstance().getMyTeam(mTrip, this);
            }

        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Positions are taken here because layout is complete once the window has focus; they are
        // refreshed on every focus change.
        fugitives_package_iv.getLocationOnScreen(position);
        tracker_package_iv.getLocationOnScreen(trackerPosition);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void radarMantle(RadarMantleEvent radarMantleEvent) {
        // The mantle applies only to a tracking team (type 2), and only while repair is 0 or less
        // and it has not been shown yet.
        if (traceType == 2) {
            if (repair > 0) {
                radarMantleRl.setVisibility(View.GONE);
            } else {
                if (radarMantleIsShowEd()) {
                    radarMantleRl.setVisibility(View.GONE);
                } else {
                    radarMantleRl.setVisibility(View.VISIBLE);
                    if (radarHandler != null) {
                        // Removing first keeps at most one pending message 1, so repeated events
                        // restart the one-second delay instead of stacking.
                        radarHandler.removeMessages(1);
                        radarHandler.sendEmptyMessageDelayed(1, 1 * 1000);
                    }
                }
            }
        }
    }

    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

    /**
     * 注册触摸事件监听
     */
    public void registerMyTouchListener(MyTouchListener listener) {
        // Listeners are appended in order; registering the same one twice adds it twice.
        myTouchListeners.add(listener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void repairStatusEvent(RepairStatusEvent repairStatusEvent) {
        if (repairStatusEvent.isRepairSuccess()) {//修复成功
            if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.dismiss();
            }
            // Success resets repair state: progress back to 1, repair 0, boomed_id_status -1 and
            // the "REPARE_STATUS" store emptied.
            progress = 1;
            repair = 0;
            boomed_id_status = -1;
            SPUtils.getInstance("REPARE_STATUS").clear();
            if (radarMantleIsShowEd()) {
                radarMantleRl.setVisibility(View.GONE);
            } else {
                radarMantleRl.setVisibility(View.VISIBLE);
                if (radarHandler != null) {
                    radarHandler.removeMessages(1);
                    radarHandler.sendEmptyMessageDelayed(1, 1 * 1000);
                }
            }

            TrackerBtnUnUseEvent trackerBtnUnUseEvent = new TrackerBtnUnUseEvent();
            trackerBtnUnUseEvent.setRepair(0);
            EventBus.getDefault().post(trackerBtnUnUseEvent);
            // Applied here directly as well as posted, so this activity takes the repair-0 state
            // at once.
            trackerBtnUnUseEvent(trackerBtnUnUseEvent);
            SoundManager.getInstance(this).playSound(17);

            tracemineHandler.removeMessages(1);
            SoundPlayer2.stop();//声音停止

            mine_message_rl.setVisibility(View.GONE);
            danger_iv.setVisibility(View.GONE);
        } else {
            // Only codes -1000 and -2000 show the retry dialog; any other failure just closes it
            // if open.
            if (repairStatusEvent.getCode() == -1000 || repairStatusEvent.getCode() == -2000) {
                if (netWorkNotGoodTrackerDialog == null) {
                    // The dialog is built once and reused, so its retry callback keeps the message
                    // of the event that first built it.
                    netWorkNotGoodTrackerDialog = new NetWorkNotGoodTrackerDialog(GrabTraceActivity.this, 2, new NetWorkNotGoodTrackerDialog.OnTipClickListener() {
                        @Override
                        public void onItemRetry() {
                            EventBus.getDefault().post(new RequestRepairEvent(repairStatusEvent.getMessage()));
                            netWorkNotGoodTrackerDialog.dismiss();
                        }
                    });
                }
                if (!netWorkNotGoodTrackerDialog.isShowing()) {
                    netWorkNotGoodTrackerDialog.show();
                }
                // Returning true consumes every key, including Back, so this dialog only closes
                // through its own retry or a later event.
                netWorkNotGoodTrackerDialog.setOnKeyListener((dialog, keyCode, event) -> {
                    return true;
                });//不消失
            } else {
                if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                    netWorkNotGoodTrackerDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void requestAppear(String tagName, boolean isInMenu, boolean addIntoStack, Object... datas) {
        showFragment(isInMenu, tagName, addIntoStack, datas);
    }

    @Override
    public void requestDisappear(String tagName, boolean allStack, Object... data) {
        removeFragment(tagName, allStack);
    }

    @Override
    public void requestGoBackToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // With both flags an existing MainActivity is brought forward and everything above it,
        // this activity included, is closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void requestCheckPermission() {
        // Both coarse and fine location must be granted; either one missing shows the permission
        // dialog.
        if (!(checkLocaPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                && checkLocaPermission(Manifest.permission.ACCESS_FINE_LOCATION))) {//检测权限
            showPermissionDialog(R.string.permission_location_not_permission);
        }
    }

    @Override
    public void requestMapRefresh() {
        if (traceFragment != null) {
            traceFragment.refreshData();
        }
    }

    @Override
    public void requestTopBarRefresh() {
        checkMenuViewVisiable();
    }

    @Override
    public List<TaskBean> requestClueInfo() {
        if (traceFragment != null) {
            return traceFragment.getClueList();
        }
        // Null when no trace fragment exists, so callers must allow for it.
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void safeAreaClosed(SafeAreaClosedEvent safeAreaClosedEvent) {
        if (myTraceTeamTrip != null) {
            // Only a capture team (type 1) shows the escape dialog, and only for the fugitive
            // entry whose user id is the current user; the first match wins.
            if (traceType == 1) {
                //找到自己对应的逃亡者信息
                for (TraceTeamTripSummary.DataBean.FugitivesBean bean : myTraceTeamTrip.getData().getFugitives()) {
                    if (bean != null && bean.getUserId() == UserInfoBean.getMyInfo().getId().longValue()) {
                        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.dismiss();
                        }
                        personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, bean.getUserId(), bean.getImage(), "", bean.getName(), bean.getOid(), "", 3, -1, 0, "tracker");
                        if (!personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.show();
                        }
                        personEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> {
                            return true;
                        });//不消失
                        break;
                    }
                }
            }
            // The trip is marked finished for any team type once a summary is known.
            mTrip.setFinish(true);
            closeInterceptDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDangerLevel(DangerLevelEvent dangerLevelEvent) {
        //比赛已结束
        if (mTrip.getFinish()) {
            if (dangerLevelHandler != null) {
                dangerLevelHandler.removeMessages(1);
                dangerLevelHandler.removeMessages(2);
            }
            danger_iv.setVisibility(View.GONE);
            stopPlayFromRawFile();
            return;
        }

        // Danger events are ignored until the app status listener has been registered.
        if (!isRegisterAppStatusChangedListener){
          return;
        }


        // Being caught overrides the reported level: running animations are cancelled and the icon
        // flickers at level 2, while dangerLevel keeps its old value.
        if (dangerLevelEvent.isCatched()) {

            stopPlayFromRawFile();
            if (dangerLevelHandler != null) {
                dangerLevelHandler.removeMessages(1);
                dangerLevelHandler.removeMessages(2);
            }
            danger_iv.setAlpha(1);
            danger_iv.setVisibility(View.VISIBLE);
            if (danger_orange_animation != null) {
                danger_orange_animation.cancel();
            }
            if (danger_red_animation != null) {
                danger_red_animation.cancel();
            }
            setFlickerAnimation(danger_iv, 2);
            return;
        }


        dangerLevel = dangerLevelEvent.getDangerLevel();
        // Level -1 means no danger: the icon is hidden and any pending danger messages are
        // dropped.
        if (dangerLevel == -1) {
            danger_iv.setAlpha(0);
            danger_iv.setVisibility(View.GONE);
            stopPlayFromRawFile();
            if (dangerLevelHandler != null) {
                dangerLevelHandler.removeMessages(1);
                dangerLevelHandler.removeMessages(2);
            }
            return;
        }

        danger_iv.setAlpha(1);
        danger_iv.setVisibility(View.VISIBLE);
        setFlickerAnimation(danger_iv, dangerLevel);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("MissingPermission")
    public void scanResultEvent(CheckEvent checkEvent) {
        // Type 2 asks the user to enable Bluetooth with request code 1, type 3 shows a GPS hint,
        // and type 1 does nothing.
        switch (checkEvent.getCheckType()) {
            case 1:

                break;
            case 2:
                Intent intentBlue = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intentBlue, 1);
                break;
            case 3:
                XToastUtil.showTraceTextToast(this, getString(R.string.pls_open_gps));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setBombNum(SetBombEvent SetBombEvent) {
        // The count is read back from the label, so it must hold a plain integer or
        // Integer.parseInt throws. Example: "3" becomes "2"; "0" stays "0".
        String bombStr = bomb_num_tv.getText().toString();
        int bombNum = Integer.parseInt(bombStr);
        if (bombNum <= 0) {
            bombNum = 0;
        } else {
            bombNum = bombNum - 1;
        }
        bomb_num_tv.setText(String.valueOf(bombNum));
        SoundManager.getInstance(this).playSound(7);
    }

    @Override
    public void scheduleJob(long timeMillis) {
        startJobSchedule(timeMillis);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDetectEvent(SetDetectEvent setDetectEvent) {
        String detect_over = setDetectEvent.getDetectOver();
        String detect_cooling = setDetectEvent.getDetectCooling();

        // A null value, the text "null" and the empty string are all treated as not set.
        if (detect_over == null || detect_over.equals("null") || detect_over.equals("")) {
            if (detect_cooling == null || detect_cooling.equals("null") || detect_cooling.equals("")) {
                detectStatus = 0;
                detectTv.setText(R.string.detect);
            } else {
                // Timestamps longer than 23 characters go through StringUtils.formatTimestamp
                // before parsing; shorter ones are parsed as they are. Cooling still in the future
                // shows the cooldown and stops here.
                if ((detect_cooling.length() > 23 ? TimeUtils.string2Millis(StringUtils.convertUtcToLocal(detect_cooling)) : TimeUtils.string2Millis(detect_cooling)) > TimeUtils.getNowMills()) {
                    setDetectCooling(detect_cooling);
                    return;
                } else {
                    detectStatus = 0;
                    detectTv.setText(R.string.detect);
                }
            }

        } else {
            long detect_over_stamp = detect_over.length() > 23 ? TimeUtils.string2Millis(StringUtils.convertUtcToLocal(detect_over)) : TimeUtils.string2Millis(detect_over);
            if (detect_over_stamp > TimeUtils.getNowMills()) {//探测中
                detectWaveProgressRl.setVisibility(View.VISIBLE);
                detectWaveProgress.setVisibility(View.VISIBLE);
                detectTv.setText(R.string.detecting);
                EventBus.getDefault().post(new FugitivesTrackerMarkersEvent(true));
            } else {

                if (detect_cooling == null || detect_cooling.equals("null") || detect_cooling.equals("")) {
                    detectStatus = 0;
                    detectTv.setText(R.string.detect);
                } else {
                    if ((detect_cooling.length() > 23 ? TimeUtils.string2Millis(StringUtils.convertUtcToLocal(detect_cooling)) : TimeUtils.string2Millis(detect_cooling)) > TimeUtils.getNowMills()) {
                        setDetectCooling(detect_cooling);
                        return;
                    } else {
                        detectStatus = 0;
                        detectTv.setText(R.string.detect);
                    }
                }
                // Past this point the detect end time is still in the future, so the progress
                // setup below only ever runs while detecting.
                return;
            }
            // The start time comes from the "DETECT_START" store, so totalTime and doTime are both
            // measured from that saved value.
            long detectStart = SPUtils.getInstance("DETECT_START").getLong("DETECT_START");
            long totalTime = detect_over_stamp - detectStart;
            long doTime = TimeUtils.getNowMills() - detectStart;
            // Long division runs before widening to double, so the fraction is dropped. Example:
            // start 0, over 60000, now 15000 gives total 60000, elapsed 15000, progress 25 and a
            // countdown of 45000 ms.
            double currentProgress = (doTime * 100) / totalTime;
            detectWaveProgress.setWaveColor("#99FF477A");
            detectWaveProgress.setMaxProgress(100);
            detectWaveProgress.setCurrent((int) currentProgress, "");
            detectCountView.setCountDownTimeMillis(totalTime - doTime);
            detectCountView.setProgressPercent((int) currentProgress);
            detectStatus = 1;
            detectCountView.start();

            detectCountView.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {
                @Override
                public void onProgressChanged(int progress) {
                    // Progress 100 ends detecting: markers are switched off, the counter is hidden
                    // and cooling starts from the cooling string of the event that started this
                    // detection.
                    if (progress >= 0 && progress < 100) {
                        detectWaveProgress.setCurrent(progress, "");
                    } else if (progress == 100) {
                        EventBus.getDefault().post(new FugitivesTrackerMarkersEvent(false));
                        XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.detect_finish));
                        detectCountView.setVisibility(View.GONE);
                        setDetectCooling(detect_cooling);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setEavesdropEvent(SetEavesdropEvent setEavesdropEvent) {
        // Using the eavesdrop in a many-fugitive chase forces the client to leave and rejoin
        // through joinRoom. Only mClient is null-checked, so the microphone track, mute button and
        // voiceHandler must already exist once mClient is set.
        if (setEavesdropEvent.isUseEavesdrop() && traceType == 1) {
            if (mClient != null) {
                mClient.leave();
                voiceMap.clear();
                mMicrophoneTrack.setMuted(true);
                mToggleMuteButton.setImageResource(R.mipmap.microphone_disable);
                voiceHandler.removeMessages(1);
                joinRoom();
            }
        }
        String eavesdropOver = setEavesdropEvent.getWiretapOver();
        String eavesdropCooling = setEavesdropEvent.getWiretapCooling();
        // The literal text "null" and the empty string both count as no end time.
        if(eavesdropOver != null
                && !eavesdropOver.equals("null")
                && !eavesdropOver.equals("")) {
            long eavesdropOverTime = 0;
            // Strings longer than 23 characters are normalized before parsing. Shorter ones are
            // parsed as they are. The same rule is used for the cooling time.
            if (eavesdropOver.length() > 23) {
                eavesdropOverTime = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(eavesdropOver));
            } else {
                eavesdropOverTime = TimeUtils.string2Millis(eavesdropOver);
            }
            if (eavesdropOverTime > TimeUtils.getNowMills()) {
                eavesdropWaveProgressRl.setVisibility(View.VISIBLE);
                eavesdropWaveProgress.setVisibility(View.VISIBLE);
                eavesdropTv.setText(R.string.eavesdropping);
                // Progress is the elapsed share of the eavesdrop window. Example: start 0, end
                // 60000, now 15000 gives 15000*100/60000 = 25.
                long eavesdropStart = SPUtils.getInstance("EAVESDROP_START").getLong("EAVESDROP_START");
                long eavesdropTime = eavesdropOverTime - eavesdropStart;
                long eavesdropDoTime = TimeUtils.getNowMills() - eavesdropStart;
                // This is long arithmetic, so the fraction is truncated before it becomes a
                // double. The end time must differ from the stored start, or the divisor is zero.
                double eavesdropProgress = eavesdropDoTime*100/eavesdropTime;
                eavesdropWaveProgress.setWaveColor("#99FF477A");
                eavesdropWaveProgress.setMaxProgress(100);
                eavesdropWaveProgress.setCurrent((int) eavesdropProgress, "");
                // The countdown gets the remaining milliseconds, end minus now. In the example
                // that is 45000.
                eavesdropCountView.setCountDownTimeMillis(eavesdropTime - eavesdropDoTime);
                eavesdropCountView.setProgressPercent((int) eavesdropProgress);
                eavesdropStatus = 1;
                // When the event comes from using the eavesdrop, the room was already rejoined
                // above. Only a resumed eavesdrop joins here, and only if isCanJoinRoom allows it.
                if (!setEavesdropEvent.isUseEavesdrop()) {
                    if ((traceType == 1) && isCanJoinRoom()) {
                        mClient.join(trackerRoomToken);
                    }
                }
                eavesdropCountView.start();
                // The listener is attached after start(). It drives the wave view and handles the
                // end of the eavesdrop.
                eavesdropCountView.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        // Only values from 0 to 99 move the wave. Exactly 100 ends the eavesdrop.
                        // Any other value is ignored.
                        if (progress >= 0 && progress < 100) {
                            eavesdropWaveProgress.setCurrent(progress, "");
                        } else if (progress == 100) {
                            XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.eavesdrop_finish));
                            // On completion the status moves to 3, the room is left and rejoined,
                            // the countdown is hidden and the cooling display begins.
                            eavesdropStatus = 3;
                            if (traceType == 1) {
                                if (mClient != null) {
                                    mClient.leave();
                                    voiceMap.clear();
                                    mMicrophoneTrack.setMuted(true);
                                    mToggleMuteButton.setImageResource(R.mipmap.microphone_disable);
                                    joinRoom();
                                }
                            }
                            eavesdropCountView.setVisibility(View.GONE);
                            setEavesdropCooling(eavesdropCooling);
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });

            } else {
                if(eavesdropCooling != null
                        && !eavesdropCooling.equals("null")
                        && !eavesdropCooling.equals("")) {
                    long eavesdropCoolingTime = 0;
                    if (eavesdropCooling.length() > 23) {
                        eavesdropCoolingTime = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(eavesdropCooling));
                    } else {
                        eavesdropCoolingTime = TimeUtils.string2Millis(eavesdropCooling);
                    }
                    // A cooling time still in the future shows the cooldown. Otherwise the
                    // eavesdrop is available again (status 0).
                    if (eavesdropCoolingTime > TimeUtils.getNowMills()) {
                        setEavesdropCooling(eavesdropCooling);
                    } else {
                        eavesdropStatus = 0;
                        eavesdropTv.setText(R.string.eavesdrop);
                    }
                }else{
                    eavesdropStatus = 0;
                    eavesdropTv.setText(R.string.eavesdrop);
                }
            }
        }else{
            // With no end time, only the cooling time decides between cooldown and available.
            if(eavesdropCooling != null
                    && !eavesdropCooling.equals("null")
                    && !eavesdropCooling.equals("")) {
                long eavesdropCoolingTime = 0;
                if (eavesdropCooling.length() > 23) {
                    eavesdropCoolingTime = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(eavesdropCooling));
                } else {
                    eavesdropCoolingTime = TimeUtils.string2Millis(eavesdropCooling);
                }
                if (eavesdropCoolingTime > TimeUtils.getNowMills()) {
                    setEavesdropCooling(eavesdropCooling);
                } else {
                    eavesdropStatus = 0;
                    eavesdropTv.setText(R.string.eavesdrop);
                }
            }else{
                eavesdropStatus = 0;
                eavesdropTv.setText(R.string.eavesdrop);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setGrabLockFugitivesEvent(GrabLockFugitivesEvent grabLockFugitivesEvent) {
        if(traceType == 1){
            // Events for other trips or teams are ignored. mTrip and myTeam must be set before
            // this event arrives.
            if(grabLockFugitivesEvent.getTripid() == mTrip.getId() && grabLockFugitivesEvent.getTeamid() == myTeam.getId()) {
                // The old fugitive is handled before the new one. If both entries name this user,
                // the new fugitive's tracker list is what stays on screen.
                GrabLockFugitivesEvent.ActiondataBean.OldFugitiveBean oldFugitiveBean = grabLockFugitivesEvent.getActiondata().getOldFugitive();
                if (oldFugitiveBean != null) {
                    if (oldFugitiveBean.getUserid() == UserInfoBean.getMyInfo().getId()) {
                        //取消锁定
                        List<GrabLockFugitivesEvent.ActiondataBean.OldFugitiveBean.TrackerListBean> trackerListBeans = oldFugitiveBean.getTrackerList();
                        // An empty or missing tracker list hides the avatar strip. Otherwise the
                        // strip shows the count and one avatar per tracker.
                        if (trackerListBeans != null && trackerListBeans.size() > 0) {
                            daviewLl.setVisibility(View.VISIBLE);
                            SpanUtils.with(daviewNum)
                                    .append(String.valueOf(trackerListBeans.size()))
                                    .setForegroundColor(Color.parseColor("#FF477A"))
                                    .append(getString(R.string.people) + getString(R.string.locked_you)).create();
                            ArrayList<String> avatars = new ArrayList<>();
                            for (GrabLockFugitivesEvent.ActiondataBean.OldFugitiveBean.TrackerListBean trackerListBean : trackerListBeans) {
                                avatars.add(trackerListBean.getAvatar());
                            }
                            discussionAvatarView.initDatas(avatars, "#FF477A");
                        }else{
                            daviewLl.setVisibility(View.GONE);
                        }
                    }
                }
                GrabLockFugitivesEvent.ActiondataBean.NewFugitiveBean newFugitiveBean = grabLockFugitivesEvent.getActiondata().getNewFugitive();
                if (newFugitiveBean != null) {
                    if (newFugitiveBean.getUserid() == UserInfoBean.getMyInfo().getId()) {
                        //锁定
                        List<GrabLockFugitivesEvent.ActiondataBean.NewFugitiveBean.TrackerListBeanX> trackerListBeans = newFugitiveBean.getTrackerList();
                        if (trackerListBeans != null && trackerListBeans.size() > 0) {
                            daviewLl.setVisibility(View.VISIBLE);
                            SpanUtils.with(daviewNum)
                                    .append(String.valueOf(trackerListBeans.size()))
                                    .setForegroundColor(Color.parseColor("#FF477A"))
                                    .append(getString(R.string.people) + getString(R.string.locked_you)).create();
                            ArrayList<String> avatars = new ArrayList<>();
                            for (GrabLockFugitivesEvent.ActiondataBean.NewFugitiveBean.TrackerListBeanX trackerListBean : trackerListBeans) {
                                avatars.add(trackerListBean.getAvatar());
                            }
                            discussionAvatarView.initDatas(avatars, "#FF477A");
                        }else{
                            daviewLl.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (traceType == 2) {
            // In a single-fugitive chase the event payload is not used. The team summary is
            // fetched again to recompute the radar distance.
            RequestHelper.getInstance().getFugitiveTeamTripSummary(mTrip, myTeam,0, new RequestCallback() {
                @Override
                public void onRequest(String url, boolean started, boolean silent) {

                }

                @Override
                public void onSuccess(String result, String url, int actionId) {
                    Gson gson = new Gson();
                    // myTraceTeamTrip is replaced even when the response code is not 0. Only code
                    // 0 goes on to use the data.
                    myTraceTeamTrip = gson.fromJson(result, TraceTeamTripSummary.class);
                    if (myTraceTeamTrip.getCode() == 0) {
                        //获取信息
                        TraceTeamTripSummary.DataBean dataBean = myTraceTeamTrip.getData();
                        terrainDiff = dataBean.getTerrainDiff();
                        //刷新距离
                        if (traceType == 2) {
                            if (terrainDiff != null
                                    && !terrainDiff.equals("null")
                                    && !terrainDiff.equals("")) {
                                // terrainDiff must hold at least three comma-separated integers:
                                // initial, step and maximum. Fewer parts or non-numeric text
                                // throws here.
                                String[] diffs = terrainDiff.split(",");
                                int initDistance = Integer.parseInt(diffs[0]);
                                int changedDistance = Integer.parseInt(diffs[1]);
                                int maxDistance = Integer.parseInt(diffs[2]);
                                List<TraceTeamTripSummary.DataBean.TrackerBean> trackerBeanList = myTraceTeamTrip.getData().getTracker();
                                int trackerNum = 0;
                                for (TraceTeamTripSummary.DataBean.TrackerBean trackerBean : trackerBeanList) {
                                    // Counts the trackers whose locked target equals
                                    // GrabTraceFragment.lockTrackerId.
                                    if (trackerBean.getLockTracker() == GrabTraceFragment.lockTrackerId) {
                                        trackerNum = trackerNum + 1;
                                    }
                                }
                                // The distance grows by one step per counted tracker and is capped
                                // at the maximum. Example: "100,50,300" with 3 trackers gives
                                // min(250, 300) = 250. With 5 trackers it gives 300.
                                SPUtils.getInstance("TRACE_RADAR_DISTANCE").put("TRACE_RADAR_DISTANCE"+lockTrackerId,
                                        Math.min(initDistance + trackerNum * changedDistance,maxDistance));
                            }
                        }
                    }
                }

                @Override
                public void onError(String result, String url, int actionId) {

                }

                @Override
                public void onBadNetwork(String url) {

                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setGrabNewTrackerJoin(GrabNewTrackerJoinEvent grabNewTrackerJoinEvent) {
        // Without a trip there is nothing to compare the event against, so the handler returns
        // before any dereference.
        if(mTrip == null){
            return;
        }
        if(grabNewTrackerJoinEvent.getTripid() == mTrip.getId() && grabNewTrackerJoinEvent.getTeamid() == myTeam.getId()) {
            // A finished trip ignores new trackers. The progress is saved before the request, so
            // it is stored even if the request fails.
            if (mTrip.getFinish() == false) {
                SPUtils.getInstance("TRACKER_REPARE").put("TRACKER_REPARE_PROGRESS_" + getTrip().getId(), progress);
                RequestHelper.getInstance().getFugitiveTeamTripSummary(mTrip, myTeam,0, new RequestCallback() {
                    @Override
                    public void onRequest(String url, boolean started, boolean silent) {

                    }

                    @Override
                    public void onSuccess(String result, String url, int actionId) {
                        LogUtils.e(result);
                        Gson gson = new Gson();
                        myTraceTeamTrip = gson.fromJson(result, TraceTeamTripSummary.class);
                        if (myTraceTeamTrip.getCode() == 0) {
                            //获取信息
                            TraceTeamTripSummary.DataBean dataBean = myTraceTeamTrip.getData();
                            terrainDiff = dataBean.getTerrainDiff();
                            //刷新追踪者数量
                            SoundManager.getInstance(GrabTraceActivity.this).playSound(9);
                            // One animation instance is shared by both counters.
                            Animation pulseScale = AnimationHelper.createPulseAnimation(1, 5, 200);
                            // The tracker count is the size of the refreshed tracker list, not a
                            // value taken from the event.
                            infect_tracker_num_tv.setText(String.valueOf(dataBean.getTracker().size()));
                            infect_tracker_num_tv.startAnimation(pulseScale);
                            if (traceType == 1) {
                                tracker_num_tv.setText(String.valueOf(dataBean.getTracker().size()));
                                // The joining tracker's name is wrapped in 「」 for the message
                                // banner.
                                MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("manyFugitives_newtracker_into",
                                        "「" + grabNewTrackerJoinEvent.getActiondata().getTracker().getUsername() + "」",
                                        getString(R.string.coming_after_you), grabNewTrackerJoinEvent.getActiondata().getTracker().getOid());
                                setMessageAnimation(messageAnimationEvent);
                                tracker_num_tv.startAnimation(pulseScale);
                                // The avatar strip is updated only when the event's fugitive is
                                // this user.
                                if (grabNewTrackerJoinEvent.getActiondata().getFugitive() != null) {
                                    if (grabNewTrackerJoinEvent.getActiondata().getFugitive().getUserid() == UserInfoBean.getMyInfo().getId()) {
                                        List<GrabNewTrackerJoinEvent.ActiondataBean.FugitiveBean.TrackerListBean> trackerListBeans = grabNewTrackerJoinEvent.getActiondata().getFugitive().getTrackerList();
                                        if (trackerListBeans != null && trackerListBeans.size() > 0) {
                                            daviewLl.setVisibility(View.VISIBLE);
                                            SpanUtils.with(daviewNum)
                                                    .append(String.valueOf(trackerListBeans.size()))
                                                    .setForegroundColor(Color.parseColor("#FF477A"))
                                                    .append(getString(R.string.people)+getString(R.string.locked_you)).create();
                                            ArrayList<String> avatars = new ArrayList<>();
                                            for (GrabNewTrackerJoinEvent.ActiondataBean.FugitiveBean.TrackerListBean trackerListBean : trackerListBeans) {
                                                avatars.add(trackerListBean.getAvatar());
                                            }
                                            discussionAvatarView.initDatas(avatars, "#FF477A");
                                        }else{
                                            daviewLl.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } else if (traceType == 2) {
                                //刷新距离
                                if (terrainDiff != null
                                        && !terrainDiff.equals("null")
                                        && !terrainDiff.equals("")) {
                                    String[] diffs = terrainDiff.split(",");
                                    int initDistance = Integer.parseInt(diffs[0]);
                                    int changedDistance = Integer.parseInt(diffs[1]);
                                    int maxDistance = Integer.parseInt(diffs[2]);
                                    List<TraceTeamTripSummary.DataBean.TrackerBean> trackerBeanList = myTraceTeamTrip.getData().getTracker();
                                    int trackerNum = 0;
                                    for (TraceTeamTripSummary.DataBean.TrackerBean trackerBean : trackerBeanList) {
                                        // Here the count uses this activity's lockTrackerId, which
                                        // is also the key suffix.
                                        if (trackerBean.getLockTracker() == lockTrackerId) {
                                            trackerNum = trackerNum + 1;
                                        }
                                    }
                                    SPUtils.getInstance("TRACE_RADAR_DISTANCE").put("TRACE_RADAR_DISTANCE"+lockTrackerId,
                                            Math.min(initDistance + trackerNum * changedDistance, maxDistance));
                                }
                                // The join toast appears only when someone other than this user
                                // joins.
                                if (grabNewTrackerJoinEvent.getActiondata().getTracker().getUserid() != UserInfoBean.getMyInfo().getId()) {
                                    String avatar = CommonUtil.getMainLandImagePath(grabNewTrackerJoinEvent.getActiondata().getTracker().getAvatar(), null, -1);
                                    XToastUtil.showAddTrackerToast1(GrabTraceActivity.this, avatar,
                                            grabNewTrackerJoinEvent.getActiondata().getTracker().getUsername(),
                                            grabNewTrackerJoinEvent.getActiondata().getTracker().getOid());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String result, String url, int actionId) {

                    }

                    @Override
                    public void onBadNetwork(String url) {

                    }
                });
            }
        }
    }


    /**
     * Rebuilds the jammer state from the stealth end time (hideOver) and the cooling end time
     * (hideCooling) carried by the event. It runs on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setJammerEvent(SetJammerEvent event) {
        String hideOver = event.getHideOver();
        String hideCooling = event.getHideCooling();
        // A null, empty or literal "null" string means no value. When there is no stealth end and
        // no cooling end, the jammer is ready (status 0).
        if ((hideOver == null || hideOver.equals("null") || hideOver.equals(""))) {
            if ((hideCooling == null || hideCooling.equals("null") || hideCooling.equals(""))) {
                jammerStatus = 0;
                jammer_tv.setText(R.string.invisible);
            } else {
                long hideCoolingLong;
                if (hideCooling.length() > 23) {
                    hideCoolingLong = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(hideCooling));
                } else {
                    hideCoolingLong = TimeUtils.string2Millis(hideCooling);
                }
                // Cooling is shown only while its end time is still in the future. A past end time
                // puts the jammer back to ready.
                if (hideCoolingLong > TimeUtils.getNowMills()) {
                    setJammerCooling(hideCooling);
                } else {
                    jammerStatus = 0;
                    jammer_tv.setText(R.string.invisible);
                }
            }
        } else {
            long hiderOverLong;
            if (hideOver.length() > 23) {
                hiderOverLong = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(hideOver));
            } else {
                hiderOverLong = TimeUtils.string2Millis(hideOver);
            }
            // Stealth is active only while hideOver is in the future. Otherwise the state falls
            // back to the cooling rules used above.
            if (hiderOverLong > TimeUtils.getNowMills()) {
                jammerWaveProgressRl.setVisibility(View.VISIBLE);
                jammerWaveProgress.setVisibility(View.VISIBLE);
                jammer_tv.setText(R.string.in_invisibility);
                // false announces that stealth is active. The true sent at 100 announces that it
                // ended.
                EventBus.getDefault().post(new JammerFinishEvent(false));
                jammerHandler.sendEmptyMessage(1);
                // The stealth start time comes from "HIDE_START" preferences, not from the event.
                // The total span runs from that start to hideOver, and the elapsed part runs from
                // that start to now.
                long startTime = SPUtils.getInstance("HIDE_START").getLong("HIDE_START");
                long totalTime = hiderOverLong - startTime;
                long currentTime = TimeUtils.getNowMills() - startTime;
                // This is long division done before widening to double, so the percent is
                // truncated. For example, 15000 ms elapsed of 60000 ms gives exactly 25, and 59999
                // of 60000 gives 99.
                double pro = 100L * currentTime / totalTime;
                jammerWaveProgress.setWaveColor("#99FF477A");
                jammerWaveProgress.setMaxProgress(100);
                jammerWaveProgress.setCurrent((int) pro, "");
                // What is left to count down is the total minus the elapsed part, which equals
                // hideOver minus now.
                jammerCountView.setCountDownTimeMillis(totalTime - currentTime);
                jammerCountView.setProgressPercent((int) pro);
                jammerStatus = 1;
                jammerCountView.start();
                jammerCountView.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {

                    @Override
                    public void onProgressChanged(int progress) {
                        // Only 0 to 99 moves the wave. Exactly 100 ends stealth: it shows the
                        // toast, removes message 1 posted when stealth began, hides the counter,
                        // starts cooling, announces the finish and tells the server. Other values
                        // are ignored.
                        if (progress >= 0 && progress < 100) {
                            jammerWaveProgress.setCurrent(progress, "");
                        } else if (progress == 100) {
                            XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.invisible_finish));
                            jammerHandler.removeMessages(1);
                            jammerCountView.setVisibility(View.GONE);
                            // Cooling uses the hideCooling of the event that started this stealth.
                            setJammerCooling(hideCooling);
                            EventBus.getDefault().post(new JammerFinishEvent(true));
                            RequestHelper.getInstance().finishStealth(mTrip.getId(), myTeam.getId(), UserInfoBean.getMyInfo().getId(), null);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } else if ((hideCooling == null || hideCooling.equals("null") || hideCooling.equals(""))) {
                jammerStatus = 0;
                jammer_tv.setText(R.string.invisible);
            } else {
                long hiderCoolingLong;
                if (hideCooling.length() > 23) {
                    hiderCoolingLong = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(hideCooling));
                } else {
                    hiderCoolingLong = TimeUtils.string2Millis(hideCooling);
                }
                if (hiderCoolingLong > TimeUtils.getNowMills()) {
                    setJammerCooling(hideCooling);
                } else {
                    jammerStatus = 0;
                    jammer_tv.setText(R.string.invisible);
                }
            }

        }
    }

    /**
     * Shows the in-game message banner chosen by the event's action. Events are dropped when there
     * is no trip or the trip has finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setMessageAnimation(final MessageAnimationEvent messageAnimationEvent) {
        if (mTrip == null) return;
        if (mTrip.getFinish()) return;
        String action = messageAnimationEvent.getAction();
        final String msg = messageAnimationEvent.getMsg();
        String topMsg = messageAnimationEvent.getTopMsg();
        String bottomMsg = messageAnimationEvent.getBottomMsg();
        // "tracemine" uses its own mine panel animation, so only the other actions fade in the
        // shared banner.
        if (!action.equals("tracemine")) {
            tipBacIv.startAnimation(AnimationHelper.createFadeAnimation(0f, 1f, 500));
            arrow_white_left.startAnimation(AnimationHelper.createFadeAnimation(0f, 1f, 500));
            arrow_white_right.startAnimation(AnimationHelper.createFadeAnimation(0f, 1f, 500));
            AnimationHelper.showFromBottomDelayed(message_content_rl, 500, 0);
        }
        if (action.equals("manyFugitives_newtracker_into")) {
            Vibrator vibrator_into = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
            vibrator_into.vibrate(1000L);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.toast_bg_blue);
            ivInfo.setVisibility(View.VISIBLE);
            topMsgTv.setVisibility(View.VISIBLE);
            topMsgTv.setText(topMsg);
            bottomMsgTv.setText(bottomMsg);
            oidTv.setVisibility(View.VISIBLE);
            oidTv.setText(messageAnimationEvent.getOid());
            oidTv.setBackgroundResource(R.drawable.oid_tracker_bac_shape);
        } else if (action.equals("fugitive_be_catched")) {
            SoundManager.getInstance(GrabTraceActivity.this).playSound(9);
            if (infoTipRl.getVisibility() == View.VISIBLE) {
                infoTipRl.setVisibility(View.GONE);
            }
            catchedRl.setVisibility(View.VISIBLE);
            catchedTipBacIv.setBackgroundResource(R.mipmap.be_catched_top_bac);
            catched_textInfo.setText(msg);
        } else if (action.equals("fugitive_be_saved_dismiss_top_info")) {
            SoundManager.getInstance(GrabTraceActivity.this).playSound(9);
            catchedRl.setVisibility(View.GONE);
        } else if (action.equals("fugitive_be_saved")) {
            SoundManager.getInstance(GrabTraceActivity.this).playSound(9);
            infoTipRl.setVisibility(View.VISIBLE);
            // traceType 1 uses the blue background, and any other value uses the one-hundred-meter
            // background.
            if (traceType == 1) {
                tipBacIv.setBackgroundResource(R.mipmap.toast_bg_blue);
            } else {
                tipBacIv.setBackgroundResource(R.mipmap.one_hundred_meter);
            }
            ivInfo.setVisibility(View.VISIBLE);
            Glide.with(GrabTraceActivity.this).asBitmap().placeholder(R.drawable.ic_default_head).load(CommonUtil.getMainLandImagePath(messageAnimationEvent.getAvatar(), null, -1)).into(ivInfo);
            topMsgTv.setVisibility(View.VISIBLE);
            topMsgTv.setText(topMsg);
            bottomMsgTv.setText(bottomMsg);
            oidTv.setVisibility(View.VISIBLE);
            oidTv.setText(messageAnimationEvent.getOid());
            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        } else if (action.equals("two_hundred_meter")) {
            // Distance updates only replace a tip that is already visible, and only while the app
            // status listener is registered. They are applied after 1.5 s, so the current message
            // stays on screen that long.
            if (!isRegisterAppStatusChangedListener) return;
            if (infoTipRl.getVisibility() == View.VISIBLE) {
                infoTipRl.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        SoundManager.getInstance(GrabTraceActivity.this).playSound(9);
                        oidTv.setVisibility(View.GONE);
                        infoTipRl.setVisibility(View.VISIBLE);
                        tipBacIv.setBackgroundResource(R.mipmap.two_hundred_meter);
                        ivInfo.setVisibility(View.GONE);
                        topMsgTv.setVisibility(View.GONE);
                        bottomMsgTv.setText(msg);
                    }
                }, 1500);
            }
        } else if (action.equals("one_hundred_meter")) {
            if (!isRegisterAppStatusChangedListener) return;
            if (infoTipRl.getVisibility() == View.VISIBLE) {
                infoTipRl.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        SoundManager.getInstance(GrabTraceActivity.this).playSound(9);
                        oidTv.setVisibility(View.GONE);
                        infoTipRl.setVisibility(View.VISIBLE);
                        tipBacIv.setBackgroundResource(R.mipmap.one_hundred_meter);
                        ivInfo.setVisibility(View.GONE);
                        topMsgTv.setVisibility(View.GONE);
                        bottomMsgTv.setText(msg);
                    }
                }, 1500);
            }
        } else if (action.equals("trigger_mines")) {
            SoundManager.getInstance(this).playSound(9);
            oidTv.setVisibility(View.GONE);
            Vibrator vibrator_mines = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
            vibrator_mines.vibrate(1000L); //设置震动时间ms
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.toast_bg_blue);
            ivInfo.setVisibility(View.GONE);
            topMsgTv.setVisibility(View.GONE);
            bottomMsgTv.setText(msg);
        } else if (action.equals("invisible")) {
            SoundManager.getInstance(this).playSound(9);
            Vibrator vibrator_invisible = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator_invisible.vibrate(1000L);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.one_hundred_meter);
            ivInfo.setVisibility(View.GONE);
            topMsgTv.setVisibility(View.VISIBLE);
            topMsgTv.setText(topMsg);
            bottomMsgTv.setText(bottomMsg);
            oidTv.setVisibility(View.VISIBLE);
            oidTv.setText(messageAnimationEvent.getOid());
            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        } else if (action.equals("manyFugitives_usemine")) {
            SoundManager.getInstance(this).playSound(9);
            Vibrator vibrator_manyFugitives = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
            vibrator_manyFugitives.vibrate(1000L);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.one_hundred_meter);
            ivInfo.setVisibility(View.GONE);
            topMsgTv.setVisibility(View.VISIBLE);
            topMsgTv.setText(topMsg);
            bottomMsgTv.setText(bottomMsg);
            oidTv.setVisibility(View.VISIBLE);
            oidTv.setText(messageAnimationEvent.getOid());
            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        } else if (action.equals("tracemine")) {
            SoundManager.getInstance(this).playSound(9);
            // Sound 12 plays only while REPARE_STATUS is not 0, and that status is then set to 0.
            // Later "tracemine" events skip it until the status is changed elsewhere.
            if (SPUtils.getInstance("REPARE_STATUS").getInt("REPARE_STATUS", -1) != 0) {
                SoundManager.getInstance(this).playSound(12);
                SPUtils.getInstance("REPARE_STATUS").put("REPARE_STATUS", 0);
            }
            AnimationHelper.showFromBottomDelayed(mineContentRl, 500, 0);
            mine_tv.startAnimation(AnimationHelper.createFadeAnimation(0f, 1f, 500));
            mine_tv1.startAnimation(AnimationHelper.createFadeAnimation(0f, 1f, 500));
            tip_progress_dialog.startAnimation(AnimationHelper.createFadeAnimation(0f, 1f, 500));
            if (infoTipRl.getVisibility() == View.VISIBLE) {
                infoTipRl.setVisibility(View.GONE);
            }
            Vibrator vibrator_tracemine = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
            vibrator_tracemine.vibrate(1000L);
            danger_iv.setVisibility(View.VISIBLE);
            tracemineHandler.sendEmptyMessage(1);
            tracemineHandler.sendEmptyMessage(2);
            SoundPlayer2.play(this, "boom_guzhang.mp3");

            mine_message_rl.setVisibility(View.VISIBLE);
            // Repair progress is kept per trip id, so it carries over if this screen opens again.
            // It is clamped to the range 0 to totalProgress, so a stored 75 becomes 60 and
            // anything below 0 becomes 0.
            progress = SPUtils.getInstance("TRACKER_REPARE").getInt("TRACKER_REPARE_PROGRESS_" + getTrip().getId());
            tipProgress.setMax(totalProgress);
            // A negative stored value is treated as no progress.
            if (progress < 0)
                progress = 0;
            tipProgress.setProgress(progress >= totalProgress ? (progress = totalProgress) : progress);
            boolean restart = false;
            // A timer is created and started only when none exists. A repeated "tracemine" event
            // while one runs only swaps in a new listener, so the countdown goes on and the later
            // event's customId is the one sent.
            if (traceMineTimer == null) {
                restart = true;
                // The timer lasts 60 s with 1 s ticks, and each tick adds one unit of progress. A
                // stored progress of 45 therefore ends after 15 ticks, and onFinish is called then
                // rather than at the timer's own end.
                traceMineTimer = new CountdownTimer(1000 * totalProgress, 1000);
            }
            traceMineTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
                @Override
                public void onTick(long leftTimeInMilliseconds) {
                    if (progress < totalProgress) {
                        progress += 1;
                        tipProgress.setProgress(progress);
                        SPUtils.getInstance("TRACKER_REPARE").put("TRACKER_REPARE_PROGRESS_" + getTrip().getId(), progress);
                        int time = Math.max(totalProgress - progress, 0);
                        progressTextTv.setText(getString(R.string.repairing_in_progress) + "(" + time + ")");
                        // When progress reaches totalProgress, onFinish runs straight from the
                        // tick. It stops and clears the timer so the next "tracemine" builds a
                        // fresh one, then posts RequestRepairEvent.
                        if (totalProgress - progress <= 0) {
                            onFinish();
                        }
                    } else {
                        onFinish();
                    }
                }

                @Override
                public void onFinish() {
                    if (traceMineTimer != null) {
                        traceMineTimer.stop();
                        traceMineTimer = null;
                    }
                    /**倒计时结束,请求修复*/
                    EventBus.getDefault().post(new RequestRepairEvent(messageAnimationEvent.getCustomId()));
                }

                @Override
                public void onCancel() {
                    Log.d("CountDownTimerSupport", "onCancel");
                }
            });
            if (restart)
                traceMineTimer.start();
        }
        // Every action except "tracemine" and "fugitive_be_catched" hides the info tip 6 s after
        // arrival. A distance banner shown at 1.5 s therefore stays for about 4.5 s. The caught
        // banner stays until "fugitive_be_saved_dismiss_top_info" arrives.
        if (!action.equals("tracemine") && !action.equals("fugitive_be_catched")) {
            infoTipRl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    infoTipRl.setVisibility(View.GONE);
                    oidTv.setVisibility(View.GONE);
                }
            }, 6000);
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewFugitiver(GrabNewFugitiverJoinEvent grabNewFugitiverJoinEvent) {
        // Joins that arrive before a trip is set are dropped.
        if (mTrip == null) return;
        // Joins are applied only for this trip and this team, and only while the trip is not
        // finished.
        if (grabNewFugitiverJoinEvent.getTripid() == mTrip.getId()
                && grabNewFugitiverJoinEvent.getTeamid() == myTeam.getId() &&
                !mTrip.getFinish()) {
            // The summary is fetched again instead of trusting the event, so the counts shown come
            // from the server's fugitive list.
            RequestHelper.getInstance().getFugitiveTeamTripSummary(mTrip, myTeam, 0, new RequestCallback() {
                @Override
                public void onError(String response, String path, int actionId) {

                }

                @Override
                public void onBadNetwork(String path) {

                }

                @Override
                public void onSuccess(String response, String path, int actionId) {
                    LogUtils.e(response);
                    Gson gson = new Gson();
                    myTraceTeamTrip = gson.fromJson(response, TraceTeamTripSummary.class);
                    if (myTraceTeamTrip.getCode() == 0) {
                        List<TraceTeamTripSummary.DataBean.FugitivesBean> allFugitives = myTraceTeamTrip.getData().getFugitives();
                        // One animation instance is shared by both count views.
                        Animation animation = AnimationHelper.createPulseAnimation(1f, 5f, 200);
                        infect_fugitive_num_tv.setText(String.valueOf(allFugitives.size()));
                        infect_fugitive_num_tv.startAnimation(animation);
                        if (traceType == 1) {
                            //逃犯
                            if (grabNewFugitiverJoinEvent.getActiondata().getFugitive().getUserid() != UserInfoBean.getMyInfo().getId()) {
                                String avatarPriorHttpPre = CommonUtil.getMainLandImagePath(grabNewFugitiverJoinEvent.getActiondata().
                                        getFugitive().getAvatar(), null, -1);
                                XToastUtil.showAddFigitiveToast(GrabTraceActivity.this, avatarPriorHttpPre, grabNewFugitiverJoinEvent.getActiondata().
                                        getFugitive().getUsername(), grabNewFugitiverJoinEvent.getActiondata().
                                        getFugitive().getOid());
                            }
                        } else if (traceType == 2) {
                            tracker_num_tv.setText(String.valueOf(allFugitives.size()));
                            tracker_num_tv.startAnimation(animation);
                        }
                        for (TraceTeamTripSummary.DataBean.FugitivesBean fugitive : allFugitives) {
                            // Beacon ids are upper-cased for both the check and the key, so
                            // lookups ignore case. Beacons already in the map are not replaced, so
                            // the values stored for them survive each refresh; only new fugitives
                            // get an entry starting at 0, 0, 0.
                            if (!fugitibeIbeaconBeanMap.containsKey(fugitive.getIbeacon().toUpperCase())
                            ) {
                                fugitibeIbeaconBeanMap.put(fugitive.getIbeacon().toUpperCase(), new FugitibeIbeaconBean(fugitive.getUserId(), fugitive.getName(),
                                        fugitive.getOid(), fugitive.getImage(),
                                        fugitive.getIbeacon().toUpperCase(), 0, 0, 0));
                            }
                        }
                    }

                }

                @Override
                public void onRequest(String path, boolean started, boolean silent) {

                }
            });

        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTraceTeamTripSummary(TraceTeamTripSummaryEventBus traceTeamTripSummaryEventBus) {
        // This cached summary is the one the tracker path updates when a fugitive escapes.
        this.myTraceTeamTrip = traceTeamTripSummaryEventBus.getTraceTeamTripSummary();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTrackerSafeArea(GameEndBean mGameEndBean) {
        // The ids are compared as int values, not as boxed objects.
        if (mGameEndBean.getTripid().intValue() == mTrip.getId().intValue()) {
            // The trip and team are handed over through BundleStore, not the intent. The next
            // screen has to read them under these same keys.
            BundleStore.getInstance().put("bundle.trip", mTrip);
            BundleStore.getInstance().put("bundle.my.team", myTeam);
            Intent intent = new Intent(GrabTraceActivity.this, cn.com.elnetor.app.mftg.cathchmore.activity.GrabGameOverActivity.class);
            intent.putExtra("traceType", traceType);
            intent.putExtra("mCreatedType", mCreatedType);
            startActivity(intent);
            // This activity finishes so that back does not return to the ended game.
            GrabTraceActivity.this.finish();
        }
    }

    @Override
    protected void showNotificationDialog(NotificationReceiver.NotificationInfo mNotificationInfo) {

        // A popup cannot be shown on a destroyed or finishing activity.
        if (this.isDestroyed() || this.isFinishing()) {
            return;
        }
        if (mNotificationInfo == null) {
            return;
        }

        if (GrabTraceActivity.this.getTrip() == null) {
            return;
        }

        // Notifications for other trips are ignored.
        if (mNotificationInfo.tripId != GrabTraceActivity.this.getTrip().getId()) {
            return;
        }
        final BasePopupView informationDialog = PopupUtils.showInsideNoticeDialog(GrabTraceActivity.this, mNotificationInfo.title, mNotificationInfo.content, getString(cn.com.elnetor.app.mftg.R.string.i_got_it));
        TextView popContinueTv = informationDialog.getPopupContentView().findViewById(cn.com.elnetor.app.mftg.R.id.tv_continue);
        popContinueTv.setBackgroundResource(cn.com.elnetor.app.mftg.R.drawable.tv_confirm_jszz_shape);
        informationDialog.getRootView().findViewById(cn.com.elnetor.app.mftg.R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informationDialog.dismiss();
                // After dismissal, an open task detail closes only if it shows the notified task.
                // Any other fragment is refreshed. When no fragment is current, the trace fragment
                // is refreshed instead.
                if (currentFragment != null) {
                    if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                        //当前打开的是任务详情
                        if (((GrabTraceTaskDetailFragment) currentFragment).getTask().getId().longValue() == mNotificationInfo.taskId) {
                            currentFragment.disappear();
                        }
                    } else {
                        currentFragment.refreshData();
                    }
                } else {
                    if (traceFragment != null) {
                        traceFragment.refreshData();
                    }

                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void socketStatusEvent(SocketConnectionEvent socketConnectionEvent) {
        socketStatusTv.setText(socketConnectionEvent.getStatus());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(GrabTraceFinishScapeEvent grabTraceFinishScapeEvent) {
        GrabTraceFinishScapeEvent.ActiondataBean actiondataBean = grabTraceFinishScapeEvent.getActiondata();
        // Escape events are dropped while no team is set.
        if (myTeam == null) return;
        long currentTripId = mTrip.getId();
        long currentTeamId = myTeam.getId();
        //更新正在抓逃犯人数和追捕者人数
        infect_fugitive_num_tv.setText(String.valueOf(grabTraceFinishScapeEvent.getActiondata().getAllFugitiveNum()));
        infect_tracker_num_tv.setText(String.valueOf(grabTraceFinishScapeEvent.getActiondata().getAllTrackerNum()));

        // There are three cases: my own team reacts fully, another team in the same trip only gets
        // a toast, and any other trip is ignored after the count update.
        if (currentTripId == grabTraceFinishScapeEvent.getTripid() && currentTeamId == grabTraceFinishScapeEvent.getTeamid()) {
            if (traceType == 1) {
                if (grabTraceFinishScapeEvent.getActiondata().getFugitive().getUserid() == UserInfoBean.getMyInfo().getId()) {
                    if (skillPropsDialog != null && skillPropsDialog.isShowing()) {
                        skillPropsDialog.dismiss();
                        skillPropsDialog = null;
                    }
                    // If a result dialog is already up, return at once. The trip is not marked
                    // finished again and no dialog is intercepted.
                    if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }
                    personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, grabTraceFinishScapeEvent.getActiondata().getFugitive().getUserid(), grabTraceFinishScapeEvent.getActiondata().getFugitive().getAvatar(), "",
                            grabTraceFinishScapeEvent.getActiondata().getFugitive().getUsername(), grabTraceFinishScapeEvent.getActiondata().getFugitive().getOid(),
                            "", 2, -1, grabTraceFinishScapeEvent.getActiondata().getAllFugitiveNum(), grabTraceFinishScapeEvent.getActiondata().getWinnerObj());
                    if (!personEscapeOrInterceptDialog.isShowing()) {
                        personEscapeOrInterceptDialog.show();
                    }
                    //对话框监听后退按钮屏蔽按钮
                    personEscapeOrInterceptDialog.setOnKeyListener((dialog1, keyCode, event) -> {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                return true;
                        }
                        return false;
                    });
                    // Marking the trip finished makes setNewFugitiver ignore any later join
                    // events.
                    mTrip.setFinish(true);
                    closeInterceptDialog();
                } else {
                    // Another fugitive on my team escaped. With none left running, the game ends
                    // for this fugitive too and the result dialog is shown. While fugitives
                    // remain, only a toast appears.
                    if (grabTraceFinishScapeEvent.getActiondata().getAllFugitiveNum() == 0) {
                        // A result dialog is already showing, so only a toast is added for this
                        // escape.
                        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                            String avatarPriorHttpPre = CommonUtil.getMainLandImagePath(grabTraceFinishScapeEvent.getActiondata().
                                    getFugitive().getAvatar(), null, -1);
                            XToastUtil.showFigutiveEscapeToast(this, avatarPriorHttpPre, grabTraceFinishScapeEvent.getActiondata().
                                    getFugitive().getUsername(), grabTraceFinishScapeEvent.getActiondata().
                                    getFugitive().getOid());
                            return;
                        }
                        personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, grabTraceFinishScapeEvent.getActiondata().getFugitive().getUserid(), grabTraceFinishScapeEvent.getActiondata().getFugitive().getAvatar(), "",
                                grabTraceFinishScapeEvent.getActiondata().getFugitive().getUsername(), grabTraceFinishScapeEvent.getActiondata().getFugitive().getOid(),
                                "", 2, -1, grabTraceFinishScapeEvent.getActiondata().getAllFugitiveNum(), grabTraceFinishScapeEvent.getActiondata().getWinnerObj());
                        if (!personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.show();
                        }
                        //对话框监听后退按钮屏蔽按钮
                        personEscapeOrInterceptDialog.setOnKeyListener((dialog1, keyCode, event) -> {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:

                                    return true;
                            }
                            return false;
                        });
                        //游戏结束
                        mTrip.setFinish(true);
                        closeInterceptDialog();
                    } else {
                        String avatarPriorHttpPre = CommonUtil.getMainLandImagePath(grabTraceFinishScapeEvent.getActiondata().
                                getFugitive().getAvatar(), null, -1);
                        XToastUtil.showFigutiveEscapeToast(this, avatarPriorHttpPre, grabTraceFinishScapeEvent.getActiondata().
                                getFugitive().getUsername(), grabTraceFinishScapeEvent.getActiondata().
                                getFugitive().getOid());
                    }

                }
            } else if (traceType == 2) {
                //锁定追捕者，如果追捕的逃犯正好是当前锁定的逃犯
                if (isCatchLockerFugitive) {
                    // lockTrackerId is compared with the escaped fugitive's user id. The intercept
                    // dialog is closed only when the locked one is the one who got away.
                    if (grabTraceFinishScapeEvent.getActiondata().getFugitive().getUserid() == lockTrackerId) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            interceptDialog.dismiss();
                            interceptDialog = null;
                        }
                    }
                } else {
                    //未锁定追捕者，如果追捕到的逃犯是当前出现追捕框的逃犯
                    if (interceptDialog != null && interceptDialog.isShowing() && actiondataBean.getFugitive().getUserid() == interceptDialog.getUserId()) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            interceptDialog.dismiss();
                            interceptDialog = null;
                        }
                    }
                }
                tracker_tv1.setText(cn.com.elnetor.app.mftg.R.string.on_the_run_num);
                tracker_num_tv.setText(String.valueOf(grabTraceFinishScapeEvent.getActiondata().getAllFugitiveNum()));
                // Relies on myTraceTeamTrip having already been set, either by
                // setTraceTeamTripSummary or by a successful join refresh in setNewFugitiver.
                List<TraceTeamTripSummary.DataBean.FugitivesBean> allFugitives = myTraceTeamTrip.getData().getFugitives();
                for (TraceTeamTripSummary.DataBean.FugitivesBean findFugitive : allFugitives) {
                    if (findFugitive.getUserId() == grabTraceFinishScapeEvent.getActiondata().getFugitive().getUserid()) {
                        // Sets status 2 on the first fugitive in the cached summary whose user id
                        // matches. Other entries are left unchanged.
                        findFugitive.setStatus(2);
                        break;
                    }
                }
                // Each escape replaces the tracker's previous result dialog with one for the
                // newest fugitive.
                if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                    trackerPersonEscapeOrInterceptDialog.dismiss();
                }

                trackerPersonEscapeOrInterceptDialog = new GrabTrackerPersonEscapeOrInterceptDialog(getTrip(),
                        getMyTeam(),
                        this,
                        grabTraceFinishScapeEvent.getActiondata().getFugitive().getAvatar(),
                        "",
                        grabTraceFinishScapeEvent.getActiondata().getFugitive().getUsername(),
                        grabTraceFinishScapeEvent.getActiondata().getFugitive().getOid(),
                        "", 2, -1, grabTraceFinishScapeEvent.getActiondata().getAllFugitiveNum(), actiondataBean.getFugitive().getUserid(), actiondataBean.getWinnerObj());
                if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
                    trackerPersonEscapeOrInterceptDialog.show();
                }
                //对话框监听后退按钮屏蔽按钮
                trackerPersonEscapeOrInterceptDialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                    }
                    return false;
                });
                // The lock is cleared only in the "zombie" play model. In other models it stays on
                // the escaped user.
                if (actiondataBean.getFugitive().getUserid() == lockTrackerId) {
                    if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType()))
                        lockTrackerId = -1;
                }
                //游戏结束
                if (actiondataBean.getAllFugitiveNum() == 0) {
                    mTrip.setFinish(true);
                }

            }
        } else if (currentTripId == grabTraceFinishScapeEvent.getTripid() && currentTeamId != grabTraceFinishScapeEvent.getTeamid()) {
            //队伍不相同，只弹窗提示
            String avatarPriorHttpPre = CommonUtil.getMainLandImagePath(grabTraceFinishScapeEvent.getActiondata().
                    getFugitive().getAvatar(), null, -1);
            XToastUtil.showFigutiveEscapeToast(this, avatarPriorHttpPre, grabTraceFinishScapeEvent.getActiondata().
                    getFugitive().getUsername(), grabTraceFinishScapeEvent.getActiondata().
                    getFugitive().getOid());
        }
    }
    private int repair = 0;

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMessageEvent(TraceMessageEvent event) {
        // Events for another trip or team are dropped. mTrip and myTeam are static and must be set
        // before any event arrives, or this line throws.
        if (event.getTripid() != mTrip.getId().longValue() || event.getTeamid() != myTeam.getId().longValue()) {
            return;
        }
        String action = event.getAction();
        // Most actions match case-sensitively; only the last two ignore case. An unknown action
        // adds no row but still scrolls the list.
        if (action.equals("manyFugitives_newtracker_into")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(getString(R.string.new_tracker_joined), TimeUtils.getNowString()));
        } else if (action.equals("manyFugitives_newfugitive_into")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(getString(R.string.new_fugitive_joined), TimeUtils.getNowString()));
        } else if (action.equals("usemine")) {
            // The status suffix follows the last repair value from trackerBtnUnUseEvent: 0 reads
            // as normal, any other value as repairing.
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("\u9003\u4ea1\u8005\u4f7f\u7528\u5730\u96f7 \u72b6\u6001\uff1a" + getString(repair == 0 ? R.string.normal : R.string.repairing_in_progress), TimeUtils.getNowString()));
        } else if (action.equals("tracemine")) {
            StringBuilder tracker = new StringBuilder();
            TraceMineEvent traceMineEvent = new Gson().fromJson(event.getContent(), TraceMineEvent.class);
            TraceMineEvent.ActiondataBean actiondata = traceMineEvent.getActiondata();
            String equipId = actiondata.getEquipId();
            // Only traceType 1 lists the affected user ids, each followed by a space, so the list
            // ends with a trailing space. Type 2 and all other types get the same shorter text.
            if (traceType == 1) {
                List<TraceMineEvent.ActiondataBean.TrackersBean> trackers = actiondata.getTrackers();
                for (TraceMineEvent.ActiondataBean.TrackersBean bean : trackers) {
                    tracker.append(bean.getUserid()).append(" ");
                }
                String content = getString(R.string.tracker) + getString(R.string.contact_mine) + "\n\u70b8\u5f39Id\uff1a" + equipId + "\n\u88ab\u70b8\u4eba\u7684Id\uff1a" + tracker.toString();
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(content, TimeUtils.getNowString()));
            } else if (traceType == 2) {
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(getString(R.string.contact_mine) + "\n\u70b8\u5f39Id\uff1a" + equipId, TimeUtils.getNowString()));
            } else {
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(getString(R.string.contact_mine) + "\n\u70b8\u5f39Id\uff1a" + equipId, TimeUtils.getNowString()));
            }
        } else if (action.equals("usejammer")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("\u9003\u4ea1\u8005\u4f7f\u7528\u9690\u8eab", TimeUtils.getNowString()));
        } else if (action.equals("tracecatchuser")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("IBeacon\u6293\u6355", TimeUtils.getNowString()));
        } else if (action.equals("tracefinishescape")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(getString(R.string.complete_escape), TimeUtils.getNowString()));
        } else if (action.equals("tracefinishwrong")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(getString(R.string.violation_operate), TimeUtils.getNowString()));
        } else if (action.equals("tracetripteamfinish")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("\u6218\u961f\u5b8c\u8d5b", TimeUtils.getNowString()));
        } else if (action.equalsIgnoreCase("tracemine_team_not_other")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("\u5176\u4ed6\u8ffd\u8e2a\u8005\u88ab\u70b8", TimeUtils.getNowString()));
        } else if (action.equalsIgnoreCase("msgToTracker")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("\u5b89\u5168\u533a\u5df2\u7ecf\u89e3\u9501", TimeUtils.getNowString()));
        }
        // Keeps the newest message in view, since every row is appended at the end.
        if (recyclerView != null)
            recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMineStatusEvent(TraceMineStatusEvent event) {
        // The pending message 1 is always removed first, so at most one update is queued; a false
        // flag only cancels.
        if(event.isUpdateLocation()){
            if(updateLocationHandler !=null){
                updateLocationHandler.removeMessages(1);
                updateLocationHandler.sendEmptyMessage(1);
            }
        }else {
            if(updateLocationHandler !=null){
                updateLocationHandler.removeMessages(1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void trackerBtnUnUseEvent(TrackerBtnUnUseEvent event) {
            // The value is stored before branching, so a negative repair changes no views but
            // still affects later status text in traceMessageEvent.
            repair = event.getRepair();
            if (repair == 0) {
                if("zombie".equalsIgnoreCase(GrabTraceActivity.getTrip().getTracePlayModelType())){
                    intercept_icon.setImageResource(R.drawable.infect_intercept_samall_icon);
                    danger_iv.setAlpha(1.0f);
                    danger_iv.setImageResource(R.mipmap.infect_tracker_game_bac);
                    danger_iv.setVisibility(View.VISIBLE);
                }else{
                    intercept_icon.setImageResource(R.drawable.intercept_samall_icon);
                }
                radarIv.setImageResource(R.mipmap.tracker_radar_icon);
                tracker_package_iv.setImageResource(R.mipmap.package_small_icon);
                radarTv.setAlpha(1.0f);
                tracker_package_tv.setAlpha(1.0f);
                // The radar mantle appears only if it has not been shown before. Otherwise it is
                // shown and message 1 is rescheduled for 1000 ms, with any earlier copy removed
                // first.
                if(radarMantleIsShowEd()){
                    radarMantleRl.setVisibility(View.GONE);
                }else {
                    radarMantleRl.setVisibility(View.VISIBLE);
                    if (radarHandler != null) {
                        radarHandler.removeMessages(1);
                        radarHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            } else if (repair > 0) {
                // While repairing, the intercept dialog is closed and dropped, so a later use has
                // to build a new one.
                if (interceptDialog != null && interceptDialog.isShowing()) {
                    interceptDialog.dismiss();
                    interceptDialog = null;
                }
                if (radarMantleRl.getVisibility() == View.VISIBLE) {
                    radarMantleRl.setVisibility(View.GONE);
                    if (radarHandler != null) {
                        radarHandler.removeMessages(1);
                    }
                }
                // The package and radar panels are closed because their buttons are disabled
                // below.
                if (currentFragment instanceof GrabTraceTeamPackageFragment) {
                    removeFragment("team_grab_trace_package", true);
                }
                if (currentFragment instanceof GrabTraceRadarFragment) {
                    removeFragment("grab_compass_radar", true);
                }
                if("zombie".equalsIgnoreCase(GrabTraceActivity.getTrip().getTracePlayModelType())){
                    intercept_icon.setImageResource(R.drawable.infect_intercept_samall_icon_unable);
                }else{
                    intercept_icon.setImageResource(R.drawable.intercept_samall_icon_unable);
                }
                radarIv.setImageResource(R.mipmap.tracker_radar_icon_unable);
                tracker_package_iv.setImageResource(R.mipmap.package_small_icon_unable);
                radarTv.setAlpha(0.5f);
                tracker_package_tv.setAlpha(0.5f);
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useJammerEvent(GrabUseJammerEvent event) {
        // Only jammer use in this trip and team counts, and nothing happens once the trip is
        // finished.
        if (event.getTripid()==mTrip.getId().longValue()&&event.getTeamid()==myTeam.getId().longValue()) {
            if(mTrip.getFinish()){
                return;
            }
            // The use is stored and may animate only when traceType is 2; other types ignore the
            // event.
            if(traceType == 2){
                long occurTime = TimeUtils.getNowMills();
                useJammerEvent = event;
                UseJammer useJammer = new UseJammer();
                useJammer.setId(null);
                useJammer.setTripid(event.getTripid());
                useJammer.setTeamid(event.getTeamid());
                useJammer.setAction(event.getActiondata().getAction());
                useJammer.setStartTime(occurTime);
                useJammer.setHideCooling(useJammerEvent.getActiondata().getFugitive().getHideCooling());
                useJammer.setHideOver(useJammerEvent.getActiondata().getFugitive().getHideOver());
                useJammer.setUserid((long) useJammerEvent.getActiondata().getFugitive().getUserid());
                useJammer.setUsername(useJammerEvent.getActiondata().getFugitive().getUsername());
                DBManager.getInsatance().saveUseJammer(useJammer);
                // The invisibility notice is shown only when the hidden fugitive is the one
                // currently locked.
                if(event.getActiondata().getFugitive().getUserid() == GrabTraceFragment.lockTrackerId){
                    setMessageAnimation(new MessageAnimationEvent("invisible", "\u300c" + event.getActiondata().getFugitive().getUsername() + "\u300d" + getString(R.string.already_invisible), " " + getString(R.string.unable_to_lock), event.getActiondata().getFugitive().getOid()));
                }
            }
        }
    }

    // Sweeps the scan grid from the bottom of the screen up and out of view
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(final ShowScanBoxEvent event) {
        int sh = com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
        int scanGridIvHeight = com.blankj.utilcode.util.ConvertUtils.dp2px(200f);

        // Moves only along Y, from sh down to minus the grid height, so the view ends fully above
        // its start. For example, sh 1920 and height 200 slide from 1920 to -200.
        Animation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, sh, Animation.ABSOLUTE, -scanGridIvHeight);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillEnabled(true);
        // Fill-after holds the end position, so the grid does not jump back before onAnimationEnd
        // hides it.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                scanGridIv.setVisibility(View.VISIBLE);
                SoundManager.getInstance(GrabTraceActivity.this).playSound(10);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanGridIv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // startNow begins the sweep at once instead of waiting for the next layout pass.
        scanGridIv.setAnimation(translateAnimation);
        translateAnimation.startNow();

    }

    /**
     * Shows the panel for tag and updates the back button and menu icons. isPopWith removes the
     * other overlay panels instead of hiding them. Params go to the panel, whether it is new or
     * reused.
     */
    private void showFragment(boolean withAnimation, String tag, boolean isPopWith, Object... params) {
        // Starting a transaction on a finishing or destroyed activity would fail, so the request
        // is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Tags compare ignoring case. Asking for the current panel again never stacks a second
        // one: it is shown if hidden, otherwise refreshed.
        if (currentFragment != null && currentFragment.getViewTag().equalsIgnoreCase(tag)) {
            currentFragment.setParameters(params);
            if (currentFragment.isHidden()) {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.show(currentFragment);

                checkMenuViewVisiable();
                transaction.commitAllowingStateLoss();
            } else {
                currentFragment.refreshData();
            }
            return;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        BaseGameFragment fragment = findFragmentByTag(transaction, tag, true, params);
        // If no panel exists for the tag, the transaction is left uncommitted and nothing changes.
        if (null == fragment) {
            return;
        }

        fragment.setAppearWithAnimation(withAnimation);
        transaction.show(fragment);

        // Every panel except the base GrabTraceFragment is removed. Only the current one animates
        // out.
        if (currentFragment != null && isPopWith) {
            List<Fragment> fragmentList = mFragmentManager.getFragments();
            for (Fragment page : fragmentList) {
                if (page instanceof BaseGameFragment && !(page instanceof GrabTraceFragment)) {
                    if (page == currentFragment) {
                        ((BaseGameFragment) page).setDisappearWithAnimation(true);
                    } else {
                        ((BaseGameFragment) page).setDisappearWithAnimation(false);
                    }
                    transaction.remove(page);
                }
            }
        }
        if (fragment.getViewTag().equalsIgnoreCase("grab_compass_radar")) {
            radarIv.setImageResource(R.mipmap.tracker_radar_select_icon);
        }
        if (fragment.getViewTag().equalsIgnoreCase("team_grab_trace_package")) {
            if (traceType == 1) {
                fugitives_package_iv.setImageResource(R.mipmap.package_small_select_icon);
            } else if (traceType == 2) {
                tracker_package_iv.setImageResource(R.mipmap.package_small_select_icon);
            }
        }
        // The base map never becomes currentFragment. Without popping, currentFragment keeps the
        // hidden panel, so asking for its tag again re-shows it through the reuse branch above.
        if (fragment instanceof GrabTraceFragment) {
            backMap.setVisibility(View.VISIBLE);
            bacRl.setVisibility(View.GONE);
            List<Fragment> fragmentList = mFragmentManager.getFragments();
            for (Fragment page : fragmentList) {
                if (page instanceof BaseGameFragment && !(page instanceof GrabTraceFragment)) {
                    if (page == currentFragment) {
                        ((BaseGameFragment) page).setDisappearWithAnimation(true);
                    } else {
                        ((BaseGameFragment) page).setDisappearWithAnimation(false);
                    }
                    if (isPopWith) {
                        transaction.remove(page);
                    } else {
                        transaction.hide(page);
                    }

                }
            }
            if (isPopWith) {
                currentFragment = null;
            }
        } else {
            // These four panels keep the back-to-map button; any other panel shows bacRl instead.
            if (fragment instanceof GrabTraceRadarFragment || fragment instanceof GrabTraceTeamPackageFragment
                    || fragment instanceof GrabCompassTraceFragment || fragment instanceof GrabTraceCompassHelpFragment) {
                backMap.setVisibility(View.VISIBLE);
                bacRl.setVisibility(View.GONE);
            } else {
                backMap.setVisibility(View.GONE);
                bacRl.setVisibility(View.VISIBLE);
            }
            currentFragment = fragment;
        }

        checkMenuViewVisiable();
        // Allowing state loss avoids an exception when this runs after the state is saved, at the
        // cost of losing the change if the activity is restored.
        transaction.commitAllowingStateLoss();

    }

    private void showSkillDialog(TraceEquipBean.DataBean dataBean, String key) {
        SkillPropsDialog skillPropsDialog = new SkillPropsDialog(GrabTraceActivity.this, dataBean, key);
        if (!skillPropsDialog.isShowing()) {
            skillPropsDialog.show();
        }
    }

    /**
     * Required by an implemented listener; timer ticks need no action here.
     */
    @Override
    public void onTimer(long timer) {

    }

    @Override
    public void onTimerStart() {

    }

    @Override
    public void onRefreshDataFinished() {

    }
}
