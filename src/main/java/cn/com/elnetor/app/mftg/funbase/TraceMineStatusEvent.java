package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: a tracker stepped on or left a mine.
 */
public class TraceMineStatusEvent {

    public boolean updateLocation;

    public TraceMineStatusEvent(boolean updateLocation) {
        this.updateLocation = updateLocation;
    }

    public boolean isUpdateLocation() {
        return updateLocation;
    }
}
