/*
 * Holds one shared SoundPool of sound effects keyed by small integer order numbers, together with
 * the device vibrator. getInstance builds the single instance on its first call and loads every
 * sound up front. The play methods look up the pool's sound ID by order and play it once, and
 * playSoundQuiet and vibrate add a short vibration. release tears down the pool and vibrator and
 * clears the instance, so the next getInstance call builds a new one.
 */
package cn.com.elnetor.app.mftg.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseIntArray;

import cn.com.elnetor.app.mftg.R;

import java.util.Random;

/**音效管理器*/
public class SoundManager {

    /**
     * volatile so that the double-checked lock in getInstance sees a fully built instance.
     */
    private static volatile SoundManager instance;
    
    private SoundPool soundPool;
    private SparseIntArray soundMap;
    private AudioManager audioManager;
    private Context context;
    private Vibrator vibrator;
    /**
     * Must match the order keys 44 to 49 put in loadSounds.
     */
    private final int[] guangzhuSoundIds = {44, 45, 46, 47, 48, 49};
    private final Random random = new Random();
    private SoundManager(Context context) {
        // Only the application context is kept; the argument itself is used only during
        // construction.
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // At most five streams play at once.
        soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        soundMap = new SparseIntArray();
        loadSounds(context);
        initVibrator();

    }
    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null) {
                    // Later calls ignore their context argument and return this instance.
                    instance = new SoundManager(context);
                }
            }
        }
        return instance;
    }
    private void initVibrator() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    private void loadSounds(Context context) {
        // SoundPool.load is asynchronous, so a sound played right after construction may not be
        // ready yet; each stored value is the pool's sound ID for that order.
        soundMap.put(1, soundPool.load(context, R.raw.button_click, 1));
        soundMap.put(2, soundPool.load(context, R.raw.keji, 1));
        soundMap.put(3, soundPool.load(context, R.raw.soul, 1));
        soundMap.put(4, soundPool.load(context, R.raw.didi, 1));
        soundMap.put(5, soundPool.load(context, R.raw.radar_load, 1));
        soundMap.put(6, soundPool.load(context, R.raw.button_click_inner, 1));
        soundMap.put(7, soundPool.load(context, R.raw.put_mine, 1));
        soundMap.put(8, soundPool.load(context, R.raw.radar_sound, 1));
        soundMap.put(9, soundPool.load(context, R.raw.new_tracker_add, 1));
        soundMap.put(10, soundPool.load(context, R.raw.scan_grid_sound, 1));
        soundMap.put(11, soundPool.load(context, R.raw.receive_job, 1));
        soundMap.put(12, soundPool.load(context, R.raw.explosion, 1));
        soundMap.put(13, soundPool.load(context, R.raw.boom_guzhang, 1));
        soundMap.put(14, soundPool.load(context, R.raw.detected, 1));
        soundMap.put(15, soundPool.load(context, R.raw.metal, -1));
        soundMap.put(16, soundPool.load(context, R.raw.equip_sound, -1));
        soundMap.put(17, soundPool.load(context, R.raw.repair_sound, -1));
        soundMap.put(18, soundPool.load(context, R.raw.hide_visibility, -1));
        soundMap.put(19, soundPool.load(context, R.raw.put_package, -1));
        soundMap.put(20, soundPool.load(context, R.raw.equip_make_sound, -1));
        soundMap.put(21, soundPool.load(context, R.raw.out_game_fence, -1));
        soundMap.put(22, soundPool.load(context, R.raw.task_click, -1));
        soundMap.put(23, soundPool.load(context, R.raw.task_success, -1));
        soundMap.put(24, soundPool.load(context, R.raw.task_fail, -1));
        soundMap.put(25, soundPool.load(context, R.raw.task_lock, -1));
        soundMap.put(26, soundPool.load(context, R.raw.synthetic, -1));
        soundMap.put(27, soundPool.load(context, R.raw.reward, -1));
        soundMap.put(28, soundPool.load(context, R.raw.bubble, -1));
        soundMap.put(29, soundPool.load(context, R.raw.sou, -1));
        soundMap.put(30, soundPool.load(context, R.raw.openchest, -1));
        soundMap.put(31, soundPool.load(context, R.raw.count_down, -1));
        soundMap.put(32, soundPool.load(context, R.raw.badge_roation, -1));
        soundMap.put(33, soundPool.load(context, R.raw.light_guang, -1));
        soundMap.put(34, soundPool.load(context, R.raw.gaizhang, -1));
        soundMap.put(35, soundPool.load(context, R.raw.go_task_lists, -1));
        soundMap.put(36, soundPool.load(context, R.raw.load_task_list, -1));
        soundMap.put(37, soundPool.load(context, R.raw.aside_new_message, -1));
        soundMap.put(38, soundPool.load(context, R.raw.asiede_click, -1));
        // Order 39 is never put, so SparseIntArray.get returns 0 for it, as it does for any other
        // unknown order.
        soundMap.put(40, soundPool.load(context, R.raw.go_task_detail, -1));
        soundMap.put(41, soundPool.load(context, R.raw.task_complete_sound, -1));
        soundMap.put(42, soundPool.load(context, R.raw.aside_wuxiandian, -1));
        soundMap.put(43, soundPool.load(context, R.raw.new_tasl_show, -1));

        soundMap.put(44, soundPool.load(context, R.raw.guangzhu_sound01, -1));
        soundMap.put(45, soundPool.load(context, R.raw.guangzhu_sound02, -1));
        soundMap.put(46, soundPool.load(context, R.raw.guangzhu_sound03, -1));
        soundMap.put(47, soundPool.load(context, R.raw.guangzhu_sound04, -1));
        soundMap.put(48, soundPool.load(context, R.raw.guangzhu_sound05, -1));
        soundMap.put(49, soundPool.load(context, R.raw.guangzhu_sound06, -1));
    }


    /**
     * 暂停播放并取消震动
     * */
    public void pause() {
        if (soundPool != null) {
            // Pauses every stream this pool is currently playing.
            soundPool.autoPause();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public void playRandomGuangzhu() {
        // nextInt gives 0 to 5, so each of keys 44 to 49 is equally likely.
        int index = random.nextInt(guangzhuSoundIds.length);
        int soundId = guangzhuSoundIds[index];
        playSoundId(soundId);
    }

    public void playSound(int order) {
        if (soundMap != null) {
            // The arguments are left and right volume, priority 0, loop 0 for a single play, and
            // rate 1 for normal speed.
            soundPool.play(soundMap.get(order), 1, 1, 00, 0, 1);
        }
    }
    public void playSoundQuiet(int order) {
        if (soundMap != null) {
            // Half volume on both channels, followed by a 1 ms vibration.
            soundPool.play(soundMap.get(order), 0.5f, 0.5f, 00, 0, 1);
            vibrate(1);
        }
    }

    public void playSoundId(int order) {
        if (soundMap != null) {
            soundPool.play(soundMap.get(order), 1, 1, 00, 0, 1);
        }
    }

    public void playSoundPair() {
        // Plays orders 2 and 3 together, taking two of the five streams.
        soundPool.play(soundMap.get(2), 1, 1, 00, 0, 1);
        soundPool.play(soundMap.get(3), 1, 1, 00, 0, 1);

    }

    /**
     * 释放资源
     */
    public void release() {
        // Cleared first, so the next getInstance call constructs and loads a fresh manager.
        instance = null;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }


    /**
     * 发起震动
     */
    public void vibrate(long milliseconds){
        if (vibrator==null) {
            // Recreated here because release sets the vibrator to null.
            initVibrator();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 兼容Android 8.0及以上版本
            VibrationEffect effect = VibrationEffect.createOneShot(milliseconds, 10);
            vibrator.vibrate(effect);
        } else {
            // 兼容Android 8.0以下版本
            vibrator.vibrate(milliseconds);
        }
    }

}
