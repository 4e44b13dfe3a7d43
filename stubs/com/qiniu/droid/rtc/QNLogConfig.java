// Stand-in for Qiniu RTC's QNLogConfig.
package com.qiniu.droid.rtc;

import android.content.Context;

public class QNLogConfig {
    public QNLogConfig(Context context, QNLogLevel level) {
    }
}
