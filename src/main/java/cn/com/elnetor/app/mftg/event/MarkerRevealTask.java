/*
 * Runs one step of revealing task markers on the review map, and is posted on the activity's main
 * handler. While the current index is inside the task list, it builds a skinned marker icon for
 * the first task, loads that task's preloaded bitmap through Glide into a MarkerImageTarget, and
 * posts a MarkerTaskRunnable. Once the index is past the list, it hides and resets the resource
 * layout. On the final step it then either animates the camera to fit every anchor, with
 * MapFinishCallback, or hides the toolbar icons, takes a map screenshot and fades in the reward
 * panel half a second later.
 */
package cn.com.elnetor.app.mftg.event;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.GameOverReviewBean;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.RoundImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.Glide;

import java.util.List;

class MarkerRevealTask implements Runnable {
    final GameReviewActivity activity;
    /**
     * Elements are cast to GameOverReviewBean.Anchors.Tasks. A null list goes straight to the
     * end-of-list branch.
     */
    final List tasks;
    final Marker marker;
    final boolean highlight;
    final boolean finalStep;
    /**
     * Starts at 0 and is not changed inside this class. It picks the task whose bitmap is loaded
     * and the delay before the next runnable.
     */
    int index;

    MarkerRevealTask(GameReviewActivity gameReviewActivity,
                     List list,
                     Marker marker,
                     boolean x,
                     boolean auto) {
        this.activity = gameReviewActivity;
        this.tasks = list;
        this.marker = marker;
        this.highlight = x;
        this.finalStep = auto;
        this.index = 0;
    }

    /**
     * Makes the reward layout visible with a 500 ms fade from alpha 0 to 1, then asks the activity
     * to show the honorary info.
     */
    private void showInfoPanel() {
        activity.rewardLayout.setVisibility(View.VISIBLE);
        Animation fadeInAnim = AnimationHelper.createFadeAnimation(0.0f, 1.0f, 500);
        activity.rewardLayout.startAnimation(fadeInAnim);
        activity.showHonoraryInfo();
    }

    @Override
    public void run() {
        // Both checks stop the chain once the screen is destroyed or finished, so no view or map
        // work runs after that.
        if (activity.destroyed) {
            return;
        }
        if (activity.finished) {
            return;
        }
        // Example with three tasks: at index 0 the icon is built and the next runnable waits 1000
        // ms. Any other index below 3 posts with no delay, and index 3 falls through to the
        // cleanup below.
        if (tasks != null && index < tasks.size()) {
            if (index == 0) {
                View iconView = LayoutInflater.from(activity)
                        .inflate(R.layout.resource_marker_icon, activity.mapView, false);
                RoundImageView roundImageView = iconView.findViewById(R.id.iv);
                RelativeLayout markerBac = iconView.findViewById(R.id.markerBac);
                SkinResourceLoader.setSkinBackground(
                        markerBac,
                        SkinResourceLoader.getSkinBean()
                                .getGameOverUi()
                                .getReviewVideoPageUi()
                                .getMapTrack()
                                .getVideoOrPictureBac()
                );

                // The bitmap is looked up by the task's id. When iconBitmaps is null no image is
                // loaded, but the next runnable is still posted.
                if (activity.iconBitmaps != null) {
                    Bitmap bitmap = (Bitmap) activity.iconBitmaps.get(
                            ((GameOverReviewBean.Anchors.Tasks) tasks.get(index)).getTaskId());
                    Glide.with(activity)
                            .load(bitmap)
                            .into(new MarkerImageTarget(this, roundImageView, iconView));
                }
            }
            MarkerTaskRunnable taskRunnable = new MarkerTaskRunnable(this);
            activity.mainHandler.postDelayed(taskRunnable, index == 0 ? 1000L : 0L);

            return;
        }
        // The scale is reset to 1 so that a later show of this layout starts at normal size.
        activity.resourceLayout.setVisibility(View.GONE);
        activity.resourceLayout.setScaleX(1.0f);
        activity.resourceLayout.setScaleY(1.0f);

        if (finalStep) {
            // The camera fit runs only when auto-started, with no show region and more than one
            // anchor, so the bounds span at least two points.
            if (activity.autoStart
                    && StringUtils.isEmpty(activity.showRegion)
                    && activity.anchors.size() > 1) {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                for (GameOverReviewBean.Anchors anchor : activity.anchors) {
                    boundsBuilder.include(new LatLng(anchor.getLat(), anchor.getLon()));
                }
                LatLngBounds latLngBounds = boundsBuilder.build();
                // The padding is 100 px left and right, 120 dp at the top and 100 dp at the
                // bottom, with dp converted to pixels for this device.
                CameraUpdate update = CameraUpdateFactory.newLatLngBoundsRect(
                        latLngBounds,
                        100,
                        100,
                        DensityUtil.dp2px(activity, 120.0f),
                        DensityUtil.dp2px(activity, 100.0f)
                );
                AMap.CancelableCallback callback = new MapFinishCallback(this);
                // The camera move takes 600 ms, and MapFinishCallback is handed this task so it
                // can continue the sequence.
                activity.aMap.animateCamera(update, 600L, callback);
            } else {
                // INVISIBLE hides the icons before the screenshot call while keeping their layout
                // space.
                activity.recordIcon.setVisibility(View.INVISIBLE);
                activity.skipIcon.setVisibility(View.INVISIBLE);
                activity.backIcon.setVisibility(View.INVISIBLE);

                activity.mapScreenShort();
                MarkerRevealTask thisTask = MarkerRevealTask.this;
                // The panel fade starts 500 ms after the screenshot is requested.
                activity.mainHandler.postDelayed(() -> thisTask.showInfoPanel(), 500L);
            }
        }
    }
}
