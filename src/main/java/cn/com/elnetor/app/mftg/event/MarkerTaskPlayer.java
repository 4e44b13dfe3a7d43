/*
 * Plays the media tasks attached to one map marker in sequence, then ends the review. Each run
 * either finishes, when the list is null or used up, or hands the current task to
 * MarkerTaskRunnable; for the first task it also builds an icon marker and waits 1 s.
 * VideoAnimatorListener later increments taskIndex and posts this player again, so taskIndex is
 * the state they share and only that listener advances it. Playback stops once the activity is
 * destroyed or the review is stopped.
 */
package cn.com.elnetor.app.mftg.event;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.GameOverReviewBean;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.RoundImageView;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.Glide;

import java.util.List;

class MarkerTaskPlayer implements Runnable {
    final Marker marker;
    final boolean bounce;
    /**
     * When true, reaching the end fits the map to all anchors or goes straight to the reward
     * overlay. When false, the end only hides the resource layout.
     */
    final boolean fitAtEnd;
    final List taskList;
    final GameReviewActivity activity;
    /**
     * Index of the next task to show; starts at 0 and is advanced by VideoAnimatorListener, not by
     * this class.
     */
    int taskIndex;

    MarkerTaskPlayer(GameReviewActivity activity, List list, Marker marker, boolean bounce, boolean fitAtEnd) {
        this.activity = activity;
        this.taskList = list;
        this.marker = marker;
        this.bounce = bounce;
        this.fitAtEnd = fitAtEnd;
        this.taskIndex = 0;
    }

   public void run() {
    if (this.activity.destroyed) {
        return;
        }
    if (this.activity.reviewStopped) {
        return;
        }
    // A null list counts as already finished. The panel is hidden and its scale reset to 1 before
    // the end sequence.
    if (this.taskList == null || this.taskIndex >= this.taskList.size()) {
        this.activity.resourceLayout.setVisibility(View.GONE);
        this.activity.resourceLayout.setScaleX(1.0F);
        this.activity.resourceLayout.setScaleY(1.0F);

        if (this.fitAtEnd) {
            // The else branch is taken if the map is not ready, a showRegion is set, or there are
            // fewer than two anchors; it finishes without moving the camera.
            if (this.activity.mapReady && StringUtils.isEmpty(this.activity.showRegion) && this.activity.anchors.size() > 1) {
                // Multiple markers -> fit bounds
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (GameOverReviewBean.Anchors a : this.activity.anchors) {
                    builder.include(new LatLng(a.getLat(), a.getLon()));
                }
                LatLngBounds bounds = builder.build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(bounds, 100, 100, DensityUtil.dp2px(this.activity, 120.0F), DensityUtil.dp2px(this.activity, 100.0F));
                this.activity.aMap.animateCamera(cameraUpdate, 600L, new MarkerCameraCallback(this));

            } else {
                // Otherwise hide the buttons, capture the map and show the reward overlay
                this.activity.recordButton.setVisibility(View.INVISIBLE);
                this.activity.skipButton.setVisibility(View.INVISIBLE);
                this.activity.backButton.setVisibility(View.INVISIBLE);
                this.activity.mapScreenShort();
                this.activity.mainHandler.postDelayed(() -> this.showOverlayFadeIn(), 500L);
            }
        }
        return;
    }

    if (this.taskIndex == 0) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View markerIcon = inflater.inflate(R.layout.resource_marker_icon, this.activity.mapView, false);
        RoundImageView iv = markerIcon.findViewById(R.id.iv);
        RelativeLayout markerBackground = markerIcon.findViewById(R.id.markerBac);
        SkinResourceLoader.setSkinBackground(markerBackground, SkinResourceLoader.getSkinBean().getGameOverUi().getReviewVideoPageUi().getMapTrack().getVideoOrPictureBac());

        // The icon is the bitmap stored under the first task's id. Without iconBitmaps no icon
        // marker is added, but playback still continues below.
        if (this.activity.iconBitmaps != null) {
            Bitmap icon = (Bitmap) this.activity.iconBitmaps.get(((GameOverReviewBean.Anchors.Tasks) this.taskList.get(this.taskIndex)).getTaskId());
            Glide.with(this.activity)
                    .load(icon)
                    .into(new MarkerTarget(this, iv, markerIcon));
        }
    }

    // The first task starts 1000 ms after this run. Later tasks start at once, because
    // VideoAnimatorListener has already waited out the previous task's display time before
    // reposting.
    long delay = this.taskIndex == 0 ? 1000L : 0L;
    this.activity.mainHandler.postDelayed(new MarkerTaskRunnable(this), delay);
}

    private void showOverlayFadeIn() {
    this.activity.rewardLayout.setVisibility(View.VISIBLE);
    Animation animation = AnimationHelper.createFadeAnimation(0.0F, 1.0F, 500);
    this.activity.rewardLayout.startAnimation(animation);
    this.activity.showHonorary();
}

}
