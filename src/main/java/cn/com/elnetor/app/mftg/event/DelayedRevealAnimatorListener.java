/*
 * Final step of the correctLayout reveal chain. When the scale-back animation ends, it writes the
 * title parts into the activity's correctText and the description into correctDesc, then fades
 * correctLinear and correctDesc in over 200 ms. Half a second later it opens the aside dialog
 * unless the review was stopped. It reads every string and view through the
 * ScaleInAnimatorListener it holds, which reaches the TitleSlideOutAnimatorListener that keeps the
 * activity and the texts.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Animation;

import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.LocaleUtils;

class DelayedRevealAnimatorListener extends AnimatorListenerAdapter {

    final ScaleInAnimatorListener scaleIn;

    DelayedRevealAnimatorListener(ScaleInAnimatorListener context) {
        scaleIn = context;
    }

    /**
     * Runs on the activity's main handler 500 ms after the reveal. It checks reviewStopped again
     * because the review can be stopped during that wait, and in that case no dialog is shown.
     */
    private void resumeAfterDelay() {
        if (scaleIn.titleSlideOut.activity.reviewStopped) {
            return;
        }
        scaleIn.titleSlideOut.activity.showAsideDialog();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        Animation fadein = AnimationHelper.createFadeAnimation(0f, 1f, 200);
        // The Chinese locale puts firstPart before secondPart and other locales swap them, so
        // parts "A" and "B" give "A B" in Chinese and "B A" otherwise.
        if (LocaleUtils.isChinese()) {
            scaleIn.titleSlideOut.activity.correctText.setText(String.format("%s %s", scaleIn.titleSlideOut.firstPart,
                    scaleIn.titleSlideOut.secondPart));
        } else {
            scaleIn.titleSlideOut.activity.correctText.setText(String.format("%s %s", scaleIn.titleSlideOut.secondPart,
                    scaleIn.titleSlideOut.firstPart));
        }
        scaleIn.titleSlideOut.activity.correctDesc.setText(scaleIn.titleSlideOut.description);
        // One fade Animation instance is started on both views, so they fade in together.
        scaleIn.titleSlideOut.activity.correctLinear.startAnimation(fadein);
        scaleIn.titleSlideOut.activity.correctDesc.startAnimation(fadein);
        scaleIn.titleSlideOut.activity.correctLinear.setVisibility(View.VISIBLE);
        scaleIn.titleSlideOut.activity.correctDesc.setVisibility(View.VISIBLE);
        scaleIn.titleSlideOut.activity.mainHandler.postDelayed(() -> resumeAfterDelay(), 500);
    }
}
