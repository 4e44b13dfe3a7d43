package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: the AR support check for a trip is done (flag 0 supported, 1-3 not, 4 needs the check screen).
 */
public class CheckARIsSupportEvent {

    public int flag;
    public int from;
    public TripBean tripBean;

    public CheckARIsSupportEvent(int flag, TripBean tripBean) {
        this.flag = flag;
        this.tripBean = tripBean;
    }

    public CheckARIsSupportEvent(int flag, int from, TripBean tripBean) {
        this.flag = flag;
        this.from = from;
        this.tripBean = tripBean;
    }

    public int getFlag() {
        return flag;
    }

    public int getFrom() {
        return from;
    }

    public TripBean getTripBean() {
        return tripBean;
    }
}
