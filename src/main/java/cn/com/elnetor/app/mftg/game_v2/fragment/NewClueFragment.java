/*
 * Shows newly found clues as animated cards, one at a time, inside a skinned game panel, with an
 * optional narration before a card. After the appear animation, initData pulls clues from the
 * listener and schedules onIntroFinished, which hands them to enqueueClues. advanceQueue then
 * either posts an AsideEvent and waits for onAsideFinished, or calls showCurrentClue, which
 * inserts the card and schedules the next advanceQueue after 300 ms. Queue progress is kept in
 * taskItems, queueIndex, queueRunning, queueDone and shownIds. getData closes the page through
 * handleBack once the queue has finished and the listener reports a different clue count; tapping
 * a card opens a story dialog or the task detail view.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.game_v2.adapter.SlideInRightItemAnimator;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.Story;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import event.AsideEvent;
import event.AsideResultEvent;
import event.ClueListConfig;

/**
 * 新线索页面：按队列逐条展示新线索，需要时先播放旁白。
 */
public class NewClueFragment extends BaseGameFragment {
    /**
     * 进入此页面的新线索
     */
    private List<TaskBean> clueTasks;
    // region 流程状态
    /**
     * 退出标志：handleBack 被调用后置 true，不再播放旁白
     */
    private boolean exiting = false;
    /**
     * Handler，用于线索延迟入队
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Source of the clue list; it is set only through newInstance, and when it is null initData
     * skips the whole setup.
     */
    private OnRequestClueInfoListener clueInfoListener;
    // endregion
    // region 视图
    private RelativeLayout rootBacLayout;
    private View headerColorView;
    private TextView clueNumberText;
    private TextView awaitInstructionText;
    private RelativeLayout awaitInstructionLayout;
    private RecyclerView clueList;
    // endregion
    // region 数据与状态
    private List<TaskBean> taskItems = new ArrayList<>();//待显示线索队列
    /**
     * Holds only the cards already revealed by the queue; it starts empty and grows through
     * insertClue.
     */
    private ClueAdapter adapter;
    /**
     * Number of upcoming bound cards that still get the slide-up entry animation; onBindViewHolder
     * counts it down and getData resets it to 0.
     */
    private int pendingAnimCount = 0;
    /**
     * Ids of cards already inserted, so a clue enqueued twice is neither queued again nor inserted
     * twice.
     */
    private final Set<Long> shownIds = new HashSet<>();
    /**
     * Position in taskItems of the clue being shown or waiting for its narration; onAsideFinished
     * reads the same slot.
     */
    private int queueIndex = 0;
    /**
     * True while a queue pass is in progress, so that enqueueClues appends to taskItems instead of
     * restarting the pass.
     */
    private boolean queueRunning = false;
    /**
     * Time of the last card insertion, used to play the insert sound at most once per second.
     */
    private long lastShowTime;
    /**
     * Starts true, so initData picks the slide-in item animator regardless of clueConfig.
     */
    private boolean animateItems = true;
    private ClueListConfig clueConfig = new ClueListConfig();

    /**
     * A null config is ignored and the current one is kept.
     */
    public void setClueConfig(ClueListConfig config) {
        if (config != null) {
            clueConfig = config;
        }
    }

    /**
     * The tag identifies this panel to the game view framework.
     */
    public NewClueFragment() {
        GAME_VIEW_TAG = "clue";
    }
    //endregion

    private int contentWidth;
    /**
     * Set in onCreateViewHolder from contentWidth and then read by every onBindViewHolder to size
     * the card's inner views.
     */
    private int cardWidth;
    private int cardHeight;
    /**
     * Clue count from the first request; getData compares later counts with it and does not update
     * it.
     */
    private int lastClueCount;
    /**
     * Becomes true when advanceQueue runs past the last queued clue; until then getData never
     * closes the page.
     */
    private boolean queueDone;

