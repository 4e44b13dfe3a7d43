/*
 * Lets a caller get the current list of clue tasks on demand.
 */
package cn.com.elnetor.app.mftg.view.game.listener;

import cn.com.elnetor.app.mftg.funbase.TaskBean;

import java.util.List;

public interface OnRequestClueInfoListener {
    List<TaskBean> requestClueInfo();
}
