/*
 * A Runnable that flies the clue image from its own screen rectangle to the rectangle of
 * clueButtonCopy over 700 ms. It shows the clue layer and passes the end of the flight to
 * ClueAnimationListener.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;

import cn.com.elnetor.app.mftg.util.AnimationHelper2;

class ClueAnimationStarter implements Runnable {
    final ClueAnimationEndListener endListener;

    ClueAnimationStarter(ClueAnimationEndListener endListener) {
        this.endListener = endListener;
    }

    @Override
    public void run() {
        final Rect fromRect = endListener.fragment.getViewPosRect(endListener.fragment.clueAnimImage);
        final Rect toRect = endListener.fragment.getViewPosRect(endListener.fragment.clueButtonCopy);
        Animation animation = AnimationHelper2.createTranslateAnimation(true, fromRect, toRect);
        animation.setDuration(700);
        // Holds the image at the target position after the flight, instead of letting it snap back
        // to its start.
        animation.setFillAfter(true);
        endListener.fragment.clueAnimImage.startAnimation(animation);
        endListener.fragment.clueLayer.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new ClueAnimationListener(this));
    }
}
