/*
 * Shows the current location's tasks as rows of three and keeps them in step with the server.
 * getData sends a list-and-status request. The listAndStatus reply replaces the stored TaskBeans,
 * maps each task id to its status and passes the updated list to setTaskList, which takes out
 * STORY tasks, sorts and pads the list and rebuilds the rows. Unlocked STORY tasks are queued in
 * plotTaskList and played one at a time in a PlotDialogFragment, driven by the plot event;
 * alreadyPlotTaskList keeps a task from being picked twice. Once the status array has as many
 * entries as the location has tasks and the location is unfinished, a score request follows, and
 * its reply reports the finish to the listener.
 */
package cn.com.elnetor.app.mftg.catchone.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import app.net.RequestHelper;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务墙
 *
 */
public class TasksListTraceFragment extends BaseGameFragment {
    private TextView tv_tasks_list_location_name;
    private LinearLayout container_layer;
    private OnTaskSelectListener mListener;
    /**
     * List shown on screen after setTaskList: sorted, with no STORY tasks, and padded with
     * TaskBean(true) placeholders so its size is a multiple of three; set3TasksView reads it three
     * entries at a time.
     */
    private List<TaskBean> tasksList;
    /**
     * Unlocked STORY tasks waiting to be played; created lazily in setTaskList, so null means
     * nothing was ever queued.
     */
    private List<TaskBean> plotTaskList;
    /**
     * STORY tasks already picked for playing, matched with contains; entries are only added here,
     * so each task is picked at most once per fragment instance.
     */
    private List<TaskBean> alreadyPlotTaskList = new LinkedList<>();
    /**
     * Task passed to checkCurrentTask; the next status reply that lists its id asks for the task
     * detail view to close, then the field is reset to null.
     */
    private TaskBean mTaskBean;
    /**
     * Set by the first successful status reply, so the story-go request is sent at most once;
     * later replies go straight to the score check.
     */
    private boolean isTaskStoryGo = false;

    public TasksListTraceFragment() {
        GAME_VIEW_TAG = "trace_task_list";
    }

    public static TasksListTraceFragment newInstance() {
        return new TasksListTraceFragment();
    }

