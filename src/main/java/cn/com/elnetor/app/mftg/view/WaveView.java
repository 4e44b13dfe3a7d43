/*
 * Draws rings centred in the view that grow from initialRadius to maxRadius while their alpha
 * falls from 255 to 0 over a fixed 2000 ms. start() posts a runnable that re-posts itself about
 * every 16 ms while running is true. Each tick records a new ring's start time once speed ms have
 * passed since the last one, then invalidates. onDraw turns every stored start time into a
 * progress fraction, drops finished rings and draws the rest. Detaching clears running and removes
 * the pending runnable, which ends the loop.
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
 * Circles that grow from the initial to the max radius and fade out, a new one every speed ms.
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Start times in ms of the live rings, oldest first; onDraw removes entries whose age has
     * reached duration.
     */
    private final List<Long> circles = new ArrayList<>();
    private float initialRadius;
    private float maxRadius;
    /**
     * Minimum gap in ms between new rings; with the default 1000 and a duration of 2000, about two
     * rings are visible at once.
     */
    private int speed = 1000;
    private final long duration = 2000;
    private long lastCreate;
    private boolean running;

    private final Runnable creator = new Runnable() {
        @Override
        public void run() {
            if (running) {
                long now = System.currentTimeMillis();
                if (now - lastCreate >= speed) {
                    circles.add(now);
                    lastCreate = now;
                }
                // Redraws on every tick, not only when a ring is added, so existing rings keep
                // growing smoothly.
                invalidate();
                // The repost sits inside the running check, so the loop stops on the first tick
                // after running turns false.
                postDelayed(this, 16);
            }
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialRadius(int radius) {
        initialRadius = radius;
    }

    public void setMaxRadius(int radius) {
        maxRadius = radius;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void start() {
        if (!running) {
            // The guard keeps a second copy of the runnable from being posted, which would double
            // the tick rate.
            running = true;
            post(creator);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(creator);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        // The paint's own alpha is saved and restored below, so the per-ring alpha does not remain
        // on the paint after drawing.
        int alpha = paint.getAlpha();
        Iterator<Long> iterator = circles.iterator();
        while (iterator.hasNext()) {
            // For a ring created 500 ms ago the fraction is 0.25, giving alpha 191 and a radius a
            // quarter of the way from initialRadius to maxRadius.
            float fraction = (now - iterator.next()) / (float) duration;
            if (fraction >= 1f) {
                iterator.remove();
                continue;
            }
            paint.setAlpha((int) (255 * (1f - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, initialRadius + (maxRadius - initialRadius) * fraction, paint);
        }
        paint.setAlpha(alpha);
    }
}
