package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: the network came or went.
 */
public class NetChangeEvent {

    public boolean available;

    public NetChangeEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
