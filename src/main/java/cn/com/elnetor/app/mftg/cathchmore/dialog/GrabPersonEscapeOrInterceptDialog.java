/*
 * Builds a result dialog for a chase round, choosing icon, title, reason text and button label
 * from style, resultType, the trip's play mode ("zombie" or any other value) and the remaining
 * fugitive count allFugitiveNum. The constructor does all the work through initViews, which also
 * sizes the window, vibrates, plays sounds and starts the card and avatar animations, so
 * constructing the dialog already triggers vibration and sound before show is called. The continue
 * button and, in zombie mode, a 3 second timer both dismiss the dialog and post EventBus events
 * (JumpFinishFragmentEvent or InfectJoinTrackerEvent) for other screens to act on. show records in
 * shared preferences that this trip and team's result was displayed.
 */
package cn.com.elnetor.app.mftg.cathchmore.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.funbase.InfectJoinTrackerEvent;
import cn.com.elnetor.app.mftg.funbase.JumpFinishFragmentEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.RoundImageView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

/**
 * mTrip must be non-null because its play model type is read in initViews, in the click listener
 * and in the timer; mTeam is read only in show.
 */
public class GrabPersonEscapeOrInterceptDialog extends Dialog {

    private Context mContext;

    private android.widget.RelativeLayout rl;

    private TextView title;

    private RoundImageView avatar_icon;

    private TextView user_name;

    private Button continueBtn;

    private TextView text_info;

    private LinearLayout textInfoLl;

    private ImageView status_icon;

    private CardView cardView;

    private CircleImageView tracker_avatar_icon;

    private RelativeLayout avatarRl;

    /**
     * Set once by the constructor and read by initViews and its callbacks. By the strings each
     * branch uses, style 1 means caught by a tracker, 2 escape success, 3 safe zone closed and 4
     * rule violation; resultType is consulted only when style is 4.
     */
    private int fugitiveId;
    private String fugitiveImageUrl;
    private String trackerImageUrl;
    private String fugitiveName;
    private String fugitiveOid;
    private String trackerName;
    private int style;
    private int resultType;
    private int allFugitiveNum;
    private String winnerObj;

    private TextView oidTv;
    private TripBean mTrip;
    private TeamInfoBean mTeam;

    /**
     * All arguments are stored before initViews runs, because initViews builds the whole UI from
     * these fields at once.
     */
    public GrabPersonEscapeOrInterceptDialog(TripBean trip, TeamInfoBean team, Context context, int fugitiveId, String fugitiveImageUrl, String trackerImageUrl, String fugitiveName, String fugitiveOid, String trackerName, int style, int resultType, int allFugitiveNum, String winnerObj) {
        super(context, R.style.CustomeDialog);
        this.mTrip = trip;
        this.mTeam = team;
        this.mContext = context;
        this.fugitiveId = fugitiveId;
        this.fugitiveImageUrl = fugitiveImageUrl;
        this.trackerImageUrl = trackerImageUrl;
        this.fugitiveName = fugitiveName;
        this.fugitiveOid = fugitiveOid;
        this.trackerName = trackerName;
        this.style = style;
        this.resultType = resultType;
        this.allFugitiveNum = allFugitiveNum;
        this.winnerObj = winnerObj;

        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.grab_person_escape_or_intercept_dialog, null);
        setContentView(view);
        // Outside touches cannot close the dialog, so it normally closes through the continue
        // button or the zombie timer.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        cardView = view.findViewById(R.id.cardview);
        title = (TextView) view.findViewById(R.id.title);
        avatar_icon = (RoundImageView) view.findViewById(R.id.avatar_icon);
        avatarRl = (RelativeLayout) view.findViewById(R.id.avatarRl);
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        user_name = (TextView) view.findViewById(R.id.user_name);
        oidTv = (TextView) view.findViewById(R.id.oidTv);

