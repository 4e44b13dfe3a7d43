/*
 * Shows the current task of a MarkerTaskPlayer and animates the resource panel out of its marker.
 * It reads the task at taskIndex and uses a local file under the app's external folders if it
 * exists, or a remote path otherwise. The result is shown as a picture through Glide or played in
 * the video view. The panel then grows from just above the marker to full screen while moving to
 * the top-left corner. VideoAnimatorListener takes over when that animation ends.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.mftg.activity.JZMediaExo;
import cn.com.elnetor.app.mftg.funbase.GameOverReviewBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.blankj.utilcode.util.FileUtils;

class MarkerTaskRunnable implements Runnable {
    final MarkerTaskPlayer markerTaskPlayer;

    MarkerTaskRunnable(MarkerTaskPlayer markerTaskPlayer) {
        this.markerTaskPlayer = markerTaskPlayer;
    }

    @Override
    public void run() {
        // MarkerTaskPlayer.run checks that taskIndex is within the list before posting this
        // runnable.
        GameOverReviewBean.Anchors.Tasks task = (GameOverReviewBean.Anchors.Tasks) markerTaskPlayer.taskList.get(markerTaskPlayer.taskIndex);
        String type = task.getTaskType();
        String url = task.getUrl();

        markerTaskPlayer.activity.resourceLayout.setVisibility(View.VISIBLE);

        String localPath = null;

        if (!StringUtils.isEmpty(url)) {
            if ("PICTURE".equalsIgnoreCase(type) || "VIDEO".equalsIgnoreCase(type) | "OFFICIAL_VIDEO".equalsIgnoreCase(type)) {
                // The file name is the URL text after its last slash, so a URL ending in /a/b.jpg
                // is looked up as b.jpg under the tripModelId folder. Types other than these four
                // leave localPath null.
                localPath = markerTaskPlayer.activity.getExternalFilesDir("resource").getPath() + "/" + markerTaskPlayer.activity.tripModelId + "/" + url.substring(url.lastIndexOf("/") + 1);
            } else if ("AR".equalsIgnoreCase(type)) {
                localPath = markerTaskPlayer.activity.getExternalFilesDir("Captures").getPath() + "/" + markerTaskPlayer.activity.tripModelId + "/" + url.substring(url.lastIndexOf("/") + 1);
            }
        }

        if ("PICTURE".equalsIgnoreCase(type)) {
            markerTaskPlayer.activity.pictureImage.setVisibility(View.VISIBLE);
            markerTaskPlayer.activity.videoView.setVisibility(View.GONE);

            // Without a local copy, the path comes from CommonUtil.getImagePath on the URL.
            String covertImgPath = FileUtils.isFileExists(localPath) ? localPath : CommonUtil.getImagePath(url, null, -1);

            Glide.with(markerTaskPlayer.activity).load(covertImgPath).diskCacheStrategy(DiskCacheStrategy.ALL).into(new PreviewImageTarget(MarkerTaskRunnable.this));

        } else if ("VIDEO".equalsIgnoreCase(type) || "AR".equalsIgnoreCase(type) || "OFFICIAL_VIDEO".equalsIgnoreCase(type)) {
            // Video, AR and official video share the player. The picture view is emptied as well
            // as hidden.
            markerTaskPlayer.activity.pictureImage.setVisibility(View.GONE);
            markerTaskPlayer.activity.pictureImage.setImageDrawable(null);
            markerTaskPlayer.activity.videoView.setVisibility(View.VISIBLE);

            String filePath = FileUtils.isFileExists(localPath) ? localPath : CommonUtil.getImagePath(url, null, -1);

            markerTaskPlayer.activity.videoView.setUp(filePath, "");
            markerTaskPlayer.activity.videoView.setMediaInterface(JZMediaExo.class);
            markerTaskPlayer.activity.videoView.jzDataSource.looping = false;
            markerTaskPlayer.activity.videoView.startVideo();
        }

        Marker marker = markerTaskPlayer.marker;
        Projection p = markerTaskPlayer.activity.aMap.getProjection();
        // The current map projection converts the marker's position into screen pixels, so the
        // start point follows the map's present zoom and scroll.
        Point point = p.toScreenLocation(marker.getPosition());

        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        // Start just above the marker on screen
        int beginX = point.x;
        int beginY = point.y - DensityUtil.dp2px(markerTaskPlayer.activity, 22.0F);

        markerTaskPlayer.activity.resourceLayout.setX(beginX);
        markerTaskPlayer.activity.resourceLayout.setY(beginY);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        // Only the first task animates over 500 ms. Later tasks use zero duration, jump straight
        // to full screen, and still fire the listener's start and end callbacks.
        valueAnimator.setDuration(markerTaskPlayer.taskIndex == 0 ? 500L : 0L);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {

            float value = (float) animation.getAnimatedValue();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markerTaskPlayer.activity.resourceLayout.getLayoutParams();
            // Example: marker at x 400 on a 1080x1920 screen. At value 0.5 the panel is 540x960
            // and sits at x 200. At value 1 it fills the screen from 0, 0.
            params.width = (int) (screenWidth * value);
            params.height = (int) (screenHeight * value);

            markerTaskPlayer.activity.resourceLayout.setLayoutParams(params);
            markerTaskPlayer.activity.resourceLayout.requestLayout();

            markerTaskPlayer.activity.resourceLayout.setX((int) (beginX + (-beginX) * value));
            markerTaskPlayer.activity.resourceLayout.setY((int) (beginY + (-beginY) * value));
        });


        // The task type tells the listener whether a picture zooms and how long to wait.
        valueAnimator.addListener(new VideoAnimatorListener(this, type));

        valueAnimator.start();
    }

}
