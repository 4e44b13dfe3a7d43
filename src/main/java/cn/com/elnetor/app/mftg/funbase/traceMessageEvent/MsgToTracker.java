package cn.com.elnetor.app.mftg.funbase.traceMessageEvent;

/**
 * EventBus event from the trace message channel, one-fugitive trace (action msgtotracker). Field names are the JSON keys.
 */
public class MsgToTracker {

    public int tripid;
    public int teamid;

    public int getTripid() {
        return tripid;
    }

    public int getTeamid() {
        return teamid;
    }
}
