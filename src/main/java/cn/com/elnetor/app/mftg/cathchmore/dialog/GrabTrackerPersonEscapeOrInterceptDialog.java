/*
 * Shows a tracker the outcome of one chase: caught or infected, intercepted, safe zone closed, or
 * fugitive rule breach. The style code chooses the case, and the trip's play mode chooses between
 * zombie and capture wording. The constructor stores its arguments and builds everything at once:
 * texts, images, window size, vibration, sounds and a staged entrance animation. That animation
 * flips in the card, then the avatar block, then the title and icon, then fades in the button. The
 * button dismisses the dialog and posts an EventBus event. Which event it posts depends on style,
 * allFugitiveNum and static fields shared with GrabTraceActivity and GrabTraceFragment. show()
 * records in SharedPreferences that a result was shown for this trip and team.
 */
package cn.com.elnetor.app.mftg.cathchmore.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.CatchFugitiveEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabShowFugitiveListCardEvent;
import cn.com.elnetor.app.mftg.funbase.JumpFinishFragmentEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;
import cn.com.elnetor.app.mftg.view.RoundImageView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

//追踪者抓住或者逃脱
public class GrabTrackerPersonEscapeOrInterceptDialog extends Dialog {
    private Context mContext;
    private String fugitiveImageUrl, trackerImageUrl, fugitiveName, fugitiveOid, trackerName,winnerObj;
    private int style;//style=1逃脱 style=2拦截 style=3任务结束 style=4逃犯违规
    private ImageView status_icon;
    private TextView title;
    private RoundImageView avatar_icon;
    private RelativeLayout avatarRl, rl;
    private TextView user_name, oidTv;
    private CircleImageView tracker_avatar_icon;
    private TextView text_info;
    private Button continueBtn;
    private int allFugitiveNum;

    private PropertyValuesHolder animator1;
    private PropertyValuesHolder animator2;
    private PropertyValuesHolder animator3;
    private CardView cardView;
    private LinearLayout textInfoLl;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    /**
     * Id of the fugitive this result concerns; 0 is treated as no id, so a 0 never matches
     * GrabTraceFragment.lockTrackerId in the click handler.
     */
    private int catchedId;
    private int resultType;


    //allFugitiveNum所有在逃逃犯数量（除了被抓到的其他逃犯可以选择继续追捕）
    public GrabTrackerPersonEscapeOrInterceptDialog(TripBean trip, TeamInfoBean team, final Context context, String fugitiveImageUrl, String trackerImageUrl, String fugitiveName, String fugitiveOid, String trackerName, int style, int resultType, int allFugitiveNum, int catchedId,String winnerObj) {
        super(context, R.style.CustomeDialog);
        this.mTrip = trip;
        this.mTeam = team;
        this.mContext = context;
        this.fugitiveImageUrl = fugitiveImageUrl;
        this.trackerImageUrl = trackerImageUrl;
        this.fugitiveName = fugitiveName;
        this.fugitiveOid = fugitiveOid;
        this.trackerName = trackerName;
        this.style = style;
        this.resultType = resultType;
        this.allFugitiveNum = allFugitiveNum;
        this.catchedId = catchedId;
        this.winnerObj = winnerObj;

        // Called from the constructor, so vibration, the pair sound and the animations start as
        // soon as the dialog is built, before show() is called.
        initViews();

    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.grab_tracker_person_escape_or_intercept_dialog, null);
        setContentView(view);
        // Back and outside taps are blocked by these flags, so the button is the path that posts
        // the follow-up events.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        cardView = (CardView) view.findViewById(R.id.cardview);
        title = (TextView) view.findViewById(R.id.title);
        avatar_icon = (RoundImageView) view.findViewById(R.id.avatar_icon);
        avatarRl = (RelativeLayout) view.findViewById(R.id.avatarRl);
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        user_name = (TextView) view.findViewById(R.id.user_name);
        oidTv = (TextView) view.findViewById(R.id.oidTv);
        tracker_avatar_icon = (CircleImageView) view.findViewById(R.id.tracker_avatar_icon);
        textInfoLl = (LinearLayout) findViewById(R.id.textInfoLl);
        text_info = (TextView) view.findViewById(R.id.text_info);
        continueBtn = (Button) view.findViewById(R.id.continueBtn);

