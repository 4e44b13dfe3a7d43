// Stand-in for AMap's Circle: keeps its options as data.
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {
    private final CircleOptions options;
    private final List<Circle> owner;

    public Circle(CircleOptions options, List<Circle> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void setRadius(double radius) {
        options.radius(radius);
    }

    public void setVisible(boolean visible) {
        options.visible(visible);
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public void remove() {
        owner.remove(this);
    }

    public boolean contains(LatLng latLng) {
        return latLng != null && options.getCenter() != null
                && com.amap.api.maps.AMapUtils.calculateLineDistance(options.getCenter(), latLng) <= options.getRadius();
    }
}
