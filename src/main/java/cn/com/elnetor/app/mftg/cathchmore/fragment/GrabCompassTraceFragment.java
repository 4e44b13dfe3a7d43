/*
 * Compass screen of the chase that adds a countdown text. updateMills may be called before the
 * view exists: it stores the value, and init replays it once the text view is found, so the latest
 * value appears when the view does.
 */
package cn.com.elnetor.app.mftg.cathchmore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.view.game.fragment.CompassFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;

/**
 * The compass of the chase ("compass" in GrabTraceActivity); also shows the time left until the
 * safe window before the trip end.
 */
public class GrabCompassTraceFragment extends CompassFragment {

    private TextView safeTimeTv;
    private long mills;

    public GrabCompassTraceFragment() {
        super();
        GAME_VIEW_TAG = "compass";
    }

    public static GrabCompassTraceFragment newInstance(OnCompassFragmentListener listener) {
        GrabCompassTraceFragment fragment = new GrabCompassTraceFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.init(inflater, container, savedInstanceState);
        safeTimeTv = view.findViewById(R.id.safe_time_tv);
        updateMills(mills);
        return view;
    }

    /**
     * Milliseconds until the safe window starts; negative once it has started.
     */
    public void updateMills(long mills) {
        this.mills = mills;
        if (safeTimeTv == null) {
            return;
        }
        if (mills <= 0) {
            safeTimeTv.setVisibility(View.GONE);
            return;
        }
        // The countdown is shown as minutes:seconds and the leftover part of a second is dropped,
        // so 125000 ms is 125 s, shown as 02:05. Minutes are not capped, so one hour shows as
        // 60:00.
        long seconds = mills / 1000;
        safeTimeTv.setVisibility(View.VISIBLE);
        safeTimeTv.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }
}
