/*
 * First listener of the speed title chain. It holds the activity, the title parts and the
 * description, which the later listeners read through it. When the animation it is attached to
 * ends, it plays sound 27, shrinks speedLayout from 1.5 to 0.8 over 150 ms as
 * activity.moveUpAnimSet, and attaches ScaleBounceAnimatorListener for the rebound.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;

import cn.com.elnetor.app.mftg.util.SoundManager;

class TitleSlideAnimatorListener extends AnimatorListenerAdapter {
    final GameReviewActivity activity;
    final String firstPart;
    final String secondPart;
    final String description;

    TitleSlideAnimatorListener(GameReviewActivity context, String firstPart, String secondPart, String description) {
        activity = context;
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        this.description = description;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        SoundManager.getInstance(activity).playSound(27);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(activity.speedLayout, "scaleX", 1.5f, 0.8f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(activity.speedLayout, "scaleY", 1.5f, 0.8f);
        // This translationX runs from 0 to 0 over 300 ms, so it keeps speedLayout's horizontal
        // offset at 0 while the scale plays.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(activity.speedLayout, "translationX", 0f, 0f);
        activity.moveUpAnimSet = new AnimatorSet();
        activity.moveUpAnimSet.playTogether(scaleX, scaleY);
        activity.moveUpAnimSet.setDuration(150);
        activity.moveUpAnimSet.setInterpolator(new AccelerateInterpolator());
        activity.moveUpAnimSet.start();
        activity.moveUpAnimSet.addListener(new ScaleBounceAnimatorListener(this));
        translationX.setDuration(300);
        translationX.start();
    }
}
