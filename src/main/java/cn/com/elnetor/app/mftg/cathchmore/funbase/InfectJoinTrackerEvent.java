package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * EventBus event: an infected fugitive joined the trackers.
 */
public class InfectJoinTrackerEvent {

    public String name;
    public String avatar;

    public InfectJoinTrackerEvent(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }
}
