/*
 * Clips children to a rounded rectangle whose four corner radii are set separately in dp, then
 * draws an optional border along the same outline. dispatchDraw rebuilds the path from the current
 * size each time, so a resize needs no extra call.
 */
package cn.com.elnetor.app.mftg.view.shapeofview.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.com.elnetor.app.mftg.util.DensityUtil;

/**
 * Frame that clips its children to a rectangle with four corner radii and draws a border.
 */
public class RoundRectView extends FrameLayout {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float topLeft;
    private float topRight;
    private float bottomRight;
    private float bottomLeft;

    public RoundRectView(Context context) {
        this(context, null);
    }

    public RoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Transparent until setBorderColor is called; with no stroke width set, nothing is drawn
        // anyway.
        borderPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidthDp(int dp) {
        borderPaint.setStrokeWidth(DensityUtil.dp2px(getContext(), dp));
        invalidate();
    }

    public void setTopLeftRadiusDp(int dp) {
        topLeft = DensityUtil.dp2px(getContext(), dp);
        invalidate();
    }

    public void setTopRightRadiusDp(int dp) {
        topRight = DensityUtil.dp2px(getContext(), dp);
        invalidate();
    }

    public void setBottomRightRadiusDp(int dp) {
        bottomRight = DensityUtil.dp2px(getContext(), dp);
        invalidate();
    }

    public void setBottomLeftRadiusDp(int dp) {
        bottomLeft = DensityUtil.dp2px(getContext(), dp);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        // Radii go in as x,y pairs clockwise from top-left, so each corner is circular.
        path.addRoundRect(rect, new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);
        // save and restore limit the clip to the children, so the border drawn after restore sits
        // on top of them unclipped by the path.
        canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restore();
        // A stroke width of 0 would still draw a hairline, so the border is skipped until a width
        // is set.
        if (borderPaint.getStrokeWidth() > 0) {
            canvas.drawPath(path, borderPaint);
        }
    }
}
