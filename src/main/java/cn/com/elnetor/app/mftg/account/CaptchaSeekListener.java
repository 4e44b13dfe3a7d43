/*
 * Drives the slide-to-verify step of the password-reset screen: each SeekBar move shifts the
 * puzzle piece in a SwipeCaptchaView, and the piece position is checked when the thumb is
 * released. On a mismatch a failure tip slides in, and a second later the bar animates back to
 * zero. On a match a success tip shows, the captcha popup is dismissed and a slide-code request is
 * sent for the phone number given at construction. The host activity supplies the tip animation
 * and strings, and it receives the reply.
 */
package cn.com.elnetor.app.mftg.account;

import android.animation.ValueAnimator;
import android.widget.SeekBar;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.view.DiyStyleTextView;
import cn.com.elnetor.app.mftg.view.SwipeCaptchaView;

import com.lxj.xpopup.core.BasePopupView;

import app.net.RequestHelper;

class CaptchaSeekListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * One second after a failed check, this hides the tip, re-enables the bar and winds the
     * progress from where the thumb stopped back to 0 over 333 ms. For example, a thumb at 240
     * goes down through 120 to 0.
     */
    private void restoreSwipeAfterFail(final DiyStyleTextView tipsTv, final SeekBar swipeBar) {
        host.slideVisibility(tipsTv, false);
        swipeBar.setEnabled(true);
        int startProgress = swipeBar.getProgress();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setDuration(333).start();
        valueAnimator.addUpdateListener(new ResetProgressListener(this, swipeBar, startProgress));
    }

    /**
     * Runs the same reset one second after a match. The activity's match callback may have
     * disabled the bar, so it is re-enabled here.
     */
    private void restoreSwipeAfterSuccess(final DiyStyleTextView tipsTv, final SeekBar swipeBar) {
        host.slideVisibility(tipsTv, false);
        swipeBar.setEnabled(true);
        int startProgress = swipeBar.getProgress();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setDuration(333).start();
        valueAnimator.addUpdateListener(new RestoreProgressListener(this, swipeBar, startProgress));
    }

    final ForgetPwdActivity host;
    final SwipeCaptchaView captchaView;
    final SeekBar seekBar;
    final DiyStyleTextView tipsView;
    final BasePopupView popupView;
    final String phone;

    CaptchaSeekListener(ForgetPwdActivity host, SwipeCaptchaView captchaView, SeekBar seekBar, DiyStyleTextView tipsView, BasePopupView popupView, String phone) {
        this.host = host;
        this.captchaView = captchaView;
        this.seekBar = seekBar;
        this.tipsView = tipsView;
        this.popupView = popupView;
        this.phone = phone;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change moves the puzzle piece, whether it comes from the user or from an
        // animation, so the reset animation also slides the piece back.
        captchaView.setCurrentSwipeValue(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The max is read from the captcha view at each touch start, so that progress and swipe
        // values share one scale.
        this.seekBar.setMax(captchaView.getMaxSwipeValue());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!captchaView.matchCaptcha()) {
            tipsView.setText(host.getString(R.string.security_verification_fail_toast));
            host.slideVisibility(tipsView, true);
            // The delay keeps the failure tip visible for a second before the reset starts.
            tipsView.postDelayed(() -> restoreSwipeAfterFail(tipsView, this.seekBar), 1000);
        } else {
            //校验成功后请求验证码
            tipsView.setText(host.getString(R.string.security_verification_success_toast));
            host.slideVisibility(tipsView, true);
            tipsView.postDelayed(() -> restoreSwipeAfterSuccess(tipsView, this.seekBar), 1000);
            // Dismiss is posted rather than called directly, so it runs after this touch callback
            // returns.
            tipsView.postDelayed(popupView::dismiss, 0);
            // The reply arrives in the activity's onSuccess, which then asks for the SMS code.
            RequestHelper.getInstance().getSlideCode(this.phone, host);
        }
    }
}
