// Stand-in for AMap's MarkerOptions.
package com.amap.api.maps.model;

import java.util.ArrayList;

public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    private ArrayList<BitmapDescriptor> icons = new ArrayList<>();
    private int period = 20;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private boolean draggable;
    private boolean visible = true;
    private boolean flat;
    private boolean infoWindowEnable = true;
    private float zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons = new ArrayList<>();
        if (icon != null) {
            icons.add(icon);
        }
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons == null ? new ArrayList<>() : icons;
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = Math.max(1, period);
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions infoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icons.isEmpty() ? null : icons.get(0);
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isFlat() {
        return flat;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public float getZIndex() {
        return zIndex;
    }
}
