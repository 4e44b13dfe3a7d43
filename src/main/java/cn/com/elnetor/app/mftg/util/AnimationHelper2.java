/*
 * Builds view animations that carry a view between two on-screen rectangles, with
 * createTranslateAnimation as the entry point. It compares the rectangles' sizes and picks one of
 * three animations: a plain translation, a single-axis scale plus translate from
 * createSingleAxisAnimation, or a two-axis scale from createScaleAnimation whose pivot does the
 * moving. With isEnter true the view sits at startRect and ends drawn over endRect. With isEnter
 * false it sits at endRect, starts drawn over startRect and settles back to its own bounds.
 */
package cn.com.elnetor.app.mftg.util;

import android.graphics.Rect;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.blankj.utilcode.util.LogUtils;

public class AnimationHelper2 {

    public static Animation createScaleAnimation(boolean isEnter, Rect startRect, Rect endRect) {
        // endRect.width / startRect.width = scaleX 要让缩放后的endRect大小等于startRect,则需要缩小scaleX倍;
        float scaleX = endRect.width() * 1.0f / startRect.width();
        float scaleY = endRect.height() * 1.0f / startRect.height();

        LogUtils.e(scaleX + "__" + scaleY);

        ScaleAnimation animation = null;
        // The pivot makes the scaled right edge, and so the whole box, land on endRect; e.g. start
        // (0,0,100,100) to end (50,50,100,100) gives scale 0.5 and pivotX (100-0-50)/0.5 = 100,
        // sending local x 0 to 50. Both scales must differ from 1 or the divisor is zero, which is
        // why createTranslateAnimation only calls this when both axes change.
        if (isEnter) {
            // 需要将开始中心点缩放到结束中心点
            // xc = (xi - px1) * xs + px1
            // px1 = (xi - xc * xs) / (1.0f - xs)
            float pivotX = (endRect.right - startRect.left - startRect.width() * scaleX) / (1.0f - scaleX);
            float pivotY = (endRect.bottom - startRect.top - startRect.height() * scaleY) / (1.0f - scaleY);
            animation = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY, pivotX, pivotY);
        } else {
            // Exit runs from startRect's size back to 1; with the same rectangles the reverse
            // scale is 2 and pivotX (0-50)/(1-2) = 50, so local x 0 starts drawn at -50, i.e. over
            // startRect.left.
            float reverseScaleX = 1.0f / scaleX;
            float reverseScaleY = 1.0f / scaleY;

            // 需要将当前中心点缩放到结束中心点
            float pivotX = (startRect.left - endRect.left) / (1.0f - reverseScaleX);
            float pivotY = (startRect.top - endRect.top) / (1.0f - reverseScaleY);
            animation = new ScaleAnimation(reverseScaleX, 1.0f, reverseScaleY, 1.0f, pivotX, pivotY);
        }
        return animation;
    }

    public static Animation createTranslateAnimation(boolean isEnter, Rect startRect, Rect endRect) {
        float scaleX = endRect.width() * 1.0f / startRect.width();
        float scaleY = endRect.height() * 1.0f / startRect.height();
        boolean hasScaleAnimation = (scaleX != 1.0f || scaleY != 1.0f);
        Animation animation = null;
        if (scaleX != 1.0f && scaleY != 1.0f) {
            // 尺寸不同时使用缩放动画
            animation = createScaleAnimation(isEnter, startRect, endRect);
        } else if (hasScaleAnimation) {
            // Only one axis changes size: scale on that axis and translate on the other.
            animation = createSingleAxisAnimation(isEnter, startRect, endRect, scaleX, scaleY);
        } else {
            // Equal sizes: shift by the difference of the top-left corners, ending at endRect on
            // enter and starting from startRect on exit.
            if (isEnter) {
                int x = endRect.left - startRect.left;
                int y = endRect.top - startRect.top;
                animation = new TranslateAnimation(0, x, 0, y);
            } else {
                int x = -(endRect.left - startRect.left);
                int y = -(endRect.top - startRect.top);
                animation = new TranslateAnimation(x, 0, y, 0);
            }

        }
        return animation;
    }

    private static Animation createSingleAxisAnimation(boolean isEnter, Rect startRect, Rect endRect, float scaleX, float scaleY) {
        float dx = endRect.left - startRect.left;
        float dy = endRect.top - startRect.top;
        // The shared interpolator keeps scale and translate in step; on the scaling axis the pivot
        // dx/(1-scale) moves the left or top edge by exactly dx, and the translation carries the
        // unchanged axis.
        AnimationSet set = new AnimationSet(true);
        if (isEnter) {
            float pivotX = scaleX == 1.0f ? 0 : dx / (1.0f - scaleX);
            float pivotY = scaleY == 1.0f ? 0 : dy / (1.0f - scaleY);
            set.addAnimation(new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY, pivotX, pivotY));
            set.addAnimation(new TranslateAnimation(0, scaleX == 1.0f ? dx : 0, 0, scaleY == 1.0f ? dy : 0));
        } else {
            float pivotX = scaleX == 1.0f ? 0 : -dx / (1.0f - 1.0f / scaleX);
            float pivotY = scaleY == 1.0f ? 0 : -dy / (1.0f - 1.0f / scaleY);
            set.addAnimation(new ScaleAnimation(1.0f / scaleX, 1.0f, 1.0f / scaleY, 1.0f, pivotX, pivotY));
            set.addAnimation(new TranslateAnimation(scaleX == 1.0f ? -dx : 0, 0, scaleY == 1.0f ? -dy : 0, 0));
        }
        return set;
    }

}
