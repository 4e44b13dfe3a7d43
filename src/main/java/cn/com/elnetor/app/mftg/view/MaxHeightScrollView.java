/*
 * Caps the ScrollView's height at 60% of the display height; content taller than that scrolls.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView no taller than 60% of the screen.
 */
public class MaxHeightScrollView extends ScrollView {

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.6f);
        // Replaces the parent's height spec with AT_MOST of the cap. A 2000 px tall display gives
        // at most 1200 px, and the view still shrinks to shorter content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
