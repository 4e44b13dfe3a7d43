/*
 * Event object holding one mutable int, appearMode; the class itself gives the value no range or
 * meaning.
 */
package cn.com.elnetor.app.mftg.view.plot;

public class PlotFinishOrNoPlotEvent {
    private int appearMode;

    public PlotFinishOrNoPlotEvent(int appearMode) {
        this.appearMode = appearMode;
    }

    public int getAppearMode() {
        return appearMode;
    }

    public void setAppearMode(int appearMode) {
        this.appearMode = appearMode;
    }
}