        tracker_avatar_icon = (CircleImageView) view.findViewById(R.id.tracker_avatar_icon);
        textInfoLl = findViewById(R.id.textInfoLl);
        text_info = (TextView) view.findViewById(R.id.text_info);
        continueBtn = (Button) view.findViewById(R.id.continueBtn);
        status_icon = (ImageView) view.findViewById(R.id.status_icon);

        // Style 1 is the only branch that shows the tracker's avatar and name; zombie mode swaps
        // the arrest wording for infection wording and never checks who the fugitive is.
        if (style == 1) {
            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                status_icon.setBackgroundResource(R.drawable.infect_escape_icon);
                title.setText(R.string.you_infected);
                // The label and name are joined inside corner brackets, so a tracker named T1
                // gives the infected text followed by 「T1」.
                text_info.setText(String.format("%s「%s」", mContext.getString(R.string.infected), trackerName));
            } else {
                status_icon.setBackgroundResource(R.drawable.escape_icon);
                //判断当前用户是否为该逃生者
                if (fugitiveId == UserInfoBean.getMyInfo().getId()) {
                    title.setText(R.string.you_arrested);
                } else {
                    title.setText(R.string.failed_escape);
                }
                text_info.setText(String.format("%s「%s」", mContext.getString(R.string.captor), trackerName));
            }

