/*
 * Draws one bitmap over another, stretching the top image to cover the bottom one exactly, and
 * returns the result as a new mutable ARGB_8888 bitmap while leaving both inputs unchanged.
 */
package cn.com.elnetor.app.mftg.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class BitmapOverlayUtils {

    /**
     * 将上层位图叠加到下层位图上
     *
     * @param bottomBitmap 下层位图（作为画布）
     * @param topBitmap    上层位图（叠加在下层上）
     * @return 叠加后的位图（新位图，与下层位图同尺寸）
     */
    public static Bitmap overlay(Bitmap bottomBitmap, Bitmap topBitmap) {
        // If either bitmap is missing or recycled, the method returns null, so callers must check
        // the result.
        if (bottomBitmap == null || bottomBitmap.isRecycled() || topBitmap == null || topBitmap.isRecycled()) {
            return null;
        }

        // 复制下层位图为可修改的位图（ARGB_8888格式支持透明度）
        Bitmap result = bottomBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = bottomBitmap.getWidth();
        int height = bottomBitmap.getHeight();

        // 创建画布，将上层位图缩放绘制到下层位图的尺寸范围内
        Canvas canvas = new Canvas(result);
        // The source rect is the whole top bitmap and the destination is the whole result, so a
        // 100x50 top image on a 400x400 base is stretched to 400x400 and its aspect ratio is
        // ignored; with a null paint, transparent top pixels let the base show through.
        canvas.drawBitmap(topBitmap, 
            new Rect(0, 0, topBitmap.getWidth(), topBitmap.getHeight()),
            new Rect(0, 0, width, height), null);

        return result;
    }

}
