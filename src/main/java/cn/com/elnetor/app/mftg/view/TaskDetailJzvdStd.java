/*
 * JzvdStd player whose content can be clipped to rounded corners through setRadius.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import cn.jzvd.JzvdStd;

/**
 * Task video player with rounded corners.
 */
public class TaskDetailJzvdStd extends JzvdStd {

    public TaskDetailJzvdStd(Context context) {
        super(context);
    }

    public TaskDetailJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The radius is used as given, in pixels, and the outline follows the view's current size
     * whenever it is requested. Each call replaces the previous outline provider.
     */
    public void setRadius(final int radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
