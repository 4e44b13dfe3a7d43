/*
 * Mirrors the banner reply: a flag saying whether the share banner shows, and a list of banner
 * entries, each with an image URL, mini-program user name, path and type.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.util.List;

/**
 * Reply of the WeChat mini-program banner. Field names are the JSON keys.
 */
public class AdBannerBean {

    public boolean wxShowShareBanner;
    public List<Data> data;

    /**
     * One banner entry; it has only getters, but its fields are public and can still be written
     * directly.
     */
    public static class Data {

        public String wxImgUrl;
        public String wxAppUserName;
        public String wxPath;
        public int wxType;

        public String getWxImgUrl() {
            return wxImgUrl;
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

    public boolean isWxShowShareBanner() {
        return wxShowShareBanner;
    }

    public List<Data> getData() {
        return data;
    }
}
