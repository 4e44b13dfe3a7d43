/*
 * Mirrors the skill-badge-wall JSON reply for Gson: a status code and one Data entry per badge,
 * each with name, image, description, count, judgeGet and date. The fields are public with getters
 * only, and Gson fills them by reflection.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.util.Date;
import java.util.List;

/**
 * Reply of the skill badge wall. Field names are the JSON keys.
 */
public class SkillWallBean {

    public int code;
    /**
     * Null when the reply has no data key.
     */
    public List<Data> data;

    public int getCode() {
        return code;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        public String name;
        public String img;
        public String description;
        public int nums;
        public int judgeGet;
        public Date createDate;

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getDescription() {
            return description;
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
    }
}
