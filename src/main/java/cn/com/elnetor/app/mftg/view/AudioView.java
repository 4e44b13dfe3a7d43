package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The audio player of the chase's task detail: CommonAudioView (the callers' style, 2 or 3, changes
 * nothing here) with a wave state, shown through the view's activated state while the task's audio is the
 * current content.
 */
public class AudioView extends CommonAudioView {

    public AudioView(Context context) {
        super(context);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initAudioView(int style, long oid, String url) {
        initAudioView(oid, url);
    }

    public void showWave(boolean show) {
        setActivated(show);
    }
}
