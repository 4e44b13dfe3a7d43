/*
 * Carries a trace-mine message: trip and team ids plus an actiondata block. That block holds the
 * action name, fugitive and tracker totals, a winner string, the mine and the trackers linked to
 * it. Setters exist only for the top-level fields, action and the totals. Nested beans are read
 * through getters over public fields, and getTrackerList returns the held list itself.
 */
package cn.com.elnetor.app.mftg.cathchmore.funbase;

import java.util.List;

/**
 * EventBus event from the trace message channel (actiondata.action manyFugitives tracemine). Field names are the JSON keys.
 */
public class GrabTraceMineEvent {

    public int tripid;
    public int teamid;
    public ActiondataBean actiondata;

    public static class ActiondataBean {

        public String action;
        public int allFugitiveNum;
        public int allTrackerNum;
        /**
         * Raw string without a setter; it is set only by writing the public field or by whatever
         * fills the event.
         */
        public String winnerObj;
        public MineBean mine;
        public List<TrackerListBean> trackerList;

        public static class MineBean {

            public String equipId;
            /**
             * Coordinates are strings here, unlike the doubles in GrabUseMineTraceMine's mine, so
             * a caller must parse them and handle a null or malformed value itself.
             */
            public String lat;
            public String lon;

            public String getEquipId() {
                return equipId;
            }

            public String getLat() {
                return lat;
            }

            public String getLon() {
                return lon;
            }
        }

        /**
         * One tracker with its identity and its position as doubles; a tracker whose position was
         * never set reads 0.0, 0.0.
         */
        public static class TrackerListBean {

            public int userid;
            public String username;
            public String avatar;
            public String oid;
            public double lat;
            public double lon;

            public int getUserid() {
                return userid;
            }

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getOid() {
                return oid;
            }

            public double getLat() {
                return lat;
            }

            public double getLon() {
                return lon;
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

        public MineBean getMine() {
            return mine;
        }

        public List<TrackerListBean> getTrackerList() {
            return trackerList;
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
