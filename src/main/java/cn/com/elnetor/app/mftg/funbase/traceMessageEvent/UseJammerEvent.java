/*
 * Holds one event record for a team: the leader's id and name, the team's id and name, a trip id,
 * and a nested action payload. Both the outer class and ActiondataBean are plain mutable beans
 * with no logic. They have an implicit no-arg constructor, and each value is read and written only
 * through its getter and setter. Nothing is validated or converted, so any parsing of the text
 * fields is left to whoever reads them.
 */
package cn.com.elnetor.app.mftg.funbase.traceMessageEvent;

public class UseJammerEvent {

    /**
     * The int ids default to 0 and the String fields to null until their setters run, so an id
     * that was never set reads the same as an id of 0.
     */
    private int leaderid;
    private String leadername;
    private int teamid;
    private String teamname;
    private int tripid;
    /**
     * Null until setActiondata is called, so read its fields only after a null check.
     */
    private ActiondataBean actiondata;

    public int getLeaderid() {
        return leaderid;
    }

    public void setLeaderid(int leaderid) {
        this.leaderid = leaderid;
    }

    public String getLeadername() {
        return leadername;
    }

    public void setLeadername(String leadername) {
        this.leadername = leadername;
    }

    public int getTeamid() {
        return teamid;
    }

    public void setTeamid(int teamid) {
        this.teamid = teamid;
    }

    public String getTeamname() {
        return teamname;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    public int getTripid() {
        return tripid;
    }

    public void setTripid(int tripid) {
        this.tripid = tripid;
    }

    public ActiondataBean getActiondata() {
        return actiondata;
    }

    public void setActiondata(ActiondataBean actiondata) {
        this.actiondata = actiondata;
    }

    /**
     * Static nested class, so it can be created and filled without an outer UseJammerEvent
     * instance.
     */
    public static class ActiondataBean {

        /**
         * hideCooling and hideOver are stored as text exactly as set, with no parsing into
         * numbers.
         */
        private String hideCooling;
        private String hideOver;
        private int userid;
        private String username;
        private String action;
        /**
         * A plain int, so it reads as 0 when never set.
         */
        private int showType;
        private String oid;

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

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public int getShowType() {
            return showType;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        public String getOid() {
            return oid;
        }

        public void setOid(String oid) {
            this.oid = oid;
        }

    }
}
