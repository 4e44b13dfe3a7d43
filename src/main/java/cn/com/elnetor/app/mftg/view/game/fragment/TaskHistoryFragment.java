/*
 * Displays one task's record as a scrolling list: the task's cover media and question, then a
 * heading and the answers, scores and story changes returned by the server. setParameters must
 * supply a TaskBean before getData runs. getData then calls initTaskData, which refills mData with
 * the cover and question rows and requests the answer history with this fragment as the callback.
 * onSuccess turns the response into more HistoryData rows and refreshes HistoryAdapter, which maps
 * each row's type number to a view holder. Media rows drive Jzvd players and an audio view;
 * playback is released on pause and checked on back presses and in onDestroy.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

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
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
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
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.AnswerHistoryBean;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.CommonAudioView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.shapeofview.shapes.RoundRectView;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.net.RequestCallback;
import app.net.RequestHelper;

import anim.Rotate3dAnimation;

/**
 * 任务历史
 */
public class TaskHistoryFragment extends BaseGameFragment {

    //================================业务参数=============================
    private List<HistoryData> mData;
    /**
     * Task being shown; only setParameters assigns it. While it is null, getData loads nothing and
     * getTopBarInfo sets no title of its own.
     */
    private TaskBean mTask;
    private HistoryAdapter mAdapter;
    /**
     * Created on the first answer-history response. Once it is non-null, getData skips reloading.
     * onDestroy clears and nulls it, so a later getData on this instance fetches again.
     */
    private List<AnswerHistoryBean> mAnswerHistoryBeanList;
    private RecyclerView recyclerview;
    /**
     * Receives the team equipment parsed in onSuccess. It is cleared before each add, so after a
     * response it holds just that one item.
     */
    private List<EquipBean> mEquipList;
    /**
     * Gate for the placeholder retry. It is false until the answer-history request succeeds or
     * fails, and it is set false again when a retry starts, so a second retry cannot begin while
     * one is pending.
     */
    private boolean isRefreshComplete;
    /**
     * Compared with the current time in the placeholder click handler; a tap within 2000 ms of the
     * last accepted one is ignored.
     */
    private long lastClickTime = 0;//上次刷新点击加载跳转时间

    /**
     * Holds the last audio or video equipment dialog opened by showEquipDialog. onDestroy releases
     * all Jzvd videos only while this dialog is still showing.
     */
    private BasePopupView jzvdPopupView;//视频弹窗

