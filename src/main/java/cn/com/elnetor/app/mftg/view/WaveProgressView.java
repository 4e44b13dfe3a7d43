/*
 * Draws an optional background drawable and then a translucent wave-shaped fill rising from the
 * bottom to current/max of the height. Every setter invalidates, so the next draw uses the new
 * values.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A picture filled from the bottom by a colored wave up to current / max.
 */
public class WaveProgressView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Stretched to the full view bounds on every draw.
     */
    private Drawable background;
    private int maxProgress = 100;
    private int current;

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default fill colour is translucent, so the background image shows through the wave.
        wavePaint.setColor(Color.argb(0x99, 0x24, 0x2E, 0x47));
    }

    public void setBackgroundBitmap(Drawable drawable) {
        background = drawable;
        invalidate();
    }

    public void setWaveColor(String color) {
        // Uses Color.parseColor, which throws IllegalArgumentException for strings it cannot
        // parse.
        wavePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurrent(int current, String text) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        // A zero or negative max draws only the background, avoiding a division by zero.
        if (maxProgress <= 0) {
            return;
        }
        // Fill surface y, measured down from the top. Current is capped at max: height 200 with 30
        // of 100 puts the surface at 140.
        float level = getHeight() * (1f - Math.min(current, maxProgress) / (float) maxProgress);
        // Wave height is a twentieth of the view height, 10 px for a 200 px view.
        float amplitude = getHeight() / 20f;
        path.reset();
        path.moveTo(0, level);
        // Two quadratic curves make one wave across the width: a crest over the first half and a
        // trough over the second. The path then closes along the bottom edge to form a filled
        // region.
        path.quadTo(getWidth() / 4f, level - amplitude, getWidth() / 2f, level);
        path.quadTo(getWidth() * 3 / 4f, level + amplitude, getWidth(), level);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight());
        path.close();
        canvas.drawPath(path, wavePaint);
    }
}
