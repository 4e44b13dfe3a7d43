package cn.com.elnetor.app.mftg.view.game.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.game.DragView;
import cn.com.elnetor.app.mftg.view.game.NumbersWheelView;
import cn.com.elnetor.app.mftg.view.game.different.DiffItemBean;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.jzvd.Jzvd;
import com.tencent.mmkv.MMKV;
import java.util.List;

import app.net.RequestHelper;

public class TaskDetailFragment extends BaseGameFragment implements GameNewActivity.TouchListener, NumbersWheelView.OnNumberChangeListener, View.OnClickListener {

    private RelativeLayout task_detail_root_rl_view;
    private TextView tv_title;
    private Dialog dialog;
    private NumbersWheelView numbers_wheel_view;
    private RadioGridView pic_selector;
    //用于做题目选择的
    private ListView selection_question_list;
    //填充式或图层式题目
    private RelativeLayout answer_qa_layer;
    private EditText et_qa_answer;

    private RelativeLayout answer_qa_selection_layer;

    private View wrong_shake_view;

    private double ditance = 0.0d;

    private List<DiffItemBean> diffItemBeanArrayList;

    private boolean isWaitingUserAnswer;

    private TaskBean mTaskBean;
    private boolean isCommonTask;

    private PictureSelectorAdapter pictureSelectorAdapter;

    private ImageView answer_btn, stamp_btn;
    private ImageView task_detail_skip_btn;
    private ImageView tip_btn, task_detail_compass_btn;
    private LinearLayout task_detail_image_layer;
    private RelativeLayout compass_rl;
    private ImageView compass_iv;
    private boolean compassPressed;
    private boolean isSetParameters;

    private List<DragView> mDragItemList;

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    protected void afterDisappear() {
        super.afterDisappear();
        // The dismiss listener is cleared first so dismissing during teardown does not run its
        // callback; the field is nulled so the next appearance builds a new dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }

        tv_title.setText("");
        pauseAudio();
        // Clears the upload listener set on the photo activity class, so an upload finishing later
        // does not call back into this hidden fragment.
        TakePhotoNewActivity.setOnPictureUpLoadListener(null);
        compassPressed = false;
    }


