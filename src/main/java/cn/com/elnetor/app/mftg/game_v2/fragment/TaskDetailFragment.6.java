package cn.com.elnetor.app.mftg.game_v2.fragment;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.game_v2.DragView;
import cn.com.elnetor.app.mftg.game_v2.NumbersWheelView;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.game.different.DiffItemBean;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.jzvd.Jzvd;
import com.tencent.mmkv.MMKV;
import java.util.List;

import app.constants.HttpRequestHelper;

/**
 * <p>
 * 任务详情界面
 * </p>
 */
public class TaskDetailFragment extends BaseGameFragment implements GameActivity.TouchEventListener, NumbersWheelView.NumberChangeListener, View.OnClickListener {
    private TaskBean task;
    private boolean animateDisappear;
    private int columnCount;
    private EditText answerInput;
    private LinearLayout bottomLayout;
    private Dialog dialog;
    private TextView descriptionText;
    private ImageButton backButton;
    private List<DragView> dragViews;
    private RelativeLayout animatedLayout;
    private List<DiffItemBean> diffItems;
    View contentView;
    private DiffItemAdapter diffAdapter;
    private RelativeLayout bottomBar;
    private ImageView iconView;
    private RelativeLayout answerArea;
    private ImageView arrowImage;
    private boolean answering;
    private ImageView closeImage;
    private boolean compassClicked;
    private ImageView compassButton;
    private LinearLayout bottomLayout2;
    private RadioGridView radioGrid;
    private ImageView actionIcon;
    private ImageView stampView;
    private RelativeLayout answerLayout;
    private NumbersWheelView numbersWheel;
    private boolean isParamsSet;
    private RelativeLayout answerQaLayer;
    private ListView listView;
    private View emptyView;
    // 表示平均距离
    private double averageDistance = 0;

