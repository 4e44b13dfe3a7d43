/*
 * Runs the radar screen for the fugitive currently locked in GrabTraceFragment.lockTrackerId. It
 * shows that target's avatar, name and oid, a distance readout and a direction arrow.
 * TraceRadarHelper computes direction and distance from positions fed in by updateMyLocation and
 * reports them back through onTargeAngleChange. Between onResume and onPause this fragment is the
 * helper's listener. An orientation sensor counter-rotates the arrow, EventBus events switch or
 * drop the target and refetch trip data, and jammer records held in DBManager can replace the
 * compass with a countdown panel until their hideOver time passes.
 */
package cn.com.elnetor.app.mftg.cathchmore.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.catchone.fragment.TraceRadarHelper;
import cn.com.elnetor.app.mftg.catchone.fragment.TraceRadarInfo;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabLockFugitivesEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabShowFugitiveListCardEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabUseJammerEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.LockFugitiveEvent;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.PageLeaveTracker;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;
import cn.com.elnetor.app.mftg.view.RoundImageView;
import cn.com.elnetor.app.mftg.view.RoundRelativeLayout;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;

import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timer.CountdownTimer;
import timer.OnCountDownTimerListener;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * 雷达
 */
public class GrabTraceRadarFragment extends BaseGameFragment implements TraceRadarHelper.OnCompassAngleChangeListener, SensorEventListener {
    private View view_holder;
    private View view_line;
    private OnCompassFragmentListener mListener;
    private List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitivesBeanList;
    private TraceTeamTripSummary myTraceTeamTrip;
    private RoundImageView avatar;
    private TextView cick_name_tv;
    private LatLng myLatLng;
    private ImageView radarGrid;
    private ImageView destination_trace_no_arrow;
    private TextView changeTarget, distance_text, unit_text;
    private TraceRadarInfo traceRadarInfo;
    /**
     * Last bearing handed to the arrow's RotateAnimation; each new animation starts from here so
     * the arrow turns smoothly instead of snapping from 0.
     */
    private float currentDestinationDegree = 0;
    /**
     * Gates arrow animation, info panel reveal and the load sound. onResume clears it, and every
     * onTargeAngleChange that gets past the 8000000 check sets it again. The first callback after
     * a resume therefore only primes the state, and later callbacks update the view.
     */
    private boolean isFirstEnter = true;
    private TextView progress_tv;

    private SensorManager sensorManager;
    private LinearLayout infoLl;
    private RelativeLayout whole_compass;
    private ImageView target_arrow;
    private ImageView roationIv;
    private TextView oidTv;
    private ImageView radar_ganrao;
    private Animation rotateAnimation;
    /**
     * At most one jammer countdown runs; any earlier timer is cancelled before a new one is built,
     * and onDestroy cancels it so ticks never reach destroyed views.
     */
    private CountdownTimer mTimer;
    private RoundRelativeLayout jammerRl;
    private ProgressBar tipProgress;
    private GrabUseJammerEvent useJammerEvent;
    private String hideOver;
    private int jammerUserId;
    /**
     * True once the info panel has replaced the spinning radar; cleared on resume, on a target
     * change and when distance exceeds 8000000, which puts the loading spinner back.
     */
    private boolean isLoadSuccess;
    /**
     * Distance threshold below which the readout shows "<" plus this value and the arrow hides;
     * kept between callbacks, so it holds the last computed value when terrainDiff is empty, and
     * falls back to 10 when not positive.
     */
    private int canVisibileDiatance = 10;

