/*
 * Last step of the speed title chain. Once the scale rebound ends, it writes the two title parts
 * into speedText and the description into speedDesc, then fades speedLinear and speedDesc in over
 * 200 ms and makes them visible. Unlike the correctLayout chain, it schedules no dialog
 * afterwards.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Animation;

import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.LocaleUtils;

class TitleRevealAnimatorListener extends AnimatorListenerAdapter {

    final ScaleBounceAnimatorListener scaleBounce;

    TitleRevealAnimatorListener(ScaleBounceAnimatorListener context) {
        scaleBounce = context;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        Animation fadein = AnimationHelper.createFadeAnimation(0f, 1f, 200);
        // In Chinese, the space after firstPart is added only when firstPart is non-empty, so ""
        // and "B" give "B" while "A" and "B" give "A B". Other locales always give secondPart, a
        // space, then firstPart.
        if (LocaleUtils.isChinese()) {
            scaleBounce.titleSlide.activity.speedText.setText(String.format("%s%s", StringUtils.isEmpty(scaleBounce.titleSlide.firstPart)
                    ? scaleBounce.titleSlide.firstPart : scaleBounce.titleSlide.firstPart + " ", scaleBounce.titleSlide.secondPart));
        } else {
            scaleBounce.titleSlide.activity.speedText.setText(String.format("%s%s", scaleBounce.titleSlide.secondPart + " ", scaleBounce.titleSlide.firstPart));
        }
        scaleBounce.titleSlide.activity.speedDesc.setText(scaleBounce.titleSlide.description);
        scaleBounce.titleSlide.activity.speedLinear.startAnimation(fadein);
        scaleBounce.titleSlide.activity.speedDesc.startAnimation(fadein);
        scaleBounce.titleSlide.activity.speedLinear.setVisibility(View.VISIBLE);
        scaleBounce.titleSlide.activity.speedDesc.setVisibility(View.VISIBLE);
    }
}
