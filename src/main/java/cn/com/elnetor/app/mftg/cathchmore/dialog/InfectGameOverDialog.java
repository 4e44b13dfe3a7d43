/*
 * Shows the final result of an infection game, with a picture, title, colour and message chosen by
 * which side won. The constructor builds everything at once and starts vibration, the pair sound
 * and the staged entrance animation. The card flips in, then the avatar block, then the title and
 * icon, then the button fades. Its only button reads Finish: it dismisses the dialog and posts
 * JumpFinishFragmentEvent. show() writes the same trip-and-team preferences flag as the grab
 * result dialog.
 */
package cn.com.elnetor.app.mftg.cathchmore.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.app.Service;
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
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.RoundImageView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

//感染游戏结束
public class InfectGameOverDialog extends Dialog {
    private Context mContext;
    private ImageView status_icon;
    private TextView title;
    private RoundImageView avatar_icon;
    private RelativeLayout avatarRl, rl;
    private TextView user_name;
    private TextView oidTv;
    private CircleImageView tracker_avatar_icon;
    private TextView text_info;
    private Button continueBtn;

    private PropertyValuesHolder animator1;
    private PropertyValuesHolder animator2;
    private PropertyValuesHolder animator3;
    private CardView cardView;
    private LinearLayout textInfoLl;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    //winnerObj tracker:追踪者， fugitive：逃犯
    private String winnerObj;

    private int traceType = 0;

    /**
     * traceType is stored but not read by the code here; the view is built during construction.
     */
    public InfectGameOverDialog(TripBean trip, TeamInfoBean team, final Context context, int traceType, String winnerObj) {
        super(context, R.style.CustomeDialog);
        this.mTrip = trip;
        this.mTeam = team;
        this.mContext = context;
        this.traceType = traceType;
        this.winnerObj = winnerObj;
        initViews();

    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.infect_game_over_dialog, null);
        setContentView(view);
        // With cancel disabled and the base back handling kept, neither the back key nor an
        // outside tap closes this dialog. The Finish button is the way out.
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

        // Matching is case-insensitive and starts from the literal, so a null winnerObj matches
        // neither branch. It then leaves the avatar, title and message at their layout values,
        // while the button still reads Finish.
        if("fugitive".equalsIgnoreCase(winnerObj)){
            Glide.with(mContext).load(R.mipmap.infect_game_over_fugitive).into(avatar_icon);
            title.setText(R.string.fugitive_victory);
            title.setTextColor(Color.parseColor("#44A7E4"));
            // A fugitive win shows the fugitive picture, a blue title and the escape message. A
            // tracker win shows the tracker picture, a red title and the all-infected message.
            text_info.setText(R.string.fugitive_escape_success);
        }else if("tracker".equalsIgnoreCase(winnerObj)){
            Glide.with(mContext).load(R.mipmap.infect_game_over_tracker).into(avatar_icon);
            title.setText(R.string.tracker_victory);
            title.setTextColor(Color.parseColor("#FF477A"));
            text_info.setText(R.string.all_fugitives_infected);
        }
        tracker_avatar_icon.setVisibility(View.GONE);
        continueBtn.setText(R.string.finish);
        // Every click ends the game view by dismissing and posting the finish event. There is no
        // dialog counter or fugitive count to check here.
        continueBtn.setOnClickListener(v -> {
            InfectGameOverDialog.this.dismiss();
            EventBus.getDefault().post(new JumpFinishFragmentEvent());
        });

        // Only gravity is changed, and the attributes are written back otherwise unchanged. The
        // width comes from the theme and layout, with no 80% screen width cap.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(attributes);
        // pop up touch vibration
        Vibrator vib = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(1000);
        SoundManager.getInstance(mContext).playSoundPair();

        animator1 = PropertyValuesHolder.ofFloat("rotationY", -80, 0);
        animator2 = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        animator3 = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(cardView, animator1, animator2, animator3);
        objectAnimator.setDuration(500).start();
        // Unlike the grab result dialog, no result clip plays when this listener fires; it only
        // starts the title and icon animation.
        AnimationHelper.showFromBottomWithDistance(avatarRl, 400, 100, new AnimationHelper.AnimationEndListener() {
            @Override
            public void onAnmiationEnd() {

                // One Animation instance is shared by the title and the icon, so both run together
                // and one listener handles the later steps.
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_trans_anim_diaog);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        title.setVisibility(View.VISIBLE);
                        status_icon.setVisibility(View.VISIBLE);

                        // The button and rl fade in 800 ms after that start. Sound 15
                        // below is delayed by the same 800 ms.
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
        // The base handler checks the cancelable flag, which is false here, so pressing back
        // leaves the dialog open.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        // The flag is saved after the dialog is shown, keyed by trip and team id. With trip 7 and
        // team 3 the key is TRACE_RESULT_IS_SHOW_7_3. mTrip and mTeam must not be null.
        SPUtils.getInstance("TRACE_RESULT_IS_SHOW").put("TRACE_RESULT_IS_SHOW_" + mTrip.getId() + "_" + mTeam.getId(), true);
    }
}