    /**
     * Touches are forwarded here by GrabTraceActivity once onCreate registers it; gestureDetector
     * is read at call time, so it only needs to exist by the first touch.
     */
    GrabTraceActivity.MyTouchListener myTouchListener = new GrabTraceActivity.MyTouchListener() {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // 传递给手势识别器
            return gestureDetector.onTouchEvent(event);
        }
    };
    private GestureDetector gestureDetector;

    /**
     * The tag set here is what getViewTag returns when handleBack asks the appear listener to
     * remove this view.
     */
    public GrabTraceRadarFragment() {
        GAME_VIEW_TAG = "grab_compass_radar";
    }

    /**
     * The listener is kept only on the instance and not in arguments, so a fragment rebuilt by the
     * system would have no listener.
     */
    public static GrabTraceRadarFragment newInstance(OnCompassFragmentListener listener) {
        GrabTraceRadarFragment fragment = new GrabTraceRadarFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The host must be a GrabTraceActivity, or the cast below throws ClassCastException;
        // onDestroy removes the same listener again.
        super.onCreate(savedInstanceState);
        ((GrabTraceActivity) mActivity).registerMyTouchListener(myTouchListener);
        gestureDetector = new GestureDetector(mActivity, new MyGestureListener());
    }

    @Nullable
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_grab_trace_radar_compass, container, false);
        // Registered here and unregistered in onDestroy; subscribers below touch views, so events
        // arriving before init would find them null.
        EventBus.getDefault().register(this);

        view_holder = rootView.findViewById(R.id.view_holder);
        view_line = rootView.findViewById(R.id.view_line);
        avatar = (RoundImageView) rootView.findViewById(R.id.avatar);
        cick_name_tv = (TextView) rootView.findViewById(R.id.cick_name_tv);
        oidTv = (TextView) rootView.findViewById(R.id.oidTv);

        radar_ganrao = (ImageView) rootView.findViewById(R.id.radar_ganrao);
        infoLl = (LinearLayout) rootView.findViewById(R.id.infoLl);
        target_arrow = (ImageView) rootView.findViewById(R.id.target_arrow);
        roationIv = (ImageView) rootView.findViewById(R.id.roationIv);
        radarGrid = (ImageView) rootView.findViewById(R.id.radar_grid);
        destination_trace_no_arrow = (ImageView) rootView.findViewById(R.id.destination_trace_no_arrow);
        whole_compass = (RelativeLayout) rootView.findViewById(R.id.whole_compass);
        changeTarget = rootView.findViewById(R.id.changeTarget);
        distance_text = (TextView) rootView.findViewById(R.id.distance_text);
        unit_text = (TextView) rootView.findViewById(R.id.unit_text);
        jammerRl = rootView.findViewById(R.id.jammerRl);
        tipProgress = rootView.findViewById(R.id.tipProgress);
        progress_tv = rootView.findViewById(R.id.progress_tv);
        target_arrow.setVisibility(View.GONE);
        roationIv.setVisibility(View.VISIBLE);
        radarGrid.setVisibility(View.VISIBLE);
        Glide.with(mActivity).asGif().load(R.drawable.radar_ganrao).into(radar_ganrao);


        // Uses the summary passed in through setParameters, which must therefore be called before
        // the view is created for the header to fill.
        if (myTraceTeamTrip != null) {
            fugitivesBeanList = myTraceTeamTrip.getData().getFugitives();
        }

        // Every fugitive whose user id matches the locked tracker rewrites the header, so with
        // duplicates the last one in the list wins; with no match the header keeps its layout
        // defaults.
        if (fugitivesBeanList != null && fugitivesBeanList.size() > 0) {
            for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitivesBeanList) {
                if (fugitivesBean.getUserId() == GrabTraceFragment.lockTrackerId) {
                    Glide.with(mActivity).asBitmap().placeholder(R.drawable.ic_default_head).load(CommonUtil.getMainLandImagePath(fugitivesBean.getImage(), null, -1)).into(avatar);
                    cick_name_tv.setText(fugitivesBean.getName());
                    oidTv.setText(fugitivesBean.getOid());
                    oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                }
            }
        }
        // Both the empty area and the line dismiss the radar through disappear.
        view_holder.setOnClickListener(this::disappear);
        view_line.setOnClickListener(this::disappear);
        changeTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks another screen to show the fugitive list card with the current target,
                // where a new target can be chosen; the choice comes back as LockFugitiveEvent.
                EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(GrabTraceFragment.lockTrackerId));
            }
        });
        sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Fastest delay delivers azimuth changes as often as the sensor can; onSensorChanged uses
        // only values[0].
        sensorManager.registerListener(this, defaultSensor, SensorManager.SENSOR_DELAY_FASTEST);
        return rootView;
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }


    /**
     * Hides the back icon on the shared top bar; back is still handled by handleBack and the
     * downward fling.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    /**
     * 锁定目标信息 更换通知监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lockFugitiveEvent(LockFugitiveEvent lockFugitiveEvent) {
        // Switching target refreshes the header and resets to the loading state. isLoadSuccess
        // false and isFirstEnter true make the next onTargeAngleChange run the reveal again.
        Glide.with(mActivity).asBitmap().placeholder(R.drawable.ic_default_head).load(CommonUtil.getMainLandImagePath(lockFugitiveEvent.getLockAvatar(), null, -1)).into(avatar);
        cick_name_tv.setText(lockFugitiveEvent.getLockName());
        oidTv.setText(lockFugitiveEvent.getLockOid());
        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        target_arrow.clearAnimation();
        target_arrow.setVisibility(View.GONE);
        infoLl.setVisibility(View.GONE);

        roationIv.setVisibility(View.VISIBLE);
        radarGrid.setVisibility(View.VISIBLE);
        isLoadSuccess = false;
        isFirstEnter = true;
        stopPlayFromRawFile();
        // The newest jammer record is taken as the last element of the list returned for the
        // locked target; an empty or null list means no jamming.
        List<UseJammer> useJammer = DBManager.getInsatance().getUseJammer(GrabTraceFragment.lockTrackerId);
        UseJammer use = null;
        if (useJammer != null && useJammer.size() > 0) {
            use = useJammer.get(useJammer.size() - 1);
        }
        if (use != null) {
            // A record is honoured only when it belongs to the current trip and team; records from
            // any other trip or team are deleted below.
            if (use.getTripid() == getTrip().getId() && use.getTeamid() == getMyTeam().getId()) {
                String hideOver = use.getHideOver();
                // The literal string "null" and the empty string both count as no end time, and
                // the record is dropped.
                if (hideOver != null && !hideOver.equals("null") && !hideOver.equals("")) {
                    long endTimes = TimeUtils.string2Millis(hideOver);
                    if (endTimes - TimeUtils.getNowMills() > 0) {
                        jammerRl.setVisibility(View.VISIBLE);
                        whole_compass.setVisibility(View.INVISIBLE);
                        SoundPlayer2.play(mActivity, "radar_guzhang.mp3");
                        radar_ganrao.setVisibility(View.VISIBLE);
                        long startTime = use.getStartTime();
                        long endTime = TimeUtils.string2Millis(hideOver);
                        // The cast to int is applied before dividing by 1000, so total seconds
                        // come from the whole span. Example: start at 0 ms and hideOver at 30000
                        // ms gives 30.
                        int totalProgress = (int) (endTime - startTime) / 1000;
                        // Held in a one-element array so the anonymous listener can increment it.
                        // Example: 12 s already elapsed starts the bar at 12 of 30.
                        int[] progress = {(int) ((TimeUtils.getNowMills() - startTime) / 1000)};
                        tipProgress.setMax(totalProgress);
                        tipProgress.setProgress(progress[0]);
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        UseJammer finalUse = use;
                        // The timer spans the full jammer duration even when part has elapsed; the
                        // manual finish in onTick ends it once the elapsed count reaches the
                        // total.
                        mTimer = new CountdownTimer(totalProgress * 1000, 1000);
                        mTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
                            @Override
                            public void onCancel() {
                                Log.d("CountDownTimerSupport", "onCancel");
                            }

                            @Override
                            public void onTick(long l) {
                                progress[0]++;
                                tipProgress.setProgress(progress[0]);
                                // The label shows seconds left. Example: total 30, progress 13
                                // after the first tick, shows 17.
                                progress_tv.setText(getString(R.string.unable_to_lock) + "(" + (totalProgress - progress[0]) + ")");
                                // With start 12 of 30 this fires on the 18th tick, which restores
                                // the compass and deletes the record through onFinish.
                                if (totalProgress - progress[0] == 0) {
                                    onFinish();
                                }
                            }

                            @Override
                            public void onFinish() {

                                // onFinish can run both from the manual call above and from the
                                // timer itself; each run cancels the timer, stops sounds, deletes
                                // the record and restores the compass.
                                if (mTimer != null) {
                                    mTimer.cancel();
                                }
                                stopPlayFromRawFile();
                                DBManager.getInsatance().deleteUseJammer(finalUse);
                                radar_ganrao.setVisibility(View.GONE);
                                jammerRl.setVisibility(View.GONE);
                                whole_compass.setVisibility(View.VISIBLE);
                            }
                        });
                        mTimer.start();
                    } else {
                        // End time already passed: the overlay goes, the compass is shown, the
                        // spinner restarts and the stale record is deleted.
                        radar_ganrao.setVisibility(View.GONE);
                        showAnimation();
                        jammerRl.setVisibility(View.GONE);
                        whole_compass.setVisibility(View.VISIBLE);
                        DBManager.getInsatance().deleteUseJammer(use);
                    }
                } else {
                    // No usable end time: the record is removed and loading resumes, while
                    // jammerRl and whole_compass keep whatever visibility they already had.
                    radar_ganrao.setVisibility(View.GONE);
                    if (!isLoadSuccess)
                        showAnimation();
                    DBManager.getInsatance().deleteUseJammer(use);
                }
            } else {
                radar_ganrao.setVisibility(View.GONE);
                if (!isLoadSuccess)
                    showAnimation();
                DBManager.getInsatance().deleteUseJammer(use);
            }
        } else {
            // With no record at all nothing is deleted, and the compass view is made visible in
            // case a previous jammer had hidden it.
            radar_ganrao.setVisibility(View.GONE);
            if (!isLoadSuccess)
                showAnimation();
            jammerRl.setVisibility(View.GONE);
            whole_compass.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message 1 sets a random alpha in [0, 1) on the overlay and reposts itself every 100 ms, so
     * one send starts a flicker loop that this handler never stops on its own.
     */
    private Handler radarGanraoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                radar_ganrao.setAlpha((float) Math.random());
                radarGanraoHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    };


    /**
     * 抓捕成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabTraceCatchUserEvent(GrabTraceCatchUserEvent event) {
        // Closes the radar only when the caught fugitive belongs to this trip and team and is the
        // one currently locked; catches of other fugitives are ignored.
        if (getTrip() != null && getMyTeam() != null) {
            long tripId = getTrip().getId();
            long teamId = getMyTeam().getId();
            if (tripId == event.getTripid() && teamId == event.getTeamid()) {
                if (event.getActiondata().getFugitive().getUserid() == GrabTraceFragment.lockTrackerId) {
                    disappear();
                }
            }
        }
    }


    @Override
    public boolean handleBack() {
        // When the base class does not consume back, the appear listener is asked to remove this
        // view and back counts as handled; with no listener, back passes on.
        if (!super.handleBack()) {
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestDisappear(getViewTag(), true);
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void disappear(Object... objects) {
        super.disappear(objects);

    }

    @Override
    public void afterDisappear() {
        super.afterDisappear();

    }

    @Override
    protected void getData() {
        super.getData();
        // Skips work before the view exists or when trip or team is unknown; otherwise it rebuilds
        // the jammer state the same way lockFugitiveEvent does.
        if (rootView == null) return;
        if (getTrip() == null || getMyTeam() == null) return;
        if (myTraceTeamTrip != null)
            fugitivesBeanList = myTraceTeamTrip.getData().getFugitives();

        // Same newest-record lookup as in lockFugitiveEvent. This path leaves radar_ganrao alone
        // when the jammer has ended, and restarts the spinner only while the info panel is not
        // shown.
        List<UseJammer> useJammer = DBManager.getInsatance().getUseJammer(GrabTraceFragment.lockTrackerId);
        UseJammer use = null;
        if (useJammer != null && useJammer.size() > 0) {
            use = useJammer.get(useJammer.size() - 1);
        }
        if (use != null) {
            if (use.getTripid() == getTrip().getId() && use.getTeamid() == getMyTeam().getId()) {
                String hideOver = use.getHideOver();
                if (hideOver != null && !hideOver.equals("null") && !hideOver.equals("")) {
                    long endTimes = TimeUtils.string2Millis(hideOver);
                    if (endTimes - TimeUtils.getNowMills() > 0) {
                        jammerRl.setVisibility(View.VISIBLE);
                        whole_compass.setVisibility(View.INVISIBLE);
                        SoundPlayer2.play(mActivity, "radar_guzhang.mp3");
                        radar_ganrao.setVisibility(View.VISIBLE);

                        long startTime = use.getStartTime();
                        long endTime = TimeUtils.string2Millis(hideOver);
                        int totalProgress = (int) (endTime - startTime) / 1000;
                        int[] progress = {(int) ((TimeUtils.getNowMills() - startTime) / 1000)};
                        tipProgress.setMax(totalProgress);
                        tipProgress.setProgress(progress[0]);
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        UseJammer finalUse = use;
                        mTimer = new CountdownTimer(totalProgress * 1000, 1000);
                        mTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
                            @Override
                            public void onCancel() {
                                Log.d("CountDownTimerSupport", "onCancel");
                            }

                            @Override
                            public void onTick(long l) {
                                progress[0]++;
                                tipProgress.setProgress(progress[0]);
                                progress_tv.setText(getString(R.string.unable_to_lock) + "(" + (totalProgress - progress[0]) + ")");
                                if (totalProgress - progress[0] == 0) {
                                    onFinish();
                                }
                            }

                            @Override
                            public void onFinish() {

                                if (mTimer != null) {
                                    mTimer.cancel();
                                }
                                stopPlayFromRawFile();
                                DBManager.getInsatance().deleteUseJammer(finalUse);
                                radar_ganrao.setVisibility(View.GONE);
                                jammerRl.setVisibility(View.GONE);
                                whole_compass.setVisibility(View.VISIBLE);
                            }
                        });
                        mTimer.start();
                    } else {
                        // End time passed: compass returns, and the expired record is deleted so
                        // the next lookup no longer finds it.
                        if (!isLoadSuccess)
                            showAnimation();
                        jammerRl.setVisibility(View.GONE);
                        whole_compass.setVisibility(View.VISIBLE);
                        DBManager.getInsatance().deleteUseJammer(use);
                    }
                } else {
                    // Record without an end time is dropped; the compass and jammer views keep
                    // their current visibility.
                    if (!isLoadSuccess)
                        showAnimation();
                    DBManager.getInsatance().deleteUseJammer(use);
                }
            } else {
                // Record from another trip or team is deleted without changing the jammer views.
                if (!isLoadSuccess)
                    showAnimation();
                DBManager.getInsatance().deleteUseJammer(use);
            }
        } else {
            if (!isLoadSuccess)
                showAnimation();
            jammerRl.setVisibility(View.GONE);
            whole_compass.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are cleared on every resume, so the radar shows its loading state again until
        // the helper reports a distance.
        isFirstEnter = false;
        isLoadSuccess = false;
        TraceRadarHelper.getInstance().setOnCompassAngleChangeListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Detaching the listener stops helper callbacks while the fragment is paused; onResume
        // attaches it again.
        TraceRadarHelper.getInstance().setOnCompassAngleChangeListener(null);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Negating the azimuth counter-rotates the arrow: turning the phone 20 degrees clockwise
        // turns the arrow 20 degrees back. The helper's bearing animation runs on top of this
        // rotation.
        target_arrow.setRotation(-event.values[0]);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onDestroy() {
        // Releases everything acquired earlier: the EventBus registration, the touch listener, the
        // sensor listener, the countdown and any playing sound.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ((GrabTraceActivity) mActivity).unRegisterMyTouchListener(myTouchListener);
        sensorManager.unregisterListener(this);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        stopPlayFromRawFile();
    }

    @Override
    public void onTraceRadarInfoError() {

    }

    @Override
    public void onTargeAngleChange(final int distance, float destinationDegree) {
        // Distances above 8000000 put a loaded radar back into its spinning state and return; if
        // it is still loading, the callback is ignored. Either way the readout is left as it was.
        if (distance > 8000000) {
            if (isLoadSuccess) {
                roationIv.setVisibility(View.VISIBLE);
                radarGrid.setVisibility(View.VISIBLE);
                infoLl.setVisibility(View.GONE);
                // The rotate animation is built once here and reused; showAnimation reloads it on
                // every call.
                if (rotateAnimation == null) {
                    rotateAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
                    LinearInterpolator interpolatorOne = new LinearInterpolator();
                    rotateAnimation.setInterpolator(interpolatorOne);
                }
                roationIv.startAnimation(rotateAnimation);
                PageLeaveTracker.play(mActivity, "radar_load.mp3");
                isLoadSuccess = false;
                return;
            } else {
                return;
            }
        }

        // While the interference overlay is visible, the info panel is shown at once, with no
        // delay, sound stop or sound 14.
        if (radar_ganrao.getVisibility() == View.VISIBLE && !isLoadSuccess) {
            // On the first callback after a resume isFirstEnter is still false, so the panel
            // appears on the following callback.
            if (isFirstEnter) {
                isLoadSuccess = true;
                roationIv.clearAnimation();
                roationIv.setVisibility(View.GONE);
                radarGrid.setVisibility(View.GONE);
                infoLl.setVisibility(View.VISIBLE);
            }

        } else {
            // The reveal is delayed 200 ms. isLoadSuccess is set at once so later callbacks in
            // that window do not schedule it again, and isFirstEnter is set true at the end of
            // this method. The runnable therefore normally finds it true.
            if (distance > 0 && !isLoadSuccess) {
                isLoadSuccess = true;
                new Handler().postDelayed(() -> {
                    if (isFirstEnter) {
                        SoundPlayer2.stop();
                        PageLeaveTracker.stop();
                        SoundManager.getInstance(mActivity).playSound(14);
                        roationIv.clearAnimation();
                        roationIv.setVisibility(View.GONE);
                        radarGrid.setVisibility(View.GONE);
                        isLoadSuccess = true;
                        infoLl.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        }
        // Element 0 is written to distance_text and element 1 to unit_text below.
        String[] disstanceArrCN = StringUtils.formatDistance(distance);

        if (getTrip() != null) {
            // Depends on the summary from setParameters or a refetch, and it must not be null even
            // though only getTrip is checked.
            String terrainDiff = myTraceTeamTrip.getData().getTerrainDiff();
            if (terrainDiff != null && !terrainDiff.equals("null") && !terrainDiff.equals("")) {
                // terrainDiff must hold at least three comma-separated integers: base distance,
                // extra per tracker, cap. Otherwise parseInt or the array index throws.
                String[] terrainValues = terrainDiff.split(",");
                int dis = Integer.parseInt(terrainValues[0]);
                int userDis = Integer.parseInt(terrainValues[1]);
                int maxDis = Integer.parseInt(terrainValues[2]);
                int totalDis = dis;
                int count = 0;
                // Counts trackers whose lockTracker equals the current target.
                for (TraceTeamTripSummary.DataBean.TrackerBean bean : myTraceTeamTrip.getData().getTracker()) {
                    if (bean.getLockTracker() == GrabTraceFragment.lockTrackerId) {
                        count += 1;
                    }
                }
                // Example with "10,5,30": 3 trackers give 10+15=25, under the cap; 6 trackers give
                // 40, capped to 30.
                totalDis += count * userDis;
                totalDis = Math.min(totalDis, maxDis);
                SPUtils spUtils = SPUtils.getInstance("TRACE_RADAR_DISTANCE");
                // A value stored in preferences under this key plus the target id takes
                // precedence; the computed total is only the default.
                canVisibileDiatance = spUtils.getInt("TRACE_RADAR_DISTANCE" + GrabTraceFragment.lockTrackerId, totalDis);
            }
        }
        if (canVisibileDiatance <= 0) {
            canVisibileDiatance = 10;
        }
        // Inside the threshold the exact distance is hidden: the text shows the threshold through
        // less_than_10m and the arrow is removed.
        if (distance <= canVisibileDiatance) {
            distance_text.setText("<" + getContext().getString(R.string.less_than_10m, canVisibileDiatance));
            if (target_arrow.getAnimation() != null) {
                target_arrow.clearAnimation();
            }
            target_arrow.setVisibility(View.GONE);

        } else {
            distance_text.setText(disstanceArrCN[0]);
            // Example: previous bearing 30 and new bearing 90 make the arrow sweep from 30 to 90
            // over 200 ms around its centre; fillAfter keeps it at 90.
            RotateAnimation mRotateAn = new RotateAnimation(currentDestinationDegree, destinationDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAn.setDuration(200);
            mRotateAn.setFillAfter(true);
            // The animation is only started once isFirstEnter is set, yet currentDestinationDegree
            // is updated either way, so the next sweep starts from the latest bearing.
            if (isFirstEnter) {
                target_arrow.startAnimation(mRotateAn);
                target_arrow.setVisibility(View.VISIBLE);
            }
            currentDestinationDegree = destinationDegree;
        }
        // Every callback that passes the 8000000 check re-arms the flag that onResume cleared.
        isFirstEnter = true;
        unit_text.setText(disstanceArrCN[1]);
    }

    @Override
    public void onHelpClick(int type) {
        super.onHelpClick(type);
        // Help type 2 closes the radar; other types only get the base handling.
        if (type == 2)
            disappear();
    }

    /**
     * 重新获取处理行动数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setGrabLockFugitivesEvent(GrabLockFugitivesEvent grabLockFugitivesEvent) {
        if (getTrip() != null && getMyTeam() != null) {
            // Refetches the trip summary for this trip and team. A successful response replaces
            // myTraceTeamTrip, which the next onTargeAngleChange reads for terrainDiff and tracker
            // counts. Network errors keep the old summary.
            RequestHelper.getInstance().getFugitiveTeamTripSummary(getTrip(), getMyTeam(), 0, new RequestCallback() {
                @Override
                public void onSuccess(String result, String requestUrl, int requestId) {
                    Gson gson = new Gson();
                    // Parsed with Gson straight into TraceTeamTripSummary; the header views are
                    // not refreshed here.
                    myTraceTeamTrip = gson.fromJson(result, TraceTeamTripSummary.class);
                }

                @Override
                public void onBadNetwork(String requestUrl) {

                }

                @Override
                public void onRequest(String requestUrl, boolean started, boolean silent) {

                }

                @Override
                public void onError(String errorMsg, String requestUrl, int actionId) {

                }
            });
        }
    }


    @Override
    public void setParameters(Object... objectarr) {
        // Position 0 must be a TraceTeamTripSummary and position 1 a GrabUseJammerEvent; other
        // types throw ClassCastException.
        if (objectarr.length > 0)
            myTraceTeamTrip = (TraceTeamTripSummary) objectarr[0];
        // A null jammer event in position 1 clears the stored event but keeps the earlier hideOver
        // and jammerUserId.
        if (objectarr.length > 1) {
            // 数据跟着Event消息走
            useJammerEvent = (GrabUseJammerEvent) objectarr[1];
            if (useJammerEvent != null) {
                hideOver = useJammerEvent.getActiondata().getFugitive().getHideOver();
                jammerUserId = useJammerEvent.getActiondata().getFugitive().getUserid();
            }
        }
    }

    public void updateMyLocation(LatLng myLatLng) {
        // Null positions are ignored; a position is still stored even when the target's location
        // is unknown, but nothing is sent to the helper then.
        if (myLatLng == null) return;
        this.myLatLng = myLatLng;
        // Only when the shared location map has an entry for the locked target is a computation
        // requested.
        if (GrabTraceFragment.fugitiveLocationMap.containsKey(GrabTraceFragment.lockTrackerId)) {
            // One TraceRadarInfo is reused for every update, and its two locations are overwritten
            // each time.
            if (traceRadarInfo == null) {
                traceRadarInfo = new TraceRadarInfo();
            }
            traceRadarInfo.myLocation = myLatLng;
            traceRadarInfo.destinationLocation = GrabTraceFragment.fugitiveLocationMap.get(GrabTraceFragment.lockTrackerId);
            // The resulting distance and bearing arrive in onTargeAngleChange while this fragment
            // is the helper's listener.
            TraceRadarHelper.getInstance().updateMyLocation(traceRadarInfo);
        }

    }

    private void showAnimation() {
        // Reloads the spin animation on each call and replaces the cached one; the loading sound
        // plays only when isFirstEnter is set.
        rotateAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
        LinearInterpolator interpolatorOne = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolatorOne);
        roationIv.startAnimation(rotateAnimation);
        if (isFirstEnter)
            PageLeaveTracker.play(mActivity, "radar_load.mp3");
    }

    /**
     * Gets touches through myTouchListener; only a vertical fling is acted on.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 != null && e2 != null) {
                // Positive when the finger moved up. A drop of more than 20 goes back. Anything
                // else does nothing, but the fling is still consumed.
                float x = e1.getY() - e2.getY();
                if (x > 20) {

                } else if (x < -20) {
                    handleBack();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * 干扰
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useJammerEvent(final GrabUseJammerEvent useJammerEvent) {
        // Jammer events from other trips or teams are ignored.
        if (getTrip() != null && getMyTeam() != null && useJammerEvent.getTripid() == getTrip().getId() && useJammerEvent.getTeamid() == getMyTeam().getId()) {
            long time = TimeUtils.getNowMills();
            this.useJammerEvent = useJammerEvent;
            hideOver = this.useJammerEvent.getActiondata().getFugitive().getHideOver();
            jammerUserId = this.useJammerEvent.getActiondata().getFugitive().getUserid();

            // Persists the jammer with the local receipt time as start. getData then measures
            // elapsed time from this start, not from the server's.
            UseJammer useJammer = new UseJammer();
            useJammer.setId(null);
            useJammer.setTripid(useJammerEvent.getTripid());
            useJammer.setTeamid(useJammerEvent.getTeamid());
            useJammer.setAction(useJammerEvent.getActiondata().getAction());
            useJammer.setStartTime(time);
            useJammer.setHideCooling(this.useJammerEvent.getActiondata().getFugitive().getHideCooling());
            useJammer.setHideOver(this.useJammerEvent.getActiondata().getFugitive().getHideOver());
            // The record stores the jamming fugitive's id, while getData queries records by
            // lockTrackerId.
            useJammer.setUserid((long) this.useJammerEvent.getActiondata().getFugitive().getUserid());
            useJammer.setUsername(this.useJammerEvent.getActiondata().getFugitive().getUsername());
            DBManager.getInsatance().saveUseJammer(useJammer);
            // Stops the loading sound first, then getData reads the saved record back and starts
            // the jammer panel and countdown if hideOver lies ahead.
            PageLeaveTracker.stop();
            getData();
        }
    }

    private void stopPlayFromRawFile() {
        // Stops both sound players, because the jammer sound and the loading sound come from
        // different players.
        SoundPlayer2.stop();
        PageLeaveTracker.stop();
    }
}
