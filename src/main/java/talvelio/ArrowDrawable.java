/*
 * Draws a downward arrow filling the drawable's bounds: a shaft runs from the top edge to a point
 * at the bottom centre, with wings reaching the left and right edges at mid-height. The path is
 * rebuilt only when the bounds size changes and is reused otherwise.
 */
package talvelio;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.scwang.smart.drawable.PaintDrawable;

/**
 * 箭头的drawable
 */
public class ArrowDrawable extends PaintDrawable {
    private final Path path = new Path();
    private int cachedWidth = 0;
    private int cachedHeight = 0;

    public ArrowDrawable() {
        super();
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect rect = getBounds();
        int cWidth = rect.width();
        int cHeight = rect.height();

        float D = 0.7071067811865475f; // sin 45°

        if (cachedHeight != cHeight || cachedWidth != cWidth) {
            // The shaft width is 30/225 of the bounds width in integer math. For 225x300 bounds it
            // is 30, squareSize is about 42.4, and the shaft meets the wings at y ≈ 300 − 42.4 −
            // 15 = 242.6.
            int arrowSize = cWidth * 30 / 225;
            float squareSize = arrowSize / D;
            path.reset();

            path.moveTo(cWidth / 2f, cHeight);
            path.lineTo(0, cHeight / 2f);
            path.lineTo(arrowSize * D, cHeight / 2f - arrowSize * D);
            path.lineTo(cWidth / 2f - arrowSize / 2f, cHeight - squareSize - arrowSize / 2f);
            path.lineTo(cWidth / 2f - arrowSize / 2f, 0);
            path.lineTo(cWidth / 2f + arrowSize / 2f, 0);
            path.lineTo(cWidth / 2f + arrowSize / 2f, cHeight - squareSize - arrowSize / 2f);
            path.lineTo(cWidth - arrowSize * D, cHeight / 2f - arrowSize * D);
            path.lineTo(cWidth, cHeight / 2f);
            path.close();

            cachedWidth = cWidth;
            cachedHeight = cHeight;
        }

        canvas.drawPath(path, mPaint);
    }

}
