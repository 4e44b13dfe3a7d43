// Stand-in for AMap's PolylineOptions.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    public enum LineCapType {
        LineCapButt, LineCapSquare, LineCapArrow, LineCapRound
    }

    public enum LineJoinType {
        LineJoinBevel, LineJoinMiter, LineJoinRound
    }

    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f;
    private int color = 0xff000000;
    private float zIndex;
    private boolean visible = true;
    private boolean dottedLine;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions add(LatLng... points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolylineOptions setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    /**
     * lineCapType and lineJoinType are ignored in this stub, while in AMap they set how the line's
     * ends and corners are drawn.
     */
    public PolylineOptions lineCapType(LineCapType type) {
        return this;
    }

    public PolylineOptions lineJoinType(LineJoinType type) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public boolean isVisible() {
        return visible;
    }
}
