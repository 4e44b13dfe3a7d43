// Stand-in for Qiniu RTC's QNTrack.
package com.qiniu.droid.rtc;

public class QNTrack {
}
