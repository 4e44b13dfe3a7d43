/*
 * A callback through which a compass view asks to navigate to a map coordinate.
 */
package cn.com.elnetor.app.mftg.view.game.listener;

import com.amap.api.maps.model.LatLng;

public interface OnCompassFragmentListener {
    /**
     * 请求导航到指定位置
     */
    void onRequestNavigation(LatLng position);
}
