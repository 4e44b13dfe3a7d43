package cn.com.elnetor.app.mftg.view.game.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.BeaconFind;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.UpdateTaskDetailAudioVideoBean;
import cn.com.elnetor.app.mftg.funbase.WheelBean;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.CommonAudioView;
import cn.com.elnetor.app.mftg.view.IBeaconWaveView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.dialog.CamerPermissionDialog;
import cn.com.elnetor.app.mftg.view.game.DragView;
import cn.com.elnetor.app.mftg.view.game.NumbersWheelView;
import cn.com.elnetor.app.mftg.view.game.different.DiffItemBean;
import cn.com.elnetor.app.mftg.view.game.different.RatateItemView;
import cn.jzvd.Jzvd;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import anim.Rotate3dAnimation;
import app.net.RequestHelper;

public class TaskDetailFragment extends BaseGameFragment implements GameNewActivity.TouchListener,
        NumbersWheelView.OnNumberChangeListener, View.OnClickListener {

    private ScrollView scrollView;

    private int photohuntColumns;
    private IBeaconWaveView waveView;
    private CommonAudioView audio_main_layout;

    private BasePopupView taskDialog;
    private TaskBean mTaskBean;

    private boolean preAsideshowed;
    private boolean isCommonTask;

    private List<TextView> initialTextViewList;

    private class PictureSelectorAdapter extends BaseAdapter {
        private List<DiffItemBean> mDiffItemBeanArrayList;

        PictureSelectorAdapter(List<DiffItemBean> list) {
            mDiffItemBeanArrayList = list;
        }

        @Override
        public int getCount() {
            // The grid always has latticeType squared cells, whatever the list size. A latticeType
            // of 3 gives 9 cells.
            return mTaskBean.latticeType * mTaskBean.latticeType;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                RatateItemView ratateItemView = new RatateItemView(getContext());
                view = ratateItemView;
                // Only cells whose index is inside the list get an image and a fixed size. Extra
                // cells stay as bare views.
                if (i < mDiffItemBeanArrayList.size()) {
                    ratateItemView.setImage(mDiffItemBeanArrayList.get(i));
                    // The cell side is 0.904 times ScreenUtils.getScreenWidth(), clamped against two dp bounds and then
                    // split across photohuntColumns. With a density of 2, 428dp is 856px and 713dp
                    // is 1426px. A value of 1000 becomes 856, 1600 becomes 855 (1426 * 0.6 =
                    // 855.6, truncated), and 700 stays 700. With 3 columns, 856 gives square cells
                    // of 285px.
                    int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                    int paddintWidth = XPopupUtils.dp2px(mActivity, 428);
                    int paddintMaxWidth = XPopupUtils.dp2px(mActivity, 713);
                    if (screenWidth >= paddintWidth && screenWidth <= paddintMaxWidth) {
                        screenWidth = paddintWidth;
                    } else {
                        if (screenWidth > paddintMaxWidth) {
                            screenWidth = (int) (paddintMaxWidth * 0.6);
                        }
                    }
                    // photohuntColumns must be non-zero here, or the integer division throws
                    // ArithmeticException.
                    screenWidth /= photohuntColumns;
                    view.setLayoutParams(new AbsListView.LayoutParams(screenWidth, screenWidth));
                }
            }
            return view;
        }

    }

    private class TextSelectorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null selection list shows no options.
            if (mTaskBean.getSelectionList() != null)
                return mTaskBean.getSelectionList().size();
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DragView dragView;
            if (convertView != null) {
                dragView = (DragView) convertView;
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_drag_view, null);
                ImageView iv = (ImageView) convertView.findViewById(R.id.scroll_right_thumb);
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.loadBackground(convertView,
                        skinBean.getTaskUi().getAnswerUi().getChoiceQuestionUi().getOptionBacImagePath());
                SkinResourceLoader.loadImage(iv,
                        skinBean.getTaskUi().getAnswerUi().getChoiceQuestionUi().getRightSlipIconPath());
                dragView = (DragView) convertView;
            }
            // Each option is a JSON string. "qt" is the text shown and "storyId" goes with the
            // submission. If parsing fails, both stay null. A missing key yields an empty string
            // from optString.
            String json = mTaskBean.getSelectionList().get(position);
            String answer = null;
            String storyId = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                answer = jsonObject.optString("qt");
                storyId = jsonObject.optString("storyId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dragView.setLeftBitmap();
            dragView.setMidText(answer);
            final String finalStr = answer;
            final String finalStoryId = storyId;
            dragView.setOnAnswerSubmitListener(new DragView.OnAnswerSubmitListener() {
                @Override
                public void onAnswerSubmit() {
                    SoundManager.getInstance(mActivity).playSound(22);
                    // Permission is checked again at submit time, not only when the view is bound,
                    // since it can change while the list is showing.
                    if (!canIAnswer()) {
                        ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                        return;
                    }
                    checkSelectionAnswer(finalStr, finalStoryId, position);
                }
            }, canIAnswer());
            addDragItemList(dragView);


            return convertView;
        }
    }

    private class QaSelectorAdapter extends BaseAdapter {

        List<String> letterList;

        @Override
        public int getCount() {
            return letterList.size();
        }

        /**
         * There is one tile per character of the answer, with repeats kept and the order shuffled.
         * An empty answer gives no tiles, and a null answer throws.
         */
        QaSelectorAdapter(String answer) {
            char[] answerStr = answer.toCharArray();
            int length = answerStr.length;
            letterList = new ArrayList<>();
            for (char c : answerStr) {
                letterList.add(String.valueOf(c));
            }
            Collections.shuffle(letterList);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TextView textView = new TextView(getContext());
                convertView = textView;
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.loadBackground(convertView,
                        skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                convertView.setSelected(false);
                // The tile side is a sixth of the display width after 84dp, capped at 120px. At
                // 1080px and density 3: (1080 - 252) / 6 = 138, capped to 120.
                int widthItem = Math.min(120, (getContext().getResources()
                        .getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 84)) / 6);
                textView.setLines(1);
                textView.setTextSize(16);
                SkinResourceLoader.applyTextStyle(textView,
                        skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(),
                        skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                textView.setGravity(Gravity.CENTER);
                convertView.setLayoutParams(new AbsListView.LayoutParams(widthItem, widthItem));
                textView.setText(letterList.get(position));
                final View finalConvertView = convertView;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundManager.getInstance(mActivity).playSound(22);
                        if (!canIAnswer()) {
                            ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                            return;
                        }
                        // The selected flag is the only record of whether this tile is in the
                        // answer. Selecting it adds the tile, and deselecting it calls
                        // removeSelectedWord.
                        if (!finalConvertView.isSelected()) {
                            finalConvertView.setSelected(true);
                            SkinResourceLoader.loadBackground(finalConvertView,
                                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareSelectShowIconPath());
                            SkinResourceLoader.applyTextStyle((TextView) finalConvertView, "",
                                    skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
                            String str = ((TextView) v).getText().toString();
                            // This is true once the answer slots are full. The guess is then the
                            // trimmed text of every slot, joined in slot order.
                            if (isFinishQASelectionAnswer(str, (TextView) finalConvertView, position)) {
                                StringBuilder builder = new StringBuilder();
                                for (TextView tv : initialTextViewList) {
                                    builder.append(tv.getText().toString().trim());
                                }
                                checkAnswer(builder.toString(), false, getStoryIdByAnswer(builder.toString()));
                            }
                        } else {
                            finalConvertView.setSelected(false);
                            SkinResourceLoader.loadBackground(finalConvertView,
                                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                            SkinResourceLoader.applyTextStyle((TextView) finalConvertView, "",
                                    skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                            removeSelectedWord((TextView) finalConvertView);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    public void showAnswerResultDialog(final boolean isRight, final long answerTime, final String answerMessage, boolean isTimeOut,
                                       String gotoModel, String ChallengeModel, boolean isRaceFinishAll) {
        if (getTrip() == null) return;
        if (null != ChallengeModel) {
            if ("finish".equals(ChallengeModel)) {
                // When the whole race is finished, no result dialog and no plot check follow.
                if (isRaceFinishAll)
                    return;
                if (!isShowAlert(isRight, gotoModel)) {
                    final String finalGotoModel = gotoModel;
                    // A zero delay still defers checkPlotInfo to a later message on this thread's
                    // looper, so it runs after the current call returns. new Handler() binds to
                    // the calling thread's looper, so this method must run on a thread that has
                    // one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPlotInfo(isRight, finalGotoModel);
                        }
                    }, 0);
                    return;
                }
            } else if ("readstory".equals(ChallengeModel)) {
                if (!isShowAlert(isRight, gotoModel)) {
                    final String finalGotoModel1 = gotoModel;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPlotInfo(isRight, finalGotoModel1);
                        }
                    }, 0);
                    return;
                } else if (!isRight)
                    shake();
                // This falls back to looking up the location by the task's own location id when
                // there is no current location task. The story choice is then recorded with
                // gotoModel and this fragment as the callback.
                LocationTaskBean myLocationTaskBean = getCurrentLocationTask();
                if (myLocationTaskBean == null) {
                    long myLocationTaskBeanId = mTaskBean.getMyLocationTaskId();
                    myLocationTaskBean = getTrip().findLocationById(myLocationTaskBeanId);
                }
                RequestHelper.getInstance().recordTaskStoryGo(getTrip()
                        .getId(), getMyTeam().getId(), getTrip().getMyTripModelId(), myLocationTaskBean.getId(), mTaskBean.getId(), gotoModel, 0, this);
            } else if ("error".equals(ChallengeModel)) {
                shake();
            }
        }
        // After the challenge handling, an open plot dialog or a result dialog already showing
        // suppresses a second result dialog.
        if (isShowPlotDialog())
            return;
        if (taskDialog != null && taskDialog.isShow())
            return;
        if (isRight) {
            stopAudioVideo();
            if (mTaskBean.getIsPreTask()) {
                // one clue fewer left for this trip, never below zero
                int clueSize = MMKV.mmkvWithID("clue").decodeInt("clueSize_" + getTrip().getId(), 0);
                clueSize--;
                if (clueSize <= 0)
                    clueSize = 0;
                MMKV.mmkvWithID("clue").encode("clueSize_" + getTrip().getId(), clueSize);
            }
            SoundManager.getInstance(getContext()).playSound(23);
            taskDialog = PopupUtils.showTaskSuccessDialog(mActivity, getTrip().isTimeRace(),
                    isTimeOut ? 0 : answerTime,
                    "",
                    70,
                    25);
            SkinResourceLoader.loadBackground(taskDialog.findViewById(R.id.dialog_bac),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getBacPath());
            SkinResourceLoader.loadBackground(taskDialog.findViewById(R.id.continueTv),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getBtnPath());
            SkinResourceLoader.loadImage((ImageView) taskDialog.getRootView().findViewById(R.id.image_iv),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getCorrectIconPath());
            SkinResourceLoader.loadImage((ImageView) taskDialog.getRootView().findViewById(R.id.scoreIv),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreIconPath());
            SkinResourceLoader.applyTextStyle((TextView) taskDialog.getRootView().findViewById(R.id.tv_content),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreText().getTextType(),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreText().getTextColor());
            final String finalGotoModel2 = gotoModel;
            View view = taskDialog.getRootView().findViewById(R.id.continueTv);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before checkPlotInfo runs, so any plot view opened
                    // next is not stacked under the success dialog.
                    taskDialog.dismiss();
                    checkPlotInfo(isRight, finalGotoModel2);
                }
            });
        } else {
            stopAudioVideo();
            SoundManager.getInstance(getContext()).playSound(24);
            taskDialog = PopupUtils.showTaskFailDialog(mActivity,
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getBacPath(),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getFailIconPath());
            final String finalGotoModel3 = gotoModel;
            // On a wrong answer, the fail dialog is not waited on. checkPlotInfo runs 1000ms later
            // on this thread whether or not the dialog is still open.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPlotInfo(isRight, finalGotoModel3);
                }
            }, 1000);
        }
    }

    protected void showPermissionDialog() {
        final CamerPermissionDialog dialog = new CamerPermissionDialog(getContext());
        // The dialog cannot be cancelled by back or outside touch. Only the red button acts,
        // opening this app's system details page so the camera permission can be granted there.
        dialog.setCancelable(false);
        dialog.setDialogButtonText(getContext().getString(R.string.msg_no_thanks), getContext().getString(R.string.msg_app_setting_open));
        dialog.setNeedConfirm(true);
        dialog.uploadData(getContext().getString(R.string.msg_no_camera_permission), getContext().getString(R.string.msg_to_open_camera_permission), 0, false);
        dialog.setOnTipClickListener(new CamerPermissionDialog.OnTipClickListener() {
            @Override
            public void onWhiteButtonClick() {

            }

            @Override
            public void onRedButtonClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme with this app's package name targets the details page of
                // this app, not the global settings list.
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                getContext().startActivity(intent);
            }
        });
        dialog.show();
    }

    public void checkCurrentTask() {
    }

    public void startNextTask(final TaskBean nextTask) {
        // This is set before the animation starts, so the flag already holds while the old task
        // turns away.
        isCommonTask = true;
        AnimationSet animationSet = new AnimationSet(true);
        // This shrinks the view around its centre to 1 - 0.5833333 = 0.4166667 of its width and 1
        // - 0.671875 = 0.328125 of its height. Together with the 0 to 90 degree turn, the view
        // ends edge-on after 200ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1 - 0.5833333f, 1, 1 - 0.671875f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation();
        rotate3dAnimation.setDegrees(0, 90);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotate3dAnimation);
        animationSet.setDuration(200);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The task is swapped only when the outgoing animation ends, so the new content is
                // bound while the view is turned edge-on. The appear animation then starts from
                // the state that beforeAppearAnimation prepares.
                setTask(nextTask);
                // Reset for the incoming task, so its pre-aside handling starts fresh.
                preAsideshowed = false;
                beforeAppearAnimation();
                Animation animation1 = appearAnimation();
                rootView.startAnimation(animation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(animationSet);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateIbeanconView(BeaconFind beaconFind) {
        // Scanning and the wave view are stopped before the answer is sent, so a later beacon does
        // not trigger a second submission from this view. A found beacon counts as the answer,
        // with empty text and the first story id.
        stopScan();
        waveView.stop();
        checkAnswer("", false, getFirstStoryId(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTaskDetailAudioVideoEvent(UpdateTaskDetailAudioVideoBean bean) {
        // This pauses the jzvd player currently playing. Audio is paused only when the audio view
        // exists and reports it can play.
        Jzvd.goOnPlayOnPause();
        if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
            audio_main_layout.pauseAudio();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wheelBeanEvent(WheelBean bean) {
        // Called on the scroll view, this sets the disallow flag on it and its ancestors, so none
        // of them take over the current gesture from the wheel. The flag clears when the gesture
        // ends.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

}
