/*
 * Measures itself as a square big enough for the circle plus its largest child. Each child is then
 * centred on the point of the circle at startAngle plus step times its index. menuNum can reserve
 * more places than there are children, which narrows the step and leaves the last places empty.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out on a circle of the given radius (px), from the start angle over the
 * sweep angle (degrees, 0 = right, clockwise), menuNum places spread evenly.
 */
public class CircleLayout extends ViewGroup {

    private int radius;
    private float startAngle;
    private float sweepAngle = 360;
    private int menuNum;

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        requestLayout();
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        requestLayout();
    }

    public void setMenuNum(int menuNum) {
        this.menuNum = menuNum;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxChild = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxChild = Math.max(maxChild, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        // Adding the largest child side leaves half a child beyond the circle on each side; radius
        // 100 with 40px children gives 240.
        int size = 2 * radius + maxChild;
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int places = Math.max(menuNum, count);
        if (places == 0) {
            return;
        }
        // A full circle divides by places so the last child does not land on the first. A partial
        // arc divides by places - 1 so both ends are used: 180 over 3 places gives 0, 90 and 180
        // from the start. A single place gets step 0.
        float step = sweepAngle >= 360 ? sweepAngle / places : (places > 1 ? sweepAngle / (places - 1) : 0);
        float cx = (r - l) / 2f;
        float cy = (b - t) / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            double angle = Math.toRadians(startAngle + step * i);
            int x = (int) (cx + radius * Math.cos(angle) - child.getMeasuredWidth() / 2f);
            int y = (int) (cy + radius * Math.sin(angle) - child.getMeasuredHeight() / 2f);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
