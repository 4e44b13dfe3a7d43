package listener;

import cn.com.elnetor.app.mftg.funbase.TripBean;

/**
 * Told which trip was picked from a trip list.
 */
public interface TripSelectListener {

    void onTripSelect(TripBean tripBean);
}
