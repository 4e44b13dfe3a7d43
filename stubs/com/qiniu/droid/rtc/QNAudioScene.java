// Stand-in for Qiniu RTC's QNAudioScene.
package com.qiniu.droid.rtc;

public enum QNAudioScene {
    DEFAULT, VOICE_CHAT, SOUND_EQUALIZE
}
