package cn.com.elnetor.app.mftg.view.game.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.RefreshTaskEvent;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.service.UploadARRecordFileService;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.PointSetMatcher;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.dialog.AsideDialog;
import cn.com.elnetor.app.mftg.view.game.NumbersWheelView;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.mftg.view.scan.ScanResultBean;
import com.blankj.utilcode.util.FileUtils;
import com.lxj.xpopup.core.BasePopupView;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

/**
 * the fragment for task detail
 */

public class TaskDetailFragment extends BaseGameFragment implements GameNewActivity.TouchListener, NumbersWheelView.OnNumberChangeListener, View.OnClickListener {
    private boolean isWaitingUserAnswer;
    private boolean isSetParameters;

    private TaskBean mTaskBean;
    private boolean afterAsideShowed;
    private boolean afterAsideShowedTag;

    private boolean isCommonTask;
    private Dialog dialog;
    private OnTaskDetailListener mOnTaskDetailListener;
    private boolean preAsideshowed;
    private boolean compassPressed;
    private boolean waitingResult;
    private RadioGridView pic_selector;
    private ImageView stamp_btn;
    private ImageView btn_qa_answer_submit;
    private SparseArray<PointF> activePointers = new SparseArray<>();
    private boolean stampEventLogged = false;//避免印章事件重复处理

