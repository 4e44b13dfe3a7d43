// Stand-in for Qiniu RTC's QNNetworkQualityListener.
package com.qiniu.droid.rtc;

public interface QNNetworkQualityListener {
    void onNetworkQualityNotified(QNNetworkQuality quality);
}
