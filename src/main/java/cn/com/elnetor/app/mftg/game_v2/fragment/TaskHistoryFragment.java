/*
 * Shows the answer history of one task as a scrolling list inside the game screen. A TaskBean
 * arrives through setParameters. When getData finds the view, trip, task and team ready,
 * initTaskData puts the task's media and question into the list and requests the team's past
 * answers. onSuccess appends a title row, then for each answer an answer row, a score row and one
 * row per story change. HistoryAdapter draws from that same listItems list, choosing a holder by
 * each item's view type, and video playback is released on pause, on destroy while an equipment
 * dialog shows, and through the player on back.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.JZMediaExo;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.AnswerHistoryBean;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.game_v2.CommonAudioView;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.ImageLoadUtils;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.mftg.view.shapeofview.shapes.RoundRectView;
import cn.jzvd.Jzvd;

import app.constants.ApiCallback;
import app.constants.HttpRequestHelper;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONArray;
import org.json.JSONException;

public class TaskHistoryFragment extends BaseGameFragment {
    /**
     * Holds at most one equipment bean. Each getTeamEquip reply clears it and adds the new bean,
     * while the row for that bean is appended to listItems separately.
     */
    private List<EquipBean> equipList;

    /**
     * Pairs a row's data with the code that picks its holder. The codes are -1 for a title string,
     * 1 for a cover media path, 2 for question text, 5 for an AnswerHistoryBean, 6 for a score
     * string, 7 for an EquipBean and 8 for a story change. Codes 0 and 4 take an AsideInfo and 3
     * takes a user media path. The adapter checks the payload's class before binding, so a payload
     * that does not fit its code leaves the row unbound.
     */
    class ListItem {
        Object payload;
        int viewType;

        ListItem(Object payload, int viewType) {
            this.payload = payload;
            this.viewType = viewType;
        }
    }

    private RelativeLayout rootLayout;
    private ImageButton backButton;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    /**
     * Owned by the fragment and read by the adapter on every call. It is created lazily by
     * initTaskData, so the adapter has to cope with null until the first load.
     */
    private List<ListItem> listItems;

    /**
     * Set only through setParameters. getData does nothing while it is null, and several holders
     * read it directly when they are created or bound.
     */
    private TaskBean task = null;

    /**
     * Its non-null state marks that an answer reply has arrived, which stops getData from
     * requesting again. onDestroy resets it to null.
     */
    private List<AnswerHistoryBean> answerHistory;
    /**
     * Set true when the answer request finishes, whether it succeeds or fails. The placeholder
     * retry clears it, so only one reload runs per reply.
     */
    private boolean needsReload;
    /**
     * Time in milliseconds of the last accepted placeholder retry, used to enforce the two-second
     * gap between retries.
     */
    private long lastClickTime = 0;

    /**
     * Keeps only the audio and video equipment dialogs. onDestroy releases all videos if this
     * popup is still showing.
     */
    private BasePopupView popupView;

    public TaskHistoryFragment() {
        // Sets the inherited view tag that names this screen as task_history.
        GAME_VIEW_TAG = "task_history";
    }

    public static TaskHistoryFragment newInstance() {
        return new TaskHistoryFragment();
    }

    /**
     * Inflates the layout, sizes the panel from the screen width, applies the skin, attaches the
     * adapter while it still has no data, and wires scrolling and the back button. No data is
     * loaded here; loading waits for getData.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_answer_history, container, false);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rootViewBacRl);
        backButton = (ImageButton) rootView.findViewById(R.id.back);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        // Picks the panel width. Screens between 428dp and 713dp use exactly 428dp, wider screens
        // use 60% of 713dp, and narrower ones use the full screen width. At density 2.0, a 1080px
        // screen lies between 856px and 1426px, so finalWidth is 856. A 1600px screen gives 1426 *
        // 0.6 = 855, and a 720px screen keeps 720.
        int screenWidth = ScreenUtils.getScreenWidth(); // 屏幕宽度
        int unfoldWidth = XPopupUtils.dp2px(mActivity, 428.0F);
        int maxWidth = XPopupUtils.dp2px(mActivity, 713.0F);
        int finalWidth;
        if (screenWidth >= unfoldWidth && screenWidth <= maxWidth) {
            finalWidth = unfoldWidth;
        } else if (screenWidth > maxWidth) {
            finalWidth = (int) (maxWidth * 0.6);
        } else {
            // 其余情况使用屏幕宽度
            finalWidth = screenWidth;
        }
        // The heights are derived from finalWidth. With 856 the height is 753, and 23.6% of that
        // is 177; adding 95dp to 177 gives the empty view's height.
        int h = (int) (finalWidth * 0.88);
        int yuandianhRadius = (int) (h * 0.236);

        View yuandianView = rootView.findViewById(R.id.emptyView);
        ViewSizeUtil.setSize(yuandianView, 0, yuandianhRadius + SizeUtils.dp2px(95.0F));
        // The list and its background both take 88.8% of finalWidth, so 856 becomes 760px and the
        // skin background lines up with the list.
        ViewSizeUtil.setSize(recyclerView, (int) (finalWidth * 0.888), 0);
        ViewSizeUtil.setSize(rootLayout, (int) (finalWidth * 0.888), 0);

        // The background and the exit-button image come from the active skin rather than from
        // fixed resources.
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.setSkinBackground(rootLayout, skinBean.getTaskUi().getPreviouslyUi().getListBac());
        SkinResourceLoader.setSkinImage(backButton, skinBean.getTaskUi().getExitBtnPath());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);


        // Every vertical scroll step is passed as dy to the inherited scrollVideoView.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrollVideoView(dy);
            }
        });


        // Plays sound 38 and then closes through disappear, which first lets the video player take
        // the press.
        backButton.setOnClickListener(v -> {
            SoundManager.getInstance(mActivity).playSoundId(38);
            disappear();
        });
        return rootView;
    }

    /**
     * Starts loading only once the view, trip, task and team all exist and no answer reply is
     * stored yet. Any missing piece makes it return quietly, so repeated calls are harmless. After
     * the first reply answerHistory is non-null and later calls do nothing; a retry has to go
     * through the placeholder click instead.
     */
    @Override
    protected void getData() {
        super.getData();

        if (rootView == null) return;
        if (getTrip() == null) return;
        if (task == null) return;
        if (getMyTeam() == null) return;

        if (answerHistory != null) return;

        // 等rootView和Arguments都准备好后触发初始化任务数据
        initTaskData();
    }

    /**
     * Rebuilds the head of the list and fires the answer request; the reply is appended later in
     * onSuccess. The list is cleared first because a retry calls this again, and without the clear
     * the cover, question and title rows would repeat. A task with neither image nor question
     * gives an empty head, and the list then shows only reply rows.
     */
    private void initTaskData() {
        if (listItems == null) {
            listItems = new ArrayList<>();
        }
        listItems.clear();

        if (!StringUtils.isEmpty(task.getImg())) {
            listItems.add(new ListItem(task.getImg(), 1));
        }

        if (!StringUtils.isEmpty(task.getQuestion())) {
            listItems.add(new ListItem(task.getQuestion(), 2));
        }

        // Passes this fragment as the callback, so the reply comes back in onSuccess or onError,
        // where it is matched by its request path prefix.
        HttpRequestHelper.getInstance().getBaseTaskUserAnswer(getTrip(), getMyTeam(), task.id, this);
    }

    /**
     * Takes the task from the first argument only when it is a TaskBean. Any other value, or no
     * arguments at all, leaves the previous task in place. If the task is still null, getData does
     * nothing.
     */
    @Override
    public void setParameters(Object... args) {
        if (args.length > 0) {
            if (args[0] instanceof TaskBean) {
                task = (TaskBean) args[0];
            }
        }
    }

    /**
     * Back always counts as handled. The video player gets the first chance, for example to leave
     * full screen, and if it declines the panel closes.
     */
    @Override
    public boolean handleBack() {
        if (Jzvd.backPress()) {
            return true;
        }

        disappear();

        return true;
    }

    @Override
    protected void beforeAppearAnimation() {

    }

    /**
     * Makes the panel visible and starts its slide-in from the right directly on rootLayout,
     * returning null instead of handing an animation back.
     */
    @Override
    public Animation appearAnimation() {
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.startAnimation(AnimationHelper.createSlideInFromRight(500, this));

        return null;
    }

    /**
     * Hands back a slide-out to the right for the closing transition, with this fragment passed as
     * the second argument.
     */
    @Override
    public Animation disappearAnimation() {
        return AnimationHelper.createSlideOutToRight(500, this);
    }

    /**
     * Stays open when the video player consumes the press, so a press during full-screen video
     * only affects the player; a later press closes the panel.
     */
    @Override
    public void disappear(Object... args) {
        if (Jzvd.backPress()) {
            return;
        }
        super.disappear(args);
    }

    /**
     * Hides the shared top bar's back icon, since the panel draws its own back button. The title
     * is the task description, or the new_mission string when the description is empty. With no
     * task, the title stays as the base call left it.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;

        if (task != null) {
            if (StringUtils.isEmpty(task.getDescription())) {
                mTopBarInfo.title = getString(R.string.new_mission);
            } else {
                mTopBarInfo.title = task.getDescription();
            }
        }

        return mTopBarInfo;
    }

    @Override
    public boolean isBottomButtonVisiable() {
        return false;
    }

    /**
     * Empties and drops the answer list so that a later getData would request again. It also stops
     * all videos when an audio or video equipment dialog is still on screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (answerHistory != null) answerHistory.clear();

        if (popupView != null && popupView.isShow()) {
            Jzvd.releaseAllVideos();
        }

        answerHistory = null;
    }

    /**
     * Routes replies by request path. For the answer request it sets needsReload, then appends a
     * title row followed, for each JSON array element, by an answer row, a score row and one row
     * per story change. For example, two answers where the second has three changes add 1 + 2 + 2
     * + 3 = 8 rows. A getTeamEquip reply adds one equipment row. The adapter is notified after
     * every reply, including replies that match neither path.
     */
    @Override
    public void onSuccess(String response, String request, int requestId) {
        super.onSuccess(response, request, requestId);
        if (request.startsWith("api/mobile/base-tasks/userAnswer")) {
            needsReload = true;
            JSONArray jsonArray = null;
            try {
                // answerHistory is only created and cleared here. The parsed beans go into
                // listItems, so answerHistory serves as the loaded marker that getData checks.
                if (answerHistory == null) {
                    answerHistory = new ArrayList<>();
                }
                answerHistory.clear();
                jsonArray = new JSONArray(response);
                // Appended after the head rows that initTaskData added, so the history always
                // follows the cover and the question.
                listItems.add(new ListItem(getString(R.string.answer_history), -1));
                for (int i = 0; i < jsonArray.length(); i++) {
                    AnswerHistoryBean answerHistoryBean = TasktourApplication.h().fromJson(jsonArray.getString(i), AnswerHistoryBean.class);
                    listItems.add(new ListItem(answerHistoryBean, 5));
                    // The score is stored as text so the score holder can show it unchanged; a
                    // score of 8 becomes the string 8.
                    listItems.add(new ListItem(answerHistoryBean.getScore() + "", 6));
                    List<AnswerHistoryBean.StoryChanges> storyChanges = answerHistoryBean.getStoryChanges();
                    if (storyChanges != null && storyChanges.size() > 0) {
                        for (AnswerHistoryBean.StoryChanges storyChange : storyChanges) {
                            listItems.add(new ListItem(storyChange, 8));
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed element stops parsing. Rows added before it stay in the list and are
                // still shown by the notify below.
                e.printStackTrace();
            }
        } else if (request.startsWith("api/mobile/team-equips/getTeamEquip")) {
            // The equipment reply replaces the single entry in equipList, but its row is appended,
            // so each reply adds another equipment row.
            EquipBean equipBean = TasktourApplication.h().fromJson(response, EquipBean.class);
            if (equipList == null) {
                equipList = new ArrayList<>();
            }
            equipList.clear();
            equipList.add(equipBean);
            listItems.add(new ListItem(equipBean, 7));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String msg, String request, int requestId) {
        // A failed answer request only arms needsReload, which lets the empty-media placeholder
        // retry. Nothing is added to the list.
        super.onError(msg, request, requestId);
        if (request.startsWith("api/mobile/base-tasks/userAnswer")) {
            needsReload = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // All videos are released when the fragment pauses, so playback does not continue off
        // screen.
        Jzvd.releaseAllVideos();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Renders listItems with one holder class per view type. It keeps no data of its own and reads
     * the fragment's list on every call, so each change to the list must be followed by a notify
     * on the main thread.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case 0:
                    View asideView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_aside_info_view, parent, false);
                    return new AsideViewHolder(asideView);
                case 1:
                    View coverImageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_common_task_cover_image_layout, parent, false);
                    return new CoverImgViewHolder(coverImageView);
                case 2:
                    View questionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_question, parent, false);
                    return new QuestionViewHolder(questionView);
                case 3:
                    View taskUserMedia = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_common_task_user_meida, parent, false);
                    return new UserMediaViewHolder(taskUserMedia);

                case 4:
                    View asideViews = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_aside_info_view, parent, false);
                    return new AsideViewHolder(asideViews);
                case 5:
                    View userAnswerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_fragment_task_user_answer, parent, false);
                    return new UserAnswerViewHolder(userAnswerView);
                case 6:
                    View userScoreView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_user_score, parent, false);
                    return new UserScoreViewHolder(userScoreView);
                case 7:
                    View equipView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_user_equip, parent, false);
                    return new EquipViewHolder(equipView);
                case 8:
                    View storyLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_story_plot, parent, false);
                    return new StoryViewHolder(storyLayout);
                case -1:
                    View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_info_view, parent, false);
                    return new TitleViewHolder(titleView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Looks up the payload by position and binds it only when its class matches what the
            // holder expects. A mismatch skips binding and leaves the recycled holder showing its
            // earlier data.
            Object payload = listItems.get(position).payload;
            switch (holder.getItemViewType()) {
                case 0:
                    AsideViewHolder asideViewHolder = (AsideViewHolder) holder;
                    if (payload instanceof AsideInfo) {
                        asideViewHolder.setData((AsideInfo) payload);
                    }
                    break;
                case 1:
                    CoverImgViewHolder coverImgViewHolder = (CoverImgViewHolder) holder;
                    if (payload instanceof String) {
                        coverImgViewHolder.setData((String) payload);
                    }
                    break;
                case 2:
                    QuestionViewHolder questionViewHolder = (QuestionViewHolder) holder;
                    if (payload instanceof String) {
                        questionViewHolder.setData((String) payload);
                    }
                    break;
                case 3:
                    UserMediaViewHolder userMediaViewHolder = (UserMediaViewHolder) holder;
                    if (payload instanceof String) {
                        userMediaViewHolder.setData((String) payload);
                    }
                    break;
                case 4:
                    AsideViewHolder asideViewHolder1 = (AsideViewHolder) holder;
                    if (payload instanceof AsideInfo) {
                        asideViewHolder1.setData((AsideInfo) payload);
                    }
                    break;
                case -1:
                    TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                    if (payload instanceof String) {
                        titleViewHolder.setData((String) payload);
                    }
                    break;
                case 5:
                    UserAnswerViewHolder userAnswerViewHolder = (UserAnswerViewHolder) holder;
                    if (payload instanceof AnswerHistoryBean) {
                        userAnswerViewHolder.setData((AnswerHistoryBean) payload);
                    }
                    break;
                case 6:
                    UserScoreViewHolder userScoreViewHolder = (UserScoreViewHolder) holder;
                    if (payload instanceof String) {
                        userScoreViewHolder.setData((String) payload);
                    }
                    break;
                case 7:
                    EquipViewHolder equipViewHolder = (EquipViewHolder) holder;
                    if (payload instanceof EquipBean) {
                        equipViewHolder.setData((EquipBean) payload);
                    }
                    break;
                case 8:
                    StoryViewHolder storyViewHolder = (StoryViewHolder) holder;
                    if (payload instanceof AnswerHistoryBean.StoryChanges) {
                        storyViewHolder.setData((AnswerHistoryBean.StoryChanges) payload);
                    }
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Takes the view type straight from the stored ListItem. This is what links each code
            // in listItems to the holder built for it.
            return listItems.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            // Reports zero until initTaskData creates the list, because the adapter is attached in
            // init before any data exists.
            if (TaskHistoryFragment.this.listItems != null) {
                return TaskHistoryFragment.this.listItems.size();
            }
            return 0;
        }

        /**
         * Shows the section heading placed before the answer rows. Its text type comes from the
         * aside person text style of the common skin.
         */
        public class TitleViewHolder extends RecyclerView.ViewHolder {

            final TextView titleTv;

            public TitleViewHolder(@NonNull View itemView) {
                super(itemView);
                titleTv = itemView.findViewById(R.id.titleTv);

                SkinResourceLoader.applySkinText(titleTv,
                        SkinResourceLoader.getSkinBean().getCommonUi().getAsideUi().getPersonText().getTextType(),
                        "FFFFFFFF");
            }


            public void setData(String title) {
                titleTv.setText(title);
            }
        }

        /**
         * Shows a speaker name, a line of text and an avatar. The width is the smaller of 90.4% of
         * the screen and 428dp. At 1080px and density 2.0 that is min(976, 856) = 856, which gives
         * an 85px avatar square and an 856px text width.
         */
        public class AsideViewHolder extends RecyclerView.ViewHolder {

            final View itemView;
            final TextView nameTv;
            final TextView wordTv;
            final ImageView avatarIv;

            public AsideViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                nameTv = itemView.findViewById(R.id.tv_aside_name);
                wordTv = itemView.findViewById(R.id.tv_aside_word);
                avatarIv = itemView.findViewById(R.id.iv_aside_avatar);

                int currentFragmentMaxWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int maxWidth = XPopupUtils.dp2px(getContext(), 428.0F);

                ViewSizeUtil.setSize(avatarIv, (int) (Math.min(currentFragmentMaxWidth, maxWidth) * 0.1), (int) (Math.min(currentFragmentMaxWidth, maxWidth) * 0.1));
                ViewSizeUtil.setSize(wordTv, Math.min(currentFragmentMaxWidth, maxWidth), 0);

                SkinBean skinBean = SkinResourceLoader.getSkinBean();

                SkinResourceLoader.applySkinText(nameTv, skinBean.getCommonUi().getAsideUi().getPersonText().getTextType(), "FFFFFFFF");
                SkinResourceLoader.applySkinText(wordTv, skinBean.getCommonUi().getAsideUi().getTalkText().getTextType(), "FFFFFFFF");
            }

            public void setData(AsideInfo asideInfo) {
                nameTv.setText(asideInfo.getName());
                wordTv.setText(asideInfo.getContent());
                // The avatar is loaded with the trip's model id, or 0 when no trip is set, and
                // falls back to the default head image.
                ImageLoadUtils.loadImage(mActivity, TaskHistoryFragment.this.getTrip() == null ? 0 : TaskHistoryFragment.this.getTrip().getMyTripModelId(), avatarIv, asideInfo.getAvatar(), R.drawable.ic_default_head, R.drawable.ic_default_head);
            }
        }

        /**
         * Shows the task's own media, which may be an image, a video or an audio file; setData
         * switches between the child views for each kind.
         */
        public class CoverImgViewHolder extends RecyclerView.ViewHolder {

            final View itemView;
            final RoundRectView roundRect;
            private RelativeLayout pictureRl;
            private RelativeLayout videoRl;
            final CommonAudioView audioView;
            final ImageView coverImg;
            private TaskDetailJzvdStd videoView;

            public CoverImgViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                roundRect = itemView.findViewById(R.id.roundRectView);
                pictureRl = itemView.findViewById(R.id.rl);
                videoRl = itemView.findViewById(R.id.rl1);
                audioView = itemView.findViewById(R.id.audio_main_layout);
                coverImg = itemView.findViewById(R.id.cover_img);
                videoView = itemView.findViewById(R.id.jz_video);

                int currentFragmentMaxWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int maxWidth = XPopupUtils.dp2px(TaskHistoryFragment.this.mActivity, 428.0F);

                // Reads the fragment's task when the holder is created, so the task must already
                // be set. Holders are only created once rows exist, which requires initTaskData
                // and therefore a task. A DIFF task gets a square frame and other tasks a frame
                // 51.3% as tall, so a width of 856 gives 856 x 856 or 856 x 439.
                if ("DIFF".equals(TaskHistoryFragment.this.task.type)) {
                    ViewSizeUtil.setSize(roundRect, Math.min(currentFragmentMaxWidth, maxWidth), Math.min(currentFragmentMaxWidth, maxWidth)); //宽高设置,都用最小值
                    ViewSizeUtil.setSize(pictureRl, Math.min(currentFragmentMaxWidth, maxWidth), Math.min(currentFragmentMaxWidth, maxWidth)); //宽高设置,都用最小值
                    ViewSizeUtil.setSize(coverImg, Math.min(currentFragmentMaxWidth, maxWidth), Math.min(currentFragmentMaxWidth, maxWidth)); //宽高设置,都用最小值
                } else {
                    ViewSizeUtil.setSize(roundRect, Math.min(currentFragmentMaxWidth, maxWidth), (int) (Math.min(currentFragmentMaxWidth, maxWidth) * 0.513)); //宽高设置,都用最小值
                    ViewSizeUtil.setSize(pictureRl, Math.min(currentFragmentMaxWidth, maxWidth), (int) (Math.min(currentFragmentMaxWidth, maxWidth) * 0.513)); //宽高设置,都用最小值
                    ViewSizeUtil.setSize(coverImg, Math.min(currentFragmentMaxWidth, maxWidth), (int) (Math.min(currentFragmentMaxWidth, maxWidth) * 0.513)); //宽高设置,都用最小值
                }
                // The video and audio views always use the 51.3% shape, whatever the task type.
                ViewSizeUtil.setSize(videoView, Math.min(currentFragmentMaxWidth, maxWidth), (int) (Math.min(currentFragmentMaxWidth, maxWidth) * 0.513)); //宽高设置,都用最小值

                ViewSizeUtil.setSize(audioView, Math.min(currentFragmentMaxWidth, maxWidth), (int) (Math.min(currentFragmentMaxWidth, maxWidth) * 0.513)); //宽高设置,都用最小值
            }

            /**
             * Shows one of three layouts by file kind. Images sit in the RoundRectView with the
             * picture skin's border and corners and open full screen on tap. Videos sit in
             * pictureRl with a drawn border and get a poster frame from a background thread. Audio
             * reuses the RoundRectView with the media skin. Any other path stops audio and hides
             * the whole row.
             */
            public void setData(String path) {
                if (StringUtils.isImageFile(path)) {
                    roundRect.setVisibility(View.VISIBLE); //问题配图,使用边框控件设置样式
                    pictureRl.setVisibility(View.GONE);
                    coverImg.setVisibility(View.VISIBLE);
                    //第一步释放播放进程
                    audioView.stopPlayback();
                    audioView.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);

                    SkinBean skinBean = SkinResourceLoader.getSkinBean();

                    roundRect.setBorderColor(Color.parseColor(skinBean.getTaskUi().getPictureUi().getStroke().getLineColor()));
                    roundRect.setBorderWidthDp(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
                    roundRect.setTopLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                    roundRect.setTopRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                    roundRect.setBottomLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                    roundRect.setBottomRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());

                    // The image path is resolved through CommonUtil.getImagePath before loading,
                    // and the skin corner value is passed on so the image matches its frame.
                    ImageLoadUtils.loadImageWithResId(TaskHistoryFragment.this.mActivity, TaskHistoryFragment.this.getTrip() == null ? 0 : TaskHistoryFragment.this.getTrip().getMyTripModelId(), coverImg, CommonUtil.getImagePath(path, null, -1), R.drawable.place_holder_big, R.drawable.place_holder_big, skinBean.getTaskUi().getPictureUi().getCorners());

                    coverImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap opens the raw path, not the resolved one, together with the
                            // trip's model id or 0.
                            PopupUtils.showSingleImage(mActivity, coverImg, path, TaskHistoryFragment.this.getTrip() == null ? 0 : TaskHistoryFragment.this.getTrip().getMyTripModelId());
                        }
                    });

                } else if (StringUtils.isVideoFile(path)) {
                    roundRect.setVisibility(View.GONE);
                    pictureRl.setVisibility(View.VISIBLE); //问题配图,使用Rl设置图层样式
                    coverImg.setVisibility(View.GONE);
                    audioView.setVisibility(View.GONE);
                    audioView.stopPlayback();
                    videoView.setVisibility(View.VISIBLE);

                    SkinBean skinBean = SkinResourceLoader.getSkinBean();

                    // The skin gives corners and stroke width in dp, and they are converted to
                    // pixels by display density; 8dp corners at density 2.0 become 16px. Padding
                    // equal to the border keeps the video inside the stroke.
                    int corner = (int) (skinBean.getTaskUi().getMediaUi().getCorners() * mActivity.getResources().getDisplayMetrics().density);
                    int border = (int) (skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth() * mActivity.getResources().getDisplayMetrics().density);
                    GradientDrawable videoMediaRlDrawable = new GradientDrawable();
                    videoMediaRlDrawable.setCornerRadius(corner);
                    videoMediaRlDrawable.setGradientRadius(corner);
                    videoMediaRlDrawable.setStroke(border, Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                    pictureRl.setBackground(videoMediaRlDrawable);
                    pictureRl.setPadding(border, border, border, border);

                    videoView.setRadius(corner);


                    // The resolved path is turned into a proxy URL through the game activity. That
                    // one URL is used both for playback and for reading the poster frame.
                    final String url = GameActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(path, null, -1));
                    videoView.setUp(url, "");
                    videoView.setMediaInterface(JZMediaExo.class);

                    // Metadata is read on a new thread because setDataSource on a remote URL
                    // blocks. The retriever is released in finally whether extraction works or
                    // not.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                retriever.setDataSource(url);
                                //获取视频旋转方向
                                int rotate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                                // Takes the sync frame nearest to 1000 microseconds. A non-zero
                                // rotation tag, such as 90, rotates the bitmap so the poster
                                // matches playback.
                                Bitmap bitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                if (rotate != 0) {
                                    bitmap = CommonUtil.adjustPhotoRotation(bitmap, rotate);
                                }

                                Drawable drawable = new BitmapDrawable(getResources(), bitmap);


                                // Glide has to be called on the main thread, so the poster load is
                                // posted to the video view instead of being run here.
                                videoView.post(() -> loadPoster(drawable));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure shows the bad-video toast. This includes a missing
                                // rotation tag, which makes parseInt throw.
                                ToastHelper.showCenterToast(getString(R.string.error_video_uri));
                            } finally {
                                retriever.release();
                            }
                        }

                        private void loadPoster(Drawable drawable) {
                            Glide.with(mActivity)
                                    .load(drawable)
                                    .into(videoView.posterImageView);
                        }
                    }.start();
                } else if (StringUtils.isAudioFile(path)) {
                    roundRect.setVisibility(View.VISIBLE);
                    pictureRl.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                    coverImg.setVisibility(View.GONE);
                    audioView.setVisibility(View.VISIBLE);

                    SkinBean skinBean = SkinResourceLoader.getSkinBean();

                    roundRect.setBorderColor(Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                    roundRect.setBorderWidthDp(skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth());
                    roundRect.setTopLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                    roundRect.setTopRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                    roundRect.setBottomLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                    roundRect.setBottomRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());

                    // Audio is given the task's img field rather than the path argument; for cover
                    // rows these hold the same value. The trip's model id is passed along with it.
                    audioView.setAudioSource(getTrip().getMyTripModelId(), task.img);
                } else {
                    // For an unrecognised file kind, playback is stopped and the row collapses.
                    audioView.stopPlayback();
                    itemView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The inflated layout root is itself the TextView, so itemView and contentTv are the same
         * view. It is styled with the task content text skin.
         */
        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            final View itemView;
            final TextView contentTv;

            public QuestionViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                contentTv = (TextView) itemView;

                SkinResourceLoader.applySkinText(contentTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskContentText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskContentText().getTextColor());
            }

            /**
             * Empty text hides the row and any other text shows it again. This matters because a
             * recycled holder may arrive hidden.
             */
            public void setData(String question) {
                if(StringUtils.isEmpty(question)){
                    itemView.setVisibility(View.GONE);
                }else {
                    itemView.setVisibility(View.VISIBLE);
                }
                contentTv.setText(question);
            }
        }

        /**
         * Shows media with a placeholder for missing content. Tapping the placeholder reruns the
         * whole load through initTaskData.
         */
        public class UserMediaViewHolder extends RecyclerView.ViewHolder {
            final View itemView;
            private RoundRectView roundRect;
            private RelativeLayout mediaRl;
            private ImageView coverImage;
            private TaskDetailJzvdStd videoView;
            private RelativeLayout placeholderRl;
            private ImageView placeholderIv;

            public UserMediaViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                // 进行初始化视图组件
                roundRect = itemView.findViewById(R.id.roundRectView);
                mediaRl = itemView.findViewById(R.id.rl);
                coverImage = itemView.findViewById(R.id.cover_image);
                videoView = itemView.findViewById(R.id.jz_video);
                placeholderRl = itemView.findViewById(R.id.placeholderRl);
                placeholderIv = itemView.findViewById(R.id.placeholderIv);

                int currentFragmentMaxWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int maxWidth = XPopupUtils.dp2px(TaskHistoryFragment.this.mActivity, 428.0F);

                // The cover, the video and the placeholder share the 51.3% frame, for example 856
                // x 439 at 1080px and density 2.0.
                ViewSizeUtil.setSize(coverImage, (int) Math.min(currentFragmentMaxWidth, maxWidth), (int) (Math.min(currentFragmentMaxWidth, maxWidth) * 0.513));
                ViewSizeUtil.setSize(videoView, (int) Math.min(currentFragmentMaxWidth, maxWidth), (int) (Math.min(currentFragmentMaxWidth, maxWidth) * 0.513));
                ViewSizeUtil.setSize(placeholderRl, (int) Math.min(currentFragmentMaxWidth, maxWidth), (int) (Math.min(currentFragmentMaxWidth, maxWidth) * 0.513));
            }

            /**
             * An empty path shows the placeholder and a resource-error toast, then returns. Image
             * and video paths hide the placeholder and set up their own views.
             */
            public void setData(String path) {
                // 设置数据到视图中的逻辑
                if (StringUtils.isEmpty(path)) {
                    mediaRl.setVisibility(View.GONE);
                    roundRect.setVisibility(View.GONE);
                    placeholderRl.setVisibility(View.VISIBLE);

                    ToastHelper.showCenterToast(getString(R.string.error_resource));

                    // 点击占位图重新加载,两次间隔至少2秒
                    placeholderIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap counts only when at least 2000ms have passed since the last
                            // accepted tap and the answer request has finished since then; a tap
                            // 1500ms after the previous one is dropped. needsReload is cleared
                            // before initTaskData runs, so further taps wait for the next reply.
                            if (System.currentTimeMillis() - lastClickTime < 2000) return;
                            {
                                if (needsReload) {
                                    lastClickTime = System.currentTimeMillis();
                                    needsReload = false;
                                    initTaskData();
                                }
                            }
                        }
                    });

                    return;
                }

                if (StringUtils.isImageFile(path)) {
                    roundRect.setVisibility(View.VISIBLE); //问题配图,使用边框控件设置样式
                    mediaRl.setVisibility(View.GONE);
                    coverImage.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    placeholderRl.setVisibility(View.GONE);

                    SkinBean skinBean = SkinResourceLoader.getSkinBean();

                    // The padding uses the raw stroke width value, while the RoundRectView border
                    // below takes the same value as dp.
                    mediaRl.setPadding(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
                    roundRect.setBorderColor(Color.parseColor(skinBean.getTaskUi().getPictureUi().getStroke().getLineColor()));
                    roundRect.setBorderWidthDp(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
                    roundRect.setTopLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                    roundRect.setTopRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                    roundRect.setBottomLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                    roundRect.setBottomRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());

                    // Once the image size is known, the view is resized to the screen width minus
                    // 36dp, keeping the image's aspect ratio in integer maths. At density 2.0,
                    // 1080px minus 72px is 1008, and an 800 x 600 image gives a height of 1008 *
                    // 600 / 800 = 756. The frame is resized to match. The getContext check skips
                    // the resize once the fragment has detached.
                    CommonUtil.showNetImageWithListener1(getContext(), coverImage, R.drawable.place_holder_big, path, skinBean.getTaskUi().getPictureUi().getCorners(), new CommonUtil.ImageLoadListener() {
                        @Override
                        public void onLoaded(int width, int height) {
                            if (getContext() != null) {
                                ViewGroup.LayoutParams params = coverImage.getLayoutParams();
                                params.width = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 36.0F));
                                params.height = params.width * height / width;
                                coverImage.setLayoutParams(params);

                                ViewSizeUtil.setSize(roundRect, params.width, params.height);
                            }
                        }
                    });

                    coverImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.showSingleImage(mActivity, coverImage, path, TaskHistoryFragment.this.getTrip() == null ? 0 : TaskHistoryFragment.this.getTrip().getMyTripModelId());
                        }
                    });

                } else if (StringUtils.isVideoFile(path)) {
                    roundRect.setVisibility(View.GONE);
                    mediaRl.setVisibility(View.VISIBLE); //问题配图,使用Rl设置图层样式
                    placeholderRl.setVisibility(View.GONE);

                    SkinBean skinBean = SkinResourceLoader.getSkinBean();

                    int corner = (int) (skinBean.getTaskUi().getMediaUi().getCorners() * mActivity.getResources().getDisplayMetrics().density);
                    int border = (int) (skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth() * mActivity.getResources().getDisplayMetrics().density);
                    GradientDrawable videoMediaRlDrawable = new GradientDrawable();
                    videoMediaRlDrawable.setCornerRadius(corner);
                    videoMediaRlDrawable.setGradientRadius(corner);
                    videoMediaRlDrawable.setStroke(border, Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                    mediaRl.setBackground(videoMediaRlDrawable);
                    mediaRl.setPadding(border, border, border, border);

                    videoView.setRadius(corner);

                    // A path that names an existing local file plays directly. Anything else is
                    // resolved and sent through the game activity's proxy.
                    File file = new File(path);
                    String url = path;
                    if (!file.exists() || !file.isFile()) {
                        url = GameActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(path, null, -1));
                    }

                    videoView.setUp(url, "");
                    videoView.setMediaInterface(JZMediaExo.class);
                    // Poster extraction works as in the cover row, but a failure here is only
                    // logged.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    String mediaPath = url;
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                retriever.setDataSource(mediaPath);
                                //获取视频旋转方向
                                int rotate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                                Bitmap bitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                if (rotate != 0) {
                                    bitmap = CommonUtil.adjustPhotoRotation(bitmap, rotate);
                                }

                                Drawable drawable = new BitmapDrawable(getResources(), bitmap);


                                videoView.post(() -> loadPoster(drawable));
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                retriever.release();
                            }
                        }

                        private void loadPoster(Drawable drawable) {
                            Glide.with(mActivity)
                                    .load(drawable)
                                    .into(videoView.posterImageView);
                        }
                    }.start();
                }
            }
        }

        /**
         * Shows who answered and how the attempt ended. All three texts use the task title name
         * skin.
         */
        public class UserAnswerViewHolder extends RecyclerView.ViewHolder {
            final View itemView;
            final ImageView avatarIv;
            final TextView nameTv;
            final ImageView resultIcon;
            final View line;
            final TextView answerTitleTv;
            final TextView answerResultTv;
            final LinearLayout contentLayout;

            public UserAnswerViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                avatarIv = itemView.findViewById(R.id.user_avatar);
                nameTv = itemView.findViewById(R.id.user_name);
                resultIcon = itemView.findViewById(R.id.result_icon);
                line = itemView.findViewById(R.id.line);
                answerTitleTv = itemView.findViewById(R.id.answer_title);
                answerResultTv = itemView.findViewById(R.id.answer_result);
                contentLayout = itemView.findViewById(R.id.content_layout);

                SkinResourceLoader.applySkinText(answerTitleTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

                SkinResourceLoader.applySkinText(nameTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

                SkinResourceLoader.applySkinText(answerResultTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

            }

            public void setData(AnswerHistoryBean answerHistoryBean) {
                CommonUtil.showCircleNetImage(getContext(), avatarIv, R.drawable.ic_default_head, answerHistoryBean.getAnswerAvater());

                nameTv.setText(answerHistoryBean.getAnswerUserName());

                // FINISH shows the correct message and icon, ERROR the wrong message and icon, and
                // INGORE the ignore message with the correct icon. Any other result leaves the
                // text and icon the holder last had.
                if ("FINISH".equals(answerHistoryBean.getTaskResult())) {
                    answerResultTv.setText(R.string.correct_answer_qa_msg);
                    SkinResourceLoader.setSkinImage(resultIcon, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getCorrectIconPath());
                } else if ("ERROR".equals(answerHistoryBean.getTaskResult())) {
                    answerResultTv.setText(R.string.wrong_answer_qa_msg);
                    SkinResourceLoader.setSkinImage(resultIcon, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getFailIconPath());
                } else if ("INGORE".equals(answerHistoryBean.getTaskResult())) {
                    answerResultTv.setText(R.string.ignore_answer_qa_msg);
                    SkinResourceLoader.setSkinImage(resultIcon, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getCorrectIconPath());
                }
            }
        }

        /**
         * Shows the score earned against the task's top score, with texts styled like the other
         * history rows.
         */
        public class UserScoreViewHolder extends RecyclerView.ViewHolder {
            final View itemView;
            final ImageView scoreIcon;
            final TextView timeOrScoreTv;
            final TextView userScoreTv;
            final TextView totalScoreTv;
            final RelativeLayout contentLayout;

            public UserScoreViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                scoreIcon = itemView.findViewById(R.id.score_icon);
                timeOrScoreTv = itemView.findViewById(R.id.time_or_score);
                userScoreTv = itemView.findViewById(R.id.user_score);
                totalScoreTv = itemView.findViewById(R.id.total_score);
                contentLayout = itemView.findViewById(R.id.content_layout);

                SkinResourceLoader.applySkinText(timeOrScoreTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

                SkinResourceLoader.applySkinText(userScoreTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

                SkinResourceLoader.applySkinText(totalScoreTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
            }

            public void setData(String userTotalScore) {
                // The row is hidden when there is no trip or when the trip is a time race.
                // Otherwise it shows the score icon, the earned score and the top score after a
                // slash, for example 8 and /10.
                if (getTrip() == null) {
                    itemView.setVisibility(View.GONE);
                    return;
                } else if (getTrip().isTimeRace()) {
                    itemView.setVisibility(View.GONE);
                    return;
                }

                if (getTrip().isTimeRace()) {
                    CommonUtil.showLocalImage(getContext(), scoreIcon, R.drawable.time_limit_icon);
                    timeOrScoreTv.setText(R.string.task_cost_time);
                    userScoreTv.setVisibility(View.GONE);
                } else {
                    SkinResourceLoader.setSkinImage(scoreIcon, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getScoreIconPath());
                    timeOrScoreTv.setText(R.string.task_get_score);
                    totalScoreTv.setText("/" + task.getTopScore());
                    userScoreTv.setText(userTotalScore);
                }
            }
        }

        /**
         * Shows the icon of one equipment item and opens its dialog on tap.
         */
        public class EquipViewHolder extends RecyclerView.ViewHolder {
            final View itemView;
            final ImageView equipIcon;
            final View equipLine;
            final TextView getEquipTv;

            public EquipViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                equipIcon = itemView.findViewById(R.id.equip_icon);
                equipLine = itemView.findViewById(R.id.equip_line);
                getEquipTv = itemView.findViewById(R.id.getEquipTv);

                SkinBean skinBean = SkinResourceLoader.getSkinBean();

                SkinResourceLoader.applySkinText(getEquipTv,
                        skinBean.getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        skinBean.getTaskUi().getTaskTitleUi().getNameText().getTextColor());


                // The background state list is built once per holder from the skin's prop press
                // images, using the clicked image for the pressed, focused and disabled states. It
                // calls getTrip(), so a trip must exist when the holder is created.
                setBgDrawable(equipIcon, getTrip().getMyTripModelId(),
                        skinBean.getCommonUi().getPackageUi().getPropPressType().getClickedImagePath(),
                        skinBean.getCommonUi().getPackageUi().getPropPressType().getClickedImagePath(),
                        skinBean.getCommonUi().getPackageUi().getPropPressType().getClickedImagePath(),
                        skinBean.getCommonUi().getPackageUi().getPropPressType().getNormalImagePath());
            }

            /**
             * The icon is a local drawable chosen by EquipBean.getEquipType, and the tap passes
             * the bound bean to showEquipDialog.
             */
            public void setData(EquipBean equipBean) {

                // 设置装备图标
                CommonUtil.showLocalImage(getContext(), equipIcon, EquipBean.getEquipType(equipBean));
                equipIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 处理点击事件
                        showEquipDialog(equipBean);
                    }
                });
            }
        }

        /**
         * Shows one story change in one of four sections: equipment, score, completed location or
         * badge. Only the matching section is made visible.
         */
        public class StoryViewHolder extends RecyclerView.ViewHolder {
            final View itemView;
            final LinearLayout equipLl;
            final LinearLayout scoreLl;
            final LinearLayout completeLocationLl;
            final LinearLayout badgeLl;

            final TextView equipTitleTv,
                    scoreTitleTv,
                    completeLocationTitleTv,
                    badgeTitleTv;

            final ImageView equipIv;
            final TextView equipNumTv;
            final ImageView badgeIv,
                    scoreImageIv;
            final TextView scoreTv;
            final TextView locationNameTv;
            final View line;

            public StoryViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                equipLl = itemView.findViewById(R.id.story_equip_ll);
                scoreLl = itemView.findViewById(R.id.story_score_ll);
                completeLocationLl = itemView.findViewById(R.id.story_complete_location_ll);
                badgeLl = itemView.findViewById(R.id.story_badge_ll);
                equipTitleTv = itemView.findViewById(R.id.equip_title_tv);
                scoreTitleTv = itemView.findViewById(R.id.score_title_tv);
                completeLocationTitleTv = itemView.findViewById(R.id.complete_location_title_tv);
                badgeTitleTv = itemView.findViewById(R.id.badge_title_tv);
                equipIv = itemView.findViewById(R.id.equipIv);
                equipNumTv = itemView.findViewById(R.id.equipNumTv);
                badgeIv = itemView.findViewById(R.id.badgeIv);
                scoreImageIv = itemView.findViewById(R.id.scoreImageIv);
                scoreTv = itemView.findViewById(R.id.scoreTv);
                locationNameTv = itemView.findViewById(R.id.location_name);
                line = itemView.findViewById(R.id.line);


                SkinResourceLoader.applySkinText(equipTitleTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

                SkinResourceLoader.applySkinText(badgeTitleTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

                SkinResourceLoader.applySkinText(scoreTitleTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

                SkinResourceLoader.applySkinText(completeLocationTitleTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

                SkinResourceLoader.applySkinText(equipNumTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

                SkinResourceLoader.applySkinText(scoreTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

                SkinResourceLoader.applySkinText(locationNameTv,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
            }

            /**
             * Picks the section by type: 1 is equipment, 2 score, 3 completed location and 5
             * badge. Any other type changes nothing, so a recycled holder keeps the sections it
             * showed before.
             */
            public void setData(AnswerHistoryBean.StoryChanges storyChanges) {

                if (storyChanges.getType() == 1) { //道具
                    equipLl.setVisibility(View.VISIBLE);
                    scoreLl.setVisibility(View.GONE);
                    completeLocationLl.setVisibility(View.GONE);
                    badgeLl.setVisibility(View.GONE);

                    // The count gets an explicit plus sign only when it is positive: 3 shows +3,
                    // -2 shows -2 and 0 shows 0.
                    int nums = storyChanges.getNums();
                    if (nums > 0) {
                        equipNumTv.setText(String.valueOf("+" + nums));
                    } else if (nums < 0) {
                        equipNumTv.setText(String.valueOf(nums));
                    } else if (nums == 0) {
                        equipNumTv.setText(String.valueOf(nums));
                    }

                    // A non-zero equipment id triggers a getTeamEquip request on every bind. The
                    // reply is handled by this inline callback, not by the fragment's onSuccess.
                    if (storyChanges.getEquipId() != 0) {
                        HttpRequestHelper.getInstance().getTeamEquip(getTrip(), getMyTeam(), storyChanges.getEquipId(), new ApiCallback() {

                            @Override
                            public void onSuccess(String response, String request, int requestId) {
                                // The cover image loads into equipIv with the type-based drawable
                                // as both placeholder and error image. The tap opens the same
                                // dialog that equipment rows open.
                                EquipBean equipBean = TasktourApplication.h().fromJson(response, EquipBean.class);

                                try {
                                    Glide.with(TaskHistoryFragment.this.mActivity)
                                            .load(CommonUtil.getImagePath(equipBean.getCoverImg(), null, -1))
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .dontAnimate()
                                            .placeholder(EquipBean.getEquipType(equipBean))
                                            .error(EquipBean.getEquipType(equipBean))
                                            .into(equipIv);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                equipIv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openEquipDialog(equipBean, v);
                                    }
                                });
                            }

                            @Override
                            public void onError(String msg, String request, int requestId) {

                            }

                            @Override
                            public void onRequest(String request, boolean isFirst, boolean isProxy) {

                            }

                            @Override
                            public void onBadNetwork(String request) {

                            }

                            private void openEquipDialog(final EquipBean equip, View view) {
                                showEquipDialog(equip);
                            }
                        });
                    }
                } else if (storyChanges.getType() == 2) { //得分
                    equipLl.setVisibility(View.GONE);
                    scoreLl.setVisibility(View.VISIBLE);
                    completeLocationLl.setVisibility(View.GONE);
                    badgeLl.setVisibility(View.GONE);

                    SkinResourceLoader.setSkinImage(scoreImageIv, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getScoreIconPath());

                    // Zero counts as a gain here, so a score of 0 shows +0, while -5 shows -5.
                    if (storyChanges.getScore() >= 0) {
                        scoreTv.setText("+" + storyChanges.getScore());
                    } else if (storyChanges.getScore() <= 0) {
                        scoreTv.setText(String.valueOf(storyChanges.getScore()));
                    }
                } else if (storyChanges.getType() == 3) { //完成部分位置
                    equipLl.setVisibility(View.GONE);
                    scoreLl.setVisibility(View.GONE);
                    completeLocationLl.setVisibility(View.VISIBLE);
                    badgeLl.setVisibility(View.GONE);

                    // The location name comes from getCurrentLocationTask, not from the story
                    // change.
                    locationNameTv.setText(getCurrentLocationTask().getTitle());
                } else if (storyChanges.getType() == 5) { //徽章
                    badgeLl.setVisibility(View.VISIBLE);
                    equipLl.setVisibility(View.GONE);
                    scoreLl.setVisibility(View.GONE);
                    completeLocationLl.setVisibility(View.GONE);

                    // The badge section sets its own title text and loads the badge image from the
                    // change's resolved image path.
                    badgeTitleTv.setText(getString(R.string.task_get_badge));

                    Glide.with(TaskHistoryFragment.this.mActivity)
                            .load(CommonUtil.getImagePath(storyChanges.getImg(), null, -1))
                            .into(badgeIv);
                }

            }
        }
    }

    /**
     * Builds a selector from four skin image files. The skin id comes from the MMKV store named
     * skin. Each file path is the app's external skin folder, followed by the id, then UI_config
     * and the given relative path.
     */
    private void setBgDrawable(@NonNull View view, long tripId, String pressed, String focused, String disabled, String normal) {
        MMKV skinMMKV = MMKV.mmkvWithID("skin");
        int skinId = skinMMKV.decodeInt("skinId");
        Drawable packbag_pressBp = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + pressed));
        Drawable packbag_focusBp = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + focused));
        Drawable packbag_disabledBp = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + disabled));
        Drawable packbag_normalBp = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + normal));

        // StateListDrawable picks the first state set that matches. The empty set matches
        // everything, so it must be added last; placed first, it would hide the pressed, focused
        // and disabled images.
        StateListDrawable selector = new StateListDrawable();
        //按压状态
        selector.addState(new int[]{android.R.attr.state_pressed}, packbag_pressBp);
        //获取焦点状态
        selector.addState(new int[]{android.R.attr.state_focused}, packbag_focusBp);
        //  不可点击
        selector.addState(new int[]{-android.R.attr.state_enabled}, packbag_disabledBp);
        //其他所有状态
        selector.addState(new int[]{}, packbag_normalBp);
        view.setBackground(selector);
    }

    /**
     * 显示装备dialog
     *
     * @param equip
     */
    private void showEquipDialog(EquipBean equip) {
        // Pauses the player currently in use before any dialog opens.
        Jzvd.goOnPlayOnPause();

        // Types 4 and 3 show the picture and scroll dialogs. Types 2 and 1 show the audio and
        // video dialogs and keep them in popupView for onDestroy. Any other type opens nothing.
        switch (equip.getIntType()) {
            case 4:
                PopupUtils.showPictureEquipDialog(mActivity, 1, getTrip(), equip, false);
                break;

            case 2:
                popupView = PopupUtils.showCommonNewAudioEquipDialog(mActivity, 1, getTrip(), equip, false);
                break;

            case 1:
                popupView = PopupUtils.showCommonVideoEquipDialog(mActivity, 1, getTrip(), equip, false);
                break;

            case 3:
                PopupUtils.showScrollEquipDialog(mActivity, 1, getTrip(), equip, false);
                break;
        }
    }
}
