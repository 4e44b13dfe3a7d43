// Stand-in for AMap's marker TranslateAnimation: the marker ends at the target.
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class TranslateAnimation extends Animation {
    private final LatLng target;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }

    @Override
    public void applyEnd(Marker marker) {
        marker.setPosition(target);
    }
}
