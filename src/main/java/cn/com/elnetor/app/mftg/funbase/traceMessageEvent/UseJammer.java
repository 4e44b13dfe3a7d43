/*
 * A fugitive's jammer use as stored per user: trip, team, action, start time, a show type, and the
 * hide cooling and hide over values as strings. It is a plain mutable record; every field has a
 * getter and a setter, and no method checks or derives anything.
 */
package cn.com.elnetor.app.mftg.funbase.traceMessageEvent;

/**
 * A fugitive's jammer use, kept per user (table USE_JAMMER). Field names are the JSON keys.
 */
public class UseJammer {

    /**
     * Boxed, so id and userid can be null, unlike tripid and teamid, which read 0 when unset.
     */
    public Long id;
    public Long userid;
    public String username;
    public long tripid;
    public long teamid;
    public String action;
    /**
     * A plain long; its unit and clock are whatever the code that fills it uses, as nothing here
     * converts it.
     */
    public long startTime;
    public String hideCooling;
    public String hideOver;
    public int showType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getTripid() {
        return tripid;
    }

    public void setTripid(long tripid) {
        this.tripid = tripid;
    }

    public long getTeamid() {
        return teamid;
    }

    public void setTeamid(long teamid) {
        this.teamid = teamid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getHideCooling() {
        return hideCooling;
    }

    public void setHideCooling(String hideCooling) {
        this.hideCooling = hideCooling;
    }

    public String getHideOver() {
        return hideOver;
    }

    public void setHideOver(String hideOver) {
        this.hideOver = hideOver;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }
}
