// Stand-in for Qiniu RTC's QNMicrophoneAudioTrack: no microphone is opened; the mute flag is kept.
package com.qiniu.droid.rtc;

public class QNMicrophoneAudioTrack extends QNLocalTrack {
    private boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMicrophoneEventListener(QNMicrophoneEventListener listener) {
    }

    public void destroy() {
    }
}
