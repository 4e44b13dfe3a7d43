/*
 * Shows a full-screen wanted card for a fugitive (avatar, name and oid) that flips into view, and
 * turns its button tap into either a continue event or the start of a trace game. The constructor
 * fills the card and starts the animation immediately, and the caller name in from picks the path.
 * From TraceActivity the tap posts ClickPursuitOrderContinueBean and closes; otherwise it fetches
 * the trip detail, then the player's team, then calls traceStartGoIn. One callback object serves
 * all three requests and tells their replies apart by URL prefix. Each request is issued only from
 * the previous reply, with mTrip and myTeam carried between steps, ending in GameOverActivity,
 * TraceActivity or the theme cover launcher.
 */
package cn.com.elnetor.app.mftg.catchone.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.activity.GameOverActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.catchone.funbase.ClickPursuitOrderContinueBean;
import cn.com.elnetor.app.mftg.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.mftg.funbase.CoverConfig;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ThemeShowLauncher;

import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.Glide;

import store.BundleStore;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;
import app.net.RequestCallback;

/**
 * 追捕令弹窗
 */

public class PursuitOrderDialog extends Dialog {
    private Activity mActivity;
    private String image;
    private String fugivateName = "";
    private String fugivateOid = "";
    private RelativeLayout cardview;
    private ImageView avatar_icon;
    private TextView name;
    private TextView oidTv, targetNumTv;
    private Button startTraceBtn;
    private String tripData;
    /**
     * Name of the calling screen. "TraceActivity" and "GameOverActivity" select their own paths;
     * any other value takes the default game-start path.
     */
    private String from;
    private long tripId;
    /**
     * Passed on to TraceActivity; a value of 0 also clears the BundleStore test mode before the
     * game starts.
     */
    private int mCreatedType;

    private PropertyValuesHolder animator1, animator2, animator3;

    private TeamInfoBean myTeam;
    private TripBean mTrip;

    public PursuitOrderDialog(Activity mActivity, String from, long tripId, String image, String fugivateName, String fugivateOid, String tripData, int mCreatedType) {
        super(mActivity, R.style.CustomeDialog);
        this.mActivity = mActivity;
        this.from = from;
        this.tripId = tripId;
        this.image = image;
        this.fugivateName = fugivateName;
        this.fugivateOid = fugivateOid;
        this.tripData = tripData;
        this.mCreatedType = mCreatedType;
        initViews();
    }

