/*
 * A download callback for a task marker icon. When a download succeeds, it finds each marker whose
 * pending icon URL ends in the downloaded file's name, applies the icon, and drops that marker
 * from markerIconUrls.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import cn.com.elnetor.app.mftg.util.DownloadManager3;

import com.amap.api.maps.model.Marker;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

class MarkerDownloadCallback implements DownloadManager3.DownloadCallback {
    final MapFragment.TaskMarker taskMarker;

    MarkerDownloadCallback(MapFragment.TaskMarker taskMarker) {
        this.taskMarker = taskMarker;
    }

    @Override
    public void onDownloadSuccess(File file) {
        // The work is posted to the map view so the markers are changed on the UI thread.
        taskMarker.fragment.mapView.post(() -> {
            Iterator<Map.Entry<Marker, String>> it = taskMarker.fragment.markerIconUrls.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Marker, String> entry = it.next();
                // Takes the text after the last slash, so ".../icons/a.png" gives "a.png".
                String name = entry.getValue().substring(entry.getValue().lastIndexOf("/") + 1);   //文件名
                if (name.equals(file.getName())) {
                    taskMarker.applyIcon(entry.getKey());
                    // Removing through the iterator lets the loop go on over the remaining
                    // entries.
                    it.remove();
                }
            }

        });
    }

    @Override
    public void onDownloadFailed(Exception e) {

    }

    @Override
    public void onDownloading(int progress) {

    }
}
