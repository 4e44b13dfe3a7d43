/*
 * Final step of the speed-title chain. Once the regrow set ends, it fills speedText and speedDesc
 * and fades both in over 200 ms. The title data comes from the TitleAnimListener reached through
 * the ScaleInListener passed in.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Animation;

import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.LocaleHelper;
import cn.com.elnetor.app.mftg.util.StringUtils;

class TextRevealListener extends AnimatorListenerAdapter {
    final ScaleInListener scaleIn;

    TextRevealListener(ScaleInListener scaleIn) {
        this.scaleIn = scaleIn;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        Animation fadeInAnim = AnimationHelper.createFadeAnimation(0.0f, 1.0f, 200);
        // In a Chinese locale a space follows the first part only when it is non-empty: "A" and
        // "B" give "A B", and "" and "B" give "B". Other locales always add a space after the
        // second part, so an empty first part leaves "B ".
        if (LocaleHelper.isChineseLocale()) {
            scaleIn.titleAnim.activity.speedText
                    .setText(String.format("%s%s",
                            StringUtils.isEmpty(scaleIn.titleAnim.firstPart) ? scaleIn.titleAnim.firstPart : scaleIn.titleAnim.firstPart + " ",
                            scaleIn.titleAnim.secondPart));
        } else {
            scaleIn.titleAnim.activity.speedText
                    .setText(String.format("%s%s", scaleIn.titleAnim.secondPart + " ", scaleIn.titleAnim.firstPart));
        }
        scaleIn.titleAnim.activity.speedDesc.setText(scaleIn.titleAnim.description);
        // One Animation instance drives both views, so they fade in together.
        scaleIn.titleAnim.activity.speedContainer.startAnimation(fadeInAnim);
        scaleIn.titleAnim.activity.speedDesc.startAnimation(fadeInAnim);
        scaleIn.titleAnim.activity.speedContainer.setVisibility(View.VISIBLE);
        scaleIn.titleAnim.activity.speedDesc.setVisibility(View.VISIBLE);
    }
}
