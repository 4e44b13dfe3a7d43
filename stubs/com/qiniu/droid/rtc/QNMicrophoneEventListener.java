// Stand-in for Qiniu RTC's QNMicrophoneEventListener.
package com.qiniu.droid.rtc;

public interface QNMicrophoneEventListener {
    void onError(int errorCode, String message);
}
