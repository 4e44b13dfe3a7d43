// Stand-in for Qiniu RTC's QNRTCSetting.
package com.qiniu.droid.rtc;

public class QNRTCSetting {

    public QNRTCSetting setAudioScene(QNAudioScene audioScene) {
        return this;
    }
}
