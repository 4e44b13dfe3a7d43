// Stand-in for AMap's CircleOptions.
package com.amap.api.maps.model;

public final class CircleOptions {
    private LatLng center;
    private double radius;
    private float strokeWidth = 10f;
    private int strokeColor = 0xff000000;
    private int fillColor;
    private float zIndex;
    private boolean visible = true;
    private int strokeDottedLineType = -1;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public boolean isVisible() {
        return visible;
    }

    public CircleOptions setStrokeDottedLineType(int type) {
        this.strokeDottedLineType = type;
        return this;
    }
}
