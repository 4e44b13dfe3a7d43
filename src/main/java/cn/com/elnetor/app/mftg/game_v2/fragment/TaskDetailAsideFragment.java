/*
 * Shows a task's background entries in a slide-in side panel with per-item voice playback.
 * setParameters supplies the TaskBean and its AsideInfo list, which getData hands to the adapter
 * and getTopBarInfo reads for the title. init inflates the layout, sizes the panels from the
 * screen width, applies the current skin and defers the fade listener until colorView is laid out.
 * Item play clicks go through togglePlay, which keeps at most one AudioPlayer alive and tracks its
 * row in playingIndex. The player is released on onStop and onDestroyView.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.game_v2.adapter.SlideInRightItemAnimator;
import cn.com.elnetor.app.mftg.game_v2.adapter.TaskAsideAdapter;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.AudioPlayer;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;

/**
 * 任务背景面板
 */
public class TaskDetailAsideFragment extends BaseGameFragment {
    private ImageView backView;
    private RelativeLayout rootLayout;
    private TextView descText;
    private RecyclerView recyclerView;
    View colorView;

    private TaskAsideAdapter adapter;

    private TaskBean taskBean;

    private List<AsideInfo> asideInfos;

    public TaskDetailAsideFragment() {
        GAME_VIEW_TAG = "tasks_aside_list";
    }

    @Override
    protected void beforeAppearAnimation() {

    }

    @Override
    protected void getData() {
        super.getData();

        // 竖向 RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // 设置自定义入场动画
        recyclerView.setItemAnimator(new SlideInRightItemAnimator());


        // The adapter gets the same list that playVoice indexes, so a clicked row position maps
        // straight to its AsideInfo.
        adapter = new TaskAsideAdapter(getActivity(), asideInfos);
        recyclerView.setAdapter(adapter);

        adapter.setOnPlayClickListener(index -> {
            togglePlay(index);
        });
    }

    /**
     * -1 means nothing is playing; it is also what stopVoice pushes to the adapter to clear the
     * highlight.
     */
    private int playingIndex = -1;
    private AudioPlayer voicePlayer;

