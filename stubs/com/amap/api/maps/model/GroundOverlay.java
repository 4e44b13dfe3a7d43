// Stand-in for AMap's GroundOverlay: keeps its options as data.
package com.amap.api.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final GroundOverlayOptions options;
    private final List<GroundOverlay> owner;

    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> owner) {
        this.options = options;
        this.owner = owner;
    }

    public LatLngBounds getBounds() {
        return options.getBounds();
    }

    public void setImage(BitmapDescriptor image) {
        options.image(image);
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
}
