// Stand-in for AMap's Marker: keeps its options as data; animations end by applying their final state.
package com.amap.api.maps.model;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public class Marker {
    private static int nextId;

    private final String id;
    private final MarkerOptions options;
    private final List<Marker> owner;
    private Object object;
    private Animation animation;
    private boolean clickable = true;
    private boolean removed;
    private com.amap.api.maps.Projection projection;
    private android.graphics.Point pixels;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable animationEnd; // one animation at a time: a new one replaces the one running

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.id = "Marker" + (nextId++);
        this.options = options;
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return pixels != null && projection != null ? projection.fromScreenLocation(pixels) : options.getPosition();
    }

    public void setPosition(LatLng position) {
        pixels = null;
        options.position(position);
    }

    /** A marker pinned to the screen: its position is the map point under these pixels. */
    public void setPositionByPixels(int x, int y) {
        pixels = new android.graphics.Point(x, y);
    }

    /** Set by the map that holds the marker. */
    public void setProjection(com.amap.api.maps.Projection projection) {
        this.projection = projection;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void setTitle(String title) {
        options.title(title);
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
    }

    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        options.icons(icons);
    }

    public void setPeriod(int period) {
        options.period(period);
    }

    public void setAnchor(float u, float v) {
        options.anchor(u, v);
    }

    public void setVisible(boolean visible) {
        options.visible(visible);
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public void setFlat(boolean flat) {
        options.setFlat(flat);
    }

    public void setZIndex(float zIndex) {
        options.zIndex(zIndex);
    }

    public float getZIndex() {
        return options.getZIndex();
    }

    public void setToTop() {
        float top = options.getZIndex();
        for (Marker marker : owner) {
            top = Math.max(top, marker.getZIndex() + 1);
        }
        options.zIndex(top);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public boolean startAnimation() {
        final Animation running = animation;
        if (running == null) {
            return false;
        }
        if (running.getAnimationListener() != null) {
            running.getAnimationListener().onAnimationStart();
        }
        handler.removeCallbacks(animationEnd);
        animationEnd = () -> {
            if (removed) {
                return;
            }
            running.applyEnd(this);
            if (running.getAnimationListener() != null) {
                running.getAnimationListener().onAnimationEnd();
            }
        };
        // No frames are drawn here: the marker jumps to the animation's end state once the
        // duration has passed, whereas AMap animates the marker over that time.
        handler.postDelayed(animationEnd, running.getDuration());
        return true;
    }

    public void remove() {
        removed = true;
        owner.remove(this);
    }

    public void destroy() {
        remove();
    }
}
