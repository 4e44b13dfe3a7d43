package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.funbase.JammerFinishEvent;
import cn.com.elnetor.app.mftg.funbase.RequestRepairEvent;
import cn.com.elnetor.app.mftg.funbase.SetJammerEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;
import cn.com.elnetor.app.mftg.view.CircleImageView;
import cn.com.elnetor.app.mftg.view.RoundProgressBar;
import cn.com.elnetor.app.mftg.view.WaveProgressView;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import receiver.NetChangeListener;

import timer.CountdownTimer;
import timer.OnCountDownTimerListener;

import app.net.RequestHelper;

public class GrabTraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {

    /**
     * These are static, so they are shared by all instances of this activity and stay set after it
     * is destroyed.
     */
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;

    private RelativeLayout infoTipRl;
    private ImageView tipBacIv;
    private CircleImageView ivInfo;
    private TextView topMsgTv, bottomMsgTv, oidTv;

    private TextView jammer_tv, mine_tv, mine_tv1;
    private ImageView danger_iv;

    private RelativeLayout jammerWaveProgressRl;
    private WaveProgressView jammerWaveProgress;
    private RoundProgressBar jammerCountView;
    /**
     * -1 is the starting value, 0 is set when the jammer is ready and 1 is set while stealth runs.
     */
    private int jammerStatus = -1;
    private RelativeLayout mineContentRl, mine_message_rl, message_content_rl, catchedRl;
    private TextView catched_textInfo;
    private ImageView catchedTipBacIv;
    private LottieAnimationView arrow_white_left, arrow_white_right;
    private Handler jammerHandler;

    private int traceType = 0;

    private ProgressBar tipProgress;
    private CountdownTimer traceMineTimer;
    private RelativeLayout tip_progress_dialog;
    private int progress = 1;
    /**
     * Counted in one-second ticks, so a full repair takes 60 s.
     */
    private int totalProgress = 60;
    private TextView progressTextTv;
    private boolean isRegisterAppStatusChangedListener;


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
                    hideCoolingLong = TimeUtils.string2Millis(StringUtils.normalizeDateString(hideCooling));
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
                hiderOverLong = TimeUtils.string2Millis(StringUtils.normalizeDateString(hideOver));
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
                    hiderCoolingLong = TimeUtils.string2Millis(StringUtils.normalizeDateString(hideCooling));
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
            ((RequestBuilder) Glide.with(GrabTraceActivity.this).asBitmap().placeholder(R.drawable.ic_default_head)).load(CommonUtil.getMainLandImagePath(messageAnimationEvent.getAvatar(), null, -1)).into(ivInfo);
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
            // Event 12 fires only while REPARE_STATUS is not 0, and it then sets that status to 0.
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
}
