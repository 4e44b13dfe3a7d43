/*
 * Plays a list of anchor tasks one after another on the review screen, then wraps up the map view.
 * run is both entry and re-entry point. While tasks remain it schedules playTask, which shows a
 * picture or video and grows the resource panel from the screen centre. When that animation ends,
 * PlayAnimatorListener calls onTaskFinished, which advances taskIndex and reposts this runnable
 * after the display time. Once the list is null or used up, the panel is hidden. If fitMap is set,
 * the map is then fitted to the anchors, followed by the screenshot and reward overlay.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.mftg.activity.JZMediaExo;
import cn.com.elnetor.app.mftg.funbase.GameOverReviewBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.AnimationHelper;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import com.blankj.utilcode.util.FileUtils;

class TaskPlayer implements Runnable {
   /**
    * Index of the task being played; only onTaskFinished advances it, after reading the current
    * task's id.
    */
   int taskIndex;
   final boolean fitMap;
   final List taskList;
   final GameReviewActivity activity;
   // Local copy of the task's resource, or null when the task has no URL
   private String resolveLocalPath(String type, String url) {
    // Picture and both video types read from the resource folder; any other type, AR included,
    // reads from Captures. Example: AR with a URL ending in /x.mp4 gives the Captures folder, then
    // tripModelId, then x.mp4.
    if (StringUtils.isEmpty(url)) return null;
    String subDir = ("PICTURE".equalsIgnoreCase(type)
            || "VIDEO".equalsIgnoreCase(type)
            || "OFFICIAL_VIDEO".equalsIgnoreCase(type))
            ? "resource" : "Captures";
    return activity.getExternalFilesDir(subDir).getPath() + "/"
            + activity.tripModelId + "/"
            + url.substring(url.lastIndexOf("/") + 1);
    }


   TaskPlayer(GameReviewActivity activity, List list, boolean fitMap) {
    this.activity = activity;
    this.taskList = list;
    this.fitMap = fitMap;
    this.taskIndex = 0;
    }

   public void run() {
    if (this.activity.destroyed || this.activity.reviewStopped) return;
    if (this.taskList == null || this.taskIndex >= this.taskList.size()) {
        this.activity.resourceLayout.setVisibility(View.GONE);
        this.activity.resourceLayout.setScaleX(1.0F);
        this.activity.resourceLayout.setScaleY(1.0F);
        // With fitMap false nothing further runs after the panel is hidden.
        this.fitMapIfNeeded(this.fitMap);
        } else {
        // The first task waits 500 ms and later ones run on the next message. The flags are
        // checked again because the review may end during that wait.
        this.activity.mainHandler.postDelayed(
            () -> {
                if (this.activity.destroyed || this.activity.reviewStopped) return;
                this.playTask(this.taskList);
            },
                this.taskIndex == 0 ? 500L : 0L);
            }
        }

   private void fitMapIfNeeded(boolean needFit) {
    if (needFit) this.fitMapToAnchors();
        }

    private void fitMapToAnchors() {
    // Needs a ready map, no showRegion and at least two anchors. Otherwise the camera is left as
    // is and hideMapPanels runs at once.
    if (this.activity.mapReady && StringUtils.isEmpty(this.activity.showRegion)
            && this.activity.anchors.size() > 1) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (GameOverReviewBean.Anchors a : this.activity.anchors) {
            builder.include(new LatLng(a.getLat(), a.getLon()));
        }
        LatLngBounds bounds = builder.build();
        // The camera move lasts 600 ms, with the bounds padded by 100 px and by dp2px-converted
        // 120 and 100 dp. MapCameraCallback calls hideMapPanels when it ends.
        this.activity.aMap.animateCamera(
                CameraUpdateFactory.newLatLngBoundsRect(bounds, 100, 100,
                        DensityUtil.dp2px(this.activity, 120.0f),
                        DensityUtil.dp2px(this.activity, 100.0f)),
                600L, new MapCameraCallback(this));
            } else {
        this.hideMapPanels();
            }
        }


    private void playTask(List tasks) {
    GameOverReviewBean.Anchors.Tasks task = (GameOverReviewBean.Anchors.Tasks) tasks.get(this.taskIndex);
    String type = task.getTaskType();
    String url = task.getUrl();
    this.activity.resourceLayout.setVisibility(View.VISIBLE);
    String localPath = resolveLocalPath(type, url);

    // Other task types show no media but still run the panel animation, so the sequence carries
    // on.
    if ("PICTURE".equalsIgnoreCase(type)) {
        this.showPicture(localPath, url);
        } else if ("VIDEO".equalsIgnoreCase(type)
            || "AR".equalsIgnoreCase(type)
                || "OFFICIAL_VIDEO".equalsIgnoreCase(type)) {
        this.playVideo(localPath, url);
        }

    this.startBubbleAnimation(type);
        }

   private void showPicture(String localPath, String url) {
    this.activity.pictureImage.setVisibility(View.VISIBLE);
    this.activity.videoView.setVisibility(View.GONE);
    // If no local copy exists, the path comes from CommonUtil.getImagePath on the URL.
    String path = FileUtils.isFileExists(localPath)
            ? localPath
            : CommonUtil.getImagePath(url, null, -1);
    Glide.with(this.activity)
            .load(path)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(new ImageTarget(this));
        }

   private void playVideo(String localPath, String url) {
    this.activity.pictureImage.setVisibility(View.GONE);
    this.activity.pictureImage.setImageDrawable(null);
    this.activity.videoView.setVisibility(View.VISIBLE);
    String path = FileUtils.isFileExists(localPath)
            ? localPath
            : CommonUtil.getImagePath(url, null, -1);
    this.activity.videoView.setUp(path, "");
    this.activity.videoView.setMediaInterface(JZMediaExo.class);
    this.activity.videoView.jzDataSource.looping = false;
    this.activity.videoView.startVideo();
        }

   private void startBubbleAnimation(String type) {
    int screenW = ScreenUtils.getScreenWidth();
    int screenH = ScreenUtils.getScreenHeight();
    // The panel starts at the screen centre, for example 540, 960 on a 1080x1920 screen.
    int startX = screenW / 2;
    int startY = screenH / 2;

    this.activity.resourceLayout.setX(startX);
    this.activity.resourceLayout.setY(startY);

    ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
    // Only the first task animates over 500 ms. Later tasks use zero duration, so the panel
    // appears full size and onTaskFinished follows at once.
    anim.setDuration(this.taskIndex == 0 ? 500L : 0L);
    anim.setInterpolator(new AccelerateDecelerateInterpolator());
    anim.addUpdateListener(a -> this.animateBubble(screenW, screenH, startX, startY, a));
    anim.addListener(new PlayAnimatorListener(this, type));
    anim.start();
}





    // Grows the resource view from the screen centre to full size
    private void animateBubble(int screenW, int screenH, int startX, int startY, ValueAnimator a) {
    // Example on 1080x1920 with p 0.25: the panel is 270x480 at 405, 720. At p 1 it is full screen
    // at 0, 0.
    float p = (Float) a.getAnimatedValue();
    float inv = 1.0F - p;
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.activity.resourceLayout.getLayoutParams();
    lp.width = (int)((float)screenW * p);
    lp.height = (int)((float)screenH * p);
    this.activity.resourceLayout.setLayoutParams(lp);
    this.activity.resourceLayout.setX((int)((float)startX * inv));
    this.activity.resourceLayout.setY((int)((float)startY * inv));
   }




    void onTaskFinished(String type) {
        // Pictures zoom to 120 percent around their centre over the same 4 s they stay on screen.
        if ("PICTURE".equalsIgnoreCase(type)) {
            ScaleAnimation scale = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(4000L);
            scale.setInterpolator(new DecelerateInterpolator());
            this.activity.resourceLayout.startAnimation(scale);
        }
        // Each task stays 4 s, unless it is an official video whose duration is stored in
        // durationByTask under its task id and is positive.
        long delay = 4000L;
        if ("OFFICIAL_VIDEO".equalsIgnoreCase(type)) {
            // The id is read before taskIndex is incremented below, so it belongs to the task that
            // just played.
            int taskId = ((GameOverReviewBean.Anchors.Tasks) this.taskList.get(this.taskIndex)).getTaskId();
            if (this.activity.durationByTask.containsKey(taskId)) {
                long videoDuration = this.activity.durationByTask.get(taskId);
                if (videoDuration > 0L) delay = videoDuration;
            }
        }
        this.taskIndex++;
        // After the wait, scheduleNext posts this runnable again, and run picks either the next
        // task or the end sequence.
        this.activity.mainHandler.postDelayed(() -> this.scheduleNext(), delay);
    }




    private void scheduleNext() {
        this.activity.mainHandler.post(this);
    }

    void hideMapPanels() {
        this.activity.recordButton.setVisibility(View.INVISIBLE);
        this.activity.skipButton.setVisibility(View.INVISIBLE);
        this.activity.backButton.setVisibility(View.INVISIBLE);
        this.activity.mapScreenShort();
        // The reward overlay follows 500 ms after the screenshot request, fading in over 500 ms
        // before showHonorary runs.
        this.activity.mainHandler.postDelayed(() -> this.showMapOverlay(), 500L);
    }

    private void showMapOverlay() {
        this.activity.rewardLayout.setVisibility(View.VISIBLE);
        Animation appear = AnimationHelper.createFadeAnimation(0.0f, 1.0f, 500);
        this.activity.rewardLayout.startAnimation(appear);
        this.activity.showHonorary();
    }
}
