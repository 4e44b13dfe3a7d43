// Stand-in for AMap's marker AlphaAnimation.
package com.amap.api.maps.model.animation;

public class AlphaAnimation extends Animation {
    public AlphaAnimation(float fromAlpha, float toAlpha) {
    }
}
