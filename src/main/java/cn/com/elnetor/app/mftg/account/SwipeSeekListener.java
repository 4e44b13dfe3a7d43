/*
 * Drives a slide-to-verify captcha from a SeekBar: while the user drags, each progress change
 * moves the piece in the SwipeCaptchaView, and on release the captcha is checked. Either outcome
 * shows a tip, then after one second hides it and animates the bar back to zero. A match also
 * closes the popup and requests a code for the email through RequestHelper.
 */
package cn.com.elnetor.app.mftg.account;

import android.animation.ValueAnimator;
import android.widget.SeekBar;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.view.DiyStyleTextView;
import cn.com.elnetor.app.mftg.view.SwipeCaptchaView;

import com.lxj.xpopup.core.BasePopupView;

import app.net.RequestHelper;

class SwipeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final EmailLoginActivity emailLoginActivity;
    final SwipeCaptchaView swipeCaptchaView;
    final SeekBar dragBar;
    final DiyStyleTextView tvTips;
    final BasePopupView basePopupView;
    final String email;

    SwipeSeekListener(EmailLoginActivity emailLoginActivity,
                      SwipeCaptchaView swipeCaptchaView,
                      SeekBar dragBar,
                      DiyStyleTextView tvTips,
                      BasePopupView basePopupView,
                      String email) {
        this.emailLoginActivity = emailLoginActivity;
        this.swipeCaptchaView = swipeCaptchaView;
        this.dragBar = dragBar;
        this.tvTips = tvTips;
        this.basePopupView = basePopupView;
        this.email = email;
    }

    /**
     * Captures the bar's current progress as the animation's start value, then scales it from full
     * to 0 over 333 ms.
     */
    private void resetAfterFailure(DiyStyleTextView tvTips, SeekBar dragBar) {
        emailLoginActivity.animateVisibility(tvTips, false);
        dragBar.setEnabled(true);

        int progress = dragBar.getProgress();

        ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
        va.setDuration(333).start();
        va.addUpdateListener(new FailResetUpdateListener(this, dragBar, progress));
    }

    private void resetAfterSuccess(DiyStyleTextView tvTips, SeekBar dragBar) {
        emailLoginActivity.animateVisibility(tvTips, false);
        dragBar.setEnabled(true);

        int progress = dragBar.getProgress();

        ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
        va.setDuration(333).start();
        va.addUpdateListener(new SuccessResetUpdateListener(this, dragBar, progress));
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        swipeCaptchaView.setCurrentSwipeValue(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragBar.setMax(swipeCaptchaView.getMaxSwipeValue());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!swipeCaptchaView.matchCaptcha()) {
            tvTips.setText(emailLoginActivity.getString(R.string.security_verification_fail_toast));
            emailLoginActivity.animateVisibility(tvTips, true);
            // The failure tip stays visible for one second before the bar resets.
            tvTips.postDelayed(() -> resetAfterFailure(tvTips, dragBar), 1000);
        } else {
            tvTips.setText(emailLoginActivity.getString(R.string.security_verification_success_toast));
            emailLoginActivity.animateVisibility(tvTips, true);
            tvTips.postDelayed(() -> resetAfterSuccess(tvTips, dragBar), 1000);

            // The dismissal is only queued on the view, so it runs after this callback returns,
            // which is after getSlideCode below has already been called.
            tvTips.postDelayed(() -> {
                basePopupView.dismiss();
            }, 0);
            RequestHelper.getInstance().getSlideCode(email, emailLoginActivity);

        }
    }

}
