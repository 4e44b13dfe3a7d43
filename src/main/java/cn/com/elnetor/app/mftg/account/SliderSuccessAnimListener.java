/*
 * Updates a SeekBar on every animation frame, setting its progress to startProgress times the
 * animator's current float value.
 */
package cn.com.elnetor.app.mftg.account;

import android.animation.ValueAnimator;
import android.widget.SeekBar;

class SliderSuccessAnimListener implements ValueAnimator.AnimatorUpdateListener {
    final CaptchaSeekListener owner;
    final SeekBar seekBar;
    final int startProgress;

    SliderSuccessAnimListener(CaptchaSeekListener owner, SeekBar seekBar, int startProgress) {
        this.owner = owner;
        this.seekBar = seekBar;
        this.startProgress = startProgress;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast needs a float-valued animator; fractional products are truncated toward zero,
        // so startProgress 60 at 0.5 sets progress 30.
        seekBar.setProgress((int) (startProgress * (float) valueAnimator.getAnimatedValue()));
    }
}
