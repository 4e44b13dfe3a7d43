/*
 * Groups result data per team for display: a title, a team id, the fugitive rows for that team and
 * an optional list of tracker images. All fields are private with plain getters and setters, so a
 * block is built by calling setters after the no-argument constructor. Both lists stay null until
 * set. The row type has the fields of a fugitive in the finish reply plus maxTeamTrackers and oid,
 * which that reply's fugitive entries do not carry.
 */
package cn.com.elnetor.app.mftg.cathchmore.funbase;

import java.util.List;

/**
 * A team block of the results list: its fugitives and, in infect mode, its trackers.
 */
public class GrabTraceFinishBean {

    private String title;
    /**
     * A long, like the team id in the finish reply, so it can be copied across without narrowing.
     */
    private long teamId;
    private List<ChildBean> childBeanList;
    /**
     * Left null unless setTrackerBeanList is called; getTrackerBeanList then returns null, not an
     * empty list.
     */
    private List<TrackerBean> trackerBeanList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public List<ChildBean> getChildBeanList() {
        return childBeanList;
    }

    public void setChildBeanList(List<ChildBean> childBeanList) {
        this.childBeanList = childBeanList;
    }

    public List<TrackerBean> getTrackerBeanList() {
        return trackerBeanList;
    }

    public void setTrackerBeanList(List<TrackerBean> trackerBeanList) {
        this.trackerBeanList = trackerBeanList;
    }

    /**
     * One fugitive row: who it is, its status, how many trackers it has against the team maximum,
     * and who caught it.
     */
    public static class ChildBean {
        private String image;
        private String name;
        private int userId;
        private int status;
        private int countTrackers;
        private int maxTeamTrackers;
        /**
         * Catcher id, name and image are independent fields; nothing ties them together or clears
         * them when status changes.
         */
        private int catchUserId;
        private String catchName;
        private String catchImage;
        private String oid;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getCountTrackers() {
            return countTrackers;
        }

        public void setCountTrackers(int countTrackers) {
            this.countTrackers = countTrackers;
        }

        public int getMaxTeamTrackers() {
            return maxTeamTrackers;
        }

        public void setMaxTeamTrackers(int maxTeamTrackers) {
            this.maxTeamTrackers = maxTeamTrackers;
        }

        public int getCatchUserId() {
            return catchUserId;
        }

        public void setCatchUserId(int catchUserId) {
            this.catchUserId = catchUserId;
        }

        public String getCatchName() {
            return catchName;
        }

        public void setCatchName(String catchName) {
            this.catchName = catchName;
        }

        public String getCatchImage() {
            return catchImage;
        }

        public void setCatchImage(String catchImage) {
            this.catchImage = catchImage;
        }

        public String getOid() {
            return oid;
        }

        public void setOid(String oid) {
            this.oid = oid;
        }
    }

    /**
     * Holds just an image for one tracker in the block's tracker row.
     */
    public static class TrackerBean {
        private String image;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
