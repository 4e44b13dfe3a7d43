package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabCheckDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabNetWorkDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabTrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskDetailFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabBreakRuleEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceTeamStatus;
import cn.com.elnetor.app.mftg.cathchmore.funbase.InfectJoinTrackerEvent;
import cn.com.elnetor.app.mftg.cathchmore.view.discussionavatar.DiscussionAvatarView;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.RadarMantleEvent;
import cn.com.elnetor.app.mftg.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.mftg.funbase.SetDetectEvent;
import cn.com.elnetor.app.mftg.funbase.SetEavesdropEvent;
import cn.com.elnetor.app.mftg.funbase.SetJammerEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.BreakRuleEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.dialog.OutLineDialog;
import cn.com.elnetor.app.mftg.view.dialog.SafeAreaDialog;
import cn.com.elnetor.app.mftg.view.dialog.SafeAreaTipDialog;
import cn.com.elnetor.app.mftg.view.dialog.TestClearDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.mftg.view.dialog.TrackerSafeAreaOpenTipDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;

import app.net.RequestHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import store.BundleStore;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import receiver.NetChangeListener;

import timer.CountdownTimer;

/**
 * This is the play screen for the many-fugitives trace game. It serves both roles: traceType 1 is
 * the fugitive and traceType 2 is the tracker. Server replies drive all state through onSuccess.
 */
public class GrabTraceActivity extends BaseActivity implements AMapLocationListener,
        OnFragmentAppearListener,
        OnTaskSelectListener,
        OnTaskDetailListener,
        OnMapFragmentListener,
        OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {

    private GrabTraceFragment traceFragment;
    /**
     * This is static, so the current page is shared across instances and must be replaced when a
     * new screen shows its fragment.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    private int mapStyle;
    private int mCreatedType;
    private RelativeLayout rootView;
    private RelativeLayout fugitives_bottom_buttons;
    private RelativeLayout tracker_bottom_buttons;
    private RelativeLayout center_right;
    private RelativeLayout center_right_content;
    private RelativeLayout placeRl;
    private TextView tracker_tv1;
    private TextView tracker_num_tv;
    private TextView count_down_tv;
    private TextView textTitle;
    private TextView bomb_num_tv;
    private TextView daviewNum;
    private LinearLayout daviewLl;
    private TextView infect_fugitive_num_tv;
    private TextView infect_tracker_num_tv;
    private RelativeLayout infect_center_left;
    private RelativeLayout infect_center_left_content;
    private RelativeLayout infect_center_right;
    private RelativeLayout infect_center_right_content;
    public static String fugitiveAvatar;
    public static String fugitiveName;
    private DiscussionAvatarView discussionAvatarView;
    private CountDownTimer safeAreaCloseTimer;
    private CountDownTimer safeAreaOpenTimer;
    private int saftyTime;
    private String terrainDiff;
    private int countMine;
    private Date endTime;
    private Date cTime;
    private TraceEquipBean.DataBean mineEquipBeanData;
    private TraceEquipBean.DataBean detectEquipBeanData;
    private TraceEquipBean.DataBean eavesdropEquipBeanData;
    private TraceEquipBean.DataBean jammerEquipBeanData;

    /**
     * -1 means no eavesdrop state has been received yet.
     */
    private int eavesdropStatus = -1;
    private int traceType = 0;
    // ibeacon类型
    private int ibeaconType = 0;
    private String macAddress;
    public static boolean isCatchLockerFugitive;
    public static int violationsTime;
    public static int dialogNum;
    /**
     * This is static and keyed by upper-cased ibeacon, so entries outlive this activity and carry
     * into the next one.
     */
    public static Map<String,FugitibeIbeaconBean> fugitibeIbeaconBeanMap = new HashMap<>();
    private TraceTeamTripSummary myTraceTeamTrip;
    /**
     * The trip, rank and team are static and shared by every instance of this screen.
     */
    private static TripBean mTrip;
    private static TripRankBean mRankBean;
    private static TeamInfoBean myTeam;
    private ImageView mToggleMuteButton;
    private GrabNetWorkDialog netWorkDialog;
    private ProgressBar tipProgress;
    private ImageView danger_iv;
    private CountdownTimer traceMineTimer;
    private TestClearDialog testClearDialog;
    private TraceLoadingDialog traceLoadingDialog;
    private SafeAreaDialog safeAreaDialog;
    private OutLineDialog outLineDialog;
    private ImageView intercept_icon;
    private GrabPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private GrabTrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;

    /**
     * -1 means no lock target. Trackers receive the real value from the summary reply.
     */
    private long lockTrackerId = -1;
    private GrabInterceptDialog interceptDialog;
    //注册app在前台可见
    private boolean isRegisterAppStatusChangedListener;
    private String fugitiveRoomId;
    private String fugitiveRoomToken;
    private String trackerRoomId;
    private String trackerRoomToken;
    private boolean isJoinRoomSuccess;
    /**
     * -1 means the out-of-team dialog has never been shown for this screen.
     */
    public int oldOutLineTime = -1;
    public static int outLineTime;
    private boolean isShowOutLineDialog;
    private GrabCheckDialog breakRuleDialog;
    private int repair;
    private String detectCooling;
    private String detectOver;
    private String hideCooling;
    private String hideOver;
    private String wiretapCooling;
    private String wiretapOver;
    private Handler noNetHandler = new Handler();
    private boolean isUploadLocation;
    private int boomed_id_status = -1;
    private Handler showTrackHandler;
    private Runnable showTrackIbeacon;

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
                    mToggleMuteButton.setOnLongClickListener(this::onLongClickIBtnDemo);
                    mToggleMuteButton.setOnClickListener(this::onClickIBtnDemo);
                    mToggleMuteButton.setOnTouchListener(this::onTouchIBtnDemo);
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
                        long timeDiff = TimeUtils.string2Millis(StringUtils.formatDate(endTime)) - currentTime;
                        long countSafeDownTime = TimeUtils.string2Millis(StringUtils.formatDate(endTime)) - currentTime;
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
                safeAreaDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> onSafeAreaDialogKey(dialogInterface, keyCode, keyEvent));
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
                            personEscapeOrInterceptDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> onCaughtDialogKey(dialogInterface, keyCode, keyEvent));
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
                            breakRuleEventActionData.setResultType(fugitiveStatus);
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

}
