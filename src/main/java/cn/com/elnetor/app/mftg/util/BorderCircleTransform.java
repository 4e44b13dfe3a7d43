/*
 * Glide transformation that center-crops to a square, fills a circle from it and strokes a colored
 * ring over the circle's edge.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation: crops the image to a circle and draws a ring of the given width (dp) and
 * color around it.
 */
public class BorderCircleTransform extends BitmapTransformation {

    private final float borderWidth;
    private final int borderColor;

    public BorderCircleTransform(Context context, int borderWidthDp, int borderColor) {
        // Converted to pixels once here, so both drawing and the cache key use the px width.
        this.borderWidth = DensityUtil.dp2px(context, borderWidthDp);
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The offsets center the square: a 300x200 image gives size 200, x 50 and y 0.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // Both circles use radius r - borderWidth/2 because a stroke is centered on its path; with
        // size 200 and a 10 px border, r is 100, the radius 95, and the ring spans 90 to 100,
        // ending at the bitmap edge.
        float r = size / 2f;
        canvas.drawCircle(r, r, r - borderWidth / 2f, paint);
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        canvas.drawCircle(r, r, r - borderWidth / 2f, borderPaint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Width and color go into the key, so results with different borders are cached apart.
        messageDigest.update(("border_circle" + borderWidth + borderColor).getBytes());
    }
}
