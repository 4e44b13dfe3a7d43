/*
 * Plays one video in landscape full screen with the Jzvd player and leaves with a fade when the
 * user presses the full screen or back control, or when a completion event arrives. onCreate
 * registers on EventBus before building the view, and onDestroy unregisters and releases all
 * players.
 */
package cn.com.elnetor.app.mftg.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.VideoStateEvent;
import cn.com.elnetor.app.mftg.view.DialogFullScreenJzvdStd;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频横屏播放页面
 */
public class FullScreenVideoActivity extends AppCompatActivity {

    private String videoUrl;

    /**
     * Both controls leave the same way: the status bar, system UI and normal orientation are
     * restored before finishing, so the previous screen is not left in landscape with hidden bars.
     */
    private void onFullscreenClicked(View view) {
        // 关闭全屏逻辑
        setFullScreenMode(false);
        // 使用淡入淡出动画返回上一页面
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void onBackClicked(View view) {
        // 返回逻辑
        setFullScreenMode(false);
        // 使用淡入淡出动画返回上一页面
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * true hides the status bar and system UI and requests the player's full screen orientation;
     * false reverses each of those steps.
     */
    private void setFullScreenMode(boolean isFull) {
        if (isFull) {
            // 进入全屏模式
            JZUtils.hideStatusBar(this);
            JZUtils.setRequestedOrientation(this, Jzvd.FULLSCREEN_ORIENTATION);
            JZUtils.hideSystemUI(this);
        } else {
            // 退出全屏模式
            JZUtils.showStatusBar(this);
            JZUtils.setRequestedOrientation(this, Jzvd.NORMAL_ORIENTATION);
            JZUtils.showSystemUI(this);
        }
    }

    private void initView() {

        DialogFullScreenJzvdStd jzVideoPlayerStandard = findViewById(R.id.jz_video);
        jzVideoPlayerStandard.setUp(videoUrl,
                "", 0);
        // Looping is off, so the video plays once and can reach its end instead of restarting.
        jzVideoPlayerStandard.jzDataSource.looping = false;

        setFullScreenMode(true);
        jzVideoPlayerStandard.startVideo();

        // The player's own full screen and back controls are rebound so that each closes this
        // activity with a fade.
        jzVideoPlayerStandard.getRootView().findViewById(R.id.fullscreen).setOnClickListener(view -> onFullscreenClicked(view));
        jzVideoPlayerStandard.getRootView().findViewById(R.id.back).setOnClickListener(view -> onBackClicked(view));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_full_screen_video_layout);
        ImmersionBar.with(this).statusBarColor(R.color.main_bg_black).transparentStatusBar().init();
        videoUrl = getIntent().getStringExtra("videoUrl");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The playing Jzvd is paused while the activity is out of the foreground.
        Jzvd.goOnPlayOnPause();
    }

    /**
     * 视频播放完成，退出视频播放界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoStateCompleteEvent(VideoStateEvent event) {
        // Only the dialogEquipVideoComplete state closes the screen; any other state is ignored.
        // It runs on the main thread because it changes the orientation and finishes the activity.
        if (VideoStateEvent.dialogEquipVideoComplete.equals(event.getState())) {
            setFullScreenMode(false);
            // 使用淡入淡出动画返回上一页面
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


}
