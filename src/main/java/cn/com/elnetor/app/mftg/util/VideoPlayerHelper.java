/*
 * Sets up a VideoView from the dueeeke player library with a standard controller and its
 * components. Glide loads a still frame of the same remote video as the cover shown before
 * playback. setupVideoPlayer sets the URL, adds the completion, error, prepare, title,
 * playback-control and gesture components, and installs the controller. It then wires the prepare
 * view's play button to start().
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.com.elnetor.app.mftg.R;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videocontroller.component.TitleView;
import com.dueeeke.videocontroller.component.VodControlView;
import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;

public class VideoPlayerHelper {
    public static void loadThumbnail(
            ImageView imageView,
            String remoteUrl,
            Context context
    ) {
        // Glide's frame option takes microseconds, so 10000000 asks for the frame ten seconds into
        // the video.
        Glide.with(context).setDefaultRequestOptions(new RequestOptions().frame(10000000L)).load(remoteUrl)
                .into(imageView);
    }

    public static void setupVideoPlayer(Context context, final VideoView videoView, String remoteUrl) {
        videoView.setUrl(remoteUrl);
        BaseVideoController controller = new StandardVideoController(context);
        controller.addControlComponent(new CompleteView(context));
        controller.addControlComponent(new ErrorView(context));

        PrepareView prepareView = new PrepareView(context);
        controller.addControlComponent(prepareView);
        // R.id.thumb and R.id.start_play are found inside PrepareView's own layout.
        ImageView thumbailView = prepareView.findViewById(R.id.thumb);
        loadThumbnail(thumbailView, remoteUrl, context);
        controller.addControlComponent(new TitleView(context));
        controller.addControlComponent(new VodControlView(context));
        controller.addControlComponent(new GestureView(context));
        // The controller is installed only after all of its components have been added.
        videoView.setVideoController(controller);
        videoView.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
        View playButton = prepareView.findViewById(R.id.start_play);
        // setOnClickListener replaces any click listener already on that view, so a tap always
        // calls videoView.start().
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.start();
            }
        });
    }
}
