package cn.com.elnetor.app.mftg.cathchmore.funbase;

import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceActionEvent;

/**
 * EventBus event from the trace message channel (actiondata.action manyFugitives tracecatchuser); its fields are TraceActionEvent's.
 */
public class GrabTraceCatchUserEvent extends TraceActionEvent {
}
