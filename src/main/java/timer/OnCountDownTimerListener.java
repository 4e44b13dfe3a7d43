/*
 * Receives CountdownTimer's ticks with the time left, its finish and its cancel.
 */
package timer;

public interface OnCountDownTimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();

    void onCancel();
}
