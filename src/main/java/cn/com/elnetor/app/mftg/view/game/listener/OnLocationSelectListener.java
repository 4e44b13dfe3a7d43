/*
 * Callbacks for location tasks: querying pager visibility, clicking a task's details, selecting a
 * location task or its compass, and asking for help with a code.
 */
package cn.com.elnetor.app.mftg.view.game.listener;

import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;

public interface OnLocationSelectListener {


    boolean getLocationPagerVisibility();
    /**
     * 点击任务详情
     */
    void onDetailClicked(boolean tag);

    void onLocationSelected(LocationTaskBean locationTask);
    void onCompassClicked(LocationTaskBean locationTask);
    void needHelp(int code);
}
