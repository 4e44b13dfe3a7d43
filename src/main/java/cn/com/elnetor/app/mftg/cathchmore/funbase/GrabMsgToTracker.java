package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * EventBus event from the trace message channel (actiondata.action manyFugitives msgtotracker). Field names are the JSON keys.
 */
public class GrabMsgToTracker {

    public int tripid;
    public int teamid;

    public int getTripid() {
        return tripid;
    }

    public int getTeamid() {
        return teamid;
    }
}
