/*
 * Holds one static MediaPlayer for the whole app. play resets it and loads the named asset, which
 * cuts off any sound still playing, and stop halts and resets it. Unlike PageLeaveTracker it does
 * not loop, and errors are only printed.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Plays one mp3 from the assets at a time (background music and effects).
 */
public class SoundPlayer2 {

    private static MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Exposes the shared player, so callers can add listeners or query it directly.
     */
    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static void play(Context context, String assetName) {
        try {
            mediaPlayer.reset();
            AssetFileDescriptor fd = context.getAssets().openFd(assetName);
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
