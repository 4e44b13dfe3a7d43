/*
 * Rates an ExoPlayer's network quality as GOOD, WEAK or BUFFERING and reports it to one
 * QualityListener, with bitrate in kbps and milliseconds buffered ahead of the playhead. start
 * installs a player listener that reports buffering at once, plus a poll on a main-looper handler
 * that classifies on a fixed interval. Both stay silent until the active flag is set after the
 * start delay, and stop removes both.
 */
package cn.com.elnetor.app.mftg.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class BufferMonitor {


    public enum NetworkQuality {
        GOOD, WEAK, BUFFERING
    }


    public interface QualityListener {
        void onQualityChanged(NetworkQuality quality, long bitrateKbps, long bufferedMs);
    }


    private final SimpleExoPlayer player;
    private final DefaultBandwidthMeter bandwidthMeter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pollTask;
    private boolean active = false;
    private QualityListener listener;
    private Player.Listener playerListener;


    public BufferMonitor(SimpleExoPlayer player, DefaultBandwidthMeter bandwidthMeter) {
        this.player = player;
        this.bandwidthMeter = bandwidthMeter;
    }


    private long getBufferedDuration() {
        return player.getBufferedPosition()- player.getCurrentPosition();
    }


    private long getBitrate() {
        long est = bandwidthMeter.getBitrateEstimate();
        // The meter's estimate is in bits per second; e.g. 2048000 gives 2000, and no estimate
        // gives 0.
        return est > 0 ? est / 1024 : 0; // → kbps

    }

    private void enableMonitoring() {
        active = true;

    }
    public void setListener(QualityListener listener) {
        this.listener = listener;
    }

    public void start(final long intervalMs, long startDelayMs) {
        // Nothing is reported until the delayed task sets active, although polling begins now.
        active = false;
        handler.postDelayed(() -> {
            enableMonitoring(); // 启动监控
        }, startDelayMs);


        // ✅ 主动监听卡顿：BUFFERING 状态立即触发
        if (playerListener != null) {
            // Drops the listener from an earlier start so buffering is not reported twice.
            player.removeListener(playerListener);
        }
        playerListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (!active || listener == null) return;
                // Nothing is reported in the player's idle and ended states.
                if (state == Player.STATE_BUFFERING&&player.getPlaybackState()!=Player.STATE_IDLE&&player.getPlaybackState()!=Player.STATE_ENDED) {
                    listener.onQualityChanged(NetworkQuality.BUFFERING, getBitrate(), getBufferedDuration());
                }
            }
        };
        player.addListener(playerListener);


        // ✅ 定时轮询兜底（码率/缓冲评估）
        pollTask = new Runnable() {
            @Override
            public void run() {
                int playbackState=player.getPlaybackState();
                if (active&&playbackState!=Player.STATE_IDLE&&playbackState!=Player.STATE_ENDED) {
                    long bitrate = getBitrate();
                    // Clamped at 0 in case the current position is past the buffered position.
                    long buffered = Math.max(getBufferedDuration(), 0);


                    // Bitrate 0 means no estimate, so it skips the first WEAK test but still meets
                    // bitrate < 300; e.g. 0 kbps with 1000 ms buffered is WEAK and with 5000 ms is
                    // GOOD, while 250 kbps with 1000 ms is WEAK.
                    NetworkQuality quality =
                            playbackState == Player.STATE_BUFFERING ? NetworkQuality.BUFFERING :
                                    (bitrate > 0 && bitrate < 200) ? NetworkQuality.WEAK :
                                            (buffered < 1500 && bitrate < 300) ? NetworkQuality.WEAK :
                                                    NetworkQuality.GOOD;


                    if (listener != null) {
                        listener.onQualityChanged(quality, bitrate, buffered);
                    }
                }
                // Reschedules itself even while inactive or idle, so polling goes on until stop
                // removes it.
                handler.postDelayed(this, intervalMs);

            }
        };
        handler.post(pollTask);
    }


    public void stop() {
        if (pollTask != null) {
            handler.removeCallbacks(pollTask);
        }
        if (playerListener != null) {
            player.removeListener(playerListener);
            playerListener = null;
        }
        active = false;
    }
}
