package cn.com.elnetor.app.mftg.funbase.traceMessageEvent;

/**
 * EventBus event from the trace message channel, one-fugitive trace (action tracefinishscape); its fields are TraceActionEvent's.
 */
public class TraceFinishScapeEvent extends TraceActionEvent {
}
