/*
 * Shows the sub-tasks of the current location task as a vertical stack of three-task rows, and
 * plays the story dialogs that some of those sub-tasks carry. getData reads cached sub-tasks and
 * asks the server for the task list and statuses. onSuccess saves that response to the local
 * database, and setTaskList turns it into a sorted list padded with placeholders. The fragment
 * then either asks which task the story flow should open or asks for the location task's final
 * score. Unlocked STORY sub-tasks are taken out of the grid and queued, and plotFinishOrNoPlot
 * with autoJumpUnlockPlotTask plays them one at a time while no plot dialog is visible.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.game.ThreeTasksView;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.mftg.view.plot.Story;

import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.net.RequestHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该页面在容器里显示当前定位任务下的所有子任务
 */
public class TasksListFragment extends BaseGameFragment {

    /**
     * Holds the location task title; getData fills in the text only for time-race trips, and sets
     * the top margin to 80dp there or 30dp otherwise.
     */
    private TextView tv_tasks_list_location_name;
    /**
     * Sub-task whose detail view is open, set by checkCurrentTask; when the next status array
     * lists its id the detail view is closed, and the field is then cleared.
     */
    private TaskBean  mTaskBean;

    //装3子任务view的容器
    private LinearLayout container_layer;
    /**
     * Final display list: sorted and padded with placeholder beans by setTaskList so its size is a
     * multiple of three, then read in groups of three by set3TasksView and searched by the
     * story-go response.
     */
    private List<TaskBean> tasksList; //该列表已经排好序，无需再排
    /**
     * Given to every three-task row whether the row exists before or after it is set; it also
     * receives onLocationFinished with the score.
     */
    private OnTaskSelectListener mListener; //事件监听

    /**
     * Queue of unlocked STORY sub-tasks waiting to be shown; created on first use in setTaskList,
     * then pruned and sorted in autoJumpUnlockPlotTask.
     */
    private List<TaskBean> plotTaskList;
    /**
     * Stories already handed to jumpAlonePlot; setTaskList will not queue them again, and nothing
     * here removes entries, so each story opens at most once for this fragment instance.
     */
    private List<TaskBean> alreadyPlotTaskList = new LinkedList<>();
    /**
     * Set by the first successful list-and-status response, so the story-go request is made at
     * most once; later responses go to the score check instead.
     */
    private boolean isTaskStoryGo = false;
    /**
     * Last idAndStatusData array; its length is compared with the current sub-task count to decide
     * whether the location score should be requested.
     */
    private JSONArray statusArry;

    public TasksListFragment() {
        this.GAME_VIEW_TAG = "task_list";
    }

    public static TasksListFragment newInstance() {
        return new TasksListFragment();
    }

