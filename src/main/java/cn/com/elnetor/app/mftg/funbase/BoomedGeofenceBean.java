package cn.com.elnetor.app.mftg.funbase;

/**
 * A geofence that has already been triggered, kept in table BOOMED_GEOFENCE_BEAN under its custom id.
 */
public class BoomedGeofenceBean {

    public String customId;

    public String getCustomId() {
        return customId;
    }
}
