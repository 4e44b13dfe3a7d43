/*
 * Builds view animations that carry a view from a start rectangle to an end rectangle.
 * createTransitionAnimation checks whether the sizes differ and either hands off to
 * createScaleAnimation or returns a plain translation. createScaleAnimation picks a pivot so that
 * the scaling alone moves the edges into place. On an axis whose scale is exactly 1 it adds a
 * translation through withTranslate instead. Enter assumes the view is laid out in start and ends
 * drawn over end; exit assumes it is laid out in end and begins drawn over start.
 */
package cn.com.elnetor.app.mftg.util;

import android.graphics.Rect;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.blankj.utilcode.util.LogUtils;

public class AnimationFactory {
    /**
     * 创建缩放动画
     */
    public static Animation createScaleAnimation(boolean isEnter, Rect start, Rect end) {
        // This is float division, so a start rectangle with zero width or height gives an infinite
        // or NaN ratio.
        float scaleX = (float) end.width() / start.width();
        float scaleY = (float) end.height() / start.height();
        LogUtils.e(scaleX + "__"+scaleY);
        if (isEnter) {
            // Scaling by s about p maps a local x to p + s(x − p), and this pivot sends the view's
            // right edge to end.right. Example: start (0,0,100,100) and end (50,50,250,250) give s
            // = 2 and pivotX = (250 − 0 − 200) / (1 − 2) = −50, and the left edge lands at −50 +
            // 2·50 = 50. When s is 1 the division would be by zero, so the pivot is set to 0.
            float pivotX = scaleX == 1 ? 0 : (end.right  - start.left - (start.width() * scaleX)) / (1 - scaleX);
            float pivotY = scaleY == 1 ? 0 : (end.bottom - start.top- (start.height() * scaleY)) / (1 - scaleY);
            // The pivot cannot shift an axis whose scale is 1, so the translation does it there;
            // on a scaled axis the offset stays 0.
            float dx = scaleX == 1 ? end.left - start.left : 0;
            float dy = scaleY == 1 ? end.top - start.top : 0;
            return withTranslate(new ScaleAnimation(1, scaleX, 1, scaleY, pivotX, pivotY), 0, dx, 0, dy);
        } else {
            // For exit the animation runs from the inverse ratio back to 1. With the same
            // rectangles, s = 0.5 and pivotX = (0 − 50) / 0.5 = −100. The view's local 0 then
            // appears at −100 + 0.5·100 = −50, which is start.left once the view sits at end.left
            // 50.
            scaleX = 1f / scaleX;
            scaleY = 1f / scaleY;
            float pivotX = scaleX == 1 ? 0 : (start.left - end.left) / (1 - scaleX);
            float pivotY = scaleY == 1 ? 0 : (start.top - end.top) / (1 - scaleY);
            float dx = scaleX == 1 ? start.left - end.left : 0;
            float dy = scaleY == 1 ? start.top - end.top : 0;
            return withTranslate(new ScaleAnimation(
                    scaleX, 1,
                    scaleY, 1,
                    pivotX, pivotY), dx, 0, dy, 0);
        }
    }

    /**
     * Returns the scale unchanged when all four offsets are zero. Otherwise both animations go
     * into a set built with shareInterpolator true, so they advance together.
     */
    private static Animation withTranslate(Animation scale, float xFrom, float xTo, float yFrom, float yTo) {
        if (xFrom == 0 && xTo == 0 && yFrom == 0 && yTo == 0) {
            return scale;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scale);
        set.addAnimation(new TranslateAnimation(xFrom, xTo, yFrom, yTo));
        return set;
    }

    /**
     * 创建转场动画，尺寸不同时使用缩放动画，否则使用平移动画
     */
    public static Animation createTransitionAnimation(boolean isEnter, Rect start, Rect end) {
        float scaleX = (float) end.width() / start.width();
        float scaleY = (float) end.height() / start.height();
        // The float comparison is exact; equal sizes give a ratio of exactly 1.
        boolean needScaleAnim = scaleX != 1 || scaleY != 1;
        if (needScaleAnim) {
            return createScaleAnimation(isEnter, start, end);
        } else {
            if (isEnter) {
                float xTo = end.left - start.left;
                float yTo = end.top - start.top;
                return new TranslateAnimation(0, xTo, 0, yTo);
            } else {
                // The view is assumed to sit at end already, so it starts shifted back by the
                // delta and slides to offset 0.
                float xFrom = -(end.left - start.left);
                float yFrom = -(end.top - start.top);
                return new TranslateAnimation(xFrom, 0, yFrom, 0);
            }
        }
    }

}
