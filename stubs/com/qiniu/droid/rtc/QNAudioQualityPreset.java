// Stand-in for Qiniu RTC's QNAudioQualityPreset.
package com.qiniu.droid.rtc;

public enum QNAudioQualityPreset {
    STANDARD, STANDARD_STEREO, HIGH, HIGH_STEREO
}
