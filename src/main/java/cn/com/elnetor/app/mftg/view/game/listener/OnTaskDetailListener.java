/*
 * A single callback that signals that a task's timer has started.
 */
package cn.com.elnetor.app.mftg.view.game.listener;

public interface OnTaskDetailListener {

    void onTimerStart();
}
