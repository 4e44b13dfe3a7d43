/*
 * A slide-to-submit control: a fixed-size layout whose first child is a text label and whose
 * second is an image handle that the user drags sideways through a ViewDragHelper. The width comes
 * from the screen width, and the height comes from a skin cover image scaled to a target height.
 * onDraw paints that image with a width and opacity that grow as the handle moves right. Tapping
 * the label, which works only when canAnswer is set, notifies OnQqClickListener and makes the
 * handle visible. Releasing the handle at the far right fires OnAnswerSubmitListener; otherwise it
 * springs back to 0, and resetDragState hides it and returns it to the start.
 */
package cn.com.elnetor.app.mftg.view.game;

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

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

public class DragView extends RelativeLayout {

    private ViewDragHelper dragHelper;
    private Paint paint;
    private Bitmap bitmap;
    private BitmapShader shader;
    private TextView midTextView;
    private ImageView dragHandle;
    /**
     * Both dragX and dragOffset take the handle's left edge in onViewPositionChanged: dragX places
     * the handle in onLayout, and dragOffset drives the painted width and alpha.
     */
    private int dragX;
    private int dragOffset;
    /**
     * Equals the scaled cover image's height; it is also the measured height of this view and the
     * height of both children.
     */
    private int viewHeight;
    private int viewWidth;
    /**
     * Twice viewWidth; onDraw adds it to both parts of the alpha ratio, so the alpha starts well
     * above zero once the handle moves at all.
     */
    private int dragRange;
    /**
     * Null means the next onLayout must place both children at the origin; resetDragState clears
     * it to force that.
     */
    private Point startPoint;
    private OnAnswerSubmitListener answerSubmitListener;
    private OnQqClickListener qqClickListener;
    private Point endPoint = new Point();

    private boolean canAnswer;
    private int targetBitmapHeight;

    public interface OnAnswerSubmitListener {
        void onAnswerSubmit();
    }

    public interface OnQqClickListener {
        void onQqClickL();
    }

    public DragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int width = ScreenUtils.getScreenWidth();
        int minWidth = XPopupUtils.dp2px(getContext(), 428.0F);
        int maxWidth = XPopupUtils.dp2px(getContext(), 713.0F);

        if (width >= minWidth && width <= maxWidth) {
            // 屏幕宽度在428dp到713dp之间时使用428dp
            viewWidth = minWidth;
        } else if (width > maxWidth){
            // 屏幕宽度大于713dp时使用713dp的0.6倍
            viewWidth = (int) (maxWidth*0.6);
        } else {
            // 屏幕宽度小于428dp时使用屏幕宽度
            viewWidth = width;
        }
        // Example: if 428 dp is 1000 px and the screen width falls in range, viewWidth becomes
        // 1000 and then 780, and targetBitmapHeight becomes (int)(780 × 0.1179941) = 92.
        viewWidth = (int)(viewWidth * 0.78);

        targetBitmapHeight = (int)(viewWidth * 0.1179941);

