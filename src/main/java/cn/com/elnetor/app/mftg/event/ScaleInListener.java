/*
 * Second step of the speed-title chain. When the shrink from TitleAnimListener ends, it scales the
 * speed layout back from 0.8 to full size over 230 ms on an accelerating curve and keeps that set
 * in extraAnimSet2. It then hands off to TextRevealListener, which fills in the text.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;

class ScaleInListener extends AnimatorListenerAdapter {
    final TitleAnimListener titleAnim;

    ScaleInListener(TitleAnimListener titleAnim) {
        this.titleAnim = titleAnim;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ObjectAnimator scaleXOpen = ObjectAnimator.ofFloat(titleAnim.activity.speedLayout, "scaleX", 0.8f, 1.0f);
        ObjectAnimator scaleYOpen = ObjectAnimator.ofFloat(titleAnim.activity.speedLayout, "scaleY", 0.8f, 1.0f);
        titleAnim.activity.extraAnimSet2 = new AnimatorSet();
        titleAnim.activity.extraAnimSet2.playTogether(scaleXOpen, scaleYOpen);
        titleAnim.activity.extraAnimSet2.setInterpolator(new AccelerateInterpolator());
        titleAnim.activity.extraAnimSet2.setDuration(230);
        titleAnim.activity.extraAnimSet2.start();

        // TextRevealListener reaches the title strings through this listener's titleAnim
        // reference.
        titleAnim.activity.extraAnimSet2.addListener(new TextRevealListener(this));

    }
}
