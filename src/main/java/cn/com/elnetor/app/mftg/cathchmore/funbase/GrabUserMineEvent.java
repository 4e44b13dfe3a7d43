/*
 * Carries a use-mine message: trip and team ids plus an actiondata block with the action name,
 * fugitive and tracker totals, a winner string, the fugitive entry and the mine. Setters exist
 * only for the top-level fields, action and the totals; nested beans are read through getters over
 * public fields.
 */
package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * EventBus event from the trace message channel (actiondata.action manyFugitives usemine). Field names are the JSON keys.
 */
public class GrabUserMineEvent {

    public int tripid;
    public int teamid;
    public ActiondataBean actiondata;

    public static class ActiondataBean {

        public String action;
        public int allFugitiveNum;
        public int allTrackerNum;
        public String winnerObj;
        /**
         * Both nested beans stay null unless filled; check them before calling their getters.
         */
        public FugitiveBean fugitive;
        public MineBean mine;

        /**
         * The fugitive is given by oid and display name only, with no int user id, so lookups
         * keyed by user id can't use it directly.
         */
        public static class FugitiveBean {

            public String oid;
            public String username;

            public String getOid() {
                return oid;
            }

            public String getUsername() {
                return username;
            }
        }

        public static class MineBean {

            public String equipId;
            /**
             * String coordinates, as in GrabTraceMineEvent's mine; callers must parse them and
             * handle null.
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

        public FugitiveBean getFugitive() {
            return fugitive;
        }

        public MineBean getMine() {
            return mine;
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
