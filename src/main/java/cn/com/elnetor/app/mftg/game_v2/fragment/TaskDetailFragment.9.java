package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.RefreshTaskEvent;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskFinishEvent;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.game_v2.NumbersWheelView;
import cn.com.elnetor.app.mftg.service.UploadARRecordFileService;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.PointPatternUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.DragFloatActionView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.mftg.view.scan.ScanResultBean;
import com.blankj.utilcode.util.FileUtils;
import com.lxj.xpopup.core.BasePopupView;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.constants.HttpRequestHelper;

/**
 * 答题页
 */
public class TaskDetailFragment extends BaseGameFragment implements GameActivity.TouchEventListener, NumbersWheelView.NumberChangeListener, View.OnClickListener {
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTaskEvent(RefreshTaskEvent event) {
        checkCurrentTask();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean scanResultBean) {
        // Scan results are shared over the bus. Only results whose source matches this class's
        // simple name are checked here.
        if (scanResultBean.getSource().equals(this.getClass().getSimpleName())) {
            checkAnswer(scanResultBean.getResult(), false, getStoryIdByAnswer(scanResultBean.getResult()));
        }
    }

    private EditText answerInput;
    private RadioGridView radioGrid;
    private Dialog dialog;
    private Dialog popupDialog;
    private ImageButton backButton;
    private ImageView compassIcon;
    private ImageView arrowImage;
    private ImageView alertImage;
    private RelativeLayout rootLayout;
    private DragFloatActionView dragActionView;
    private TaskBean task;
    private boolean animateDisappear;
    private boolean compassClicked;
    private OnTaskDetailListener taskDetailListener;
    private boolean isPlotShown;
    private boolean isSubmitting;
    private boolean isFinishPending;
    private boolean isParamsSet;
    private boolean answerSubmitting;
    private boolean answering;
    private ImageView stampView;
    private SparseArray<PointF> pointerPositions = new SparseArray<>();
    private boolean isAnswerShowing = false;

    public void setOnTaskDetailListener(OnTaskDetailListener listener) {
        this.taskDetailListener = listener;
    }

    /**
     * Every call resets the plot, submit and finish flags. The task and answering state change
     * only when the first argument is a TaskBean, and animateDisappear keeps its earlier value
     * unless a Boolean is given second.
     */
    @Override
    public void setParameters(Object... args) {
        this.isParamsSet = true;
        this.compassClicked = false;
        this.isPlotShown = false;
        this.isSubmitting = false;
        this.isFinishPending = false;
        if (args.length > 0 && args[0] instanceof TaskBean) {
            this.task = (TaskBean) args[0];
            this.answering = false;
        }

        if (args.length > 1 && args[1] instanceof Boolean) {
            this.animateDisappear = (Boolean) args[1];
        }

    }

