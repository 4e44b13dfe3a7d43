package cn.com.elnetor.app.mftg.view.pickers.listeners;

import cn.com.elnetor.app.mftg.view.pickers.entity.City;
import cn.com.elnetor.app.mftg.view.pickers.entity.County;
import cn.com.elnetor.app.mftg.view.pickers.entity.Province;

public interface OnLinkageListener {

    /**
     * county is null when the county column is hidden.
     */
    void onAddressPicked(Province province, City city, County county);
}
