package cn.com.elnetor.app.mftg.cathchmore.fragment;

import cn.com.elnetor.app.mftg.view.game.fragment.CompassHelpFragment;

/**
 * The compass help pages of the chase ("trace_grab_compass_help" in GrabTraceActivity).
 */
public class GrabTraceCompassHelpFragment extends CompassHelpFragment {

    public GrabTraceCompassHelpFragment() {
        super();
        GAME_VIEW_TAG = "trace_grab_compass_help";
    }

    public static GrabTraceCompassHelpFragment newInstance() {
        return new GrabTraceCompassHelpFragment();
    }
}
