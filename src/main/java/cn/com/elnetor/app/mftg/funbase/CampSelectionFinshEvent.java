package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: a side was chosen in a trace trip (1 fugitive, 2 tracker).
 */
public class CampSelectionFinshEvent {

    public int type;

    public CampSelectionFinshEvent(int type) {
        this.type = type;
    }
}
