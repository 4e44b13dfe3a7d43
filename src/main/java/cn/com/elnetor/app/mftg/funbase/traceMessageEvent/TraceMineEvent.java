/*
 * Body of a trace-channel message for the tracemine action: trip and team ids, then action data
 * with player totals, the winner, an equipment id and the trackers involved. Unlike
 * TraceActionEvent it has no single fugitive or tracker; trackers is a list, so one message can
 * name several. Missing keys leave their defaults: 0 for numbers and null for strings and the
 * list.
 */
package cn.com.elnetor.app.mftg.funbase.traceMessageEvent;

import java.util.List;

/**
 * EventBus event from the trace message channel, one-fugitive trace (action tracemine). Field names are the JSON keys.
 */
public class TraceMineEvent {

    public int tripid;
    public int teamid;
    public ActiondataBean actiondata;

    public static class ActiondataBean {

        public String action;
        public int allFugitiveNum;
        public int allTrackerNum;
        public String winnerObj;
        /**
         * A string even though the other ids here are ints, so compare it as text.
         */
        public String equipId;
        /**
         * Null when the JSON has no trackers key, which is not the same as an empty list; check
         * for both before iterating.
         */
        public List<TrackersBean> trackers;

        /**
         * One tracker's id, avatar, oid and name, readable through getters only.
         */
        public static class TrackersBean {

            public int userid;
            public String avatar;
            public String oid;
            public String username;

            public int getUserid() {
                return userid;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getOid() {
                return oid;
            }

            public String getUsername() {
                return username;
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

        public List<TrackersBean> getTrackers() {
            return trackers;
        }

        public String getEquipId() {
            return equipId;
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