    /**
     * 创建实例
     */
    public static NewClueFragment newInstance(OnRequestClueInfoListener listener) {
        // The listener is kept only in this instance field and is not put into the fragment
        // arguments.
        NewClueFragment instance = new NewClueFragment();
        instance.clueInfoListener = listener;
        return instance;
    }

    /**
     * The clue count is shown by concatenating the number with a localized suffix, hence the
     * suppressed lint warning.
     */
    @SuppressLint("SetTextI18n")
    private void initData() {
        if (clueInfoListener != null) {
            clueTasks = clueInfoListener.requestClueInfo();
            //新线索数量
            clueNumberText.setText(clueTasks.size() + getString(R.string.number_new_clue));
            // Baseline for getData: for example, if 3 clues arrive here and getData later sees 5
            // after the queue finished, the page closes.
            lastClueCount = clueTasks.size();
            // Predictive item animations make RecyclerView run a pre-layout pass, so the slide-in
            // animator knows where inserted cards come from.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return true; // 启用预测动画
                }
            };
            clueList.setLayoutManager(layoutManager);
            // Either flag turns on the slide-in animator; with both off, insertions appear without
            // animation.
            if (animateItems || clueConfig.isAnimate()) {
                clueList.setItemAnimator(new SlideInRightItemAnimator());
            } else {
                clueList.setItemAnimator(null);
            }
            // The adapter starts empty; cards are added only by the queue, one by one.
            adapter = new ClueAdapter(new ArrayList<>());
            clueList.setAdapter(adapter);
            // The intro hint stays visible for 1.5 s before the queue starts. This is a new
            // Handler, not the field handler, so onDestroy does not cancel it.
            new Handler().postDelayed(() -> onIntroFinished(), 1500);

