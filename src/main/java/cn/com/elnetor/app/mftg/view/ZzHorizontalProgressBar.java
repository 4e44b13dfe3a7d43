/*
 * Draws a full-size rounded background and, over it, a rounded bar whose width is progress's share
 * of max, in colours that default to light grey and yellow. Each setter stores its value and
 * invalidates so the next onDraw uses it.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Flat horizontal progress bar with round ends.
 */
public class ZzHorizontalProgressBar extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for both shapes so onDraw allocates nothing; its right edge is narrowed for the
     * progress pass.
     */
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;

    public ZzHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.YELLOW);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height gives semicircular ends.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        // Progress is clamped to max, so max 100 and progress 40 on a 200 px view gives an 80 px
        // bar; max or progress of 0 or less draws only the background and avoids dividing by zero.
        if (max > 0 && progress > 0) {
            rect.right = getWidth() * Math.min(progress, max) / (float) max;
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
