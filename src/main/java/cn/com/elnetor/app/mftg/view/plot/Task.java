/*
 * Pairs a step kind from Type with a PlotBean. It is Serializable, so Java serialization of a Task
 * also needs its PlotBean to be serializable.
 */
package cn.com.elnetor.app.mftg.view.plot;

import java.io.Serializable;

public class Task implements Serializable {
    private Type type;
    private PlotBean plotBean;

    public Type getType() {
        return type;
    }


    public PlotBean getPlotBean() {
        return plotBean;
    }

    public Task(Type type, PlotBean plotBean) {
        this.type = type;
        this.plotBean = plotBean;
    }

    public enum Type {
        VIDEO, IMAGE, ASIDE, EQUIP, DIALOG, SCORE, COMPLETE_LOCATION, COMPLETE_TRIP;
    }

}
