/*
 * Holds the data for a game-over review in nested mutable holders: one Mapinfo with a map image,
 * an int map style code and its own Config, plus a list of Anchors, each with a position, icon
 * settings and a list of Tasks. The classes have no-argument construction only, so every field is
 * filled through setters and starts at null, 0, 0.0 or false. Nothing here validates, derives or
 * cross-checks values; getters return exactly what was last set. Unlike the package's Parcelable
 * Config, these classes have no parcel support, and their ids are primitive ints, so a missing
 * value reads as 0 rather than null.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.util.List;

public class GameOverReviewBean {

    private Mapinfo mapinfo;
    /**
     * Stays null until setAnchors is called; getAnchors returns the stored list itself, so a
     * caller's changes to that list are seen here.
     */
    private List<Anchors> anchors;

    public Mapinfo getMapinfo() {
        return mapinfo;
    }

    public void setMapinfo(Mapinfo mapinfo) {
        this.mapinfo = mapinfo;
    }

    public List<Anchors> getAnchors() {
        return anchors;
    }

    public void setAnchors(List<Anchors> anchors) {
        this.anchors = anchors;
    }

    public static class Mapinfo {

        /**
         * Inside Mapinfo, the simple name Config resolves to the nested Mapinfo.Config, not to the
         * package-level Parcelable Config.
         */
        private Config config;
        private String mapImage;
        private int mapStype;

        public Config getConfig() {
            return config;
        }

        public void setConfig(Config config) {
            this.config = config;
        }

        public String getMapImage() {
            return mapImage;
        }

        public void setMapImage(String mapImage) {
            this.mapImage = mapImage;
        }

        public int getMapStype() {
            return mapStype;
        }

        public void setMapStype(int mapStype) {
            this.mapStype = mapStype;
        }

        /**
         * Mirrors most of the package-level Config fields and adds finishShowHeadVideoUrl and
         * tripModelId. Its ids and largestZoom are ints, so an unset value reads as 0, not null.
         */
        public static class Config {

            private String finishShowHeadVideoUrl;
            private int id;
            private int largestZoom;
            private boolean permitNav;
            private String scoreIcon;
            /**
             * These booleans default to false here, whereas the package-level Config defaults
             * showDirection, showDistance and permitNav to true.
             */
            private boolean showDirection;
            private boolean showDistance;
            private boolean showMe;
            private boolean showPoi;
            private String showRegion;
            private boolean stopLarge;
            private boolean textOverLayer;
            private int tripModelId;

            public String getFinishShowHeadVideoUrl() {
                return finishShowHeadVideoUrl;
            }

            public void setFinishShowHeadVideoUrl(String finishShowHeadVideoUrl) {
                this.finishShowHeadVideoUrl = finishShowHeadVideoUrl;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getLargestZoom() {
                return largestZoom;
            }

            public void setLargestZoom(int largestZoom) {
                this.largestZoom = largestZoom;
            }

            public boolean isPermitNav() {
                return permitNav;
            }

            public void setPermitNav(boolean permitNav) {
                this.permitNav = permitNav;
            }

            public String getScoreIcon() {
                return scoreIcon;
            }

            public void setScoreIcon(String scoreIcon) {
                this.scoreIcon = scoreIcon;
            }

            public boolean isShowDirection() {
                return showDirection;
            }

            public void setShowDirection(boolean showDirection) {
                this.showDirection = showDirection;
            }

            public boolean isShowDistance() {
                return showDistance;
            }

            public void setShowDistance(boolean showDistance) {
                this.showDistance = showDistance;
            }

            public boolean isShowMe() {
                return showMe;
            }

            public void setShowMe(boolean showMe) {
                this.showMe = showMe;
            }

            public boolean isShowPoi() {
                return showPoi;
            }

            public void setShowPoi(boolean showPoi) {
                this.showPoi = showPoi;
            }

            public String getShowRegion() {
                return showRegion;
            }

            public void setShowRegion(String showRegion) {
                this.showRegion = showRegion;
            }

            public boolean isStopLarge() {
                return stopLarge;
            }

            public void setStopLarge(boolean stopLarge) {
                this.stopLarge = stopLarge;
            }

            public boolean isTextOverLayer() {
                return textOverLayer;
            }

            public void setTextOverLayer(boolean textOverLayer) {
                this.textOverLayer = textOverLayer;
            }

            public int getTripModelId() {
                return tripModelId;
            }

            public void setTripModelId(int tripModelId) {
                this.tripModelId = tripModelId;
            }
        }
    }


    /**
     * One positioned entry with icon settings and its own list of tasks; lat and lon are doubles
     * that read as 0.0 until set.
     */
    public static class Anchors {

        private boolean anchorCenter;
        /**
         * The field is named isGps, and its accessors are isGps() and setGps().
         */
        private boolean isGps;
        private String icon;
        private int iconShow;
        private double lat;
        private double lon;
        private int ltId;
        private int size;
        /**
         * Null until setTasks is called; the getter returns the stored list itself.
         */
        private List<Tasks> tasks;

        public boolean isAnchorCenter() {
            return anchorCenter;
        }

        public void setAnchorCenter(boolean anchorCenter) {
            this.anchorCenter = anchorCenter;
        }

        public boolean isGps() {
            return isGps;
        }

        public void setGps(boolean gps) {
            isGps = gps;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getIconShow() {
            return iconShow;
        }

        public void setIconShow(int iconShow) {
            this.iconShow = iconShow;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public int getLtId() {
            return ltId;
        }

        public void setLtId(int ltId) {
            this.ltId = ltId;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public List<Tasks> getTasks() {
            return tasks;
        }

        public void setTasks(List<Tasks> tasks) {
            this.tasks = tasks;
        }

        /**
         * One task record with its own coordinates, URLs, type string and user id.
         */
        public static class Tasks {

            private String arViewUrl;
            /**
             * The creation date is held as a String here, not as a Date, and it is not parsed
             * anywhere in this class.
             */
            private String createDate;
            private double lat;
            private double lon;
            private String preViewUrl;
            /**
             * taskId and userId are ints that read as 0 when unset.
             */
            private int taskId;
            private String taskType;
            private String url;
            private int userId;

            public String getArViewUrl() {
                return arViewUrl;
            }

            public void setArViewUrl(String arViewUrl) {
                this.arViewUrl = arViewUrl;
            }

            public String getCreateDate() {
                return createDate;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLon() {
                return lon;
            }

            public void setLon(double lon) {
                this.lon = lon;
            }

            public String getPreViewUrl() {
                return preViewUrl;
            }

            public void setPreViewUrl(String preViewUrl) {
                this.preViewUrl = preViewUrl;
            }

            public int getTaskId() {
                return taskId;
            }

            public void setTaskId(int taskId) {
                this.taskId = taskId;
            }

            public String getTaskType() {
                return taskType;
            }

            public void setTaskType(String taskType) {
                this.taskType = taskType;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }
        }
    }
}