    /**
     * Resets the answer area before a task is shown: it clears the input, hides every answer
     * widget, then sets the close, arrow and compass visibility. The compass margins read the
     * close and arrow visibility, so those two must be set first.
     */
    private void visibleAllAnswerViews() {
        if (getTrip() == null) return;
        // 清除answerInput里的内容
        answerInput.setText("");
        // 文本框，文本按钮（写故事），位置，图片，所有控件隐藏
        bottomLayout2.setVisibility(View.GONE);
        answerQaLayer.setVisibility(View.GONE);
        actionIcon.setVisibility(View.GONE);
        stampView.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        numbersWheel.setVisibility(View.GONE);
        numbersWheel.clearFocus();
        radioGrid.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // The close button shows only when the task is not a pre-task, the trip is not a time
        // race, and the task has canIgnore set.
        if (task.isPreTask || getTrip().isTimeRace()) {
            closeImage.setVisibility(View.GONE);
        } else {
            if (task.canIgnore) {
                closeImage.setVisibility(View.VISIBLE);
            } else {
                closeImage.setVisibility(View.GONE);
            }
        }
        if (getTrip().isTimeRace()) {
            arrowImage.setVisibility(View.GONE);
        } else {
            if (StringUtils.isEmpty(task.getTips())) {
                arrowImage.setVisibility(View.GONE);
            } else {
                arrowImage.setVisibility(View.VISIBLE);
            }
        }

        // A task with a zero longitude or zero latitude counts as having no location, so the
        // compass and the bottom bar are hidden.
        if (task.getLongtitude() != 0 && task.getLaititude() != 0) {
            if (compassClicked) {
                compassButton.setVisibility(View.VISIBLE);
            } else {
                // Stops any running blink before the delayed restart, so repeat calls don't stack
                // animations.
                compassButton.clearAnimation();
                compassButton.setVisibility(View.GONE);
                Animation animation = AnimationHelper.createBlinkAnimation(0.9f, 1.1f, 1000);
                // After the first tap the compass shows at once. Until then it appears 500 ms
                // later with a blink between scales 0.9 and 1.1.
                compassButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        compassButton.setVisibility(View.VISIBLE);
                        compassButton.startAnimation(animation);
                    }
                }, 500);
            }
            if (getTrip() != null) {
                MMKV mmkv = MMKV.mmkvWithID("tip");
                // The bottom bar is shown only when this call returns false for this trip's key.
                if (!mmkv.c("USER_HELP_TASK_COMPASS_" + getTrip().getId())) {
                    RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                    // The icon's end margin depends on which buttons show: 88dp when both close
                    // and arrow are visible, 38dp when only one is, and -2dp when neither is.
                    if (closeImage.getVisibility() == View.VISIBLE) {
                        if (arrowImage.getVisibility() == View.VISIBLE) {
                            iconLayoutParams.setMarginEnd(DensityUtil.dp2px(getContext(), 88));
                        } else {
                            iconLayoutParams.setMarginEnd(DensityUtil.dp2px(getContext(), 38));
                        }
                    } else {
                        if (arrowImage.getVisibility() == View.VISIBLE) {
                            iconLayoutParams.setMarginEnd(DensityUtil.dp2px(getContext(), 38));
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrowImage.getLayoutParams();
                            layoutParams.setMarginEnd(DensityUtil.dp2px(getContext(), 0));
                            arrowImage.setLayoutParams(layoutParams);
                        } else {
                            iconLayoutParams.setMarginEnd(DensityUtil.dp2px(getContext(), -2));
                        }
                    }
                    iconView.setLayoutParams(iconLayoutParams);
                    bottomBar.setVisibility(View.VISIBLE);
                    AnimationHelper.startBouncing(iconView, null);
                    iconView.setOnClickListener(this::onCompassIconClick);
                } else {
                    bottomBar.setVisibility(View.GONE);
                }
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        } else {
            compassButton.clearAnimation();
            compassButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);

        }
        // The bottom padding is always 61dp, whatever is visible.
        answerArea.setPadding(0, 0, 0, DensityUtil.dp2px(getContext(), 61));
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    protected void afterDisappear() {
        super.afterDisappear();
        if (dialog != null && dialog.isShowing()) {
            // The dismiss listener is dropped first, so closing the dialog during teardown does
            // not run its callback.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        descriptionText.setText("");
        pauseAudio();
        // This listener is static, so it is cleared to stop upload callbacks from reaching a
        // fragment that has disappeared.
        TakePhotoNewActivity.setOnPictureUpLoadListener(null);
        // Reset so the next appearance plays the delayed compass blink again.
        compassClicked = false;
    }

    @Override
    public Animation appearAnimation() {
        // Returns null in both branches because the animation is started here, not by the caller.
        if (animateDisappear) {
            rootView.post(this::playAppearAnimation);
        } else {
            animatedLayout.setVisibility(View.VISIBLE);
            animatedLayout.startAnimation(AnimationHelper.createSlideInFromRight(500, this));
        }
        return null;
    }

    @Override
    protected void beforeAppearAnimation() {
        if (task != null && !TextUtils.isEmpty(task.description)) {
            descriptionText.setText(task.description);
        }
    }

    public void checkCurrentTask() {

    }

    // 任务跳过处理
    public void checkIgnoreMessageAnswer(boolean skip) {
        // The task is marked before the skip check, so it is marked even when skip is true.
        task.setStatus("ingore");

        if (skip) return;

        String showStoryId = task.getSkipShowStoryId();

        // "-1" means there is no story to show after skipping.
        if (!"-1".equals(showStoryId)) { // 有剧情需要显示
            if (isShowAlert(true, showStoryId)) {
                showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, showStoryId
                        , null, false);
            } else {
                checkPlotInfo(true, showStoryId);
            }
        } else { // 没有剧情需要显示
            if (getCurrentLocationTask() != null) {
                // 判断进度条当前点位的完成状态
                switch (getCurrentLocationTask().getContentMode()) {
                    // Modes 0 and 1 close the fragment here. Modes 2 and 3 ask the server for the
                    // next base task. Any other mode leaves answering unchanged and the fragment
                    // open.
                    case 0:
                    case 1:
                        answering = false;
                        playDisappearThenHide();
                        break;
                    case 2:
                    case 3:
                        answering = false;
                        if (getTrip() == null || getMyTeam() == null) {
                            ToastHelper.showCenterToast(getString(R.string.line_info_error_back_retry));
                            return;
                        } else {
                            HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), networkCallback);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                answering = false;
                playDisappearThenHide();
            }
        }

    }

    @Override
    public void disappear(Object... os) {
        // When the video player handles the back press, the fragment stays as it is.
        if (Jzvd.backPress()) return;
        answering = false;
        super.disappear(os);
    }

    @Override
    public Animation disappearAnimation() {
        super.disappearAnimation();
        if (diffItems != null) {
            diffItems.clear();
            // The adapter is notified after the clear so the list does not keep showing removed
            // items.
            diffAdapter.notifyDataSetChanged();
        }
        if (dragViews != null) {
            dragViews.clear();
        }
        return AnimationHelper.createSlideOutToRight(500, this);
    }

    public void getANewEquip(MessageTeamBean.ActionBean actionBean) {
        if (actionBean == null) {
            return;
        }
        // Only actions named "equip" are passed on.
        if (!actionBean.action.equals("equip")) {
            return;
        }
        addANewEquip(actionBean);
    }

    @Override
    protected void getData() {
        super.getData();
        if (rootView != null && this.task != null) {
            setTask(this.task);
            beforeAppearAnimation();
            // The flag is one-shot. It is reset before the request, so the finish status is
            // fetched once each time it is set.
            if (isParamsSet) {
                isParamsSet = false;
                if (getTrip() != null && getMyTeam() != null) {
                    HttpRequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), task.getId(), this);
                }
            }

        }
    }

    public double getDistance() {
        return averageDistance;
    }

    public TaskBean getTask() {
        return task;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        LocationTaskBean currentLocationTask = getCurrentLocationTask();
        // The location task title is used only when the current location task is the one this task
        // belongs to.
        if (currentLocationTask != null && currentLocationTask.getId().longValue() == task.getMyLocationTaskId())
            mTopBarInfo.title = currentLocationTask.getTitle();
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // Returning false lets the back press go on to the caller, and returning true consumes it.
        if (super.handleBack()) return true;
        if (task == null) return false;
        if (task.getIsPreTask()) {
            disappear(true);
            return true;
        }
        if (this.isHidden()) {
            mFragmentAppearListener.requestAppear(getViewTag(), true, false);
        } else {
            LocationTaskBean currentLocationTask = getCurrentLocationTask();
            switch (currentLocationTask.getContentMode()) {
                case 0:
                case 1:
                    disappear(true);
                    break;
                case 2:
                case 3:
                    // In modes 2 and 3, back is blocked unless the trip allows it. When the team
                    // is synced, only the leader may go back. Trigger mode 3 always blocks back.
                    if (!getTrip().getLtWipNotLimit()) {
                        return false;
                    }
                    if (getTrip().getSyncTeamLt()) {
                        if (getMyTeam() == null || UserInfoBean.getMyInfo().getId().longValue() != getMyTeam().getLeaderId()) {
                            return false;
                        } else {
                            if (currentLocationTask.getTriggerMode() == 3) {
                                return false;
                            } else {
                                playDisappearThenHide();
                            }
                        }
                    } else {
                        if (currentLocationTask.getTriggerMode() == 3) {
                            return false;
                        } else {
                            playDisappearThenHide();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
