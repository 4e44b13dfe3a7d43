/*
 * Carries a repair message: trip and team ids plus an actiondata block with the action name,
 * fugitive and tracker totals, a winner string and the tracker concerned. Only the top-level
 * fields, action and the totals have setters; the tracker bean is read through its getter.
 */
package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * EventBus event from the trace message channel (actiondata.action manyFugitives repair). Field names are the JSON keys.
 */
public class GrabTraceRepairEvent {

    public int tripid;
    public int teamid;
    public ActiondataBean actiondata;

    public static class ActiondataBean {

        public String action;
        public int allFugitiveNum;
        public int allTrackerNum;
        public String winnerObj;
        /**
         * Null unless filled; callers reading getTracker().getUserid() must check it first, or
         * they get a NullPointerException.
         */
        public TrackerBean tracker;

        public static class TrackerBean {

            /**
             * The tracker is named only by user id, so its name or avatar must come from
             * elsewhere.
             */
            public int userid;

            public int getUserid() {
                return userid;
            }
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public int getAllFugitiveNum() {
            return allFugitiveNum;
        }

        public void setAllFugitiveNum(int allFugitiveNum) {
            this.allFugitiveNum = allFugitiveNum;
        }

        public int getAllTrackerNum() {
            return allTrackerNum;
        }

        public void setAllTrackerNum(int allTrackerNum) {
            this.allTrackerNum = allTrackerNum;
        }

        public String getWinnerObj() {
            return winnerObj;
        }

        public TrackerBean getTracker() {
            return tracker;
        }
    }

    public int getTripid() {
        return tripid;
    }

    public void setTripid(int tripid) {
        this.tripid = tripid;
    }

    public int getTeamid() {
        return teamid;
    }

    public void setTeamid(int teamid) {
        this.teamid = teamid;
    }

    public ActiondataBean getActiondata() {
        return actiondata;
    }

    public void setActiondata(ActiondataBean actiondata) {
        this.actiondata = actiondata;
    }
}
