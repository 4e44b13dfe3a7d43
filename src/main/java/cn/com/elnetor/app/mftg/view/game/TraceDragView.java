/*
 * Provides a horizontal slider. The first child is a text label that works as a button, and the
 * second is an image handle the user drags to the right through ViewDragHelper. Tapping the label,
 * when canAnswer is set, notifies the click listener, shows the handle if a listener exists, and
 * disables the label. Releasing the handle at the far right submits the answer; releasing it
 * anywhere else slides it back to the left. While the handle moves, onDraw paints an arrow strip
 * and a blue bar whose length and opacity follow the handle's offset, and onLayout keeps the
 * handle at that offset.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.customview.widget.ViewDragHelper;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;

/**
 * @description 拖拽效果
 */

public class TraceDragView extends RelativeLayout {

    private ImageView iv_drag;
    private TextView tv_answer;

    private Point childPosition;
    private Point childEndPosition = new Point();
    private ViewDragHelper mViewDragHelper;
    /**
     * The handle's left offset. onDraw uses it for the strip and bar length, and mCurrentLeft
     * holds the same value for onLayout. Both are set together while dragging and cleared together
     * in resetDragState.
     */
    private int mMarginLeft;
    private int mCurrentLeft;
    private Bitmap mLeftBitmap;
    private BitmapShader mShader;
    private Paint mArrowPaint;
    private Paint mBackgroundPaint;
    /**
     * The arrow bitmap's size, used by onDraw to place and size the strip and the bar.
     */
    private int mBackgroundHeight;
    private int mBackgroundWidth;
    private OnAnswerSubmitListener mOnAnswerSubmitListener;
    private OnQqClickListener mOnQqClickListener;

    /**
     * Stored together with the submit listener. While false, a tap on the label only shows a
     * toast; dragging is not checked against it.
     */
    private boolean canAnswer;

