/*
 * Carries one TraceTeamTripSummary as an event object. The constructor stores the given reference,
 * possibly null, and the getter returns that same reference.
 */
package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: a new trace team-trip summary.
 */
public class TraceTeamTripSummaryEventBus {

    public TraceTeamTripSummary traceTeamTripSummary;

    public TraceTeamTripSummaryEventBus(TraceTeamTripSummary traceTeamTripSummary) {
        this.traceTeamTripSummary = traceTeamTripSummary;
    }

    public TraceTeamTripSummary getTraceTeamTripSummary() {
        return traceTeamTripSummary;
    }
}
