/*
 * Clips the layout and its children to a rounded rectangle whose corner radius is a quarter of the
 * shorter side.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose content is clipped to rounded corners (a quarter of its shorter side).
 */
public class RoundRelativeLayout extends RelativeLayout {

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Computed from the current size each time the outline is requested; 200x120 gives
                // a 30 px radius.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Math.min(view.getWidth(), view.getHeight()) / 4f);
            }
        });
        // The outline only shapes the shadow unless clipping to it is turned on.
        setClipToOutline(true);
    }
}
