package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: state of a full-screen video.
 */
public class VideoStateEvent {

    public static final String dialogEquipVideoComplete = "dialogEquipVideoComplete";

    public String state;

    public VideoStateEvent(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
