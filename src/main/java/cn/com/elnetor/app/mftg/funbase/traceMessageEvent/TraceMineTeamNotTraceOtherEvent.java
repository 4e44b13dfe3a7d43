package cn.com.elnetor.app.mftg.funbase.traceMessageEvent;

/**
 * EventBus event from the trace message channel, one-fugitive trace (action tracemine_team_not_trace_other). Field names are the JSON keys.
 */
public class TraceMineTeamNotTraceOtherEvent {

    public int tripid;
    public int teamid;

    public int getTripid() {
        return tripid;
    }

    public int getTeamid() {
        return teamid;
    }
}
