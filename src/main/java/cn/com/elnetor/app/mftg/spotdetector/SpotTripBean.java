/*
 * Holds one trip as read from the server: title, platform, sharing and map settings, update time
 * and a nested display Config. Only the title has a setter; every other value is read-only through
 * its getter.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import java.util.Date;

/**
 * One user-made trip (trip model), as the server returns it.
 */
public class SpotTripBean {

    private int id;
    private String title;
    private int platform;
    private boolean canIntoBase;
    private String share_to_eaccount;
    private int mapStyle;
    private String mapImage;
    private String ossUrl;
    private Date updateDate;
    /**
     * Not initialised here, so it stays null unless filled in; check it before reading its flags.
     */
    private Config config;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPlatform() {
        return platform;
    }

    public boolean isCanIntoBase() {
        return canIntoBase;
    }

    public String getShare_to_eaccount() {
        return share_to_eaccount;
    }

    public int getMapStyle() {
        return mapStyle;
    }

    public String getMapImage() {
        return mapImage;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Two display flags for the trip's map, both false unless set.
     */
    public static class Config {
        private boolean showPoi;
        private boolean textOverLayer;

        public boolean isShowPoi() {
            return showPoi;
        }

        public boolean isTextOverLayer() {
            return textOverLayer;
        }
    }
}