    /**
     * Starts the request chain with just the trip id; every later step is driven by
     * httpRequestHelperListener.
     */
    private void goToGame() {
        RequestHelper.getInstance().getTripDetail(tripId, httpRequestHelperListener);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.pursuit_order_dialog, null);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        cardview = (RelativeLayout) view.findViewById(R.id.cardview);
        startTraceBtn = (Button) view.findViewById(R.id.startTraceBtn);
        name = (TextView) view.findViewById(R.id.name);
        oidTv = (TextView) view.findViewById(R.id.oidTv);
        targetNumTv = (TextView) view.findViewById(R.id.targetNumTv);
        avatar_icon = (ImageView) view.findViewById(R.id.avatar_icon);
        name.setText(fugivateName);
        oidTv.setText(fugivateOid);
        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        // The avatar path goes through CommonUtil.getMainLandImagePath, and the default head image
        // covers both loading and load failure.
        Glide.with(mActivity)
                .asBitmap().load(CommonUtil.getMainLandImagePath(image, null, -1))
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head).into(avatar_icon);

        // Both branches set the same button label; they differ only in whether the target count
        // line is shown.
        if ("TraceActivity".equals(from)) {
            startTraceBtn.setText(mActivity.getString(R.string.locking));
            targetNumTv.setVisibility(View.VISIBLE);
            // Builds tracking_target, then the digit 1, then people. Only the digit is tinted
            // #63BCF8, because SpanUtils applies the colour to the segment appended just before
            // it.
            SpanUtils.with(targetNumTv)
                    .append(mActivity.getString(R.string.tracking_target))
                    .append(String.valueOf(1))
                    .setForegroundColor(Color.parseColor("#63BCF8"))
                    .append(mActivity.getString(R.string.people))
                    .create();
        } else {
            startTraceBtn.setText(mActivity.getString(R.string.locking));
            targetNumTv.setVisibility(View.GONE);
        }

        startTraceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat taps within 800 ms, as judged by ClickUtils for this button, are dropped
                // before the sound plays, so a double tap cannot post two events or start two
                // request chains.
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                SoundManager.getInstance(mActivity).playSound(1);
                if ("TraceActivity".equals(from)) {
                    EventBus.getDefault().post(new ClickPursuitOrderContinueBean());
                    dismiss();
                } else {
                    // Only a created type of 0 clears testMode; other values leave whatever
                    // BundleStore already holds.
                    if (mCreatedType == 0) {
                        BundleStore.getInstance().testMode = false;
                    }
                    goToGame();
                }
            }
        });
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        //宽度填充全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The view is set again with window attributes whose width and height are MATCH_PARENT.
        // Together with the zeroed decor padding, this makes the dialog cover the whole window.
        setContentView(view, lp);
        SoundManager.getInstance(mActivity).playSoundPair();
        //卡片动画
        animator1 = PropertyValuesHolder.ofFloat("rotationY", -80.0f, 0.0f);
        animator2 = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        animator3 = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        // Over 500 ms the card turns from -80 degrees about the Y axis to face front while growing
        // from zero to full size.
        ObjectAnimator.ofPropertyValuesHolder(cardview, animator1, animator2, animator3).setDuration(500).start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The back key closes the dialog through cancel() despite setCancelable(false).
        this.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 隐藏导航栏
        Window window = getWindow();
        // Runs on every start, so the navigation and status bars are hidden again each time the
        // dialog is shown.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Shared by the trip, team and enter-trace requests. The three non-success hooks are empty, so
     * a failed or offline request ends the chain with no message and the dialog stays up.
     */
    private RequestCallback httpRequestHelperListener = new RequestCallback() {
        @Override
        public void onRequest(String url, boolean started, boolean silent) {
        }

        @Override
        public void onError(String error, String path, int actionId) {
        }

        @Override
        public void onBadNetwork(String url) {
        }

        @Override
        public void onSuccess(String result, String url, int actionId) {
            //游戏详情
            if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
                // Trip detail reply; a null parse ends the chain before anything is stored.
                mTrip = TasktourApplication.getGson().fromJson(result, TripBean.class);
                if (mTrip == null) {
                    return;
                }
                //设置TripBean
                BundleStore.getInstance().currentTrip = mTrip;
                // The team is requested only for a trip whose attribute is "TRACE" and whose team
                // id is positive; any other trip stops here after being stored as the current
                // trip.
                if (mTrip.getAttribute().equals("TRACE")) {
                    if (mTrip.getMyTeamId() > 0) {
                        //获取我的队伍
                        RequestHelper.getInstance().getMyTeam(mTrip, httpRequestHelperListener);
                    }
                }
            }
            //获取团队信息
            else if (url.startsWith("api/mobile/teams")) {
                // The team reply reads mTrip set by the trip step, which always runs first because
                // this request is issued from it.
                myTeam = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
                if (myTeam != null) {
                    //判断游戏是否被结束掉了
                    if (mTrip.getFinish()) {
                        //游戏已经结束
                        BundleStore.getInstance().put("bundle.trip", mTrip);
                        BundleStore.getInstance().put("bundle.my.team", myTeam);
                        boolean isTestTeam = myTeam.isTest();
                        Intent gameReportIntent = new Intent(mActivity, GameOverActivity.class);
                        gameReportIntent.putExtra("traceType", 2);
                        gameReportIntent.putExtra("mCreatedType", isTestTeam ? 1 : 0);
                        mActivity.startActivity(gameReportIntent);
                        mActivity.finish();
                        EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                    } else {
                        // Unfinished trip: asks the server to let this team enter the trace, using
                        // both ids.
                        RequestHelper.getInstance().startTraceGoIn(myTeam.getId(), mTrip.getId(), httpRequestHelperListener);
                    }
                }
            }
            else if (url.startsWith("api/mobile/traceStartGoIn")) {
                try {
                    JSONObject returnData = new JSONObject(result);
                    // Only code 0 moves on. optInt gives 0 for a missing key, so a reply without
                    // "code" is also taken as success.
                    if (returnData.optInt("code") == 0) {
                        // Coming back from GameOverActivity skips the cover and goes straight to
                        // TraceActivity, with trip and team both stored in BundleStore and sent as
                        // extras.
                        if ("GameOverActivity".equals(from)) {
                            BundleStore.getInstance().put("bundle.trip", mTrip);
                            BundleStore.getInstance().put("bundle.my.team", myTeam);
                            Intent intent = new Intent(mActivity, TraceActivity.class);
                            intent.putExtra("mCreatedType", mCreatedType);
                            intent.putExtra("bundle.trip", mTrip);
                            intent.putExtra("bundle.my.team", myTeam);
                            intent.putExtra("mapStyle", mTrip.getMapStyle());
                            EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            mActivity.finish();
                            dismiss();
                        } else {
		                    //展示引导页
                            CoverConfig coverConfig = mTrip.getCoverConfig();
                            // The trip's cover settings are handed to ThemeShowLauncher together
                            // with endTime from the reply, or "" when the reply has none.
                            int coverType = coverConfig.getCoverType();
                            String coverImg = coverConfig.getCoverImg();
                            String coverAudio = coverConfig.getCoverAudio();
                            String coverVideo = coverConfig.getCoverVideo();
                            boolean coverSkip = coverConfig.getCoverSkip();

                            // When launchOnceTraced returns false, this dialog does not open
                            // TraceActivity; it posts the event, dismisses itself and finishes the
                            // host activity. When it returns true, TraceActivity opens here just
                            // as in the GameOverActivity branch.
                            if (!ThemeShowLauncher.launchOnceTraced(
                                    mActivity, mTrip, myTeam, mCreatedType,
                                    returnData.has("endTime") ? returnData.optString("endTime") : "",
                                    "PursuitOrderDialog",
                                    coverType, coverVideo, coverImg, coverAudio, coverSkip)) {
                                EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                                dismiss();
                                mActivity.finish();
                            } else {
                                BundleStore.getInstance().put("bundle.trip", mTrip);
                                BundleStore.getInstance().put("bundle.my.team", myTeam);
                                Intent intent = new Intent(mActivity, TraceActivity.class);
                                intent.putExtra("mCreatedType", mCreatedType);
                                intent.putExtra("bundle.trip", mTrip);
                                intent.putExtra("bundle.my.team", myTeam);
                                intent.putExtra("mapStyle", mTrip.getMapStyle());
                                EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                                mActivity.startActivity(intent);
                                mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                mActivity.finish();
                                dismiss();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON ends the chain with only a stack trace.
                    e.printStackTrace();
                }
            }
        }
    };
}
