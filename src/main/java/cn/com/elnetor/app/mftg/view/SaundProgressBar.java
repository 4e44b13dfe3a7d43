/*
 * Horizontal progress bar that also draws an indicator drawable centred on the current progress
 * position.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with an indicator drawable drawn at the current progress.
 */
public class SaundProgressBar extends ProgressBar {

    private Drawable indicator;

    public SaundProgressBar(Context context) {
        this(context, null);
    }

    public SaundProgressBar(Context context, AttributeSet attrs) {
        // Passes the horizontal style as the default style attribute, so the bar draws as a track
        // rather than a spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setProgressIndicator(Drawable indicator) {
        this.indicator = indicator;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips the indicator when none is set or max is not positive, which also prevents
        // dividing by zero below.
        if (indicator == null || getMax() <= 0) {
            return;
        }
        // Falls back to the bar height for drawables without an intrinsic size, such as colour
        // drawables.
        int w = indicator.getIntrinsicWidth() > 0 ? indicator.getIntrinsicWidth() : getHeight();
        int h = indicator.getIntrinsicHeight() > 0 ? indicator.getIntrinsicHeight() : getHeight();
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the indicator on the fill's end. Width 220 with 10 px padding on each side gives
        // a 200 px track, and progress 30 of 100 puts the centre at x = 70.
        int left = getPaddingLeft() + track * getProgress() / getMax() - w / 2;
        int top = (getHeight() - h) / 2;
        indicator.setBounds(left, top, left + w, top + h);
        indicator.draw(canvas);
    }
}
