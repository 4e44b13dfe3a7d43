package cn.com.elnetor.app.mftg.cathchmore.fragment;

import cn.com.elnetor.app.mftg.view.game.fragment.TaskHistoryFragment;

/**
 * The answer history of a task in the chase ("task_grab_trace_history" in GrabTraceActivity).
 */
public class GrabTraceTaskHistoryFragment extends TaskHistoryFragment {

    public GrabTraceTaskHistoryFragment() {
        super();
        GAME_VIEW_TAG = "task_grab_trace_history";
    }

    public static GrabTraceTaskHistoryFragment newInstance() {
        return new GrabTraceTaskHistoryFragment();
    }
}
