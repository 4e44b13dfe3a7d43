/*
 * ScrollView that calls a listener whenever scrolling reaches the top or the bottom of its first
 * child.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports reaching its top or its bottom.
 */
public class ThemeShowScrollView extends ScrollView {

    public interface OnScrollChangeListener {
        void onScrollToStart();

        void onScrollToEnd();
    }

    private OnScrollChangeListener listener;

    public ThemeShowScrollView(Context context) {
        this(context, null);
    }

    public ThemeShowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Needs a listener and a first child, since the bottom test measures child 0.
        if (listener == null || getChildCount() == 0) {
            return;
        }
        // Both callbacks fire on every scroll change while at an edge, not once per arrival.
        if (t <= 0) {
            listener.onScrollToStart();
        } else if (t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
            listener.onScrollToEnd();
        }
    }
}
