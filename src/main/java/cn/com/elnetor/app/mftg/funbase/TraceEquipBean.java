/*
 * Mirrors the team-equipment JSON reply for Gson: a status code and one DataBean per equipment
 * item. Each item carries both a text type and an int type, both an id and an equipId, and a count
 * kept as a string, all as the server sends them. This class converts none of them.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.util.List;

/**
 * Reply of the team equipment list of a trace trip. Field names are the JSON keys.
 */
public class TraceEquipBean {

    public int code;
    /**
     * Null when the reply has no data key.
     */
    public List<DataBean> data;

    public static class DataBean {

        public long id;
        public int equipId;
        public String type;
        public int intType;
        public String name;
        public String image;
        public String coverImg;
        public String description;
        public String content;
        /**
         * A string, so a reader must parse it before doing arithmetic with it.
         */
        public String count;
        /**
         * Both flags stay false when the JSON lacks them.
         */
        public boolean active;
        public boolean canExchange;

        public long getId() {
            return id;
        }

        public int getEquipId() {
            return equipId;
        }

        public String getType() {
            return type;
        }

        public int getIntType() {
            return intType;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public String getDescription() {
            return description;
        }

        public String getContent() {
            return content;
        }

        public String getCount() {
            return count;
        }

        public boolean getActive() {
            return active;
        }

        public boolean getCanExchange() {
            return canExchange;
        }
    }

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }
}
