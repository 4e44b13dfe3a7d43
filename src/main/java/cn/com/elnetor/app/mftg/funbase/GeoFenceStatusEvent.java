/*
 * Carries a geofence status code and its text to EventBus subscribers; both are set once in the
 * constructor, and only getters follow.
 */
package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: state of the play-area geofence.
 */
public class GeoFenceStatusEvent {

    public int status;
    public String content;

    public GeoFenceStatusEvent(int status, String content) {
        this.status = status;
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }
}
