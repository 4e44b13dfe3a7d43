package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: state of the finish-video upload.
 */
public class CloudEvent {

    public boolean success;
    public String url;
    public int type;

    public CloudEvent(boolean success, String url, int type) {
        this.success = success;
        this.url = url;
        this.type = type;
    }
}
