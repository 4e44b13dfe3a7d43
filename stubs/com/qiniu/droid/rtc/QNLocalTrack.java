// Stand-in for Qiniu RTC's QNLocalTrack.
package com.qiniu.droid.rtc;

public class QNLocalTrack extends QNTrack {
}
