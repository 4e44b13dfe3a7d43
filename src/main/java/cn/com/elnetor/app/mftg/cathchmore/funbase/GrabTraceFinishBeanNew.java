/*
 * Models the finish reply as a result code plus one entry per team, each with its fugitives and
 * their outcome. The class offers getters only, with no setters or value constructor. Its private
 * fields can therefore only be filled by code that writes fields directly, such as a
 * reflection-based JSON reader; otherwise code stays 0 and data stays null.
 */
package cn.com.elnetor.app.mftg.cathchmore.funbase;

import java.util.List;

/**
 * Reply of the trip finish request: each team and its fugitives. Field names are the JSON keys.
 */
public class GrabTraceFinishBeanNew {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private long teamId;
        private String teamName;
        private int myType;
        /**
         * The three times are kept as unparsed strings; any comparison or formatting needs parsing
         * by the caller.
         */
        private String endTime;
        private String cTime;
        private String saftyTime;
        private List<FugitivesBean> fugitives;

        public long getTeamId() {
            return teamId;
        }

        public String getTeamName() {
            return teamName;
        }

        public int getMyType() {
            return myType;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getCTime() {
            return cTime;
        }

        public String getSaftyTime() {
            return saftyTime;
        }

        public List<FugitivesBean> getFugitives() {
            return fugitives;
        }

        /**
         * Per-fugitive outcome; unlike GrabTraceFinishBean.ChildBean, it has no oid or team
         * tracker maximum.
         */
        public static class FugitivesBean {
            private int userId;
            private String name;
            private String image;
            private int status;
            private int countTrackers;
            private int catchUserId;
            private String catchName;
            private String catchImage;

            public int getUserId() {
                return userId;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public int getStatus() {
                return status;
            }

            public int getCountTrackers() {
                return countTrackers;
            }

            public int getCatchUserId() {
                return catchUserId;
            }

            public String getCatchName() {
                return catchName;
            }

            public String getCatchImage() {
                return catchImage;
            }
        }
    }
}
