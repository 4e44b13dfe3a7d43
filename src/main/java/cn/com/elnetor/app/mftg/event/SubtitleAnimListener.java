/*
 * Starts the correct-answer banner chain when an earlier animation ends. It plays sound 27,
 * shrinks the correct layout from 1.5 to 0.8 over 150 ms, and slides it right by 1.14 times its
 * width over 300 ms. SubtitleScaleListener then regrows the layout and SubtitleRevealListener
 * shows the text, reading the three strings kept here.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;

import cn.com.elnetor.app.mftg.util.SoundManager;

class SubtitleAnimListener extends AnimatorListenerAdapter {
    final GameReviewActivity activity;
    final String firstPart;
    final String secondPart;
    /**
     * Holds the constructor's key argument, which SubtitleRevealListener shows in correctDesc.
     */
    final String description;

    SubtitleAnimListener(GameReviewActivity activity, String firstPart, String secondPart, String key) {
        this.activity = activity;
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        this.description = key;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        SoundManager.getInstance(activity).playSoundId(27);
        ObjectAnimator scaleXClose = ObjectAnimator.ofFloat(activity.correctLayout, "scaleX", 1.5f, 0.8f);
        ObjectAnimator scaleYClose = ObjectAnimator.ofFloat(activity.correctLayout, "scaleY", 1.5f, 0.8f);
        // The distance is taken from the current width: a layout 200 px wide moves 228 px. A view
        // that has not been laid out yet reports width 0 and does not move.
        float distance = activity.correctLayout.getWidth() * 1.14f;
        ObjectAnimator translateX = ObjectAnimator.ofFloat(activity.correctLayout, "translationX", 0, distance);

        // The set is stored in the activity's extraAnimSet3 field, so the activity can reach it
        // later.
        activity.extraAnimSet3 = new AnimatorSet();
        activity.extraAnimSet3.playTogether(scaleXClose, scaleYClose);
        activity.extraAnimSet3.setDuration(150);
        activity.extraAnimSet3.setInterpolator(new AccelerateInterpolator());
        activity.extraAnimSet3.start();

        activity.extraAnimSet3.addListener(
                new SubtitleScaleListener(this)
        );
        translateX.setDuration(300);
        translateX.start();

    }
}
