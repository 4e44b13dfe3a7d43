/*
 * Mirrors the badge-list JSON reply for Gson: a status code, the collection percentage and one
 * Data entry per badge. Data and DataDTO.BadgeDTO share the name, image, count, judgeGet and date
 * fields. Data adds a source text, while BadgeDTO adds three wx fields. The reply's data list is
 * typed as Data, so Gson fills Data objects from it, not BadgeDTO.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.util.Date;
import java.util.List;

/**
 * Reply of the badge list: the badges and the collection progress in percent. Field names are the JSON keys.
 */
public class MyBadgeBean {

    public int code;
    /**
     * Taken as the server sends it; this class does not clamp it to 0..100.
     */
    public int process;
    /**
     * Stays null when the reply has no data key, so readers of getData() must handle null as well
     * as empty.
     */
    public List<Data> data;

    public static class Data {

        public String name;
        public String img;
        public int nums;
        public int judgeGet;
        public Date createDate;
        public String source;

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public int getNums() {
            return nums;
        }

        public int getJudgeGet() {
            return judgeGet;
        }

        public Date getCreateDate() {
            return createDate;
        }

        public String getSource() {
            return source;
        }
    }

    /**
     * DataDTO has no fields of its own; it only groups BadgeDTO.
     */
    public static class DataDTO {

        public static class BadgeDTO {

            public String name;
            public String img;
            public int nums;
            public int judgeGet;
            public Date createDate;
            public String wxAppUserName;
            public String wxPath;
            /**
             * An int that Gson fills from a JSON number; it stays 0 when the key is absent.
             */
            public int wxType;

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }

            public int getNums() {
                return nums;
            }

            public int getJudgeGet() {
                return judgeGet;
            }

            public Date getCreateDate() {
                return createDate;
            }

            public String getWxAppUserName() {
                return wxAppUserName;
            }

            public String getWxPath() {
                return wxPath;
            }

            public int getWxType() {
                return wxType;
            }
        }
    }

    public int getCode() {
        return code;
    }

    public int getProcess() {
        return process;
    }

    public List<Data> getData() {
        return data;
    }
}
