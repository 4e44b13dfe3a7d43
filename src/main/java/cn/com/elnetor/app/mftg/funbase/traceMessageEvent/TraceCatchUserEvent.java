package cn.com.elnetor.app.mftg.funbase.traceMessageEvent;

/**
 * EventBus event from the trace message channel, one-fugitive trace (action tracecatchuser); its fields are TraceActionEvent's.
 */
public class TraceCatchUserEvent extends TraceActionEvent {
}
