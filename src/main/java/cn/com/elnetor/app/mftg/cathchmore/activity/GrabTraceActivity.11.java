package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.mftg.cathchmore.view.discussionavatar.DiscussionAvatarView;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceMessageBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.notification.NetBroadcastReceiver;
import cn.com.elnetor.app.mftg.util.BoundedQueue;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.CircleImageView;
import cn.com.elnetor.app.mftg.view.RoundProgressBar;
import cn.com.elnetor.app.mftg.view.WaveProgressView;
import cn.com.elnetor.app.mftg.view.game.adapter.TraceMessageAdapter;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.RequestHelper;

import store.BundleStore;

import network.NetChangeListener;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * 抓捕方
 */
public class GrabTraceActivity extends BaseActivity implements AMapLocationListener,
        OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener,OnRequestClueInfoListener,
        OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {

    //用于接收定位结果
    private AMapLocationClient mLocationClient = null;
    //定位参数设置
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Only this weak reference is static; the activity itself is never held strongly by the class.
     */
    private static WeakReference<GrabTraceActivity> instance;
    private RelativeLayout bacRl;
    private RelativeLayout rootView;
    private RelativeLayout placeRl;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView mToggleMuteButton;
    private RelativeLayout voiceRl;
    private LinearLayout voiceInitializeRLl;
    private TextView speakTimeTv;
    private View voice_dynamic_view;
    private RoundProgressBar detectCountView, jammerCountView, eavesdropCountView;
    private ImageView detectIv, jammer_iv, eavesdropIv, mine_iv;
    private TextView detectTv, jammer_tv, eavesdropTv;
    private TraceMessageAdapter mAdapter;
    private RelativeLayout titleRl;
    private LinearLayout daviewLl;
    private TextView daviewNum;
    private DiscussionAvatarView discussionAvatarView;
    private ImageView backMap;
    private TextView bomb_num_tv, infect_fugitive_num_tv, infect_tracker_num_tv, trace_time_finish_tv;
    private RelativeLayout fugitives_bottom_buttons, tracker_bottom_buttons;

    private RelativeLayout fugitives_message_rl, tracker_intercept, fugitives_package, tracker_package, mineRl, game_border_rl,
            detectRl, jammerRl, eavesdropRl, tracker_radar, tracker_message_rl;
    private RelativeLayout center_right, center_right_content, infect_center_left, infect_center_right, infect_center_left_content,
            infect_center_right_content, center, radarMantle, radarMantleRl;
    private ImageView danger_iv, boom_red_iv, game_border_iv, intercept_icon, radarIv, tracker_package_iv, fugitives_package_iv;
    private RelativeLayout tip_progress_dialog;
    private ProgressBar tipProgress,gameBorderProgress;
    private TextView progressTextTv,gameBorderProgressTv, tracker_tv1, tracker_num_tv, tracker_package_tv, radarTv, fugitives_package_tv, mine_tv, mine_tv1;
    private RelativeLayout detectWaveProgressRl, jammerWaveProgressRl, eavesdropWaveProgressRl;
    private WaveProgressView detectWaveProgress, jammerWaveProgress, eavesdropWaveProgress;
    private RelativeLayout mine_message_rl, mineContentRl;
    private RelativeLayout infoTipRl, message_content_rl;
    private RelativeLayout catchedRl;
    private ImageView catchedTipBacIv;
    private TextView catched_textInfo;

    private LottieAnimationView arrow_white_left, arrow_white_right;
    private ImageView tipBacIv;
    private CircleImageView ivInfo;
    private TextView topMsgTv, bottomMsgTv, oidTv;
    /**
     * Shared by all instances and public, so any class can read or change it; onCreate clears it.
     */
    public static Map<String, FugitibeIbeaconBean> fugitibeIbeaconBeanMap = new HashMap<String, FugitibeIbeaconBean>();
    private LinearLayout formalLl;
    private TextView count_down_tv;
    private Date endTime;
    private String traceBeginEndTime;

    private NetBroadcastReceiver netBroadcastReceiver;
    private boolean isRegisterAppStatusChangedListener;

    private TextView testTv, textTitle, socketStatusTv, rssiTv;
    private BoundedQueue<Integer> lqueue;
    private int mCreatedType;
    private ImageView scanGridIv;
    private int mapStyle;
    private FragmentManager mFragmentManager;

    /**
     * These four are static, so they outlive one activity instance and are shared by every
     * instance in the process, not just the one being created.
     */
    private static TripBean mTrip;//当前行动
    private static TripRankBean mRankBean;//排名
    private static TeamInfoBean myTeam;//我的团队
    private static LatLng msMyGPS;//当前行动GPS
    private TraceTeamTripSummary myTraceTeamTrip;
    private TextView  triggerTrapCountTv;
    private int totalMill;
    private int mill;

    /**
     * Startup runs in a fixed order: restore state, start location, register the network and
     * app-status listeners, bind views, then load the trip and team. The early returns near the
     * end only skip the remote summary request; every view is already bound by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
}
