/*
 * Countdown on the main looper, driven by one Runnable that is reposted each interval; start,
 * pause, resume, stop and cancel change the running flag and the millisLeft value that the
 * Runnable reads.
 */
package timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Countdown that can be paused and resumed. Ticks and the finish run on the main thread.
 */
public class CountdownTimer {

    private final long interval;
    private long millisLeft;
    private final long millisTotal;
    private boolean running;
    private OnCountDownTimerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Time is subtracted before reporting: 3000 by 1000 gives onTick(2000), onTick(1000),
            // then onFinish; neither the total nor 0 is ever ticked.
            millisLeft -= interval;
            // A total that is not a multiple of the interval finishes late: 2500 by 1000 ticks
            // 1500, then 500, then finishes 3000 ms after start.
            if (millisLeft <= 0) {
                millisLeft = 0;
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(millisLeft);
            }
            handler.postDelayed(this, interval);
        }
    };

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        millisTotal = millisInFuture;
        millisLeft = millisInFuture;
        interval = countDownInterval;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(tick);
        millisLeft = millisTotal;
        running = true;
        handler.postDelayed(tick, interval);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        // Ignored while running or once finished; after stop it continues from the full total.
        if (running || millisLeft <= 0) {
            return;
        }
        running = true;
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
        millisLeft = millisTotal;
    }

    /**
     * Unlike stop, this keeps millisLeft, so resume carries on from there.
     */
    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
