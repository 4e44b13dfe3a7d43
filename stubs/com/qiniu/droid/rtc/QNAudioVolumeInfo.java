// Stand-in for Qiniu RTC's QNAudioVolumeInfo.
package com.qiniu.droid.rtc;

public class QNAudioVolumeInfo {
    public String userID;
    private float volume;

    public float getVolume() {
        return volume;
    }
}
