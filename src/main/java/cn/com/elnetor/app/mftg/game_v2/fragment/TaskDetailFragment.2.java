package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.game_v2.CommonAudioView;
import cn.com.elnetor.app.mftg.game_v2.DragView;
import cn.com.elnetor.app.mftg.game_v2.NumbersWheelView;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.Story;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mmkv.MMKV;
import java.util.List;
import app.constants.HttpRequestHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task detail screen. It listens for touch events from GameActivity, number wheel changes and view
 * clicks.
 */
public class TaskDetailFragment extends BaseGameFragment implements
        GameActivity.TouchEventListener, NumbersWheelView.NumberChangeListener, View.OnClickListener {

    private boolean pendingAnswer;
    private boolean compassClicked;
    private RadioGridView radioGridView;
    private List<TextView> answerTextViews;
    private List<TextView> selectedTextViews;
    private List<TextView> optionTextViews;
    private EditText answerEditText;
    private ImageView submitImageView;
    private ScrollView contentScrollView;
    private RelativeLayout scrollHintLayout;
    private LinearLayout scrollHintArrow;
    private RelativeLayout ibeaconLayout;
    private ImageButton imageButton;
    private RelativeLayout contentLayout;
    private RelativeLayout compassGuideLayout;
    private ImageView compassGuideImageView;
    private ImageView taskImageView;
    private List<DragView> dragViews;
    private CommonAudioView audioView;
    private TaskBean taskBean;

    /**
     * A null dragViews means there are no drag items to reset.
     */
    private void clearDragItemList() {
        if (dragViews == null) {
            return;
        }
        for (DragView dragView : dragViews) {
            dragView.reset();
        }
    }

    private void clickCompassBtn() {
        SoundManager.getInstance(getContext()).playSoundId(22);

        compassClicked = true;
        compassGuideImageView.clearAnimation();
        compassGuideLayout.setVisibility(View.GONE);
        // Remembers, per trip id, that the compass help was used, in the "tip" MMKV store.
        MMKV.mmkvWithID("tip").encode("USER_HELP_TASK_COMPASS_" + getTrip().getId(), true);
        if (mFragmentAppearListener != null) {
            if (taskBean != null) {
                // A coordinate of exactly 0 on either axis counts as no target, so the compass is
                // refused.
                if (taskBean.laititude == 0 || taskBean.longtitude == 0) {
                    mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.compass_is_unable));
                } else {
                    TaskCompassFragment.CompassParams compassParams = new TaskCompassFragment.CompassParams();
                    compassParams.myLatLng = getMyGps();
                    compassParams.targetLatLng = new LatLng(taskBean.laititude, taskBean.longtitude);
                    // Without a current location task, the compass title stays unset.
                    if (getCurrentLocationTask() != null) {
                        compassParams.title = getCurrentLocationTask().getTitle();
                    }
                    // An empty description falls back to the new_mission text.
                    if (StringUtils.isEmpty(taskBean.getDescription()))
                        compassParams.description = getString(R.string.new_mission);
                    else
                        compassParams.description = taskBean.getDescription();
                    mFragmentAppearListener.requestAppear("task_compass", true, false, compassParams);
                }
            } else {
                // The toast shows only when a listener exists but there is no task data.
                ToastHelper.showCenterToast(getString(R.string.pls_back_get_data_again));
            }
        }
    }

    /**
     * 取剧情中第一个故事的ID
     *
     * @param isShowAlert true Ra  false Wa
     */
    private String getFirstStoryId(boolean isShowAlert) {
        // storyInfo that is null, the literal text "null" or empty gives a null id. Only the first
        // entry of Ra (isShowAlert true) or Wa (false) is read.
        String storyInfo = taskBean.getStoryInfo();
        String storyId = null;
        Gson gosn = new Gson();
        if (storyInfo != null && !"null".equals(storyInfo) && !"".equals(storyInfo)) {
            PlotBean plotBean = gosn.fromJson(storyInfo, PlotBean.class);
            if (isShowAlert) {
                List<PlotBean.Ra> ra = plotBean.getRa();
                if (ra != null && ra.size() > 0) {
                    storyId = ra.get(0).getStoryId();
                }
            } else {
                List<PlotBean.Wa> wa = plotBean.getWa();
                if (wa != null && wa.size() > 0) {
                    storyId = wa.get(0).getStoryId();
                }
            }
        }
        return storyId;
    }

    /**
     * Looks up the typed answer in the qaList array of the task's answer JSON, whose entries hold
     * "answer" and "storyId". The match is exact and case-sensitive, and the first match wins.
     * With no match it falls back to the first Wa story id. A JSON parse error returns null.
     */
    private String getStoryIdByAnswer(String answer) {
        String answer1 = taskBean.getAnswer();
        String storyId = null;
        try {
            JSONObject jsonObject = new JSONObject(answer1);
            JSONArray qaList = jsonObject.optJSONArray("qaList");
            if (qaList != null && qaList.length() > 0) {
                for (int i = 0; i < qaList.length(); i++) {
                    JSONObject o = (JSONObject) qaList.get(i);
                    String answer2 = o.optString("answer");
                    if (answer.equals(answer2)) {
                        // optString gives "" rather than null when storyId is missing, so a
                        // matched entry without one skips the fallback below.
                        storyId = o.optString("storyId");
                        break;
                    }
                }
            }
            if (storyId == null) {
                storyId = getFirstStoryId(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storyId;
    }

    private void initIbeacon() {

        startCircleScaleAnimation();
        ibeaconLayout.setVisibility(View.VISIBLE);
    }

    private void initQA() {

        answerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.equals(answerEditText) && hasFocus) {
                    // Users who may not answer lose focus at once, so they cannot type.
                    if (!canIAnswer()) {
                        ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                        answerEditText.clearFocus();
                    }
                }
            }
        });
        submitImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sound plays before the permission and throttle checks, so rejected taps
                // still play it.
                SoundManager.getInstance(mActivity).playSoundId(22);
                if (!canIAnswer()) {
                    ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                    return;
                }
                // The submit goes ahead only when isFastClick(1000) returns true. A false result
                // is reported as clicking too often.
                if (!CommonUtil.isFastClick(1000)) {
                    ToastHelper.showCenterToast(getString(R.string.click_too_frequently));
                    return;
                }
                // The input is trimmed, so whitespace-only input counts as empty.
                String singleAnswer = answerEditText.getText().toString().trim();
                if (TextUtils.isEmpty(singleAnswer)) {
                    ToastHelper.showCenterToast(getString(R.string.pls_input_your_answer));
                    return;
                }

                String storyId = getStoryIdByAnswer(singleAnswer);
                checkAnswer(singleAnswer, false, storyId);
            }
        });

    }

    /**
     * 点击后自动填充到答案area中
     *
     * @return true 已经选完所有答案
     */
    private boolean isFinishQASelectionAnswer(String answer, TextView answer_text, int index) {
        TextView temp = null;
        for (TextView answerText : answerTextViews) {
            String ss = answerText.getText().toString();
            if (ss.isEmpty()) {
                answerText.setText(answer);
                temp = answerText;
                answerText.setTag(index);
                answer_text.setTag(index);
                break;
            }
        }
        if (temp == null) {
            return true;
        }
        if (!selectedTextViews.contains(temp)) {
            temp.setSelected(true);
            selectedTextViews.add(temp);
        }
        if (answerTextViews.size() != selectedTextViews.size()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param isShowAlert true Ra 显示  false Wa 显示
     * @param storyId     根据故事ID判断内容是不是符合要求
     */
    private boolean isShowAlert(boolean isShowAlert, String storyId) {
        String storyInfo = taskBean.getStoryInfo();
        boolean isShow = false;
        if (storyInfo != null && !"null".equals(storyInfo) && !"".equals(storyInfo)) {
            Gson gosn = new Gson();
            PlotBean plotBean = gosn.fromJson(storyInfo, PlotBean.class);
            boolean storyNoNull = storyId != null && !"null".equals(storyId) && !"".equals(storyId);
            if (isShowAlert) {
                List<PlotBean.Ra> ra = plotBean.getRa();
                if (ra != null && ra.size() > 0) {
                    for (PlotBean.Ra ra1 : ra) {
                        if (!storyNoNull) {
                            isShow=ra1.isShowAlert();
                            break;
                        } else {
                            if (ra1.getStoryId().equals(storyId)) {
                                isShow = ra1.isShowAlert();
                                break;
                            }
                        }

                    }
                }
            } else {
                List<PlotBean.Wa> wa = plotBean.getWa();
                if (wa != null && wa.size() > 0) {
                    for (PlotBean.Wa wa1 : wa) {
                        if (!storyNoNull) {
                            isShow=wa1.isShowAlert();
                            break;
                        } else {
                            if (wa1.getStoryId().equals(storyId)) {
                                isShow=wa1.isShowAlert();
                                break;
                            }
                        }

                    }
                }

            }


        }
        return isShow;
    }

    /**
     * Returns true only when a fragment tagged "PlotDialogFragment" exists, is added and is
     * visible.
     */
    private boolean isShowPlotDialog() {
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (plotDialogFragment == null) {
            return false;
        } else {

            if (plotDialogFragment.isAdded()) {

                if (plotDialogFragment.isVisible()) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Uses only the first Ra entry, its stories and its id. storyInfo must parse, or plotBean is
     * null.
     */
    private void jumpAlonePlot(TaskBean tastBean) {
        String storyInfo = tastBean.getStoryInfo();
        Gson gosn = new Gson();
        PlotBean plotBean = gosn.fromJson(storyInfo, PlotBean.class);
        List<PlotBean.Ra> ra = plotBean.getRa();
        if (ra != null && ra.size() > 0) {
            List<Story.Storys> storys = ra.get(0).getStorys();
            String storyId = ra.get(0).getStoryId();
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(),
                    getCurrentLocationTask(), tastBean, storyId, 2, 1, true, mFragmentAppearListener, getParentFragmentManager());
            // Posting delays showing the dialog until the current message on this thread's looper
            // has finished.
            new Handler().post(()->{
                showPlotDialogNow(plotDialogFragment);
            });

        }
    }

    /**
     * The tip record is sent before the popup is dismissed. If building the JSON throws, the popup
     * stays open.
     */
    private void onSuccessConfirm(BasePopupView confrimPopup, View v) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("answer", "2");
            obj.put("taskId", taskBean.id);
            obj.put("teamId", getDefaultTeamId());
            obj.put("tripId", getTrip().getId());
            HttpRequestHelper.getInstance().recordTips(obj, false, this);
            confrimPopup.dismiss();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    private static void onSuccessDismiss(BasePopupView confrimPopup, View v) {
        confrimPopup.dismiss();
    }

    private void refreshMapAfterSuccess() {
        mFragmentAppearListener.requestMapRefresh();
    }

    /**
     * The result dialog is labelled with the current user's first name.
     */
    private void showResultForUser(int rightorfault1, String answer_text) {
        showAnswerResultDialog(false, rightorfault1, UserInfoBean.getMyInfo().firstName, false, answer_text, null, false);
    }

    private void checkPlotInfoAfterSuccess(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void checkPlotInfoAfterTask(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void hideAnswerBottomOnEnd() {
        if (!contentScrollView.canScrollVertically(1)) {
            scrollHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The hint shows only when the content can still scroll down (direction 1). The listener hides
     * it again once the bottom is reached.
     */
    private void showAnswerBottomOnScroll() {
        if (contentScrollView.canScrollVertically(1)) {
            scrollHintLayout.setVisibility(View.VISIBLE);
            AnimationHelper.startFloating(mActivity, scrollHintArrow);
            contentScrollView.getViewTreeObserver().addOnScrollChangedListener(()->hideAnswerBottomOnEnd());
        }
    }

    private void onCompassClicked(View v) {
        clickCompassBtn();
    }

    private void pauseAudio() {
        if (audioView != null) {
            audioView.pause();
        }
    }

    /**
     * The loop breaks right after removing from selectedTextViews, because carrying on with the
     * for-each after a removal would throw ConcurrentModificationException. A slot matches when
     * its tag equals the tapped option's tag, and isFinishQASelectionAnswer sets that shared index
     * on both.
     */
    private void removeSelectedWord(TextView answer_text) {
        for (TextView textView : selectedTextViews)
            if (!textView.getText().toString().isEmpty()) {
                if (textView.getTag() != null && answer_text.getTag() != null) {
                    if (textView.getTag().equals(answer_text.getTag())) {
                        textView.setText("");
                        textView.setSelected(false);
                        selectedTextViews.remove(textView);
                        break;
                    }
                }
            }
    }

    /**
     * Empties and shows every answer slot and drops each one from the selection.
     */
    private void resetQASelection() {
        if (answerTextViews != null && selectedTextViews != null) {
            for (TextView tv : answerTextViews) {
                tv.setVisibility(View.VISIBLE);
                tv.setText("");
                selectedTextViews.remove(tv);
            }
        }
    }

    /**
     * Each file path is the skin dir, the skinId, "/UI_config" and then the icon name, joined with
     * no separator. For skinId 3 and "/a.png" this gives <skin dir>/3/UI_config/a.png, so icon
     * names must start with "/".
     */
    private void setBgDrawable(@NonNull TextView btn, String selectedIcon, String ppIcon, String unSelectedIcon, String enable) {

        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");


        BitmapDrawable selected = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + selectedIcon));
        BitmapDrawable focused = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + ppIcon));
        BitmapDrawable disable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + unSelectedIcon));
        BitmapDrawable normal = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + enable));

        // StateListDrawable uses the first state that matches. Pressed and selected therefore win
        // over focused and disabled, and the empty state set must stay last as the default.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, selected);
        drawable.addState(new int[] {android.R.attr.state_selected}, selected);
        drawable.addState(new int[] {android.R.attr.state_focused}, focused);
        drawable.addState(new int[] {-android.R.attr.state_enabled}, disable);
        drawable.addState(new int[] {}, normal);
        //setCompoundDrawables 需要先设置边界
        drawable.setBounds(0, 0, DensityUtil.dp2px(mActivity, 40f), DensityUtil.dp2px(mActivity, 2f));
        btn.setCompoundDrawables(null, null, null, drawable);
    }

}
