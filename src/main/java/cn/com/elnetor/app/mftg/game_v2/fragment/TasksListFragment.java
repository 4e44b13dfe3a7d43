/*
 * Shows the current location task's tasks in a RecyclerView and reveals them one at a time, with
 * optional aside narration and story-plot dialogs in between. getData reads tasks from the
 * database when none are cached and requests the task list with statuses; onSuccess branches on
 * the response URL to rebuild the list, run the story-go check, or request the location score and
 * close the panel. setTaskList moves STORY tasks into pendingPlotTasks, then refreshTaskList
 * either launches a pending plot through autoJumpUnlockPlotTask or queues the visible tasks with
 * enqueueTasks. The queue is drained by tryPlayAsideThenNext and processNextTask, and
 * onAsideFinished resumes it after an aside. The fragment registers on the EventBus in init and
 * unregisters in onDestroy.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskFinishEvent;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.game_v2.adapter.SlideInRightItemAnimator;
import cn.com.elnetor.app.mftg.game_v2.adapter.TasksListAdapter;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.LocaleHelper;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.mftg.view.plot.Story;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import aside.AsideEvent;
import aside.AsideResultEvent;
import aside.ClueListConfig;

import app.constants.HttpRequestHelper;

public class TasksListFragment extends BaseGameFragment {

    //region  Component
    private RelativeLayout bacLayout;
    private RecyclerView recyclerView;
    private TasksListAdapter adapter;

    private RelativeLayout taskListDescLayout;
    private TextView taskListDescText;
    private TextView locationNameText;
    private List<TaskBean> taskList;
    private RelativeLayout awaitInstructionLayout;
    private TextView awaitInstructionText;

    /**
     * Holds the "idAndStatusData" array from the latest successful listAndStatus response and is
     * replaced on every such response.
     */
    private JSONArray idAndStatusArray;
    /**
     * STORY tasks whose plot autoJumpUnlockPlotTask has already chosen; membership is tested with
     * contains, so TaskBean equality decides whether a plot counts as launched.
     */
    private List<TaskBean> plottedTasks = new LinkedList<>();
    /**
     * Unlocked STORY tasks waiting for a plot dialog; stays null until setTaskList first handles a
     * location that is not finished.
     */
    private List<TaskBean> pendingPlotTasks;
    /**
     * Ids from idAndStatusData whose type is 1 or absent (read as -1); when its size equals the
     * location's hasTasks size, the location score is requested.
     */
    private LongSparseArray<String> taskStatusMap = new LongSparseArray<>();
    /**
     * False until the first successful list response; that first response runs the story-go check
     * instead of refreshing the list directly.
     */
    private boolean firstLoaded = false;
    /**
     * When its id appears in the status data, the task_detail panel is asked to disappear; it is
     * cleared after the status array has been scanned.
     */
    private TaskBean pendingDetailTask;
    /**
     * Time of the last inserted item; the insert sound plays only when more than 1000 ms have
     * passed, so inserts 300 ms apart at 0, 300 and 600 ms play it once.
     */
    private long lastSelectTime;
    /**
     * Package-private so ScrollAlphaListener can change its alpha.
     */
    View headerColorView;

    /*----- 异步列表动画 ------*/
    private int currentIndex = 0;
    /**
     * True while a queue round is running; during a round enqueueTasks appends instead of
     * restarting, and only tryPlayAsideThenNext sets it back to false when the round passes the
     * end.
     */
    private boolean queueing = false;
    /**
     * Set by handleBack and not reset anywhere in this class, so after back is pressed every later
     * queue step skips its aside.
     */
    private boolean backPressed = false;

    /**
     * Tasks waiting to be inserted; currentIndex points at the one being handled, including while
     * its aside plays.
     */
    private final List<TaskBean> queue = new ArrayList<>();
    /**
     * enqueueTasks filters on these ids and processNextTask adds to them, so a task is inserted
     * into the adapter at most once per fragment instance.
     */
    private final Set<Long> handledTaskIds = new HashSet<>(); // 记录已处理的任务
    /**
     * Starts true and is not reassigned in this class, so init installs SlideInRightItemAnimator
     * whatever listAnimConfig holds.
     */
    private boolean animateItems = true;
    /**
     * Replaced through setListAnimConfig; refreshTaskList sets a config with animation turned on
     * before queuing.
     */
    private ClueListConfig listAnimConfig = new ClueListConfig();
    /**
     * Bound to the main looper and used for the 300 ms gap between queued inserts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    //endregion

    /*------------------------- 初始化相关 -----------------------------*/

    //region 初始化相关
    public TasksListFragment() {
        GAME_VIEW_TAG = "task_list";
    }

    public static TasksListFragment newInstance() {
        return new TasksListFragment();
    }

    /**
     * Ignores every argument; this fragment takes no parameters.
     */
    @Override
    public void setParameters(Object... obj) {
    }
    //endregion 


    /*-------------------- 重写父类方法 -----------------------*/

    //region 重写父类方法

    @Override
    public boolean handleBack() {
        // Marking back as pressed makes every later queue step insert without its aside.
        backPressed = true;
        boolean intercept = false;

        if ((getCurrentLocationTask() != null && getCurrentLocationTask().isFinished() || (getTrip() != null && getMyTeam() != null && getTrip().getLtWipNotLimit() && getMyTeam().amILeader())) && getCurrentLocationTask().getTriggerMode() != 3) {
            intercept = true;
            playDisappear(rootView, bacLayout, () -> hideOnBackFinished(this));
        }

        // Checked independently of the block above, and its outcome does not change the return
        // value.
        if (getTrip().getLtWipNotLimit() && (getCurrentLocationTask().getContentMode() == 0 || getCurrentLocationTask().getContentMode() == 1)) {
            // With team sync on, the panel closes here only when my user id equals the team's
            // leader id; without sync any member closes it.
            if (getTrip().getSyncTeamLt()) {
                if (getMyTeam() != null && UserInfoBean.getMyInfo().getId().longValue() == getMyTeam().getLeaderId()) {
                    playDisappear(rootView, bacLayout, () -> hideOnLeaderBack(this));
                }
            } else {
                playDisappear(rootView, bacLayout, () -> hideOnMemberBack(this));
            }
        }
        // True only when the first condition matched, telling the caller that back was consumed.
        return intercept;
    }

    @Override
    public Animation appearAnimation() {
        SoundManager.getInstance(mActivity).playSoundId(35);
        // The entry motion comes from playListAppear posted to the root view's queue, so no
        // Animation object is returned.
        rootView.post(() -> playListAppear());
        return null;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // If the location task, trip or team is missing, the base info is returned unchanged.
        if (getCurrentLocationTask() == null || getTrip() == null || getMyTeam() == null)
            return mTopBarInfo;
        // Normal back for the leader when the location is finished or the trip does not limit work
        // in progress; every other case gets exit back.
        if ((getCurrentLocationTask().isFinished() || getTrip().getLtWipNotLimit()) && getMyTeam().amILeader()) {
            mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        } else {
            mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
        }
        mTopBarInfo.title = getCurrentLocationTask().getTitle();
        return mTopBarInfo;
    }

    @Override
    protected void getData() {
        super.getData();
        // Loads nothing until the view exists, the trip, location task and team id are known, and
        // the fragment is showing.
        if (rootView == null || getTrip() == null || getCurrentLocationTask() == null || getDefaultTeamId() == null || !isShowing()) {
            return;
        }

        // Runs 600 ms later and reads the location task again, because it may have changed or
        // become null by then.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocationTaskBean currentLocationTask = getCurrentLocationTask();
                if (currentLocationTask != null) {
                    List<TaskBean> tasks = currentLocationTask.hasTasks;
                    // An empty or missing task list is refilled from the database for this
                    // location.
                    if(tasks == null || tasks.size() ==0) {
                        currentLocationTask.hasTasks  = DBManager.getInsatance().getAllTaskesByLocationTaskId(currentLocationTask.getId());
                    }
                    long ltUpdateTime = 0;
                    boolean b = false;
                    String tripId = String.valueOf(getTrip().getId());
                    String currentCode = LocaleHelper.getLocaleCode();

                    // The code kv.i returns for the trip id is compared case-insensitively with
                    // the current locale code; b is true only when it is non-empty and equal, and
                    // only then does ltUpdateTime take the first task's ltupdateDate. A mismatch
                    // such as "zh" against "en", or no tasks, leaves it at 0.
                    MMKV kv = MMKV.mmkvWithID("tripLanguage");
                    String oldCode = kv.i(tripId);
                    if (!StringUtils.isEmpty(oldCode)) {
                        b = oldCode.equalsIgnoreCase(currentCode);
                    }

                    // 语言未变时才按任务的更新时间请求，否则全量拉取
                    if (b) {
                        if (currentLocationTask.hasTasks != null && !currentLocationTask.hasTasks.isEmpty()) {
                            ltUpdateTime = currentLocationTask.hasTasks.get(0).getLtupdateDate();
                        }
                    }
                    // 记录最新语言
                    kv.putString(tripId, currentCode);

                    // The current code is saved after the comparison, so the next call compares
                    // against it. The response comes back to onSuccess on the listAndStatus
                    // branch.
                    HttpRequestHelper.getInstance().getBaseTasksListAndStatus(getTrip(), currentLocationTask.getId(), getMyTeam(), ltUpdateTime, true, TasksListFragment.this);
                    //task_list 并且倒计时赛时
                    if (getTrip().isTimeRace()) {
                        // Only in a time race is the location title set here, with the name pushed
                        // down 80 dp; otherwise the top margin is 30 dp and the text is left
                        // untouched.
                        locationNameText.setText(currentLocationTask.getTitle());
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationNameText.getLayoutParams();
                        layoutParams.topMargin = DensityUtil.dp2px(mActivity, 80.0F);
                        locationNameText.setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationNameText.getLayoutParams();
                        layoutParams.topMargin = DensityUtil.dp2px(mActivity, 30.0F);
                        locationNameText.setLayoutParams(layoutParams);
                    }
                }

            }
        }, 600);
    }

    //endregion


    /*---------------------- 基础页面相关  ----------------------------------------------*/

    //region 基础页面相关

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_smalltasks, container, false);

        // Paired with the unregister in onDestroy; because onTaskFinish is sticky, an earlier
        // TaskFinishEvent is delivered as soon as registration happens.
        EventBus.getDefault().register(this);
        bacLayout = rootView.findViewById(R.id.rootViewBacRl);

        recyclerView = rootView.findViewById(R.id.recyclerView);

        headerColorView = rootView.findViewById(R.id.hdColorView);

        awaitInstructionLayout = rootView.findViewById(R.id.await_instruction_rl);
        awaitInstructionText = rootView.findViewById(R.id.await_instruction);
        awaitInstructionText.setText(R.string.await_instruction);

        // 处理当前fragment 的宽度的适配
        int screenWidth = ScreenUtils.getScreenWidth();
        // Screens from 428 dp to 713 dp are clamped to 428 dp, wider ones use 60% of 713 dp, and
        // narrower ones keep their width. If 428 dp is 1284 px, a 1080 px screen stays 1080, the
        // content width is 950 and the header height 224.
        int minScreenWidth = XPopupUtils.dp2px(mActivity, 428.0F);
        int maxScreenWidth = XPopupUtils.dp2px(mActivity, 713.0F);

        if (screenWidth >= minScreenWidth && screenWidth <= maxScreenWidth) {
            screenWidth = minScreenWidth;
        } else if (screenWidth > maxScreenWidth) {
            screenWidth =  (int) (maxScreenWidth * 0.6);
        }
        int dialogContentW= (int) (screenWidth * 0.88);

        int headerHeight = (int) (dialogContentW * 0.236);


        // The empty view reserves the header height plus 95 dp above the list items.
        ViewSizeUtil.setSize(rootView.findViewById(R.id.emptyView),0,headerHeight + ConvertUtils.dp2px(95.0F));

        ViewSizeUtil.setSize(bacLayout, dialogContentW,0);
        ViewSizeUtil.setSize(recyclerView,dialogContentW,0);


        taskListDescLayout = rootView.findViewById(R.id.taskListDescRl);
        taskListDescText = rootView.findViewById(R.id.taskListDescTv);
        taskListDescText.setText(R.string.taskListDsec);

        SkinBean skinBean = SkinResourceLoader.getSkin();

        SkinResourceLoader.setBackground(bacLayout, skinBean.getTaskListUi().getTaskCard().getTaskListBac());
        SkinResourceLoader.setBackground(taskListDescLayout, skinBean.getTaskListUi().getTaskCard().getTaskJsqK());
        SkinResourceLoader.setTextStyle(taskListDescText, skinBean.getTaskListUi().getTaskCard().getTaskListTitleText().getTextType(), skinBean.getTaskListUi().getTaskCard().getTaskListTitleText().getTextColor());
        SkinResourceLoader.setTextStyle(awaitInstructionText, skinBean.getTaskListUi().getTaskCard().getTaskListTitleText().getTextType(), null
        );

        locationNameText = rootView.findViewById(R.id.tv_tasks_list_location_name);
        SkinResourceLoader.setTextStyle(locationNameText, skinBean.getTaskListUi().getLocationNameText().getTextType(), skinBean.getTaskListUi().getLocationNameText().getTextColor());


        // 开启预测动画
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };
        // Predictive item animations let the layout manager lay out items that are appearing or
        // leaving, so the item animator can slide them.
        recyclerView.setLayoutManager(mLayoutManager);

        if (animateItems || listAnimConfig.isAnimated()) {
            SlideInRightItemAnimator itemAnimator = new SlideInRightItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);
        } else {
            recyclerView.setItemAnimator(null);
        }

        // The adapter starts empty; rows arrive one by one through processNextTask.
        adapter = new TasksListAdapter(mActivity, new ArrayList<>(), getTrip().getId());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, data) -> onTaskClicked(position, data));

        // 让 headerView 确保有高度后再注册监听
        headerColorView.post(() -> addScrollAlphaListener());
        return rootView;
    }

    private void onTaskClicked(int position, TaskBean task) {
        // The click sound and the forwarding happen only when a selection listener is set.
        if (taskSelectListener != null) {
            SoundManager.getInstance(mActivity).playSoundId(40);
            taskSelectListener.onTaskSelected(task);
        }
    }

    private void addScrollAlphaListener() {
        // Runs from a post made in init, so the header has been laid out; a height of 0 would make
        // the alpha offset/0. The height is read only this once.
        int height = headerColorView.getHeight();
        recyclerView.addOnScrollListener(new ScrollAlphaListener(this, height));
    }

    //endregion


    /*-------------------------事件监听-----------------------*/

    //region 事件监听

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTaskFinish(TaskFinishEvent event) {
        // A task id of 0, or a view without an adapter, leaves the focus unchanged.
        long taskId = event.getTaskId();
        if (adapter != null && taskId != 0) {
            adapter.setFocusTaskId(taskId);
        }
    }

    /**
     * Relies on currentIndex still pointing at the task whose aside was posted, since
     * tryPlayAsideThenNext does not advance before playAsideInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAsideFinished(AsideResultEvent event) {
        // 讲解播完 -> 标记并进入下一条
        TaskBean done = queue.get(currentIndex);
        // Writes true under the task id into the per-trip "asideHandled_<tripId>" store that
        // tryPlayAsideThenNext consults, so that aside is not played again for the trip.
        MMKV.mmkvWithID("asideHandled_" + getTrip().getId()).encode(String.valueOf(done.getId().longValue()), true);
        processNextTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        // Only appear mode 2 is handled, the mode autoPlotFinished posts; the next plot is opened
        // unless a PlotDialogFragment with that tag is added and visible, which is the same test
        // as isShowPlotDialog.
        if (event.getAppearMode() == 2) {
            PlotDialogFragment l = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
            if (l == null) {
                autoJumpUnlockPlotTask();
            } else {
                if (l.isAdded()) {
                    if (!l.isVisible()) {
                        autoJumpUnlockPlotTask();
                    }
                } else {
                    autoJumpUnlockPlotTask();
                }
            }
        }
    }

    //endregion

    /*-------------------------请求相关-----------------------*/

    //region 请求相关


    @Override
    public void onSuccess(final String data, String url, int ActonFlag) {
        super.onSuccess(data, url, ActonFlag);
        // Responses are told apart by URL prefix: story-go check, location score, or task list
        // with statuses.
        if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            boolean isContinueLoadRefresh = true;
            // A null body, the text "null" or an empty body skips parsing and goes to the score
            // check below.
            if (data != null && !"null".equals(data) && !"".equals(data)) {
                try {
                    JSONObject jobj = new JSONObject(data);
                    // A missing status reads as 1; only 0 together with a taskId found in taskList
                    // opens task_detail and skips the refresh. A taskId of 0, or one not in the
                    // list, still refreshes.
                    long resultCode = jobj.optLong("status", 1);
                    if (resultCode == 0) {
                        long taskId = jobj.optLong("taskId", 0);
                        for (TaskBean t : taskList) {
                            if (taskId == t.getId()) {
                                isContinueLoadRefresh = false;
                                mFragmentAppearListener.requestAppear("task_detail", true, false, t);
                                break;
                            }
                        }
                    } else {
                        // The score is requested only when every task of the location has reported
                        // a status.
                        if (getCurrentLocationTask() != null && taskStatusMap.size() == getCurrentLocationTask().hasTasks.size()) {
                            HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (getCurrentLocationTask() != null && taskStatusMap.size() == getCurrentLocationTask().hasTasks.size()) {
                    HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                }
            }
            // Refreshes in every case except when task_detail was opened.
            if (isContinueLoadRefresh) refreshTaskList();
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject jobj = new JSONObject(data);
                // A missing errorCode reads as 0; "message" is parsed as an int and handed on as
                // the result.
                int error = jobj.optInt("errorCode");
                String finishDesc = jobj.optString("finishDesc", "");
                if (error == 0) {
                    int isResult = jobj.optInt("message");
                    if (taskSelectListener != null) {
                        // An empty finishDesc is replaced with the task_complete string before the
                        // panel closes and the location is reported finished.
                        if (StringUtils.isEmpty(finishDesc)) {
                            finishDesc = getString(R.string.task_complete);
                        }

                        final String taskFinishDesc = finishDesc;
                        final int result = isResult;
                        // The listener was checked before the close animation, not again when the
                        // callback runs.
                        playDisappear(rootView, bacLayout, () -> notifyLocationFinished(taskFinishDesc, result));
                    }
                } else if (error == -1) {
                    // Error -1 closes the panel and refreshes the map, but only when the location
                    // task reports itself finished.
                    if (getCurrentLocationTask() != null && getCurrentLocationTask().isLocationtaskFinish()) {
                        playDisappear(rootView, bacLayout, () -> refreshMapAfterFinish());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/listAndStatus")) {
            try {
                // Without a location task or a trip the response is dropped; a missing "code"
                // reads as -1 and is ignored.
                if (getCurrentLocationTask() == null)
                    return;
                if (getTrip() == null)
                    return;

                JSONObject jobject = new JSONObject(data);
                int status = jobject.optInt("code", -1);

                if (status == 0) {
                    LongSparseArray<String> mStatusesMap = new LongSparseArray<>();
                    JSONObject asObj = jobject.optJSONObject("data");
                    if (asObj != null) {
                        JSONArray listArray = asObj.optJSONArray("list");
                        // A non-empty list replaces the cached tasks: the old ones are deleted
                        // from the database, every item is parsed, stamped with the response's
                        // updateDate and saved, and the list becomes hasTasks.
                        if (listArray != null && listArray.length() > 0) {
                            long ltUpdateTime = asObj.optLong("updateDate", 0);
                            List<TaskBean> cacheList = new ArrayList<>();
                            DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);

                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject json = listArray.optJSONObject(i);
                                // arModel and newARModel are re-stored in string form through
                                // optString before Gson parses the item.
                                if (json.has("arModel")) {
                                    json.put("arModel", json.optString("arModel"));
                                }
                                if (json.has("newARModel")) {
                                    json.put("newARModel", json.optString("newARModel"));
                                }
                                TaskBean bean = TasktourApplication.getGson().fromJson(json.toString(), TaskBean.class);
                                // This stamp is what getData later sends as ltUpdateTime for an
                                // incremental request.
                                bean.setLtupdateDate(ltUpdateTime);
                                cacheList.add(bean);
                            }
                            DBManager.getInsatance().saveTaskes(cacheList);
                            if (getCurrentLocationTask() != null) {
                                getCurrentLocationTask().hasTasks = cacheList;
                            }
                        } else {
                            // An empty list flagged emptyTasks clears the cached tasks, asks for
                            // the score and returns without touching statuses or the list; an
                            // empty list without the flag keeps the current hasTasks.
                            if (asObj.has("emptyTasks") && asObj.optBoolean("emptyTasks")) {
                                DBManager.getInsatance().deleteTaskBeans(getCurrentLocationTask().hasTasks);
                                HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                                return;
                            }
                        }
                        // taskStatusMap is rebuilt on every response; a null status array leaves
                        // it empty.
                        idAndStatusArray = asObj.optJSONArray("idAndStatusData");
                        taskStatusMap.clear();
                        if (idAndStatusArray != null) {
                            JSONObject j;
                            for (int i = 0; i < idAndStatusArray.length(); i++) {
                                j = idAndStatusArray.getJSONObject(i);
                                long l = j.optLong("id", 0);
                                String statusStr = j.optString("status", "");
                                int type = j.optInt("type", -1);
                                if (l != 0 && !StringUtils.isEmpty(statusStr))
                                    mStatusesMap.put(l, statusStr);

                                // mStatusesMap keeps entries with a non-zero id and non-empty
                                // status for updating the tasks; taskStatusMap keeps type 1 or
                                // missing type and drives the score check.
                                if (type == 1 || type == -1) {
                                    taskStatusMap.put(l, statusStr);
                                }
                                // If the task whose detail is open appears in the status data, its
                                // detail panel is closed.
                                if (pendingDetailTask != null && l == pendingDetailTask.getId()) {
                                    mFragmentAppearListener.requestDisappear("task_detail", true);
                                }
                            }
                            // Cleared only when a status array was present.
                            pendingDetailTask = null;
                        }

                        // Statuses are applied to the location's tasks, then setTaskList filters
                        // the result into taskList.
                        setTaskList(getCurrentLocationTask().getAndUpdateTaskesStatus(mStatusesMap));
                        boolean isContinueLoadRefresh = true;
                        // On the first load with no plot dialog showing, the story-go check runs
                        // and its response decides the refresh; with a plot showing, the list
                        // refreshes now. Later loads ask for the score once every task has a
                        // status, for example 5 type-1 entries for 5 tasks, and then refresh.
                        if (!firstLoaded) {
                            firstLoaded = true;
                            if (!isShowPlotDialog()) {
                                HttpRequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
                                isContinueLoadRefresh = false;
                            } else {
                                isContinueLoadRefresh = true;
                            }
                        } else {
                            //判断是否请求任务完成度
                            if (getCurrentLocationTask() != null && taskStatusMap.size() == getCurrentLocationTask().hasTasks.size()) {
                                HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                            }
                        }
                        if (isContinueLoadRefresh) refreshTaskList();
                    }
                } else if (status == 10000) {
                    // Codes 10000 and 10003 are both passed on to onTripFinished with the code.
                    mFragmentAppearListener.onTripFinished(status);
                } else if (status == 10003) {
                    mFragmentAppearListener.onTripFinished(status);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //endregion


    /*------------------------------------动画 痛处理---------------------------------*/

    //region 动画 痛处理

    public boolean updateTaskStatus(List<TaskBean> uiTaskList) {
        // 这里自己基于 uiTaskList 更新 item 即可，复用 ids 判定逻辑
        if (uiTaskList == null || uiTaskList.isEmpty()) {
            return false;
        }
        // Each adapter row is matched by id against the given list, so the cost is rows times list
        // size. A differing status is copied into the row, and a match whose new status is
        // "finish" or "ingore" counts as changed even when unchanged, causing a full
        // notifyDataSetChanged. An empty adapter gives false.
        boolean changed = false;

        for (int i = 0; i < adapter.getItemCount(); i++) {
            TaskBean adapterTask = adapter.getTask(i);
            for (TaskBean updatedTask : uiTaskList) {
                if (adapterTask.getId().equals(updatedTask.getId())) {
                    if (!TextUtils.equals(adapterTask.getStatus(), updatedTask.getStatus())) {
                        adapterTask.setStatus(updatedTask.getStatus());
                        changed = true;
                    }
                    if ("ingore".equalsIgnoreCase(updatedTask.status) || "finish".equalsIgnoreCase(updatedTask.status)) {
                        changed = true;
                    }
                }
            }
        }
        if (changed) {
            adapter.notifyDataSetChanged();
        }
        return changed;
    }

    public void setListAnimConfig(ClueListConfig cfg) {
        // A null config keeps the current one.
        if (cfg != null) listAnimConfig = cfg;
    }

    public void enqueueTasks(List<TaskBean> cleaned, boolean playAside) {
        if (cleaned == null || cleaned.isEmpty()) {
            return;
        }  // 过滤掉已经处理过的
        // Tasks with a null id are dropped too. Duplicates inside one batch, or tasks already
        // waiting in the queue, get past this filter and are then skipped by the
        // handledTaskIds.add check in processNextTask.
        List<TaskBean> filtered = new ArrayList<>();
        for (TaskBean t : cleaned) {
            Long id = t.getId();
            if (id == null) continue;
            if (handledTaskIds.contains(id)) continue;
            filtered.add(t);
        }
        if (filtered.isEmpty()) {
            return;
        }
        if (queueing) {
            // 已有队列在跑 -> 只 append，不重置 currentIndex
            queue.addAll(filtered);
            return;
        }
        // 没有队列 -> 新起一轮
        queueing = true;
        // A fresh round replaces the finished queue and starts from index 0.
        queue.clear();
        queue.addAll(filtered);
        currentIndex = 0;
        // Posted to the list so the round starts after the current frame; playAside only selects
        // the 500 ms delay before a first-step aside and does not decide whether asides play.
        recyclerView.post(() -> queueNext(playAside));
    }

    /**
     * Requires currentIndex to be inside the queue: tryPlayAsideThenNext checks it, and
     * onAsideFinished relies on the index still being valid.
     */
    private void processNextTask() {
        TaskBean task = queue.get(currentIndex);

        // The position in the full filtered taskList is used as the adapter insert position.
        int pos = taskList.indexOf(task);
        Long id = task.getId();
        if (id != null && handledTaskIds.add(id)) {
            // 没处理过才真正插入
            if (System.currentTimeMillis() - lastSelectTime > 1000) {
                // Sound 43 is throttled to one per second of continuous inserts.
                SoundManager.getInstance(mActivity).playSoundId(43);
            }
            lastSelectTime = System.currentTimeMillis();
            adapter.insertTask(task, pos);
            recyclerView.scrollToPosition(pos);
        }
        // The index advances whether or not the task was inserted, so skipped duplicates still
        // move the queue on.
        currentIndex++;

        // Inserts are spaced 300 ms apart; three tasks without asides go in at about 0, 300 and
        // 600 ms, and the step after that ends the round.
        mainHandler.postDelayed(this::continueQueue, 300);
    }

    private void tryPlayAsideThenNext(boolean isStart) {

        // Running past the end ends the round, so the next enqueueTasks starts a new one.
        if (currentIndex >= queue.size()) {
            queueing = false;
            return;
        }
        TaskBean task = queue.get(currentIndex);
        TripBean t = getTrip();
        if (t == null) {
            return;
        }

        MMKV mmkv = MMKV.mmkvWithID("asideHandled_" + t.getId());
        boolean handled = mmkv.c(String.valueOf(task.getId().longValue()));
        // An aside is played only when the task needs one, the value c gives for its id is false,
        // and back has not been pressed; the queue then waits for AsideResultEvent without
        // advancing. Otherwise the task is inserted at once.
        if (task.needPlayAside() && !handled && !backPressed) {
            // The 500 ms delay applies only to the first step of a round begun with a true flag;
            // later steps use 0.
            new Handler().postDelayed(() -> playAsideInfo(task), isStart ? 500 : 0);
        } else {
            processNextTask();
        }
    }

    private void playAsideInfo(TaskBean task) {
        // Posts the task's aside infos with this fragment and the task id; the reply is the
        // AsideResultEvent handled by onAsideFinished.
        AsideEvent event = new AsideEvent(this, null, task.getAsideInfos(), 0, task.getId());
        EventBus.getDefault().post(event);
    }

    /**
     * Every step after the first goes through here, so none of them gets the start delay.
     */
    private void continueQueue() {
        tryPlayAsideThenNext(false);
    }

    private void queueNext(boolean playAside) {
        tryPlayAsideThenNext(playAside);
    }

    //endregion

    /*------------------------------ 内部逻辑处理---------------------------------------*/

    //region 内部逻辑处理

    private boolean isShowPlotDialog() {
        // True only when a fragment tagged "PlotDialogFragment" in the parent manager is both
        // added and visible.
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (plotDialogFragment == null) {
            return false;
        }
        if (plotDialogFragment.isAdded()) {
            if (plotDialogFragment.isVisible()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void setTaskList(List<TaskBean> taskList) {
        // For a finished location only non-STORY tasks with status finish or ingore are kept,
        // changing the passed list in place: [A unlock, B finish, S STORY finish] becomes [B].
        // pendingPlotTasks is not touched in this branch.
        if (getCurrentLocationTask() != null && getCurrentLocationTask().isFinished()) {
            List<TaskBean> emptyList = new ArrayList<>();
            for (TaskBean task : taskList) {
                if ("finish".equalsIgnoreCase(task.status) || "ingore".equalsIgnoreCase(task.status)) {
                    if ("STORY".equals(task.type)) {
                        continue;
                    }
                    emptyList.add(task);
                }
            }
            taskList.clear();
            taskList.addAll(emptyList);
        } else {
            if (pendingPlotTasks == null) {
                pendingPlotTasks = new LinkedList<>();
            }
            Iterator<TaskBean> it = taskList.iterator();
            while (it.hasNext()) {
                TaskBean task = it.next();
                // An unlocked STORY task becomes pending only when it is not already pending, has
                // not been plotted, and no plot dialog is visible; every STORY task is then
                // removed from the displayed list.
                if ("STORY".equals(task.type) && "unlock".equalsIgnoreCase(task.status) && !(pendingPlotTasks.contains(task))) {
                    if (!plottedTasks.contains(task)) {
                        PlotDialogFragment l = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
                        if (l == null || !l.isAdded() || !l.isVisible()) {
                            pendingPlotTasks.add(task);
                        }
                    }
                }
                if ("STORY".equals(task.type)) {
                    it.remove();
                }
            }
        }
        // processNextTask reads insert positions from this list and refreshTaskList reads its
        // contents.
        this.taskList = taskList;
    }

    private void refreshTaskList() {
        // Expects setTaskList to have run, because taskList is read directly; with no visible
        // tasks and no playable plot it does nothing.
        boolean hasAnyTasks = !taskList.isEmpty();
        boolean isHasCanPlotTask = isHasCanPlotTask();
        if (!hasAnyTasks) {
            if (!isHasCanPlotTask) {

                return;
            }
        }

        // A playable plot takes priority over queuing: statuses are pushed to the adapter and the
        // plot starts after 500 ms if anything changed, 0 otherwise. The list is queued later,
        // when autoJumpUnlockPlotTask runs out of plots and calls getData.
        if (isHasCanPlotTask) {
            boolean taskChanged = updateTaskStatus(taskList);
            new Handler().postDelayed(() ->
                            autoPlotFinished()
                    , taskChanged ? 500 : 0);
            return;
        }

        // Fades the await-instruction layout to alpha 0 before rows start arriving.
        AnimationHelper.setAlphaWithVisibility(awaitInstructionLayout, 200, 0.0F);
        ClueListConfig config = new ClueListConfig();
        config.setAnimated(true);
        setListAnimConfig(config);
        boolean changed = updateTaskStatus(taskList);
        // The change flag only sets the start delay of the first aside.
        enqueueTasks(taskList, changed);
    }

    /**
     * True when any pending task has a status other than finish or ingore (ignoring case).
     */
    private boolean isHasCanPlotTask() {
        if (pendingPlotTasks == null)
            return false;
        if (pendingPlotTasks.size() == 0)
            return false;
        for (TaskBean task : pendingPlotTasks) {
            if (!task.status.equalsIgnoreCase("finish") && !task.status.equalsIgnoreCase("ingore")
            ) {
                return true;
            }
        }
        return false;
    }

    private void autoPlotFinished() {
        // Reuses the plot-finished path with appear mode 2, so the next pending plot opens or the
        // data reloads.
        plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(2));
    }

    /**
     * Skipped while no location task exists or once it is finished.
     */
    private void autoJumpUnlockPlotTask() {
        if (getCurrentLocationTask() == null)
            return;
        if (getCurrentLocationTask().isFinished())
            return;
        if (isHasCanPlotTask()) {
            if (pendingPlotTasks == null || pendingPlotTasks.size() <= 0)
                return;
            // Already plotted tasks are dropped first; if none are left it returns without
            // reloading.
            Iterator<TaskBean> it = pendingPlotTasks.iterator();
            while (it.hasNext()) {
                TaskBean t = it.next();
                if (plottedTasks.contains(t)) {
                    it.remove();
                    continue;
                }
            }
            if (pendingPlotTasks.size() <= 0)
                return;

            // Unlocked tasks go first, then ascending seq: [X seq 3 unlock, Y seq 1 other, Z seq 2
            // unlock] sorts to Z, X, Y.
            Collections.sort(pendingPlotTasks, new Comparator<TaskBean>() {
                @Override
                public int compare(TaskBean o1, TaskBean o2) {
                    if ("unlock".equalsIgnoreCase(o1.status) && !"unlock".equalsIgnoreCase(o2.status)) {
                        return -1;
                    } else if (!"unlock".equalsIgnoreCase(o1.status) && "unlock".equalsIgnoreCase(o2.status)) {
                        return 1;
                    }
                    return o1.getSeq() - o2.getSeq();
                }
            });
            // The chosen task is marked plotted before showing, so the next plot-finished event
            // moves past it even when jumpAlonePlot shows nothing.
            TaskBean task = pendingPlotTasks.get(0);
            if (!plottedTasks.contains(task)) {
                plottedTasks.add(task);
            }
            jumpAlonePlot(task);
        } else {
            // No playable plot left: the data is reloaded, and that response queues the visible
            // tasks.
            getData();
        }
    }

    /**
     * Finished or ignored tasks are skipped; the story info JSON is parsed, and only its first Ra
     * entry's stories and story id are used.
     */
    private void jumpAlonePlot(TaskBean task) {
        if (task.status.equalsIgnoreCase("finish") || task.status.equalsIgnoreCase("ingore")
        ) {
            return;
        }
        String importStory = task.getStoryInfo();
        Gson gson = new Gson();
        PlotBean plotBeans = gson.fromJson(importStory, PlotBean.class);
        List<PlotBean.Ra> list = plotBeans.getRa();
        if (list != null && list.size() > 0) {
            List<Story.Storys> storys = list.get(0).getStorys();
            String storyID = list.get(0).getStoryId();
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(
                    storys,
                    getTrip(),
                    getMyTeam(),
                    getCurrentLocationTask(),
                    task,
                    storyID, 2, 1,
                    true,
                    mFragmentAppearListener,
                    getParentFragmentManager()
            );
            Handler handler = new Handler();
            // Shown on a later message under the tag that isShowPlotDialog, setTaskList and
            // plotFinishOrNoPlot look up.
            handler.post(() -> plotDialogFragment.show(getParentFragmentManager(), "PlotDialogFragment"));
        }
    }

    /**
     * Called only after the score branch confirmed the listener was set before the close
     * animation.
     */
    private void notifyLocationFinished(String finishDesc, int result) {
        taskSelectListener.onLocationFinished(getCurrentLocationTask(), finishDesc, result);
    }


    /**
     * These three back-close helpers each call disappearNoAnimation, since playDisappear has
     * already played the exit animation.
     */
    private static void hideOnLeaderBack(TasksListFragment self) {
        self.disappearNoAnimation();
    }

    private static void hideOnBackFinished(TasksListFragment self) {
        self.disappearNoAnimation();
    }

    private static void hideOnMemberBack(TasksListFragment self) {
        self.disappearNoAnimation();
    }

    private void refreshMapAfterFinish() {
        disappearNoAnimation();
        // After the panel closes, a map refresh is requested when an appear listener is set.
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.requestMapRefresh();
        }
    }

    /**
     * The background image path comes from the current skin; AppearFinishRunnable plays the
     * closing sound when playAppear runs it.
     */
    private void playListAppear() {
        playAppear(rootView, bacLayout,
                SkinResourceLoader.getSkin().getTaskListUi().getBacResourceImagePath(),
                false, new AppearFinishRunnable(this)
        );
    }

    /**
     * Null until setOnTaskSelectListener is called; clicks and the score branch check it.
     */
    private OnTaskSelectListener taskSelectListener;

    public void setOnTaskSelectListener(OnTaskSelectListener l) {
        this.taskSelectListener = l;
    }

    //endregion
}
