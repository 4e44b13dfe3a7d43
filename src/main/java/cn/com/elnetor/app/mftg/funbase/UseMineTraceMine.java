package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event from the trace message channel (action useminetracemine).
 */
public class UseMineTraceMine {

    public int tripid;
    public int teamid;

    public int getTripid() {
        return tripid;
    }

    public int getTeamid() {
        return teamid;
    }
}
