/*
 * Starts the speed-title banner chain when an earlier animation ends. It plays sound 27 and
 * shrinks the speed layout from 1.5 to 0.8 over 150 ms. ScaleInListener and TextRevealListener
 * then regrow the layout and fill in the text. It holds the activity, the two title parts and the
 * description that those later listeners read.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;

import cn.com.elnetor.app.mftg.util.SoundManager;

class TitleAnimListener extends AnimatorListenerAdapter {
    final GameReviewActivity activity;
    final String firstPart;
    final String secondPart;
    final String description;

    /**
     * The key argument is stored as the description that TextRevealListener shows.
     */
    TitleAnimListener(GameReviewActivity activity, String firstPart, String secondPart, String key) {
        this.activity = activity;
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        this.description = key;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        SoundManager.getInstance(activity).playSoundId(27);
        ObjectAnimator scaleXClose = ObjectAnimator.ofFloat(activity.speedLayout, "scaleX", 1.5f, 0.8f);
        ObjectAnimator scaleYClose = ObjectAnimator.ofFloat(activity.speedLayout, "scaleY", 1.5f, 0.8f);
        // The subtitle chain slides its layout by 1.14 widths; here translationX runs from 0 to 0
        // over 300 ms, so the speed layout stays in place horizontally.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(activity.speedLayout, "translationX", 0, 0);

        // The set is kept in extraAnimSet1, and ScaleInListener is attached so the regrow starts
        // when the shrink ends.
        activity.extraAnimSet1 = new AnimatorSet();
        activity.extraAnimSet1.playTogether(scaleXClose, scaleYClose);
        activity.extraAnimSet1.setDuration(150);
        activity.extraAnimSet1.setInterpolator(new AccelerateInterpolator());
        activity.extraAnimSet1.start();

        activity.extraAnimSet1.addListener(
                new ScaleInListener(this)
        );
        translateX.setDuration(300);
        translateX.start();

    }
}