    /**
     * Responses are routed by URL prefix. Any URL not matched by an earlier prefix falls through
     * to the last branch and is read as the result of an answer submission.
     */
    @Override
    public void onSuccess(String response, String url, int statusCode) {
        super.onSuccess(response, url, statusCode);
        if (url.startsWith("api/mobile/base-tasks/recordTips")) {
            String tips = mTaskBean.getTips();
            if (!StringUtils.isEmpty(tips)) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    String msg = json.optString("message");
                    JSONObject tipsObj = new JSONObject(tips);
                    int score = tipsObj.optInt("score");
                    String tipsContent = tipsObj.optString("content");
                    String tipsAvatar = tipsObj.optString("avatar");
                    // A code of 0 opens the confirm dialog with the tip's score. A code of 200 or
                    // -100 shows only the tip content, and any other code shows the server
                    // message.
                    if (code == 0) {
                        BasePopupView dialog = PopupUtils.tipConfirmDialog(getActivity(), 1, getTrip(), score,
                                CommonUtil.getImagePath(tipsAvatar, null, -1), tipsContent);
                        ((TextView) dialog.getPopupContentView().findViewById(R.id.tv_tip_confirm)).setOnClickListener(v -> confirmTip(dialog, v));
                        ((TextView) dialog.getPopupContentView().findViewById(R.id.tv_tip_cancel)).setOnClickListener(v -> cancelTip(dialog, v));
                    } else if (code == 200 || code == -100) {
                        PopupUtils.tipContentDialog(getActivity(), 1, getTrip(), CommonUtil.getImagePath(tipsAvatar, null, -1),tipsContent);
                    } else {
                        ToastHelper.showCenterToast(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (url.startsWith("api/mobile/base-task-finishstatus")) {
            // A literal "null" body or an empty body is ignored. No dialog, plot or request
            // follows.
            if (response != null && !"null".equals(response) && !"".equals(response)) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing status defaults to 1, so an incomplete reply still goes on to the
                    // story-go request.
                    long status = json.optLong("status", 1);
                    if (status == 0) {
                        //有剧情
                        checkPlotInfo(true, json.optString("storyId", ""));
                    } else if (status == 1) {
                        //go 接口
                        RequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
                    } else if (status == -1) {
                        // Any earlier dialog is closed first, so at most one dialog is kept in
                        // this field.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        List<AsideInfo> list = mTaskBean.getAsideInfos();
                        // The aside is shown once per task. It is skipped once preAsideshowed is
                        // set, which setParameters clears, and it is skipped for ignored or
                        // finished tasks.
                        if (mTaskBean == null || list.isEmpty() || preAsideshowed || mTaskBean.status.equalsIgnoreCase("ingore") || mTaskBean.status.equalsIgnoreCase("finish")) {
                            return;
                        }
                        AsideDialog asideDialog = new AsideDialog(getContext(), getTrip() == null ? 0 : getTrip().getMyTripModelId(), true);
                        asideDialog.setAsideData(list);
                        asideDialog.show();
                        asideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // For IB tasks, beacon setup waits until the aside is closed.
                                if ("IB".equals(mTaskBean.type)) {
                                    initIbeacon();
                                }
                                preAsideshowed = true;
                            }
                        });
                        dialog = asideDialog;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            try {
                JSONObject json = new JSONObject(response);
                // Every status other than 0, and any parse failure, ends the same way as "no
                // plot".
                long status = json.optLong("status", 1);
                if (status == 0) {
                    //有剧情
                    checkPlotInfo(true, json.optString("storyId", ""));
                } else {
                    plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            } catch (JSONException e) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject json = new JSONObject(response);
                int errorCode = json.optInt("errorCode");
                // Only errorCode 0 closes the fragment and refreshes the map. Other codes change
                // nothing.
                if (errorCode == 0) {
                    disappear();
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestMapRefresh();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/userAnswer")) {
            try {
                JSONArray jar = new JSONArray(response);
                JSONObject resultJson;
                String taskResult;
                // Any entry marked finished or ignored closes the fragment.
                for (int i = 0, size = jar.length(); i < size; i++) {
                    resultJson = jar.getJSONObject(i);
                    taskResult = resultJson.optString("taskResult");
                    if ("FINISH".equalsIgnoreCase(taskResult) || "INGORE".equalsIgnoreCase(taskResult)) {
                        disappear();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // This flag is cleared and the timer restarted before parsing, so both happen even if
            // the body is not valid JSON.
            waitingResult = false;

            if (mOnTaskDetailListener != null) {
                mOnTaskDetailListener.onTimerStart();
            }
            try {
                JSONObject json = new JSONObject(response);
                String storyId = json.optString("storyId");
                int score = json.optInt("score");
                String taskResult = json.optString("taskResult");
                // A -1 errorCode returns to the main screen before any equipment or task result is
                // applied.
                if (json.optInt("errorCode") == -1) {
                    ToastHelper.showCenterToast(getString(R.string.team_dismiss_intrip_msg));
                    this.mFragmentAppearListener.requestGoBackToMainActivity();
                    return;
                }

                // API返回有可能包含了装备更新，在此添加到背包里
                JSONArray changeList = json.optJSONArray("equipFromTripTeamTask");
                if (changeList != null) {
                    for (int index = 0; index < changeList.length(); index++) {
                        JSONObject actionJson = (JSONObject) changeList.get(index);
                        if (actionJson != null) {
                            MessageTeamBean.ActionBean messageAction = TasktourApplication.getGson().fromJson(actionJson.toString(), MessageTeamBean.ActionBean.class);
                            addANewEquip(messageAction);
                        }
                    }
                }

                // From here on, an over-answered result is handled the same as finish.
                if ("overswer".equalsIgnoreCase(taskResult)) {
                    taskResult = "finish";
                }

                // When a pre-task ends, the trip's location task with the matching id becomes
                // current. If none matches, the current one is left as it is.
                if (mTaskBean.isPreTask) {
                    if ("finish".equalsIgnoreCase(taskResult) || "ingore".equalsIgnoreCase(taskResult)) {
                        List<LocationTaskBean> locationTasks = getTrip().getLocationTasks();
                        if (locationTasks != null && !(locationTasks.size() == 0)) {
                            for (LocationTaskBean locationTask : locationTasks) {
                                if (locationTask.getId().longValue() == mTaskBean.getMyLocationTaskId()) {
                                    GameNewActivity.setCurrentLocationTask(locationTask);
                                    break;
                                }
                            }
                        }
                    }
                }
                if ("error".equalsIgnoreCase(taskResult)) {
                    if ("SELECTION".equals(mTaskBean.type)) {
                        clearDragItemList();
                    }
                    if ("SELECTIONQA".equals(mTaskBean.type)) {
                        resetQASelection();
                        updateQaSelectedViewList(null);
                    }
                    // The DIFF selector is reset only while it is visible.
                    if ("DIFF".equals(mTaskBean.type) && pic_selector.getVisibility() == View.VISIBLE) {
                        pic_selector.resetAllItem();
                    }
                    if (isShowAlert(false, storyId)) {
                        shake();
                        // The retry runs 200 ms after the shake starts.
                        btn_qa_answer_submit.postDelayed(() -> retryAnswerError(score, storyId), 200);
                    } else {
                        // A zero delay still defers the message until the current response
                        // handling has returned.
                        new Handler().postDelayed(() -> showAnswerErrorMessage(storyId), 0);
                    }
                    isWaitingUserAnswer = false;
                } else if ("finish".equalsIgnoreCase(taskResult)) {
                    if (getTrip().getSyncUpload() == 1 && ("NEWAR".equalsIgnoreCase(mTaskBean.type)
                            || "AR".equalsIgnoreCase(mTaskBean.type))) {

                        // The capture folder uses the trip model id, while the upload intent
                        // carries the trip id.
                        long tripId = getTrip() != null ? getTrip().getMyTripModelId() : 0;

                        String path = mActivity.getExternalFilesDir("Captures").getPath() + "/" + tripId + "/" + mTaskBean.getId() + ".mp4";

                        if (FileUtils.isFileExists(path)) {
                            // The file is renamed with a timestamp, for example 42.mp4 becomes
                            // 42_<millis>.mp4. If the rename fails, the upload uses the original
                            // path.
                            String fileName2 = (mTaskBean.getId() + "_" + System.currentTimeMillis() + ".mp4");
                            if (FileUtils.rename(path, fileName2)) {
                                path = mActivity.getExternalFilesDir("Captures").getPath() + "/" + tripId + "/" + fileName2;
                            }

                            Intent intent = new Intent(mActivity, UploadARRecordFileService.class);
                            intent.putExtra("filePath", path);
                            intent.putExtra("tripId", getTrip().getId());
                            intent.putExtra("teamId", getMyTeam().getId());
                            intent.putExtra("taskId", mTaskBean.getId());
                            intent.putExtra("ossUrl", getTrip().getOssUrl());
                            intent.putExtra("endPoint", getTrip().getEndPoint());
                            intent.putExtra("bucketName", getTrip().getBucketName());
                            mActivity.startService(intent);
                        }
                    }

                    // The status is set before the dialog or plot check, so code run from either
                    // sees the task as finished.
                    mTaskBean.setStatus("finish");
                    if (isShowAlert(true, storyId)) {
                        showAnswerResultDialog(true, score, UserInfoBean.getMyInfo().firstName, false, storyId, null, false);
                    } else {
                        checkPlotInfo(true, storyId);
                    }
                } else if ("overswer".equalsIgnoreCase(taskResult)) {
                    ToastHelper.showCenterToast(getString(R.string.exceeded_number_answers));
                    isWaitingUserAnswer = false;
                    disappear();
                    mTaskBean.setStatus("finish");
                } else if ("ingore".equalsIgnoreCase(taskResult)) {
                    mTaskBean.setStatus("ingore");
                    String skipShowStoryId = mTaskBean.getSkipShowStoryId();
                    // A skip story id of "-1" means no story is shown. The next step then depends
                    // on the location task's content mode.
                    if ("-1".equals(skipShowStoryId)) {
                        if (getCurrentLocationTask() != null) {

                            // Modes 2 and 3 fetch the next task in the line, and modes 0 and 1
                            // close the fragment. Any other mode leaves both the fragment and the
                            // waiting flag unchanged.
                            switch (getCurrentLocationTask().getContentMode()) {
                                case 2:
                                case 3:
                                    //流水线模式，请求下一个任务
                                    isWaitingUserAnswer = false;
                                    if (getTrip() == null || getMyTeam() == null) {
                                        ToastHelper.showCenterToast(getString(R.string.line_info_error_back_retry));
                                        return;
                                    }
                                    RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                                    break;
                                case 0:
                                case 1:
                                    isWaitingUserAnswer = false;
                                    disappear();
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            isWaitingUserAnswer = false;
                            disappear();
                        }
                    } else {
                        if (isShowAlert(true, skipShowStoryId)) {
                            showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, skipShowStoryId, null, false);
                        } else {
                            checkPlotInfo(true, skipShowStoryId);
                        }
                    }
                } else if ("trip-finish".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    // Trip finish and trip end pass different codes to the same listener.
                    this.mFragmentAppearListener.onTripFinished(10000);
                } else if ("trip-end".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    this.mFragmentAppearListener.onTripFinished(10003);
                } else if ("location_task_miss".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    this.mFragmentAppearListener.requestAppear("map", false, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This only acts on STAMP tasks. Each touching finger is tracked by pointer id with its latest
     * position.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        if (mTaskBean != null && "STAMP".equals(mTaskBean.getType())) {
            final int action = event.getActionMasked();
            final int actionIndex = event.getActionIndex();
            final int pointerId = event.getPointerId(actionIndex);
            final float x = event.getX(actionIndex);
            final float y = event.getY(actionIndex);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    activePointers.put(pointerId, new PointF(x, y));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only pointers already tracked are updated. A move never adds a new one.
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int id = event.getPointerId(i);
                        PointF point = activePointers.get(id);
                        if (point != null) {
                            point.set(event.getX(i), event.getY(i));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    activePointers.remove(pointerId);
                    // On the last finger up, all pointers are dropped and the stamp check is
                    // re-armed for the next gesture.
                    activePointers.clear();
                    stampEventLogged = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    activePointers.remove(pointerId);
                    break;
                case MotionEvent.ACTION_CANCEL: {
                    activePointers.clear();
                    stampEventLogged = false;
                    break;
                }
                default:
                    break;
            }
            // The expected points are parsed again on every touch event.
            List<PointF> pointFS = PointSetMatcher.parsePoints(mActivity, mTaskBean.qaSelection);
            // The check runs once the number of fingers down equals the number of expected points.
            // For example, a four-point stamp is checked when the fourth finger lands. The flag
            // keeps it to one check until it is re-armed.
            if (activePointers.size() == pointFS.size() && !stampEventLogged) {
                stampEventLogged = true;
                if (canIAnswer()) {
                    List<PointF> userPoint = PointSetMatcher.toPointList(activePointers);
                    if (PointSetMatcher.matchPointSets(pointFS, userPoint)) {
                        // Clearing after a match stops the count from matching again within the
                        // same gesture.
                        activePointers.clear();
                        SkinResourceLoader.setSkinImage(stamp_btn, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getStampUi().getStampSelectedPath());
                        SoundManager.getInstance(mActivity).playSound(34);
                        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                        try {
                            JSONObject answerJson = new JSONObject(mTaskBean.getAnswer());
                            JSONArray qaList = answerJson.optJSONArray("qaList");
                            //印章作为特殊模式，直接取第一个答案来验证
                            if (qaList != null && qaList.length() > 0) {
                                // For a stamp, only the first qaList answer is submitted.
                                String answer = ((JSONObject) qaList.get(0)).optString("answer");
                                checkAnswer(answer, false, getFirstStoryId(true));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A mismatch re-arms the check, so later move events try again with the
                        // updated positions.
                        stampEventLogged = false;
                    }
                } else {
                    stampEventLogged = false;
                    ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        if (event.getAppearMode() == 1) {
            isWaitingUserAnswer = false;
            if (mFragmentAppearListener != null) {
                // A pre-task refreshes the map and closes the fragment. Other tasks follow the
                // location task's content mode.
                if (mTaskBean.getIsPreTask()) {
                    mFragmentAppearListener.requestMapRefresh();
                    disappear();
                } else {
                    if (getCurrentLocationTask() != null) {
                        switch (getCurrentLocationTask().getContentMode()) {
                            case 2:
                            case 3:
                                //流水线模式，请求下一个任务
                                if (getTrip() == null || getMyTeam() == null) {
                                    ToastHelper.showCenterToast(getString(R.string.line_info_error_back_retry));
                                    return;
                                }
                                RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                                break;
                            case 0:
                            case 1:
                                disappear();
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Without a current location task, only the toast is shown and the
                        // fragment stays open.
                        ToastHelper.showCenterToast(getString(R.string.location_info_error_back_retry));
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTaskEvent(RefreshTaskEvent event) {
        checkCurrentTask();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean event) {
        // Only scan results tagged with this class's simple name are handled.
        if (event.getSource().equals(getClass().getSimpleName())) {
            checkAnswer(event.getResult(), false, getStoryIdByAnswer(event.getResult()));
        }
    }

    public void setOnTaskDetailListener(OnTaskDetailListener listener) {
        mOnTaskDetailListener = listener;
    }

    /**
     * The flags are reset for each new task. objs[0] is used only when it is a TaskBean, and
     * objs[1] only when it is a Boolean. Other positions and types are ignored.
     */
    @Override
    public void setParameters(Object... objs) {
        isSetParameters = true;
        int len = objs.length;
        isCommonTask = false;
        compassPressed = false;
        preAsideshowed = false;
        afterAsideShowed = false;
        afterAsideShowedTag = false;
        for (int i = 0; i < len; i++) {
            // If objs[0] is not a TaskBean, the previous task and waiting flag are kept.
            if (i == 0 && objs[i] instanceof TaskBean) {
                mTaskBean = (TaskBean) objs[i];
                isWaitingUserAnswer = false;
            } else if (i == 1 && objs[i] instanceof Boolean) {
                // isCommonTask stays false unless a Boolean is passed second.
                isCommonTask = (Boolean) objs[i];
            }
        }
    }
}