    /**
     * Inflates the layout, registers for EventBus events (plot events and DisappearFragment) and
     * passes a listener that was set before inflation to every row view already in the layout;
     * rows inflated later get it in set3TasksView.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trace_9_smalltasks, container, false);
        EventBus.getDefault().register(this);
        container_layer = rootView.findViewById(R.id.container_layer);
        tv_tasks_list_location_name = rootView.findViewById(R.id.tv_tasks_list_location_name);
        if (mListener != null) {
            for (int i = 0; i < container_layer.getChildCount(); i++) {
                View v = container_layer.getChildAt(i);
                if (v instanceof TraceThreeTasksView) {
                    ((TraceThreeTasksView) v).setOnTaskSelectListener(mActivity, mListener);
                }
            }
        }
        return rootView;
    }

    @Override
    protected void getData() {
        super.getData();
        LocationTaskBean locationTaskBean = getCurrentLocationTask();
        if (rootView != null && getTrip() != null && locationTaskBean != null
                && getDefaultTeamId() != null && isShowing()) {
            // Falls back to the tasks stored in the database when the location holds none in
            // memory, so the update date below can be read from them.
            if (locationTaskBean.hasTasks == null || locationTaskBean.hasTasks.size() == 0) {
                locationTaskBean.hasTasks = DBManager.getInsatance().getAllTaskesByLocationTaskId(locationTaskBean.getId());
            }
            final String tripId = String.valueOf(getTrip().getId());
            final String currentLocale = LocaleUtils.getLocaleCode();
            // The locale the list was last loaded in is kept per trip id in the tripLanguage MMKV
            // store; when nothing is stored the locale counts as changed.
            final MMKV mmkv = MMKV.mmkvWithID("tripLanguage");
            final String oldTripLocale = mmkv.decodeString(tripId);
            boolean isLocaleChanged = true;
            if (!StringUtils.isEmpty(oldTripLocale)) {
                isLocaleChanged = !oldTripLocale.equalsIgnoreCase(currentLocale);
            }
            // 0 is sent when the locale changed or no tasks are known; otherwise the first task's
            // date is sent, which stands for all of them because the listAndStatus handler gives
            // every task of one reply the same date. Example: a list loaded in one language and
            // viewed now in another sends 0.
            long ltUpdateDate;
            if (isLocaleChanged || locationTaskBean.hasTasks == null || locationTaskBean.hasTasks.isEmpty()) {
                ltUpdateDate = 0;
            } else {
                ltUpdateDate = locationTaskBean.hasTasks.get(0).getLtupdateDate();
            }

            // The current locale is stored once the status request succeeds, so the next call
            // compares against it.
            RequestHelper.getInstance().getBaseTasksStatus(getTrip(), locationTaskBean.getId(), getMyTeam(), ltUpdateDate, this);
            // Time races show the location title above the rows; other trips hide it.
            if (getTrip().isTimeRace()) {
                tv_tasks_list_location_name.setVisibility(View.VISIBLE);
                tv_tasks_list_location_name.setText(locationTaskBean.getTitle());
            } else {
                tv_tasks_list_location_name.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The leader gets the normal back icon only when the location is finished or the trip's
        // LtWipNotLimit is set; every other case gets the exit icon. With no location, trip or
        // team, mTopBarInfo is returned as the base call left it.
        super.getTopBarInfo();
        if (getCurrentLocationTask() != null && getTrip() != null && getMyTeam() != null) {
            if (getCurrentLocationTask().isFinished() || getTrip().getLtWipNotLimit()) {
                if (getMyTeam().amILeader()) {
                    mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
                } else {
                    mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
                }
            } else {
                mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
            }
            mTopBarInfo.title = getCurrentLocationTask().getTitle();

            return mTopBarInfo;
        }

        return mTopBarInfo;
    }

    @Override
    public Animation appearAnimation() {
        // Both animations are created with the same argument, 300, scaling down on appear and up
        // on disappear.
        return AnimationHelper.createScaleDownAnimation(300);
    }

    @Override
    public Animation disappearAnimation() {
        return AnimationHelper.createScaleUpAnimation(300);
    }

    /**
     * Fills row index with entries index*3 to index*3+2, e.g. row 1 shows entries 3, 4 and 5, so
     * tasksList needs at least (index+1)*3 entries; setTaskList ensures this by padding. It reuses
     * an existing child when there is one, but setTaskList removes all rows first, so a call from
     * there always inflates a new row.
     */
    private void set3TasksView(int index) {
        TraceThreeTasksView view3Tasks;
        if (index < container_layer.getChildCount()) {
            view3Tasks = (TraceThreeTasksView) container_layer.getChildAt(index);
        } else {
            view3Tasks = (TraceThreeTasksView) LayoutInflater.from(getContext()).inflate(R.layout.trace_item_3_tasks, null);
            container_layer.addView(view3Tasks);
        }
        if (null != getTrip())
            view3Tasks.setTimeRace(getTrip().isTimeRace());
        view3Tasks.setTasks(tasksList.get(index * 3), tasksList.get(index * 3 + 1), tasksList.get(index * 3 + 2));

        if (mListener != null)
            view3Tasks.setOnTaskSelectListener(mActivity, mListener);
    }

