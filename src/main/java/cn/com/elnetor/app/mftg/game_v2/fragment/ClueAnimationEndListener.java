/*
 * Waits for one animation to end, then after a 250 ms delay posts a ClueAnimationStarter on the
 * fragment's clueButtonCopy view to begin the next step of the clue animation.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.view.animation.Animation;

class ClueAnimationEndListener implements Animation.AnimationListener {
    final MapFragment fragment;

    ClueAnimationEndListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.clueButtonCopy.postDelayed(new ClueAnimationStarter(this), 250);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
