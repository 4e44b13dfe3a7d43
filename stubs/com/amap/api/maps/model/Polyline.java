// Stand-in for AMap's Polyline: keeps its options as data.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> owner;
    private boolean geodesic;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void setPoints(List<LatLng> points) {
        options.getPoints().clear();
        options.addAll(points);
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

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    public boolean isGeodesic() {
        return geodesic;
    }
}
