package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: state of the message connection, as text.
 */
public class SocketConnectionEvent {

    public String status;

    public SocketConnectionEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
