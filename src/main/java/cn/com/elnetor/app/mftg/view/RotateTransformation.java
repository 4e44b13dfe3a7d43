/*
 * Glide bitmap transformation that rotates each decoded image by a fixed angle.
 */
package cn.com.elnetor.app.mftg.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that rotates the bitmap by a fixed angle.
 */
public class RotateTransformation extends BitmapTransformation {

    private final float rotateRotationAngle;

    public RotateTransformation(float rotateRotationAngle) {
        this.rotateRotationAngle = rotateRotationAngle;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateRotationAngle);
        // Ignores outWidth/outHeight and rotates the full bitmap with filtering. The matrix grows
        // the bitmap to fit the rotated bounds, so a 90 degree turn of a 200x100 image yields
        // 100x200.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Putting the angle in the cache key keeps results for different angles apart in Glide's
        // disk cache.
        messageDigest.update(("rotate" + rotateRotationAngle).getBytes());
    }
}
