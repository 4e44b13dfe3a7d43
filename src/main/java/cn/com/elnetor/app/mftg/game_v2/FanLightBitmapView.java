/*
 * An ImageView that stretches its image to fill its bounds and starts hidden. When both fixedWidth
 * and fixedHeight are positive, it measures to those sizes, fitted to the parent's constraints by
 * resolveSize; otherwise it measures like a normal ImageView.
 */
package cn.com.elnetor.app.mftg.game_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class FanLightBitmapView extends AppCompatImageView {
    private int fixedWidth;   // 调整为合适宽度
    private int fixedHeight;  // 调整为合适高度

    public FanLightBitmapView(Context context) {
        this(context, null);
    }

    public FanLightBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setScaleType(ImageView.ScaleType.FIT_XY); // 强制自由缩放
        setVisibility(INVISIBLE);
        // Starting INVISIBLE keeps the view's layout space, so showing it later causes no reflow.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) {
            // 使用固定尺寸
            setMeasuredDimension(
                    resolveSize(fixedWidth, widthMeasureSpec),
                    resolveSize(fixedHeight, heightMeasureSpec)
            );
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
