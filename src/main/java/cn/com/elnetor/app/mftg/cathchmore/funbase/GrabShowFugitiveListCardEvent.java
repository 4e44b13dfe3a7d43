package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * EventBus event: show the fugitive card list at the given tracker or fugitive.
 */
public class GrabShowFugitiveListCardEvent {

    public long lockTrackerId;

    public GrabShowFugitiveListCardEvent(long lockTrackerId) {
        this.lockTrackerId = lockTrackerId;
    }

    public long getLockTrackerId() {
        return lockTrackerId;
    }
}
