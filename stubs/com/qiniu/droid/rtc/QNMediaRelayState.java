// Stand-in for Qiniu RTC's QNMediaRelayState.
package com.qiniu.droid.rtc;

public enum QNMediaRelayState {
    SUCCESS, STOPPED, INVALID_TOKEN, NO_ROOM, ROOM_CLOSED, PLAYER_EXISTED, UNKNOWN
}
