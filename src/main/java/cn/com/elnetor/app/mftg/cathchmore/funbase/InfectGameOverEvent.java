package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * EventBus event: the infection game is over.
 */
public class InfectGameOverEvent {

    public int traceType;
    public String winnerObj;

    public int getTraceType() {
        return traceType;
    }

    public String getWinnerObj() {
        return winnerObj;
    }
}
