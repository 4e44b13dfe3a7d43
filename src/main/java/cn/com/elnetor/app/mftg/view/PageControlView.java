/*
 * Page indicator that rebuilds a row of square dots on each update.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.elnetor.app.mftg.util.DensityUtil;

public class PageControlView extends LinearLayout {

    public PageControlView(Context context) {
        super(context);
    }

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds from scratch on every call. count 0 leaves the view empty. A current outside
     * 0..count-1 makes every dot grey.
     */
    public void updatePageLayout(int count, int current) {
        removeAllViews();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = DensityUtil.dp2px(getContext(), 6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // Half a dot's size on each side gives a gap of one dot width (6 dp) between
            // neighbours.
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setLayoutParams(params);
            dot.setBackgroundColor(i == current ? Color.WHITE : Color.GRAY);
            addView(dot);
        }
    }
}
