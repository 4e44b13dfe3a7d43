package cn.com.elnetor.app.mftg.view.game.fragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.CommonAudioView;
import cn.com.elnetor.app.mftg.view.game.DragView;
import cn.com.elnetor.app.mftg.view.game.NumbersWheelView;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.mftg.view.plot.Story;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mmkv.MMKV;
import compass.LocationInfo;
import app.net.RequestHelper;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailFragment extends BaseGameFragment implements GameNewActivity.TouchListener, NumbersWheelView.OnNumberChangeListener, View.OnClickListener {

    private Dialog dialog;
    private EditText et_qa_answer;
    private TaskBean mTaskBean;


    private CommonAudioView audio_main_layout;
    private List<TextView> qaUnSelectedViewList;
    private List<TextView> qaSelectedViewList;
    private ImageView btn_qa_answer_submit;
    private List<DragView> mDragItemList;
    private ImageView compass_iv;
    private RelativeLayout compass_rl;
    private boolean compassPressed;
    private boolean waitingResult;


    private RelativeLayout ibeaconRl;

    /**
     * 根据storyId查找剧情并弹出剧情框，没有剧情时按需结束。
     *
     * @param finishIfNoPlot 没有剧情时是否发送结束事件
     */
    private void checkPlotInfo(boolean finishIfNoPlot, String storyId) {
        String storyJson = mTaskBean.getStoryInfo();
        if (storyJson != null && !"null".equals(storyJson) && !"".equals(storyJson) && storyId != null
                && mFragmentAppearListener != null) {
            try {
                PlotBean plotBean = new Gson().fromJson(storyJson, PlotBean.class);
                List<PlotBean.Ra> raList = plotBean.getRa();
                List<PlotBean.Wa> waList = plotBean.getWa();
                List<Story.Storys> storys = null;
                if (waList != null && waList.size() > 0) {
                    for (PlotBean.Wa wa : waList) {
                        if (wa.getStoryId().equals(storyId)) {
                            storys = wa.getStorys();
                            break;
                        }
                    }
                }
                //Ra中找到时覆盖Wa的结果
                boolean isRa = false;
                if (raList != null && raList.size() > 0) {
                    for (PlotBean.Ra ra : raList) {
                        if (ra.getStoryId().equals(storyId)) {
                            storys = ra.getStorys();
                            isRa = true;
                            break;
                        }
                    }
                }
                if (storys != null && storys.size() > 0) {
                    if (!isShowPlotDialog()) {
                        LocationTaskBean currentLocationTask = getCurrentLocationTask();
                        if (currentLocationTask == null) {
                            long myLocationTaskId = mTaskBean.getMyLocationTaskId();
                            currentLocationTask = getTrip().findLocationById(myLocationTaskId);
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(), currentLocationTask, mTaskBean, storyId, 1, 1, isRa, mFragmentAppearListener, getParentFragmentManager());
                        new Handler().post(() -> showCheckedPlotDialog(plotDialogFragment));
                    }
                } else if (finishIfNoPlot) {
                    plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (finishIfNoPlot) {
            plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
        }
    }

    private void checkSelectionAnswer(String answer, String storyId, int index) {
        if (waitingResult) {
            return;
        }
        try {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            JSONArray qaList = new JSONObject(mTaskBean.getAnswer()).optJSONArray("qaList");
            if (qaList != null) {
                //选项下标按4个位置对齐到qaList
                JSONObject qaItem = qaList.getJSONObject(index - (4 - qaList.length()));
                String itemStoryId = qaItem.optString("storyId", "");
                String itemScore = qaItem.optString("score", "");
                TaskBean.AnswerResult result = new TaskBean.AnswerResult();
                if (itemStoryId.startsWith("ra")) {
                    result.status = "CORRECT";
                } else {
                    result.status = "ERROR";
                }
                result.score = Integer.parseInt(itemScore);
                String sendStoryId = storyId == null || "".equals(storyId) || "null".equals(storyId) ? "-1" : storyId;
                JSONObject params = new JSONObject();
                params.put("answer", answer);
                params.put("taskId", mTaskBean.id);
                params.put("teamId", getDefaultTeamId());
                params.put("tripId", getTrip().getId());
                params.put("taskStatus", result.status);
                params.put("score", result.score);
                params.put("storyId", sendStoryId);
                waitingResult = true;
                RequestHelper.getInstance().checkClientTask(getTrip(), getMyTeam(), params, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearDragItemList() {
        if (mDragItemList == null) {
            return;
        }
        for (DragView dragView : mDragItemList) {
            dragView.resetDragState();
        }
    }

    private void clickCompassBtn() {
        SoundManager.getInstance(getContext()).playSound(22);
        compassPressed = true;
        compass_iv.clearAnimation();
        compass_rl.setVisibility(View.GONE);
        MMKV instance = MMKV.mmkvWithID("tip");
        instance.encode("USER_HELP_TASK_COMPASS_" + getTrip().getMyTripModelId(), true);
        if (mFragmentAppearListener != null) {
            if (mTaskBean != null) {
                if (mTaskBean.laititude != 0.0 && mTaskBean.longtitude != 0.0) {
                    //地图类型弹出罗盘
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.currentLocation = getMyGps();
                    locationInfo.targetLocation = new LatLng(mTaskBean.laititude, mTaskBean.longtitude);
                    if (getCurrentLocationTask() != null) {
                        locationInfo.targetAddress = getCurrentLocationTask().getTitle();
                    }
                    if (StringUtils.isEmpty(mTaskBean.getDescription())) {//Task内容为空的情况下，使用默认标题
                        locationInfo.targetName = getString(R.string.new_mission);
                    } else {
                        locationInfo.targetName = mTaskBean.getDescription();
                    }
                    mFragmentAppearListener.requestAppear("task_compass", true, false, locationInfo);
                } else {
                    mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.compass_is_unable));
                }
            } else {
                ToastHelper.showCenterToast(getString(R.string.pls_back_get_data_again));
            }
        }
    }

    /**
     * 初始化qa答案。
     */
    private void initQA() {
        et_qa_answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.equals(et_qa_answer) && hasFocus) {
                    if (!canIAnswer()) {
                        ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                        et_qa_answer.clearFocus();
                    }
                }
            }
        });


        btn_qa_answer_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(mActivity).playSound(22);
                if (!canIAnswer()) {
                    ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                    return;
                }

                if (!CommonUtil.isFastClick(1000)) {
                    ToastHelper.showCenterToast(getString(R.string.click_too_frequently));
                    return;
                }
                String answer = et_qa_answer.getText().toString().trim();
                if (TextUtils.isEmpty(answer)) {
                    ToastHelper.showCenterToast(getString(R.string.pls_input_your_answer));
                    return;
                } else {
                    checkAnswer(answer, false, getStoryIdByAnswer(answer));
                }
            }
        });
    }

    private void initIbeacon() {
        startCircleScaleAnimation();
        ibeaconRl.setVisibility(View.VISIBLE);
    }

    /**
     * 获取第一个剧情对应的storyId。
     *
     * @param isStoryGroup true表示返回答对后的Ra中的storyId，false表示返回答错后的Wa中的storyId
     */
    private String getFirstStoryId(boolean isStoryGroup) {

        String storyJson = mTaskBean.getStoryInfo();
        Gson gson = new Gson();
        String storyId = null;
        if (storyJson != null && !"null".equals(storyJson) && !"".equals(storyJson)) {
            PlotBean plotBean = gson.fromJson(storyJson, PlotBean.class);
            if (isStoryGroup) {
                List<PlotBean.Ra> raList = plotBean.getRa();
                if (raList != null && raList.size() > 0) {
                    for (PlotBean.Ra ra : raList) {
                        storyId = ra.getStoryId();
                        break;
                    }

                }
            } else {
                List<PlotBean.Wa> waList = plotBean.getWa();
                if (waList != null && waList.size() > 0) {
                    for (PlotBean.Wa wa : waList) {
                        storyId = wa.getStoryId();
                        break;
                    }

                }
            }
        }
        return storyId;
    }

    /**
     * 根据输入的答案获取qaList中对应的storyId，找不到时取Wa中的第一个。
     */
    private String getStoryIdByAnswer(String answer) {
        String answerJson = mTaskBean.getAnswer();
        String storyId = null;
        try {
            JSONArray qaList = new JSONObject(answerJson).optJSONArray("qaList");
            if (qaList != null && qaList.length() > 0) {
                for (int i = 0; i < qaList.length(); i++) {
                    JSONObject qaItem = (JSONObject) qaList.get(i);
                    if (answer.equals(qaItem.optString("answer"))) {
                        storyId = qaItem.optString("storyId");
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


    /**
     * 判断是否需要显示弹框
     *
     * @param isStoryGroup true表示判断答对后的Ra，false表示判断答错后的Wa
     */
    private boolean isShowAlert(boolean isStoryGroup, String storyId) {
        String storyJson = mTaskBean.getStoryInfo();
        boolean isShowAlert = false;
        Gson gson = new Gson();
        if (storyJson != null && !"null".equals(storyJson) && !"".equals(storyJson)) {
            PlotBean plotBean = gson.fromJson(storyJson, PlotBean.class);

            boolean isHasStoryId = storyId != null && !"null".equals(storyId) && !"".equals(storyId);

            if (isStoryGroup) {
                List<PlotBean.Ra> raList = plotBean.getRa();
                if (raList != null && raList.size() > 0) {
                    for (PlotBean.Ra ra : raList) {
                        //没有storyId时取第一个的isShowAlert值
                        if (!isHasStoryId) {
                            isShowAlert = ra.isShowAlert();
                            break;
                        }
                        //如果storyId相同获取对应的isShowAlert值
                        if (ra.getStoryId().equals(storyId)) {
                            isShowAlert = ra.isShowAlert();
                            break;
                        }
                    }

                }
            } else {
                List<PlotBean.Wa> waList = plotBean.getWa();
                if (waList != null && waList.size() > 0) {
                    for (PlotBean.Wa wa : waList) {
                        //没有storyId时取第一个的isShowAlert值
                        if (!isHasStoryId) {
                            isShowAlert = wa.isShowAlert();
                            break;
                        }
                        //如果storyId相同获取对应的isShowAlert值
                        if (wa.getStoryId().equals(storyId)) {
                            isShowAlert = wa.isShowAlert();
                            break;
                        }
                    }

                }
            }
        }
        return isShowAlert;
    }

    /**
     * 把选中的字填入第一个空位，所有空位都填满时返回true。
     */
    private boolean isFinishQASelectionAnswer(String word, TextView wordView, int index) {
        Iterator<TextView> iterator = qaUnSelectedViewList.iterator();
        TextView filledView;
        while (true) {
            if (!iterator.hasNext()) {
                filledView = null;
                break;
            }
            filledView = iterator.next();
            if (filledView.getText().toString().isEmpty()) {
                filledView.setText(word);
                filledView.setTag(Integer.valueOf(index));
                wordView.setTag(Integer.valueOf(index));
                break;
            }
        }
        if (filledView == null) {
            return true;
        }
        if (!qaSelectedViewList.contains(filledView)) {
            filledView.setSelected(true);
            qaSelectedViewList.add(filledView);
        }
        return qaUnSelectedViewList.size() == qaSelectedViewList.size();
    }

    private boolean isShowPlotDialog() {
        Fragment fragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (fragment == null) {
            return false;
        }
        if (fragment.isAdded()) {
            return fragment.isVisible();
        }
        return false;
    }

    private void pauseAudio() {
        if (audio_main_layout == null)
            return;
        audio_main_layout.pauseAudio();

    }

    /**
     * 根据storyId获取对应的剧情列表
     */
    private List<Story.Storys> getStoryList(String inputStoryId) {

        List<Story.Storys> storyList = null;
        if (inputStoryId == null || "".equals(inputStoryId) || "null".equals(inputStoryId)) {
            return null;
        }

        String storyJson = mTaskBean.getStoryInfo();
        Gson gson = new Gson();
        if (storyJson != null && !"null".equals(storyJson) && !"".equals(storyJson)) {
            boolean isStoryGroup = inputStoryId.contains("ra");
            PlotBean plotBean = gson.fromJson(storyJson, PlotBean.class);
            if (isStoryGroup) {
                List<PlotBean.Ra> raList = plotBean.getRa();
                if (raList != null && raList.size() > 0) {
                    for (PlotBean.Ra ra : raList) {
                        //如果storyId相同获取对应的剧情列表
                        if (ra.getStoryId().equals(inputStoryId)) {
                            storyList = ra.getStorys();
                            break;
                        }
                    }

                }
            } else {
                List<PlotBean.Wa> waList = plotBean.getWa();
                if (waList != null && waList.size() > 0) {
                    for (PlotBean.Wa wa : waList) {
                        //如果storyId相同获取对应的剧情列表
                        if (wa.getStoryId().equals(inputStoryId)) {
                            storyList = wa.getStorys();
                            break;
                        }
                    }

                }
            }
        }
        return storyList;
    }

    //跳转单独的Plot数据
    private void jumpAlonePlot(TaskBean taskBean) {
        String storyJson = taskBean.getStoryInfo();
        Gson gson = new Gson();
        PlotBean plotBean = gson.fromJson(storyJson, PlotBean.class);
        List<PlotBean.Ra> raList = plotBean.getRa();
        if (raList != null && raList.size() > 0) {
            List<Story.Storys> storys = raList.get(0).getStorys();
            String firstStoryId = raList.get(0).getStoryId();
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(), getCurrentLocationTask(), taskBean, firstStoryId, 2, 1, true, mFragmentAppearListener,getParentFragmentManager());
            new Handler().post(() -> showAlonePlotDialog(plotDialogFragment));
        }
    }

    private void onEquipDialogDismiss(DialogInterface dialogInterface) {
        checkEquipDialogShow();
    }

    private void showCheckedPlotDialog(PlotDialogFragment plotDialogFragment) {
        plotDialogFragment.show(getParentFragmentManager(), "PlotDialogFragment");
    }

    private void showAlonePlotDialog(PlotDialogFragment plotDialogFragment) {
        plotDialogFragment.show(getParentFragmentManager(), "PlotDialogFragment");
    }

    private static void dismissActivityResultPopup(BasePopupView popupView, View view) {
        popupView.dismiss();
    }

    private void onAnswerPopupConfirm(BasePopupView popupView, View view) {
        JSONObject params = new JSONObject();
        try {
            params.put("answer", "2");
            params.put("taskId", mTaskBean.id);
            params.put("teamId", getDefaultTeamId());
            params.put("tripId", getTrip().getId());
            RequestHelper.getInstance().recordTips(params, false, this);
            popupView.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void dismissAnswerPopup(BasePopupView popupView, View view) {
        popupView.dismiss();
    }

    private void showFailedAnswerResult(int score, String storyId) {
        showAnswerResultDialog(false, score, UserInfoBean.getMyInfo().firstName, false, storyId, null, false);
    }

    private void checkPlotAfterAnswer(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void recheckPlotOnResult(boolean finishIfNoPlot, String storyId) {
        checkPlotInfo(finishIfNoPlot, storyId);
    }

    private void checkWrongPlotOnResult(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void checkPlotOnResult(boolean finishIfNoPlot, String storyId) {
        checkPlotInfo(finishIfNoPlot, storyId);
    }

    private static void dismissConfirmPopup(BasePopupView popupView, View view) {
        popupView.dismiss();
    }

    private void checkTaskPlot(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void onCompassClick(View view) {
        clickCompassBtn();
    }

    public static TaskDetailFragment newInstance() {
        return new TaskDetailFragment();
    }

    private void removeSelectedWord(TextView wordView) {
        for (TextView selectedView : qaSelectedViewList) {
            if (!selectedView.getText().toString().isEmpty() && selectedView.getTag() != null && wordView.getTag() != null
                    && selectedView.getTag().equals(wordView.getTag())) {
                selectedView.setText("");
                selectedView.setSelected(false);
                qaSelectedViewList.remove(selectedView);
                break;
            }
        }
    }

    private void resetDragItemList(DragView exceptView) {
        if (mDragItemList == null) {
            return;
        }
        for (DragView dragView : mDragItemList) {
            if (dragView != exceptView) {
                dragView.resetDragState();
            }
        }
    }

    private void resetQASelection() {
        if (qaUnSelectedViewList != null && qaSelectedViewList != null) {
            for (TextView textView : qaUnSelectedViewList) {
                textView.setVisibility(View.VISIBLE);
                textView.setText("");
                qaSelectedViewList.remove(textView);
            }
        }
    }

    private void scaleTo(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
