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

import receiver.NetChangeListener;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import timer.CountdownTimer;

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
    public static boolean isCatchLockerFugitive;
    public static int outLineTime;
    public static int violationsTime;
    /**
     * This is static, so its entries outlive any single instance of the activity.
     */
    public static Map<String, FugitibeIbeaconBean> fugitibeIbeaconBeanMap = new HashMap<>();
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
    private static final String[] MANDATORY_PERMISSIONS = {
            // 修改声音设置权限
            "android.permission.MODIFY_AUDIO_SETTINGS",
            // 麦克风使用权限
            "android.permission.RECORD_AUDIO",
            // 网络访问权限
            "android.permission.INTERNET"
    };
    /**
     * Concurrent map, so it can be read and written from different threads. It rejects null keys
     * and values, and it is emptied whenever the voice room is switched.
     */
    private static Map<String, Double> voiceMap = new ConcurrentHashMap<>();
    private static LocationTaskBean mCurrentLocationTaskBean;
    private Date cTime;
    private Date endTime;
    private FragmentManager mFragmentManager;
    private TraceTeamTripSummary myTraceTeamTrip;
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
    private Handler voiceHandler;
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
    private SmartRefreshLayout refreshLayout;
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
    /**
     * -1 is the starting value and goes into both the location upload and the tracker room id
     * until it is changed.
     */
    private long lockTrackerId = -1;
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
        public void onRequest(String url, boolean isCache, boolean isCacheData) {

        }

        @Override
        public void onSuccess(String data, String url, int status) {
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
        public void onError(String data, String url, int status) {

        }

        @Override
        public void onBadNetwork(String url) {

        }
    };
    private int repair;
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

}
