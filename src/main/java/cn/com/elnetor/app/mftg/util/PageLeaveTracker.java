/*
 * Keeps one static, looping MediaPlayer shared by all callers. play replaces whatever the player
 * held with the named asset, and pause and onLeave halt it in place. stop ends it and resets it to
 * idle so the next play can set a new source. Any error is printed and swallowed, leaving the
 * player silent.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * A second asset player, for a looping sound beside SoundPlayer2 (the radar's loading loop). A
 * page that leaves the foreground pauses it (pause / onLeave).
 */
public class PageLeaveTracker {

    private static MediaPlayer mediaPlayer = new MediaPlayer();

    public static void play(Context context, String assetName) {
        try {
            // reset returns the shared player to idle from any state, which setDataSource
            // requires.
            mediaPlayer.reset();
            AssetFileDescriptor fd = context.getAssets().openFd(assetName);
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pause() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onLeave() {
        pause();
    }

    public static void stop() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
