// Stand-in for Qiniu RTC's QNRTCClient (needs Qiniu's RTC server): join connects at once, publish succeeds at once.
package com.qiniu.droid.rtc;

import android.os.Handler;
import android.os.Looper;

public class QNRTCClient {
    private final QNClientEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private QNConnectionState state = QNConnectionState.DISCONNECTED;

    QNRTCClient(QNClientEventListener listener) {
        this.listener = listener;
    }

    public void join(String token) {
        join(token, null);
    }

    public void join(String token, String userData) {
        changeState(QNConnectionState.CONNECTING, null);
        changeState(QNConnectionState.CONNECTED, null);
    }

    public void leave() {
        if (state != QNConnectionState.DISCONNECTED) {
            changeState(QNConnectionState.DISCONNECTED,
                    new QNConnectionDisconnectedInfo(QNConnectionDisconnectedInfo.Reason.LEAVE, 0, ""));
        }
    }

    public void publish(QNPublishResultCallback callback, QNLocalTrack... tracks) {
        if (callback != null) {
            handler.post(callback::onPublished);
        }
    }

    public void unpublish(QNLocalTrack... tracks) {
    }

    public void setAutoSubscribe(boolean autoSubscribe) {
    }

    public void enableAudioVolumeIndication(int interval) {
    }

    public void setNetworkQualityListener(QNNetworkQualityListener listener) {
    }

    public QNConnectionState getConnectionState() {
        return state;
    }

    private void changeState(QNConnectionState newState, QNConnectionDisconnectedInfo info) {
        state = newState;
        handler.post(() -> listener.onConnectionStateChanged(newState, info));
    }
}
