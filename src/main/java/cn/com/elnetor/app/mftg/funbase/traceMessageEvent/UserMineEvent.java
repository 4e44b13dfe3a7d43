/*
 * Holds one event record with the same leader, team and trip fields as UseJammerEvent. Its nested
 * ActiondataBean carries different details: an equipment id, lat and lon as text, the acting
 * user's id and name, an action string and oid. Both classes are plain mutable beans with no logic
 * or validation, filled through their setters and read through their getters.
 */
package cn.com.elnetor.app.mftg.funbase.traceMessageEvent;

public class UserMineEvent {

    private int leaderid;
    private String leadername;
    private int teamid;
    private String teamname;
    private int tripid;
    /**
     * Null until setActiondata is called, so guard before reading equipment or position data.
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
     * Static nested class, so instances need no enclosing UserMineEvent.
     */
    public static class ActiondataBean {

        /**
         * equipId is text while userid is an int, so the two ids are compared and stored
         * differently.
         */
        private String equipId;
        /**
         * Coordinates are kept as Strings. A caller needing numbers must convert them, and
         * Double.parseDouble would throw on null or non-numeric text.
         */
        private String lat;
        private String lon;
        private int userid;
        private String username;
        private String action;
        private String oid;

        public String getEquipId() {
            return equipId;
        }

        public void setEquipId(String equipId) {
            this.equipId = equipId;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLon() {
            return lon;
        }

        public void setLon(String lon) {
            this.lon = lon;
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

        public String getOid() {
            return oid;
        }

        public void setOid(String oid) {
            this.oid = oid;
        }
    }
}