    @Override
    public boolean handleBack() {
        // Closes and returns true when the location is finished or its trigger mode is not 3; an
        // unfinished location with trigger mode 3, or no location at all, returns false and leaves
        // the back press to the caller.
        if (getCurrentLocationTask() != null) {
            if (getCurrentLocationTask().isFinished()) {
                disappear();
                return true;
            } else {
                int triggerMode = getCurrentLocationTask().getTriggerMode();
                if (triggerMode == 3) {
                    return false;
                } else {
                    disappear();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onSuccess(String body, String path, int actionId) {
        // Replies are told apart by path prefix: story-go, location score, and task list with
        // status.
        super.onSuccess(body, path, actionId);
        if (path.startsWith("api/mobile/story/getTaskStoryGo")) {
            try {
                // An empty body or the text null means there is no story to go to and falls
                // through to the score check.
                if (body != null && !"null".equals(body) && !"".equals(body)) {

                    JSONObject jsonObject = new JSONObject(body);
                    // A missing status defaults to 1, so only an explicit 0 opens a task detail.
                    long status = jsonObject.optLong("status", 1);
                    if (status == 0) {
                        long taskId = jsonObject.optLong("taskId", 0L);
                        // tasksList holds no STORY tasks, so an id naming one finds no match and
                        // nothing opens.
                        for (TaskBean taskBean : tasksList) {
                            if (taskId == taskBean.getId()) {
                                mFragmentAppearListener.requestAppear("task_trace_detail", true, false, taskBean);
                                break;
                            }
                        }

                    } else if (getCurrentLocationTask() != null && !getCurrentLocationTask().isLocationtaskFinish() && statusArry != null && statusArry.length() == getCurrentLocationTask().hasTasks.size()) {
                        RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                    }
                } else if (getCurrentLocationTask() != null && !getCurrentLocationTask().isLocationtaskFinish() && statusArry != null && statusArry.length() == getCurrentLocationTask().hasTasks.size()) {
                    RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                // errorCode 0 carries the score in message, and a blank finishDesc falls back to
                // the task_complete string; the rows are cleared only when a listener received the
                // result.
                JSONObject jsonObject = new JSONObject(body);
                int error = jsonObject.optInt("errorCode");
                String finishDesc = jsonObject.optString("finishDesc", "");
                if (error == 0) {
                    int locationTaskScore = jsonObject.optInt("message");
                    if (mListener != null) {
                        String desc = StringUtils.isEmpty(finishDesc) ? getString(R.string.task_complete) : finishDesc;
                        mListener.onLocationFinished(getCurrentLocationTask(), desc, locationTaskScore);
                        container_layer.removeAllViews();
                    }
                } else if (error == -1) {
                    // errorCode -1 closes this view and asks for a map refresh, but only if the
                    // location already counts as finished.
                    if (getCurrentLocationTask() != null && getCurrentLocationTask().isLocationtaskFinish()) {
                        disappear();
                        if (mFragmentAppearListener != null)
                            mFragmentAppearListener.requestMapRefresh();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (path.startsWith("api/mobile/base-tasks/listAndStatus")) {
            try {
                // The reply is dropped if the location or trip is gone by the time it arrives.
                if (getCurrentLocationTask() == null || getTrip() == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(body);
                // A missing code counts as -1, which matches none of the branches below, so the
                // reply is ignored.
                int errorCode = jsonObject.optInt("code", -1);
                if (errorCode == 0) {
                    LongSparseArray<String> tasksWithStatus = new LongSparseArray<>();
                    JSONObject datas = jsonObject.optJSONObject("data");
                    if (datas != null) {
                        // Saved before the list is checked, so even a reply with an empty list
                        // marks this locale as loaded for the trip.
                        MMKV.mmkvWithID("tripLanguage").putString(String.valueOf(getTrip().getId()), LocaleUtils.getLocaleCode());
                        JSONArray dataArray = datas.optJSONArray("list");
                        // An empty or missing list keeps the tasks already held, unless emptyTasks
                        // is true: then the stored tasks are deleted, the score is requested and
                        // the handler stops.
                        if (dataArray == null || dataArray.length() <= 0) {
                            if (datas.has("emptyTasks") && datas.optBoolean("emptyTasks")) {
                                DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);
                                RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                                return;
                            }
                        } else {

                            // A non-empty list replaces the stored tasks, and every new TaskBean
                            // gets this updateDate, which getData later reads from the first task.
                            long ltupdateDate = datas.optLong("updateDate", 0L);

                            List<TaskBean> taskBeans = new ArrayList<>();
                            DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.optJSONObject(i);
                                // arModel and newARModel are replaced by their string form, so a
                                // nested JSON value reaches Gson as text before it is mapped into
                                // TaskBean.
                                if (object.has("arModel")) {
                                    String arModelString = object.optString("arModel");
                                    object.put("arModel", arModelString);

                                }
                                if (object.has("newARModel")) {
                                    String newARModelString = object.optString("newARModel");
                                    object.put("newARModel", newARModelString);

                                }
                                TaskBean newTaskBean = TasktourApplication.getGson().fromJson(object.toString(), TaskBean.class);
                                newTaskBean.setLtupdateDate(ltupdateDate);
                                taskBeans.add(newTaskBean);
                            }
                            // Saved to the database and then set on the location, so both hold the
                            // same new list.
                            DBManager.getInsatance().saveTaskes(taskBeans);
                            if (getCurrentLocationTask() != null)
                                getCurrentLocationTask().hasTasks = taskBeans;
                        }
                        // Kept in a field because the story-go and score checks compare its length
                        // with the task count later; a reply without it sets the field to null.
                        statusArry = datas.optJSONArray("idAndStatusData");
                        if (statusArry != null) {
                            for (int i = 0; i < statusArry.length(); i++) {
                                JSONObject taskStatus = statusArry.getJSONObject(i);
                                long taskId = taskStatus.optLong("id", 0L);
                                String status = taskStatus.optString("status", "");
                                // Entries with id 0 or a blank status are left out of the map.
                                if (taskId != 0 && !StringUtils.isEmpty(status)) {
                                    tasksWithStatus.put(taskId, status);
                                }
                                // If the task given to checkCurrentTask is listed, its detail view
                                // is asked to close; mTaskBean is cleared after the loop either
                                // way.
                                if ((mTaskBean != null) && (taskId == mTaskBean.getId())) {
                                    mFragmentAppearListener.requestDisappear("task_trace_detail", true);
                                }
                            }
                            mTaskBean = null;
                        }

                        // The id-to-status map goes to getAndUpdateTaskesStatus, and the list it
                        // returns is laid out as rows.
                        setTaskList(getCurrentLocationTask().getAndUpdateTaskesStatus(tasksWithStatus));
                        // The flag is set even when a visible plot dialog holds back the story-go
                        // request, so it is not sent on a later reply.
                        if (!isTaskStoryGo) {
                            isTaskStoryGo = true;
                            if (!isShowPlotDialog())
                                RequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
                        } else if (getCurrentLocationTask() != null && !getCurrentLocationTask().isLocationtaskFinish() && statusArry != null && statusArry.length() == getCurrentLocationTask().hasTasks.size()) {
                            RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                        }
                    }

                } else if (errorCode == 10000) {
                    mFragmentAppearListener.onTripFinished(10000);
                } else if (errorCode == 10003) {
                    mFragmentAppearListener.onTripFinished(10003);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last idAndStatusData array from a status reply; null until one arrives.
     */
    private JSONArray statusArry;

    /**
     * Changes the passed list in place and then keeps it as tasksList.
     */
    private void setTaskList(List<TaskBean> tasksList) {
        // A finished location shows only tasks with status finish or ingore that are not STORY.
        if (getCurrentLocationTask() != null && getCurrentLocationTask().isFinished()) {
            List<TaskBean> taskBeans = new ArrayList<>();
            for (TaskBean taskBean : tasksList) {
                if (("finish".equalsIgnoreCase(taskBean.status) || "ingore".equalsIgnoreCase(taskBean.status)) && !"STORY".equals(taskBean.type)) {
                    taskBeans.add(taskBean);
                }
            }
            tasksList.clear();
            tasksList.addAll(taskBeans);
        } else {
            if (plotTaskList == null) {
                plotTaskList = new LinkedList<>();
            }
            // For an unfinished location every STORY task leaves the rows; an unlocked one is also
            // queued when it is not queued or picked already and no plot dialog is visible.
            for (Iterator<TaskBean> it = tasksList.iterator(); it.hasNext(); ) {
                TaskBean taskBean = it.next();
                if ("STORY".equals(taskBean.type) && "unlock".equalsIgnoreCase(taskBean.status)
                        && !plotTaskList.contains(taskBean) && !alreadyPlotTaskList.contains(taskBean)) {

                    PlotDialogFragment dialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");

                    if (dialogFragment == null || !dialogFragment.isAdded() || !dialogFragment.isVisible()) {
                        plotTaskList.add(taskBean);
                    }

                }
                if ("STORY".equals(taskBean.type)) {
                    it.remove();
                }
            }

        }

        // Pre-tasks come first; the rest go by seq, then by id. Example: A with seq 2, pre-task B
        // and C with seq 1 sort as B, C, A.
        Collections.sort(tasksList, new Comparator<TaskBean>() {

            @Override
            public int compare(TaskBean task1, TaskBean task2) {

                if (task1.isPreTask) {
                    return task2.isPreTask ? 0 : -1;
                } else if (task2.isPreTask) {
                    return 1;
                } else {
                    if (task1.getSeq() == task2.getSeq()) {
                        return (int) (task1.getId() - task2.getId());
                    } else {
                        return task1.getSeq() - task2.getSeq();
                    }
                }
            }
        });

        // Lists of four or five get placeholders inserted at position 2 until there are six.
        // Example: T1..T5 becomes T1, T2, P, T3, T4, T5; T1..T4 becomes T1, T2, P, P, T3, T4.
        while (tasksList.size() > 3 && tasksList.size() < 6) {
            tasksList.add(2, new TaskBean(true));
        }
        this.tasksList = tasksList;


        // An empty list with no playable plot returns before the rows are removed, so the old rows
        // stay on screen.
        if (this.tasksList.size() == 0 && !isHasCanPlotTask()) {
            return;
        } else {
            // Pads to a multiple of three. A remainder of 1 puts one placeholder before the last
            // task and one after it, centring that task in its row, e.g. seven tasks end as T6, P,
            // T7, P; a remainder of 2 adds one placeholder at the end.
            switch (this.tasksList.size() % 3) {
                case 0:
                    break;
                case 1:
                    this.tasksList.add(this.tasksList.size() - 1, new TaskBean(true));
                    this.tasksList.add(new TaskBean(true));
                    break;
                case 2:
                    this.tasksList.add(new TaskBean(true));
                    break;
            }
        }
        int listSize = this.tasksList.size() / 3;

        // Rows are rebuilt from scratch, one for each three entries.
        container_layer.removeAllViews();
        for (int index = 0; index < listSize; index++) {
            set3TasksView(index);
        }

        if (container_layer.getChildCount() > listSize && listSize > 0) {
            for (int index = 0; index < container_layer.getChildCount(); index++) {
                View view = container_layer.getChildAt(index);
                if (index < listSize) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
        // A playable queued plot takes the same path as a mode 2 plot event, which plays the next
        // one.
        if (isHasCanPlotTask()) {
            plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(2));
        }
    }

    @Override
    public void setParameters(Object... params) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init.
        EventBus.getDefault().unregister(this);
    }

    public void setOnTaskSelectListener(OnTaskSelectListener mListener) {
        // Stores the listener and passes it to the rows already shown; rows added later get it
        // from set3TasksView.
        this.mListener = mListener;
        if (container_layer != null) {
            for (int i = 0; i < container_layer.getChildCount(); i++) {
                View v = container_layer.getChildAt(i);
                if (v instanceof TraceThreeTasksView) {
                    ((TraceThreeTasksView) v).setOnTaskSelectListener(mActivity, mListener);
                }
            }
        }
    }

    /*剧情*/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        // Mode 2 moves on to the next plot task unless a plot dialog is both added and visible;
        // the three calls cover a missing dialog, an added but hidden one, and one not added.
        // setTaskList also calls this directly.
        if (event.getAppearMode() == 2) {
            PlotDialogFragment dialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");

            if (dialogFragment == null) {
                autoJumpUnlockPlotTask();
            } else if (dialogFragment.isAdded()) {
                if (!dialogFragment.isVisible()) {
                    autoJumpUnlockPlotTask();
                }
            } else {
                autoJumpUnlockPlotTask();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment disappearActivity) {
        // A DisappearFragment event acts as a back press on the host activity.
        mActivity.onBackPressed();
    }

    private boolean isShowPlotDialog() {
        // True only when the dialog found by its tag is added and visible.
        PlotDialogFragment dialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (dialogFragment == null) {
            return false;
        }

        if (dialogFragment.isAdded()) {
            if (dialogFragment.isVisible()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void autoJumpUnlockPlotTask() {

        // Plays the next queued plot task, or loads the data again when none can play; a missing
        // or finished location does nothing.
        if (getCurrentLocationTask() == null || getCurrentLocationTask().isFinished()) {
            return;
        }

        if (!isHasCanPlotTask()) {
            // With no playable plot left, the tasks are requested again and the reply rebuilds the
            // rows.
            getData();
        } else {

            if (plotTaskList == null || plotTaskList.size() <= 0) {
                return;
            } else {
                // Tasks already picked are dropped from the queue first; an empty queue afterwards
                // ends here.
                for (Iterator<TaskBean> it = plotTaskList.iterator(); it.hasNext(); ) {
                    TaskBean taskBean = it.next();
                    if (alreadyPlotTaskList.contains(taskBean)) {
                        it.remove();
                    }
                }

                if (plotTaskList.size() <= 0) {
                    return;
                }

                // Unlocked tasks sort before the rest, then by seq; the first is marked as picked
                // before the dialog opens, so a repeated event does not pick it again.
                Collections.sort(plotTaskList, new Comparator<TaskBean>() {
                    @Override
                    public int compare(TaskBean o1, TaskBean o2) {
                        if ("unlock".equalsIgnoreCase(o1.status) && !"unlock".equalsIgnoreCase(o2.status)) {
                            return -1;
                        } else if (!"unlock".equalsIgnoreCase(o1.status) && "unlock".equalsIgnoreCase(o2.status)) {
                            return 1;
                        } else {
                            return o1.getSeq() - o2.getSeq();
                        }
                    }
                });

                TaskBean taskBean = plotTaskList.get(0);

                if (!alreadyPlotTaskList.contains(taskBean)) {
                    alreadyPlotTaskList.add(taskBean);
                }
                jumpAlonePlot(taskBean);
            }
        }
    }

    private void jumpAlonePlot(final TaskBean taskBean) {

        // Tasks with status finish or ingore are not played; otherwise storyInfo is parsed as a
        // PlotBean and the story list and id come from its first Ra entry, with no Ra entries
        // meaning nothing to show.
        if (taskBean.status.equalsIgnoreCase("finish") || taskBean.status.equalsIgnoreCase("ingore")) {
            return;
        }
        final String storyInfo = taskBean.getStoryInfo();
        Gson gson = new Gson();
        PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
        List<PlotBean.Ra> stroyList = plotBean.getRa();
        if (stroyList == null || stroyList.size() <= 0) {
            return;
        }
        final List<Story.Storys> storyList = stroyList.get(0).getStorys();
        final String storyId = stroyList.get(0).getStoryId();
        final PlotDialogFragment dialogFragment = PlotDialogFragment
                .newInstance(storyList, getTrip(), getMyTeam(), getCurrentLocationTask(), taskBean,
                        storyId, 2,
                        2, true,
                        mFragmentAppearListener,
                        getParentFragmentManager());
        // The show call is posted to the current thread's looper, so it runs after the present
        // call returns rather than inside it.
        new Handler()
                .post(() -> dialogFragment
                        .show(getParentFragmentManager(), "PlotDialogFragment"));
    }

    private boolean isHasCanPlotTask() {
        // True when at least one queued task has a status other than finish or ingore.
        if (plotTaskList == null) {
            return false;
        }

        if (plotTaskList.size() == 0) {
            return false;
        }

        boolean canPlot = false;
        for (TaskBean taskBean : plotTaskList) {
            if (!taskBean.status.equalsIgnoreCase("finish") && !taskBean.status.equalsIgnoreCase("ingore")) {
                canPlot = true;
                break;
            }
        }
        return canPlot;
    }

    public void checkCurrentTask(TaskBean taskBean) {
        // Remembers the task and asks for statuses again with its saved update date; the reply
        // closes that task's detail view when it lists the task.
        if (taskBean != null && getTrip() != null && getDefaultTeamId() != null && getCurrentLocationTask() != null) {
            mTaskBean = taskBean;
            long ltupdateDate = mTaskBean.getLtupdateDate();
            RequestHelper.getInstance().getBaseTasksStatus(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), ltupdateDate, this);
        }
    }
}
