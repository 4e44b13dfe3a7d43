/*
 * Last step of the correct-answer banner chain. It fills correctText with the two parts in an
 * order that depends on the locale, fills correctDesc with the description, and fades both in over
 * 200 ms. Half a second later it opens the activity's aside dialog unless the activity has
 * finished. All data is read through the SubtitleScaleListener it was built with, which holds the
 * SubtitleAnimListener.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Animation;

import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.LocaleHelper;

class SubtitleRevealListener extends AnimatorListenerAdapter {
    final SubtitleScaleListener subtitleScale;

    SubtitleRevealListener(SubtitleScaleListener subtitleScale) {
        this.subtitleScale = subtitleScale;
    }

    /**
     * Runs 500 ms after the reveal on the main handler. The finished check keeps the dialog from
     * opening on a screen that is closing.
     */
    private void resumeAfterReveal() {
        if (subtitleScale.subtitleAnim.activity.finished) {
            return;
        }
        subtitleScale.subtitleAnim.activity.showAsideDialog();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        Animation fadeInAnim = AnimationHelper.createFadeAnimation(0.0f, 1.0f, 200);
        // A Chinese locale gives first then second part, for example "A B"; any other locale gives
        // "B A".
        if (LocaleHelper.isChineseLocale()) {
            subtitleScale.subtitleAnim.activity.correctText.setText(
                    String.format("%s %s",
                            subtitleScale.subtitleAnim.firstPart,
                            subtitleScale.subtitleAnim.secondPart)
            );
        } else {
            subtitleScale.subtitleAnim.activity.correctText.setText(
                    String.format("%s %s",
                            subtitleScale.subtitleAnim.secondPart,
                            subtitleScale.subtitleAnim.firstPart)
            );
        }
        subtitleScale.subtitleAnim.activity.correctDesc.setText(subtitleScale.subtitleAnim.description);
        // One Animation instance is started on both views, so they fade together.
        subtitleScale.subtitleAnim.activity.correctContainer.startAnimation(fadeInAnim);
        subtitleScale.subtitleAnim.activity.correctDesc.startAnimation(fadeInAnim);
        // The views are made visible after the fade starts.
        subtitleScale.subtitleAnim.activity.correctContainer.setVisibility(View.VISIBLE);
        subtitleScale.subtitleAnim.activity.correctDesc.setVisibility(View.VISIBLE);

        SubtitleRevealListener thisListener = SubtitleRevealListener.this;
        subtitleScale.subtitleAnim.activity.mainHandler.postDelayed(
                () -> thisListener.resumeAfterReveal(),
                500L
        );
    }
}
