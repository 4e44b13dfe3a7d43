/*
 * Holds one trip point as read from the server, together with the map marker drawn for it. The
 * coordinates are plain doubles. vLatitude, vLongitude, gps and unbind are boxed, so null stands
 * for a missing value and must be checked before unboxing.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import com.amap.api.maps.model.Marker;

/**
 * One point (location task) of a user-made trip, as the server returns it.
 */
public class SpotPointBean {

    /**
     * Boxed, so getId can return null; check it before unboxing to int.
     */
    private Integer id;
    private int seq;
    private String title;
    private double laititude;
    private double longtitude;
    private Double vLatitude;
    private Double vLongitude;
    private Boolean gps;
    private Boolean unbind;
    /**
     * Marked transient, so Java serialization and Gson skip it. It holds the live map object for
     * this point rather than server data, and stays null until setMarker is called.
     */
    private transient Marker marker;

    public Integer getId() {
        return id;
    }

    public int getSeq() {
        return seq;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLaititude() {
        return laititude;
    }

    public void setLaititude(double laititude) {
        this.laititude = laititude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public Double getVLatitude() {
        return vLatitude;
    }

    public void setVLatitude(Double vLatitude) {
        this.vLatitude = vLatitude;
    }

    public Double getVLongitude() {
        return vLongitude;
    }

    public void setVLongitude(Double vLongitude) {
        this.vLongitude = vLongitude;
    }

    public Boolean getGps() {
        return gps;
    }

    public void setGps(Boolean gps) {
        this.gps = gps;
    }

    public Boolean getUnbind() {
        return unbind;
    }

    public void setUnbind(Boolean unbind) {
        this.unbind = unbind;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
