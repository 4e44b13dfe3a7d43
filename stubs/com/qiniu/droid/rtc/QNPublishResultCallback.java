// Stand-in for Qiniu RTC's QNPublishResultCallback.
package com.qiniu.droid.rtc;

public interface QNPublishResultCallback {
    void onPublished();

    void onError(int errorCode, String errorMessage);
}
