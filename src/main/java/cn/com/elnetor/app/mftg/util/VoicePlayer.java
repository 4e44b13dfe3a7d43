/*
 * Uses a fresh MediaPlayer per clip: play releases the old one, prepares the new one
 * asynchronously and starts it once ready. The released and finished flags let pause, resume and
 * callers tell a stopped player from one that reached its end or failed to load.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one voice clip from a URL or file, with pause and resume.
 */
public class VoicePlayer {

    private MediaPlayer mediaPlayer;
    private boolean released;
    private boolean finished;

    public void play(Context context, String url) {
        // release sets released, so both flags are reset right after it for the new clip.
        release();
        released = false;
        finished = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finished = true;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            // Returns at once; playback begins in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Marks the clip as done so resume will not start a player that never got a source.
            finished = true;
        }
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && !released && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (mediaPlayer != null && !released && !finished && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isFinished() {
        return finished;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Set even when there is no player, so isReleased is true before the first play.
        released = true;
    }
}
