/*
 * Draws expanding, fading rings around a centre dot, for as long as it is running. The view keeps
 * a list of ring start times and shares it between two loops. waveRunnable adds a new start time
 * every speed ms while mIsRunning is true. onDraw turns each start time into a radius and an
 * alpha, removes rings older than duration, and keeps redrawing every 16 ms until the list is
 * empty. start() begins both loops. stop() ends the spawning but lets the visible rings finish,
 * while stopImmediately() also clears them.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The beacon search wave of the chase's task detail: a ring starts every `speed` ms and grows from
 * the initial to the maximum radius over `duration` ms while fading out. The task detail sets
 * speed and duration from the beacon distance.
 */
public class IBeaconTraceWaveView extends View {

    private long duration = 1000;
    private int speed = 1000;
    private float initialRadius;
    private float maxRadius;
    private boolean maxRadiusSet;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Start timestamps in milliseconds, one per ring, oldest first; onDraw removes each one once
     * its age reaches duration.
     */
    private final List<Long> waves = new ArrayList<>();
    /**
     * Public so callers can read it; writing it directly skips start()/stop() and leaves the
     * runnable's posting out of step with the flag.
     */
    public boolean mIsRunning;

    private final Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            // The check happens before rescheduling, so clearing the flag ends the chain at its
            // next tick even if the callback is still queued.
            if (mIsRunning) {
                waves.add(System.currentTimeMillis());
                invalidate();
                postDelayed(this, speed);
            }
        }
    };

    public IBeaconTraceWaveView(Context context) {
        this(context, null);
    }

    public IBeaconTraceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            // Runs the first tick at once instead of posting it, so the first ring appears
            // immediately.
            waveRunnable.run();
        }
    }

    public void stop() {
        mIsRunning = false;
        // Existing rings stay in the list, and onDraw keeps animating them until they expire.
        removeCallbacks(waveRunnable);
    }

    public void stopImmediately() {
        mIsRunning = false;
        removeCallbacks(waveRunnable);
        waves.clear();
        invalidate();
    }

    public void setCenterColor(int color) {
        centerPaint.setColor(color);
    }

    public void setColor(int color) {
        ringPaint.setColor(color);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setInitialRadius(float radius) {
        initialRadius = radius;
    }

    /**
     * Once set, this explicit radius wins over the size-based default in onSizeChanged.
     */
    public void setMaxRadius(float radius) {
        maxRadius = radius;
        maxRadiusSet = true;
    }

    public void setStyle(Paint.Style style) {
        ringPaint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!maxRadiusSet) {
            // Default is 85% of half the shorter side: a 400x300 view gives 300*0.85/2 = 127.5 px.
            maxRadius = Math.min(w, h) * 0.85f / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        int color = ringPaint.getColor();
        Iterator<Long> iterator = waves.iterator();
        while (iterator.hasNext()) {
            // Age as a fraction of duration, with duration clamped to at least 1 to avoid dividing
            // by zero. A ring started 250 ms ago with duration 1000 gives 0.25: alpha 191 and a
            // radius a quarter of the way from initialRadius to maxRadius.
            float fraction = (now - iterator.next()) / (float) Math.max(duration, 1);
            if (fraction >= 1f) {
                iterator.remove();
                continue;
            }
            ringPaint.setAlpha((int) (255 * (1f - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, initialRadius + (maxRadius - initialRadius) * fraction, ringPaint);
        }
        // setAlpha changed the shared paint, so the original colour, alpha included, is restored
        // for the next frame.
        ringPaint.setColor(color);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, initialRadius, centerPaint);
        if (!waves.isEmpty()) {
            // Self-driving frame loop at about 60 fps; it stops on its own once every ring has
            // expired.
            postInvalidateDelayed(16);
        }
    }
}