    public TraceDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TraceDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mArrowPaint = new Paint();
        mBackgroundPaint = new Paint();
        //右箭头bitmap
        mLeftBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.scroll_right);
        //Shader:填充图，根据Bitmap对象产生一个Shader
        mShader = new BitmapShader(mLeftBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        mBackgroundHeight = mLeftBitmap.getHeight();
        mBackgroundWidth = mLeftBitmap.getWidth();
        // With REPEAT across, the arrow bitmap tiles along the strip as it grows. With CLAMP down,
        // the bitmap's edge rows are repeated past its height.
        mArrowPaint.setShader(mShader);
        mBackgroundPaint.setColor(Color.parseColor("#ff1E8CCE"));
        // A sensitivity of 2 halves the touch slop, so a drag starts after less finger movement
        // than the default.
        mViewDragHelper = ViewDragHelper.create(this, 2f, new ViewDragHelperCallBack());
    }

    /**
     * A new layout is requested only if the handle had moved. The handle is hidden at the same
     * time, so onLayout leaves it at its normal position. With mMarginLeft back at 0, the bar is
     * drawn fully transparent.
     */
    public void resetDragState() {
        if (iv_drag != null) {
            iv_drag.setVisibility(View.INVISIBLE);
        }
        if (tv_answer != null) {
            tv_answer.setClickable(true);
        }

        if (mCurrentLeft != 0) {
            mCurrentLeft = 0;
            mMarginLeft = 0;
            requestLayout();
        }


    }

    /**
     * Does nothing before inflation. Empty text hides this whole view, not just the label.
     */
    public void setMidText(String midText) {
        if (tv_answer == null) {
            return;
        }
        if (StringUtils.isEmpty(midText)) {
            setVisibility(INVISIBLE);
            return;
        }
        setVisibility(VISIBLE);
        tv_answer.setText(midText);
    }

    /**
     * The first parameter is the submit listener. canAnswer is stored alongside it.
     */
    public void setOnAnswerSubmitListener(OnAnswerSubmitListener midText, boolean canAnswer) {
        this.canAnswer = canAnswer;
        this.mOnAnswerSubmitListener = midText;
    }

    public void setOnQqClickListener(OnQqClickListener qqClickListener) {
        this.mOnQqClickListener = qqClickListener;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mViewDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks the whole parent chain not to intercept this gesture, so a scrolling parent cannot
        // take over the horizontal drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Shifts the origin down by half the view height minus half the bitmap height, so the
        // strip is centred vertically.
        canvas.translate(0, height / 2 - mBackgroundHeight / 2);
        // The strip starts half a bitmap height from the left and grows with mMarginLeft, so it
        // follows the handle.
        canvas.drawRect(mBackgroundHeight / 2, 0, mBackgroundHeight / 2 + mMarginLeft,
                height, mArrowPaint);
        canvas.restore();


        // Alpha rises with the offset and is 0 when the handle is at rest. Example: width 600,
        // bitmap width 40 and offset 200 give (240/560)*255 = 109.
        mBackgroundPaint.setAlpha(mMarginLeft == 0 ? 0 : (int) (((mMarginLeft + mBackgroundWidth) * 1.0) / (width - mBackgroundWidth) * 255));
        // The bar runs from the left edge to two bitmap heights past the offset, with a corner
        // radius of one bitmap height.
        canvas.drawRoundRect(new RectF(0, 0, 2 * mBackgroundHeight + mMarginLeft, height), mBackgroundHeight, mBackgroundHeight, mBackgroundPaint);

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order is fixed: the label must come first and the handle second, or the casts
        // throw.
        tv_answer = ((TextView) getChildAt(0));
        iv_drag = ((ImageView) getChildAt(1));
        setListener();
    }

    private void setListener() {
        if (tv_answer != null) {
            tv_answer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!canAnswer) {
                        ToastHelper.showCenterToast(getContext().getString(R.string.only_leader_can_answer));
                        return;
                    }
                    // Both branches notify the listener. The handle is made visible only when a
                    // listener is set.
                    if (iv_drag.getVisibility() == View.VISIBLE) {
                        if (mOnQqClickListener != null) {
                            mOnQqClickListener.onQqClickL();
                        }
                    } else {
                        if (mOnQqClickListener != null) {
                            mOnQqClickListener.onQqClickL();
                            iv_drag.setVisibility(View.VISIBLE);
                        }
                    }
                    // The label stays disabled after any allowed tap until resetDragState enables
                    // it again.
                    tv_answer.setClickable(false);
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mViewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The start position is recorded only once, at the first layout. The end position is
        // updated on every layout.
        if (childPosition == null) {
            childPosition = new Point();
            childPosition.x = iv_drag.getLeft();
            childPosition.y = iv_drag.getTop();
        }
        childEndPosition.x = iv_drag.getRight();
        childEndPosition.y = iv_drag.getTop();
        // After the normal layout pass, a visible handle is moved back to mCurrentLeft with top 0.
        // Without this, any requestLayout would snap it back to its layout position.
        if (iv_drag.getVisibility() == VISIBLE) {
            if (mCurrentLeft < 0) {
                mCurrentLeft = 0;
            }
            iv_drag.layout(mCurrentLeft, 0, mCurrentLeft + iv_drag.getMeasuredWidth(), iv_drag.getMeasuredHeight());
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mViewDragHelper.processTouchEvent(event);
        // Returns true so the view keeps getting the rest of the gesture, even when the touch did
        // not start on the handle.
        return true;
    }


    private class ViewDragHelperCallBack extends ViewDragHelper.Callback {
        //在这个回调方法中，我们会判断触摸点的坐标指向的View是否为我们所拖动的目标View，如果是的话，返回true，否则返回false：
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == iv_drag;
        }


        /**
         * 当拖拽的View的位置发生变化时，该方法会被回调：
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Both offsets follow the handle, so the next layout and draw agree with where it was
            // dragged.
            mCurrentLeft = left;
            mMarginLeft = left;
            invalidate();
        }


        //该回调方法让我们可以在拖拽的View的top值发生变化时做一些自定义操作:
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The base Callback returns 0, so the handle stays at the top and cannot move
            // vertically.
            return super.clampViewPositionVertical(child, top, dy);
        }


        //方法可以让我们去控制拖动的View的位置变化：
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the handle between 0 and the width minus the handle width. Example: width 600,
            // handle 80 and left 700 give 520.
            return Math.max(0, Math.min(left, getMeasuredWidth() - child.getWidth()));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int finalLeft;
            int finalTop;
            // Release speed is ignored. Only a handle resting exactly at the clamped right end
            // submits; one pixel short settles back to 0.
            if (releasedChild.getLeft() < (getMeasuredWidth() - releasedChild.getWidth())) {
                finalLeft = 0;
                finalTop = releasedChild.getTop();
                mViewDragHelper.settleCapturedViewAt(finalLeft, finalTop);
            } else {
                finalLeft = getWidth() - iv_drag.getWidth();
                finalTop = releasedChild.getTop();
                mViewDragHelper.settleCapturedViewAt(finalLeft, finalTop);
                // The submit callback fires at release, before the handle has finished settling.
                if (mOnAnswerSubmitListener != null) {
                    mOnAnswerSubmitListener.onAnswerSubmit();
                }
            }
            invalidate();
        }
    }

    /**
     * Fired when the handle is released at the far right end.
     */
    public interface OnAnswerSubmitListener {
        void onAnswerSubmit();
    }

    /**
     * Fired on each allowed tap of the label.
     */
    public interface OnQqClickListener {
        void onQqClickL();
    }
}
