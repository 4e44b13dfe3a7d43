/*
 * The shared JSON body of trace-channel result events; subclasses such as BreakRuleEvent add no
 * fields, so one Gson mapping serves them all. The top level names the trip and team. actiondata
 * holds the action, player totals, winner and outcome, plus the fugitive and tracker, both as
 * nested objects and as flat name and avatar fields. Any key missing from the JSON leaves its
 * default: 0 for numbers and null for strings and nested objects.
 */
package cn.com.elnetor.app.mftg.funbase.traceMessageEvent;

/**
 * The body the trace channel's result events share: trip, team and the action with its fugitive
 * and tracker, for both the one-fugitive and the many-fugitive chase. Field names are the JSON keys.
 */
public class TraceActionEvent {

    /**
     * These ids are int here but long in UseJammer and UserLocalData; comparing them widens the
     * int without loss.
     */
    public int tripid;
    public int teamid;
    /**
     * Null when the message carries no actiondata, in which case calling its getters throws.
     * Subscribers must check it first.
     */
    public ActiondataBean actiondata;

    public static class ActiondataBean {

        public String action;
        /**
         * Counts for the whole chase as sent by the server; 0 when the key is absent.
         */
        public int allFugitiveNum;
        public int allTrackerNum;
        /**
         * winnerObj and resultType are free strings from the server. Nothing here limits their
         * values, so compare them exactly as received.
         */
        public String winnerObj;
        public String resultType;
        /**
         * These top-level avatar and username fields are separate from fugitive.avatar and
         * fugitive.username, and nothing here keeps them equal.
         */
        public String avatar;
        public String username;
        /**
         * Flat copies of the tracker's name and avatar sit beside the nested tracker object;
         * nothing here keeps the two in step.
         */
        public String trackerAvatar;
        public String trackerUsername;
        public FugitiveBean fugitive;
        public TrackerBean tracker;

        /**
         * One fugitive's state: id, name, avatar, oid, a numeric status and a lat and lon
         * position. hideCooling and hideOver are kept as strings, the same way UseJammer stores
         * them.
         */
        public static class FugitiveBean {

            public int userid;
            public String username;
            public String avatar;
            public String oid;
            /**
             * status and a few other fields have setters. Because EventBus delivers the same event
             * object to every subscriber, a change made in place is seen by all the others.
             */
            public int status;
            /**
             * Both stay 0.0 when the JSON has no position, which cannot be told apart from a real
             * zero coordinate.
             */
            public double lat;
            public double lon;
            public String hideCooling;
            public String hideOver;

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

            public double getLat() {
                return lat;
            }

            public double getLon() {
                return lon;
            }

            public String getHideCooling() {
                return hideCooling;
            }

            public String getHideOver() {
                return hideOver;
            }
        }

        /**
         * The tracker side carries only identity fields, with no status or position, and offers
         * getters only.
         */
        public static class TrackerBean {

            public int userid;
            public String username;
            public String avatar;
            public String oid;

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
