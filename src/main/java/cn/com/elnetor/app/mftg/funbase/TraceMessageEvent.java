package cn.com.elnetor.app.mftg.funbase;

/**
 * A chase message for the log of GrabTraceActivity: trip, team, action name and the raw message
 * JSON as content.
 */
public class TraceMessageEvent {

    private long tripid;
    private long teamid;
    private String action;
    private String content;

    public TraceMessageEvent(long tripid, long teamid, String action, String content) {
        this.tripid = tripid;
        this.teamid = teamid;
        this.action = action;
        this.content = content;
    }

    public long getTripid() {
        return tripid;
    }

    public long getTeamid() {
        return teamid;
    }

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }
}
