/*
 * Shows the task-acceptance screen for a tracker joining a capture trip. A chain of sounds and
 * animations reveals the title, then the centre envelope, then the bottom buttons. The trip id
 * comes from the JSON in the "data" extra. Accepting asks for audio, location and storage
 * permissions and, only when all are granted, starts a trip-detail then team request chain. The
 * team response opens the game-over screen for a finished trip, or shows the cover theme and then
 * opens the trace screen; non-test teams whose trip has no end time first send a trace-begin
 * request. Trip and team are held in fields across callbacks and passed on through BundleStore and
 * intent extras.
 */
package cn.com.elnetor.app.mftg.catchone.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.mftg.funbase.CoverConfig;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ThemeShowLauncher;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import store.BundleStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参与抓捕团---抓捕员  接受抓捕任务 选择阵营界面
 * */
public class ReceiveTaskActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bac,trace_envelope_bac;
    private Button acceptTask;
    private LinearLayout cancelLl;
    /**
     * Raw trip JSON from the "data" extra; requestData parses the id and times from it.
     */
    private String tripData;
    private TextView title;
    private RelativeLayout bottomRl, centerRl;
    /**
     * Set by the trip-detail response and read by the team response and both theme methods, all of
     * which run only after it is set by the chain.
     */
    private TripBean tripBean;
    /**
     * mCreatedType defaults to 1 and traceStyle to -1 when the extras lack them.
     */
    private int mCreatedType,traceStyle;
    private long tripId;
    private String startTime, endTime;
    /**
     * Set by the team response; passed to the theme launcher, BundleStore and TraceActivity.
     */
    private TeamInfoBean myTeam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_task);
        ImmersionBar.with(this).statusBarDarkFont(false).statusBarColor(R.color.main_black).init();
        EventBus.getDefault().register(this);
        bac = findViewById(R.id.bac);
        acceptTask = findViewById(R.id.acceptTask);
        title = findViewById(R.id.title);
        centerRl = findViewById(R.id.centerRl);
        bottomRl = findViewById(R.id.bottomRl);
        trace_envelope_bac = findViewById(R.id.trace_envelope_bac);
        // INVISIBLE keeps their layout space while hiding them until the animation chain reveals
        // each one.
        centerRl.setVisibility(View.INVISIBLE);
        bottomRl.setVisibility(View.INVISIBLE);
        cancelLl = findViewById(R.id.cancelLl);
        acceptTask.setOnClickListener(this);
        cancelLl.setOnClickListener(this);
        Glide.with(this).asGif().load(R.drawable.receive_job).into(bac);
        // initView must run first because it fills tripData, which requestData parses.
        initView();
        requestData();
    }


    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            tripData = intent.getStringExtra("data");
            mCreatedType = intent.getIntExtra("mCreatedType", 1);
            traceStyle = intent.getIntExtra("traceStyle", -1);
        }
        // Sound 11 plays at once; sound 2 follows when the title animation ends.
        SoundManager.getInstance(this).playSound(11);

        // The title slides in over 600 ms, and its end callback starts the centre stage, so the
        // three reveals always run in sequence.
        AnimationHelper.showFromBottomWithDistance(title, 600, 0, new AnimationHelper.AnimationEndListener() {
            @Override
            public void onAnmiationEnd() {
                SoundManager.getInstance(ReceiveTaskActivity.this).playSound(2);
                Animation in = AnimationUtils.loadAnimation(ReceiveTaskActivity.this, R.anim.scale_trans_anim);
                in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Made visible only when its own animation starts, so it never appears
                        // before scaling in.
                        centerRl.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Spins the envelope background about its own centre, one linear turn
                        // every 3000 ms, with no end.
                        RotateAnimation rAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rAnimation.setFillAfter(false);
                        rAnimation.setDuration(3000);
                        rAnimation.setRepeatCount(Animation.INFINITE);//循环
                        rAnimation.setInterpolator(new LinearInterpolator());
                        trace_envelope_bac.startAnimation(rAnimation);
                        Animation fadeIn = AnimationHelper.createFadeAnimation(0, 1, 600);
                        fadeIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The bottom block becomes visible as its 600 ms fade from 0 to 1
                                // begins.
                                bottomRl.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        bottomRl.startAnimation(fadeIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                centerRl.startAnimation(in);
            }
        }, 1.2f);
    }


    /**
     * optLong gives 0 when id is missing. If parsing fails, tripId keeps its default of 0.
     */
    private void requestData() {
        JSONObject jsonObject;
        try {
            // On a JSONException the id and both times keep their earlier values, so tripId stays
            // 0.
            jsonObject = new JSONObject(tripData);
            tripId = jsonObject.optLong("id");
            startTime = jsonObject.optString("startTime");
            endTime = jsonObject.optString("endTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acceptTask:
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                SoundManager.getInstance(this).playSound(1);
                // All five permissions are asked for together; onGranted starts the chain only
                // when all of them were granted.
                XXPermissions
                        .with(this)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    return;
                                }
                                RequestHelper.getInstance().getTripDetail(tripId, ReceiveTaskActivity.this);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                // Shows the refusal dialog with the denied list and the flag
                                // saying whether any were denied permanently.
                                PopupUtils.showPermissionRefuseDialog(ReceiveTaskActivity.this, permissions, never);
                            }
                        });
                break;
            case R.id.cancelLl:
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onError(String errorMessage, String path, int actionId) {
        super.onError(errorMessage, path, actionId);
    }

    @Override
    public void onRequest(String path, boolean started, boolean silent) {
        super.onRequest(path, started, silent);
    }

    @Override
    public boolean onServiceMessage(MessageBaseBean mEventBean) {

        return false;
    }

    @Override
    public void onSuccess(String response, String path, int actionId) {
        super.onSuccess(response, path, actionId);
        // Each branch issues the next request, so responses arrive in the order trip detail, team,
        // then trace-begin where it is sent.
        if (path.startsWith("api/mobile/trips/simpleTripDetail")) {
            tripBean = TasktourApplication.getGson().fromJson(response, TripBean.class);
            RequestHelper.getInstance().getMyTeam(tripBean, this);
        } else if (path.startsWith("api/mobile/teams")) {
            myTeam = TasktourApplication.getGson().fromJson(response, TeamInfoBean.class);
            if (myTeam != null) {
                // A finished trip skips the theme: trip and team go into BundleStore and
                // GameOverActivity opens with mCreatedType 1 for a test team and 0 otherwise.
                if (tripBean.getFinish()){
                    BundleStore.getInstance().put("bundle.trip", tripBean);
                    BundleStore.getInstance().put("bundle.my.team", myTeam);
                    boolean isTest = myTeam.isTest();
                    Intent intent1 = new Intent(this, GameOverActivity.class);
                    intent1.putExtra("traceType", traceStyle);
                    intent1.putExtra("mCreatedType", isTest ? 1 : 0);
                    startActivity(intent1);
                    finish();
                    // Posted after finish(); event value 2 is also what the theme methods post
                    // when the launcher fails.
                    EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                }else{
                    // Test teams and trips that already have an end time go straight to the cover;
                    // only non-test teams with no end time call beginTrace first, and its response
                    // reaches showTheme.
                    if (myTeam.getTest()) {
                        showThemeNoEndTime();
                    } else {
                        if (tripBean.getEndTime() == null) {
                            RequestHelper.getInstance().beginTrace(tripBean, this);
                        } else {
                            showThemeNoEndTime();
                        }
                    }
                    // Sent in every unfinished case, even when showThemeNoEndTime above has
                    // already opened TraceActivity and finished this screen.
                    RequestHelper.getInstance().startTraceGoIn(myTeam.getId(),tripBean.getId(),this);
                }

            }
        } else if (path.startsWith("api/mobile/trace-begin")) {
            LogUtils.e(response);
            try {
                JSONObject json = new JSONObject(response);
                // Defaults to -1, so a response without a code counts as a failure and shows
                // nothing.
                int code1 = json.optInt("code", -1);
                if (code1 == 0) {
                    JSONObject data = json.optJSONObject("data");
                    showTheme(data);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches the cover through ThemeShowLauncher using the end time from the trace-begin data. A
     * false result posts event 2 and closes this screen. A true result stores trip and team in
     * BundleStore and extras and opens TraceActivity with a fade.
     */
    private void showTheme(JSONObject data) {
        CoverConfig coverConfig = tripBean.getCoverConfig();
        int coverType = coverConfig.getCoverType();
        String coverImg = coverConfig.getCoverImg();
        String coverAudio = coverConfig.getCoverAudio();
        String coverVideo = coverConfig.getCoverVideo();
        boolean coverSkip = coverConfig.getCoverSkip();
        // With data {"endTime":"x"} the launcher gets "x"; without that key it gets an empty
        // string.
        boolean isSucc = ThemeShowLauncher.launchOnceTraced(this, tripBean, myTeam, mCreatedType,
                data.has("endTime") ? data.optString("endTime") : "", "ReceiveTaskActivity", coverType, coverVideo, coverImg, coverAudio, coverSkip);
        if (!isSucc) {
            EventBus.getDefault().post(new CampSelectionFinshEvent(2));
            finish();
        } else {
            BundleStore.getInstance().put("bundle.trip", tripBean);
            BundleStore.getInstance().put("bundle.my.team", myTeam);
            Intent intent = new Intent(this, TraceActivity.class);
            intent.putExtra("mCreatedType", mCreatedType);
            intent.putExtra("bundle.trip", tripBean);
            intent.putExtra("bundle.my.team", myTeam);
            intent.putExtra("mapStyle", tripBean.getMapStyle());
            // Event 1 is posted before TraceActivity starts; this screen also receives it and
            // closes, and finish() follows anyway.
            EventBus.getDefault().post(new CampSelectionFinshEvent(1));
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    /**
     * Same flow as showTheme, except the launcher always gets an empty end time; used for test
     * teams and for trips whose end time is already set.
     */
    private void showThemeNoEndTime() {
        CoverConfig coverConfig = tripBean.getCoverConfig();
        int coverType = coverConfig.getCoverType();
        String coverImg = coverConfig.getCoverImg();
        String coverAudio = coverConfig.getCoverAudio();
        String coverVideo = coverConfig.getCoverVideo();
        boolean coverSkip = coverConfig.getCoverSkip();
        boolean isSucc = ThemeShowLauncher.launchOnceTraced(this, tripBean, myTeam, mCreatedType,
                "", "ReceiveTaskActivity", coverType, coverVideo, coverImg, coverAudio, coverSkip);
        if (!isSucc) {
            EventBus.getDefault().post(new CampSelectionFinshEvent(2));
            finish();
        } else {
            BundleStore.getInstance().put("bundle.trip", tripBean);
            BundleStore.getInstance().put("bundle.my.team", myTeam);
            Intent intent = new Intent(this, TraceActivity.class);
            intent.putExtra("mCreatedType", mCreatedType);
            intent.putExtra("bundle.trip", tripBean);
            intent.putExtra("bundle.my.team", myTeam);
            intent.putExtra("mapStyle", tripBean.getMapStyle());
            EventBus.getDefault().post(new CampSelectionFinshEvent(1));
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }
    /**
     * Closes on any camp-selection-finished event, including the ones this screen posts itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(final CampSelectionFinshEvent value) {
        finish();

    }
}
