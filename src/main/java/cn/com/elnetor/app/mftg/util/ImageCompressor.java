/*
 * Shrinks a photo file into an in-memory JPEG stream. It first reads only the image bounds, fits
 * them inside a maximum box while keeping the aspect ratio, and decodes with a subsampling factor
 * from calculateInSampleSize. It then scales to the exact fitted size, applies the EXIF rotation,
 * and encodes at quality 90. One shared instance holds the application context, which is used only
 * to resolve content URIs to file paths on older Android versions.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageCompressor {
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile ImageCompressor instance;
    /**
     * Holds the application context passed in from getInstance; only getRealPathFromUri reads it.
     */
    private Context context;

    // 私有构造方法
    private ImageCompressor(Context context) {
        this.context = context;
    }

    // 计算采样缩放因子
    private int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        final float width = options.outWidth;
        final float height = options.outHeight;

        if (!(width > reqWidth) && !(height > reqHeight)) {
            return 1;
        }
        return Math.min(Math.round(width / reqWidth), Math.round(height / reqHeight));
    }

    // 获取真实文件路径
    private String getRealPathFromUri(String uriString) {
        // Takes the media DATA column from the first row. When the resolver returns no cursor, no
        // rows or no such column, it falls back to the URI's path part, and the finally block
        // closes the cursor on every return.
        Uri uri = Uri.parse(uriString);
        Cursor cursor = context.getContentResolver().query(uri,
                null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            try {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (!cursor.moveToFirst() || idx < 0) {
                    return uri.getPath();
                }
                return cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
    }

    // 获取单例实例
    public static ImageCompressor getInstance(Context context) {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // racing threads from both constructing one. Only the application context is kept, so
        // passing an Activity does not retain it.
        if (instance == null) {
            synchronized (ImageCompressor.class) {
                if (instance == null) {
                    instance = new ImageCompressor(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    // 压缩图片并返回输入流
    public InputStream compress(String imagePath) {
        // The size box is fixed at 720x1080 px; the file-size value is passed through unchanged.
        int maxWidth = 720;
        int maxHeight = 1080;
        int maxFileSizeKb = 1024;
        return compressToStream(imagePath, maxWidth, maxHeight, maxFileSizeKb);
    }

    // 压缩图片并返回输入流
    public InputStream compressToStream(String imagePath, int maxWidth, int maxHeight, int maxFileSizeKb) {
        // Below API level N the argument is treated as a URI string and resolved to a file path;
        // from N on it is used directly as a file path.
        String path = imagePath;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            path = getRealPathFromUri(imagePath);
        }

        // 尺寸压缩
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode only fills outWidth and outHeight and allocates
        // no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // 计算目标尺寸比例
        float width = options.outWidth;
        float height = options.outHeight;
        float targetWidth = maxWidth;
        float targetHeight = maxHeight;
        float scaleRatio = width / height;
        float targetRatio = targetWidth / targetHeight;

        // 计算缩放后的尺寸
        if (width > targetWidth || height > targetHeight) {
            if (scaleRatio < targetRatio) {
                width = targetHeight * scaleRatio;
                height = targetHeight;
            } else if (scaleRatio > targetRatio) {
                height = targetWidth / scaleRatio;
                width = targetWidth;
            } else {
                width = targetWidth;
                height = targetHeight;
            }
        }

        // 计算inSampleSize采样率
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

        // An OutOfMemoryError during the full decode is caught and leads to a null return, just as
        // an unreadable file does.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            return null;
        }

        // 精确缩放到目标尺寸
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
        if (scaledBitmap != bitmap) {
            bitmap.recycle();
        }
        bitmap = scaledBitmap;

        // 处理图片旋转
        try {
            // EXIF is read from the original file, because the decoded bitmap carries no
            // orientation. Only the 90, 180 and 270 degree tags add a rotation; any other value
            // leaves the matrix as identity. An IOException while reading the tags makes the whole
            // method return null.
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                default:
                    break;
            }
            // A 90 or 270 degree rotation swaps the sides, for example 720x960 becomes 960x720.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // 质量压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The JPEG is encoded once at quality 90, and the returned stream reads from an in-memory
        // copy of the bytes, so no temporary file is involved.
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        return new ByteArrayInputStream(baos.toByteArray());
    }
}
