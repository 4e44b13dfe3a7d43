/*
 * Callbacks from a map view for permission checks, delayed job scheduling, trip end, clue changes,
 * refresh completion and timer updates.
 */
package cn.com.elnetor.app.mftg.view.game.listener;

public interface OnMapFragmentListener {
    void requestCheckPermission();
    void scheduleJob(long timeDelay);
    void onTripFinished(int code);
    void onClueChange();
    void onRefreshDataFinished();
    void onTimer(long hour);
}
