/*
 * Shows one task as a card with a title, a score and a given-up or finished badge, using fixed
 * string and drawable resources rather than a skin. setTask fills the card from a TaskBean.
 * performClick plays a sound; for tasks not skipped or finished it first runs a scale and 3D turn
 * animation before calling the end listener. That listener is the only way a click reaches outside
 * code.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import anim.Rotate3dAnimation;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.SoundManager;

public class TraceSmallTaskView extends RelativeLayout {
    private TextView task_locked;
    private TextView task_score;
    private TextView task_title;
    private TaskBean mTaskBean;
    private AnimationHelper.AnimationEndListener anmiationEndListener;


    public TraceSmallTaskView(Context context) {
        super(context);
        init();
    }

    public TraceSmallTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TraceSmallTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TraceSmallTaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called from every constructor, so the three child lookups exist before setTask runs.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.trace_item_smalltask, this);
        task_title = findViewById(R.id.task_title);
        task_score = findViewById(R.id.task_score);
        task_locked = findViewById(R.id.task_locked);
    }

    public TaskBean getTask(){
        return  mTaskBean;
    }

    @Override
    public boolean performClick() {
        SoundManager.getInstance(getContext()).playSoundId(6);
        // Case-sensitive, unlike the checks in setTask. A skipped or finished task gets the end
        // listener at once, with no animation.
        if(mTaskBean!=null&&("INGORE".equals(mTaskBean.status)||"FINISH".equals(mTaskBean.status))){
            if (anmiationEndListener != null) {
                anmiationEndListener.onAnmiationEnd();
            }

        }else{
            AnimationSet animationSet=new AnimationSet(true);
            // The pivot is the card's top-left corner, so the card grows toward the right and the
            // bottom.
            ScaleAnimation scaleAnimation=new ScaleAnimation(1f, 1.5f, 1f,1.5f, Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0);//缩放效果
            Rotate3dAnimation rotate3dAnimation=new Rotate3dAnimation();
            rotate3dAnimation.setDegrees(0,90);
            // Duration and interpolator set on the set apply to both child animations.
            animationSet.setDuration(250L);
            animationSet.setInterpolator(new AccelerateInterpolator());
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(rotate3dAnimation);//添加多个动画
            animationSet.setFillAfter(true);//动画执行完，停在动画结束位置
            animationSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // With no listener, neither the clear nor the callback runs, so fillAfter
                    // leaves the card enlarged and turned.
                    if (anmiationEndListener != null) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After 200 ms the fill-after state is cleared and the card
                                // returns to normal. The listener itself runs right away, before
                                // this.
                                clearAnimation();
                            }
                        },200L);
                        anmiationEndListener.onAnmiationEnd();
                    }
                }
            });
            startAnimation(animationSet);
        }


        return super.performClick();
    }


    public void setAnmiationEndListener(AnimationHelper.AnimationEndListener anmiationEndListener) {
        this.anmiationEndListener = anmiationEndListener;
    }



    /**
     * A null bean or id -1 hides the card and leaves its children unchanged.
     */
    public void setTask(TaskBean task){
        this.mTaskBean = task;
        if (mTaskBean == null||mTaskBean.id == -1) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(mTaskBean.description)&&!mTaskBean.description.equals("null")) {
            task_title.setText(mTaskBean.description);
        }else{
            task_title.setText(getContext().getString(R.string.new_mission));
        }

        // A status other than ingore, finish, unlock or tips leaves the badge and score as the
        // previous task set them.
        if("ingore".equalsIgnoreCase(mTaskBean.status)){
            task_locked.setVisibility(View.VISIBLE);
            task_score.setVisibility(View.GONE);
            task_locked.setText(R.string.task_have_give_up);
            task_locked.setBackgroundResource(R.drawable.trace_bg_small_task_item_ignore);
        } else if("finish".equalsIgnoreCase(mTaskBean.status)){
            task_locked.setVisibility(View.VISIBLE);
            task_score.setVisibility(View.GONE);
            task_locked.setText(R.string.task_have_finish);
            task_locked.setBackgroundResource(R.drawable.trace_bg_small_task_item_finish);
        }else if("unlock".equalsIgnoreCase(mTaskBean.status)
                || "TIPS".equalsIgnoreCase(mTaskBean.status)){
            // The score is shown here whether or not the time-race flag is set.
            task_locked.setVisibility(View.GONE);
            task_score.setVisibility(View.VISIBLE);
            task_score.setText(mTaskBean.topScore + "");
        }
    }

    /**
     * Stored by setTimeRace; setTask does not read it.
     */
    private boolean timeRace;
    public void setTimeRace(boolean timeRace) {
        this.timeRace = timeRace;
    }
}
