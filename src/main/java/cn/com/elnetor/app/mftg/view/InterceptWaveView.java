/*
 * Plays three concentric white stroke rings that grow from the centre to the edge and fade,
 * looping every two seconds. A repeating linear ValueAnimator writes a 0..1 fraction and
 * invalidates. onDraw spaces the rings a third of a cycle apart from that single fraction.
 * Detaching from the window cancels the animator.
 */
package cn.com.elnetor.app.mftg.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Wave rings spreading from the center while an interception runs.
 */
public class InterceptWaveView extends View {
    private static final int RING_COUNT = 3;
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public InterceptWaveView(Context context) {
        this(context, null);
    }

    public InterceptWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterceptWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
        ringPaint.setColor(Color.WHITE);
    }

    public void startAnim() {
        // Keeps repeated calls from stacking a second animator whose updates would fight the
        // first.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            // Only shared state between the animator and onDraw; updates arrive on the animator's
            // thread, the UI thread here.
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Square by default: the height follows the width unless the layout gives an exact height.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : width;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RING_COUNT; i++) {
            // Phase offset of i/3 wrapped into 0..1. At fraction 0.5 the rings sit at 0.5, 0.833
            // and 0.167, so a new ring restarts at the centre each time another reaches the edge.
            float f = (fraction + i * 1f / RING_COUNT) % 1f;
            // Alpha falls linearly from 255 at the centre to 0 at the outer radius, so wrapping
            // from 1 back to 0 is invisible.
            ringPaint.setAlpha((int) (255 * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * f, ringPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }
}