    @Override
    public Animation appearAnimation() {
        // Grows from a smaller size to full around the view centre while turning from -90 to 0
        // degrees, over 250 ms with deceleration.
        Animation scaleAnim = new ScaleAnimation(0.4166667f, 1.0f, 0.328125f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.Rotate3dAnimation rotation = new anim.Rotate3dAnimation();
        rotation.setDegrees(-90f, 0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(rotation);
        animationSet.setDuration(250);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Signals the subclass hook only once the combined scale and rotation set has
                // finished.
                afterAppearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return animationSet;
    }

    @Override
    protected void beforeAppearAnimation() {
        if (mTaskBean != null && !TextUtils.isEmpty(mTaskBean.description)) {
            tv_title.setText(mTaskBean.description);
        }
    }






    /**
     * 忽略做题回答
     */
    public void checkIgnoreMessageAnswer(boolean firstKey) {
        // The status is set before any branch, so it is marked even on the firstKey path, which
        // does nothing else.
        mTaskBean.setStatus("ingore");
        if (firstKey) {
        } else {
            String storyIdStr = mTaskBean.getSkipShowStoryId();
            // A skip story id of "-1" means no story follows the skip, so the flow moves on to the
            // location task.
            if (!"-1".equals(storyIdStr)) {
                if (isShowAlert(true, storyIdStr)) {
                    showAnswerResultDialog(true, 0L, UserInfoBean.getMyInfo().firstName, true, storyIdStr, null, false);

                } else {
                    checkPlotInfo(true, storyIdStr);
                }
            } else {
                if (getCurrentLocationTask() != null) { //某些时刻,getCurrentLocationTask()为null
                    int contentMode = getCurrentLocationTask().getContentMode();
                    if (contentMode == 0) {
                        isWaitingUserAnswer = false;
                        disappear();
                    } else if (contentMode == 1) {
                        isWaitingUserAnswer = false;
                        disappear();
                    } else if (contentMode == 2 || contentMode == 3) {
                        isWaitingUserAnswer = false;
                        // Without a trip or team only a toast is shown; the fragment stays open
                        // with isWaitingUserAnswer already false.
                        if(getTrip() == null || getMyTeam() == null){
                            String message = getString(R.string.line_info_error_back_retry);
                            ToastHelper.showCenterToast(message);
                            return;
                        }
                        RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                    }
                } else {
                    isWaitingUserAnswer = false;
                    disappear();
                }
            }
        }
    }


    private void visibleAllAnswerViews() {
        // With no trip every answer view keeps its previous state.
        if(getTrip() == null){
            return;
        }
        et_qa_answer.setText("");
        task_detail_image_layer.setVisibility(View.GONE);
        answer_qa_layer.setVisibility(View.GONE);

        answer_btn.setVisibility(View.GONE);
        stamp_btn.setVisibility(View.GONE);
        answer_qa_selection_layer.setVisibility(View.GONE);

        numbers_wheel_view.setVisibility(View.GONE);
        numbers_wheel_view.clearFocus();

        pic_selector.setVisibility(View.GONE);

        selection_question_list.setVisibility(View.GONE);

        wrong_shake_view.setVisibility(View.GONE);

        // Pre-tasks and time races hide the skip button even when canIgnore is true.
        if (mTaskBean.isPreTask || getTrip().isTimeRace()) { //倒计时的场合是不能点忽略按键的
            task_detail_skip_btn.setVisibility(View.GONE);
        } else if (mTaskBean.canIgnore == true) {
            task_detail_skip_btn.setVisibility(View.VISIBLE);
        } else {
            task_detail_skip_btn.setVisibility(View.GONE);
        }

        if (getTrip().isTimeRace()) {
            tip_btn.setVisibility(View.GONE);
        } else if (StringUtils.isEmpty(mTaskBean.getTips())) {
            tip_btn.setVisibility(View.GONE);
        } else {
            tip_btn.setVisibility(View.VISIBLE);
        }
        // The compass appears only when both coordinates are non-zero; a zero in either hides it
        // and its hint.
        if(mTaskBean.getLongtitude() !=0 && mTaskBean.getLaititude() != 0){
            if(!compassPressed){
                task_detail_compass_btn.clearAnimation();
                task_detail_compass_btn.setVisibility(View.GONE);

                // Hidden first, then shown 500 ms later with a scale blink between 0.9 and 1.1
                // over 1000 ms, until the user has pressed it.
                Animation animation = AnimationHelper.createBlinkAnimation(0.9f,1.1f,1000);
                task_detail_compass_btn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        task_detail_compass_btn.setVisibility(View.VISIBLE);
                        task_detail_compass_btn.startAnimation(animation);
                    }
                }, 500);
            }else{
                task_detail_compass_btn.setVisibility(View.VISIBLE);
            }

            if(getTrip() != null){
                MMKV mmkv = MMKV.mmkvWithID("tip");
                // The hint is tracked per trip model id, so each trip model can show it again.
                boolean hasShow = mmkv.decodeBool("USER_HELP_TASK_COMPASS_" + getTrip().getMyTripModelId());
                if(!hasShow){
                    // The hint margin follows the skip and tip visibility set above, so those
                    // checks must run first: both shown 110 dp, one shown 60 dp, none 20 dp.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) compass_iv.getLayoutParams();
                    if(task_detail_skip_btn.getVisibility() == View.VISIBLE){
                        if(tip_btn.getVisibility() == View.VISIBLE){
                            layoutParams.setMarginEnd(DensityUtil.dp2px(getContext(),110));
                        }else{
                            layoutParams.setMarginEnd(DensityUtil.dp2px(getContext(),60));
                        }
                    }else if(tip_btn.getVisibility() == View.VISIBLE){
                        layoutParams.setMarginEnd(DensityUtil.dp2px(getContext(),60));
                        // This cast requires the tip button's parent to be a LinearLayout.
                        LinearLayout.LayoutParams tipLayoutParams = (LinearLayout.LayoutParams) tip_btn.getLayoutParams();
                        tipLayoutParams.setMarginEnd(DensityUtil.dp2px(getContext(),0));
                        tip_btn.setLayoutParams(tipLayoutParams);
                    }else{
                        layoutParams.setMarginEnd(DensityUtil.dp2px(getContext(),20));
                    }

                    compass_iv.setLayoutParams(layoutParams);
                    compass_rl.setVisibility(View.VISIBLE);
                    AnimationHelper.startBouncing(compass_iv,null);
                    compass_iv.setOnClickListener(this::onCompassClick);
                }else{
                    compass_rl.setVisibility(View.GONE);
                }

            }else{
                compass_rl.setVisibility(View.GONE);
            }
        }else{
            task_detail_compass_btn.clearAnimation();
            task_detail_compass_btn.setVisibility(View.GONE);
            compass_rl.setVisibility(View.GONE);
        }

