/*
 * Clue list screen of the chase; it sets only its own GAME_VIEW_TAG and, through newInstance, the
 * listener that the parent clue screen uses to request clue info.
 */
package cn.com.elnetor.app.mftg.cathchmore.fragment;

import cn.com.elnetor.app.mftg.view.game.fragment.NewClueFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;

/**
 * The clue list of the chase ("grab_trace_clue" in GrabTraceActivity).
 */
public class GrabTraceNewClueFragment extends NewClueFragment {

    public GrabTraceNewClueFragment() {
        super();
        GAME_VIEW_TAG = "grab_trace_clue";
    }

    public static GrabTraceNewClueFragment newInstance(OnRequestClueInfoListener listener) {
        GrabTraceNewClueFragment fragment = new GrabTraceNewClueFragment();
        fragment.mListener = listener;
        return fragment;
    }
}
