// Stand-in for Qiniu RTC's QNRemoteTrack.
package com.qiniu.droid.rtc;

public class QNRemoteTrack extends QNTrack {
}
