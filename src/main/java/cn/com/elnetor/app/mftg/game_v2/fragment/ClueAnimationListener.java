/*
 * Runs once the clue image's flight ends. After 250 ms it hides the image, then either shows the
 * help-clue finger hint or hides the clue views, depending on a per-trip flag. Every fragment
 * field is reached through the starter and end-listener chain, so the whole sequence shares one
 * MapFragment.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.AnimationHelper;

import com.tencent.mmkv.MMKV;

class ClueAnimationListener implements Animation.AnimationListener {
    final ClueAnimationStarter starter;

    ClueAnimationListener(ClueAnimationStarter starter) {
        this.starter = starter;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        starter.endListener.fragment.clueAnimImage.postDelayed(this::showHelpClue, 250);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void showHelpClue() {
        starter.endListener.fragment.clueAnimImage.clearAnimation();
        starter.endListener.fragment.clueAnimImage.setVisibility(View.GONE);
        if (starter.endListener.fragment.getTrip() != null) {
            // The flag is stored in the "tip" MMKV store under a key built from the trip id. A key
            // that was never written reads as false, so the hint appears for a new trip.
            boolean showed = MMKV.mmkvWithID("tip").decodeBool("USER_HELP_CLUE_" + starter.endListener.fragment.getTrip().getId());
            if (!showed) {
                starter.endListener.fragment.newClueFingerLayout.setVisibility(View.VISIBLE);
                AnimationHelper.startBouncing((ImageView) starter.endListener.fragment.rootView.findViewById(R.id.help),
                        starter.endListener.fragment.rootView.findViewById(R.id.wave));
                // The click listener writes the flag, so the hint keeps returning for this trip
                // until the user taps it.
                starter.endListener.fragment.newClueFingerLayout.setOnClickListener(new ClueClickListener(this));
            } else {
                starter.endListener.fragment.clueAnimView.setVisibility(View.GONE);
                starter.endListener.fragment.newClueFingerLayout.setVisibility(View.GONE);
            }
        } else {
            // Without a trip there is no id to build the key from, so the clue views are hidden
            // and the hint is skipped.
            starter.endListener.fragment.clueAnimView.setVisibility(View.GONE);
            starter.endListener.fragment.newClueFingerLayout.setVisibility(View.GONE);
        }
    }
}
