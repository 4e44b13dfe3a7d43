package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * EventBus event from the trace message channel (actiondata.action gameend). Field names are the JSON keys.
 */
public class GameEndBean {

    public Integer tripid;
    public int teamid;

    public Integer getTripid() {
        return tripid;
    }

    public int getTeamid() {
        return teamid;
    }
}