            title.setTextColor(Color.parseColor("#FF477A"));
            tracker_avatar_icon.setVisibility(View.VISIBLE);
            // The tracker avatar shows the default head as a placeholder while Glide loads, but
            // unlike the fugitive avatar below it sets no error image.
            String headImageName1 = CommonUtil.getMainLandImagePath(trackerImageUrl, null, -1);
            //预设默认头像
            Glide.with(mContext).load(headImageName1).placeholder(R.drawable.ic_default_head).into(tracker_avatar_icon);
        } else if (style == 2) {
            status_icon.setBackgroundResource(R.drawable.success_icon);
            title.setText(R.string.escape_success);
            title.setTextColor(Color.parseColor("#44A7E4"));
            tracker_avatar_icon.setVisibility(View.GONE);
            // Style 2 is the only branch that hides rl; the same escape_success string fills both
            // the title and the info text.
            rl.setVisibility(View.GONE);
            text_info.setText(R.string.escape_success);
        } else if (style == 3) {
            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                status_icon.setBackgroundResource(R.drawable.infect_escape_icon);
                title.setText(R.string.you_infected);
            } else {
                status_icon.setBackgroundResource(R.drawable.escape_icon);
                title.setText(R.string.failed_escape);
            }
            title.setTextColor(Color.parseColor("#FF477A"));
            tracker_avatar_icon.setVisibility(View.GONE);
            // The reason text is fixed for style 3; rl stays visible while the tracker avatar is
            // hidden.
            text_info.setText(R.string.safe_zone_closed);
        } else if (style == 4) {
            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                title.setText(R.string.you_infected);
            } else {
                title.setText(R.string.you_violated);
            }
            status_icon.setBackgroundResource(R.drawable.break_rule_icon);
            title.setTextColor(Color.parseColor("#FF477A"));
            tracker_avatar_icon.setVisibility(View.GONE);
            // resultType values 3 to 7 each select a specific reason, and any other value, such as
            // 0 or 8, falls through to violation_operate. Each text is the trace_reason prefix
            // joined directly to the reason with no separator.
            if (resultType == 3) {
                text_info.setText(String.format("%s%s", mContext.getString(R.string.trace_reason), mContext.getString(R.string.bluetooth_not_turned_on)));
            } else if (resultType == 4) {
                text_info.setText(String.format("%s%s", mContext.getString(R.string.trace_reason), mContext.getString(R.string.gps_not_turned_on)));
            } else if (resultType == 5) {
                text_info.setText(String.format("%s%s", mContext.getString(R.string.trace_reason), mContext.getString(R.string.bracelet_to_far)));
            } else if (resultType == 6) {
                text_info.setText(String.format("%s%s", mContext.getString(R.string.trace_reason), mContext.getString(R.string.breakout_timeout)));
            } else if(resultType == 7) {
                text_info.setText(String.format("%s%s", mContext.getString(R.string.trace_reason), mContext.getString(R.string.activity_area)));
            } else {
                text_info.setText(String.format("%s%s", mContext.getString(R.string.trace_reason), mContext.getString(R.string.violation_operate)));
            }

        }

        // The fugitive's avatar, name and oid are filled in for every style, after the
        // style-specific branch.
        String headImageName = CommonUtil.getMainLandImagePath(fugitiveImageUrl, null, -1);
        //预设默认头像
        Glide.with(mContext).load(headImageName).placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatar_icon);
        user_name.setText(fugitiveName);
        oidTv.setText(fugitiveOid);

        // The label must match the event chosen in the click listener below. With no fugitives
        // left it always reads finish. Otherwise, zombie styles 1 and 4 read proceed, style 2
        // reads finish only for the fugitive themselves, and style 3 reads finish; in classic mode
        // style 1 reads wait_for_help and every other style reads finish. Only the zombie proceed
        // cases and zombie style 2 get the blue background.
        if (allFugitiveNum == 0) {
            continueBtn.setText(mContext.getString(R.string.finish));
        } else {
            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                if (style == 1 || style == 4) {
                    continueBtn.setText(mContext.getString(R.string.proceed));
                    continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);
                } else if (style == 2) {
                    if (fugitiveId == UserInfoBean.getMyInfo().getId()) {
                        continueBtn.setText(mContext.getString(R.string.finish));
                    } else {
                        continueBtn.setText(mContext.getString(R.string.proceed));
                    }
                    continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);
                } else {
                    continueBtn.setText(mContext.getString(R.string.finish));
                }
            } else {
                if (this.style == 1) {
                    continueBtn.setText(mContext.getString(R.string.wait_for_help));
                } else {
                    continueBtn.setText(mContext.getString(R.string.finish));
                }
            }
        }

        // dismiss runs first, then at most one event is posted. Zombie style 2 for another
        // player's escape and classic style 1 with fugitives left post nothing, so the dialog just
        // closes.
        continueBtn.setOnClickListener(v -> {
            dismiss();
            //僵尸模式下，被感染或破规后加入追踪者阵营
            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                if (allFugitiveNum == 0) {
                    EventBus.getDefault().post(new JumpFinishFragmentEvent());
                } else {
                    if (style == 1 || style == 4) {
                        // The event carries the fugitive's name and the same image path used for
                        // the avatar, so the receiver needs no further lookup.
                        EventBus.getDefault().post(new InfectJoinTrackerEvent(fugitiveName, CommonUtil.getMainLandImagePath(fugitiveImageUrl, null, -1)));
                    } else if (style == 3) {
                        EventBus.getDefault().post(new JumpFinishFragmentEvent());
                    } else if (style == 2) {
                        if (fugitiveId == UserInfoBean.getMyInfo().getId()) {
                            //我是逃生者，结束活动
                            EventBus.getDefault().post(new JumpFinishFragmentEvent());
                        }
                    }
                }
            } else {
                if (allFugitiveNum == 0) {
                    //所有逃生者已经被俘获， 结束活动
                    EventBus.getDefault().post(new JumpFinishFragmentEvent());
                } else if (this.style != 1) {
                    // Any classic style other than 1 ends the activity; style 1 leaves the player
                    // waiting with no event.
                    EventBus.getDefault().post(new JumpFinishFragmentEvent());
                }
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The width is the smaller of 80% of ScreenUtils.getScreenWidth() and 375.96 dp. For example, 1080 gives 864,
        // and 375.96 dp at density 2 is about 752 px, so the width is 752.
        lp.width = Math.min((int) (ScreenUtils.getScreenWidth() * 0.8), XPopupUtils.dp2px(getContext(), 375.96f));

        // The changed width in lp takes effect only once the attributes are written back to the
        // window.
        window.setAttributes(lp);

        //震动
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);

        SoundManager.getInstance(mContext).playSoundPair();

        // The card turns in around the Y axis from -80 degrees to 0 while growing from zero scale
        // on both axes, all three in one 500 ms animator.
        animator1 = PropertyValuesHolder.ofFloat("rotationY", -80f, 0f);
        animator2 = PropertyValuesHolder.ofFloat("scaleX", 0, 1f);
        animator3 = PropertyValuesHolder.ofFloat("scaleY", 0, 1f);

        ObjectAnimator cardAnimator = ObjectAnimator.ofPropertyValuesHolder(cardView, animator1, animator2, animator3);
        cardAnimator.setDuration(500).start();

        // When the avatar area has finished sliding up, the result sound plays (style 4 plays none
        // here) and the title and icon scale in.
        AnimationHelper.showFromBottomWithDistance(avatarRl, 400, 100, new AnimationHelper.AnimationEndListener() {
            @Override
            public void onAnmiationEnd() {
                // Styles 1 and 3 share the failure sound, and style 2 gets the success sound.
                if (style == 1) {
                    SoundPlayer2.play(mContext, "job_failed.mp3");
                } else if (style == 2) {
                    SoundPlayer2.play(mContext, "job_success.mp3");
                } else if (style == 3) {
                    SoundPlayer2.play(mContext, "job_failed.mp3");

                }

                // A single Animation instance is started on both the title and the status icon,
                // and its start callback makes them visible and schedules the rest of the reveal.
                Animation mNum = AnimationUtils.loadAnimation(mContext, R.anim.scale_trans_anim_diaog);
                mNum.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        title.setVisibility(View.VISIBLE);
                        status_icon.setVisibility(View.VISIBLE);
                        // With a 1000 ms fade and an 800 ms start offset, rl and the continue
                        // button reach full opacity about 1800 ms after the scale animation
                        // starts; both views share this one fade object.
                        Animation mFrameAnim = AnimationHelper.createFadeAnimation(0.f, 1.F, 1000);
                        mFrameAnim.setStartOffset(800);
                        rl.startAnimation(mFrameAnim);
                        continueBtn.startAnimation(mFrameAnim);
                        // Sound 15 is delayed by the same 800 ms as the fade start.
                        continueBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SoundManager.getInstance(mContext).playSound(15);
                            }

                        }, 800);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                title.startAnimation(mNum);
                status_icon.startAnimation(mNum);

            }
        }, 2f);
        // The timer applies exactly where the zombie button reads proceed for styles 1 and 4.
        // Classic mode and the other zombie styles never close on their own and wait for the
        // button.
        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
            if (allFugitiveNum > 0) {
                if (style == 1 || style == 4) {
                    //三秒种，进入追踪者
                    // Only while the dialog still shows: the continue button dismisses it as it posts.
                    new Handler().postDelayed(() -> {
                        if (isShowing()) {
                            dismiss();
                            EventBus.getDefault().post(new InfectJoinTrackerEvent(fugitiveName, CommonUtil.getMainLandImagePath(fugitiveImageUrl, null, -1)));
                        }
                    }, 3000);
                }
            }
        }

    }

    /**
     * The override only delegates. The button and the timer both call it before posting their
     * events, which is what lets the timer's isShowing check tell whether the button was already
     * used.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The override calls cancel directly instead of checking the cancelable flag, so the back key
     * closes the dialog without posting any event.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * These hold the card animation's rotation and scale values; initViews assigns them while
     * running inside the constructor.
     */
    private PropertyValuesHolder animator1;

    private PropertyValuesHolder animator2;

    private PropertyValuesHolder animator3;

    /**
     * The content view is already set in the constructor, so onCreate adds nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        // The key joins the trip id and team id, so trip 12 and team 5 give
        // TRACE_RESULT_IS_SHOW_12_5 in a preferences file named TRACE_RESULT_IS_SHOW. It is
        // written as true after every call to super.show.
        SPUtils.getInstance("TRACE_RESULT_IS_SHOW").put("TRACE_RESULT_IS_SHOW_" + mTrip.getId() + "_" + mTeam.getId(), true);
    }
}
