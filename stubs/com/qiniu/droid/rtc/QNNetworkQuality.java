// Stand-in for Qiniu RTC's QNNetworkQuality.
package com.qiniu.droid.rtc;

public class QNNetworkQuality {
}
