/*
 * Callbacks for choosing a task, and for reporting a finished location with its game result text
 * and karma value.
 */
package cn.com.elnetor.app.mftg.view.game.listener;

import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;

public interface OnTaskSelectListener {
    void onTaskSelected(TaskBean taskBean);
    void onLocationFinished(LocationTaskBean locationTaskBean, String gameResult, int resultKarma);

}
