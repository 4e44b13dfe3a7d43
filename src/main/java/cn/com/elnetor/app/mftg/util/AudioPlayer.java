/*
 * Wraps one MediaPlayer that plays audio from a URI on the music stream. load resets the player
 * and prepares the new source asynchronously. onPrepared then starts playback by itself, and
 * onCompletion sets the flag read by isCompleted. release stops and frees the player and clears
 * the field; after that only play and release check for null.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    public MediaPlayer mediaPlayer;
    private boolean isPrepared = false;
    private boolean isCompleted = false;

    public AudioPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //注册一个监听器
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
    }

    public boolean isCompleted(){
        return isCompleted;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void load(Context context, String uriString) {
        try {
            Uri uri = Uri.parse(uriString);
            // Cleared before the reset so a new source never reports the previous track's
            // completion; if any step throws, the error is only printed and nothing plays.
            isCompleted = false;
            //注意重置
            mediaPlayer.reset();
            // 设置数据源
            mediaPlayer.setDataSource(context, uri);
            // 准备播放
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            try {
                // stop is tried first, and an IllegalStateException from a player in the wrong
                // state is logged so that release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e("mediaPlayer", "stop", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isCompleted = true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        // 准备好自动开始播放
        play();
    }

}
