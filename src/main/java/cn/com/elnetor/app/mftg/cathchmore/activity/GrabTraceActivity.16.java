package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabLockFugitivesEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabNewTrackerJoinEvent;
import cn.com.elnetor.app.mftg.cathchmore.view.discussionavatar.DiscussionAvatarView;
import cn.com.elnetor.app.mftg.funbase.SetEavesdropEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.RoundProgressBar;
import cn.com.elnetor.app.mftg.view.WaveProgressView;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import app.net.RequestHelper;
import app.net.RequestCallback;
import receiver.NetChangeListener;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNRTCClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for a chase where this user is the fugitive. It reacts to eavesdrop, lock and
 * tracker-join events on the main thread. Most branches depend on traceType: 1 means many
 * fugitives, 2 means a single fugitive.
 */
public class GrabTraceActivity extends BaseActivity implements
        AMapLocationListener,
        OnFragmentAppearListener,
        OnTaskSelectListener,
        OnTaskDetailListener,
        OnMapFragmentListener,
        OnRequestClueInfoListener ,
        OnCompassFragmentListener ,
        View.OnClickListener,Utils.OnAppStatusChangedListener,NetChangeListener {

    private TextView infect_tracker_num_tv;

    private TextView tracker_num_tv;

    private TextView eavesdropTv;

    private RelativeLayout eavesdropWaveProgressRl;

    private WaveProgressView eavesdropWaveProgress;

    private RoundProgressBar eavesdropCountView;

    private ImageView mToggleMuteButton;

    /**
     * Static, so the trip and team are shared by every instance of this screen. The event handlers
     * compare incoming trip and team ids against them.
     */
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;
    private String trackerRoomToken;
    private QNMicrophoneAudioTrack mMicrophoneTrack;
    private QNRTCClient mClient;
    private int eavesdropStatus = -1;//窃听状态 0 未窃听  1 正在窃听 3 窃听完成
    private int traceType = 0;//追踪类型 1 多人被追踪 2 单人被追踪
    private String terrainDiff;
    /**
     * A value of -1 means no tracker is locked. It is also the suffix of the TRACE_RADAR_DISTANCE
     * key, so the distance is stored under "TRACE_RADAR_DISTANCE-1" until it is set.
     */
    private long lockTrackerId = -1;//被锁定的逃犯id
    /**
     * Written to the TRACKER_REPARE store, keyed by trip id, each time a new tracker joins an
     * unfinished trip.
     */
    private int progress = 1;//修复
    private TraceTeamTripSummary myTraceTeamTrip;
     /**
      * Static, so the voice levels outlive an activity instance. It is cleared every time the
      * client leaves a room.
      */
     private static Map<String, Double>voiceMap = new ConcurrentHashMap<>();

    private LinearLayout daviewLl;
    private TextView daviewNum;
    private DiscussionAvatarView discussionAvatarView;
    private Handler voiceHandler;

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
                eavesdropOverTime = TimeUtils.string2Millis(StringUtils.normalizeTime(eavesdropOver));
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
                        eavesdropCoolingTime = TimeUtils.string2Millis(StringUtils.normalizeTime(eavesdropCooling));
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
                    eavesdropCoolingTime = TimeUtils.string2Millis(StringUtils.normalizeTime(eavesdropCooling));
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
                public void onRequest(String url, boolean isAsync, boolean isPost) {

                }

                @Override
                public void onSuccess(String result, String url, int statusCode) {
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
                public void onError(String result, String url, int statusCode) {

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
                    public void onRequest(String url, boolean isAsync, boolean isPost) {

                    }

                    @Override
                    public void onSuccess(String result, String url, int statusCode) {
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
                    public void onError(String result, String url, int statusCode) {

                    }

                    @Override
                    public void onBadNetwork(String url) {

                    }
                });
            }
        }
    }
}