            // The count is capped at 4; since the adapter was just created empty, this yields 0 at
            // this point.
            if (adapter.getItemCount() < 4) {
                pendingAnimCount = adapter.getItemCount();
            } else {
                pendingAnimCount = 4;
            }
        } else if(mFragmentAppearListener !=null){
            disappear();
        }
    }

    /**
     * 单独剧情跳转
     */
    private void jumpAlonePlot(TaskBean taskBean) {
        // The story info is a JSON string parsed with Gson into a PlotBean.
        String storyInfo = taskBean.getStoryInfo();
        PlotBean plotBean = new Gson().fromJson(storyInfo, PlotBean.class);
        List<PlotBean.Ra> alertGroups = plotBean.getRa();
        // A story with no groups opens nothing.
        if (alertGroups == null || alertGroups.isEmpty()) return;
        // Only the first group's stories and story id are passed to the dialog.
        final List<Story.Storys> storys = alertGroups.get(0).getStorys();
        String storyId = alertGroups.get(0).getStoryId();
        // The card's location id is resolved against the current trip so the dialog gets the full
        // location task.
        long locationId = taskBean.getMyLocationTaskId();
        final LocationTaskBean taskBeanS = getTrip().findLocationById(locationId);
        PlotDialogFragment plotDialog = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(),
                taskBeanS,
                taskBean,
                storyId,
                2, 1,
                true, mFragmentAppearListener, getParentFragmentManager());
        // Showing is posted to the next main loop pass instead of running inside the click
        // handler.
        new Handler().post(() -> showPlotDialog(plotDialog));
    }
    /**
     * 显示剧情
     */
    private void showPlotDialog(PlotDialogFragment plotDialog) {
        // The dialog is attached to the parent's fragment manager under a fixed tag.
        plotDialog.show(getParentFragmentManager(), "PlotDialogFragment");
    }

    /**
     * 静默刷新状态
     */
    public void refreshClueStatus(List<TaskBean> newClues) {
        // Updates statuses of cards already shown without inserting or removing any; on the first
        // call from onIntroFinished the adapter is still empty, so nothing changes.
        boolean hasUpdate = false;
        if (newClues == null || newClues.isEmpty()) {
            return;
        }
        // Each shown card is compared by id with every incoming clue, n × m checks, and the shown
        // object is updated in place.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            TaskBean existing = adapter.getClue(i);
            for (TaskBean newClue : newClues) {
                if (existing.getId().equals(newClue.getId())) {
                    //状态不同更新
                    if (!TextUtils.equals(existing.getStatus(), newClue.getStatus())) {
                        // The status is copied onto the object held by the adapter, so the next
                        // bind shows it.
                        existing.setStatus(newClue.getStatus());
                        hasUpdate = true;
                    }
                    //忽略或完成状态同样需要刷新
                    if ("ingore".equalsIgnoreCase(newClue.status) || "finish".equalsIgnoreCase(newClue.status)) {
                        // These two statuses force a redraw even when the status text did not
                        // change.
                        hasUpdate = true;
                    }
                }
            }
        }
        // One full rebind covers all changed cards; nothing is redrawn when no status matched.
        if (hasUpdate) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the clues not shown yet to the display queue, starting a queue pass if none is running.
     */
    public void enqueueClues(List<TaskBean> newClues) {
        if (newClues == null || newClues.isEmpty()) {
            return;
        }

        // Only clues with a non-null id that are not in shownIds count as new; if none remain, the
        // call does nothing.
        List<TaskBean> deltaList = new ArrayList<>();
        for (TaskBean clue : newClues) {
            Long clueId = clue.getId();
            if (clueId == null) {
                continue;
            }
            if (!shownIds.contains(clueId)) {
                deltaList.add(clue);
            }
        }
        if (deltaList.isEmpty()) {
            return;
        }
        // While a pass is running, new clues are appended behind the current one and picked up
        // when advanceQueue reaches them.
        if (queueRunning) {
            taskItems.addAll(deltaList);//正在显示时则继续增加
            return;
        }
        // A fresh pass drops the old queue contents and restarts from index 0.
        queueRunning = true;
        taskItems.clear();
        taskItems.addAll(deltaList);
        queueIndex = 0;
        // The first step is posted to the list view so it runs after the list has been laid out.
        clueList.post(() -> advanceQueue());
    }

    /**
     * Shows the clue at queueIndex, or first requests its narration. Each step ends either here,
     * when the queue is exhausted, or in showCurrentClue, which schedules the next step.
     */
    private void advanceQueue() {
        // Running past the end marks the pass finished, which lets the next getData call consider
        // closing the page.
        if (queueIndex >= taskItems.size()) {
            queueRunning = false;
            queueDone = true;
            return;
        }

        // 显示当前线索
        TaskBean taskItem = taskItems.get(queueIndex);
        // The store name includes the trip id, so the narration state is tracked per trip and per
        // clue id.
        MMKV mmkv = MMKV.mmkvWithID("asideHandled_" + getTrip().getId());
        // The clue id as a decimal string is the key; onAsideFinished writes to the same store
        // under the same key.
        boolean asideHandled = mmkv.c(String.valueOf(taskItem.getId().longValue()));
        // A narration is requested only when the clue needs one, it has not been recorded for this
        // trip, and the page is not closing.
        if (taskItem.needPlayAside() && !asideHandled && !exiting) {
            //播放旁白
            EventBus.getDefault().post(new AsideEvent(this, null, taskItem.getAsideInfos(), 0, taskItem.getId()));
            // The queue pauses here; onAsideFinished resumes it with the same queueIndex.
            return;
        }
        // Clues without a pending narration are shown right away.
        showCurrentClue();
    }

    @Override
    public void afterAppearAnimation() {
    }

    /**
     * The returned animation is null because playAppear runs the entry animation and calls
     * initData when it ends.
     */
    @Override
    protected Animation appearAnimation() {
        // Two different sound ids are played, one when the entry animation starts and one when it
        // completes.
        SoundManager.getInstance(mActivity).playSoundId(35);
        //第一步：播放入场动画，完成后回调 initData
        playAppear(rootView, rootBacLayout,
                SkinResourceLoader.getSkinBean().getNineGridUi()//主题皮肤背景图
                        .getBacResourceImagePath(),
                false,
                new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance(mActivity).playSoundId(36);
                        initData();
                    }
                });
        // No Animation object is handed back to the base class.
        return null;
    }

    /**
     * Asks the listener for the clue list again to decide whether the page should close.
     */
    @Override
    protected void getData() {
        super.getData();
        // Before initData has created the adapter, nothing happens here.
        if (adapter != null && clueInfoListener != null) {
            List<TaskBean> datas = clueInfoListener.requestClueInfo();
            int count = datas.size();
            // An unchanged count or a queue still running only stops further entry animations; for
            // example, 3 then 3 keeps the page open.
            if (lastClueCount == count || !queueDone) {
                pendingAnimCount = 0;
                return;
            }
            // The count label is looked up again by id and updated just before the page closes.
            TextView clueNumberText = rootView.findViewById(R.id.clue_number);
            clueNumberText.setText(count + getString(R.string.number_new_clue));
            //线索数量变化后退出当前页面
            if (mFragmentAppearListener != null) {
                // Closing goes through handleBack so the exit animation plays and no further
                // narration starts.
                handleBack();
            }
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The base call's return value is ignored; the shared mTopBarInfo is changed and returned.
        super.getTopBarInfo();
        TopBarInfo info = mTopBarInfo;
        info.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return info;
    }

    /**
     * 关闭新线索页卡片按钮
     */
    @Override
    public boolean handleBack() {
        // Setting this first stops advanceQueue from posting narration while the exit animation
        // runs.
        exiting = true;
        //播放出场动画，完成后回调 hideNoAnimation
        playDisappear(rootView, rootBacLayout, () -> hideNoAnimation(this));
        // Returning true reports the back action as handled here.
        return true;
    }

    /**
     * 初始化布局
     *
     * @param inflater           fragment布局填充器
     * @param container          父布局
     * @param savedInstanceState Bundle数据，保存信息
     * @return 返回当前布局
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is balanced by the unregister call in onDestroy.
        rootView = inflater.inflate(R.layout.fragment_new_game_clue, container, false);
        //注册事件
        EventBus.getDefault().register(this);
        rootView.setVisibility(View.VISIBLE);
        rootBacLayout = rootView.findViewById(R.id.rootViewBacRl);
        headerColorView = rootView.findViewById(R.id.hdColorView);
        awaitInstructionLayout = rootView.findViewById(R.id.await_instruction_rl);
        awaitInstructionText = rootView.findViewById(R.id.await_instruction);
        clueList = rootView.findViewById(R.id.clue_list);
        clueNumberText = rootView.findViewById(R.id.clue_number);
        //设置新线索页面背景图
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.setSkinBackground(rootView, skinBean.getMapUi().getNewClueUi().getBacResourceImagePath());
        SkinResourceLoader.setSkinBackground(rootBacLayout, skinBean.getMapUi().getNewClueUi().getClueListBac());
        SkinResourceLoader.applySkinText(clueNumberText, skinBean.getMapUi().getNewClueUi().getTitleText()
                        .getTextType(),
                skinBean.getMapUi().getNewClueUi().getTitleText()
                        .getTextColor());
        // The content width starts from the screen width and is then clamped.
        contentWidth = ScreenUtils.getScreenWidth();

        // Widths from 428 dp to 713 dp become 428 dp, wider screens get 0.6 × 713 dp, and narrower
        // screens keep their width. For example, a 2560 px screen at density 2 has 856 px as the
        // minimum and 1426 px as the maximum, so the width becomes (int)(1426 × 0.6) = 855.
        int MIN_WIDTH = XPopupUtils.dp2px(mActivity, 428.0F);
        int MAX_WIDTH = XPopupUtils.dp2px(mActivity, 713.0F);
        if (contentWidth >= MIN_WIDTH && contentWidth <= MAX_WIDTH) {
            contentWidth = MIN_WIDTH;
        } else if (contentWidth > MAX_WIDTH) {
            contentWidth = (int) (MAX_WIDTH * 0.6);
        }
        // The panel is 88% of the content width with a 0.236 aspect ratio; at 1080 px this gives
        // 950 × 224 px.
        int backgroundWidth = (int) (contentWidth * 0.88);
        int backgroundHeight = (int) (backgroundWidth * 0.236);
        // The spacer above the list is the panel height plus 95 dp; only its height is set.
        ViewSizeUtil.setSize(rootView.findViewById(R.id.emptyView), 0, backgroundHeight + ConvertUtils.dp2px(95.0F));
        // The panel and the list share the same 88% width; only the width is set.
        ViewSizeUtil.setSize(rootBacLayout, (int) (contentWidth * 0.88), 0);
        ViewSizeUtil.setSize(clueList, (int) (contentWidth * 0.88), 0);
        awaitInstructionText.setText(R.string.await_instruction);
        SkinResourceLoader.applySkinText(awaitInstructionText, skinBean.getMapUi()
                .getNewClueUi().getTitleText().getTextType(), null);
        RelativeLayout rl = rootView.findViewById(R.id.clue_number_layer);
        SkinResourceLoader.setSkinBackground(rl, skinBean.getTaskListUi()
                .getTaskCard().getTaskJsqK());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        // Time-race trips push the counter badge down by 24 dp.
        if (getTrip() != null && getTrip().isTimeRace()) {
            params.topMargin = DensityUtil.dp2px(mActivity, 24.0F);
        }
        rl.setLayoutParams(params);
        // The header height is read after layout, since it is 0 before the first measure.
        headerColorView.post(() -> {
            // The scroll distance over which the header fades in fully.
            int interval = headerColorView.getHeight(); // 滚动多少像素后完全显示

            clueList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    int scrollY = recyclerView.computeVerticalScrollOffset();
                    // The alpha is the scroll offset divided by the header height, clamped to
                    // 0..1; for a 120 px header scrolled by 60 px it is 0.5.
                    float alpha = Math.min(1f, scrollY * 1.0f / interval);
                    alpha = Math.max(0f, alpha); // 确保 alpha 不小于 0
                    headerColorView.setAlpha(alpha);
                }
            });
        });
        return rootView;
    }

    @Override
    public void setParameters(Object... args) {

    }

    // region 放入动画完成回调
    private void onIntroFinished() {
        // Fades out the hint, turns animations on in clueConfig, syncs statuses, and then feeds
        // the initial clues to the queue.
        AnimationHelper.setAlphaWithVisibility(awaitInstructionLayout, 200, 0.0F);
        // The config replaces the current one; the item animator chosen in initData stays as it
        // was.
        ClueListConfig config = new ClueListConfig();
        config.setAnimate(true);
        setClueConfig(config);
        // This runs before enqueueClues, so only cards already shown are touched.
        refreshClueStatus(clueTasks);
        //新线索增量加入队列
        enqueueClues(clueTasks);
    }

    /**
     * Delivered on the main thread, so queue state and views are changed on the same thread as the
     * queue steps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAsideFinished(AsideResultEvent event) {
        // An exit result closes the page and leaves the queue paused.
        if (event.isExit()) {
            handleBack();
        } else {
            // The queue index has not moved since advanceQueue posted the narration, so this is
            // the clue that narration was for.
            TaskBean taskItem = taskItems.get(queueIndex);
            MMKV mmkv = MMKV.mmkvWithID("asideHandled_" + getTrip().getId());
            // Writes true under the clue's key in the same per-trip store that advanceQueue reads.
            mmkv.t(String.valueOf(taskItem.getId().longValue()), true);
            // The queue continues from showing this clue.
            showCurrentClue();
        }
    }

    /**
     * Inserts the clue at queueIndex into the list unless it was already shown, then schedules the
     * next queue step.
     */
    private void showCurrentClue() {
        // 显示当前线索
        TaskBean item = taskItems.get(queueIndex);
        // The card goes where the clue sits in the original list; for example, with [A, B, C] and
        // A already shown, B has index 1 and is inserted at position 1.
        int index = clueTasks.indexOf(item);
        Long clueId = item.getId();
        //插入列表动画效果
        if (clueId != null && shownIds.add(clueId)) {
            // Clues inserted less than 1000 ms after the previous one stay silent.
            if (System.currentTimeMillis() - lastShowTime > 1000) {
                SoundManager.getInstance(mActivity).playSoundId(43);
            }
            // The time is recorded only when a card is actually inserted.
            lastShowTime = System.currentTimeMillis();
            // A clue missing from clueTasks (indexOf gives -1) or beyond the current count goes to
            // the end.
            if (index < 0 || index > adapter.getItemCount()) {
                index = adapter.getItemCount();
            }
            // Scrolling to the new position keeps the inserted card in view.
            adapter.insertClue(item, index);
            clueList.scrollToPosition(index);
        }
        // The index moves forward even for a duplicate, so duplicates are skipped without stopping
        // the queue.
        queueIndex++;
        // 延迟后继续下一条
        handler.postDelayed(() -> advanceQueue(), 300);
    }

    /**
     * Binds the revealed clues to skinned cards sized from the fragment's contentWidth, and routes
     * taps by clue type.
     */
    class ClueAdapter extends RecyclerView.Adapter<ClueAdapter.ClueViewHolder> {

        private final List<TaskBean> clues;

        public ClueAdapter(List<TaskBean> clues) {
            this.clues = clues;
        }

        @NonNull
        @Override
        public ClueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_clue_layout, parent, false);
            // These sizes are stored in the fragment fields each time a holder is created; with
            // contentWidth 1080 they are 926 × 390 px.
            cardWidth = (int) (contentWidth * 0.858);
            cardHeight = (int) (cardWidth * 0.422);
            return new ClueViewHolder(view);
        }

        /**
         * 调整布局
         */
        @Override
        public void onBindViewHolder(@NonNull ClueViewHolder holder, int position) {
            // The card root is 0.858 × contentWidth wide and 0.42 of that high, computed directly
            // rather than from cardHeight.
            ViewSizeUtil.setSize(holder.rootLayout, (int) (contentWidth * 0.858), (int) (contentWidth * 0.858 * 0.42));
            // The icon is a square at 17.8% of the card width, for example 164 px for a 926 px
            // card.
            ViewSizeUtil.setSize(holder.iconImage, (int) (cardWidth * 0.178), (int) (cardWidth * 0.178));

            RelativeLayout.LayoutParams cLayoutParam = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            // Content and text margins are fractions of the card size so the layout scales with
            // the clamped content width.
            cLayoutParam.leftMargin = (int) (cardWidth * 0.079);
            holder.contentLayout.setLayoutParams(cLayoutParam);

            RelativeLayout.LayoutParams tLayoutParam = (RelativeLayout.LayoutParams) holder.titleText.getLayoutParams();
            // The title and the description both start at 30% of the card width, clear of the
            // icon.
            tLayoutParam.topMargin = (int) (cardHeight * 0.117);
            tLayoutParam.leftMargin = (int) (cardWidth * 0.30);
            tLayoutParam.rightMargin = (int) (cardWidth * 0.066);
            holder.titleText.setLayoutParams(tLayoutParam);
            RelativeLayout.LayoutParams dLayoutParam = (RelativeLayout.LayoutParams) holder.descriptionText.getLayoutParams();
            dLayoutParam.topMargin = (int) (cardHeight * 0.15);
            dLayoutParam.leftMargin = (int) (cardWidth * 0.30);
            dLayoutParam.rightMargin = (int) (cardWidth * 0.066);
            holder.descriptionText.setLayoutParams(dLayoutParam);
            // The card background, icon and text styles all come from the current skin and are
            // applied on each bind.
            TaskBean task = clues.get(position);
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            SkinResourceLoader.setSkinImage(holder.cardImage,
                    skinBean.getTaskListUi().getTaskCard().getTaskBac());
            SkinResourceLoader.setSkinImage(holder.iconImage,
                    skinBean.getMapUi().getNewClueUi().getClueCard().getCardIconResourceImagePath());

            SkinResourceLoader.applySkinText(holder.titleText, skinBean.getTaskListUi().getTaskCard().getTaskName()
                            .getTextType(),
                    skinBean.getTaskListUi().getTaskCard().getTaskName()
                            .getTextColor());
            SkinResourceLoader.applySkinText(holder.descriptionText, skinBean.getTaskListUi().getTaskCard().getTaskDesc()
                            .getTextType(),
                    skinBean.getTaskListUi().getTaskCard().getTaskDesc()
                            .getTextColor());
            // Cards with no description show a generic localized title.
            if (TextUtils.isEmpty(task.description)) {
                holder.titleText.setText(getContext().getString(R.string.new_clue));
            } else {
                holder.titleText.setText(task.description);
            }
            holder.descriptionText.setText(task.question);
            // Only the first pendingAnimCount binds get the slide-up animation; later binds show
            // the card directly.
            if (pendingAnimCount > 0) {
                AnimationHelper.showFromBottomWithDistance(
                        holder.itemView,
                        150,
                        0,
                        null,
                        4.0F);
                // Each animated bind uses up one slot.
                pendingAnimCount--;
            }
            // A new listener is set on each bind so a recycled view acts on the clue it currently
            // shows.
            holder.rootLayout.setOnClickListener(v -> onClueClicked(task, v));
        }

        /**
         * STORY clues open the story dialog; other clues ask the appear listener for the task
         * detail view and do nothing if it is null.
         */
        private void onClueClicked(TaskBean task, View v) {
            // The type check is case-sensitive.
            if ("STORY".equals(task.type)) {
                jumpAlonePlot(task);
            } else if (mFragmentAppearListener != null) {
                SoundManager.getInstance(mActivity).playSoundId(40);
                mFragmentAppearListener.requestAppear("task_detail", true, false, task);
            }
        }

        /**
         * Out-of-range indexes are clamped to an append, so the list never throws on insert; the
         * single-item notification lets the item animator animate it.
         */
        public void insertClue(TaskBean clue, int index) {
            if (index < 0 || index > clues.size()) {
                index = clues.size();
            }
            clues.add(index, clue);
            notifyItemInserted(index);
        }

        /**
         * Used by refreshClueStatus to reach the objects the cards are bound to.
         */
        public TaskBean getClue(int position) {
            return clues.get(position);
        }

        @Override
        public int getItemCount() {
            return clues.size();
        }

        /**
         * Holds the card's subviews looked up once per created view.
         */
        class ClueViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rootLayout;
            public RelativeLayout contentLayout;
            public ImageView cardImage;
            public ImageView iconImage;
            public TextView titleText;
            public TextView descriptionText;
            public TextView newBadgeText;


            /**
             * newBadgeText is looked up here but not set in onBindViewHolder.
             */
            ClueViewHolder(@NonNull View itemView) {
                super(itemView);
                rootLayout = itemView.findViewById(R.id.rootViewRl);
                contentLayout = itemView.findViewById(R.id.rl);
                cardImage = itemView.findViewById(R.id.cardIv);
                iconImage = itemView.findViewById(R.id.ivIcon);
                titleText = itemView.findViewById(R.id.cule_title);
                descriptionText = itemView.findViewById(R.id.cule_description);
                newBadgeText = itemView.findViewById(R.id.newTv);
            }

        }
    }
//endregion

    /**
     * 隐藏动画完成回调
     */
    private static void hideNoAnimation(NewClueFragment fragment) {
        // Hides the fragment without a second animation, since the exit animation has already
        // played.
        fragment.disappearNoAnimation();
    }

    @Override
    public void onDestroy() {
        // Unregistering stops further AsideResultEvent delivery to a destroyed fragment.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes queue steps still pending on the field handler so advanceQueue does not run
        // after destruction; posts made through other Handler instances are not affected.
        handler.removeCallbacksAndMessages(null);
    }
}
