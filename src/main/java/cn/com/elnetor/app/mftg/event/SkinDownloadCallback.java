/*
 * Handles a skin package download started by SkinDownloadTask, taking the activity, directory and
 * file name from that task. Progress updates and the failure toast run on the UI thread. On
 * failure it deletes the directory and clears the loading state. On success it stores the skin's
 * update time in MMKV and then unzips the package.
 */
package cn.com.elnetor.app.mftg.event;

import android.util.Log;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.DownloadManager3;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import com.blankj.utilcode.util.FileUtils;
import com.tencent.mmkv.MMKV;

import java.io.File;

class SkinDownloadCallback implements DownloadManager3.DownloadCallback {

  final SkinDownloadTask task;

  SkinDownloadCallback(SkinDownloadTask task) {
    this.task = task;
  }

  private void showDownloadFailedToast() {
    ToastHelper.showCenterToast(task.activity.getString(R.string.packeage_download_failed));
  }

  private void showDownloadProgress(int progress) {
    Log.e("SkinUtils", "onDownloading:.................皮肤包下载中：" + progress + "%.................");
    task.activity.progressView.setProgress(progress);
  }

  public void onDownloadFailed(Exception e) {
    Log.e("SkinUtils", "onDownloadFailed:.................皮肤包下载失败................." + e.getMessage());
    // Removes any partial content the failed download left in the directory.
    FileUtils.delete(task.dir);
    task.activity.setLoadingState(false, true);
    task.activity.runOnUiThread(() -> showDownloadFailedToast());

  }

  public void onDownloadSuccess(File file) {
    Log.e("SkinUtils", "onDownloadSuccess:.................皮肤包下载成功.................");
    MMKV skinKv = MMKV.mmkvWithID("skin");
    // The key is per skin, so skin id 7 gives "skinTime_7".
    skinKv.encode("skinTime_" + task.activity.trip.getSkinId(), task.activity.trip.getSkinUpdateTime());
    task.activity.unzipSkinPackage(task.dir, task.fileName);
  }

  public void onDownloading(int progress) {
    task.activity.runOnUiThread(() -> showDownloadProgress(progress));
  }

}
