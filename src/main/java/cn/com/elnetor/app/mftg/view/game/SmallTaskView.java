/*
 * Builds one task card: init inflates the card layout and sizes its parts from the screen width,
 * setTask fills it from a TaskBean and the current skin, and performClick plays a sound and then
 * reports the click. For tasks not yet skipped or finished, the report waits until a short
 * flip-and-grow animation ends. The end listener is the only way a click reaches outside code.
 * setTimeRace must be called before setTask, because setTask reads the flag when it decides
 * whether to show the score.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

public class SmallTaskView extends RelativeLayout {

    private RelativeLayout item_bac;
    private RelativeLayout scoreRl;
    private TextView task_title;
    private TextView task_locked;
    private TextView task_score;
    private ImageView scoreIv;
    private TaskBean mTaskBean;
    /**
     * Called once a click has been handled: at once for skipped or finished tasks, or when the
     * flip animation ends. While null, clicks only play the sound and animate.
     */
    private AnimationHelper.AnimationEndListener anmiationEndListener;



    public SmallTaskView(Context context) {
        super(context);
        init();
    }

    public SmallTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmallTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SmallTaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called from every constructor, so the child lookups exist before setTask runs. All sizes are
     * pixel values worked out from the screen width, not from layout measurement.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_smalltask, this);
        item_bac = findViewById(R.id.item_bac);
        scoreRl = findViewById(R.id.scoreRl);
        task_title = findViewById(R.id.task_title);
        task_score = findViewById(R.id.task_score);
        scoreIv = findViewById(R.id.scoreIv);
        task_locked = findViewById(R.id.task_locked);


        // The base width starts at 0.904 of ScreenUtils.getScreenWidth(). Values between the two bounds collapse to the
        // lower bound. Values above the upper bound are cut to 60%. Values below the lower bound
        // stay as they are.
        int rlWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        // Example: on a screen 1000 px wide at density 2, rlWidth is 904, minWidth is 856 and
        // maxWidth is 1426, so 904 falls between the bounds and becomes 856.
        int minWidth = XPopupUtils.dp2px(getContext(), 428f);
        int maxWidth = XPopupUtils.dp2px(getContext(), 713f);
        if (rlWidth>= minWidth
                && rlWidth <= maxWidth) {
            rlWidth = minWidth;
        } else if (rlWidth > maxWidth) {
            rlWidth = (int) (rlWidth * 0.6);
        }

        // The card is about a third of the row width, with a fixed aspect ratio: 856 gives 281 px
        // wide and (int)(1.3448*281) = 377 px high.
        int widthPx = (int) (rlWidth * 0.3293);
        ViewSizeUtil.setSize(item_bac, widthPx, (int) (1.3448 * widthPx));
        LayoutParams taskParams = (LayoutParams) task_title.getLayoutParams();
        // The title sits about a fifth of the card width from the top, 55 px for a 281 px card.
        taskParams.topMargin = (int) (0.1987179 * widthPx);
        task_title.setLayoutParams(taskParams);

        LayoutParams scParams = (LayoutParams) task_locked.getLayoutParams();
        // The badge and the score row get the same bottom margin, 0.17241 of the width (48 px for
        // a 281 px card), so either one sits at the same height above the card's bottom edge.
        scParams.bottomMargin = (int) (widthPx*0.17241);
        task_locked.setLayoutParams(scParams);

        LayoutParams scoreParams = (LayoutParams) scoreRl.getLayoutParams();
        scoreParams.bottomMargin = (int) (widthPx*0.17241);
        scoreRl.setLayoutParams(scoreParams);

    }

    /**
     * Returns the bean last passed to setTask. It may be null or have id -1, in which case the
     * card is hidden.
     */
    public TaskBean getTask(){
        return  mTaskBean;
    }

    @Override
    public boolean performClick() {
        SoundManager.getInstance(getContext()).playSoundId(22);
        // This check is case-sensitive, while setTask compares ignoring case. A status of "ingore"
        // therefore shows the skipped badge but still takes the animated branch here.
        if(mTaskBean!=null&&("INGORE".equals(mTaskBean.status)||"FINISH".equals(mTaskBean.status))){
            if (anmiationEndListener != null) {
                anmiationEndListener.onAnmiationEnd();
            }

        }else{
            // The card turns 90 degrees about its vertical axis while growing to 1.5 times its
            // size, so it ends edge-on to the viewer. super.performClick below runs right after
            // start, before this animation ends.
            ObjectAnimator headerD = ObjectAnimator.ofFloat(this, "rotationY", 0f, 90f);
            ObjectAnimator headerBx =ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.5f);
            ObjectAnimator headerBy =ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.5f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(headerD, headerBx, headerBy);
            animatorSet.setDuration(250L);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The reset waits 250 ms, so the card stays edge-on while the listener reacts.
                    // Without the reset, the card would stay turned and enlarged.
                    postDelayed(()->{
                        setRotationY(0);
                        setScaleX(1);
                        setScaleY(1);
                    }, 250L);
                    if (anmiationEndListener != null) {
                        anmiationEndListener.onAnmiationEnd();
                    }
                }
            });
            animatorSet.start();
        }

        return super.performClick();
    }


    public void setAnmiationEndListener(AnimationHelper.AnimationEndListener anmiationEndListener) {
        this.anmiationEndListener = anmiationEndListener;
    }



    /**
     * A null bean or id -1 hides the card and leaves its children as they were. Otherwise the skin
     * images and text styles are applied again on every call, before the text and badges are set.
     */
    public void setTask(TaskBean task){
        this.mTaskBean = task;
        if (mTaskBean == null||mTaskBean.id == -1) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.setSkinBackground(item_bac,skinBean.getNineGridUi().getTaskCard().getTaskBacImagePath());
        SkinResourceLoader.setSkinImage(scoreIv,skinBean.getNineGridUi().getTaskCard().getScoreIconPath());
        SkinResourceLoader.applySkinTextStyle(task_title,skinBean.getNineGridUi().getTaskCard().getTaskName().getTextType(),
                skinBean.getNineGridUi().getTaskCard().getTaskName().getTextColor());
        SkinResourceLoader.applySkinTextStyle(task_score,skinBean.getNineGridUi().getTaskCard().getScoreText().getTextType(),
                skinBean.getNineGridUi().getTaskCard().getScoreText().getTextColor());
        // The text "null" is treated like an empty description, and the new-mission string is
        // shown in its place.
        if (!TextUtils.isEmpty(mTaskBean.description)&&!mTaskBean.description.equals("null")) {
            task_title.setText(mTaskBean.description);
        }else{
            task_title.setText(getContext().getString(R.string.new_mission));
        }

        // A status other than ingore, finish, unlock or tips changes neither the badge nor the
        // score visibility. Those views keep whatever state the previous task left.
        if("ingore".equalsIgnoreCase(mTaskBean.status)){
            task_locked.setVisibility(View.VISIBLE);
            scoreRl.setVisibility(View.GONE);
            SkinResourceLoader.setSkinBackground(task_locked,skinBean.getNineGridUi().getTaskCard().getTaskType().getSkippedIconPath());
        } else if("finish".equalsIgnoreCase(mTaskBean.status)){
            task_locked.setVisibility(View.VISIBLE);
            scoreRl.setVisibility(View.GONE);
            SkinResourceLoader.setSkinBackground(task_locked,skinBean.getNineGridUi().getTaskCard().getTaskType().getCompletedIconPath());
        }else if("unlock".equalsIgnoreCase(mTaskBean.status)
                || "TIPS".equalsIgnoreCase(mTaskBean.status)){
            task_locked.setVisibility(View.GONE);


            // In a time race the score row is hidden and topScore is not written into it.
            if(timeRace){
                scoreRl.setVisibility(View.GONE);
            }else{
                task_score.setText(mTaskBean.topScore + "");
                scoreRl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Read only inside setTask, so a change takes effect at the next setTask call.
     */
    private boolean timeRace;

    public void setTimeRace(boolean timeRace) {
        this.timeRace = timeRace;
    }
}
