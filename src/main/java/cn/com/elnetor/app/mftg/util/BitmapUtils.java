/*
 * Produces a new ARGB_8888 bitmap by copying a background bitmap and drawing a foreground bitmap
 * over it, scaled to the background's full size.
 */
package cn.com.elnetor.app.mftg.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class BitmapUtils {


    //在一张背景图片上覆盖一张前景图片
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        if (bmp1 == null || bmp1.isRecycled() || bmp2 == null || bmp2.isRecycled()) {
            return null;
        }

        Bitmap bmOverlay = bmp1.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmOverlay);
        Rect targetRect = new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight());
        Rect sourceRect = new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight());
        // The whole source rect maps onto the whole target rect, so a 50x50 foreground over a
        // 200x100 background is stretched to fill all of it.
        canvas.drawBitmap(bmp2, sourceRect, targetRect, null);

        return bmOverlay;
    }

}
