/*
 * Runnable that downLoad queues on the IO pool. It holds the activity, paths, trip and team that
 * SkinDownloadListener needs once the download finishes. run() resolves the URL and starts the
 * DownloadManager3 download into dirPath/zipName.
 */
package cn.com.elnetor.app.mftg.activity;

import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DownloadManager3;

class SkinDownloadTask implements Runnable {
    final BaseActivity activity;
    /**
     * Holds the skinResourceUrl passed by downLoad.
     */
    final String imageUrl;
    final String dirPath;
    final String zipName;
    final TripBean trip;
    final TeamInfoBean team;

    SkinDownloadTask(BaseActivity activity, String skinResourceUrl, String dirPath, String zipName, TripBean currentTrip, TeamInfoBean myTeam) {

        this.activity = activity;
        this.imageUrl = skinResourceUrl;
        this.dirPath = dirPath;
        this.zipName = zipName;
        this.trip = currentTrip;
        this.team = myTeam;
    }

    @Override
    public void run() {
        // The URL goes through CommonUtil.getImagePath before the download starts.
        // DownloadManager3 reports results to a new listener bound to this task.
        DownloadManager3.getInstance().download(CommonUtil.getImagePath(imageUrl, null, -1), dirPath, zipName, new SkinDownloadListener(this));
    }
}
