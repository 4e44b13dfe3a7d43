/*
 * Shows the end-of-task result card for a chase. It picks the icon, title, colour and message from
 * style and, for rule breaks, from resultType, then plays vibration, sounds and a chain of entry
 * animations. All of this starts in the constructor through initViews: the card flips and scales
 * in, and the avatar block rises from the bottom. When that rise ends, a style-specific track
 * plays and the title and status icon animate in, followed by a fade-in of the details and the
 * button. show() records in shared preferences that this trip and team's result was shown, and the
 * finish button dismisses the dialog and posts JumpFinishFragmentEvent on the default EventBus.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import cn.com.elnetor.app.mftg.funbase.JumpFinishFragmentEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.RoundImageView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;
import org.greenrobot.eventbus.EventBus;

public class PersonEscapeOrInterceptDialog extends Dialog {

    private PropertyValuesHolder animator1, animator2, animator3;
    private RoundImageView avatar_icon;
    private RelativeLayout rl;
    private RelativeLayout avatarRl;
    private CardView cardView;
    private CircleImageView tracker_avatar_icon;
    private int style;
    private TextView title;
    private TextView user_name;
    private TextView oidTv;
    private LinearLayout textInfoLl;
    private ImageView status_icon;
    private TextView text_info;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private Context mContext;
    private String fugitiveImageUrl;
    private String trackerImageUrl;
    private Button continueBtn;
    private String fugitiveName;
    private String fugitiveOid;
    private String trackerName;
    private int resultType;

    /**
     * Every argument is stored before initViews runs, because the view setup reads style,
     * resultType, names and image URLs at once. Trip and team are kept only for the flag written
     * in show().
     */
    public PersonEscapeOrInterceptDialog(TripBean trip, TeamInfoBean mTeam, Context context, String fugitiveImageUrl, String trackerImageUrl, String fugitiveName, String fugitiveOid, String trackerName, int style, int resultType) {
        super(context, R.style.CustomeDialog);
        this.mTrip = trip;
        this.mTeam = mTeam;
        this.mContext = context;
        this.fugitiveImageUrl = fugitiveImageUrl;
        this.trackerImageUrl = trackerImageUrl;
        this.fugitiveName = fugitiveName;
        this.fugitiveOid = fugitiveOid;
        this.trackerName = trackerName;
        this.style = style;
        this.resultType = resultType;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.person_escape_or_intercept_dialog, null);
        setContentView(v);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        cardView = (CardView) v.findViewById(R.id.cardview);
        title = (TextView) v.findViewById(R.id.title);
        avatar_icon = (RoundImageView) v.findViewById(R.id.avatar_icon);
        avatarRl = (RelativeLayout) v.findViewById(R.id.avatarRl);
        rl = (RelativeLayout) v.findViewById(R.id.rl);
        user_name = (TextView) v.findViewById(R.id.user_name);
        oidTv = (TextView) v.findViewById(R.id.oidTv);
        tracker_avatar_icon = (CircleImageView) v.findViewById(R.id.tracker_avatar_icon);
        textInfoLl = (LinearLayout) findViewById(R.id.textInfoLl);
        text_info = (TextView) v.findViewById(R.id.text_info);
        continueBtn = (Button) v.findViewById(R.id.continueBtn);

        status_icon = (ImageView) v.findViewById(R.id.status_icon);

        // style selects the result: 1 and 3 are failures (only 1 shows the tracker's avatar and
        // name), 2 is success and 4 is a rule break. Any other value leaves icon, title and
        // message as the layout defines them, while the avatar, name and id below are still filled
        // in.
        if (style == 1) {//失败
            status_icon.setBackgroundResource(R.drawable.escape_icon);
            title.setText(R.string.task_failed);
            title.setTextColor(Color.parseColor("#FF477A"));
            tracker_avatar_icon.setVisibility(View.VISIBLE);
            String mainLandImagePath = CommonUtil.getMainLandImagePath(trackerImageUrl, null, -1);
            Glide.with(mContext).load(mainLandImagePath).placeholder(R.drawable.ic_default_head).into(tracker_avatar_icon);
            // The message is the captor label followed straight away by the tracker's name inside
            // 「」 corner brackets.
            text_info.setText(String.format("%s「%s」", mContext.getString(R.string.captor), trackerName));
        } else if (style == 2) {//成功
            status_icon.setBackgroundResource(R.drawable.success_icon);
            title.setText(R.string.task_success);
            title.setTextColor(Color.parseColor("#44A7E4"));
            tracker_avatar_icon.setVisibility(View.GONE);
            text_info.setText(R.string.escape_success);
        } else if (style == 3) {
            status_icon.setBackgroundResource(R.drawable.escape_icon);
            title.setText(R.string.task_failed);
            title.setTextColor(Color.parseColor("#FF477A"));
            tracker_avatar_icon.setVisibility(View.GONE);
            text_info.setText(R.string.safe_zone_closed);
        } else if (style == 4) {
            status_icon.setBackgroundResource(R.drawable.break_rule_icon);
            title.setText(R.string.task_failed);
            title.setTextColor(Color.parseColor("#FF477A"));
            tracker_avatar_icon.setVisibility(View.GONE);
            // resultType is read only here. Values 3 to 7 append a specific reason to the
            // trace_violation prefix, so 4 gives trace_violation followed by gps_not_turned_on.
            // Any other value shows the generic violation_operate text alone.
            if (resultType == 3) {
                text_info.setText(String.format("%s%s", mContext.getString(R.string.trace_violation), mContext.getString(R.string.bluetooth_not_turned_on)));
            } else if (resultType == 4) {
                text_info.setText(String.format("%s%s", mContext.getString(R.string.trace_violation), mContext.getString(R.string.gps_not_turned_on)));
            } else if (resultType == 5) {
                text_info.setText(String.format("%s%s", mContext.getString(R.string.trace_violation), mContext.getString(R.string.bracelet_to_far)));
            } else if (resultType == 6) {
                text_info.setText(String.format("%s%s", mContext.getString(R.string.trace_violation), mContext.getString(R.string.breakout_timeout)));
            } else if (resultType == 7) {
                text_info.setText(String.format("%s%s", mContext.getString(R.string.trace_violation), mContext.getString(R.string.activity_area)));
            } else {
                text_info.setText(R.string.violation_operate);
            }
        }
        String mainLandImagePath = CommonUtil.getMainLandImagePath(fugitiveImageUrl, null, -1);
        // Unlike the tracker avatar, the fugitive avatar shows the default head on a load error as
        // well as while loading.
        Glide.with(mContext).load(mainLandImagePath).placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatar_icon);
        user_name.setText(fugitiveName);
        oidTv.setText(fugitiveOid);

        continueBtn.setText(R.string.finish);
        // The dialog is dismissed first and the event is posted afterwards; the dialog does no
        // navigation itself.
        continueBtn.setOnClickListener(v1 -> {
            dismiss();
            EventBus.getDefault().post(new JumpFinishFragmentEvent());
        });
        //初始化界面
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(attributes);
        // Vibration, sound and the animations below all start in the constructor, because
        // initViews runs there, not in show(). vibrate() also needs the VIBRATE permission.
        Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(1000);
        SoundManager.getInstance(mContext).playSoundPair();
        // The card turns from -80 degrees about its vertical axis to flat while scaling from 0 to
        // full size on both axes. One 500 ms animator drives all three values together.
        animator1 = PropertyValuesHolder.ofFloat("rotationY", -80, 0);
        animator2 = PropertyValuesHolder.ofFloat("scaleX", 0.0f,
                1.0f);
        animator3 = PropertyValuesHolder.ofFloat("scaleY", 0.0f,
                1.0f);
        ObjectAnimator.ofPropertyValuesHolder(cardView, animator1, animator2, animator3).setDuration(500).start();
        // When avatarRl finishes its rise, this callback runs the rest of the sequence: the result
        // track, then the title and status entrance.
        AnimationHelper.showFromBottomWithDistance(avatarRl, 400, 100, new AnimationHelper.AnimationEndListener() {
            @Override
            public void onAnmiationEnd() {
                // Styles 1 and 3 play the failure track and style 2 the success track. Style 4
                // gets no track here, only the sound pair played earlier.
                if (style == 1) {
                    SoundPlayer2.play(mContext, "job_failed.mp3");
                } else if (style == 2) {
                    SoundPlayer2.play(mContext, "job_success.mp3");
                } else if (style == 3) {
                    SoundPlayer2.play(mContext, "job_failed.mp3");
                }
                // The same Animation instance is started on both title and status_icon, so the two
                // move in step.
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_trans_anim_diaog);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Title and status icon are made visible only here, when their entrance
                        // animation starts.
                        title.setVisibility(View.VISIBLE);
                        status_icon.setVisibility(View.VISIBLE);
                        // One fade from 0 to 1 over 1000 ms, delayed 800 ms, is shared by rl and
                        // continueBtn, so the details and the button appear together after the
                        // title has begun.
                        Animation dissAmin = AnimationHelper.createFadeAnimation(0f, 1f, 1000);
                        dissAmin.setStartOffset(800);
                        rl.startAnimation(dissAmin);
                        continueBtn.startAnimation(dissAmin);
                        // Sound 15 plays 800 ms after the title animation starts, matching
                        // the fade's start offset.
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
        }, 2);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void onBackPressed() {
        // Dialog.onBackPressed() honours setCancelable(false), so the back key leaves the dialog
        // open until the button posts JumpFinishFragmentEvent.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        // The flag key joins the trip and team ids: trip 12 and team 5 give
        // TRACE_RESULT_IS_SHOW_12_5 in the TRACE_RESULT_IS_SHOW store. It is written only after
        // super.show(), so mTrip and mTeam must be non-null by then.
        SPUtils.getInstance("TRACE_RESULT_IS_SHOW").put("TRACE_RESULT_IS_SHOW_" + mTrip.getId() + "_" + mTeam.getId(), true);

    }
}
