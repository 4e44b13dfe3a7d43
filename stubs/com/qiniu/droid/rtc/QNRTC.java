// Stand-in for Qiniu RTC's QNRTC entry point (native WebRTC engine): creates the stand-in client and tracks.
package com.qiniu.droid.rtc;

import android.content.Context;

public class QNRTC {

    public static void init(Context context, QNRTCSetting setting, QNRTCEventListener listener) {
    }

    public static void deinit() {
    }

    public static void setLogConfig(QNLogConfig config) {
    }

    public static QNRTCClient createClient(QNClientEventListener listener) {
        return new QNRTCClient(listener);
    }

    public static QNMicrophoneAudioTrack createMicrophoneAudioTrack(QNMicrophoneAudioTrackConfig config) {
        return new QNMicrophoneAudioTrack();
    }
}