        status_icon = (ImageView) view.findViewById(R.id.status_icon);
        // A style other than 1 to 4 takes no branch: the title, icon, message and button text keep
        // their layout values, though the avatar, name and id below are still set.
        if (style == 1) {//逃脱
            // Comparing from the literal keeps a null play mode type from throwing; null counts as
            // not zombie and gives the capture wording. mTrip itself must not be null.
            if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                status_icon.setBackgroundResource(R.drawable.infect_escape_icon);
                title.setText(R.string.already_infected);
                // With trackerName "Wang", the message is the localized infected text followed by
                // 「Wang」.
                text_info.setText(mContext.getString(R.string.infected)+ "「" + trackerName + "」");
            }else{
                status_icon.setBackgroundResource(R.drawable.escape_icon);
                title.setText(R.string.capture_success);
                text_info.setText(mContext.getString(R.string.captor)+ "「" + trackerName + "」");
            }
            title.setTextColor(Color.parseColor("#44A7E4"));
            tracker_avatar_icon.setVisibility(View.VISIBLE);
            // The tracker image URL is passed through CommonUtil.getMainLandImagePath before Glide
            // loads it; only a placeholder is set here, while the fugitive avatar below also sets
            // an error image.
            String path = CommonUtil.getMainLandImagePath(trackerImageUrl, null, -1);
            RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(path).placeholder(R.drawable.ic_default_head);
            requestBuilder.into(tracker_avatar_icon);

