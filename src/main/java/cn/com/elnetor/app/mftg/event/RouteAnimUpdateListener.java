/*
 * Draws a straight route segment frame by frame. On each animator tick it interpolates linearly
 * between start and end, appends that point to the activity's shared route list, redraws the
 * polyline and moves the user marker. The camera follows the point only when a show region is set
 * and there is more than one anchor.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.ValueAnimator;

import cn.com.elnetor.app.mftg.util.StringUtils;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

class RouteAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final GameReviewActivity activity;
    final LatLng start;
    final LatLng end;

    RouteAnimUpdateListener(GameReviewActivity activity, LatLng start, LatLng end) {
        this.activity = activity;
        this.start = start;
        this.end = end;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value must be a Float fraction. Example: at 0.5 between latitudes 30 and 31
        // this gives 30.5.
        float fraction = (float) animation.getAnimatedValue();
        double lat = start.latitude + (end.latitude - start.latitude) * fraction;
        double lon = start.longitude + (end.longitude - start.longitude) * fraction;
        LatLng currentPosition = new LatLng(lat, lon);

        // Each tick appends one point, so the route list grows by one per frame and is never
        // trimmed here.
        activity.route.add(currentPosition);
        activity.routePolyline.setPoints(activity.route);
        if (activity.userMarker != null) {
            activity.userMarker.setPosition(currentPosition);
        }

        if (!StringUtils.isEmpty(activity.showRegion)
                && activity.anchors.size() > 1) {
            CameraUpdate update = CameraUpdateFactory.newLatLng(currentPosition);
            activity.aMap.moveCamera(update);
        }
    }
}
