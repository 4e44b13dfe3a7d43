/*
 * Behaves as JzvdStd, except that automatic completion also posts a dialogEquipVideoComplete
 * VideoStateEvent to the default EventBus.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;

import org.greenrobot.eventbus.EventBus;

import cn.com.elnetor.app.mftg.funbase.VideoStateEvent;
import cn.jzvd.JzvdStd;

/**
 * Full-screen video player; the end of playback is posted as VideoStateEvent.
 */
public class DialogFullScreenJzvdStd extends JzvdStd {

    public DialogFullScreenJzvdStd(Context context) {
        super(context);
    }

    public DialogFullScreenJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStateAutoComplete() {
        // The library's own completion handling runs first, so subscribers are notified only after
        // the player has handled the end.
        super.onStateAutoComplete();
        EventBus.getDefault().post(new VideoStateEvent(VideoStateEvent.dialogEquipVideoComplete));
    }
}
