/*
 * Plays one short raw sound through a process-wide SoundPool singleton. getInstance builds it on
 * first use with double-checked locking on a volatile field. The first context passed in must be
 * an Activity, because the constructor casts it to send volume keys to the music stream. release
 * stops the last stream, frees the pool and clears the singleton, so the next getInstance builds a
 * new one.
 */
package cn.com.elnetor.app.mftg.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.com.elnetor.app.mftg.R;

public class SoundPlayer {

    private Context context;
    private SoundPool soundPool;
    private int streamId;


    private int soundId;
    private volatile static SoundPlayer instance;

    private SoundPlayer(Context context) {
        this.context = context.getApplicationContext();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // SoundPool loads asynchronously, so a play call made before loading finishes may produce
        // no sound.
        soundId = soundPool.load(this.context, R.raw.didi, 1);
    }

    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer(context);
                }
            }
        }
        return instance;
    }

    private void startPlayback() {
        streamId = soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    public void play() {
        startPlayback();
    }

    public void release() {
        if (this.soundPool != null) {
            this.soundPool.stop(streamId);
            this.soundPool.release();
        }
        if (instance != null) {
            instance = null;
        }

    }
}
