// Stand-in for AMap's Projection: Web Mercator between the camera and the map view's pixels (tilt and bearing ignored).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        double size = worldSize(map.getCameraPosition().zoom);
        LatLng target = map.getCameraPosition().target;
        double dx = worldX(latLng.longitude, size) - worldX(target.longitude, size);
        double dy = worldY(latLng.latitude, size) - worldY(target.latitude, size);
        return new Point((int) Math.round(map.centerX() + dx), (int) Math.round(map.centerY() + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize(map.getCameraPosition().zoom);
        LatLng target = map.getCameraPosition().target;
        double x = worldX(target.longitude, size) + point.x - map.centerX();
        double y = worldY(target.latitude, size) + point.y - map.centerY();
        return new LatLng(latitude(y, size), x / size * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        int width = map.width();
        int height = map.height();
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(nearLeft).include(nearRight).include(farLeft).include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    static double worldX(double longitude, double size) {
        return (longitude + 180.0) / 360.0 * size;
    }

    static double worldY(double latitude, double size) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    static double latitude(double y, double size) {
        double n = Math.PI - 2.0 * Math.PI * y / size;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
