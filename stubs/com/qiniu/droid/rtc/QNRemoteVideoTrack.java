// Stand-in for Qiniu RTC's QNRemoteVideoTrack.
package com.qiniu.droid.rtc;

public class QNRemoteVideoTrack extends QNRemoteTrack {
}
