/*
 * Handles the end of the speedLayout shrink in the speed title chain. It springs
 * activity.speedLayout back from 0.8 to full scale over 230 ms with an accelerating interpolator,
 * then hands off to TitleRevealAnimatorListener to show the text. It reaches the activity and the
 * texts through the TitleSlideAnimatorListener it holds.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;

class ScaleBounceAnimatorListener extends AnimatorListenerAdapter {

    final TitleSlideAnimatorListener titleSlide;

    ScaleBounceAnimatorListener(TitleSlideAnimatorListener context) {
        titleSlide = context;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(titleSlide.activity.speedLayout, "scaleX", 0.8f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(titleSlide.activity.speedLayout, "scaleY", 0.8f, 1f);
        // The new set is stored on the activity as certificateAnimSet and replaces any earlier
        // reference held there.
        titleSlide.activity.certificateAnimSet = new AnimatorSet();
        titleSlide.activity.certificateAnimSet.playTogether(scaleX, scaleY);
        titleSlide.activity.certificateAnimSet.setDuration(230);
        titleSlide.activity.certificateAnimSet.setInterpolator(new AccelerateInterpolator());
        titleSlide.activity.certificateAnimSet.start();
        // The listener is added after start(), and it still gets the end callback because the 230
        // ms animation ends on a later frame.
        titleSlide.activity.certificateAnimSet.addListener(new TitleRevealAnimatorListener(this));
    }
}
