/*
 * Mirrors the fugitive list reply so a JSON mapper can fill it by field name: a status code and a
 * list of fugitives. Each fugitive carries its id, name, avatar, oid, status, hidden flag and its
 * own list of trackers with their coordinates. Only getters exist, so the rest of the code can
 * read a parsed reply but not change it.
 */
package cn.com.elnetor.app.mftg.cathchmore.funbase;

import java.util.List;

/**
 * Reply of the fugitive list request. Field names are the JSON keys.
 */
public class fugitiveBean {

    private int code;
    /**
     * Nothing initialises this list, so it stays null when the reply has no data key; check before
     * iterating.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int userid;
        private String username;
        private String avatar;
        private String oid;
        private int status;
        private boolean isHide;
        private List<TrackerListBean> trackerList;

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

        public int getStatus() {
            return status;
        }

        public boolean isIsHide() {
            return isHide;
        }

        public List<TrackerListBean> getTrackerList() {
            return trackerList;
        }

        public static class TrackerListBean {
            private int userid;
            private String avatar;
            private String username;
            private String oid;
            /**
             * Latitude and longitude arrive as strings and must be parsed before any numeric use;
             * a missing key leaves them null.
             */
            private String lat;
            private String lon;

            public int getUserid() {
                return userid;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getUsername() {
                return username;
            }

            public String getOid() {
                return oid;
            }

            public String getLat() {
                return lat;
            }

            public String getLon() {
                return lon;
            }
        }
    }
}
