/*
 * Holds a latitude, a longitude and a name, set in the constructor. There are no setters, but the
 * fields are public and can still be written directly.
 */
package cn.com.elnetor.app.mftg.funbase;

/**
 * A named map point (start or end of a navigation).
 */
public class TTLocationBean {

    public double latitude;
    public double longitude;
    public String name;

    public TTLocationBean(double latitude, double longitude, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }
}
