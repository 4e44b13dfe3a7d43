package cn.com.elnetor.app.mftg.funbase.traceMessageEvent;

/**
 * EventBus event from the trace message channel, one-fugitive trace (action breakrule); its fields are TraceActionEvent's.
 */
public class BreakRuleEvent extends TraceActionEvent {
}
