/*
 * Callbacks for a trip list: opening a trip's details or compass, selecting a trip, and starting
 * the game.
 */
package cn.com.elnetor.app.mftg.view.game.listener;

import cn.com.elnetor.app.mftg.funbase.TripBean;

public interface OnCommonTripSelectListener {

    void onTripDetail(TripBean tripBean);
    void onCompassClicked(TripBean tripBean);
    void onTripSelect(TripBean tripBean);
    void onStartGame();

}
