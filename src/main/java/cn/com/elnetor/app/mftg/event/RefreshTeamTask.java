/*
 * Deferred call to EventDetailAty.refreshTeam, posted 500 ms after the team panel opens.
 */
package cn.com.elnetor.app.mftg.event;

class RefreshTeamTask implements Runnable {
    final EventDetailAty activity;

    RefreshTeamTask(EventDetailAty aty) {
        activity = aty;
    }

    @Override
    public void run() {
        activity.refreshTeam();
    }
}
