/*
 * Plays a single video full screen from a start point passed by the caller and reports where
 * playback stopped when the user leaves. onCreate sets a new VideoView as the whole content and
 * allows drawing into the display cutout. initView then reads the path, postion and from extras,
 * assembles the StandardVideoController from its components and starts playback. The title bar
 * back button and onBackPressed both post a DialogFullScreenBackEvent carrying from and the
 * current position before finishing, so the opening screen can continue at that point.
 */
package cn.com.elnetor.app.mftg.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.DialogFullScreenBackEvent;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videocontroller.component.TitleView;
import com.dueeeke.videocontroller.component.VodControlView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

import org.greenrobot.eventbus.EventBus;

public class FullScreenActivity extends AppCompatActivity {

    protected VideoView videoView;

    private StandardVideoController controller;

    private String path;

    /**
     * Start point read from the postion extra, default 0; it is passed as is to the seek and
     * multiplied by 1000 for the cover frame time.
     */
    private long position;

    //来源页面，返回时随事件发送
    private String from;

    //刘海屏全屏显示FLAG
    private void setFullScreen() {
        // Cutout modes exist only from Android P (API 28); on older versions the window attributes
        // are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
                        /*
                        LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS	在所有状态下，都允许应用窗口延伸到刘海区显示。
                        LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT	默认模式，竖屏状态下不使用刘海区显示，横屏状态下才允许使用
                        LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES	在所有状态下，都允许应用窗口延伸到刘海区显示。只在短边模式下有效
                        LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER	在所有状态下，都不允许应用窗口延伸到刘海区显示
                         */
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }


    //摘要封面
    private void setThumb(long videoId, final ImageView cover, String picPath, Context context) {

        Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                .frame(videoId)) //帧时间，单位是微秒
                .load(picPath)
                .into(cover);
    }


    protected void initView() {
        path = getIntent().getStringExtra("path");
        position = getIntent().getLongExtra("postion", 0);
        from = getIntent().getStringExtra("from");
        videoView.startFullScreen();
        videoView.setUrl(path);
        controller = new StandardVideoController(this);


        //完成
        controller.addControlComponent(new CompleteView(this));
        //出错
        controller.addControlComponent(new ErrorView(this));

        //摘要封面
        PrepareView prepareView = new PrepareView(this);//准备播放界面
        ImageView thumb = prepareView.findViewById(R.id.thumb);//封面图
        // The cover is the video's own frame at the start point: position 5000 becomes 5,000,000
        // microseconds, the frame five seconds in, and position 0 gives the first frame.
        setThumb(position * 1000, thumb, path, this);
        controller.addControlComponent(prepareView);


        //标题
        TitleView titleView = new TitleView(this);//标题栏
        View goBackView = titleView.findViewById(R.id.back);
        goBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出全屏显示前发送信息让界面刷新
                EventBus.getDefault().post(new DialogFullScreenBackEvent(from, videoView.getCurrentPosition()));
                finish();
            }
        });
        controller.addControlComponent(titleView);

        //底部控制栏
        VodControlView vodControlView = new VodControlView(this);//底部播放栏
        View fullScreenView = vodControlView.findViewById(R.id.fullscreen);//进入全屏的点击事件
        // The enter-full-screen button is hidden because the player is already full screen; the 16
        // dp right margin keeps the total time off the edge where that button stood.
        fullScreenView.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)vodControlView.findViewById(R.id.total_time).getLayoutParams();
        layoutParams.rightMargin = PlayerUtils.dp2px(this, 16);
        controller.addControlComponent(vodControlView);

        //手势
        controller.addControlComponent(new GestureView(this));


        videoView.setVideoController(controller);//设置控制器
        videoView.setScreenScaleType(VideoView.SCREEN_SCALE_16_9);
        // A positive start point is sought and also handed to skipPositionWhenPlay, cast to int,
        // so playback begins there; otherwise it starts from the beginning.
        if (position > 0) {
            videoView.seekTo(position);
            videoView.skipPositionWhenPlay((int) position);
            videoView.start();
        } else {
            videoView.start();
        }
    }

    @Override
    public void onBackPressed() {
        // If the video view consumes back, the default back handling is skipped. The activity
        // still finishes unless the controller is locked, posting the position as the title bar
        // back button does.
        if (videoView == null || !videoView.onBackPressed()) {
            super.onBackPressed();
        }
        // controller is set in initView, which onCreate always runs, so it is non-null here. While
        // the controller is locked, this block neither posts the event nor finishes.
        if (!controller.isLocked()) {
            EventBus.getDefault().post(new DialogFullScreenBackEvent(from, videoView.getCurrentPosition()));
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        //刘海屏全屏显示FLAG
        setFullScreen();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item also finishes, but without posting the position event that the back paths
        // send.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses while the activity is out of the foreground, and onResume resumes it.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }
}
