// Stand-in for Qiniu RTC's QNCustomMessage.
package com.qiniu.droid.rtc;

public class QNCustomMessage {
}
