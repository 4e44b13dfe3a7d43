/*
 * Carries the jammer's hide-end and hide-cooling values to EventBus subscribers as strings, both
 * set once in the constructor.
 */
package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: new jammer timers.
 */
public class SetJammerEvent {

    public String hideOver;
    public String hideCooling;

    public SetJammerEvent(String hideOver, String hideCooling) {
        this.hideOver = hideOver;
        this.hideCooling = hideCooling;
    }

    public String getHideOver() {
        return hideOver;
    }

    public String getHideCooling() {
        return hideCooling;
    }
}
