/*
 * Starts the correctLayout reveal chain and keeps the activity, title parts and description that
 * ScaleInAnimatorListener and DelayedRevealAnimatorListener read later. When the animation it is
 * attached to ends, it plays sound 27 and shrinks correctLayout from 1.5 to 0.8 over 150 ms as
 * activity.backgroundAnimSet. Alongside that, it slides the layout to the right over 300 ms.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;

import cn.com.elnetor.app.mftg.util.SoundManager;

class TitleSlideOutAnimatorListener extends AnimatorListenerAdapter {

    final GameReviewActivity activity;
    final String firstPart;
    final String secondPart;
    final String description;

    TitleSlideOutAnimatorListener(GameReviewActivity context, String firstPart, String secondPart, String description) {
        activity = context;
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        this.description = description;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        SoundManager.getInstance(activity).playSound(27);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(activity.correctLayout, "scaleX", 1.5f, 0.8f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(activity.correctLayout, "scaleY", 1.5f, 0.8f);
        // The slide distance is 1.14 times the layout's current width, so a 200 px wide layout
        // moves 228 px. A layout not yet measured reports width 0 and does not move.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(activity.correctLayout, "translationX", 0,
                activity.correctLayout.getWidth() * 1.14f);
        activity.backgroundAnimSet = new AnimatorSet();
        activity.backgroundAnimSet.playTogether(scaleX, scaleY);
        activity.backgroundAnimSet.setDuration(150);
        activity.backgroundAnimSet.setInterpolator(new AccelerateInterpolator());
        activity.backgroundAnimSet.start();
        // ScaleInAnimatorListener fires when the 150 ms scale set ends, not when the longer slide
        // ends, so the rebound starts while the slide is still moving.
        activity.backgroundAnimSet.addListener(new ScaleInAnimatorListener(this));
        translationX.setDuration(300);
        translationX.start();
    }
}
