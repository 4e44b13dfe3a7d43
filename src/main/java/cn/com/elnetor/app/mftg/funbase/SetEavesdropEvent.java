/*
 * Carries the eavesdrop end and cooling values as unparsed strings, plus a flag, to EventBus
 * subscribers.
 */
package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: new eavesdrop timers.
 */
public class SetEavesdropEvent {

    public String wiretapOver;
    public String wiretapCooling;
    /**
     * Set only by the constructor; isUseEavesdrop() returns it unchanged.
     */
    public boolean useEavesdrop;

    public SetEavesdropEvent(String wiretapOver, String wiretapCooling, boolean useEavesdrop) {
        this.wiretapOver = wiretapOver;
        this.wiretapCooling = wiretapCooling;
        this.useEavesdrop = useEavesdrop;
    }

    public String getWiretapOver() {
        return wiretapOver;
    }

    public String getWiretapCooling() {
        return wiretapCooling;
    }

    public boolean isUseEavesdrop() {
        return useEavesdrop;
    }
}