    /**
     * Rebuilds the list from scratch. mData is emptied, the cover row (type 1) and question row
     * (type 2) are added in that order and only for non-empty values, and then the answer history
     * is requested with this fragment as callback. Answer rows arrive later through onSuccess and
     * are appended after these two, so a retry from the placeholder yields the same order instead
     * of stacking a second copy of the rows.
     */
    private void initTaskData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.clear();
        if (!StringUtils.isEmpty(mTask.getImg())) {//封面
            HistoryData historyData = new HistoryData(mTask.getImg(), 1);
            mData.add(historyData);
        }
        if (!StringUtils.isEmpty(mTask.getQuestion())) {//题干
            HistoryData historyData = new HistoryData(mTask.getQuestion(), 2);
            mData.add(historyData);
        }
        //获取回答记录
        RequestHelper.getInstance().submitUserAnswer(getTrip(), getMyTeam(), mTask.id, TaskHistoryFragment.this);
    }

    /**
     * Returns a bare instance; the task arrives later through setParameters, not through fragment
     * arguments.
     */
    public static TaskHistoryFragment newInstance() {
        TaskHistoryFragment fragment = new TaskHistoryFragment();
        return fragment;
    }

    public TaskHistoryFragment() {
        GAME_VIEW_TAG = "task_history";
    }

    @Override
    public boolean isBottomButtonVisiable() {
        return false;
    }

    /**
     * Reads only the first parameter, and only when it is a TaskBean; any other input leaves mTask
     * unchanged, including a task set earlier.
     */
    @Override
    public void setParameters(Object... parameters) {
        if (parameters.length > 0 && parameters[0] instanceof TaskBean) {
            mTask = (TaskBean) parameters[0];
        }
    }

    /**
     * Starts from the base class's top bar data and forces a normal back icon. It uses the task
     * description as the title, falling back to the new_mission string when the description is
     * empty; with no task the title stays as it was after the base call.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        if (mTask != null) {
            if (StringUtils.isEmpty(mTask.getDescription())) {
                mTopBarInfo.title = getString(R.string.new_mission);
            } else {
                mTopBarInfo.title = mTask.getDescription();
            }
        }

        return mTopBarInfo;
    }

    /**
     * Returns early until the view, trip, task and team are all present, and again once
     * mAnswerHistoryBeanList exists, so repeated calls after a successful load do not refetch. A
     * failed request leaves the list null, so a later call tries again.
     */
    @Override
    protected void getData() {
        super.getData();
        if (rootView == null || getTrip() == null || mTask == null || getMyTeam() == null) {
            return;
        }
        if (mAnswerHistoryBeanList != null) {
            return;
        }
        initTaskData();
    }

    /**
     * Back first goes to Jzvd.backPress; if that reports it handled the press, nothing else
     * happens. Otherwise the fragment closes without animation. Either way true is returned, so
     * the press is never passed on.
     */
    @Override
    public boolean handleBack() {
        if (Jzvd.backPress()) {
            return true;
        }
        disappearNoAnimation();
        return true;
    }

    /**
     * Same rule as handleBack: when Jzvd.backPress handles the call the fragment stays, otherwise
     * the base disappear runs with the given parameters.
     */
    @Override
    public void disappear(Object... parameters) {
        if (Jzvd.backPress()) {
            return;
        }

        super.disappear(parameters);
    }

    /**
     * Inflates the list, sizes it by the width rule below, attaches the adapter and a scroll
     * listener that forwards each vertical delta to scrollVideoView, and applies the skin
     * background. The adapter starts with no rows because mData is still null; rows appear only
     * after getData.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_answer_history, container, false);
        recyclerview = rootView.findViewById(R.id.recyclerview);

        // The list width starts at 0.904 of ScreenUtils.getScreenWidth() and is then banded against 428dp and 713dp.
        // Inside that band it snaps down to 428dp. Above it, it drops to 60%. Below it, it is
        // kept. At density 2 the band is 856–1426px, so 1084 becomes 856 and 1808 becomes 1084.
        // Anything at or above the lower bound therefore ends up at least 856px wide.
        int dialogWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int minDialogWidth = XPopupUtils.dp2px(getContext(), 428);
        int maxDialogWidth = XPopupUtils.dp2px(getContext(), 713);
        if (dialogWidth >= minDialogWidth && dialogWidth <= maxDialogWidth) {
            dialogWidth = minDialogWidth;
        } else if (dialogWidth > maxDialogWidth) {
            dialogWidth = (int) ((float) dialogWidth * 0.6);
        }
        ViewSizeUtil.setSize(recyclerview, dialogWidth, 0);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new HistoryAdapter();
        recyclerview.setAdapter(mAdapter);
        //监听列表滚动
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollVideoView(dy);//自定义视频适配方法
            }
        });
        // The background image path comes from the task UI section of the current SkinBean.
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.setSkinBackground(rootView, skinBean.getTaskUi().getBacResourceImagePath());
        return rootView;
    }

    /**
     * Clears the answer list and drops it, so getData would fetch again. All Jzvd videos are
     * released here only when an equipment audio or video dialog is still on screen; onPause,
     * which runs before this, has already released them in every case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAnswerHistoryBeanList != null) {
            mAnswerHistoryBeanList.clear();
        }
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.releaseAllVideos();
        }
        mAnswerHistoryBeanList = null;

    }

    /**
     * Stops and releases every Jzvd player whenever the fragment pauses, so list and dialog videos
     * do not keep playing while it is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * One list row: type picks the view holder and obj carries its data. Rows built here use 1 and
     * 2 for the String cover path and question, -1 for a String heading, 5 for an
     * AnswerHistoryBean, 6 for the score as a String, 7 for an EquipBean and 8 for a StoryChanges
     * entry.
     */
    class HistoryData {
        Object obj;
        int type;

        HistoryData(Object obj, int type) {
            this.obj = obj;
            this.type = type;
        }
    }

    /**
     * A failure of the answer-history request reopens the placeholder retry; errors for any other
     * path only reach the base class.
     */
    @Override
    public void onError(String error, String path, int requestCode) {
        super.onError(error, path, requestCode);
        if (path.startsWith("api/mobile/base-tasks/userAnswer")) {
            isRefreshComplete = true;
        }
    }

    /**
     * Dispatches on the request path prefix. An answer-history response is a JSON array; each
     * element becomes an answer row, a score row and one row per story change, all after a single
     * heading row. A team-equipment response adds one equipment row. The adapter is refreshed
     * after every successful response, whatever its path.
     */
    @Override
    public void onSuccess(String result, String path, int requestCode) {
        super.onSuccess(result, path, requestCode);
        if (path.startsWith("api/mobile/base-tasks/userAnswer")) {//答案记录
            // Set before parsing, so the retry stays possible even if the JSON below fails to
            // parse.
            isRefreshComplete = true;
            try {
                if (mAnswerHistoryBeanList == null) {
                    mAnswerHistoryBeanList = new ArrayList<>();
                }
                mAnswerHistoryBeanList.clear();
                JSONArray array = new JSONArray(result);
                // The heading is appended before the loop, so it shows even for an empty array.
                // Example: two answers, the first with two story changes and the second with none,
                // give heading, 5, 6, 8, 8, 5, 6 after the cover and question rows.
                mData.add(new HistoryData(getString(R.string.answer_history), -1));
                for (int i = 0; i < array.length(); i++) {
                    // getString returns an element object's JSON text, which Gson then maps onto
                    // AnswerHistoryBean.
                    String userAnswer = array.getString(i);
                    AnswerHistoryBean answerHistoryBean = TasktourApplication.getGson().fromJson(userAnswer, AnswerHistoryBean.class);
                    mData.add(new HistoryData(answerHistoryBean, 5));
                    // The score is turned into a String here because type 6 rows bind only String
                    // data.
                    mData.add(new HistoryData(answerHistoryBean.getScore() + "", 6));
                    List<AnswerHistoryBean.StoryChanges> storyChanges = answerHistoryBean.getStoryChanges();
                    // A null or empty story-change list adds no type 8 rows for that answer.
                    if (storyChanges != null && storyChanges.size() > 0) {
                        for (AnswerHistoryBean.StoryChanges changes : storyChanges) {
                            mData.add(new HistoryData(changes, 8));
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure keeps whatever rows were already appended to mData, and the
                // adapter is still refreshed below.
                e.printStackTrace();
            }

        } else if (path.startsWith("api/mobile/team-equips/getTeamEquip")) {
            // Each equipment response appends another type 7 row to mData, while mEquipList keeps
            // only the latest item.
            EquipBean equip = TasktourApplication.getGson().fromJson(result, EquipBean.class);
            if (mEquipList == null) {
                mEquipList = new ArrayList<>();
            }
            mEquipList.clear();
            mEquipList.add(equip);
            mData.add(new HistoryData(equip, 7));
        }
        mAdapter.notifyDataSetChanged();
    }

    //========================================
    private void setBgDrawable(@NonNull View view, long tripId, String clickBgImgPath, String clickedBgImgPath, String disableImgPath, String normalBgImgPath) {


        // Builds a pressed/focused/disabled/default background from four skin image files. Each
        // path is the app's external "skin" folder, then the skin id stored under "skinId" in the
        // "skin" MMKV instance, then "/UI_config", then the given path appended with no separator,
        // so that path must start with one. For example, skin id 3 and "/btn.png" give
        // <external>/skin/3/UI_config/btn.png.
        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
        BitmapDrawable pBackgroundDrawable =
                new BitmapDrawable(BitmapFactory.
                        decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + clickBgImgPath));

        BitmapDrawable aBackgroundDrawable =
                new BitmapDrawable(BitmapFactory
                        .decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + clickedBgImgPath));

        BitmapDrawable disabledDrawable =
                new BitmapDrawable(BitmapFactory
                        .decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + disableImgPath));
        BitmapDrawable drawable =
                new BitmapDrawable(BitmapFactory
                        .decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + normalBgImgPath));


        // StateListDrawable uses the first state set that matches, so pressed wins over focused
        // and focused over disabled. The empty set added last serves as the default for every
        // other state.
        StateListDrawable bg = new StateListDrawable();
        //pressed
        bg.addState(new int[]{android.R.attr.state_pressed}, pBackgroundDrawable);
        bg.addState(new int[]{android.R.attr.state_focused}, aBackgroundDrawable);
        bg.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        bg.addState(new int[]{}, drawable);
        view.setBackground(bg);
    }

    /**
     * Adapter over mData. Each row's type number is also its RecyclerView view type, so a new row
     * type needs a case in both onCreateViewHolder and onBindViewHolder.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public HistoryAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            return mData.get(position).type;
        }

        /**
         * Zero until initTaskData first creates mData.
         */
        @Override
        public int getItemCount() {
            if (mData != null) {
                return mData.size();
            }
            return 0;
        }

        /**
         * Types 0 and 4 share one layout and AsideViewHolder; each other type has its own layout
         * and holder. A type with no case here gets null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            switch (viewType) {
                case 0: {//个人接的留言
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_aside_info_view, viewGroup, false);
                    return new AsideViewHolder(view);
                }
                case 1://封面图片
                    View view1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_common_task_cover_image, viewGroup, false);
                    return new CoverImgViewHolder(view1);
                case 2://题干Holder
                    View view2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_task_question, viewGroup, false);
                    return new QuestionViewHolder(view2);
                case 3:
                    View view3 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_common_task_user_meida, viewGroup, false);
                    return new UserMediaViewHolder(view3);
                case 4: {//Holder 任务留言
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_aside_info_view, viewGroup, false);
                    return new AsideViewHolder(view);
                }
                case 5: {//个人回答
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_fragment_task_user_answer, viewGroup, false);
                    return new UserAnswerViewHolder(view);
                }
                case 6: {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_task_user_score, viewGroup, false);
                    return new UserScoreViewHolder(view);
                }
                case 7: {//底部查看三种装备，徽章 物品Holder
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_task_user_equip, viewGroup, false);
                    return new EquipViewHolder(view);
                }
                case 8: {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_story_plot, viewGroup, false);
                    return new StoryViewHolder(view);
                }
                case -1: {//分割
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.title_info_view, viewGroup, false);
                    return new TitleViewHolder(view);
                }
            }
            return null;
        }

        /**
         * Casts the holder by its view type, then binds only when obj has the class that type
         * expects; otherwise the holder keeps whatever it last showed.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            Object obj = mData.get(i).obj;
            switch (viewHolder.getItemViewType()) {
                case 0: {//个人接的留言
                    AsideViewHolder holder = (AsideViewHolder) viewHolder;
                    if (obj instanceof AsideInfo) {
                        holder.setData((AsideInfo) obj);
                    }
                    break;
                }
                case 1://封面图片
                    CoverImgViewHolder holder1 = (CoverImgViewHolder) viewHolder;
                    if (obj instanceof String) {
                        holder1.setData((String) obj);
                    }
                    break;
                case 2://题干Holder
                    QuestionViewHolder holder3 = (QuestionViewHolder) viewHolder;
                    if (obj instanceof String) {
                        holder3.setData((String) obj);
                    }
                    break;
                case 3:
                    UserMediaViewHolder holder5 = (UserMediaViewHolder) viewHolder;
                    if (obj instanceof String) {
                        holder5.setData((String) obj);
                    }
                    break;
                case 4: {//Holder 任务留言
                    AsideViewHolder holder = (AsideViewHolder) viewHolder;
                    if (obj instanceof AsideInfo) {
                        holder.setData((AsideInfo) obj);
                    }
                    break;
                }
                case 5: {//个人回答
                    UserAnswerViewHolder holder6 = (UserAnswerViewHolder) viewHolder;
                    if (obj instanceof AnswerHistoryBean) {
                        holder6.setData((AnswerHistoryBean) obj);
                    }
                    break;
                }
                case 6: {//个性分数
                    UserScoreViewHolder holder7 = (UserScoreViewHolder) viewHolder;
                    if (obj instanceof String) {
                        holder7.setData((String) obj);
                    }
                    break;
                }
                case 7: {//底部装备
                    EquipViewHolder holder8 = (EquipViewHolder) viewHolder;
                    if (obj instanceof EquipBean) {
                        holder8.setData((EquipBean) obj);
                    }
                    break;
                }
                case 8: {
                    StoryViewHolder holder9 = (StoryViewHolder) viewHolder;
                    if (obj instanceof AnswerHistoryBean.StoryChanges) {
                        holder9.setData((AnswerHistoryBean.StoryChanges) obj);
                    }
                    break;
                }
                case -1: {//标题
                    TitleViewHolder holder6 = (TitleViewHolder) viewHolder;
                    if (obj instanceof String) {
                        holder6.setData((String) obj);
                    }
                    break;
                }
            }
        }

        //标题
        public class TitleViewHolder extends RecyclerView.ViewHolder {
            final TextView titleTv;

            public TitleViewHolder(View view) {
                super(view);
                titleTv = view.findViewById(R.id.titleTv);
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.applySkinTextStyle(titleTv, skinBean.getCommonUi().getAsideUi().getPersonText().getTextType(), "FFFFFFFF");
            }

            public void setData(String title) {
                titleTv.setText(title);
            }
        }

        //留言
        public class AsideViewHolder extends RecyclerView.ViewHolder {
            final TextView name;//留言名字
            final TextView content;//留言内容
            final ImageView avarter;//用户头像

            final View mView;

            /**
             * The avatar is a square one tenth of the smaller of 0.904 of the screen width and
             * 428dp, and the message text takes that full width. Example: a 1080px screen at
             * density 3 gives 976px against 1284px, so the avatar is 97px and the text 976px.
             */
            public AsideViewHolder(View view) {
                super(view);
                mView = view;
                name = view.findViewById(R.id.tv_aside_name);
                content = view.findViewById(R.id.tv_aside_word);
                avarter = view.findViewById(R.id.iv_aside_avatar);
                int dialogWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int maxDialogWidth = XPopupUtils.dp2px(getContext(), 428);
                ViewSizeUtil.setSize(avarter, (int) (Math.min(dialogWidth, maxDialogWidth) * 0.1), (int) (Math.min(dialogWidth, maxDialogWidth) * 0.1));
                ViewSizeUtil.setSize(content, Math.min(dialogWidth, maxDialogWidth), 0);
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.applySkinTextStyle(name, skinBean.getCommonUi().getAsideUi().getPersonText().getTextType(), "FFFFFFFF");
                SkinResourceLoader.applySkinTextStyle(content, skinBean.getCommonUi().getAsideUi().getTalkText().getTextType(), "FFFFFFFF");
            }

            /**
             * Loads the avatar through the image cache, keyed by the trip's model id or by 0 when
             * there is no trip, with the default head image as both placeholder and error image.
             */
            public void setData(AsideInfo info) {
                name.setText(info.getName());
                content.setText(info.getContent());
                ImageCacheUtils.loadCachedImage(mActivity, getTrip() == null ? 0L : getTrip().getMyTripModelId(),avarter, info.getAvatar(), R.drawable.ic_default_head, R.drawable.ic_default_head);

            }
        }

        //封面图片
        public class CoverImgViewHolder extends RecyclerView.ViewHolder {
            final View mView;

            final ImageView coverimg;
            final CommonAudioView audio_main_layout;//封面为音频时
            private TaskDetailJzvdStd jz_video;
            private RelativeLayout rl;
            private RelativeLayout rl1;
            final RoundRectView roundRectView;


            /**
             * Finds the cover views and sizes them before any data is bound. The shape depends on
             * mTask, so the task must be set before this holder is created.
             */
            public CoverImgViewHolder(View view) {
                super(view);
                mView = view;
                roundRectView = view.findViewById(R.id.roundRectView);
                rl = view.findViewById(R.id.rl);
                rl1 = view.findViewById(R.id.rl1);
                audio_main_layout = view.findViewById(R.id.audio_main_layout);
                coverimg = view.findViewById(R.id.cover_img);
                jz_video = view.findViewById(R.id.jz_video);
                // The width is 0.904 of ScreenUtils.getScreenWidth(), capped at 428dp.
                int dialogWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int maxDialogWidth = XPopupUtils.dp2px(mActivity, 428);

                // A "DIFF" task gets a square cover; any other task gets a height of 0.513 of the
                // width, so 976px wide gives 500px. The video and audio views always use the 0.513
                // ratio.
                if ("DIFF".equals(mTask.type)) {
                    ViewSizeUtil.setSize(roundRectView, Math.min(dialogWidth, maxDialogWidth), Math.min(dialogWidth, maxDialogWidth));
                    ViewSizeUtil.setSize(rl, Math.min(dialogWidth, maxDialogWidth), Math.min(dialogWidth, maxDialogWidth));
                    ViewSizeUtil.setSize(coverimg, Math.min(dialogWidth, maxDialogWidth),  Math.min(dialogWidth, maxDialogWidth));

                } else {
                    ViewSizeUtil.setSize(roundRectView, Math.min(dialogWidth, maxDialogWidth), (int) (Math.min(dialogWidth, maxDialogWidth) * 0.513));
                    ViewSizeUtil.setSize(rl, Math.min(dialogWidth, maxDialogWidth), (int) (Math.min(dialogWidth, maxDialogWidth) * 0.513));
                    ViewSizeUtil.setSize(coverimg, Math.min(dialogWidth, maxDialogWidth), (int) (Math.min(dialogWidth, maxDialogWidth) * 0.513));

                }
                ViewSizeUtil.setSize(jz_video, Math.min(dialogWidth, maxDialogWidth), (int) (Math.min(dialogWidth, maxDialogWidth) * 0.513));
                ViewSizeUtil.setSize(audio_main_layout, Math.min(dialogWidth, maxDialogWidth), (int) (Math.min(dialogWidth, maxDialogWidth) * 0.513));
            }

            /**
             * Chooses one presentation from the file type of the cover path: an image, video or
             * audio path each shows its own views and hides the rest. Any other path stops audio
             * and hides the whole item. The image and audio branches share roundRectView for the
             * skin border and corners.
             */
            public void setData(String img) {
                if (StringUtils.isImageFile(img)) {//图片
                    roundRectView.setVisibility(View.VISIBLE);
                    rl.setVisibility(View.GONE);
                    coverimg.setVisibility(View.VISIBLE);
                    // Audio is stopped before it is hidden, so a reused holder that switches from
                    // audio to image does not keep playing.
                    audio_main_layout.stopAudio();
                    audio_main_layout.setVisibility(View.GONE);
                    jz_video.setVisibility(View.GONE);
                    SkinBean skinBean = SkinResourceLoader.getSkinBean();
                    roundRectView.setBorderColor(Color.parseColor(skinBean.getTaskUi().getPictureUi().getStroke().getLineColor()));
                    roundRectView.setBorderWidthDp(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
                    roundRectView.setTopLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                    roundRectView.setTopRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                    roundRectView.setBottomLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                    roundRectView.setBottomRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                    // The image is loaded with the skin corner radius and the big placeholder for
                    // both loading and error; the trip model id, or 0 without a trip, selects the
                    // cache.
                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip() == null ? 0L : getTrip().getMyTripModelId(),coverimg, CommonUtil.getImagePath(img, null, -1),R.drawable.place_holder_big, R.drawable.place_holder_big, skinBean.getTaskUi().getPictureUi().getCorners());
                    // Tapping the cover opens it full size via PopupUtils, passing the path as
                    // stored in the row rather than the one resolved by getImagePath.
                    coverimg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.showSingleImage(mActivity, coverimg, img, getTrip() == null ? 0L : getTrip().getMyTripModelId());
                        }
                    });
                } else if (StringUtils.isVideoFile(img)) {//视频
                    roundRectView.setVisibility(View.GONE);
                    rl.setVisibility(View.VISIBLE);
                    coverimg.setVisibility(View.GONE);
                    audio_main_layout.setVisibility(View.GONE);
                    audio_main_layout.stopAudio();
                    jz_video.setVisibility(View.VISIBLE);
                    SkinBean skinBean = SkinResourceLoader.getSkinBean();
                    // Skin corner and stroke values are scaled by the display density and
                    // truncated to whole pixels, so 8 at density 2.75 gives 22px.
                    int corner = (int) (skinBean.getTaskUi().getMediaUi().getCorners() * mActivity.getResources().getDisplayMetrics().density);
                    int strokeWidth = (int) (skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth() * mActivity.getResources().getDisplayMetrics().density);
                    // The rounded, stroked background goes on rl, and rl is padded by the stroke
                    // width so the player sits inside the border; the player is given the same
                    // corner radius.
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius(corner);
                    gd.setGradientRadius(corner);
                    gd.setStroke(strokeWidth, Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                    rl.setBackground(gd);
                    rl.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                    jz_video.setRadius(corner);
                    // The player and the frame grabber both use this proxied URL, so they read the
                    // same source.
                    String proxyUrl = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(img, null, -1));
                    jz_video.setUp(proxyUrl, "");
                    jz_video.setMediaInterface(JZMediaExo.class);
                    // MediaMetadataRetriever reads the source and can block, so the poster frame
                    // is fetched on a new thread. The thread reads the rotation tag, takes the
                    // sync frame nearest 1000 microseconds, and rotates it if needed. It then
                    // posts to the player view so Glide sets the poster on the main thread.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                media.setDataSource(proxyUrl);
                                // parseInt throws when the rotation tag is absent; that lands in
                                // the catch below, which shows the video error toast, and no
                                // poster is set.
                                int rotation = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                                Bitmap originalBitmap = media.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);//默认取第一帧画面
                                if (rotation != 0) {
                                    originalBitmap = CommonUtil.adjustPhotoRotation(originalBitmap, rotation);
                                }
                                Drawable drawableBitmap = new BitmapDrawable(getResources(), originalBitmap);
                                jz_video.post(() -> {
                                    //切换图片需要主线程
                                    Glide.with(mActivity)
                                            .load(drawableBitmap)
                                            .into(jz_video.posterImageView);
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastHelper.showCenterToast(getString(R.string.error_video_uri));
                            } finally {
                                // The retriever is released on every path, and a failure while
                                // releasing is ignored.
                                try { media.release(); } catch (Exception ignored) { }
                            }
                        }
                    }.start();
                } else if (StringUtils.isAudioFile(img)) {//音频
                    roundRectView.setVisibility(View.VISIBLE);
                    rl.setVisibility(View.GONE);
                    jz_video.setVisibility(View.GONE);
                    coverimg.setVisibility(View.GONE);
                    audio_main_layout.setVisibility(View.VISIBLE);
                    SkinBean skinBean = SkinResourceLoader.getSkinBean();
                    roundRectView.setBorderColor(Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                    roundRectView.setBorderWidthDp(skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth());
                    roundRectView.setTopLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                    roundRectView.setTopRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                    roundRectView.setBottomLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                    roundRectView.setBottomRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                    // The audio view is given the trip's model id and the task's img field.
                    audio_main_layout.initAudioView(getTrip().getMyTripModelId(), mTask.img);
                } else {
                    audio_main_layout.stopAudio();
                    mView.setVisibility(View.GONE);
                }
            }

        }

        //题干
        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            final TextView question;
            final View mView;


            /**
             * The inflated root itself is cast to TextView, so fragment_task_question must have a
             * TextView as its root; it then takes the skin's task content text style and colour.
             */
            public QuestionViewHolder(View view) {
                super(view);
                mView = view;
                question = (TextView) view;
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.applySkinTextStyle(question, skinBean.getTaskUi().getTaskContentText().getTextType(), skinBean.getTaskUi().getTaskContentText().getTextColor());

            }

            /**
             * Hides the row for empty text and shows it otherwise; this matters because holders
             * are reused across rows.
             */
            public void setData(String questionText) {
                if (StringUtils.isEmpty(questionText)) {
                    mView.setVisibility(View.GONE);
                } else {
                    mView.setVisibility(View.VISIBLE);
                }
                question.setText(questionText);

            }
        }

        //浏览
        public class UserMediaViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            private ImageView coverImg;
            private TaskDetailJzvdStd jz_video;
            private RelativeLayout rl;
            private RelativeLayout placeholderRl;
            private ImageView placeholderIv;
            private RoundRectView roundRectView;


            /**
             * Sizes the image, player and placeholder to the capped width and 0.513 of it, the
             * same rule as the non-"DIFF" cover.
             */
            public UserMediaViewHolder(View view) {
                super(view);
                mView = view;
                roundRectView = view.findViewById(R.id.roundRectView);
                rl = view.findViewById(R.id.rl);
                coverImg = view.findViewById(R.id.cover_image);
                jz_video = view.findViewById(R.id.jz_video);
                placeholderRl = view.findViewById(R.id.placeholderRl);
                placeholderIv = view.findViewById(R.id.placeholderIv);
                int dialogWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int maxDialogWidth = XPopupUtils.dp2px(mActivity, 428);

                ViewSizeUtil.setSize(coverImg, Math.min(dialogWidth, maxDialogWidth), (int) (Math.min(dialogWidth, maxDialogWidth) * 0.513));
                ViewSizeUtil.setSize(jz_video, Math.min(dialogWidth, maxDialogWidth), (int) (Math.min(dialogWidth, maxDialogWidth) * 0.513));
                ViewSizeUtil.setSize(placeholderRl, Math.min(dialogWidth, maxDialogWidth), (int) (Math.min(dialogWidth, maxDialogWidth) * 0.513));
            }

            /**
             * Three cases. Empty data shows a placeholder that retries the whole load. An image
             * path shows a bordered image that resizes to its real aspect ratio once loaded. A
             * video path shows a bordered player with a poster frame fetched in the background. A
             * non-empty path that is neither image nor video changes no visibility.
             */
            public void setData(String data) {
                if (!StringUtils.isEmpty(data)) {
                    if (StringUtils.isImageFile(data)) {
                        roundRectView.setVisibility(View.VISIBLE);
                        rl.setVisibility(View.GONE);
                        coverImg.setVisibility(View.VISIBLE);
                        jz_video.setVisibility(View.GONE);
                        placeholderRl.setVisibility(View.GONE);
                        SkinBean skinBean = SkinResourceLoader.getSkinBean();
                        rl.setPadding(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
                        roundRectView.setBorderColor(Color.parseColor(skinBean.getTaskUi().getPictureUi().getStroke().getLineColor()));
                        roundRectView.setBorderWidthDp(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
                        roundRectView.setTopLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                        roundRectView.setTopRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                        roundRectView.setBottomLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());
                        roundRectView.setBottomRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners());

                        // Once the image has loaded, its view is resized to the screen width less
                        // 36dp and to the image's aspect ratio, and roundRectView follows.
                        // Example: a 1080px screen at density 3 gives 972px, and an 800x600 image
                        // then gets 972*600/800 = 729px height, using integer division.
                        CommonUtil.showNetImageWithListener1(getContext(), coverImg, R.drawable.place_holder_big, data, skinBean.getTaskUi().getPictureUi().getCorners(), new CommonUtil.ImageLoadCallback() {
                            @Override
                            public void onLoaded(int width, int height) {
                                // The callback can arrive after the fragment has lost its context;
                                // in that case nothing is resized.
                                if (getContext() == null) {
                                    return;
                                }
                                ViewGroup.LayoutParams params = coverImg.getLayoutParams();
                                int maxWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 36);
                                params.width = maxWidth;
                                params.height = maxWidth * height / width;
                                coverImg.setLayoutParams(params);

                                ViewSizeUtil.setSize(roundRectView, params.width, params.height);
                            }
                        });
                        // data is reassigned in the video branch, so it is not effectively final
                        // and the click listener needs this copy; finalData below exists for the
                        // same reason.
                        final String imageData = data;
                        coverImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupUtils.showSingleImage(mActivity, coverImg, imageData,getTrip() == null ? 0L : getTrip().getMyTripModelId());
                            }
                        });
                    } else if (StringUtils.isVideoFile(data)) {
                        roundRectView.setVisibility(View.GONE);
                        rl.setVisibility(View.VISIBLE);
                        placeholderRl.setVisibility(View.GONE);
                        SkinBean skinBean = SkinResourceLoader.getSkinBean();
                        int corner = (int) (skinBean.getTaskUi().getMediaUi().getCorners() * mActivity.getResources().getDisplayMetrics().density);
                        int strokeWidth = (int) (skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth() * mActivity.getResources().getDisplayMetrics().density);
                        GradientDrawable gd = new GradientDrawable();
                        gd.setCornerRadius(corner);
                        gd.setGradientRadius(corner);
                        gd.setStroke(strokeWidth, Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                        rl.setBackground(gd);
                        rl.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                        jz_video.setRadius(corner);

                        // An existing local file is played directly; anything else is treated as a
                        // remote path and routed through the activity's proxy.
                        File file = new File(data);
                        if (!file.exists() || !file.isFile()) {
                            data = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(data, null, -1));
                        }
                        jz_video.setUp(data, "");
                        jz_video.setMediaInterface(JZMediaExo.class);
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        String finalData = data;
                        // Same poster-frame steps as the cover video, but a failure here is only
                        // logged, with no toast.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    media.setDataSource(finalData);

                                    int rotation = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                                    Bitmap originalBitmap = media.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);//默认取第一帧画面
                                    if (rotation != 0) {
                                        originalBitmap = CommonUtil.adjustPhotoRotation(originalBitmap, rotation);
                                    }
                                    Drawable drawableBitmap = new BitmapDrawable(getResources(), originalBitmap);
                                    jz_video.post(() -> {
                                        //切换图片需要主线程
                                        Glide.with(mActivity)
                                                .load(drawableBitmap)
                                                .into(jz_video.posterImageView);
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    try { media.release(); } catch (Exception ignored) { }
                                }
                            }
                        }.start();
                    }
                } else {
                    // Empty data shows the placeholder with an error toast, and a tap on it
                    // reloads the whole list. The tap is ignored within 2000 ms of the last
                    // accepted one, or while the previous request has not answered. Example: taps
                    // at 0 and 1500 ms start one reload, and a tap at 2500 ms, after the response,
                    // starts another.
                    rl.setVisibility(View.GONE);
                    roundRectView.setVisibility(View.GONE);
                    placeholderRl.setVisibility(View.VISIBLE);
                    ToastHelper.showCenterToast(getString(R.string.error_resource));
                    placeholderIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((System.currentTimeMillis() - lastClickTime) < 2000L) {
                                return;
                            }
                            if (!isRefreshComplete) {
                                return;
                            }
                            lastClickTime = System.currentTimeMillis();
                            // The flag is cleared before reloading, so further taps wait for this
                            // request's onSuccess or onError.
                            isRefreshComplete = false;
                            initTaskData();
                        }
                    });
                }
            }
        }

        //个人回答Holder
        public class UserAnswerViewHolder extends RecyclerView.ViewHolder {
            final ImageView user_avatar;
            final TextView user_name;
            final ImageView result_icon;
            final View line;
            final TextView answer_title;
            final TextView answer_result;

            final LinearLayout content_layout;
            final View mView;

            /**
             * The title, name and result texts all take the skin's task title name text style and
             * colour.
             */
            public UserAnswerViewHolder(View view) {
                super(view);
                mView = view;
                user_avatar = view.findViewById(R.id.user_avatar);
                user_name = view.findViewById(R.id.user_name);
                result_icon = view.findViewById(R.id.result_icon);
                line = view.findViewById(R.id.line);
                answer_title = view.findViewById(R.id.answer_title);
                answer_result = view.findViewById(R.id.answer_result);
                content_layout = view.findViewById(R.id.content_layout);
                SkinResourceLoader.applySkinTextStyle(answer_title, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(user_name, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(answer_result, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

            }

            /**
             * Loads the answerer's avatar as a circle and sets their name. The result string picks
             * the message and icon: "FINISH" gives the correct message and icon, "ERROR" the wrong
             * message and fail icon, and "INGORE" the ignore message with the correct icon. Any
             * other value leaves the text and icon from the holder's previous binding.
             */
            public void setData(AnswerHistoryBean bean) {
                CommonUtil.showCircleNetImage(getContext(), user_avatar, R.drawable.ic_default_head, bean.getAnswerAvater());
                user_name.setText(bean.getAnswerUserName());
                if ("FINISH".equals(bean.getTaskResult())) {
                    answer_result.setText(R.string.correct_answer_qa_msg);
                    SkinResourceLoader.setSkinImage(result_icon, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getCorrectIconPath());
                } else if ("ERROR".equals(bean.getTaskResult())) {
                    answer_result.setText(R.string.wrong_answer_qa_msg);
                    SkinResourceLoader.setSkinImage(result_icon, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getFailIconPath());
                } else if ("INGORE".equals(bean.getTaskResult())) {
                    answer_result.setText(R.string.ignore_answer_qa_msg);
                    SkinResourceLoader.setSkinImage(result_icon, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getCorrectIconPath());
                }
            }
        }

        //个人评分holder
        public class UserScoreViewHolder extends RecyclerView.ViewHolder {
            final ImageView score_icon;
            final TextView time_or_score;
            final TextView user_score;
            final TextView total_score;
            final RelativeLayout content_layout;

            final View mView;

            public UserScoreViewHolder(View view) {
                super(view);
                mView = view;
                score_icon = view.findViewById(R.id.score_icon);
                time_or_score = view.findViewById(R.id.time_or_score);
                user_score = view.findViewById(R.id.user_score);
                total_score = view.findViewById(R.id.total_score);
                content_layout = view.findViewById(R.id.content_layout);
                SkinResourceLoader.applySkinTextStyle(time_or_score, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(user_score, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(total_score, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

            }

            /**
             * With a trip that is not a time race, the row shows the score icon, the score, and
             * "/" plus the task's top score, for example "30" and "/50". With no trip, or with a
             * time-race trip, the whole row is hidden.
             */
            public void setData(String score) {
                if (getTrip() != null && !getTrip().isTimeRace()) {
                    if (getTrip().isTimeRace()) {
                        CommonUtil.showLocalImage(getContext(), score_icon, R.drawable.time_limit_icon);
                        time_or_score.setText(R.string.task_cost_time);
                        user_score.setVisibility(View.GONE);
                    } else {
                        SkinResourceLoader.setSkinImage(score_icon, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getScoreIconPath());
                        time_or_score.setText(R.string.task_get_score);
                        total_score.setText("/" + mTask.getTopScore());
                        user_score.setText(score);
                    }
                } else {
                    mView.setVisibility(View.GONE);
                }
            }
        }

        //底部装备视图Holder
        public class EquipViewHolder extends RecyclerView.ViewHolder {
            final ImageView equip_icon;
            final View equip_line;
            final TextView getEquipTv;
            final View mView;

            /**
             * Gives the equipment icon a state background: the package prop clicked image for the
             * pressed, focused and disabled states, and the normal image otherwise. The trip is
             * read here to pass its model id to setBgDrawable.
             */
            public EquipViewHolder(View view) {
                super(view);
                mView = view;
                equip_icon = view.findViewById(R.id.equip_icon);
                equip_line = view.findViewById(R.id.equip_line);
                getEquipTv = view.findViewById(R.id.getEquipTv);
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.applySkinTextStyle(getEquipTv, skinBean.getTaskUi().getTaskTitleUi().getNameText().getTextType(), skinBean.getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                setBgDrawable(equip_icon, getTrip().getMyTripModelId(), skinBean.getCommonUi().getPackageUi().getPropPressType().getClickedImagePath(), skinBean.getCommonUi().getPackageUi().getPropPressType().getClickedImagePath(), skinBean.getCommonUi().getPackageUi().getPropPressType().getClickedImagePath(), skinBean.getCommonUi().getPackageUi().getPropPressType().getNormalImagePath());

            }

            /**
             * Shows the local icon that EquipBean.getEquipType picks for this item; a tap opens
             * the matching equipment dialog.
             */
            public void setData(EquipBean data) {
                CommonUtil.showLocalImage(getContext(), equip_icon, EquipBean.getEquipType(data));

                equip_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEquipDialog(data);
                    }
                });
            }
        }


        //解锁道具线、象限
        public class StoryViewHolder extends RecyclerView.ViewHolder {
            final LinearLayout story_equip_ll;
            final LinearLayout story_score_ll;
            final LinearLayout story_complete_location_ll;
            final LinearLayout story_badge_ll;
            final TextView equip_title_tv;
            final TextView score_title_tv;
            final TextView complete_location_title_tv;
            final TextView badge_title_tv;

            final ImageView equipIv;
            final TextView equipNumTv;

            final ImageView badgeIv;

            final ImageView scoreImageIv;
            final TextView scoreTv;

            final TextView location_name;
            final View mView;
            final View line;
            /**
             * The StoryChanges last bound to this holder. The equipment request callback compares
             * against it, so a reply meant for an earlier binding does not overwrite a reused
             * holder.
             */
            private AnswerHistoryBean.StoryChanges boundData;

            public StoryViewHolder(View view) {
                super(view);
                mView = view;
                story_equip_ll = view.findViewById(R.id.story_equip_ll);
                story_score_ll = view.findViewById(R.id.story_score_ll);
                story_complete_location_ll = view.findViewById(R.id.story_complete_location_ll);
                story_badge_ll = view.findViewById(R.id.story_badge_ll);

                equip_title_tv = view.findViewById(R.id.equip_title_tv);
                score_title_tv = view.findViewById(R.id.score_title_tv);
                complete_location_title_tv = view.findViewById(R.id.complete_location_title_tv);
                badge_title_tv = view.findViewById(R.id.badge_title_tv);
                equipIv = view.findViewById(R.id.equipIv);
                equipNumTv = view.findViewById(R.id.equipNumTv);

                badgeIv = view.findViewById(R.id.badgeIv);

                scoreImageIv = view.findViewById(R.id.scoreImageIv);
                scoreTv = view.findViewById(R.id.scoreTv);
                location_name = view.findViewById(R.id.location_name);
                line = view.findViewById(R.id.line);
                SkinResourceLoader.applySkinTextStyle(equip_title_tv, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(badge_title_tv, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(score_title_tv, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(complete_location_title_tv, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(equipNumTv, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(scoreTv, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(location_name, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());


            }

            /**
             * Shows exactly one of four sections by change type: 1 equipment, 2 score, 3 location,
             * 5 badge. Any other type changes no visibility, so the holder keeps its previous
             * section.
             */
            public void setData(AnswerHistoryBean.StoryChanges data) {
                boundData = data;
                if (data.getType() == 1) {//道具
                    story_equip_ll.setVisibility(View.VISIBLE);
                    story_score_ll.setVisibility(View.GONE);
                    story_complete_location_ll.setVisibility(View.GONE);
                    story_badge_ll.setVisibility(View.GONE);
                    // Equipment counts get a sign only when positive: 3 becomes "+3", while -2 and
                    // 0 show as "-2" and "0".
                    int num = data.getNums();

                    if (num > 0) {
                        equipNumTv.setText(String.valueOf("+" + num));
                    } else if (num < 0) {
                        equipNumTv.setText(String.valueOf(num));
                    } else {
                        equipNumTv.setText(String.valueOf(num));
                    }
                    // With a non-zero equipment id, the cover image is fetched from the server.
                    // With id 0 no request is made, and equipIv keeps its current image and click
                    // handler.
                    if (data.getEquipId() != 0) {
                        //获取装备的 封面图
                        RequestHelper.getInstance().getTeamEquip(getTrip(), getMyTeam(), data.getEquipId(), new RequestCallback() {
                            @Override
                            public void onBadNetwork(String path) {

                            }

                            @Override
                            public void onError(String error, String path, int requestCode) {

                            }

                            @Override
                            public void onRequest(String path, boolean started, boolean silent) {

                            }

                            // Identity check against boundData: if the holder was rebound to
                            // another change while the request was in flight, the reply is
                            // dropped.
                            @Override
                            public void onSuccess(String result, String path, int requestCode) {
                                if (boundData != data) {
                                    return;
                                }
                                EquipBean bean = TasktourApplication.getGson().fromJson(result, EquipBean.class);
                                // A Glide failure is caught and logged so it does not escape the
                                // network callback; the click handler below is set either way.
                                try {
                                    Glide.with(mActivity)
                                            .load(CommonUtil.getImagePath(bean.getCoverImg(), null, -1))
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .fitCenter()
                                            .placeholder(EquipBean.getEquipType(bean))
                                            .error(EquipBean.getEquipType(bean))
                                            .into(equipIv);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Tapping the fetched image opens the equipment dialog for the
                                // fetched bean, not for the change data.
                                equipIv.setOnClickListener(v -> {
                                    TaskHistoryFragment.this.showEquipDialog(bean);
                                });
                            }
                        });
                    }
                } else if (data.getType() == 2) {//分数
                    story_equip_ll.setVisibility(View.GONE);
                    story_score_ll.setVisibility(View.VISIBLE);
                    story_complete_location_ll.setVisibility(View.GONE);
                    story_badge_ll.setVisibility(View.GONE);
                    SkinResourceLoader.setSkinImage(scoreImageIv, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getScoreIconPath());
                    // Zero and positive scores get a "+" sign, so 0 shows "+0" and 5 shows "+5";
                    // negative scores show as they are, for example "-5".
                    if (data.getScore() >= 0) {
                        scoreTv.setText("+" + data.getScore());
                    } else if (data.getScore() <= 0) {
                        scoreTv.setText(String.valueOf(data.getScore()));
                    }
                } else if (data.getType() == 3) {//地点
                    story_equip_ll.setVisibility(View.GONE);
                    story_score_ll.setVisibility(View.GONE);
                    story_complete_location_ll.setVisibility(View.VISIBLE);
                    story_badge_ll.setVisibility(View.GONE);
                    // The location name comes from the current location task's title, not from the
                    // change data.
                    location_name.setText(getCurrentLocationTask().getTitle());
                } else if (data.getType() == 5) {//徽章
                    story_badge_ll.setVisibility(View.VISIBLE);
                    story_equip_ll.setVisibility(View.GONE);
                    story_score_ll.setVisibility(View.GONE);
                    story_complete_location_ll.setVisibility(View.GONE);
                    badge_title_tv.setText(getString(R.string.task_get_badge));

                    // The badge image path is resolved through CommonUtil.getImagePath and loaded
                    // with no placeholder.
                    Glide.with(mActivity)
                            .load(CommonUtil.getImagePath(data.getImg(), null, -1))
                            .into(badgeIv);
                }
            }
        }
    }

    /**
     * Entry animation: scales from 0.4166667 of the width and 525/1600 = 0.328125 of the height up
     * to full size around the view's centre. It runs together with a 3D turn from -90 to 0
     * degrees, over 200 ms with deceleration, and afterAppearAnimation runs when it ends.
     */
    @Override
    public Animation appearAnimation() {
        AnimationSet set2 = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.4166667F, 1, (float) 525 / (float) 1600, 1, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        Rotate3dAnimation rotate3dAction = new Rotate3dAnimation();
        rotate3dAction.setDegrees(-90, 0);
        set2.setInterpolator(new DecelerateInterpolator());
        set2.addAnimation(scaleAnimation);
        set2.addAnimation(rotate3dAction);
        set2.setDuration(200);
        set2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                afterAppearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return set2;
    }

    @Override
    public Animation disappearAnimation() {
        return AnimationHelper.createBottomSlideOutAnimation(300);
    }

    /**
     * Pauses the current Jzvd player first, then opens the dialog for the equipment type: 4
     * picture, 3 text, 2 audio, 1 video. Only the audio and video dialogs are kept in
     * jzvdPopupView, which onDestroy checks; any other type opens nothing.
     */
    private void showEquipDialog(EquipBean equip) {
        Jzvd.goOnPlayOnPause();
        switch (equip.getIntType()) {
            case 4://图片
                PopupUtils.showPictureEquipDialog(mActivity, 1, getTrip(), equip, false);
                break;
            case 3://文字
                PopupUtils.showScrollEquipDialog(mActivity, 1, getTrip(), equip, false);
                break;
            case 2://音频
                jzvdPopupView = PopupUtils.showCommonAudioEquipDialog(mActivity, 1, getTrip(), equip, false);
                break;
            case 1://视频
                jzvdPopupView = PopupUtils.showCommonVideoEquipDialog(mActivity, 1, getTrip(), equip, false);
                break;
            default:
                break;
        }
    }
}
