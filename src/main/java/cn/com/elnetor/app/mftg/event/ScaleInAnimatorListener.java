/*
 * Handles the end of the correctLayout shrink set. Unless the review was stopped, it scales
 * correctLayout back from 0.8 to 1 over 230 ms with acceleration and stores the set as
 * activity.recordAnimSet. It then chains DelayedRevealAnimatorListener, which shows the text once
 * this rebound ends.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;

class ScaleInAnimatorListener extends AnimatorListenerAdapter {

    final TitleSlideOutAnimatorListener titleSlideOut;

    ScaleInAnimatorListener(TitleSlideOutAnimatorListener context) {
        titleSlideOut = context;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Returning here ends the whole chain, so the rebound, the text reveal and the delayed
        // dialog all stay unrun.
        if (titleSlideOut.activity.reviewStopped) {
            return;
        }
        ObjectAnimator scaleXReverse = ObjectAnimator.ofFloat(titleSlideOut.activity.correctLayout, "scaleX", 0.8f, 1f);
        ObjectAnimator scaleYReverse = ObjectAnimator.ofFloat(titleSlideOut.activity.correctLayout, "scaleY", 0.8f, 1f);
        titleSlideOut.activity.recordAnimSet = new AnimatorSet();
        titleSlideOut.activity.recordAnimSet.playTogether(scaleXReverse, scaleYReverse);
        titleSlideOut.activity.recordAnimSet.setInterpolator(new AccelerateInterpolator());
        titleSlideOut.activity.recordAnimSet.setDuration(230);
        titleSlideOut.activity.recordAnimSet.start();
        titleSlideOut.activity.recordAnimSet.addListener(new DelayedRevealAnimatorListener(this));
    }
}
