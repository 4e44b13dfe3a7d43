/*
 * Builds and starts Android view animations for showing, hiding, pulsing and looping UI elements.
 * Methods that return an Animation or animator only configure it, and starting it, and stopping
 * the infinite ones, is left to the caller. Most methods that take a View start the animation on
 * it themselves and change its visibility straight after startAnimation, without waiting for the
 * end. The show-from-bottom shortcuts each fill in one default and pass on until
 * showFromBottomWithDistance does the work. Completion is reported through AnimationEndListener,
 * called from the animation's end event and skipped when the listener is null. Offsets and pivots
 * are RELATIVE_TO_SELF fractions of the view's own size, except in startFloating, which uses
 * pixels.
 */
package cn.com.elnetor.app.mftg.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.view.animation.PathInterpolatorCompat;

public class AnimationHelper {

    /**
     * Pivot arguments are fractions of the view's own width and height, so 0.5f, 0.5f shrinks
     * toward the centre and 1f, 0f toward the top-right corner. The animation is only configured
     * and nothing is started. No fill is set, so the view is drawn at full size again once the
     * animation ends unless the caller hides it.
     */
    public static Animation createScaleOutAnimation(float scaleX, float scaleY, int duration) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 0.0f,     // 从1缩小到0
                1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, scaleX,
                Animation.RELATIVE_TO_SELF, scaleY
        );
        scaleAnimation.setDuration(duration);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());

        return scaleAnimation;
    }

    /**
     * Same shrink as createScaleOutAnimation, but started here on the view itself.
     */
    public static void scaleOutAndHide(View view, float scaleX, float scaleY, int duration) {
        // 创建缩放动画，从1缩放到0
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 0.0f,  // x轴，从1缩放到0
                1.0f, 0.0f,  // y轴，从1缩放到0
                Animation.RELATIVE_TO_SELF, scaleX,
                Animation.RELATIVE_TO_SELF, scaleY
        );
        // 设置动画持续时间
        scaleAnimation.setDuration(duration);
        // 设置插值器，使缩放视觉效果更好
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        // 开始执行动画
        view.startAnimation(scaleAnimation);
        // Visibility switches to GONE right after startAnimation rather than from an end listener,
        // so the layout state changes at once while the shrink is still attached to the view.
        view.setVisibility(View.GONE);
    }

    /**
     * Loops a hop on the image and, when highlightView is not null, a ripple on that view.
     * Translation, scale and rotation share the keyframe fractions 0, 0.4 and 1. At 0.4 the image
     * is highest, squashed to 0.9 and tilted -6 degrees all at once. At 1 it is back to 14 px
     * down, scale 1 and no tilt, which matches the start, so RESTART loops without a jump.
     */
    public static ObjectAnimator startBouncing(ImageView bird, @Nullable View highlightView) {
        // 1. 使用关键帧定义完整动画序列
        Keyframe kf1 = Keyframe.ofFloat(0f, 14f);
        // Translation values are pixels: the image travels from 14 px below its layout position to
        // 21 px above it, 35 px in all.
        Keyframe kf2 = Keyframe.ofFloat(0.4f, -21f);
        Keyframe kf3 = Keyframe.ofFloat(1f, 14f);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y, kf1, kf2, kf3);

        // 2. 添加同步的缩放和旋转动画
        Keyframe scaleKf1 = Keyframe.ofFloat(0f, 1f);
        Keyframe scaleKf2 = Keyframe.ofFloat(0.4f, 0.9f);
        Keyframe scaleKf3 = Keyframe.ofFloat(1f, 1f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, scaleKf1, scaleKf2, scaleKf3);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, scaleKf1, scaleKf2, scaleKf3);

        // 3. 添加轻微旋转效果
        Keyframe rotateKf1 = Keyframe.ofFloat(0f, 0f);
        Keyframe rotateKf2 = Keyframe.ofFloat(0.4f, -6f);
        Keyframe rotateKf3 = Keyframe.ofFloat(1f, 0f);
        PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(View.ROTATION, rotateKf1, rotateKf2, rotateKf3);

        // 4. 创建属性动画
        ObjectAnimator birdAnimator = ObjectAnimator.ofPropertyValuesHolder(
                bird, translationY, scaleX, scaleY, rotation);
        // One cycle takes 1025 ms. The interpolator maps elapsed time before the keyframes are
        // looked up, so the apex comes when the eased fraction reaches 0.4, not exactly at 410 ms.
        birdAnimator.setDuration(1025);
        birdAnimator.setRepeatCount(ValueAnimator.INFINITE);
        birdAnimator.setRepeatMode(ValueAnimator.RESTART);

        // 5. 使用更自然的缓动
        birdAnimator.setInterpolator(PathInterpolatorCompat.create(0.42f, 0, 0.58f, 1));

        // 6. 添加入场动画效果
        bird.setAlpha(0f);
        // The entrance runs through the ViewPropertyAnimator beside the looping ObjectAnimator;
        // alpha is driven only by this fade, which brings the image from invisible to opaque in
        // 250 ms.
        bird.setScaleX(0.8f);
        bird.setScaleY(0.8f);
        bird.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(250)
                .start();

        // 7. 启动动画
        birdAnimator.start();

        // 添加按钮高亮动画
        if (highlightView != null) {
            // 创建波纹扩散效果
            AnimationSet animationSet = new AnimationSet(true);

            // 更自然的扩散效果
            ScaleAnimation rippleAnimation = new ScaleAnimation(
                    0f, 1.4f,
                    0f, 1.4f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );

            // 渐隐效果
            AlphaAnimation alphaAnimation = new AlphaAnimation(
                    1.0f, 0.0f
            );
            // Repeat settings go on each child, and the set gives both children its 500 ms
            // duration. The ripple grows from nothing to 1.4 times the view about its centre while
            // fading from opaque to clear, with the first cycle starting 500 ms after the call.
            rippleAnimation.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimation.setRepeatCount(ValueAnimator.INFINITE);
            rippleAnimation.setRepeatMode(ValueAnimator.RESTART);
            alphaAnimation.setRepeatMode(ValueAnimator.RESTART);

            animationSet.setDuration(500);  // 设置动画持续时间
            animationSet.setStartOffset(500);  // 将动画开始延迟500毫秒
            animationSet.addAnimation(rippleAnimation);
            animationSet.addAnimation(alphaAnimation);

            // 应用到按钮
            highlightView.setVisibility(View.VISIBLE);
            highlightView.startAnimation(animationSet);
        }

        // Only the hop animator is returned, and the caller must cancel it to end its infinite
        // loop. The ripple on highlightView keeps running until that view's animation is cleared
        // or replaced.
        return birdAnimator;
    }

    /**
     * Grows from zero to full size about the given pivot fractions. The listener may be null and
     * is called once the animation ends. Nothing is started here.
     */
    public static Animation createScaleInAnimation(float scaleX, float scaleY, int duration, AnimationEndListener listener) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.0f, 1.0f,     // 从0放大到1
                0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, scaleX,
                Animation.RELATIVE_TO_SELF, scaleY
        );
        scaleAnimation.setDuration(duration);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        // Start and repeat callbacks are empty; only the end event is forwarded.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnmiationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return scaleAnimation;
    }

    /**
     * Runs the same grow-in as createScaleInAnimation on the view, with the same optional end
     * callback.
     */
    public static void scaleInView(View view, float scaleX, float scaleY, int duration, AnimationEndListener listener) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.0f, 1.0f,     // 从0缩放到1
                0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, scaleX,
                Animation.RELATIVE_TO_SELF, scaleY
        );
        scaleAnimation.setDuration(duration);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnmiationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(scaleAnimation);
        // VISIBLE is set right after starting, so a view that was hidden shows while it grows.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Doubles the size about the centre; createScaleDownAnimation is its exact reverse, from 2
     * back to 1.
     */
    public static Animation createScaleUpAnimation(int duration) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 2.0f,     // x轴从1缩放到2
                1.0f, 2.0f,     // y轴从1缩放到2
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(duration);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());

        return scaleAnimation;
    }

    /**
     * scaleX is used as the start scale and scaleY as the end scale, on both axes, about the
     * centre. One REVERSE repeat plays the change back, so createPulseAnimation(1f, 1.2f, 300)
     * grows to 1.2 in 300 ms and returns to 1 in another 300 ms.
     */
    public static Animation createPulseAnimation(float scaleX, float scaleY, int duration) {
        ScaleAnimation pulseAnimation = new ScaleAnimation(
                scaleX, scaleY,
                scaleX, scaleY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        pulseAnimation.setDuration(duration);
        pulseAnimation.setRepeatCount(1);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        return pulseAnimation;
    }

    /**
     * fillAfter keeps the end alpha drawn after the animation finishes. The view's own alpha
     * property and visibility are not changed by this view animation.
     */
    public static Animation createFadeAnimation(float fromAlpha, float toAlpha, int duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }

    /**
     * Moves the view vertically, from one own height above its place down into it; x never
     * changes. The motion waits startOffset ms after the call.
     */
    public static void slideInFromLeft(View v, int duration, int startOffset) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,    // 起始x坐标（当前位置）
                Animation.RELATIVE_TO_SELF, 0.0f,    // 结束x坐标（不变）
                Animation.RELATIVE_TO_SELF, -1.0f,   // 起始y坐标（视图上方）
                Animation.RELATIVE_TO_SELF, 0.0f      // 结束y坐标（不变）
        );
        translateAnimation.setDuration(duration);
        translateAnimation.setStartOffset(startOffset);
        translateAnimation.setInterpolator(new DecelerateInterpolator());

        // 启动动画并设置视图可见
        v.startAnimation(translateAnimation);
        // VISIBLE is set as soon as the animation is attached, not when it ends.
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse path of slideInFromLeft: from its place up by one own height, after startOffset ms.
     */
    public static void slideOutToTop(View v, int duration, int startOffset) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,    // 起始x坐标（当前位置）
                Animation.RELATIVE_TO_SELF, 0.0f,    // 结束x坐标（不变）
                Animation.RELATIVE_TO_SELF, 0.0f,     // 起始y坐标（当前位置）
                Animation.RELATIVE_TO_SELF, -1.0f    // 结束y坐标（滑出屏幕上方）
        );
        translateAnimation.setDuration(duration);
        translateAnimation.setStartOffset(startOffset);
        translateAnimation.setInterpolator(new DecelerateInterpolator());

        // 启动动画并设置视图隐藏
        v.startAnimation(translateAnimation);
        // GONE is applied immediately, before the delayed slide has even begun.
        v.setVisibility(View.GONE);
    }


    /**
     * Single end callback shared by the listener-taking methods; each one calls it from the
     * animation's end event, and only when a non-null listener was passed.
     */
    public interface AnimationEndListener {
        public void onAnmiationEnd();
    }

    /**
     * As in createPulseAnimation, scaleX is the start scale and scaleY the end scale on both axes.
     * Each leg gets half the duration and REVERSE repeats forever. So duration 1000 gives a 500 ms
     * grow and a 500 ms shrink per blink, and integer division makes 999 give 499 ms legs.
     */
    public static Animation createBlinkAnimation(float scaleX, float scaleY, int duration) {
        ScaleAnimation zoomAnimation = new ScaleAnimation(
                scaleX, scaleY,
                scaleX, scaleY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        zoomAnimation.setDuration(duration / 2);
        zoomAnimation.setRepeatCount(Animation.INFINITE);
        zoomAnimation.setRepeatMode(Animation.REVERSE);
        return zoomAnimation;
    }


    /**
     * Fades the view to the target alpha and keeps visibility in step with it: a positive alpha
     * ends VISIBLE, and zero ends INVISIBLE, which keeps its layout space. The cancel comes first
     * and stops any earlier animate() fade. An end action does not run on cancel, so an old
     * fade-out cannot hide a view that is now being shown.
     */
    public static void setAlphaWithVisibility(View view, int animationTime, float alpha) {
        // 停止所有正在进行的动画
        view.animate().cancel();

        // 如果动画时间为0，直接设置最终值
        if (animationTime == 0) {
            // With no animation time the state is set at once. Any alpha not above 0, negative
            // included, is stored as 0 with INVISIBLE.
            if (alpha > 0f) {
                view.setAlpha(alpha);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setAlpha(0f);
                view.setVisibility(View.INVISIBLE);
            }
            return;
        }

        // 控制可见性
        if (alpha > 0f) {
            // A fade-in always restarts from fully transparent, even if the view was already
            // partly visible. VISIBLE comes first so the fade can be seen; a fade-out leaves
            // visibility alone until the end action.
            view.setAlpha(0f); // 设置为透明状态
            view.setVisibility(View.VISIBLE); // 设置为可见
        }

        // 执行动画
        view.animate()
                .alpha(alpha) // 动画到最终的Alpha值
                .setDuration(animationTime) // 设置动画时间
                .withEndAction(() -> hideIfZero(alpha, view)) // 动画结束后动作
                .start(); // 启动动画
    }

    /**
     * Runs as the fade's end action. Only an exact 0 target hides the view, so fading to 0.1
     * leaves it VISIBLE.
     */
    private static void hideIfZero(float alpha, View view) {
        if (0f == alpha) {
            view.setVisibility(View.INVISIBLE); // 如果Alpha为0，隐藏视图
        }
    }

    /**
     * With one value given to ofFloat, alpha animates from the view's current value to alphaValue.
     */
    public static void animateAlpha(View targetView, int duration, float alphaValue) {
        // 创建ObjectAnimator对象，在动画时间内将View的Alpha值变为alphaValue
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(targetView, "alpha", alphaValue);

        // 设置动画持续时间
        alphaAnimator.setDuration(duration);  // 例如，duration = 1000 表示1秒

        // A fade-out hides the view when the animator ends; otherwise the view is shown at once.
        if (alphaValue == 0f) {
            // An Animator reports onAnimationEnd after a cancel too, so a fade-out cancelled
            // midway still sets the view GONE.
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    targetView.setVisibility(View.GONE);
                }
            });
        } else {
            targetView.setVisibility(View.VISIBLE);
        }
        // 启动动画
        alphaAnimator.start();
    }

    /**
     * Slides up from one own height below into place. The listener, if not null, runs when the
     * slide ends.
     */
    public static Animation createSlideUpAnimation(int duration, AnimationEndListener l) {
        TranslateAnimation slideUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,  // 起始X位置
                Animation.RELATIVE_TO_SELF, 0f,  // 结束X位置（保持水平位置）
                Animation.RELATIVE_TO_SELF, 1.0f, // 起始Y位置（控件下方一个控件高度）
                Animation.RELATIVE_TO_SELF, 0.0f  // 结束Y位置（原始位置）
        );
        slideUp.setDuration(duration);
        slideUp.setInterpolator(new DecelerateInterpolator());
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (l != null) {
                    l.onAnmiationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        return slideUp;
    }

    /**
     * showFromBottom uses 300 ms and no delay. Each shortcut below adds one default until
     * showFromBottomWithDistance starts from a full height below with no listener.
     */
    public static void showFromBottom(View view) {
        showFromBottomDelayed(view, 300, 0);
    }

    public static void showFromBottomDelayed(View view, int animationTime, int delayTime) {
        showFromBottomWithListener(view, animationTime, delayTime, null);
    }

    public static void showFromBottomWithListener(View view, int animationTime, int delayTime, AnimationEndListener l) {
        showFromBottomWithDistance(view, animationTime, delayTime, l, 1.0f);
    }

    /**
     * distance is the start offset as a fraction of the view's height: 0.5f rises from half a
     * height below its place and 1.0f from a full height.
     */
    public static void showFromBottomWithDistance(View view, int animationTime, int delayTime, AnimationEndListener l, float distance) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,      // 开始X位置
                Animation.RELATIVE_TO_SELF, 0,      // 结束X位置
                Animation.RELATIVE_TO_SELF, distance,  // 开始Y位置：从distance高度（相对于控件高度的百分比）
                Animation.RELATIVE_TO_SELF, 0       // 结束Y位置：移动到原始位置
        );
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(animationTime);
        // The delay counts from this call, so with delayTime 200 and animationTime 300 the
        // listener fires about 500 ms later.
        animation.setStartOffset(delayTime);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (l != null) {
                    l.onAnmiationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    public static void showFromBottomWithDuration(View view, int animationTime, AnimationEndListener l) {
        showFromBottomWithListener(view, animationTime, 0, l);
    }

    /**
     * Moves the view from its place down by one own height. This is the same path as
     * createBottomSlideOutAnimation, but with an ease-in-out curve instead of deceleration.
     */
    public static Animation createBottomSlideInAnimation(int duration) {
        TranslateAnimation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, // 从原始位置
                Animation.RELATIVE_TO_SELF, 1f  // 滑到屏幕底部
        );

        slideIn.setDuration(duration); // 可根据需要调整动画时长
        slideIn.setInterpolator(new AccelerateDecelerateInterpolator());
        return slideIn;
    }

    public static void hideToBottom(View view) {
        hideToBottomDelayed(view, 300, 0);
    }

    /**
     * Slides the view down by its own height after delayTime ms.
     */
    public static void hideToBottomDelayed(View view, int animationTime, int delayTime) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,      // 开始X位置
                Animation.RELATIVE_TO_SELF, 0,      // 结束X位置
                Animation.RELATIVE_TO_SELF, 0,      // 开始Y位置：原始位置
                Animation.RELATIVE_TO_SELF, 1       // 结束Y位置：移动到控件高度的位置（下边缘）
        );
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(animationTime);
        animation.setStartOffset(delayTime);

        view.startAnimation(animation);
        // GONE is set at once instead of at the slide's end.
        view.setVisibility(View.GONE);  // 隐藏视图
    }

    public static Animation createBottomSlideOutAnimation(int duration) {
        TranslateAnimation slideOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, // 从原始位置
                Animation.RELATIVE_TO_SELF, 1f  // 滑出屏幕底部
        );
        slideOut.setDuration(duration);
        slideOut.setStartOffset(0);
        slideOut.setInterpolator(new DecelerateInterpolator());
        return slideOut;
    }

    public static void hideToBottomWithDuration(View view, int animationTime) {
        hideToBottomDelayed(view, animationTime, 0);
    }

    /**
     * Fades in while sliding up into place; f is the start offset as a fraction of the view's
     * height.
     */
    public static void fadeSlideInFromBottom(View v, int duration, int start, AnimationEndListener l, float f) {
        // 创建滑动动画
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,     // 起始x坐标（当前位置）
                Animation.RELATIVE_TO_SELF, 0,     // 结束x坐标（不变）
                Animation.RELATIVE_TO_SELF, f,     // 起始y坐标（相对于控件高度的比例）
                Animation.RELATIVE_TO_SELF, 0      // 结束y坐标（原位置）
        );
        animation.setDuration(duration);              // 设置动画持续时间
        animation.setStartOffset(start);             // 设置动画延迟时间
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        // 创建渐显动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        // The fade always takes 700 ms and starts at once, whatever duration and start are. The
        // set ends when its longest child ends. With duration 300 and start 200, the slide runs
        // from 200 to 500 ms and the listener fires at about 700 ms.
        alphaAnimation.setDuration(700);              // 设置渐显动画持续时间

        // 创建动画集合
        AnimationSet animationSet = new AnimationSet(true);   // true表示动画集合中所有动画使用相同的插值器
        animationSet.addAnimation(alphaAnimation);           // 添加渐显动画
        animationSet.addAnimation(animation);                // 添加滑动动画

        // 设置动画监听器
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (l != null) {                            // 检查监听器是否为空
                    l.onAnmiationEnd();                     // 调用动画结束回调
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // 空实现，因为当前不需要处理重复动画
            }
        });

        // 启动动画
        v.startAnimation(animationSet);                      // 开始执行动画集合
        v.setVisibility(View.VISIBLE);                       // 设置视图可见
    }

    /**
     * Loops the button between half its height below its place and its place, 500 ms each way,
     * forever. When backgroundView is not null it gets the same ripple as the highlight in
     * startBouncing.
     */
    public static void showWithPulse(View normalButton, View backgroundView) {
        // 创建从底部飘上来的动画
        TranslateAnimation floatAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,      // 开始X位置（当前位置）
                Animation.RELATIVE_TO_SELF, 0,      // 结束X位置（保持当前位置）
                Animation.RELATIVE_TO_SELF, 0.5f,  // 开始Y位置（原位置下方50%控件高度）
                Animation.RELATIVE_TO_SELF, 0       // 结束Y位置（原位置）
        );
        floatAnimation.setDuration(500);              // 动画持续500ms
        floatAnimation.setInterpolator(new DecelerateInterpolator());
        // 设置循环动画
        floatAnimation.setRepeatCount(Animation.INFINITE);
        floatAnimation.setRepeatMode(Animation.REVERSE); // 完成一次动画后反转播放

        normalButton.startAnimation(floatAnimation);
        normalButton.setVisibility(View.VISIBLE);

        // 处理背景视图的圆圈放大动画
        if (backgroundView != null) {
            AnimationSet animationSet = new AnimationSet(true);

            // 更自然的扩散效果
            ScaleAnimation rippleAnimation = new ScaleAnimation(
                    0f, 1.4f,
                    0f, 1.4f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );

            // 渐隐效果
            AlphaAnimation alphaAnimation = new AlphaAnimation(
                    1.0f, 0.0f
            );

            rippleAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            rippleAnimation.setRepeatMode(Animation.RESTART);
            alphaAnimation.setRepeatMode(Animation.RESTART);


            animationSet.setDuration(500);  // 设置动画持续时间，与主动画同步
            animationSet.setStartOffset(500);  // 将动画开始延迟500毫秒
            animationSet.addAnimation(rippleAnimation);
            animationSet.addAnimation(alphaAnimation);

            // The ripple's first cycle starts 500 ms in, when the button's first rise has just
            // finished.
            backgroundView.startAnimation(animationSet);
            backgroundView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades from clear to opaque over l ms with deceleration, and fillAfter keeps it drawn opaque
     * after the end.
     */
    public static AlphaAnimation createFadeInAnimation(long l) {
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(l);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        return fadeInAnimation;
    }

    /**
     * One full clockwise turn about the centre in l ms at constant speed, with no repeat.
     * fillAfter keeps the final 360 degree state, which looks the same as the start.
     */
    public static RotateAnimation createRotateAnimation(long l) {
        RotateAnimation alphaAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(l);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        return alphaAnimation;
    }

    /**
     * Grows from nothing to full size about the centre over l ms and keeps the end state drawn.
     */
    public static ScaleAnimation createZoomInAnimation(long l) {
        ScaleAnimation zoomInAnimation = new ScaleAnimation(
                0.0f, 1.0f, // 从0.0放大到1.0
                0.0f, 1.0f, // 从0.0放大到1.0
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        zoomInAnimation.setDuration(l); // 设置持续时间
        zoomInAnimation.setFillAfter(true); // 动画结束后保持状态
        zoomInAnimation.setInterpolator(new DecelerateInterpolator());
        return zoomInAnimation;
    }

    /**
     * Enters from one own width to the right of its place; the listener, if not null, runs on end.
     */
    public static Animation createSlideInFromRight(int duration, AnimationEndListener l) {
        TranslateAnimation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, // fromXDelta 从控件右侧
                Animation.RELATIVE_TO_SELF, 0.0f, // toXDelta 到原始位置
                Animation.RELATIVE_TO_SELF, 0.0f, // fromYDelta 与结束位置保持一致
                Animation.RELATIVE_TO_SELF, 0.0f  // toYDelta
        );

        slideIn.setDuration(duration);
        slideIn.setInterpolator(new DecelerateInterpolator());
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 动画开始时的处理
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (l != null) {
                    l.onAnmiationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // 动画重复时的处理
            }
        });

        return slideIn;
    }

    /**
     * Moves the view right by its own width in a fixed 200 ms, keeping y. No listener or fill is
     * set.
     */
    public static Animation createSlideDownAnimation() {
        TranslateAnimation slideDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,       // 起始x坐标（当前位置）
                Animation.RELATIVE_TO_SELF, 1f,       // 结束x坐标（向右移动一个控件宽度）
                Animation.RELATIVE_TO_SELF, 0f,       // 起始y坐标（当前位置）
                Animation.RELATIVE_TO_SELF, 0f        // 结束y坐标（保持当前y坐标）
        );
        slideDown.setDuration(200);  // 设置持续时间为200毫秒
        slideDown.setInterpolator(new DecelerateInterpolator());  // 设置减速插值器
        return slideDown;
    }

    /**
     * Leaves to the right by one own width; the listener is optional.
     */
    public static Animation createSlideOutToRight(int duration, AnimationEndListener l) {
        TranslateAnimation slideOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,  // 起始x位置
                Animation.RELATIVE_TO_SELF, 1.0f,  // 结束x位置（控件右侧外）
                Animation.RELATIVE_TO_SELF, 0.0f,  // 起始y位置
                Animation.RELATIVE_TO_SELF, 0.0f  // 结束y位置（保持原位）
        );

        slideOut.setDuration(duration);
        slideOut.setInterpolator(new DecelerateInterpolator());
        // 添加动画监听器
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束时的回调处理
                if (l != null) {
                    l.onAnmiationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return slideOut;
    }

    /**
     * Scales from 1 to 1.1 about the centre while alpha goes from 1 to 0.8, each cycle 500 ms. The
     * children's own repeat settings restart both forever. Nothing is started here.
     */
    public static AnimationSet createPulseSetAnimation() {
        // 初始化缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1.1f,          // 扩散到1.1
                1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,  // 中心点X
                Animation.RELATIVE_TO_SELF, 0.5f   // 中心点Y
        );
        scaleAnimation.setRepeatCount(Animation.INFINITE);    // 无限循环
        scaleAnimation.setRepeatMode(Animation.RESTART);     // 重复模式

        // 初始化透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(
                1.0f,    // 开始透明度(不透明)
                0.8f    // 结束透明度(略微透明)
        );
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.RESTART);

        // 创建动画集合
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setDuration(500);
        animationSet.setRepeatMode(Animation.REVERSE); // 完成一次动画后反转播放

        return animationSet;
    }

    /**
     * The pivot is x 1.0 and y 0.5, so the view scales about the middle of its right edge; growing
     * from 0 to 1 spreads leftward from that edge.
     */
    public static void scaleFromEdge(View view, float startScale, float endScale, int duration) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                startScale, endScale,
                startScale, endScale,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );

        scaleAnimation.setDuration(duration);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(scaleAnimation);
        view.setVisibility(View.VISIBLE);
    }

    public static Animation createScaleDownAnimation(int duration) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                2.0f, 1.0f,     // x轴从2缩放到1
                2.0f, 1.0f,     // y轴从2缩放到1
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(duration);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());

        return scaleAnimation;
    }

    /**
     * Loops the view rising 200 px above its place while fading out, both over 1000 ms and
     * restarting. Each cycle it jumps back, opaque, to its place. Visibility is not changed, and
     * the context is used only to load the platform's accelerate interpolator.
     */
    public static void startFloating(Context context, View demoButton) {
        // false lets each child keep its own interpolator: the rise accelerates, while the fade
        // keeps its default curve.
        AnimationSet demoButtonAnimationSet = new AnimationSet(false);
        // ABSOLUTE values are pixels, not fractions of the view's size, so the rise is 200 px at
        // any screen density.
        TranslateAnimation floatingAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, -200f
        );
        floatingAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        floatingAnimation.setDuration(1000);
        floatingAnimation.setRepeatMode(TranslateAnimation.RESTART);
        Interpolator interpolator = AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_interpolator);
        floatingAnimation.setInterpolator(interpolator);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        alphaAnimation.setRepeatMode(TranslateAnimation.RESTART);
        alphaAnimation.setDuration(1000);
        demoButtonAnimationSet.addAnimation(alphaAnimation);
        demoButtonAnimationSet.addAnimation(floatingAnimation);
        demoButton.startAnimation(demoButtonAnimationSet);
    }
}
