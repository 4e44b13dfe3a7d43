// Stand-in for Qiniu RTC's QNLogLevel.
package com.qiniu.droid.rtc;

public enum QNLogLevel {
    VERBOSE, INFO, WARNING, ERROR, NONE
}
