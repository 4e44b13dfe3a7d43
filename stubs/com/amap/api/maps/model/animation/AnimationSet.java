// Stand-in for AMap's marker AnimationSet: runs as long as its longest part and applies every part's end.
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet extends Animation {
    private final List<Animation> animations = new ArrayList<>();

    public AnimationSet(boolean shareInterpolator) {
        // shareInterpolator is ignored in this stub, while in AMap it decides whether the parts
        // use the set's interpolator.
        setDuration(0);
    }

    public void addAnimation(Animation animation) {
        animations.add(animation);
    }

    @Override
    public long getDuration() {
        long duration = super.getDuration();
        for (Animation animation : animations) {
            duration = Math.max(duration, animation.getDuration());
        }
        return duration;
    }

    @Override
    public void applyEnd(Marker marker) {
        for (Animation animation : animations) {
            animation.applyEnd(marker);
        }
    }
}
