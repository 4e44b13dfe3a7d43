// Stand-in for Qiniu RTC's QNConnectionState.
package com.qiniu.droid.rtc;

public enum QNConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED, RECONNECTING, RECONNECTED
}
