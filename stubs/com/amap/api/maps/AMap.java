// Stand-in for AMap's AMap (the native map renderer): overlays, camera and listeners are kept as data; taps on the view hit markers.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private static final long DEFAULT_ANIMATION_MILLIS = 250;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.924216, 116.3978653), 10f, 0f, 0f);
    private float minZoomLevel = 3f;
    private float maxZoomLevel = 20f;
    private LatLngBounds statusLimits;
    private Point pointToCenter;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private boolean myLocationCentered;
    private AMapLocationClient myLocationClient;
    private Location myLocation;
    private CancelableCallback pendingCallback;
    private Runnable pendingFinish;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cancelPending();
        cameraPosition = limit(update.change.apply(this, cameraPosition));
        final CameraPosition moved = cameraPosition;
        handler.post(() -> {
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChange(moved);
                onCameraChangeListener.onCameraChangeFinish(moved);
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MILLIS, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MILLIS, callback);
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        cancelPending();
        cameraPosition = limit(update.change.apply(this, cameraPosition));
        final CameraPosition moved = cameraPosition;
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(moved);
        }
        pendingCallback = callback;
        pendingFinish = () -> {
            pendingCallback = null;
            pendingFinish = null;
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChangeFinish(moved);
            }
            if (callback != null) {
                callback.onFinish();
            }
        };
        handler.postDelayed(pendingFinish, Math.max(0, durationMs));
    }

    private void cancelPending() {
        if (pendingFinish != null) {
            handler.removeCallbacks(pendingFinish);
            pendingFinish = null;
            CancelableCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private CameraPosition limit(CameraPosition position) {
        float zoom = Math.max(minZoomLevel, Math.min(maxZoomLevel, position.zoom));
        LatLng target = position.target == null ? cameraPosition.target : position.target;
        if (statusLimits != null) {
            target = new LatLng(
                    Math.max(statusLimits.southwest.latitude, Math.min(statusLimits.northeast.latitude, target.latitude)),
                    Math.max(statusLimits.southwest.longitude, Math.min(statusLimits.northeast.longitude, target.longitude)));
        }
        return new CameraPosition(target, zoom, position.tilt, position.bearing);
    }

    CameraPosition fitBounds(LatLngBounds bounds, int left, int right, int top, int bottom, CameraPosition current) {
        if (bounds == null) {
            return current;
        }
        double x1 = Projection.worldX(bounds.southwest.longitude, 256.0);
        double x2 = Projection.worldX(bounds.northeast.longitude, 256.0);
        double y1 = Projection.worldY(bounds.northeast.latitude, 256.0);
        double y2 = Projection.worldY(bounds.southwest.latitude, 256.0);
        double availableWidth = Math.max(1, width() - left - right);
        double availableHeight = Math.max(1, height() - top - bottom);
        double scale = Math.min(availableWidth / Math.max(1e-9, x2 - x1), availableHeight / Math.max(1e-9, y2 - y1));
        float zoom = (float) Math.max(minZoomLevel, Math.min(maxZoomLevel, Math.log(scale) / Math.log(2)));
        double size = Projection.worldSize(zoom);
        double centerX = (x1 + x2) / 2 / 256.0 * size - (left - right) / 2.0;
        double centerY = (y1 + y2) / 2 / 256.0 * size - (top - bottom) / 2.0;
        LatLng target = new LatLng(Projection.latitude(centerY, size), centerX / size * 360.0 - 180.0);
        return new CameraPosition(target, zoom, current.tilt, current.bearing);
    }

    int width() {
        int width = mapView.getWidth();
        return width > 0 ? width : mapView.getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        int height = mapView.getHeight();
        return height > 0 ? height : mapView.getResources().getDisplayMetrics().heightPixels;
    }

    double centerX() {
        return pointToCenter != null ? pointToCenter.x : width() / 2.0;
    }

    double centerY() {
        return pointToCenter != null ? pointToCenter.y : height() / 2.0;
    }

    public void setPointToCenter(int x, int y) {
        pointToCenter = new Point(x, y);
    }

    public void setMaxZoomLevel(float zoomLevel) {
        maxZoomLevel = Math.max(minZoomLevel, Math.min(20f, zoomLevel));
        cameraPosition = limit(cameraPosition);
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public void setMapStatusLimits(LatLngBounds bounds) {
        statusLimits = bounds;
        cameraPosition = limit(cameraPosition);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        marker.setProjection(getProjection());
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, groundOverlays);
        groundOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
        polygons.clear();
        groundOverlays.clear();
    }

    /**
     * This stub ignores the style options, unlike AMap, which applies the custom style to the map
     * it renders.
     */
    public void setCustomMapStyle(CustomMapStyleOptions options) {
    }

    /**
     * This stub ignores the flag, unlike AMap, which hides the map's text labels when given false.
     */
    public void showMapText(boolean show) {
    }

    public void setMapTextZIndex(int zIndex) {
    }

    /**
     * This stub never shows indoor maps whatever the argument, unlike AMap, which draws indoor
     * floor plans when this is enabled.
     */
    public void showIndoorMap(boolean show) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style == null ? new MyLocationStyle() : style;
        if (myLocationClient != null) {
            myLocationClient.setLocationOption(new AMapLocationClientOption().setInterval(myLocationStyle.getInterval()));
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled && myLocationClient == null) {
            try {
                myLocationClient = new AMapLocationClient(mapView.getContext());
            } catch (Exception e) {
                return;
            }
            myLocationCentered = false;
            myLocationClient.setLocationOption(new AMapLocationClientOption().setInterval(myLocationStyle.getInterval()));
            myLocationClient.setLocationListener(this::onMyLocationFix);
            myLocationClient.startLocation();
        } else if (!enabled && myLocationClient != null) {
            myLocationClient.onDestroy();
            myLocationClient = null;
        }
    }

    public Location getMyLocation() {
        return myLocation;
    }

    private void onMyLocationFix(AMapLocation location) {
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        myLocation = location;
        int type = myLocationStyle.getMyLocationType();
        boolean follow = type == MyLocationStyle.LOCATION_TYPE_FOLLOW || type == MyLocationStyle.LOCATION_TYPE_MAP_ROTATE
                || type == MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE;
        if (follow || (type == MyLocationStyle.LOCATION_TYPE_LOCATE && !myLocationCentered)) {
            myLocationCentered = true;
            moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
        if (onMyLocationChangeListener != null) {
            onMyLocationChangeListener.onMyLocationChange(location);
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
        if (listener != null) {
            handler.post(() -> {
                if (onMapLoadedListener == listener) {
                    listener.onMapLoaded();
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void getMapScreenShot(OnMapScreenShotListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        handler.post(() -> {
            listener.onMapScreenShot(bitmap);
            listener.onMapScreenShot(bitmap, 1);
        });
    }

    void onTap(float x, float y) {
        List<Marker> candidates = new ArrayList<>(markers);
        Collections.sort(candidates, (a, b) -> Float.compare(b.getZIndex(), a.getZIndex()));
        for (Marker marker : candidates) {
            if (!marker.isVisible() || !marker.isClickable() || marker.getPosition() == null) {
                continue;
            }
            BitmapDescriptor icon = marker.getOptions().getIcon();
            int w = icon != null ? icon.getWidth() : 48;
            int h = icon != null ? icon.getHeight() : 48;
            Point p = projection.toScreenLocation(marker.getPosition());
            float left = p.x - marker.getOptions().getAnchorU() * w;
            float top = p.y - marker.getOptions().getAnchorV() * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void onDestroy() {
        cancelPending();
        setMyLocationEnabled(false);
        handler.removeCallbacksAndMessages(null);
    }
}
