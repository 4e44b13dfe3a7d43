/*
 * Handles touches itself to tell a tap from a drag. Moves within the touch slop go to the normal
 * handling, so a click can still fire. Once the finger passes the slop, the view follows it,
 * clamped inside the parent, and the click is cancelled.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Floating button that can be dragged inside its parent; a short tap is still a click.
 */
public class DragFloatActionView extends AppCompatImageView {

    private float downX;
    private float downY;
    private boolean dragging;

    public DragFloatActionView(Context context) {
        this(context, null);
    }

    public DragFloatActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View parent = (View) getParent();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves, which would shift
                // view-relative ones.
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    break;
                }
                if (!dragging) {
                    // A synthetic cancel clears the pressed state, so lifting the finger later
                    // does not count as a click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                dragging = true;
                // Keeps the view inside the parent; a 1080-wide parent and a 100-wide view clamp x
                // to 0..980.
                float x = Math.max(0, Math.min(getX() + dx, parent.getWidth() - getWidth()));
                float y = Math.max(0, Math.min(getY() + dy, parent.getHeight() - getHeight()));
                setX(x);
                setY(y);
                // Resetting the anchor makes the next dx relative to this move, not to the first
                // touch.
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
