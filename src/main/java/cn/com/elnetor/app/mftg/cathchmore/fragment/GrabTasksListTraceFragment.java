/*
 * Shows the tasks of the current location point in rows of three, backed by a server status
 * request whose result replaces the cached task table and drives the grid. getData and
 * checkCurrentTask send the request, and onSuccess routes each reply by URL prefix: the task list
 * goes through setTaskList, which sorts and pads it into groups of three, and follow-up requests
 * fetch story navigation or the location score. Unlocked STORY tasks are kept out of the grid and
 * queued in plotTaskList. That queue feeds autoJumpUnlockPlotTask, which pops one story dialog at
 * a time and is re-entered through the EventBus plotFinishOrNoPlot handler. init registers with
 * EventBus and onDestroy unregisters.
 */
package cn.com.elnetor.app.mftg.cathchmore.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.view.game.TraceThreeTasksView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.mftg.view.plot.Story;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import app.net.RequestHelper;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrabTasksListTraceFragment extends BaseGameFragment {

    /**
     * Applied to every three-task row; rows that exist when it is set get it in
     * setOnTaskSelectListener, rows built later get it in set3TasksView.
     */
    private OnTaskSelectListener mListener;

    private LinearLayout container_layer;
    private TextView tv_tasks_list_location_name;
    /**
     * The padded list that is on screen; after setTaskList its length is a multiple of three, and
     * the story-go reply searches it for the task to open.
     */
    private List<TaskBean> tasksList;
    /**
     * False until the first successful list reply; that reply requests story navigation, and later
     * replies request the location score instead.
     */
    private boolean isTaskStoryGo = false;
    /**
     * Last idAndStatusData array; its length is compared with the location's task count to decide
     * whether to request the location score.
     */
    private JSONArray statusArry;
    /**
     * Set by checkCurrentTask; if the next status reply contains its id, the task detail view is
     * asked to disappear, then it is cleared.
     */
    private TaskBean mTaskBean;
    /**
     * Queue of unlocked STORY tasks waiting for a dialog; created lazily in setTaskList, so it is
     * null before the first list is processed.
     */
    private List<TaskBean> plotTaskList;
    /**
     * Tasks whose story dialog has already been launched, so neither setTaskList nor
     * autoJumpUnlockPlotTask queues or shows them again.
     */
    private List<TaskBean> alreadyPlotTaskList = new LinkedList<>();

    public GrabTasksListTraceFragment() {
        GAME_VIEW_TAG = "grab_trace_task_list";
    }

    private void autoJumpUnlockPlotTask() {
        // Nothing is shown for a missing or finished location point.
        if (getCurrentLocationTask() == null || getCurrentLocationTask().isFinished()) {
            return;
        }

        // With no story task left that is not finish or ingore (including a null or empty queue),
        // the list is reloaded from the server instead of showing a dialog.
        if (!isHasCanPlotTask()) {
            getData();
            return;
        }

        if (plotTaskList == null || plotTaskList.size() <= 0) return;

        // Drop tasks already shown; if that empties the queue the method returns without
        // reloading.
        Iterator<TaskBean> iterator = plotTaskList.iterator();
        while (iterator.hasNext()) {
            TaskBean taskBean = iterator.next();
            if (alreadyPlotTaskList.contains(taskBean)) {
                iterator.remove();
            }
        }

        if (plotTaskList.size() <= 0) return;

        // Unlocked tasks come first, then ascending seq; e.g. an unlocked task with seq 5 sorts
        // ahead of a locked one with seq 2.
        Collections.sort(plotTaskList, new Comparator<TaskBean>() {
            @Override
            public int compare(TaskBean lhs, TaskBean rhs) {

                if ("unlock".equalsIgnoreCase(lhs.status) && !"unlock".equalsIgnoreCase(rhs.status)) {
                    return -1;
                } else if (!"unlock".equalsIgnoreCase(lhs.status) && "unlock".equalsIgnoreCase(rhs.status)) {
                    return 1;
                } else {
                    return lhs.getSeq() - rhs.getSeq();
                }

            }
        });

        TaskBean taskBean = plotTaskList.get(0);
        // Recorded before the dialog is shown, so a later event or list refresh cannot launch the
        // same story twice.
        if (!alreadyPlotTaskList.contains(taskBean)) alreadyPlotTaskList.add(taskBean);
        jumpAlonePlot(taskBean);
    }

    /**
     * 剧情任务列表中是否还有未完成的任务
     */
    private boolean isHasCanPlotTask() {
        // A null or empty queue counts as nothing left to play.
        if (plotTaskList == null) return false;
        if (plotTaskList.size() == 0) return false;
        boolean hasCanPlot = false;
        for (TaskBean taskBean : plotTaskList) {
            // Any status other than finish or ingore (compared ignoring case) means the story can
            // still be played.
            if (!taskBean.status.equalsIgnoreCase("finish") && !taskBean.status.equalsIgnoreCase("ingore")) {
                hasCanPlot = true;
                break;
            }
        }
        return hasCanPlot;
    }

    /**
     * 判断故事情节弹框是否正显示
     */
    private boolean isShowPlotDialog() {
        // True only when a fragment with this tag is found, added and visible; a found but hidden
        // or detached one counts as not showing.
        Fragment plotDialogFragment = getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (plotDialogFragment == null) {
            return false;
        }

        if (plotDialogFragment.isAdded()) {
            if (plotDialogFragment.isVisible()) return true;
        } else {
            return false;
        }
        return false;
    }

    private void jumpAlonePlot(TaskBean taskBean) {
        // Finished or ignored stories are skipped, so a queued task that changed status in the
        // meantime shows nothing.
        if (taskBean.status.equalsIgnoreCase("finish") || taskBean.status.equalsIgnoreCase("ingore"))
            return;

        String storyContent = taskBean.getStoryInfo();
        // The story JSON is parsed with Gson; only the first Ra entry is used, and with no entries
        // no dialog appears.
        PlotBean plotBean = new Gson().fromJson(storyContent, PlotBean.class);
        List<PlotBean.Ra> raStory = plotBean.getRa();
        if (raStory != null && raStory.size() > 0) {
            List<Story.Storys> stroys = raStory.get(0).getStorys();
            String storyId = raStory.get(0).getStoryId();

            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(
                    stroys,
                    getTrip(),
                    getMyTeam(),
                    getCurrentLocationTask(),
                    taskBean,
                    storyId,
                    2,
                    3,
                    true,
                    mFragmentAppearListener,
                    getParentFragmentManager()
            );

            // Posting defers the show to a later message on the current thread's looper instead of
            // running it inside the current call.
            new Handler().post(() -> {
                plotDialogFragment.show(getParentFragmentManager(), "PlotDialogFragment");
            });
        }
    }

    public static GrabTasksListTraceFragment newInstance() {
        return new GrabTasksListTraceFragment();
    }

    /**
     * Turns the status-updated task list into the grid, fills the story queue and may start a
     * story dialog; the passed list is changed in place and kept as tasksList.
     */
    private void setTaskList(List<TaskBean> list) {
        // For a finished location point the grid keeps only finish or ingore tasks that are not
        // STORY; every other task is dropped.
        if (getCurrentLocationTask() != null && getCurrentLocationTask().isFinished()) {
            List<TaskBean> removeTaskBeen = new ArrayList<>();
            for (TaskBean taskBean : list) {
                if ("finish".equalsIgnoreCase(taskBean.status) || "ingore".equalsIgnoreCase(taskBean.status)) {
                    if (!"STORY".equals(taskBean.type)) {
                        removeTaskBeen.add(taskBean);
                    }
                }
            }
            list.clear();
            list.addAll(removeTaskBeen);
        } else {//未完成
            if (plotTaskList == null) plotTaskList = new LinkedList<>();
            Iterator<TaskBean> iterator = list.iterator();
            while (iterator.hasNext()) {
                TaskBean task = iterator.next();
                // An unlocked STORY task not yet queued or shown is queued, except while a story
                // dialog is visible.
                if ("STORY".equals(task.type) && "unlock".equalsIgnoreCase(task.status) && !plotTaskList.contains(task) && !alreadyPlotTaskList.contains(task)) {
                    Fragment plotDialogFragment = getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
                    if (plotDialogFragment != null && plotDialogFragment.isAdded()) {
                        if (!plotDialogFragment.isVisible()) {
                            plotTaskList.add(task);
                        }
                    } else {
                        plotTaskList.add(task);
                    }
                }
                // Every STORY task is removed from the grid whether or not it was queued.
                if ("STORY".equals(task.type)) {
                    iterator.remove();
                }
            }
        }

        // Pre-tasks first, then ascending seq, then ascending id for equal seq.
        Collections.sort(list, new Comparator<TaskBean>() {
            @Override
            public int compare(final TaskBean object1, final TaskBean object2) {
                if (object1.isPreTask && !object2.isPreTask) return -1;
                if (object2.isPreTask && !object1.isPreTask) return 1;
                if (object1.getSeq() == object2.getSeq()) {
                    return (int) (object1.getId() - object2.getId());
                }
                return object1.getSeq() - object2.getSeq();
            }
        });

        // Lists of 4 or 5 get placeholders at index 2 until they reach 6; e.g. four tasks become
        // t0, t1, P, P, t2, t3, and five become t0, t1, P, t2, t3, t4.
        while (list.size() > 3 && list.size() < 6) {
            list.add(2, new TaskBean(true));
        }
        this.tasksList = list;

        // With no grid task and no playable story the old rows are left untouched.
        if (this.tasksList.size() == 0 && !isHasCanPlotTask()) return;

        // 放置占位view
        if (this.tasksList.size() % 3 == 1) {
            // A remainder of one puts a placeholder before and after the last task; e.g. one task
            // becomes P, t0, P, and seven become t0..t5, P, t6, P.
            this.tasksList.add(this.tasksList.size() - 1, new TaskBean(true));
            this.tasksList.add(new TaskBean(true));
        } else if (this.tasksList.size() % 3 == 2) {
            // A remainder of two gets one placeholder appended; e.g. two tasks become t0, t1, P.
            this.tasksList.add(new TaskBean(true));
        }
        int groupSize = this.tasksList.size() / 3;
        // Rows are rebuilt from scratch, one TraceThreeTasksView per group of three.
        container_layer.removeAllViews();
        for (int i = 0; i < groupSize; i++) {
            set3TasksView(i);
        }

        if (container_layer.getChildCount() > groupSize && groupSize > 0) {
            // 显示正确个数的三个组合item
            for (int i = 0; i < container_layer.getChildCount(); i++) {
                View v = container_layer.getChildAt(i);
                if (i < groupSize) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        }

        //还有未完成的剧情任务，判断是否需要自动展示
        if (isHasCanPlotTask()) {
            // Uses the same path as a mode-2 plot event, so a waiting story opens once no dialog
            // is visible.
            plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(2));
        }

    }

    /**
     * Fills row idex with tasks 3*idex to 3*idex+2, e.g. row 1 gets items 3, 4 and 5; the padding
     * in setTaskList keeps these indexes in range.
     */
    private void set3TasksView(int idex) {
        TraceThreeTasksView _3tasksView;
        // An existing child at this index is reused; otherwise a new row is inflated and appended.
        if (idex < container_layer.getChildCount()) {
            _3tasksView = (TraceThreeTasksView) container_layer.getChildAt(idex);
        } else {
            _3tasksView = (TraceThreeTasksView) LayoutInflater.from(getContext())
                    .inflate(R.layout.trace_item_3_tasks, null);
            container_layer.addView(_3tasksView);
        }
        if (getTrip() != null) {
            _3tasksView.setTimeRace(getTrip().isTimeRace());
        }
        _3tasksView.setTasks(tasksList.get(3 * idex), tasksList.get(3 * idex + 1),
                tasksList.get(3 * idex + 2));
        if (mListener != null) {
            _3tasksView.setOnTaskSelectListener(mActivity, mListener);
        }
    }

    public void setOnTaskSelectListener(OnTaskSelectListener listener) {
        mListener = listener;

        // Rows already on screen get the listener now; if the view is not created yet, init and
        // set3TasksView apply it later.
        if (container_layer != null) {
            for (int i = 0; i < container_layer.getChildCount(); i++) {
                View v = container_layer.getChildAt(i);
                if (v instanceof TraceThreeTasksView) {
                    TraceThreeTasksView c = (TraceThreeTasksView) v;
                    c.setOnTaskSelectListener(mActivity, mListener);
                }
            }
        }

    }

    @Override
    protected void getData() {
        super.getData();
        LocationTaskBean curTaskPoint = getCurrentLocationTask();
        // Nothing is requested until the view, trip, location point and default team id exist and
        // the fragment is showing.
        if (rootView == null || getTrip() == null || curTaskPoint == null || getDefaultTeamId() == null || !isShowing()) return;

        // An empty in-memory task list is filled from the local database before the update date is
        // read.
        if (curTaskPoint.hasTasks == null || curTaskPoint.hasTasks.size() == 0) {
            curTaskPoint.hasTasks = DBManager.getInsatance()
                    .getAllTaskesByLocationTaskId(curTaskPoint.getId());
        }

        long dbMaxLtUpdateDate = 0;
        String tripId = String.valueOf(getTrip().getId());
        String locale = LocaleUtils.getLocaleCode();
        MMKV mmkv = MMKV.mmkvWithID("tripLanguage");
        String oldLocale = mmkv.decodeString(tripId);
        // A missing or different stored locale for this trip counts as changed, and then 0 is sent
        // instead of the cached update date.
        boolean isLocaleChanged = StringUtils.isEmpty(oldLocale) || !oldLocale.equalsIgnoreCase(locale);
        if (!isLocaleChanged && (curTaskPoint.hasTasks != null && !curTaskPoint.hasTasks.isEmpty())) {
            // Every task saved from one reply gets the same update date, so the first task's date
            // stands for the whole list.
            long ltUpdateDate = curTaskPoint.hasTasks.get(0).getLtupdateDate();
            dbMaxLtUpdateDate = ltUpdateDate;
        }
        // The current locale is stored once the status request succeeds, so the next call compares
        // against it.

        // 提交拿到任务列表并获取对应状态
        RequestHelper.getInstance()
                .getBaseTasksStatus(getTrip(), curTaskPoint.getId(), getMyTeam(), dbMaxLtUpdateDate, this);

        // The location name is shown only for time-race trips.
        if (getTrip().isTimeRace()) {
            tv_tasks_list_location_name.setVisibility(View.VISIBLE);
            tv_tasks_list_location_name.setText(curTaskPoint.getTitle());
        } else {
            tv_tasks_list_location_name.setVisibility(View.GONE);
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        if (getCurrentLocationTask() != null && getTrip() != null && getMyTeam() != null) {
            // Back exits the point when it is unfinished and the trip does not lift the
            // work-in-progress limit, or when the user is not team leader; otherwise it is a
            // normal back.
            if ((!getCurrentLocationTask().isFinished() && !getTrip().getLtWipNotLimit()) || !getMyTeam().amILeader()) {
                mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
            } else {
                mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
            }
            mTopBarInfo.title = getCurrentLocationTask().getTitle();
        }
        return mTopBarInfo;
    }

    /**
     * Re-requests the list with the selected task's own update date; when the reply lists that
     * task's id, the detail view is closed.
     */
    public void checkCurrentTask(TaskBean taskBean) {
        if (taskBean != null && getTrip() != null && getDefaultTeamId() != null && getCurrentLocationTask() != null) {
            mTaskBean = taskBean;
            long dbMaxLtUpdateDate = taskBean.getLtupdateDate();
            RequestHelper.getInstance()
                    .getBaseTasksStatus(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), dbMaxLtUpdateDate, this);
        }
    }

    @Override
    public void onSuccess(String result, String url, int tag) {
        super.onSuccess(result, url, tag);
        // Status 0 opens the detail view for the returned taskId if it is in the grid; another
        // status, or an empty or "null" result, may request the location score.
        if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            if (result != null && !"null".equals(result) && !"".equals(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    long status = jsonObject.optLong("status", 1);
                    if (status == 0) {
                        //弹出一新新的任务
                        long newTaskId = jsonObject.optLong("taskId", 0);

                        for (TaskBean task : tasksList) {
                            if (newTaskId == task.getId()) {
                                mFragmentAppearListener
                                        .requestAppear("grab_task_trace_detail", true, false, task);
                                break;
                            }
                        }
                    } else {
                        if ((getCurrentLocationTask() != null && !getCurrentLocationTask().isLocationtaskFinish())) {
                            // The score is requested only when the point is not finished and the
                            // status array has as many entries as the point has tasks.
                            if (statusArry != null && statusArry.length() == getCurrentLocationTask().hasTasks.size()) {
                                //刷新地点任务信息
                                RequestHelper.getInstance()
                                        .getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if ((getCurrentLocationTask() != null && !getCurrentLocationTask().isLocationtaskFinish())) {
                    if (statusArry != null && statusArry.length() == getCurrentLocationTask().hasTasks.size()) {
                        //刷新地点任务信息
                        RequestHelper.getInstance()
                                .getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                    }
                }
            }
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // errorCode 0 reports completion with the score from the message field and the
                // server description, or the default text when empty, then clears the rows; both
                // happen only when a listener is set.
                int errcode = jsonObject.optInt("errorCode");
                String finishDesc = jsonObject.optString("finishDesc", "");
                if (errcode == 0) {
                    int incomeScore = jsonObject.optInt("message");
                    if (mListener != null) {
                        String showFinishDesc = StringUtils.isEmpty(finishDesc) ? getString(R.string.task_complete) : finishDesc;

                        mListener.onLocationFinished(getCurrentLocationTask(), showFinishDesc, incomeScore);
                        container_layer.removeAllViews();
                    }
                } else if (errcode == -1) {
                    if (getCurrentLocationTask() != null) {
                        if (getCurrentLocationTask().isLocationtaskFinish()) {
                            disappear();
                            if (mFragmentAppearListener != null) {
                                mFragmentAppearListener.requestMapRefresh();
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/listAndStatus")) {
            try {

                // Without a location point or trip the reply is discarded with a toast.
                if (getCurrentLocationTask() == null || getTrip() == null) {
                    XToastUtil.showTraceTextToast(mActivity, getString(R.string.request_point_data_fail));
                    return;
                }
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -1);
                if (code == 0) {
                    LongSparseArray<String> idTaskMap = new LongSparseArray<>();
                    long updateDate = 0;
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    if (dataJson != null) {
                        // The locale is stored here so the next getData can tell whether it
                        // changed.
                        MMKV.mmkvWithID("tripLanguage").putString(String.valueOf(getTrip().getId()), LocaleUtils.getLocaleCode());
                        JSONArray taskJSONArray = dataJson.optJSONArray("list");
                        if (taskJSONArray != null && taskJSONArray.length() > 0) {
                            updateDate = dataJson.optLong("updateDate", 0);
                            List<TaskBean> taskBeanList = new ArrayList<>();

                            //保持task表内容最新，全删除替换
                            DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);

                            for (int i = 0; i < taskJSONArray.length(); i++) {

                                JSONObject taskJson = taskJSONArray.optJSONObject(i);
                                // optString turns whatever value was sent into its text, so these
                                // fields reach Gson as JSON strings rather than nested objects or
                                // numbers.
                                String arModel = taskJson.optString("arModel");
                                String newARModel = taskJson.optString("newARModel");
                                if (taskJson.has("arModel")) {
                                    taskJson.put("arModel", arModel);
                                }
                                if (taskJson.has("newARModel")) {
                                    taskJson.put("newARModel", newARModel);
                                }
                                TaskBean bean = TasktourApplication.getGson().fromJson(taskJson.toString(), TaskBean.class);
                                // Every task gets the reply's updateDate, which getData later
                                // reads back from the first task.
                                bean.setLtupdateDate(updateDate);
                                taskBeanList.add(bean);
                            }

                            DBManager.getInsatance().saveTaskes(taskBeanList);

                            if (getCurrentLocationTask() != null) {
                                getCurrentLocationTask().hasTasks = taskBeanList;
                            }
                        } else if (dataJson.has("emptyTasks") && dataJson.optBoolean("emptyTasks")) {
                            //任务为空
                            DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);
                            RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                            return;
                        }
                        //根据后端提供的任务id以及任务status，筛选最终的任务列表
                        statusArry = dataJson.optJSONArray("idAndStatusData");
                        if (statusArry != null) {
                            for (int i = 0; i < statusArry.length(); i++) {
                                JSONObject taskIdJson = statusArry.getJSONObject(i);
                                long id = taskIdJson.optLong("id", 0);
                                String status = taskIdJson.optString("status", "");
                                // Entries with id 0 or an empty status are left out of the map.
                                if (id != 0 && !StringUtils.isEmpty(status)) {
                                    idTaskMap.put(id, status);
                                }

                                if (mTaskBean != null && id == mTaskBean.getId()) {
                                    mFragmentAppearListener.requestDisappear("grab_task_trace_detail", true);
                                }
                            }
                            // Cleared after one status reply, so the detail view is closed at most
                            // once per checkCurrentTask.
                            mTaskBean = null;
                        }
                    } else {
                        XToastUtil.showTraceTextToast(mActivity, getString(R.string.request_data_empty));
                        return;
                    }

                    // The id-to-status map goes to the location point, and the list it returns
                    // becomes the grid.
                    setTaskList(getCurrentLocationTask().getAndUpdateTaskesStatus(idTaskMap));

                    if (!isTaskStoryGo) {
                        // Set even when the request is skipped because a story dialog is showing,
                        // so story navigation is tried only on the first reply.
                        isTaskStoryGo = true;

                        //如果当前正在显示剧情故事，不请求剧情
                        if (!isShowPlotDialog()) {
                            RequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
                        }
                    } else {
                        if (getCurrentLocationTask() != null && !getCurrentLocationTask().isLocationtaskFinish() && statusArry != null && statusArry
                                .length() == getCurrentLocationTask().hasTasks.size()) {
                            //刷新地点任务信息
                            RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                        }
                    }
                } else if (code == 10000) {
                    // Codes 10000 and 10003 are passed through unchanged to onTripFinished.
                    mFragmentAppearListener.onTripFinished(10000);

                } else if (code == 10003) {
                    mFragmentAppearListener.onTripFinished(10003);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBadNetwork(String url) {
        super.onBadNetwork(url);

        // Only the task-list request shows a toast here; other URLs rely on the base class.
        if (url.startsWith("api/mobile/base-tasks/listAndStatus")) {
            XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_fail));
        }
    }

    @Override
    public void onError(String message, String url, int actionId) {
        super.onError(message, url, actionId);

        if (url.startsWith("api/mobile/base-tasks/listAndStatus")) {
            XToastUtil.showTraceTextToast(mActivity, getString(R.string.server_request_error));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in init.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean handleBack() {
        if (getCurrentLocationTask() != null) {

            // A finished point always closes on back and consumes it.
            if (getCurrentLocationTask().isFinished()) {
                disappear();
                return true;
            }

            // Trigger mode 3 leaves back unhandled; any other mode closes the view and consumes
            // it.
            if (getCurrentLocationTask().getTriggerMode() == 3) {
                return false;
            } else {
                disappear();

                return true;
            }
        }

        // Without a location point back is not handled here.
        return false;
    }

    @Override
    public Animation appearAnimation() {
        // Both animations run for 300 ms.
        return AnimationHelper.createScaleDownAnimation(300);
    }

    @Override
    public Animation disappearAnimation() {
        return AnimationHelper.createScaleUpAnimation(300);
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trace_9_smalltasks, container, false);
        // Registered here so plotFinishOrNoPlot and userEquip receive events while the fragment
        // lives.
        EventBus.getDefault().register(this);
        container_layer = (LinearLayout) rootView.findViewById(R.id.container_layer);
        tv_tasks_list_location_name = (TextView) rootView.findViewById(R.id.tv_tasks_list_location_name);
        // Only rows already in the inflated layout get the listener here; rows added later get it
        // in set3TasksView.
        if (mListener != null) {
            for (int i = 0; i < container_layer.getChildCount(); i++) {
                View v = container_layer.getChildAt(i);
                if (v instanceof TraceThreeTasksView) {
                    TraceThreeTasksView c = (TraceThreeTasksView) v;
                    c.setOnTaskSelectListener(mActivity, mListener);
                }
            }
        }
        return rootView;
    }

    @Override
    public void setParameters(Object... parameters) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        // Only appear mode 2 is handled; while a story dialog is visible nothing happens,
        // otherwise the next story is tried.
        if (event.getAppearMode() != 2) return;
        Fragment plotDialogFragment = getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (plotDialogFragment == null) {
            autoJumpUnlockPlotTask();
            return;
        }
        if (plotDialogFragment.isAdded()) {
            if (plotDialogFragment.isVisible()) {
                return;
            } else {
                autoJumpUnlockPlotTask();
            }
        } else {
            autoJumpUnlockPlotTask();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment disappearFragment) {
        // Any DisappearFragment event acts like a back press on the host activity.
        mActivity.onBackPressed();
    }

}
