package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.PropActiveBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.WaveProgressView;
import cn.com.elnetor.app.mftg.view.dialog.LimitDialog;
import cn.com.elnetor.app.mftg.view.dialog.SkillPropsDialog;
import cn.com.elnetor.app.mftg.view.dialog.TestClearDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceLoadingDialog;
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
import com.blankj.utilcode.util.SPUtils;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import receiver.NetChangeListener;
import app.net.RequestHelper;
import store.BundleStore;

/**
 * Trace screen with three skill cooldowns (detect, eavesdrop, jammer). Each cooldown pairs a
 * countdown label with a wave progress view, and the three follow the same steps.
 */
public class GrabTraceActivity extends BaseActivity implements AMapLocationListener,
        OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener,
        OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener,
        View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {

    private Animation danger_orange_animation;
    private Animation danger_red_animation;
    private CountDownTimer detectTimer;
    private CountDownTimer eavesdropTimer;
    private TextView detectTv, eavesdropTv, jammer_tv;

    private RelativeLayout detectWaveProgressRl, eavesdropWaveProgressRl, jammerWaveProgressRl;
    private WaveProgressView detectWaveProgress, eavesdropWaveProgress, jammerWaveProgress;
    private CountDownTimer jammerTimer;
    private boolean isShowRealLocationDialog;
    /**
     * Skill status is -1 before any cooldown, 2 while a cooldown timer runs, and 0 once it has
     * finished.
     */
    private int jammerStatus = -1;
    private int detectStatus = -1;
    private int eavesdropStatus = -1;
    private TestClearDialog testClearDialog;
    private TraceLoadingDialog traceLoadingDialog;
    /**
     * These static fields are shared by every instance of this activity and outlive it. The rank
     * is set through setTripRank.
     */
    private static TripRankBean mRankBean;
    private List<MessageTeamBean> mEquipNoticeList;
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;
    @SuppressLint("HandlerLeak")
    private Handler mActivityHandler;
    private Handler dangerLevelHandler;

    /**
     * Shows the detect cooldown from the stored start time up to coolingTime. Both times are
     * strings; those longer than 23 characters go through StringUtils.formatTime before parsing.
     */
    private void setDetectCooling(String coolingTime) {
        String startTimeStr = SPUtils.getInstance("DETECT_HIDE_START").getString("DETECT_HIDE_START");
        long startTime;
        if (startTimeStr.length() > 23) {
            startTime = TimeUtils.string2Millis(StringUtils.formatTime(startTimeStr));
        } else {
            startTime = TimeUtils.string2Millis(startTimeStr);
        }
        final long beginTime = startTime;
        long endTime = 0;
        if (coolingTime.length() > 23) {
            endTime = TimeUtils.string2Millis(StringUtils.formatTime(coolingTime));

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
            startTime = TimeUtils.string2Millis(StringUtils.formatTime(startTimeStr));
        } else {
            startTime = TimeUtils.string2Millis(startTimeStr);
        }
        final long beginTime = startTime;
        long endTime = 0;
        if (coolingTime.length() > 23) {
            endTime = TimeUtils.string2Millis(StringUtils.formatTime(coolingTime));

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
            startTime = TimeUtils.string2Millis(StringUtils.formatTime(startTimeStr));
        } else {
            startTime = TimeUtils.string2Millis(startTimeStr);
        }
        final long beginTime = startTime;
        long endTime = 0;
        if (coolingTime.length() > 23) {
            endTime = TimeUtils.string2Millis(StringUtils.formatTime(coolingTime));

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

    private SkillPropsDialog skillPropsDialog;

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
        // sets realLocationLimited; both buttons log event 1 first.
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

}
