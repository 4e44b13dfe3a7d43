/*
 * Draws an animated ellipsis that cycles through four frames: empty, one dot, two dots, three
 * dots. The text is drawn in the main_green colour at a 40 px text size. A runnable posts itself
 * every mSpeed ms, moves to the next frame and invalidates while mIsRunning is true. Becoming
 * visible starts the cycle; becoming hidden or being detached stops it. For wrap_content sizes the
 * view measures as 200 by 200 px.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.DensityUtil;

public class LoadingTextView extends View {

    /**
     * Delay between frames in milliseconds.
     */
    private int mSpeed = 400;

    private Paint mPaint;
    private int mColor;
    private float mTextHeight;

    /**
     * mPosition indexes this array and wraps from 3 back to 0.
     */
    private String[] texts = new String[]{"", ".", "..", "..."};

    private int mPosition = 0;
    private boolean mIsRunning = true;
    private final int WRAP_WIDTH = 200;
    private final int WRAP_HEIGHT = 200;

    public LoadingTextView(Context context) {
        super(context);
        init();
    }

    public LoadingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Runnable mDrawCircle = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                mPosition++;
                // The frame sequence is 0, 1, 2, 3, 0 and so on.
                if (mPosition > 3) {
                    mPosition = 0;
                }
                invalidate();
                // The chain ends by itself: once mIsRunning is false, the next posted run does
                // nothing and does not repost.
                postDelayed(mDrawCircle, mSpeed);
            }
        }
    };

    private void init() {
        mColor = getContext().getResources().getColor(R.color.main_green);
        mPaint = new Paint();
        mPaint.setTextSize(40);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        mTextHeight = fontMetrics.bottom;

        Rect rect = new Rect();
        mPaint.getTextBounds(texts[texts.length - 1], 0, texts[texts.length - 1].length(), rect);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("LoadingTextView", "onDetachedFromWindow: ");
        // Clearing the flag makes any pending frame runnable exit without reposting.
        if (mIsRunning)
            mIsRunning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsRunning) {
            // Text is drawn from x 0 with its baseline 4 dp above the bottom. For example, a 200
            // px tall view at density 2 gives a baseline of 192.
            canvas.drawText(texts[mPosition], 0, getHeight() - DensityUtil.dp2px(getContext(), 4.0F), mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // AT_MOST, as with wrap_content, becomes 200 px on that axis. When both axes are EXACTLY,
        // the size set by super.onMeasure stands.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(WRAP_WIDTH, WRAP_HEIGHT);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(WRAP_WIDTH, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, WRAP_HEIGHT);
        }

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.d("LoadingTextView", "visibility: " + (visibility == View.VISIBLE));
        if (visibility == View.VISIBLE) {
            mIsRunning = true;
            // Calling run directly shows the next frame at once and then starts reposting.
            mDrawCircle.run();
        } else {
            mIsRunning = false;
        }
    }
}