            // No fugitives left means this result ends the chase, so the button reads Finish;
            // otherwise it reads Proceed. Styles 2 and 4 repeat this rule.
            if (allFugitiveNum == 0) {
                continueBtn.setText(R.string.finish);
                continueBtn.setBackgroundResource(R.drawable.trace_btn_click_color);
            } else {
                continueBtn.setText(R.string.proceed);
                continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);
            }

        } else if (style == 2) {//拦截
            if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                title.setText(R.string.failed_infection);
            }else{
                title.setText(R.string.capture_fail);
            }
            // An interception is shown from the fugitive's side: success icon, red title, no
            // tracker avatar.
            status_icon.setBackgroundResource(R.drawable.success_icon);
            title.setTextColor(Color.parseColor("#FF477A"));
            tracker_avatar_icon.setVisibility(View.GONE);

            text_info.setText(R.string.fugitive_escape_success);
            if (allFugitiveNum == 0) {
                continueBtn.setText(R.string.finish);
                continueBtn.setBackgroundResource(R.drawable.trace_btn_click_color);
            } else {
                continueBtn.setText(R.string.proceed);
                continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);
            }

        } else if (style == 3) {//任务结束

            if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                status_icon.setBackgroundResource(R.drawable.infect_escape_icon);
                title.setText(R.string.already_infected);
            }else{
                status_icon.setBackgroundResource(R.drawable.escape_icon);
                title.setText(R.string.capture_success);
            }
            title.setTextColor(Color.parseColor("#44A7E4"));
            tracker_avatar_icon.setVisibility(View.GONE);

            text_info.setText(R.string.safe_zone_is_closed);
            continueBtn.setText(R.string.finish);
            continueBtn.setBackgroundResource(R.drawable.trace_btn_click_color);

        } else if (style == 4) {//逃犯违规
            if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                title.setText(R.string.already_infected);
            }else{
                title.setText(R.string.capture_success);
            }

            status_icon.setBackgroundResource(R.drawable.break_rule_icon);
            title.setTextColor(Color.parseColor("#44A7E4"));
            tracker_avatar_icon.setVisibility(View.GONE);

            text_info.setText(R.string.fugitive_violation);

            if (allFugitiveNum == 0) {
                continueBtn.setText(R.string.finish);
                continueBtn.setBackgroundResource(R.drawable.trace_btn_click_color);
            } else {
                continueBtn.setText(R.string.proceed);
                continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);
            }

        }

        // Runs for every style: the fugitive's avatar, name and id fill the shared card section.
        Glide.with(mContext).load(CommonUtil.getMainLandImagePath(fugitiveImageUrl, null, -1)).placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatar_icon);
        user_name.setText(fugitiveName);
        oidTv.setText(fugitiveOid);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, so the dialog is already closing when the events below
                // reach their subscribers.
                GrabTrackerPersonEscapeOrInterceptDialog.this.dismiss();
                // GrabTraceActivity.dialogNum counts stacked task-end dialogs. With 3 stacked, the
                // first two clicks lower it to 2 and then 1; the third sees 1 and is the only one
                // that posts JumpFinishFragmentEvent. That last click does not decrement.
                if (style == 3) {//任务结束
                    if (GrabTraceActivity.dialogNum <= 1) {
                        EventBus.getDefault().post(new JumpFinishFragmentEvent());
                    } else {
                        GrabTraceActivity.dialogNum = GrabTraceActivity.dialogNum - 1;
                    }
                    return;
                }

                // This path ends the chase without touching dialogNum.
                if (allFugitiveNum == 0) {//抓捕结束
                    EventBus.getDefault().post(new JumpFinishFragmentEvent());
                } else {//继续抓捕
                    // In locked mode, the list card event is posted only when the caught fugitive
                    // is the locked one. Any other catch posts nothing.
                    if (GrabTraceActivity.isCatchLockerFugitive) {//表示追踪者锁定了逃犯去抓捕
                        if (catchedId != 0 && catchedId == GrabTraceFragment.lockTrackerId) {
                            EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(catchedId));
                        }

                        //僵尸模式
                        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                            // In zombie mode the lock is cleared even when catchedId did not
                            // match. Later dialogs then cannot match it unless their catchedId is
                            // -1.
                            GrabTraceFragment.lockTrackerId = -1;
                        }

                        return;
                    } else {//表示没有锁定 追踪者自己可以选择要去抓捕的逃犯
                        // Without a lock, catching the locked fugitive shows the list card, and
                        // any other catch posts CatchFugitiveEvent. Here zombie mode clears the
                        // lock only in the matched case.
                        if (catchedId != 0 && catchedId == GrabTraceFragment.lockTrackerId) {
                            EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(catchedId));

                            //僵尸模式
                            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                                GrabTraceFragment.lockTrackerId = -1;
                            }

                        } else {
                            EventBus.getDefault().post(new CatchFugitiveEvent());
                        }
                    }
                }
            }
        });


        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The width is 80% of the screen, capped at 375.96 dp. On a 1080 px wide screen at density
        // 3 that gives 864 px, below the cap of about 1128 px, so 864 is used.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int maxWidth = XPopupUtils.dp2px(getContext(), 375.96f);
        attributes.width = Math.min(width, maxWidth);
        window.setAttributes(attributes);

        // pop up touch vibration
        Vibrator vib = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(1000);
        SoundManager.getInstance(mContext).playSoundPair();

        // The card turns from -80 degrees about Y and grows from zero scale to full size, both
        // over the same 500 ms.
        animator1 = PropertyValuesHolder.ofFloat("rotationY", -80, 0);
        animator2 = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        animator3 = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(cardView, animator1, animator2, animator3);
        objectAnimator.setDuration(500).start();
        // The callback starts once the avatar block's entrance ends: first the result clip, then
        // the title and icon animation. Style 4 plays no clip here.
        AnimationHelper.showFromBottomWithDistance(avatarRl, 400,100, new AnimationHelper.AnimationEndListener() {
            @Override
            public void onAnmiationEnd() {

                if (style == 1) {//逃脱
                    SoundPlayer2.play(mContext, "job_success.mp3");
                } else if (style == 2) {//拦截
                    SoundPlayer2.play(mContext, "job_failed.mp3");
                } else if (style == 3) {//任务结束
                    SoundPlayer2.play(mContext, "job_success.mp3");
                }

                // One Animation instance runs on both the title and the icon, so their timing
                // matches and its listener's start callback drives the later steps.
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_trans_anim_diaog);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The title and icon are made visible when their animation starts, so they
                        // do not show at full size before it.
                        title.setVisibility(View.VISIBLE);
                        status_icon.setVisibility(View.VISIBLE);

                        // rl and the button share one fade that begins 800 ms after the title
                        // animation starts. Sound 15 below uses the same 800 ms delay,
                        // so it plays as the button begins to appear.
                        Animation fadeInAnim = AnimationHelper.createFadeAnimation(0, 1, 1000);
                        fadeInAnim.setStartOffset(800);
                        rl.startAnimation(fadeInAnim);
                        continueBtn.startAnimation(fadeInAnim);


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
                title.startAnimation(anim);
                status_icon.startAnimation(anim);
            }
        }, 2.0f);
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    public void onBackPressed() {
        // Calls cancel() directly rather than the base handler, which checks the cancelable flag
        // first, so the back key can close this dialog despite setCancelable(false). It closes
        // without posting any of the button's events.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        // The flag is written to the "TRACE_RESULT_IS_SHOW" preferences file under a key built
        // from the trip and team ids. With trip 12 and team 5 the key is
        // TRACE_RESULT_IS_SHOW_12_5. mTrip and mTeam must not be null.
        SPUtils.getInstance("TRACE_RESULT_IS_SHOW").put("TRACE_RESULT_IS_SHOW_" + mTrip.getId() + "_" + mTeam.getId(), true);
    }
}
