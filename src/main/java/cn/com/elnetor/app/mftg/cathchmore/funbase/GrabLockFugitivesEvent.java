/*
 * Carries a lock-fugitives message: the trip and team ids at the top, plus an actiondata block.
 * That block holds the action name, fugitive and tracker totals, a winner string, and the fugitive
 * before and after the change, each with its trackers. The nested beans are plain holders. Every
 * getter returns the field itself, so a list taken from one is the same list the event holds, and
 * changes to it show through.
 */
package cn.com.elnetor.app.mftg.cathchmore.funbase;

import java.util.List;

/**
 * EventBus event from the trace message channel (actiondata.action manyFugitives lockfugitives). Field names are the JSON keys.
 */
public class GrabLockFugitivesEvent {

    public int tripid;
    public int teamid;
    public ActiondataBean actiondata;

    public static class ActiondataBean {

        public String action;
        /**
         * Totals as sent with the message; nothing here checks them against the lengths of the
         * tracker lists.
         */
        public int allFugitiveNum;
        public int allTrackerNum;
        /**
         * Kept as a raw string with no setter, so it is only filled from outside or by writing the
         * public field.
         */
        public String winnerObj;
        /**
         * Fugitive side before the change; its trackers carry a user id as well as an avatar.
         */
        public OldFugitiveBean oldFugitive;
        /**
         * Fugitive side after the change; its trackers carry only an avatar, so trackers listed
         * here have no id to match against the old list.
         */
        public NewFugitiveBean newFugitive;

        public static class OldFugitiveBean {

            public int userid;
            public List<TrackerListBean> trackerList;

            public static class TrackerListBean {

                public int userid;
                public String avatar;

                public int getUserid() {
                    return userid;
                }

                public String getAvatar() {
                    return avatar;
                }
            }

            public int getUserid() {
                return userid;
            }

            public List<TrackerListBean> getTrackerList() {
                return trackerList;
            }
        }

        public static class NewFugitiveBean {

            public int userid;
            public List<TrackerListBeanX> trackerList;

            public static class TrackerListBeanX {

                public String avatar;

                public String getAvatar() {
                    return avatar;
                }
            }

            public int getUserid() {
                return userid;
            }

            public List<TrackerListBeanX> getTrackerList() {
                return trackerList;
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

        public OldFugitiveBean getOldFugitive() {
            return oldFugitive;
        }

        public NewFugitiveBean getNewFugitive() {
            return newFugitive;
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
