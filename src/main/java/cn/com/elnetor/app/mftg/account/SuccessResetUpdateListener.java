/*
 * Animates a SeekBar back toward zero after a successful captcha check by scaling the progress
 * captured at construction by the animator's current fraction on each frame.
 */
package cn.com.elnetor.app.mftg.account;

import android.animation.ValueAnimator;
import android.widget.SeekBar;

 class SuccessResetUpdateListener implements  ValueAnimator.AnimatorUpdateListener {

    final SwipeSeekListener swipeSeekListener;
    final SeekBar dragBar;
    final int progress;

    SuccessResetUpdateListener(SwipeSeekListener swipeSeekListener, SeekBar dragBar, int progress){
        this.swipeSeekListener = swipeSeekListener;
        this.dragBar = dragBar;
        this.progress = progress;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float percent = (Float) animation.getAnimatedValue();
        dragBar.setProgress((int) (progress * percent));
    }

}
