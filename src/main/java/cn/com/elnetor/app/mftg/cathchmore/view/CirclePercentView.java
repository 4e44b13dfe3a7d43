/*
 * Draws a grey full ring and, over it, a blue arc that starts at twelve o'clock and sweeps in
 * proportion to the stored percentage. setPercentage stores the value and then calls invalidate,
 * so each animated step redraws the ring.
 */
package cn.com.elnetor.app.mftg.cathchmore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise with the percentage, 0 to 1000 for a full ring (animated by
 * ObjectAnimator through setPercentage).
 */
public class CirclePercentView extends View {

    private static final float FULL = 1000f;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float percentage;

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.parseColor("#31ADE5"));
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the oval is inset by half a stroke so the
        // thick line stays inside the view; a 200x200 view gets stroke 20 and an oval from 10 to
        // 190.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        bgPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        canvas.drawOval(rect, bgPaint);
        // Values above FULL are clamped to a full circle; 250 sweeps 360*250/1000 = 90 degrees, a
        // quarter ring.
        canvas.drawArc(rect, -90, 360 * Math.min(percentage, FULL) / FULL, false, arcPaint);
    }
}
