/*
 * Receives DownloadManager3 events for one SkinDownloadTask and reports them to that task's
 * activity. Success records the skin update time and hands over to BaseActivity.unzip. Failure
 * deletes the skin directory, then closes the popup and shows a retry toast on the UI thread.
 * Progress is posted to the circle progress view. It uses the activity's loadingPopupView and
 * circleProgress, which downLoad set before the task ran.
 */
package cn.com.elnetor.app.mftg.activity;

import android.util.Log;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.DownloadManager3;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import com.blankj.utilcode.util.FileUtils;
import com.tencent.mmkv.MMKV;

import java.io.File;

class SkinDownloadListener implements DownloadManager3.DownloadCallback {
    final SkinDownloadTask skinDownloadTask;

    SkinDownloadListener(SkinDownloadTask skinDownloadTask) {
        this.skinDownloadTask = skinDownloadTask;
    }

    @Override
    public void onDownloadSuccess(File file) {
        Log.e("SkinUtils", "onDownloadSuccess:" + ".................皮肤包下载成功................." + "");
        //下载成功后，记录皮肤更新时间
        MMKV.mmkvWithID("skin").encode("skinTime_" + skinDownloadTask.trip.getSkinId(), skinDownloadTask.trip.getSkinUpdateTime());
        skinDownloadTask.activity.unzip(skinDownloadTask.trip, skinDownloadTask.team, skinDownloadTask.dirPath, skinDownloadTask.zipName);
    }


    @Override
    public void onDownloadFailed(Exception e) {
        Log.e("SkinUtils", "onDownloadFailed:" + ".................皮肤包下载失败................." + e.getMessage());
        // Removing the directory drops any partial zip, so a later downLoadSkinResource call
        // cannot mistake it for a complete one.
        FileUtils.delete(skinDownloadTask.dirPath);
        // View changes must run on the UI thread, so the popup dismissal and toast are posted
        // there.
        skinDownloadTask.activity.runOnUiThread(() -> showDownloadError());
    }

    private void showDownloadError() {
        if (skinDownloadTask.activity.loadingPopupView != null && skinDownloadTask.activity.loadingPopupView.isShow()) {
            skinDownloadTask.activity.loadingPopupView.dismiss();
        }
        ToastHelper.showCenterToast(skinDownloadTask.activity.getString(R.string.net_work_bad_retry));
    }

    @Override
    public void onDownloading(int progress) {
        //更新进度
        skinDownloadTask.activity.runOnUiThread(() -> updateProgress(progress));
    }

    /**
     * Runs on the UI thread through onDownloading and sets the circle progress view that downLoad
     * took from the popup.
     */
    private void updateProgress(int progress) {
        Log.e("SkinUtils", "onDownloading:" + ".................皮肤包下载中：" + progress + "%" + ".................");
        skinDownloadTask.activity.circleProgress.setProgress(progress);
    }
}
