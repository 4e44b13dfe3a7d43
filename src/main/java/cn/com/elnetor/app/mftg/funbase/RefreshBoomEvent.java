package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event without data.
 */
public class RefreshBoomEvent {
}
