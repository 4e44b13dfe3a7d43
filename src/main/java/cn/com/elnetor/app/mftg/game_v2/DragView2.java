/*
 * Shows an answer button with a drag handle that slides horizontally over it, and runs a submit
 * callback when the handle is released at the right end. ViewDragHelper receives touches through
 * onInterceptTouchEvent and onTouchEvent and reports each move to DragCallback, which stores the
 * offset in dragX and dragOffset. onLayout reads dragX to re-place the handle, and onDraw reads
 * dragOffset to widen and fade in a strip of the scaled bitmap from the left edge. The view's own
 * size is fixed at baseWidth by bitmapHeight, both worked out from the screen width in the
 * constructor. The handle starts hidden; a leader's button click shows it, and reset() hides it
 * again.
 */
package cn.com.elnetor.app.mftg.game_v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.customview.widget.ViewDragHelper;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

public class DragView2 extends RelativeLayout {

    private ViewDragHelper dragHelper;  // 拖动辅助类
    private ImageView dragHandle;       // 拖动手柄
    private TextView answerButton;

    /**
     * Null until the first onLayout pass, which then places both children at the top-left; reset()
     * sets it back to null so that placement runs again.
     */
    private Point handlePoint;          // 初始位置
    private Point rightPoint = new Point();

    private int baseWidth;
    private int scaleHeight;
    private Paint paint;
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapHeight;

    /**
     * Equals dragX after every drag callback; onDraw reads it for the strip's alpha and width.
     */
    private int dragOffset;             // 记录拖动偏移量
    private int fadeWidth;              // 计算透明度用的宽度（baseWidth 的两倍）
    /**
     * Left edge of the handle; onLayout lays the handle out here, so a relayout keeps it where it
     * was dragged.
     */
    private int dragX;                  // 手柄 X 坐标

    private AnswerSubmitListener answerSubmitListener;
    private boolean isLeader;

    private QqClickListener qqClickListener;

    public interface QqClickListener {
        void onQqClickL();
    }

    public void setOnQqClickListener(QqClickListener listener) {
        this.qqClickListener = listener;
    }

    public DragView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragView2(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        int sw = ScreenUtils.getScreenWidth();
        int sw428 = XPopupUtils.dp2px(getContext(), 428);
        int sw713 = XPopupUtils.dp2px(getContext(), 713);

        // Screens from sw428 to sw713 are treated as exactly sw428, wider screens as 60% of sw713,
        // and narrower ones are used as they are.
        if (sw >= sw428 && sw <= sw713) {
            sw = sw428;
        } else if (sw > sw713) {
            sw = (int) (sw713 * 0.6);
        }

        // For example sw = 1000 gives 1000 * 0.888 * 0.69 = 612.7, so 612, and scaleHeight = 612 *
        // 0.165 = 100.98, so 100.
        baseWidth = (int) (sw * 0.888 * 0.69);
        scaleHeight = (int) (baseWidth * 0.165);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);