    @Override
    protected void getData() {
        super.getData();
        // A reload needs the trip, the current location task, a team id and a fragment on screen;
        // otherwise nothing is requested.
        if (rootView != null && getTrip()!=null && getCurrentLocationTask()!=null && getDefaultTeamId()!=null && isShowing()) {
            // The work runs 500 ms later on the view's queue and reads the location task again at
            // that time.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocationTaskBean locationTask = getCurrentLocationTask();
                    if (locationTask != null) {
                        // Only a missing or empty sub-task list is refilled from the database; a
                        // non-empty one is kept.
                        if (locationTask.hasTasks == null || locationTask.hasTasks.size() == 0) {
                            //从本地数据库取出该定位任务的所有子任务
                            locationTask.hasTasks = DBManager.getInsatance().getAllTaskesByLocationTaskId(locationTask.getId());
                        }
                        String tripId = String.valueOf(getTrip().getId());
                        String currentLanguage = LocaleUtils.getLocaleCode();
                        MMKV mmkv = MMKV.mmkvWithID("tripLanguage");
                        String oldLanguage = mmkv.decodeString(tripId);
                        // Stays true when no language was saved for this trip or the saved one
                        // differs from the current locale.
                        boolean isChangeLanguage = true;
                        if (!StringUtils.isEmpty(oldLanguage)) {
                            if (oldLanguage.equalsIgnoreCase(currentLanguage)) {
                                isChangeLanguage = false;
                            }
                        }
                        // ltUpdate is 0 when the language changed or nothing is cached; otherwise
                        // it is the first cached task's update date, which onSuccess copied from
                        // the last response's updateDate.
                        long ltUpdate = 0;
                        if (!isChangeLanguage && locationTask.hasTasks!=null && !locationTask.hasTasks.isEmpty()) {
                            ltUpdate = locationTask.hasTasks.get(0).getLtupdateDate();
                        }
                        // The current language is stored once the status request succeeds, so the
                        // next call compares against it.
                        RequestHelper.getInstance().getBaseTasksStatus(getTrip(), locationTask.getId(), getMyTeam(), ltUpdate, TasksListFragment.this);
                        if (getTrip().isTimeRace()){
                            tv_tasks_list_location_name.setText(locationTask.getTitle());
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_tasks_list_location_name.getLayoutParams();
                            params.topMargin = DensityUtil.dp2px(mActivity, 80);
                            tv_tasks_list_location_name.setLayoutParams(params);
                        }else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_tasks_list_location_name.getLayoutParams();
                            params.topMargin = DensityUtil.dp2px(mActivity, 30);
                            tv_tasks_list_location_name.setLayoutParams(params);
                        }
                    }
                }
            }, 500);
        }
    }

    @Override
    public void setParameters(Object... params) {

    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_9_smalltasks, container, false);
        // Registered here and unregistered in onDestroy; plotFinishOrNoPlot receives
        // PlotFinishOrNoPlotEvent on the main thread.
        EventBus.getDefault().register(this);
        container_layer = (LinearLayout) rootView.findViewById(R.id.container_layer);
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.setSkinBackground(rootView.findViewById(R.id.rootViewBacRl), skinBean.getNineGridUi().getBacResourceImagePath());
        // Width starts at 0.904 of ScreenUtils.getScreenWidth(). A value between 428dp and 713dp is clamped down to
        // 428dp, a value above 713dp is scaled to 60%, and a smaller value is kept. For example,
        // at one pixel per dp, 1000 gives 904 and then 542, while 500 gives 452 and then 428.
        int sWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int minSzie = XPopupUtils.dp2px(getContext(), 428);
        int maxSzie = XPopupUtils.dp2px(getContext(), 713);
        if (sWidth >= minSzie && sWidth <= maxSzie) {
            sWidth = minSzie;
        } else if (sWidth > maxSzie) {
            sWidth = (int) (sWidth * 0.6);
        }
        // The scroll area and the row container get the same computed width, so the rows match the
        // scroll frame.
        ViewSizeUtil.setSize(rootView.findViewById(R.id.scroll_layer), sWidth, 0);
        ViewSizeUtil.setSize(container_layer, sWidth, 0);
        tv_tasks_list_location_name = rootView.findViewById(R.id.tv_tasks_list_location_name);
        SkinResourceLoader.applySkinTextStyle(tv_tasks_list_location_name, SkinResourceLoader.getSkinBean().getNineGridUi().getLocationNameText().getTextType(), SkinResourceLoader.getSkinBean().getNineGridUi().getLocationNameText().getTextColor());

        // Any ThreeTasksView rows in the freshly inflated container receive a listener that was
        // set before the view was created.
        if (mListener != null) {
            for (int i = 0; i < container_layer.getChildCount(); i++) {
                View viewChild = container_layer.getChildAt(i);
                if (viewChild instanceof ThreeTasksView) {
                    ((ThreeTasksView) viewChild).setOnTaskSelectListener(mListener);
                }
            }
        }
        return rootView;
    }

    /**
     * 显示第几组3个子任务
     *
     * @param page
     */
    private void set3TasksView(int page) {
        ThreeTasksView temp;
        // Needs tasksList to hold at least page*3+3 entries, which setTaskList ensures by padding.
        // The row at index page is reused if present, otherwise a new one is appended, so pages
        // must be filled in ascending order for indexes to match.
        if (page < container_layer.getChildCount()) {
            temp = (ThreeTasksView) container_layer.getChildAt(page);
        } else {
            temp = (ThreeTasksView) LayoutInflater.from(getContext()).inflate(R.layout.item_3_tasks,
                    container_layer, false);
            container_layer.addView(temp);
        }
        if (getTrip() != null) {
            temp.setTimeRace(getTrip().isTimeRace());
        }

        // Group page reads entries 3*page to 3*page+2; page 1 reads indices 3, 4 and 5.
        temp.setTasks(tasksList.get(page * 3), tasksList.get(page * 3 + 1), tasksList.get(page * 3 + 2));
        if (mListener != null) {
            temp.setOnTaskSelectListener(mListener);
        }
    }

    /**
     * 平铺
     *
     * @param stasks
     */
    private void setTaskList(List<TaskBean> stasks) {
        // While the location task is unfinished or unknown, STORY sub-tasks leave the grid, and
        // only unlocked ones not yet queued or played join the plot queue.
        if (getCurrentLocationTask() == null || !getCurrentLocationTask().isFinished()) {
            if (plotTaskList == null) {
                plotTaskList = new LinkedList<>();
            }
            for (Iterator<TaskBean> iterator = stasks.iterator(); iterator.hasNext(); ) {
                TaskBean tb = iterator.next();
                if ("STORY".equals(tb.type)
                        && "unlock".equalsIgnoreCase(tb.status) && !plotTaskList.contains(tb) && !alreadyPlotTaskList.contains(tb)) {
                    // A story is queued only when no plot dialog is visible: no dialog with the
                    // tag, a dialog not added, or one that is added but hidden.
                    PlotDialogFragment dialog = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
                    if (dialog == null) {
                        plotTaskList.add(tb);
                    } else if (dialog.isAdded()) {
                        if (!dialog.isVisible()) {
                            plotTaskList.add(tb);
                        }
                    } else {
                        plotTaskList.add(tb);
                    }
                }
                // Every STORY sub-task is removed, unlocked or not, and the caller's list is
                // changed in place.
                if ("STORY".equals(tb.type)) {
                    iterator.remove();
                }
            }
        } else {
            List<TaskBean> currentListPlotTaskList = new ArrayList<>();
            //定位任务已完成时，只保留已完成或已忽略的非剧情子任务
            for (TaskBean tb : stasks) {
                if (("finish".equalsIgnoreCase(tb.status) || "ingore".equalsIgnoreCase(tb.status)) && !"STORY".equals(tb.type)) {
                    currentListPlotTaskList.add(tb);
                }
            }
            // Refills the same list object, so the caller's list also ends up holding only these
            // tasks.
            stasks.clear();
            stasks.addAll(currentListPlotTaskList);
        }
        //排序，isPreTask 任务排在最前，其余按 seq、id 排序
        Collections.sort(stasks, new Comparator<TaskBean>() {
            @Override
            public int compare(TaskBean o1, TaskBean o2) {
                if (o1.isPreTask) {
                    return o2.isPreTask ? 0 : -1;
                }
                if (o2.isPreTask) {
                    return 1;
                }
                // Equal seq falls back to id order. For example, seq 2 with id 9 and seq 2 with id
                // 4 sort as 4 then 9, while seq 1 sorts before seq 2 whatever the ids.
                if (o1.getSeq() == o2.getSeq()) {
                    return (int) (o1.getId() - o2.getId());
                } else {
                    return o1.getSeq() - o2.getSeq();
                }
            }
        });

        //任务数为4到5个时，在第3个位置插入占位任务，凑满两组
        while (stasks.size() > 3 && stasks.size() < 6) {
            // Four tasks A B C D become A B P C D and then A B P P C D, giving rows A B P and P C
            // D. Five tasks A B C D E become A B P C D E, giving rows A B P and C D E.
            stasks.add(2, new TaskBean(true));
        }
        this.tasksList = stasks;
        // With no tasks and nothing to play the method stops before clearing the container, so the
        // previous rows stay on screen.
        if (tasksList.size()==0 && !isHasCanPlotTask()){
            return;
        }
        //若根据list生成的列表，条目超过三个，且不能够成三的倍数，容易出现3个一组的某组中任务发生缺失，此处容错，偏移缺失项，把缺失项放到后面
        switch (tasksList.size() % 3) {
            case 0:
                break;
            case 1:
                // For remainder 1, one placeholder goes before the last task and one after it.
                // Seven tasks T1..T7 become T1..T6 P T7 P, and a single task becomes P T1 P.
                // Remainder 2 appends one, so two tasks become T1 T2 P.
                tasksList.add(tasksList.size() - 1, new TaskBean(true));
                tasksList.add(new TaskBean(true));
                break;
            case 2:
                tasksList.add(new TaskBean(true));
        }
        int totalCompanent = tasksList.size() / 3;             //应该加多少个3
        // Rows are rebuilt from an empty container on each call; with zero groups the container
        // ends up empty.
        container_layer.removeAllViews();
        for (int j = 0; j < totalCompanent; j++) {
            set3TasksView(j);
        }
        if (container_layer.getChildCount() > totalCompanent && totalCompanent > 0) {
            for (int m = 0; m < container_layer.getChildCount(); m++) {
                View viewChild = container_layer.getChildAt(m);
                if (m >= totalCompanent) {
                    viewChild.setVisibility(View.GONE);
                } else {
                    viewChild.setVisibility(View.VISIBLE);
                }
            }
        }
        // The handler is called directly with mode 2 rather than through EventBus, so the next
        // story opens right away if no plot dialog is visible.
        if (isHasCanPlotTask()) {
            plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(2));
        }
    }

    @Override
    public Animation appearAnimation() {
        return AnimationHelper.createScaleDownAnimation(300);
    }

    @Override
    public Animation disappearAnimation() {
        return AnimationHelper.createScaleUpAnimation(300);
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // If any of the three is null, the info set up by super is returned unchanged.
        if (getCurrentLocationTask() != null && getTrip() != null && getMyTeam() != null) {
            // Only the team leader gets the normal back, and only when the location task is
            // finished or getLtWipNotLimit is true; everyone else gets the exit-style back.
            if ((getCurrentLocationTask().isFinished() || getTrip().getLtWipNotLimit()) && getMyTeam().amILeader()) {
                mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
            } else {
                mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
            }
            mTopBarInfo.title = getCurrentLocationTask().getTitle();
        }
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        LocationTaskBean task = getCurrentLocationTask();
        // Since && binds before ||, back is handled when the location task is finished, or when
        // getLtWipNotLimit is true and the user leads the team.
        if (task != null && task.isFinished() ||
                getTrip() != null && getMyTeam() != null && getTrip().getLtWipNotLimit() && getMyTeam().amILeader()) {
            // Trigger mode 3 leaves the back press unhandled even when leaving would otherwise be
            // allowed.
            if (task != null && task.getTriggerMode() == 3) {
                return false;
            }
            // Returning true after disappear(true) marks the back press as consumed here.
            disappear(true);
            return true;
        }
        return false;
    }

    /**
     * 处理网络请求结果
     */
    @Override
    public void onSuccess(String json, String url, int actionId) {
        super.onSuccess(json, url, actionId);
        try {
            // Responses are routed by URL prefix. A JSONException in any branch only prints its
            // stack trace and leaves the screen as it was.
            if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
                // A missing, empty or literal "null" body is handled like a non-zero status.
                if (json != null && !"null".equals(json) && !"".equals(json)) {
                    JSONObject jb = new JSONObject(json);
                    // status defaults to 1, so only an explicit 0 opens a task. If taskId matches
                    // no entry in tasksList, no detail view opens.
                    long status = jb.optLong("status", 1);
                    if (status == 0) {
                        long id = jb.optLong("taskId", 0);
                        for (TaskBean taskBean : tasksList) {
                            if (id == taskBean.getId()) {
                                mFragmentAppearListener.requestAppear("task_detail", true, false, taskBean);
                                break;
                            }
                        }
                    } else {
                        // Score is requested only for an unfinished location task whose last
                        // status array has exactly as many entries as it has sub-tasks; for
                        // example 6 statuses for 6 tasks asks, and 5 for 6 does not.
                        if (getCurrentLocationTask() != null && !getCurrentLocationTask().isLocationtaskFinish() && statusArry != null && statusArry.length() == getCurrentLocationTask().hasTasks.size())
                            RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                    }
                } else {
                    if (getCurrentLocationTask() != null && !getCurrentLocationTask().isLocationtaskFinish() && statusArry != null && statusArry.length() == getCurrentLocationTask().hasTasks.size())
                        RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                }
                return;
            } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
                JSONObject jb = new JSONObject(json);
                // optInt gives 0 when errorCode is absent, so such a response is handled as
                // success; the score itself is read from "message".
                int errorCode = jb.optInt("errorCode");
                String finishDesc = jb.optString("finishDesc", "");
                if (errorCode == 0) {
                    int score = jb.optInt("message");
                    if (mListener != null) {
                        if (StringUtils.isEmpty(finishDesc)) {
                            finishDesc = getString(R.string.task_complete);
                        }
                        mListener.onLocationFinished(getCurrentLocationTask(), finishDesc, score);
                        // Rows are cleared only after the listener has been told; without a
                        // listener a success changes nothing.
                        container_layer.removeAllViews();
                    }
                } else if (errorCode == -1) {
                    // On -1 the fragment closes and the map is refreshed, but only if the location
                    // task is already finished.
                    if (getCurrentLocationTask() != null && getCurrentLocationTask().isLocationtaskFinish()) {
                        disappear();
                        if (mFragmentAppearListener != null) {
                            mFragmentAppearListener.requestMapRefresh();
                        }
                    }
                }
                return;
            } else if (url.startsWith("api/mobile/base-tasks/listAndStatus")) {
                //{"code":0,"data":{"list":[],"idAndStatusData":[]}}
                if (getCurrentLocationTask() == null || getTrip() == null) {
                    return;
                }
                JSONObject retObj = new JSONObject(json);
                // code defaults to -1, so a response without it falls to the error branch and
                // matches neither trip-finished code.
                int code = retObj.optInt("code", -1);
                if (code == 0) {
                    /* 任务状态数据 */
                    LongSparseArray<String> idAndStatusData = new LongSparseArray<>();
                    JSONObject data = retObj.optJSONObject("data");
                    if (data != null) {
                        // The locale is saved for this trip on any response that has a data
                        // object, even one whose list is empty.
                        MMKV.mmkvWithID("tripLanguage").putString(String.valueOf(getTrip().getId()), LocaleUtils.getLocaleCode());
                        JSONArray list = data.optJSONArray("list");
                        if (list != null && list.length() > 0) {
                            // This updateDate is stored on every bean and is what getData later
                            // sends as ltUpdate.
                            long ltUpdate = data.optLong("updateDate", 0);

                            List<TaskBean> taskBeans = new ArrayList<>();
                            // The cached rows are deleted before the new ones are saved, so the
                            // database keeps only the latest list for this location task.
                            DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject task = list.optJSONObject(i);
                                // optString turns a nested JSON object or array into its text, so
                                // Gson reads arModel and newARModel as string values.
                                if (task.has("arModel")) {
                                    task.put("arModel", task.optString("arModel"));
                                }
                                if (task.has("newARModel")) {
                                    task.put("newARModel", task.optString("newARModel"));
                                }
                                TaskBean taskBean = TasktourApplication.getGson().fromJson(task.toString(), TaskBean.class);
                                taskBean.setLtupdateDate(ltUpdate);
                                taskBeans.add(taskBean);
                            }
                            DBManager.getInsatance().saveTaskes(taskBeans);
                            if (getCurrentLocationTask() != null) {
                                getCurrentLocationTask().hasTasks = taskBeans;
                            }
                        } else if (data.has("emptyTasks") && data.optBoolean("emptyTasks")) {
                            // An empty list flagged emptyTasks clears the cache and goes straight
                            // to the score request. An empty list without the flag keeps the
                            // previous hasTasks and continues with the statuses.
                            DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);
                            RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                            return;
                        }
                        statusArry = data.optJSONArray("idAndStatusData");
                        if (statusArry != null) {
                            for (int i = 0; i < statusArry.length(); i++) {
                                JSONObject obj = statusArry.getJSONObject(i);
                                long taskId = obj.optLong("id", 0);
                                String status = obj.optString("status", "");
                                // Entries with id 0, which is also the default when id is absent,
                                // or with an empty status are skipped.
                                if (taskId != 0 && !StringUtils.isEmpty(status)) {
                                    idAndStatusData.put(taskId, status);
                                }
                                if (mTaskBean != null && taskId == mTaskBean.getId()) {    //当前查看的子任务状态已更新时，关闭子任务详情界面
                                    mFragmentAppearListener.requestDisappear("task_detail", true);
                                }
                            }
                            // Cleared after the first status array, so only one response after
                            // checkCurrentTask can close the detail view.
                            mTaskBean = null;
                        }
                        // The list from getAndUpdateTaskesStatus is then filtered, sorted and
                        // padded in place by setTaskList.
                        setTaskList(getCurrentLocationTask().getAndUpdateTaskesStatus(idAndStatusData));
                        // The flag is set even when a plot dialog is visible and the request is
                        // skipped, so in that case story-go is never asked by this fragment.
                        if (!isTaskStoryGo) {
                            isTaskStoryGo = true;
                            if (!isShowPlotDialog()) {
                                RequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
                            }
                        } else {
                            if (getCurrentLocationTask() != null && !getCurrentLocationTask().isLocationtaskFinish() && statusArry != null && statusArry.length() == getCurrentLocationTask().hasTasks.size()) {
                                RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                            }
                        }
                    }
                } else {
                    // Only 10003 and 10000 are forwarded as trip-finished; other non-zero codes
                    // are ignored.
                    if (code == 10003) {
                        mFragmentAppearListener.onTripFinished(10003);
                    } else if (code == 10000) {
                        mFragmentAppearListener.onTripFinished(10000);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers the task so the next status response can close its detail view, and re-requests
     * statuses with the task's stored update date. Without a trip, team id or location task,
     * nothing is recorded or requested.
     */
    public void checkCurrentTask(TaskBean task) {
        if (task != null && getTrip() != null && getDefaultTeamId() != null && getCurrentLocationTask() != null) {
            mTaskBean = task;
            long ltUpdate = task.getLtupdateDate();
            RequestHelper.getInstance().getBaseTasksStatus(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), ltUpdate, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置任务选中监听
     *
     * @param taskSelectListener
     */
    public void setOnTaskSelectListener(OnTaskSelectListener taskSelectListener) {
        // Kept for rows created later by set3TasksView or init, and pushed now to rows that
        // already exist.
        mListener = taskSelectListener;
        if (container_layer != null) {
            for (int i = 0; i < container_layer.getChildCount(); i++) {
                View viewChild = container_layer.getChildAt(i);
                if (viewChild instanceof ThreeTasksView) {
                    ((ThreeTasksView) viewChild).setOnTaskSelectListener(taskSelectListener);
                }
            }
        }
    }

    /**
     * Runs only for an unfinished location task. With a playable story queued it opens one;
     * otherwise it calls getData to refresh the list.
     */
    private void autoJumpUnlockPlotTask() {
        //当打开3任务列表，自动跳转当前模块下最优先展示的剧情子任务
        if (getCurrentLocationTask() != null && !getCurrentLocationTask().isFinished()) {
            //判断是否有可播放的剧情任务
            boolean isHasPlot = isHasCanPlotTask();
            if (isHasPlot) {
                if (plotTaskList != null && plotTaskList.size() > 0) {
                    for (Iterator<TaskBean> iterator = plotTaskList.iterator(); iterator.hasNext(); ) {
                        TaskBean task = iterator.next();
                        // Stories that were already shown are dropped before choosing the next
                        // one, and an emptied queue opens nothing.
                        if (alreadyPlotTaskList.contains(task)) {
                            iterator.remove();
                        }
                    }
                    if (plotTaskList.size() <= 0) {
                        return;
                    }
                    // Unlocked stories come first, then lower seq. For example, an unlocked seq 5
                    // sorts before a locked seq 1, and unlocked seq 3 and seq 2 give seq 2 first.
                    Collections.sort(plotTaskList, new Comparator<TaskBean>() {
                        @Override
                        public int compare(TaskBean o1, TaskBean o2) {
                            if ("unlock".equalsIgnoreCase(o1.status) && !"unlock".equalsIgnoreCase(o2.status)) {
                                return -1;
                            }
                            if (!"unlock".equalsIgnoreCase(o1.status) && "unlock".equalsIgnoreCase(o2.status)) {
                                return 1;
                            }
                            return o1.getSeq() - o2.getSeq();
                        }
                    });

                    // The chosen story is marked as shown before its dialog opens, so later passes
                    // of setTaskList and this method skip it.
                    TaskBean currentPlot = plotTaskList.get(0);
                    if (!alreadyPlotTaskList.contains(currentPlot)) {
                        alreadyPlotTaskList.add(currentPlot);
                    }
                    jumpAlonePlot(currentPlot);
                }
            } else {
                getData();
            }
        }
    }

    /**
     * True when the queue holds at least one story whose status is neither "finish" nor "ingore";
     * a null or empty queue gives false.
     */
    private boolean isHasCanPlotTask() {
        if (plotTaskList == null) {
            return false;
        }
        if (plotTaskList.size() == 0) {
            return false;
        }
        for (TaskBean temp : plotTaskList) {
            if (!temp.status.equalsIgnoreCase("finish") && !temp.status.equalsIgnoreCase("ingore")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when a dialog with the plot tag exists, is added and is visible.
     */
    private boolean isShowPlotDialog(){
        PlotDialogFragment dialog = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (dialog != null) {
            if (dialog.isAdded()) {
                if (dialog.isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finished or ignored stories are skipped. storyInfo is parsed as a PlotBean, only the first
     * Ra entry's stories and storyId are used, and an empty Ra list opens nothing.
     */
    private void jumpAlonePlot(TaskBean plotTask) {
        if (plotTask.status.equalsIgnoreCase("finish") || plotTask.status.equalsIgnoreCase("ingore")) {
            return;
        }
        String plotData = plotTask.getStoryInfo();
        Gson gson = new Gson();
        PlotBean plotBean = gson.fromJson(plotData, PlotBean.class);
        List<PlotBean.Ra> list = plotBean.getRa();
        if (list != null && list.size() > 0) {
            List<Story.Storys> stroys = list.get(0).getStorys();
            String storyId = list.get(0).getStoryId();

            PlotDialogFragment dialog = PlotDialogFragment.newInstance(stroys, getTrip(), getMyTeam(), getCurrentLocationTask(), plotTask, storyId, 2, 1, true, mFragmentAppearListener, getParentFragmentManager());
            // show is posted to a Handler on the calling thread, so it runs after the current
            // message finishes, and it uses the same tag the other methods look up.
            Handler handler = new Handler();
            handler.post(()->{
                dialog.show(getParentFragmentManager(), "PlotDialogFragment");
            });
        }
    }

    /**
     * 剧情结束或无剧情时，若剧情弹窗未显示，自动跳转下一个剧情任务
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        // Only appear mode 2 is handled. The next story plays when no plot dialog is visible:
        // there is no dialog, it is not added, or it is added but hidden.
        if (event.getAppearMode() == 2) {
            PlotDialogFragment dialog = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
            if (dialog == null) {
                autoJumpUnlockPlotTask();
            } else if (dialog.isAdded()) {
                if (!dialog.isVisible()) {
                    autoJumpUnlockPlotTask();
                }
            } else {
                autoJumpUnlockPlotTask();
            }
        }
    }
}
