/*
 * Parsed reply for one finished group: a code and, under data, a description, the group's
 * fugitives and its trackers. Each tracker carries the fugitives it caught, in the same
 * FugitivesDTO shape. The class has only getters, so instances come from parsing.
 */
package cn.com.elnetor.app.mftg.cathchmore.funbase;

import java.util.List;

/**
 * Reply of the finished-team request: my group's fugitives and trackers with whom each caught.
 * Field names are the JSON keys.
 */
public class GameOverGroupBean {

    private int code;
    private DataDTO data;

    public int getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private String des;
        /**
         * Either list is null if it was never set, so check it before iterating.
         */
        private List<FugitivesDTO> fugitives;
        private List<TrackersDTO> trackers;

        public String getDes() {
            return des;
        }

        public List<FugitivesDTO> getFugitives() {
            return fugitives;
        }

        public List<TrackersDTO> getTrackers() {
            return trackers;
        }

        public static class FugitivesDTO {
            /**
             * userId is an Integer and can be null, while status is an int; unboxing a null id
             * throws NullPointerException.
             */
            private Integer userId;
            private String name;
            private String image;
            private String oid;
            private int status;
            private String spendTime;

            public Integer getUserId() {
                return userId;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public String getOid() {
                return oid;
            }

            public int getStatus() {
                return status;
            }

            public String getSpendTime() {
                return spendTime;
            }
        }

        public static class TrackersDTO {
            private Integer userId;
            private String name;
            private String image;
            private String oid;
            /**
             * Reuses FugitivesDTO, so each caught entry also carries status and spendTime fields.
             */
            private List<FugitivesDTO> catches;

            public Integer getUserId() {
                return userId;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public String getOid() {
                return oid;
            }

            public List<FugitivesDTO> getCatches() {
                return catches;
            }
        }
    }
}
