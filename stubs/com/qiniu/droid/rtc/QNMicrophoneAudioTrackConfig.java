// Stand-in for Qiniu RTC's QNMicrophoneAudioTrackConfig.
package com.qiniu.droid.rtc;

public class QNMicrophoneAudioTrackConfig {

    public QNMicrophoneAudioTrackConfig(String tag) {
    }

    public QNMicrophoneAudioTrackConfig setAudioQuality(QNAudioQualityPreset audioQuality) {
        return this;
    }
}