        // Common tasks get 10 dp of bottom padding, all other tasks 61 dp.
        if(isCommonTask){
            task_detail_root_rl_view.setPadding(0,0,0, DensityUtil.dp2px(getContext(),10));
        }else{
            task_detail_root_rl_view.setPadding(0,0,0,DensityUtil.dp2px(getContext(),61));
        }
    }

    @Override
    public void disappear(Object... args) {
        // When the video player consumes the back press, only the player closes and the fragment
        // stays.
        if (cn.jzvd.Jzvd.backPress()) { //尝试关闭播放页面
            return;
        }
        // Closes without the exit animation.
        super.disappearNoAnimation(args);
        isWaitingUserAnswer = false;
    }

    @Override
    public Animation disappearAnimation() {
        super.disappearAnimation();
        // The adapter must exist whenever this list does, since it is told the list was emptied.
        if (diffItemBeanArrayList != null) {
            diffItemBeanArrayList.clear();
            pictureSelectorAdapter.notifyDataSetChanged();
        }
        if (mDragItemList != null) {
            mDragItemList.clear();
        }
        return AnimationHelper.createSlideInFromRight(500, this);
    }

    /**
     * 显示本任务的到达取得的装备
     */
    public void getANewEquip(MessageTeamBean.ActionBean actionBean) {
        if (null == actionBean) return;
        if (!actionBean.action.equals("equip")) {
            return;
        }
        addANewEquip(actionBean);
    }

    @Override
    protected void getData() {
        super.getData();
        if (rootView == null) {
            return;
        }
        if (mTaskBean != null) {
            setTask(mTaskBean);
            beforeAppearAnimation();
            // The flag is reset before the request so the finish status is fetched once per
            // setParameters call.
            if (isSetParameters) {
                isSetParameters = false;
                if (getTrip() != null && getMyTeam() != null) {
                    app.net.RequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), mTaskBean.getId(), this);
                }
            }
        }
    }

    public double getDistance() {
        return ditance;
    }

    public TaskBean getTask() {
        return mTaskBean;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // Returning true means the back press was consumed.
        if (super.handleBack()) {
            return true;
        }
        if (mTaskBean == null) {
            return false;
        }

        // Pre-tasks always close on back.
        if (mTaskBean.getIsPreTask()) {
            disappear(true);
            return true;
        }

        if(isHidden()){
            // A hidden fragment is brought back to the front instead of closing.
            mFragmentAppearListener.requestAppear(getViewTag(), true, false);
        }else{
            LocationTaskBean locationTaskBean = getCurrentLocationTask();
            if (getTrip() != null && getMyTeam() != null && getTrip().getLtWipNotLimit() && getMyTeam().amILeader()) {
                if (locationTaskBean == null) {
                    return false;
                } else if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                    disappear(true);
                    return true;
                } else if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3) {
                    // For a leader on a trip without the location-task limit, modes 2 and 3 close
                    // unless the trigger mode is 3.
                    if (locationTaskBean.getTriggerMode() == 3) {
                        return false;
                    } else {
                        disappear(true);
                        return true;
                    }
                }
            } else {
                if (locationTaskBean == null) {
                    return false;
                } else if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                    disappear(true);
                    return true;
                } else if (locationTaskBean.getContentMode() == 2
                        || locationTaskBean.getContentMode() == 3) {
                    // Other users cannot leave a mode 2 or 3 task with back.
                    return false;
                }
            }
        }
        // Content modes other than 0 to 3 consume the back press without closing.
        return true;
    }
}
