/*
 * Drives the route replay on the review map. On each animator frame it interpolates a point
 * between start and end, appends it to the activity's trackPoints, redraws trackLine from that
 * list and moves myMarker to the point. In some cases it also moves the camera to follow.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.ValueAnimator;

import cn.com.elnetor.app.mftg.util.StringUtils;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

class RouteMoveAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final GameReviewActivity activity;
    final LatLng start;
    final LatLng end;

    RouteMoveAnimatorUpdateListener(GameReviewActivity context, LatLng latLng, LatLng next) {
        activity = context;
        start = latLng;
        end = next;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is cast to float and used as a fraction, where 0 gives start and 1
        // gives end. For example, 0.25 gives the point a quarter of the way along both latitude
        // and longitude.
        float fraction = (float) animation.getAnimatedValue();
        double lat = start.latitude + fraction * (end.latitude - start.latitude);
        double lng = start.longitude + fraction * (end.longitude - start.longitude);
        LatLng moveLatLng = new LatLng(lat, lng);
        // Each frame appends a point, so the polyline gains one vertex per frame, not one per
        // route segment.
        activity.trackPoints.add(moveLatLng);
        activity.trackLine.setPoints(activity.trackPoints);
        if (!(activity.myMarker == null)) {
            activity.myMarker.setPosition(moveLatLng);
        }
        // The camera follows the point only when showRegion is non-empty and there is more than
        // one anchor.
        if (!StringUtils.isEmpty(activity.showRegion)) {
            if (activity.anchors.size() > 1) {
                CameraUpdate update = CameraUpdateFactory.newLatLng(moveLatLng);
                activity.aMap.moveCamera(update);
            }
        }
    }
}
