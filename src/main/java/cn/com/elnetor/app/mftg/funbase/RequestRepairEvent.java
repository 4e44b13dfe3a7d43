package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: ask the server to repair the tracker hit by a mine.
 */
public class RequestRepairEvent {

    public String customId;

    public RequestRepairEvent(String customId) {
        this.customId = customId;
    }

    public String getCustomId() {
        return customId;
    }
}
