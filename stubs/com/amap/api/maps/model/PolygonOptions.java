// Stand-in for AMap's PolygonOptions.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private boolean usePolylineStroke = true;
    private final List<LatLng> points = new ArrayList<>();
    private float strokeWidth = 10f;
    private int strokeColor = 0xff000000;
    private int fillColor = 0xff000000;
    private float zIndex;
    private boolean visible = true;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public PolygonOptions usePolylineStroke(boolean use) {
        this.usePolylineStroke = use;
        return this;
    }
}
