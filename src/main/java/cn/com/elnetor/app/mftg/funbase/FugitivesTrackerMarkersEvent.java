package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: show or hide the trackers' markers.
 */
public class FugitivesTrackerMarkersEvent {

    public boolean show;

    public FugitivesTrackerMarkersEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
