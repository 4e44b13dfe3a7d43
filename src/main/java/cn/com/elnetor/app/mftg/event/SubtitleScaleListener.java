/*
 * Middle step of the correct-answer banner chain. After the shrink set ends, it regrows the
 * correct layout from 0.8 to full scale over 230 ms on an accelerating curve and keeps the set in
 * extraAnimSet4. It then attaches SubtitleRevealListener to show the text.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;

class SubtitleScaleListener extends AnimatorListenerAdapter {
    final SubtitleAnimListener subtitleAnim;

    SubtitleScaleListener(SubtitleAnimListener subtitleAnim) {
        this.subtitleAnim = subtitleAnim;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Once the activity has finished, the chain stops here, so neither the reveal nor the
        // aside dialog happens.
        if (subtitleAnim.activity.finished) {
            return;
        }
        ObjectAnimator scaleXOpen = ObjectAnimator.ofFloat(subtitleAnim.activity.correctLayout, "scaleX", 0.8f, 1.0f);
        ObjectAnimator scaleYOpen = ObjectAnimator.ofFloat(subtitleAnim.activity.correctLayout, "scaleY", 0.8f, 1.0f);
        subtitleAnim.activity.extraAnimSet4 = new AnimatorSet();
        subtitleAnim.activity.extraAnimSet4.playTogether(scaleXOpen, scaleYOpen);
        subtitleAnim.activity.extraAnimSet4.setInterpolator(new AccelerateInterpolator());
        subtitleAnim.activity.extraAnimSet4.setDuration(230);
        subtitleAnim.activity.extraAnimSet4.start();

        subtitleAnim.activity.extraAnimSet4.addListener(
                new SubtitleRevealListener(this)
        );

    }
}
