/*
 * Draws a ring arc that shrinks as a percent counter rises to 100, ticking once every hundredth of
 * the countdown time. start() posts the ticker. Each tick increments progress, redraws, reports
 * the clamped percent, and either reschedules itself or calls onFinish at 100. Set the time and
 * the starting percent before start(). Detaching removes the pending tick.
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
 * Ring that counts down: from the given percent it fills to 100 over the countdown time,
 * reporting each percent.
 */
public class RoundProgressBar extends View {

    public interface ProgressChangeListener {
        void onProgressChanged(int progress);

        void onFinish();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private long countDownTimeMillis;
    private int progress;
    private ProgressChangeListener listener;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Increments before reporting, so starting from 40 the first value reported is 41.
            progress++;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(Math.min(progress, 100));
            }
            if (progress < 100) {
                // Tick interval is countDownTimeMillis/100, at least 1 ms. With 10000 ms and a
                // start at 40, sixty 100 ms ticks reach 100 after about 6 s.
                postDelayed(this, Math.max(countDownTimeMillis / 100, 1));
            } else if (listener != null) {
                listener.onFinish();
            }
        }
    };

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    public void setCountDownTimeMillis(long millis) {
        countDownTimeMillis = millis;
    }

    public void setProgressPercent(int percent) {
        progress = percent;
        invalidate();
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Drops any pending tick first, so calling start() again restarts the timing instead of
        // doubling the rate.
        removeCallbacks(ticker);
        postDelayed(ticker, Math.max(countDownTimeMillis / 100, 1));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is a tenth of the shorter side, and the rect is inset by one stroke so the thick
        // ring stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Sweep from 12 o'clock clockwise covers the remaining share: progress 25 draws 270
        // degrees, and 100 or more draws nothing.
        canvas.drawArc(rect, -90, 360 * (100 - Math.min(progress, 100)) / 100f, false, paint);
    }
}
