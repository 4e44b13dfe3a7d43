package cn.com.elnetor.app.mftg.cathchmore.funbase;

import cn.com.elnetor.app.mftg.funbase.TripBean;

/**
 * EventBus event: a trip was picked to be played.
 */
public class SelectTripBean {

    public TripBean trip;

    public SelectTripBean(TripBean trip) {
        this.trip = trip;
    }

    public TripBean getTrip() {
        return trip;
    }
}
