/*
 * Keeps an integer progress clamped to 0-100 and redraws on every change. It draws a full ring in
 * the normal colour, then an arc clockwise from the top over progress percent, in one colour or a
 * sweep gradient. A centred label shows the percent and becomes a check mark at 100 when showTick
 * is on. Every setProgress call, including each animation frame, reports to the listener.
 */
package cn.com.elnetor.app.mftg.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress (0-100) with the percent in the middle.
 */
public class CircleProgressView extends View {

    public interface OnChangeListener {
        void onProgressChanged(float value, float maxValue);
    }

    private static final float MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int normalColor = Color.LTGRAY;
    private int[] progressColors = {Color.YELLOW, Color.YELLOW};
    private boolean showTick = true;
    private OnChangeListener listener;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.WHITE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min((int) MAX, progress));
        invalidate();
        // Called even when the value did not change.
        if (listener != null) {
            listener.onProgressChanged(this.progress, MAX);
        }
    }

    public void showAnimation(int target, int durationMs) {
        // Animates from the current progress; each frame goes through setProgress, so the listener
        // hears every intermediate value.
        ValueAnimator animator = ValueAnimator.ofInt(progress, target);
        animator.setDuration(durationMs);
        animator.addUpdateListener(animation -> setProgress((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    public void setProgressColor(int... colors) {
        // With a single colour the arc is solid; two or more make onDraw use a gradient.
        progressColors = colors;
        invalidate();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setShowTick(boolean showTick) {
        this.showTick = showTick;
        invalidate();
    }

    public void setLabelTextColor(int color) {
        labelPaint.setColor(color);
        invalidate();
    }

    /**
     * Font file under the assets; the default font stays when it cannot be read.
     */
    public void setLabelTextFont(String assetPath) {
        try {
            labelPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
        } catch (Exception e) {
            labelPaint.setTypeface(Typeface.DEFAULT);
        }
        invalidate();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the shorter side, and the ring rect is inset by it; a 120x120
        // view gives stroke 10 and a rect from 10 to 110.
        float stroke = size / 12f;
        ringPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        rect.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        ringPaint.setShader(null);
        ringPaint.setColor(normalColor);
        canvas.drawArc(rect, 0, 360, false, ringPaint);
        if (progressColors.length > 1) {
            // SweepGradient spreads the colours around the centre, starting at the 3 o'clock
            // direction.
            ringPaint.setShader(new SweepGradient(rect.centerX(), rect.centerY(), progressColors, null));
        } else {
            ringPaint.setColor(progressColors[0]);
        }
        // -90 starts at 12 o'clock; the sweep is 360 * progress / 100, so 25 gives 90 degrees.
        canvas.drawArc(rect, -90, 360 * progress / MAX, false, ringPaint);
        labelPaint.setTextSize(size / 5f);
        String label = progress + "%";
        if (!showTick || progress < MAX) {
            // Subtracting half of descent + ascent, where ascent is negative, puts the text's
            // vertical middle on the centre.
            canvas.drawText(label, rect.centerX(), rect.centerY() - (labelPaint.descent() + labelPaint.ascent()) / 2, labelPaint);
        } else {
            canvas.drawText("\u2713", rect.centerX(), rect.centerY() - (labelPaint.descent() + labelPaint.ascent()) / 2, labelPaint);
        }
    }
}
