/*
 * Sets a seek bar's progress on each animation frame to the stored starting progress scaled by the
 * animator's current value.
 */
package cn.com.elnetor.app.mftg.account;

import android.animation.ValueAnimator;
import android.widget.SeekBar;

class SeekProgressAnimator implements ValueAnimator.AnimatorUpdateListener {
    final CaptchaSeekListener captchaListener;
    final SeekBar bar;
    final int startProgress;

    SeekProgressAnimator(CaptchaSeekListener captchaListener, SeekBar seekBar, int startProgress) {
        this.captchaListener = captchaListener;
        this.bar = seekBar;
        this.startProgress = startProgress;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must yield Float values, or this cast throws.
        float fraction = (float) animation.getAnimatedValue();
        // The product is truncated: startProgress 80 at value 0.37 gives 29.6, so progress becomes
        // 29.
        bar.setProgress((int) (startProgress * fraction));
    }
}
