package cn.com.elnetor.app.mftg.view;

import android.view.animation.Interpolator;

/**
 * Overshoots and settles like a spring; a smaller factor gives faster, tighter bounces.
 */
public class SpringScaleInterpolator implements Interpolator {

    private final float factor;

    public SpringScaleInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
