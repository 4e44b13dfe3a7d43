/*
 * On every animator frame, scales the seek bar's progress from the starting value it was built
 * with by the animator's current value.
 */
package cn.com.elnetor.app.mftg.account;

import android.animation.ValueAnimator;
import android.widget.SeekBar;

class SeekProgressAnimatorAlt implements ValueAnimator.AnimatorUpdateListener {
    final CaptchaSeekListener captchaListener;
    final SeekBar bar;
    final int startProgress;

    SeekProgressAnimatorAlt(CaptchaSeekListener captchaListener, SeekBar seekBar, int startProgress) {
        this.captchaListener = captchaListener;
        this.bar = seekBar;
        this.startProgress = startProgress;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Throws unless the animator produces Float values.
        float fraction = (float) animation.getAnimatedValue();
        // Truncates toward zero: startProgress 50 at value 0.5 gives 25, and at value 0 gives 0.
        bar.setProgress((int) (startProgress * fraction));
    }
}
