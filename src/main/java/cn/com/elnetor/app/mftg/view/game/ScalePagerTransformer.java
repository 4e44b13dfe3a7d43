/*
 * Scales ViewPager pages by their distance from the centre: the centred page at 1, shrinking
 * linearly to 0.85 one page away.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class ScalePagerTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        float scale = MIN_SCALE;
        if (position > -1 && position < 1) {
            // Position 0.5 gives 1 - 0.5 * 0.15 = 0.925; pages at or beyond ±1 stay at 0.85.
            scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        }
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
