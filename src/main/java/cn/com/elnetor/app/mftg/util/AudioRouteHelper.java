/*
 * Switches the device's audio output between Bluetooth SCO, earpiece and speaker through
 * AudioManager, and chooses one from what is connected. No state is kept; each call looks up
 * AudioManager again.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioRouteHelper {
    public static void enableBluetoothSco(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Communication mode is set before SCO starts and the speaker is turned off, so voice goes
        // to the headset link.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        audioManager.setSpeakerphoneOn(false);
    }
    public static void enableEarpiece(Context context) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        // MODE_IN_COMMUNICATION exists from API 11 (Honeycomb); older releases fall back to
        // MODE_IN_CALL. This path does not stop SCO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    public static void enableSpeaker(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // This undoes the SCO start done by enableBluetoothSco before the speaker is switched on.
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true); // 开启扬声器
    }

    /**
     * A wired headset takes priority over Bluetooth A2DP, and the speaker is used when neither is
     * present. The wired case goes through enableEarpiece, which only turns the speaker off and
     * sets the mode.
     */
    public static void autoSelectRoute(Context context) {
        if (isWiredHeadsetConnected(context)) {
            enableEarpiece(context);
        } else if (isBluetoothA2dpConnected(context)) {
            enableBluetoothSco(context);
        } else {
            enableSpeaker(context);
        }
    }

    public static boolean isWiredHeadsetConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return  audioManager.isWiredHeadsetOn();
    }

    public static boolean isBluetoothA2dpConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isBluetoothA2dpOn();
    }
}
