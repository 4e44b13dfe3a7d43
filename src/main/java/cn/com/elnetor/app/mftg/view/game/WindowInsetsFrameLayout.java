/*
 * Passes window insets to every child without consuming them, and requests insets again whenever a
 * child is added. The default ViewGroup dispatch stops at the first child that consumes the
 * insets. This layout instead hands all children the same insets, and the re-request gives
 * late-added children a pass too.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 将WindowInsets分发给每一个子View，并在添加子View时重新请求insets
 *
 */
public class WindowInsetsFrameLayout extends FrameLayout {
    public WindowInsetsFrameLayout(Context context) {
        this(context, null);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Every child gets the same unmodified object, so one child consuming it does not hide
            // the insets from its siblings.
            child.dispatchApplyWindowInsets(insets);
        }
        return insets;
    }

    public WindowInsetsFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowInsetsFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains here, so each instance installs this listener. Calling
        // setOnHierarchyChangeListener elsewhere would replace it and stop the re-request.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                requestApplyInsets();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }

        });
    }
}