    /**
     * Tapping the playing row stops it; tapping another row stops the current one first. If row 2
     * is playing, tapping 2 leaves nothing playing, while tapping 3 stops 2 and starts 3.
     */
    private void togglePlay(int index) {
        if (index == playingIndex) {
            stopVoice();
        } else {
            stopVoice();
            playVoice(index);
        }
    }


    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_task_aside_detail, container, false);
        backView = rootView.findViewById(R.id.back);
        rootLayout = rootView.findViewById(R.id.rootViewBacRl);
        descText = rootView.findViewById(R.id.taskListDescTv);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        colorView = rootView.findViewById(R.id.hdColorView);

        // The width is clamped between 428dp and 713dp. At 3px per dp (1284 and 2139), a 1080
        // screen stays 1080, 1500 becomes 1284 and 2400 becomes 1283, which is 60% of 2139
        // truncated.
        int winWidth = ScreenUtils.getScreenWidth();

        int minWidth = XPopupUtils.dp2px(mActivity, 428.0f);
        int maxWidth = XPopupUtils.dp2px(mActivity, 713.0f);

        if (winWidth >= minWidth && winWidth <= maxWidth) {
            winWidth = minWidth;
        }else if (winWidth > maxWidth) {
            winWidth = (int) (maxWidth * 0.60);
        }

        int radio = 88;
        int hd = 236;
        // x is 88% of winWidth and imgHH is 23.6% of x, truncated: winWidth 1000 gives x 880 and
        // imgHH 207.
        int x = (int) (winWidth * (radio / 100.0));
        double imgHH = x * (hd / 1000.0);
        imgHH = (int) imgHH;

        // The emptyView height is imgHH plus ConvertUtils.dp2px(95.0f). Both panels take 88.8% of winWidth, so
        // 1000 gives 888.
        ViewSizeUtil.setSize(rootView.findViewById(R.id.emptyView), 0, (int) imgHH + ConvertUtils.dp2px(95.0f));
        ViewSizeUtil.setSize(rootLayout, (int) (winWidth * 0.888), 0);

        ViewSizeUtil.setSize(recyclerView, (int) (winWidth * 0.888), 0);

        SkinBean skinBean = SkinResourceLoader.getCurrentSkin();

        SkinResourceLoader.applyTextStyle(descText, skinBean.getTaskUi().getPreviouslyUi().getTitleText().getTextType(), skinBean.getTaskUi().getPreviouslyUi().getTitleText().getTextColor());
        SkinResourceLoader.loadImage(backView, skinBean.getTaskUi().getPreviouslyUi().getCloseIconPath());
        SkinResourceLoader.loadBackground(rootView.findViewById(R.id.rootViewBacRl), skinBean.getTaskUi().getPreviouslyUi().getListBac());

        // Color.parseColor throws IllegalArgumentException if the skin's cursor colour is not a
        // parsable colour string.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.editext_cursor);
        drawable.setColor(Color.parseColor(SkinResourceLoader.getCurrentSkin().getTaskUi().getAnswerUi().getQaUi().getCursorColor()));
        drawable.setSize(6, 12);

        // 点击事件
        backView.setOnClickListener(v -> {
            disappear();
        });

        initLruCache();
        // post runs after layout, so colorView.getHeight returns the measured height rather than
        // 0.
        colorView.post(()->{
            addAlphaScrollListener();
        });
        return rootView;
    }

    /**
     * 添加透明滚动监听
     */
    private void addAlphaScrollListener() {
        int height = colorView.getHeight();
        recyclerView.addOnScrollListener(new AsideScrollListener(this, height));
    }

    public static TaskDetailAsideFragment newInstance() {
        return new TaskDetailAsideFragment();
    }

    @Override
    public boolean handleBack() {
        // Passing true to disappear and returning true tells the caller the back press was
        // consumed here.
        disappear(true);
        return true;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // The title reads taskBean, so setParameters must have supplied a TaskBean before this
        // runs.
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        mTopBarInfo.title = taskBean.getDescription();
        return mTopBarInfo;
    }

    @Override
    public void onHelpClick(int type) {
        super.onHelpClick(type);

    }


    @Override
    public void setParameters(Object... params) {
       // 0 任务参数
        if (params.length > 0) {
            // Only the first parameter is read; anything that is not a TaskBean leaves taskBean
            // and asideInfos unchanged.
            Object param = params[0];
            if (param instanceof TaskBean) {
                taskBean = (TaskBean) param;
                asideInfos = taskBean.getAsideInfos();
            }
        }
    }

    @Override
    public Animation appearAnimation() {
        // The slide-in is started directly on rootLayout here, and null is returned instead of an
        // Animation.
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.startAnimation(AnimationHelper.createSlideInFromRight(500, this));
        return null;
    }


    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    public Animation disappearAnimation() {
        super.disappearAnimation();
        //开始动画
        return AnimationHelper.createSlideOutToRight(500, this);
    }

    @Override
    protected void afterDisappear() {
        super.afterDisappear();
    }


    // 音频播放
    private void playVoice(int position) {
        // The index and the adapter highlight are updated before loading, so the row shows as
        // selected while the audio loads.
        this.playingIndex = position;

        adapter.setSelectedPosition(position);

        AsideInfo asideInfo = asideInfos.get(position);
        String url = CommonUtil.getImagePath(asideInfo.getVoiceUrl(), null, -1);

        // stopVoice nulls the player, so after any stop a fresh AudioPlayer is created here.
        if (voicePlayer == null) {
            voicePlayer = new AudioPlayer();
        }

        voicePlayer.load(getActivity(), url);


    }

    // 关闭音频
    private void stopVoice() {
        // Releasing and nulling the player makes repeated calls harmless, such as onStop followed
        // by onDestroyView.
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
        playingIndex = -1;
        adapter.setSelectedPosition(playingIndex);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping here ends playback once the panel is no longer visible.
        stopVoice();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter highlight is reset again here, since stopVoice always calls
        // setSelectedPosition.
        stopVoice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the task reference once the fragment is destroyed.
        taskBean = null;
    }

    @Override
    public void disappear(Object... params) {
        // 拦截返回
        if (Jzvd.backPress()) {

        }else {
            super.disappear(params);
        }
    }
}
