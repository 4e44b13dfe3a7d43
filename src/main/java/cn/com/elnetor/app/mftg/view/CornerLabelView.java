/*
 * Fills a red right triangle whose right angle sits at the top-right corner and whose legs are as
 * long as the view's shorter side; an 80x40 view gets corners (40,0), (80,0) and (80,40).
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Triangular label drawn in the top-right corner, shown in test mode.
 */
public class CornerLabelView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();

    public CornerLabelView(Context context) {
        this(context, null);
    }

    public CornerLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Path and paint are reused, so the path is cleared before each redraw.
        path.reset();
        path.moveTo(getWidth() - size, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), size);
        path.close();
        canvas.drawPath(path, paint);
    }
}
