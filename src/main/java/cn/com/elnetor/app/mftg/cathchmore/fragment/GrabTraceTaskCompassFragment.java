/*
 * Task compass screen of the chase; it differs from TaskCompassFragment only in the GAME_VIEW_TAG
 * its constructor sets.
 */
package cn.com.elnetor.app.mftg.cathchmore.fragment;

import cn.com.elnetor.app.mftg.view.game.fragment.TaskCompassFragment;

/**
 * The task compass of the chase ("grab_task_trace_compass" in GrabTraceActivity).
 */
public class GrabTraceTaskCompassFragment extends TaskCompassFragment {

    public GrabTraceTaskCompassFragment() {
        super();
        GAME_VIEW_TAG = "grab_task_trace_compass";
    }

    public static GrabTraceTaskCompassFragment newInstance() {
        return new GrabTraceTaskCompassFragment();
    }
}