        // 加载并缩放Bitmap
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dt_yh);
        // Uniform factor that brings the drawable's height to scaleHeight; the width scales by the
        // same factor, so the aspect ratio is kept.
        float scale = (float) scaleHeight / bitmap.getHeight();
        bitmap = scaleBitmap(bitmap, scale);
        // REPEAT tiles the bitmap horizontally and CLAMP stretches its edge rows vertically.
        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        bitmapHeight = bitmap.getHeight(); // 获取Bitmap高度
        fadeWidth = baseWidth * 2;
        paint.setShader(shader);

        // 初始化拖动辅助类
        dragHelper = ViewDragHelper.create(this, 2.0f, new DragCallback());
    }

    private Bitmap scaleBitmap(Bitmap originalBitmap, float scale) {
        if (originalBitmap == null) return null;

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        // 1. 创建缩放矩阵
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);

        // 2. 生成缩放后的Bitmap（不使用过滤）
        Bitmap scaledBitmap = Bitmap.createBitmap(
                originalBitmap,
                0, 0,
                width, height,
                matrix,
                false
        );

        // 3. 释放原始Bitmap内存
        if (!scaledBitmap.equals(originalBitmap)) {
            originalBitmap.recycle();
        }

        return scaledBitmap;
    }

    private void setupAnswerClick() {
        if (answerButton != null) {
            answerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-leaders get only a toast, and the button stays clickable.
                    if (!isLeader) {
                        ToastHelper.showCenterToast(getContext().getString(R.string.only_leader_can_answer));
                        return;
                    }
                    if (dragHandle.getVisibility() != VISIBLE) {
                        // The handle is only revealed when a listener exists; without one it stays
                        // hidden.
                        if (qqClickListener != null) {
                            qqClickListener.onQqClickL();
                            dragHandle.setVisibility(VISIBLE);
                        }
                    } else {
                        if (qqClickListener != null) {
                            qqClickListener.onQqClickL();
                        }
                    }
                    // Blocks further clicks until reset() makes the button clickable again.
                    answerButton.setClickable(false);
                }
            });
        }
    }

    public void setAnswerConfig(AnswerSubmitListener listener, boolean leader) {
        this.isLeader = leader;
        answerSubmitListener = listener;
    }

    public void onHide() {
    }

    public interface AnswerSubmitListener {
        void onAnswerSubmit();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances the settle animation started in onViewReleased; invalidate keeps frames coming
        // until it reports completion.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keeps a scrolling parent from taking over a horizontal drag partway through.
        getParent().requestDisallowInterceptTouchEvent(true);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 重置拖动位置
     */
    public void reset() {
        if (dragHandle != null) {
            dragHandle.setVisibility(INVISIBLE);
        }
        if (answerButton != null) {
            answerButton.setClickable(true);
        }
        handlePoint = null;
        // A relayout is only requested when the handle was moved; with dragX already 0 the layout
        // is left unchanged.
        if (dragX != 0) {
            dragX = 0;
            dragOffset = 0;
            requestLayout();
        }
    }


    public void setMidText(String text) {
        if (answerButton == null) {
            return;
        }

        // INVISIBLE hides the whole view but keeps its space in the parent.
        if (StringUtils.isEmpty(text)) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            answerButton.setText(text);
            answerButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 拖动回调
     */
    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == dragHandle;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the handle inside the view: with a width of 612 and a handle width of 250,
            // left stays between 0 and 362.
            return Math.max(0, Math.min(left, getMeasuredWidth() - child.getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The default Callback returns 0, so the handle cannot leave the top edge.
            return super.clampViewPositionVertical(child, top, dy);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // 记录拖动偏移量
            dragX = left;
            dragOffset = left;
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top = releasedChild.getTop();
            // Only a release at the clamped maximum counts as a submit; with a maximum of 362, a
            // release at 361 slides back to 0.
            if (releasedChild.getLeft() < getMeasuredWidth() - releasedChild.getWidth()) {
                dragHelper.settleCapturedViewAt(0, top);
            } else {
                dragHelper.settleCapturedViewAt(getWidth() - dragHandle.getWidth(), top);
                if (answerSubmitListener != null) {
                    answerSubmitListener.onAnswerSubmit();
                }
            }
            // Starts the frame loop that computeScroll uses to run the settle animation.
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制透明度渐变条带和流动效果
        canvas.save();
        int width = getMeasuredWidth();

        canvas.translate(0, (getMeasuredHeight() / 2) - (bitmapHeight / 2));
        canvas.restore();

        // 根据拖动偏移量计算透明度
        int alpha;
        if (dragOffset == 0) {
            alpha = 0;
        } else {
            // Alpha grows in proportion to the offset: 181 of 612 px gives 181 / 612 * 255, or 75.
            alpha = (int) (dragOffset * 1.0 / width * 255.0);
        }
        paint.setAlpha(alpha);

        // 计算新的绘制区域（始终从左边缘扩展）
        int visibleWidth = dragOffset + bitmapHeight * 2;
        Rect cropRect = new Rect(0, 0, visibleWidth, bitmapHeight);

        // Source and destination are the same rectangle, so the bitmap is drawn at its own scale
        // and cropped rather than stretched.
        canvas.drawBitmap(bitmap, cropRect, cropRect, paint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 初始化子视图（按添加顺序）
        answerButton = (TextView) getChildAt(0);   // 确保顺序正确：第一个是按钮
        dragHandle = (ImageView) getChildAt(1);  // 第二个是手柄

        ViewSizeUtil.setSize(answerButton, baseWidth, bitmapHeight);
        // The handle is 2.5 times as wide as it is tall, for example 250 by 100 when bitmapHeight
        // is 100.
        ViewSizeUtil.setSize(dragHandle, (int) (bitmapHeight * 2.5), bitmapHeight);

        // 绑定答案按钮点击事件
        setupAnswerClick();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 将触摸事件委托给ViewDragHelper拦截
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // 初始化手柄位置（只在第一次布局时设置）
        if (handlePoint == null) {
            handlePoint = new Point();
            handlePoint.x = dragHandle.getLeft();
            handlePoint.y = 0; // 固定位于顶部

            // 手柄布局到左上角
            dragHandle.layout(0, 0, dragHandle.getMeasuredWidth(), dragHandle.getMeasuredHeight());
            // 按钮布局到左上角
            answerButton.layout(0, 0, answerButton.getMeasuredWidth(), answerButton.getMeasuredHeight());
        }

        rightPoint.x = dragHandle.getRight();
        rightPoint.y = 0; // 固定位于顶部

        // Re-places the handle at dragX after the parent layout, which would otherwise put it back
        // at its XML position.
        if (dragHandle.getVisibility() == VISIBLE) {
            if(dragX < 0){
                dragX = 0;
            }

            dragHandle.layout(dragX, 0, dragX + dragHandle.getMeasuredWidth(), dragHandle.getMeasuredHeight());
            answerButton.layout(0, 0, answerButton.getMeasuredWidth(), answerButton.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super still measures the children; the view then sets its own size, whatever the parent
        // specs say.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 设置固定尺寸
        setMeasuredDimension(
                baseWidth,
                bitmapHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 将触摸事件交给ViewDragHelper处理
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture, including the moves after the down event,
        // coming to this view.
        return true;
    }
}
