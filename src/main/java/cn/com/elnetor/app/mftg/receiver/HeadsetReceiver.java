/*
 * Abstract receiver that forwards every intent, unfiltered, to a subclass's onHeadsetEvent;
 * onReceive is final so subclasses cannot bypass that hook.
 */
package cn.com.elnetor.app.mftg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 耳机广播接收器
 *
 */

public abstract class HeadsetReceiver extends BroadcastReceiver {
    /** 耳机状态改变 */
    protected abstract void onHeadsetEvent(Intent headsetIntent);

    @Override
    public final void onReceive(Context context, Intent intent) {
        onHeadsetEvent(intent);
    }
}