    @Override
    public void onSuccess(String response, String url, int code) {
        super.onSuccess(response, url, code);
        if (url.startsWith("api/mobile/base-tasks/recordTips")) {
            // The tip content, score and avatar come from the task's own tips JSON. The response
            // provides only the code and message.
            String tips = this.task.getTips();
            if (!StringUtils.isEmpty(tips)) {
                try {
                    JSONObject object = new JSONObject(response);
                    int result = object.optInt("code");
                    String msg = object.optString("message");
                    JSONObject obj = new JSONObject(tips);
                    int score = obj.optInt("score");
                    String content = obj.optString("content");
                    String avater = obj.optString("avatar");
                    // Code 0 shows a confirm dialog with the score. Codes 200 and -100 show the
                    // content without a score. Any other code shows the server message as a toast.
                    if (result == 0) {
                        BasePopupView bpv = PopupUtils.tipConfirmDialog(this.getActivity(), 1, this.getTrip(), score, CommonUtil.getImagePath(avater, null, -1), content);
                        TextView confirm = bpv.getPopupContentView().findViewById(R.id.tv_tip_confirm);
                        confirm.setOnClickListener((view) -> {
                            bpv.dismiss();
                        });
                        TextView cancel = bpv.getPopupContentView().findViewById(R.id.tv_tip_cancel);
                        cancel.setOnClickListener((view) -> {
                            bpv.dismiss();
                        });
                    } else if (result != 200 && result != -100) {
                        ToastHelper.showCenterToast(msg);
                    } else {
                        PopupUtils.tipContentDialog(this.getActivity(), 1, this.getTrip(), CommonUtil.getImagePath(avater, null, -1), content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (url.startsWith("api/mobile/base-task-finishstatus")) {
            // The literal body "null" is treated the same as an empty body and ignored.
            if (response != null && !"null".equals(response) && !"".equals(response)) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing status counts as 1, which asks the server for the next story.
                    // Status 0 opens the returned story. Status -1 only closes a dialog that is
                    // still showing.
                    long status = object.optLong("status", 1L);
                    if (status == 0L) {
                        String storyId = object.optString("storyId", "");
                        this.checkPlotInfo(true, storyId);
                    } else if (status == 1L) {
                        HttpRequestHelper.getInstance().getTaskStoryGo(this.getTrip().getId(), this.getMyTeam().getId(), this);
                    } else if (status == -1L && this.dialog != null && this.dialog.isShowing()) {
                        this.dialog.dismiss();
                        this.dialog = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            try {
                JSONObject object = new JSONObject(response);
                // Any status other than 0, and any unparsable body, is handled as "no plot" so the
                // task flow continues.
                if (object.optLong("status", 1L) == 0L) {
                    String storyId = object.optString("storyId", "");
                    this.checkPlotInfo(true, storyId);
                } else {
                    this.plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            } catch (JSONException e) {
                this.plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject responseJSONObject = new JSONObject(response);
                // optInt returns 0 when errorCode is missing, so a response without that field is
                // treated as success.
                if (responseJSONObject.optInt("errorCode") == 0) {
                    this.playDisappearThenHide();
                    if (this.mFragmentAppearListener != null) {
                        this.mFragmentAppearListener.requestMapRefresh();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/userAnswer")) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                int i = 0;
                // Every FINISH or INGORE entry hides the page, so a list with several such entries
                // calls playDisappearThenHide several times.
                for (int length = jsonArray.length(); i < length; i++) {
                    String result = jsonArray.getJSONObject(i).optString("taskResult");
                    if ("FINISH".equalsIgnoreCase(result) || "INGORE".equalsIgnoreCase(result)) {
                        this.playDisappearThenHide();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/clientCheckTask")) {
            // The submit lock is released and the timer restarted before parsing, so a malformed
            // response still leaves the screen answerable.
            this.answerSubmitting = false;
            if (this.taskDetailListener != null) {
                this.taskDetailListener.onTimerStart();
            }

            try {
                JSONObject resultObject = new JSONObject(response);
                String storyId = resultObject.optString("storyId");
                int score = resultObject.optInt("score");
                String result = resultObject.optString("taskResult");
                int errorCode = resultObject.optInt("errorCode");
                // A team that no longer exists ends handling here. No equipment, status or dialog
                // below is applied.
                if (errorCode == -1) {
                    ToastHelper.showCenterToast(this.getString(R.string.team_dismiss_intrip_msg));
                    this.mFragmentAppearListener.requestGoBackToMainActivity();
                    return;
                }

                // Equipment granted by the answer is added before the result is evaluated,
                // whatever the result turns out to be.
                JSONArray equip = resultObject.optJSONArray("equipFromTripTeamTask");
                if (equip != null) {
                    for (int i = 0; i < equip.length(); i++) {
                        JSONObject obj = (JSONObject) equip.get(i);
                        if (obj != null) {
                            MessageTeamBean.ActionBean value = TasktourApplication.h().fromJson(obj.toString(), MessageTeamBean.ActionBean.class);
                            this.addANewEquip(value);
                        }
                    }
                }

                if (resultObject.has("finishedCons")) {
                    JSONArray finishedCons = resultObject.optJSONArray("finishedCons");
                    if (finishedCons != null && finishedCons.length() > 0) {
                        TripBean trip = this.getTrip();
                        if (trip != null && trip.getLtWipNotLimit()) {
                            LocationTaskBean currentLocationTask = this.getCurrentLocationTask();
                            if (currentLocationTask != null) {
                                int baseTaskCount = currentLocationTask.getTriggerMode();
                                // Only trips with ltWipNotLimit and a location task whose trigger
                                // mode is 1 or 2 return to the map. The 500 ms delay lets the
                                // result handling below run first.
                                if (baseTaskCount == 1 || baseTaskCount == 2) {
                                    (new Handler()).postDelayed(() -> {
                                        if (this.mFragmentAppearListener != null) {
                                            this.mFragmentAppearListener.requestAppear("map", false, true);
                                        }
                                    }, 500L);
                                }
                            }
                        }
                    }
                }

                // An "overswer" result is rewritten to "finish" here, so every check below treats
                // it as a finished task, including the pre-task location switch.
                if ("overswer".equalsIgnoreCase(result)) {
                    result = "finish";
                }

                // After a finished or skipped pre-task, the current location task becomes the
                // trip's entry whose id equals this task's own location task id. If no entry
                // matches, the current one stays unchanged.
                if (this.task.isPreTask && ("finish".equalsIgnoreCase(result) || "ingore".equalsIgnoreCase(result))) {
                    List<LocationTaskBean> locationTaskBean = this.getTrip().getLocationTasks();
                    if (locationTaskBean != null && locationTaskBean.size() != 0) {
                        Iterator<LocationTaskBean> iterator = locationTaskBean.iterator();

                        while (iterator.hasNext()) {
                            LocationTaskBean lt = iterator.next();
                            if (lt.getId() == this.task.getMyLocationTaskId()) {
                                GameActivity.setCurrentLocationTask(lt);
                                break;
                            }
                        }
                    }
                }

                if ("error".equalsIgnoreCase(result)) {
                    if ("SELECTION".equals(this.task.type)) {
                        this.clearDragItemList();
                    }

                    if ("SELECTIONQA".equals(this.task.type)) {
                        this.resetQASelection();
                        this.updateQaSelectedViewList(null);
                    }

                    // The grid is reset only while it is visible.
                    if ("DIFF".equals(this.task.type) && this.radioGrid.getVisibility() == View.VISIBLE) {
                        this.radioGrid.resetAllItem();
                    }

                    // On a wrong answer with an alert, the device shakes and the dialog shows the
                    // score 200 ms later. Without an alert, the dialog shows a score of 0 and is
                    // posted for the next main-loop pass.
                    if (this.isShowAlert(false, storyId)) {
                        this.shake();
                        this.alertImage.postDelayed(() -> {
                            this.showAnswerResultDialog(false, score, UserInfoBean.getMyInfo().firstName, false, storyId, null, true);
                        }, 200L);
                    } else {
                        new Handler().postDelayed(() -> {
                            this.showAnswerResultDialog(false, 0L, UserInfoBean.getMyInfo().firstName, false, storyId, null, true);
                        }, 0L);
                    }

                    // Cleared so the player can answer again after an error.
                    this.answering = false;
                } else if ("finish".equalsIgnoreCase(result)) {
                    if (this.getTrip().getSyncUpload() == 1 && ("NEWAR".equalsIgnoreCase(this.task.type) || "AR".equalsIgnoreCase(this.task.type))) {
                        String trailFilePath;
                        if (this.getTrip() == null) {
                            trailFilePath = "0";
                        } else {
                            trailFilePath = String.valueOf(this.getTrip().getMyTripModelId());
                        }

                        // The recording is expected at Captures/<trip model id>/<task id>.mp4. If
                        // the trip is null, "0" is used as the folder name.
                        String filePath = this.mActivity.getExternalFilesDir("Captures").getPath() + "/" + trailFilePath + "/" + this.task.getId() + ".mp4";
                        if (FileUtils.s(filePath)) {
                            // A timestamp is appended so the file being uploaded gets a unique
                            // name. For example, task 42 gives "42_1700000000000.mp4". If the
                            // rename fails, the original path is uploaded instead.
                            String rename = this.task.getId() + "_" + System.currentTimeMillis() + ".mp4";
                            if (FileUtils.rename(filePath, rename)) {
                                filePath = this.mActivity.getExternalFilesDir("Captures").getPath() + "/" + trailFilePath + "/" + rename;
                            }

                            Intent intent = new Intent(this.mActivity, UploadARRecordFileService.class);
                            intent.putExtra("filePath", filePath);
                            intent.putExtra("tripId", this.getTrip().getId());
                            intent.putExtra("teamId", this.getMyTeam().getId());
                            intent.putExtra("taskId", this.task.getId());
                            intent.putExtra("ossUrl", this.getTrip().getOssUrl());
                            intent.putExtra("endPoint", this.getTrip().getEndPoint());
                            intent.putExtra("bucketName", this.getTrip().getBucketName());
                            this.mActivity.startService(intent);
                        }
                    }

                    // The status is set before the dialog or plot opens, so handlers triggered
                    // from them already see the task as finished.
                    this.task.setStatus("finish");
                    if (this.isShowAlert(true, storyId)) {
                        this.showAnswerResultDialog(true, score, UserInfoBean.getMyInfo().firstName, false, storyId, null, false);
                    } else {
                        this.checkPlotInfo(true, storyId);
                    }
                } else if ("overswer".equalsIgnoreCase(result)) {
                    ToastHelper.showCenterToast(this.getString(R.string.exceeded_number_answers));
                    this.answering = false;
                    this.playDisappearThenHide();
                    this.task.setStatus("finish");
                } else if ("ingore".equalsIgnoreCase(result)) {
                    this.task.setStatus("ingore");
                    String skipShowStoryId = this.task.getSkipShowStoryId();
                    // A skip story id other than "-1" shows that story and ends handling. The
                    // content-mode logic below runs only when there is no such story.
                    if (!"-1".equals(skipShowStoryId)) {
                        if (this.isShowAlert(true, skipShowStoryId)) {
                            this.showAnswerResultDialog(true, 0L, UserInfoBean.getMyInfo().firstName, true, skipShowStoryId, null, false);
                        } else {
                            this.checkPlotInfo(true, skipShowStoryId);
                        }
                        return;
                    }

                    if (this.getCurrentLocationTask() != null) {
                        int nextContentMode = this.getCurrentLocationTask().getContentMode();
                        // Modes 0 and 1 close this page. Modes 2 and 3 load the next base task of
                        // the same location. For any other mode nothing happens and answering
                        // stays set.
                        switch (nextContentMode) {
                            case 0:
                            case 1:
                                this.answering = false;
                                this.playDisappearThenHide();
                                break;
                            case 2:
                            case 3:
                                this.answering = false;
                                if (this.getTrip() != null && this.getMyTeam() != null) {
                                    HttpRequestHelper.getInstance().getNextBaseTask(this.getTrip(), this.getCurrentLocationTask().getId(), this.getMyTeam(), this.networkCallback);
                                } else {
                                    ToastHelper.showCenterToast(this.getString(R.string.line_info_error_back_retry));
                                }
                                break;
                        }
                    } else {
                        this.answering = false;
                        this.playDisappearThenHide();
                    }
                } else if ("trip-finish".equalsIgnoreCase(result)) {
                    this.answering = false;
                    // The two codes passed to onTripFinished tell a finished trip apart from an
                    // ended one.
                    this.mFragmentAppearListener.onTripFinished(10000);
                } else if ("trip-end".equalsIgnoreCase(result)) {
                    this.answering = false;
                    this.mFragmentAppearListener.onTripFinished(10003);
                } else if ("location_task_miss".equalsIgnoreCase(result)) {
                    this.answering = false;
                    this.mFragmentAppearListener.requestAppear("map", false, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (task != null && "STAMP".equals(task.getType())) {
            int action = event.getActionMasked();
            int pointerIndex = event.getActionIndex();
            int pointerId = event.getPointerId(pointerIndex);
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:

                    // 新的触点按下
                    pointerPositions.put(pointerId, new PointF(x, y));
                    break;
                case MotionEvent.ACTION_MOVE:

                    // 更新所有触点位置
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int id = event.getPointerId(i);
                        PointF pos = pointerPositions.get(id);
                        // Only pointers recorded at their down event are moved. Unknown ids are
                        // ignored rather than added.
                        if (pos != null) {
                            pos.set(event.getX(i), event.getY(i));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // 触点抬起或取消
                    pointerPositions.clear();
                    // Lifting the last finger or cancelling re-arms the stamp check for the next
                    // press.
                    isAnswerShowing = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:

                    // 单个触点抬起
                    pointerPositions.remove(pointerId);
                    break;
            }

            // The pattern is parsed again on every touch event. An answer check starts only when
            // exactly as many fingers are down as the pattern has points and no check is already
            // running for this press.
            List<PointF> allPoints = PointPatternUtils.parsePoints(mActivity, task.qaSelection);
            if (pointerPositions.size() == allPoints.size() && !isAnswerShowing) {
                // Set before any check so that further move events with the same finger count do
                // not submit again. It is cleared only when the last finger lifts or the gesture
                // is cancelled, on a shape mismatch, or on the permission failure below.
                isAnswerShowing = true;
                if (!canIAnswer()) {
                    // Cleared again, so every later event with the matching finger count shows
                    // this toast once more.
                    isAnswerShowing = false;
                    ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                    return;
                }

                if (PointPatternUtils.isSameShape(allPoints, PointPatternUtils.toList(pointerPositions))) {
                    pointerPositions.clear();
                    SkinResourceLoader.setSkinImage(stampView, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getStampUi().getStampSelectedPath());
                    SoundManager.getInstance(mActivity).playSoundId(34);
                    Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                    try {
                        JSONObject answer = new JSONObject(task.getAnswer());
                        JSONArray array = answer.optJSONArray("qaList");
                        if (array != null && array.length() > 0) {
                            JSONObject obj = (JSONObject) array.get(0);
                            // Only the first qaList entry is sent. If qaList is missing or empty,
                            // nothing is submitted and isAnswerShowing stays set until the fingers
                            // lift.
                            checkAnswer(obj.optString("answer"), false, getFirstStoryId(true));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    isAnswerShowing = false;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        // Only appear mode 1 continues the flow. answering is cleared even when no appear listener
        // is set.
        if (event.getAppearMode() == 1) {
            this.answering = false;
            if (this.mFragmentAppearListener != null) {
                // A pre-task refreshes the map and closes this page. Otherwise the current
                // location task's content mode decides the next step, the same way as for a
                // skipped task.
                if (this.task.getIsPreTask()) {
                    this.mFragmentAppearListener.requestMapRefresh();
                    this.playDisappearThenHide();
                } else if (this.getCurrentLocationTask() != null) {
                    int contentMode = this.getCurrentLocationTask().getContentMode();
                    switch (contentMode) {
                        case 0:
                        case 1:
                            // Modes 0 and 1 announce the finished task on the bus before closing
                            // this page.
                            EventBus.getDefault().post(new TaskFinishEvent(this.task.getId()));
                            this.playDisappearThenHide();
                            break;
                        case 2:
                        case 3:
                            if (this.getTrip() != null && this.getMyTeam() != null) {
                                HttpRequestHelper.getInstance().getNextBaseTask(this.getTrip(), this.getCurrentLocationTask().getId(), this.getMyTeam(), this.networkCallback);
                            } else {
                                ToastHelper.showCenterToast(this.getString(R.string.line_info_error_back_retry));
                            }
                            break;
                    }
                } else {
                    // Without a current location task the flow cannot continue, so only an error
                    // toast is shown.
                    ToastHelper.showCenterToast(this.getString(R.string.location_info_error_back_retry));
                }
            }
        }
    }

}
