/*
 * Shows the result card of a trace chase, in one of four styles that set the status icon, title,
 * colour, message and button. The constructor does all the work: it binds the views, vibrates for
 * one second, plays a paired sound, flips the card in and slides the avatar up. When the avatar
 * slide ends, it plays a style sound and scales in the title and icon while the info and button
 * fade in. The dialog cannot be cancelled; its button dismisses it and posts
 * JumpFinishFragmentEvent. Showing the dialog records in SharedPreferences that the result for
 * this trip and team was shown.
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

public class TrackerPersonEscapeOrInterceptDialog extends Dialog {
    private RelativeLayout rl, avatarRl;
    private RoundImageView avatar_icon;
    private CircleImageView tracker_avatar_icon;
    private PropertyValuesHolder animator1, animator2, animator3;
    private TextView user_name, text_info, oidTv, title;
    private Context mContext;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private CardView cardView;
    private String fugitiveImageUrl, fugitiveName, fugitiveOid, trackerImageUrl, trackerName;
    private int style;
    private Button continueBtn;
    private LinearLayout textInfoLl;
    private ImageView status_icon;

    private int resultType;

    /**
     * Builds and animates everything at once, so the trip and team must be non-null for show to
     * succeed.
     */
    public TrackerPersonEscapeOrInterceptDialog(TripBean trip, TeamInfoBean teamInfo, Context context, String fugitiveImageUrl, String trackerImageUrl,
                                                String fugitiveName, String fugitiveOid,
                                                String trackerName, int style, int resultType) {
        super(context, R.style.CustomeDialog);
        this.mTrip = trip;
        this.mTeam = teamInfo;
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
        LayoutInflater factory = LayoutInflater.from(getContext());
        View view = factory.inflate(R.layout.tracker_person_escape_or_intercept_dialog, null);
        setContentView(view);
        // Neither back nor an outside touch closes the dialog, so the continue button is the only
        // way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        cardView = view.findViewById(R.id.cardview);
        title = view.findViewById(R.id.title);
        avatar_icon = view.findViewById(R.id.avatar_icon);
        avatarRl = view.findViewById(R.id.avatarRl);
        rl = view.findViewById(R.id.rl);
        user_name = view.findViewById(R.id.user_name);
        oidTv = view.findViewById(R.id.oidTv);
        tracker_avatar_icon = view.findViewById(R.id.tracker_avatar_icon);
        textInfoLl = findViewById(R.id.textInfoLl);
        text_info = view.findViewById(R.id.text_info);
        continueBtn = view.findViewById(R.id.continueBtn);
        status_icon = view.findViewById(R.id.status_icon);

        // Style 1 is a capture that shows the tracker's avatar and name, 2 a failed task, 3 a
        // closed safe zone and 4 a fugitive violation; other values leave the layout's defaults.
        if (style == 1) {
            status_icon.setBackgroundResource(R.drawable.escape_icon);
            title.setText(R.string.task_success);
            title.setTextColor(Color.parseColor("#44A7E4"));
            tracker_avatar_icon.setVisibility(View.VISIBLE);
            String trackerImage = CommonUtil.getMainLandImagePath(trackerImageUrl, null, -1);
            Glide.with(mContext).load(trackerImage).placeholder(R.drawable.ic_default_head).into(tracker_avatar_icon);
            // The message joins the captor label with the tracker name in corner brackets, e.g.
            // captor label plus 「Li」.
            text_info.setText(mContext.getString(R.string.captor)
                    + ("「" + trackerName + "」"));
            continueBtn.setText(R.string.proceed);
            continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);
        } else if (style == 2) {
            status_icon.setBackgroundResource(R.drawable.success_icon);
            title.setText(R.string.task_failed);
            title.setTextColor(Color.parseColor("#FF477A"));
            tracker_avatar_icon.setVisibility(View.GONE);
            text_info.setText(R.string.fugitive_escape_success);
            continueBtn.setText(R.string.finish);
            continueBtn.setBackgroundResource(R.drawable.trace_btn_click_color);
        } else if (style == 3) {
            status_icon.setBackgroundResource(R.drawable.escape_icon);
            title.setText(R.string.task_success);
            title.setTextColor(Color.parseColor("#44A7E4"));
            tracker_avatar_icon.setVisibility(View.GONE);
            text_info.setText(R.string.safe_zone_is_closed);
            continueBtn.setText(R.string.finish);
            continueBtn.setBackgroundResource(R.drawable.trace_btn_click_color);
        } else if (style == 4) {
            status_icon.setBackgroundResource(R.drawable.break_rule_icon);
            title.setText(R.string.task_success);
            title.setTextColor(Color.parseColor("#44A7E4"));
            tracker_avatar_icon.setVisibility(View.GONE);
            text_info.setText(R.string.fugitive_violation);
            continueBtn.setText(R.string.proceed);
            continueBtn.setBackgroundResource(R.drawable.blue_btn_shape);
        }
        // The fugitive avatar loads for every style and falls back to the default head on error,
        // while the tracker avatar only has a placeholder.
        String fugitiveImage = CommonUtil.getMainLandImagePath(fugitiveImageUrl, null, -1);
        Glide.with(mContext).load(fugitiveImage).placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatar_icon);
        user_name.setText(fugitiveName);
        oidTv.setText(fugitiveOid);
        // Dismisses first and then posts the event that the finish screen listens for.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventBus.getDefault().post(new JumpFinishFragmentEvent());
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);

        // Vibrates for 1000 ms; this needs the VIBRATE permission.
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);

        SoundManager.getInstance(mContext).playSoundPair();

        // The card turns from -80° around Y to flat while growing from zero to full size in 500
        // ms.
        animator1 = PropertyValuesHolder.ofFloat("rotationY", -80.0f, 0f);
        animator2 = PropertyValuesHolder.ofFloat("scaleX", (float) (0L),
                1.0f);
        animator3 = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        ObjectAnimator.ofPropertyValuesHolder(cardView, animator1, animator2,
                animator3).setDuration(500).start();

        // The result sound and the title animation wait until the avatar has finished sliding up.
        AnimationHelper.showFromBottomWithDistance(avatarRl, 400, 100, new AnimationHelper.AnimationEndListener() {
            @Override
            public void onAnmiationEnd() {
                // Style 4 plays no result sound here.
                if (style == 1) {
                    SoundPlayer2.play(mContext, "job_success.mp3");
                } else if (style == 2) {
                    SoundPlayer2.play(mContext, "job_failed.mp3");
                } else if (style == 3) {
                    SoundPlayer2.play(mContext, "job_success.mp3");
                }
                Animation animation2 = AnimationUtils.loadAnimation(mContext,
                        R.anim.scale_trans_anim_diaog);
                // When the title scale starts, the info block and button begin a 1000 ms fade
                // after an 800 ms offset, and sound 15 is posted at the same 800 ms so it plays as
                // they appear.
                animation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        title.setVisibility(View.VISIBLE);
                        status_icon.setVisibility(View.VISIBLE);
                        final Animation fadeIn=AnimationHelper.createFadeAnimation(0,1,1000);
                        fadeIn.setStartOffset(800);
                        rl.startAnimation(fadeIn);
                        continueBtn.startAnimation(fadeIn);
                        continueBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SoundManager.getInstance(mContext).playSound(15);
                            }
                        },800);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The title and the status icon share one animation instance, so they scale in
                // together.
                title.startAnimation(animation2);
                status_icon.startAnimation(animation2);
            }
        },2);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Dialog.onBackPressed() honours setCancelable(false), so the back key leaves the dialog open
     * until the button posts JumpFinishFragmentEvent.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        // The flag key joins the trip and team ids, e.g. trip 12 and team 5 give
        // "TRACE_RESULT_IS_SHOW_12_5" in the "TRACE_RESULT_IS_SHOW" store; it is written each time
        // the dialog is shown.
        SPUtils.getInstance("TRACE_RESULT_IS_SHOW").put("TRACE_RESULT_IS_SHOW_" + mTrip.getId() + "_" + mTeam.getId(), true);
    }
}
