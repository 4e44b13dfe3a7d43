/*
 * Draws a square of size px centred in the view, with a short tick running inward from the middle
 * of each side, in the configured colour or in red after a failed focus. The view starts
 * invisible. showFocusFailed shows it and posts hideRunnable, which clears the failed flag and
 * hides the view again after durationSeconds.
 */
package cn.com.elnetor.app.mftg.util.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Focus frame of the camera screens: a square with corner marks in the middle of the view; a
 * failed focus shows it in red for a few seconds.
 */
public class FocusView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;
    private int color = Color.WHITE;
    /**
     * Used until initStyle sets another value.
     */
    private int durationSeconds = 2;
    private int lineLength;
    private boolean failed;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        setVisibility(INVISIBLE);
    }

    public void initStyle(int size, int color, int durationSeconds, int strokeWidth, int lineLength) {
        this.size = size;
        this.color = color;
        this.durationSeconds = durationSeconds;
        this.lineLength = lineLength;
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void showFocusFailed() {
        failed = true;
        setVisibility(VISIBLE);
        invalidate();
        removeCallbacks(hideRunnable);
        // Dropping the pending hide first means a repeated failure restarts the full delay instead
        // of ending early. The long multiplication keeps large second counts from overflowing int.
        postDelayed(hideRunnable, durationSeconds * 1000L);
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            failed = false;
            setVisibility(INVISIBLE);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(failed ? Color.RED : color);
        // A 200x200 view with size 100 gives left = top = 50, so the square spans 50 to 150.
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        canvas.drawRect(left, top, left + size, top + size, paint);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawLine(cx, top, cx, top + lineLength, paint);
        canvas.drawLine(cx, top + size, cx, top + size - lineLength, paint);
        canvas.drawLine(left, cy, left + lineLength, cy, paint);
        canvas.drawLine(left + size, cy, left + size - lineLength, cy, paint);
    }
}
