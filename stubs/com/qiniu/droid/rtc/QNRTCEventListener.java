// Stand-in for Qiniu RTC's QNRTCEventListener.
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.model.QNAudioDevice;

public interface QNRTCEventListener {
    void onAudioRouteChanged(QNAudioDevice routing);
}
