/*
 * Animates a SeekBar back toward zero after a failed captcha check: on each frame it sets the bar
 * to the captured progress times the animator's current fraction.
 */
package cn.com.elnetor.app.mftg.account;

import android.animation.ValueAnimator;
import android.widget.SeekBar;

 class FailResetUpdateListener implements  ValueAnimator.AnimatorUpdateListener {

    final SwipeSeekListener swipeSeekListener;
    final SeekBar dragBar;
    final int progress;

    FailResetUpdateListener(SwipeSeekListener swipeSeekListener, SeekBar dragBar, int progress){
        this.swipeSeekListener = swipeSeekListener;
        this.dragBar = dragBar;
        this.progress = progress;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is cast to Float, so the animator driving this listener has to be
        // built with ofFloat.
        float percent = (Float) animation.getAnimatedValue();
        // For example, with 80 captured and a fraction of 0.25 the progress becomes 20, and the
        // int cast truncates any remainder.
        dragBar.setProgress((int) (progress * percent));
    }

}
