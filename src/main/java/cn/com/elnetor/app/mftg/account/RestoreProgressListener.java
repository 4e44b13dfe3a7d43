/*
 * Applies the same scaling after a captcha match. Each frame sets progress to startProgress times
 * the fraction, truncated, so 150 at 0.33 sets 49.
 */
package cn.com.elnetor.app.mftg.account;

import android.animation.ValueAnimator;
import android.widget.SeekBar;

class RestoreProgressListener implements ValueAnimator.AnimatorUpdateListener {

    final SeekBar seekBar;
    final int startProgress;

    RestoreProgressListener(CaptchaSeekListener listener, SeekBar seekBar, int startProgress) {
        this.seekBar = seekBar;
        this.startProgress = startProgress;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        seekBar.setProgress((int) (startProgress * animatedValue));
    }
}