        // initShader reads targetBitmapHeight, so it must run after that value is set.
        initShader();
    }

    private void initShader() {
        paint = new Paint();
        paint.setAntiAlias(true);
        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
        Bitmap rightCoverImage = BitmapFactory.decodeFile(this.getContext().getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getChoiceQuestionUi().getRightSlipCoverImagePath());
        bitmap = rightCoverImage;
        // The factor scales the image so its height becomes targetBitmapHeight and its width keeps
        // the same ratio; an image 200 px high with a target of 92 gives 0.46. The file must
        // decode, because its height is read without a check.
        float scaleFactor = (float) targetBitmapHeight / rightCoverImage.getHeight();
        bitmap = scaleBitmap(bitmap, scaleFactor);

        // REPEAT tiles the image horizontally and CLAMP stretches its edge pixels vertically.
        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        viewHeight = bitmap.getHeight();
        dragRange = viewWidth << 1;
        paint.setShader(shader);
        dragHelper = ViewDragHelper.create(DragView.this, 2, new DragCallback());
    }

    private Bitmap scaleBitmap(Bitmap original, float scaleFactor) {
        if (original == null) {
            return null;
        }

        int originalWidth = original.getWidth();
        int originalHeight = original.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(scaleFactor, scaleFactor); // 创建缩放矩阵
        // Filtering is off, so the image is scaled by nearest-pixel sampling.
        Bitmap scaledBitmap = Bitmap.createBitmap(original, 0, 0, originalWidth, originalHeight, matrix, false); // 使用createBitmap方法创建缩放后的Bitmap

        // 如果原始Bitmap和缩放后的Bitmap是同一个对象，则不需要回收
        if (!scaledBitmap.equals(original)) {
            original.recycle(); // 回收原始Bitmap
        }

        return scaledBitmap;
    }

    private void setupClickListener() {
        if (midTextView != null) {
            midTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A user who cannot answer gets a toast, and the label stays clickable.
                    if (!canAnswer) {
                        ToastHelper.showCenterToast(getContext().getString(R.string.only_leader_can_answer));
                        return;
                    }

                    if (dragHandle.getVisibility() != View.VISIBLE) {
                        if (qqClickListener != null) {
                            qqClickListener.onQqClickL();
                            // The handle becomes visible only when a listener is set; in both
                            // branches the label then stops taking clicks until resetDragState.
                            dragHandle.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (qqClickListener != null) {
                            qqClickListener.onQqClickL();
                        }
                    }
                    midTextView.setClickable(false);
                }
            });
        }
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances the settle animation that onViewReleased starts, and keeps requesting frames
        // until the handle reaches its target.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops ancestor views, such as scrolling containers, from taking over any gesture that
        // starts in this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public void resetDragState() {
        if (dragHandle != null) {
            dragHandle.setVisibility(INVISIBLE);
        }
        if (midTextView != null) {
            midTextView.setClickable(true);
        }
        startPoint = null;
        // A relayout is requested only if the handle had moved; with startPoint null, onLayout
        // then puts both children back at x = 0.
        if (dragX != 0) {
            dragX = 0;
            dragOffset = 0;
            requestLayout();
        }
    }

    public void setLeftBitmap() {
        // Reloads the skin image and also builds a new ViewDragHelper.
        initShader();
    }

    public void release() {

    }

    public void setOnAnswerSubmitListener(OnAnswerSubmitListener answerListener, boolean canAnswer) {
        // canAnswer is stored together with the submit listener and decides whether taps on the
        // label are accepted.
        this.canAnswer = canAnswer;
        this.answerSubmitListener = answerListener;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View view, int i) {
            // Only the handle can be dragged; touches on the label are not captured.
            return view == dragHandle;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the handle's left edge within 0 and the view width minus the handle width.
            return Math.max(0, Math.min(left, getMeasuredWidth() - child.getWidth()));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // The base callback returns 0, so the handle stays at the top.
            return super.clampViewPositionVertical(child, top, dy);
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            dragX = left;
            dragOffset = left;
            invalidate();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {

            int top = releasedChild.getTop();

            // Submission needs the handle at the exact right limit: with a width of 780 and a
            // handle of 230, only left = 550 submits, and 549 springs back to 0.
            if (releasedChild.getLeft() < (getMeasuredWidth() - releasedChild.getWidth())) {
                dragHelper.settleCapturedViewAt(0, top);
            } else {
                dragHelper.settleCapturedViewAt(getWidth() - dragHandle.getWidth(), top);
                //处理滑块滑到最右
                if (answerSubmitListener != null) {
                    answerSubmitListener.onAnswerSubmit();
                }
            }
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        int halfWidth = getMeasuredWidth();
        int halfHeight = getMeasuredHeight();
        canvas.translate(0, halfHeight / 2 - this.viewHeight / 2);
        canvas.restore();
        // At rest the alpha is 0, so nothing shows. With a width of 780, dragRange 1560 and offset
        // 390, alpha is (390 + 1560) / (780 + 1560) × 255 = 212.
        paint.setAlpha(dragOffset == 0 ? 0
                : (int) ((dragOffset + dragRange) * 1.0 / (halfWidth + dragRange) * 255.0));
        // The same rectangle serves as source and destination, so the image is cropped rather than
        // scaled; it is two heights wide plus the drag offset, for example 92 + 92 + 390 = 574.
        Rect rectSource = new Rect(0, 0, viewHeight + viewHeight + dragOffset, viewHeight);
        canvas.drawBitmap(bitmap, rectSource, rectSource, paint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The code depends on the child order in the XML: child 0 must be a TextView and child 1
        // an ImageView, or these casts fail.
        this.midTextView = (TextView) getChildAt(0);
        this.dragHandle = (ImageView) getChildAt(1);

        ViewSizeUtil.setSize(midTextView, viewWidth, viewHeight);

        // The handle is 2.5 heights wide, for example 230 px when viewHeight is 92.
        ViewSizeUtil.setSize(dragHandle, (int)(viewHeight * 2.5), viewHeight);
        setupClickListener();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (startPoint == null) {
            startPoint = new Point();
            startPoint.x = dragHandle.getLeft();
            startPoint.y = 0;

            dragHandle.layout(0, 0, dragHandle.getMeasuredWidth(), dragHandle.getMeasuredHeight());
            midTextView.layout(0, 0, midTextView.getMeasuredWidth(), midTextView.getMeasuredHeight());
        }

        endPoint.x = dragHandle.getRight();
        endPoint.y = 0;
        // An invisible handle keeps its last position; a visible one is placed at dragX, and
        // negative values are clamped to 0.
        if (dragHandle.getVisibility() == View.VISIBLE) {
            if (dragX < 0) {
                dragX = 0;
            }
            dragHandle.layout(dragX, 0, dragX + dragHandle.getMeasuredWidth(), dragHandle.getMeasuredHeight());
            midTextView.layout(0, 0, midTextView.getMeasuredWidth(), midTextView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is fixed whatever the parent offers; super is still called so the children get
        // measured.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view so the drag helper can
        // follow it.
        return true;
    }

    public void setMidText(String text) {
        if (midTextView == null) {
            return;
        }
        if (StringUtils.isEmpty(text)) {
            // INVISIBLE still keeps the view's space in the layout; a non-empty text also
            // reapplies the skin's option-text style.
            this.setVisibility(INVISIBLE);
        } else {
            this.setVisibility(VISIBLE);
            this.midTextView.setText(text);

            SkinResourceLoader.applySkinTextStyle(midTextView, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getChoiceQuestionUi().getOptionText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getChoiceQuestionUi().getOptionText().getTextColor());
        }
    }

    public void setOnQqClickListener(OnQqClickListener qqClickListener) {
        this.qqClickListener = qqClickListener;
    }
}
