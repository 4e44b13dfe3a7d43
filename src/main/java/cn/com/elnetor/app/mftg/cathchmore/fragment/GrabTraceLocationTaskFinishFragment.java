package cn.com.elnetor.app.mftg.cathchmore.fragment;

import cn.com.elnetor.app.mftg.view.game.fragment.LocationTaskFinishFragment;

/**
 * The finished task point screen of the chase ("trace_grab_locationtask_finish" in GrabTraceActivity).
 */
public class GrabTraceLocationTaskFinishFragment extends LocationTaskFinishFragment {

    public GrabTraceLocationTaskFinishFragment() {
        super();
        GAME_VIEW_TAG = "trace_grab_locationtask_finish";
    }

    public static GrabTraceLocationTaskFinishFragment newInstance() {
        return new GrabTraceLocationTaskFinishFragment();
    }
}
