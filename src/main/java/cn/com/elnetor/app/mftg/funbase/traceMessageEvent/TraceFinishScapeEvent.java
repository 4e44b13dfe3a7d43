package cn.com.elnetor.app.mftg.funbase.traceMessageEvent;

/**
 * EventBus event from the trace message channel, one-fugitive trace (action tracefinishscape). Field names are the JSON keys.
 */
public class TraceFinishScapeEvent {

    public int tripid;
    public int teamid;
    public ActiondataBean actiondata;

    public static class ActiondataBean {

        public String action;
        public int allFugitiveNum;
        public int allTrackerNum;
        public String winnerObj;
        public String resultType;
        public String avatar;
        public String username;
        public String trackerAvatar;
        public String trackerUsername;
        public FugitiveBean fugitive;

        public static class FugitiveBean {

            public int userid;
            public String username;
            public String avatar;
            public String oid;
            public int status;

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

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getOid() {
                return oid;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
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

        public String getResultType() {
            return resultType;
        }

        public void setResultType(String resultType) {
            this.resultType = resultType;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getTrackerAvatar() {
            return trackerAvatar;
        }

        public void setTrackerAvatar(String trackerAvatar) {
            this.trackerAvatar = trackerAvatar;
        }

        public String getTrackerUsername() {
            return trackerUsername;
        }

        public void setTrackerUsername(String trackerUsername) {
            this.trackerUsername = trackerUsername;
        }

        public FugitiveBean getFugitive() {
            return fugitive;
        }

        public void setFugitive(FugitiveBean fugitive) {
            this.fugitive = fugitive;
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
