package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: a geofence message to list.
 */
public class GeofenceStatusEventBus {

    public String content;

    public GeofenceStatusEventBus(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
