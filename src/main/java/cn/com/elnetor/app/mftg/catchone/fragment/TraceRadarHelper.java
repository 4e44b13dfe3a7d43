/*
 * Turns a TraceRadarInfo pair of positions into a distance in whole metres and a bearing in
 * degrees, and hands both to one registered listener. Callers take the single shared instance, set
 * the listener, then call updateMyLocation on each position update. With no listener the call does
 * nothing, and a missing position is reported through onTraceRadarInfoError.
 */
package cn.com.elnetor.app.mftg.catchone.fragment;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

/**
 * 雷达：由我的位置与目标位置算出距离（米）与目标方位角（度，正北为 0，顺时针）
 */
public class TraceRadarHelper {

    private static TraceRadarHelper instance;
    private OnCompassAngleChangeListener onCompassAngleChangeListener;

    private TraceRadarHelper() {
    }

    public static synchronized TraceRadarHelper getInstance() {
        if (instance == null) {
            instance = new TraceRadarHelper();
        }
        return instance;
    }

    public void setOnCompassAngleChangeListener(OnCompassAngleChangeListener listener) {
        this.onCompassAngleChangeListener = listener;
    }

    public void updateMyLocation(TraceRadarInfo info) {
        if (onCompassAngleChangeListener == null) return;
        if (info == null || info.myLocation == null || info.destinationLocation == null) {
            onCompassAngleChangeListener.onTraceRadarInfoError();
            return;
        }
        // calculateLineDistance returns metres as a float; the cast truncates, so 12.9 m is
        // reported as 12.
        int distance = (int) AMapUtils.calculateLineDistance(info.myLocation, info.destinationLocation);
        onCompassAngleChangeListener.onTargeAngleChange(distance, bearing(info.myLocation, info.destinationLocation));
    }

    private static float bearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        // atan2 gives -180..180 degrees; adding 360 and taking the remainder maps this to 0..360,
        // so -90 (due west) becomes 270 and 45 stays 45.
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    public interface OnCompassAngleChangeListener {
        void onTraceRadarInfoError();

        void onTargeAngleChange(int distance, float destinationDegree);
    }
}
