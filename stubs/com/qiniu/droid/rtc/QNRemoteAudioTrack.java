// Stand-in for Qiniu RTC's QNRemoteAudioTrack.
package com.qiniu.droid.rtc;

public class QNRemoteAudioTrack extends QNRemoteTrack {
}
