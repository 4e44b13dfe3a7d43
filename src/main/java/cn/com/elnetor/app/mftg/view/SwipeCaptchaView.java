/*
 * Draws a dark gap square and a white piece square, both vertically centred over a stretched
 * image. The slider position moves the piece. The gap's x is chosen lazily at random and cached.
 * It is cleared on resize and after a failed match, so the next draw or check picks a new place.
 * matchCaptcha compares piece and gap within a tolerance and notifies the callback.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Random;

/**
 * Slider captcha: a gap at a random place on the image and a piece moved by the slider. The
 * piece matches when it stops within a tenth of the piece size of the gap.
 */
public class SwipeCaptchaView extends AppCompatImageView {

    public interface OnCaptchaMatchCallback {
        void matchSuccess(SwipeCaptchaView swipeCaptchaView);

        void matchFailed(SwipeCaptchaView swipeCaptchaView);
    }

    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private OnCaptchaMatchCallback callback;
    private int pieceSize;
    /**
     * -1 means no gap chosen yet; getGapX picks one on demand.
     */
    private int gapX = -1;
    private int swipeValue;

    public SwipeCaptchaView(Context context) {
        this(context, null);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        gapPaint.setColor(0x99000000);
        piecePaint.setColor(Color.WHITE);
        // Piece side is 50 dp in pixels; at density 3 that is 150 px.
        pieceSize = Math.round(50 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnCaptchaMatchCallback(OnCaptchaMatchCallback callback) {
        this.callback = callback;
    }

    public void setCurrentSwipeValue(int value) {
        swipeValue = value;
        invalidate();
    }

    public int getMaxSwipeValue() {
        // Furthest the piece can move and stay inside the view; 0 when the view is narrower than a
        // piece.
        return Math.max(getWidth() - pieceSize, 0);
    }

    public boolean matchCaptcha() {
        // Tolerance is a tenth of the piece size, at least 1 px: with a 150 px piece, a slider at
        // 212 matches a gap at 200 because |12| <= 15.
        boolean matched = Math.abs(swipeValue - getGapX()) <= Math.max(pieceSize / 10, 1);
        if (callback != null) {
            if (matched) {
                callback.matchSuccess(this);
            } else {
                callback.matchFailed(this);
            }
        }
        // Only a failure re-randomises the gap; after a success it stays put until the next
        // resize.
        if (!matched) {
            gapX = -1;
            invalidate();
        }
        return matched;
    }

    private int getGapX() {
        if (gapX < 0) {
            int max = getMaxSwipeValue();
            // Picks an x between a third of the range and the end, inclusive. With max 300 that is
            // 100 + nextInt(201), so 100..300.
            gapX = max > 0 ? max / 3 + random.nextInt(max - max / 3 + 1) : 0;
        }
        return gapX;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the valid range, so the cached gap is dropped.
        gapX = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = (getHeight() - pieceSize) / 2f;
        int x = getGapX();
        canvas.drawRect(x, top, x + pieceSize, top + pieceSize, gapPaint);
        canvas.drawRect(swipeValue, top, swipeValue + pieceSize, top + pieceSize, piecePaint);
    }
}
