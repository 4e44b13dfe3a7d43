/*
 * Handles a tap on the help-clue finger hint. It hides the clue view and the hint and stops the
 * help and wave animations. It saves the per-trip shown flag and, if an appear listener is set,
 * asks it to show the clue.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.view.View;

import cn.com.elnetor.app.mftg.R;

import com.tencent.mmkv.MMKV;

class ClueClickListener implements View.OnClickListener {
    final ClueAnimationListener listener;

    ClueClickListener(ClueAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.starter.endListener.fragment.clueAnimView.setVisibility(View.GONE);
        listener.starter.endListener.fragment.newClueFingerLayout.setVisibility(View.GONE);
        listener.starter.endListener.fragment.rootView.findViewById(R.id.help).clearAnimation();
        listener.starter.endListener.fragment.rootView.findViewById(R.id.wave).clearAnimation();
        // This is the same key that ClueAnimationListener reads, so the hint does not show again
        // for this trip.
        MMKV.mmkvWithID("tip").encode("USER_HELP_CLUE_"+listener.starter.endListener.fragment.getTrip().getId(), true);
        if (listener.starter.endListener.fragment.mFragmentAppearListener != null) {
            listener.starter.endListener.fragment.mFragmentAppearListener.requestAppear("clue", true, true);
        }
    }
}
