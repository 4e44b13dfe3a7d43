/*
 * Receives DownloadManager3 callbacks for the skin-pack download described by one DownloadTask and
 * routes each back into that task's EventDetailAty. Failure deletes the target directory, closes
 * the check dialog and shows a toast; success stores the trip's skin update time as
 * skinTime_<skinId> in the "skin" store, which later version checks compare against, then unzips;
 * progress reaches progressView on the UI thread.
 */
package cn.com.elnetor.app.mftg.event;

import android.util.Log;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.DownloadManager3;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import com.blankj.utilcode.util.FileUtils;
import com.tencent.mmkv.MMKV;

import java.io.File;

class DownloadListener implements DownloadManager3.DownloadCallback {
    final DownloadTask task;

    DownloadListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onDownloadFailed(Exception e) {
        Log.e("SkinUtils", "onDownloadFailed:.................\u76ae\u80a4\u5305\u4e0b\u8f7d\u5931\u8d25................." + e.getMessage());
        // Removing the whole skin directory makes the next start attempt download the zip again.
        FileUtils.delete(task.dir);
        task.activity.dismissDialogs(false, true);
        task.activity.runOnUiThread(() -> showDownloadFailedToast());
    }

    @Override
    public void onDownloadSuccess(File file) {
        Log.e("SkinUtils", "onDownloadSuccess:.................\u76ae\u80a4\u5305\u4e0b\u8f7d\u6210\u529f.................");
        MMKV repodb = MMKV.mmkvWithID("skin");
        repodb.encode("skinTime_" + task.activity.trip.getSkinId(), task.activity.trip.getSkinUpdateTime());
        task.activity.unzipSkin(task.dir, task.fileName);
    }

    @Override
    public void onDownloading(int progress) {
        task.activity.runOnUiThread(() -> logDownloadProgress(progress));
    }

    private void showDownloadFailedToast() {
        ToastHelper.showCenterToast(task.activity.getString(R.string.packeage_download_failed));
    }

    private void logDownloadProgress(int progress) {
        Log.e("SkinUtils", "onDownloading:.................\u76ae\u80a4\u5305\u4e0b\u8f7d\u4e2d\uff1a" + progress + "%.................");
        task.activity.progressView.setProgress(progress);
    }
}
