/*
 * Holds one fugitive's map entry. The identity values (user id, name, oid, avatar) are fixed by
 * the constructors and have no setters. Status, the offline flag and the coordinates can be
 * changed in place through setters as updates arrive.
 */
package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * A fugitive's state on the map: status (0 running, 1 caught, 2 escaped, 3-7 out), offline flag,
 * catch point.
 */
public class GrabFugitiveMapStatus {

    private int userId;
    private String name;
    private String oid;
    private String avatar;
    private int fugitiveStatus;
    private boolean offline;
    private double lat;
    private double lon;

    /**
     * Leaves lat and lon at 0.0 and offline at false, so an entry built here reads as lying at
     * 0.0, 0.0 until setLat and setLon are called.
     */
    public GrabFugitiveMapStatus(int userId, String name, String oid, String avatar, int fugitiveStatus) {
        this.userId = userId;
        this.name = name;
        this.oid = oid;
        this.avatar = avatar;
        this.fugitiveStatus = fugitiveStatus;
    }

    /**
     * Delegates the identity and status fields to the five-argument constructor, then sets the
     * point; offline still starts false.
     */
    public GrabFugitiveMapStatus(int userId, String name, String oid, String avatar, int fugitiveStatus, double lat, double lon) {
        this(userId, name, oid, avatar, fugitiveStatus);
        this.lat = lat;
        this.lon = lon;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getOid() {
        return oid;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getFugitiveStatus() {
        return fugitiveStatus;
    }

    public void setFugitiveStatus(int fugitiveStatus) {
        this.fugitiveStatus = fugitiveStatus;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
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
}
