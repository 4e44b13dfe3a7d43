/*
 * A Glide bitmap transformation that returns a copy of the loaded image with rounded corners. The
 * radius is given in dp and converted to pixels once, at construction. The output keeps the source
 * bitmap's own size rather than Glide's requested target size.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 创建该类的作用就是对 Glide 框架进行扩展，除了 API 原有的功能之外，我们还可以加入自定义的图片变换，
 * 从而实现圆角特效。
 */
public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * Corner radius in pixels; the same value is used for x and y, which gives circular arcs.
     */
    private float radius = 0f;

    public RoundedCornersTransform(Context context, int dp) {
        // The context is used only for this conversion and is not stored.
        radius = DensityUtil.dp2px(context, dp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        return makeRoundedCorners(pool, bitmap);
    }

    private Bitmap makeRoundedCorners(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // A pool bitmap of matching size and config is reused when one is available, which cuts
        // down on allocations.
        Bitmap result = pool.get(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        // When pool.get yields null, a new bitmap of the same size is created instead.
        if (result == null) {
            result = Bitmap.createBitmap(
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888
            );
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // A CLAMP shader paints the source pixels at their own positions inside the shape. Pixels
        // outside the rounded rectangle are never drawn, so the corners keep the result bitmap's
        // existing content, which is transparent for a fresh bitmap.
        paint.setShader(new BitmapShader(
                bitmap,
                BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP
        ));
        // Anti-aliasing smooths the curved corner edges.
        paint.setAntiAlias(true);
        RectF rectF = new RectF(
                0f,
                0f,
                bitmap.getWidth(),
                bitmap.getHeight()
        );
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
