/*
 * Carries the detector's end and cooling values to EventBus subscribers as strings. This class
 * does not parse them, so each subscriber must read their format itself.
 */
package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: new detector timers.
 */
public class SetDetectEvent {

    public String detectOver;
    public String detectCooling;

    public SetDetectEvent(String detectOver, String detectCooling) {
        this.detectOver = detectOver;
        this.detectCooling = detectCooling;
    }

    public String getDetectOver() {
        return detectOver;
    }

    public String getDetectCooling() {
        return detectCooling;
    }
}
