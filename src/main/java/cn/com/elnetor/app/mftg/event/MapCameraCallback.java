/*
 * Camera callback for TaskPlayer's fit-to-anchors move: only a finished move runs hideMapPanels,
 * and a cancelled move is ignored.
 */
package cn.com.elnetor.app.mftg.event;

import com.amap.api.maps.AMap;

class MapCameraCallback implements AMap.CancelableCallback {
    final TaskPlayer taskPlayer;
    public void onCancel() {
    }

    public void onFinish() {
        this.taskPlayer.hideMapPanels();
    }

   MapCameraCallback(TaskPlayer taskPlayer) {
        this.taskPlayer = taskPlayer;
    }
}
