/*
 * Receives progress, success and failure from DownloadManager3 for an AR package and mirrors them
 * on ArSupportHelper.dialog, posting every view change to the activity's UI thread. A finished
 * file is checked against expectedMd5 when one was given, then installed; a mismatch or an error
 * deletes the file and returns the dialog to its install prompt.
 */
package cn.com.elnetor.app.mftg.util;

import android.app.Activity;
import android.widget.ProgressBar;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.update.utils.Md5Utils;

import com.blankj.utilcode.util.AppUtils;

import java.io.File;
import com.blankj.utilcode.util.LogUtils;

class DownloadCallback implements DownloadManager3.DownloadCallback {
    final Activity activity;
    final int engineType; // 0=ARCore，1=AREngine
    final String url;
    final String expectedMd5;

    DownloadCallback(Activity activity, int type, String url) {
        this(activity, type, url, null);
    }

    DownloadCallback(Activity activity, int type, String url, String expectedMd5) {
        this.activity = activity;
        this.engineType = type;
        this.url = url;
        this.expectedMd5 = expectedMd5;
    }

    @Override
    public void onDownloading(int progress) {
        LogUtils.e(String.valueOf(progress));
        activity.runOnUiThread(() -> updateProgressBar(progress));
    }

    @Override
    public void onDownloadSuccess(File file) {
        // A null expectedMd5 skips the check; a mismatch is handled exactly like a failed
        // download.
        if (expectedMd5 != null && !expectedMd5.equalsIgnoreCase(Md5Utils.getFileMD5(file))) {
            onDownloadFailed(new Exception("md5 mismatch: " + file.getName()));
            return;
        }
        AppUtils.installApp(file);
        // After the file is handed to the installer, the dialog goes back to the prompt state, so
        // its left button reads retest.
        activity.runOnUiThread(() -> resetDialogOnSuccess(activity, engineType));
    }

    @Override
    public void onDownloadFailed(Exception e) {
        LogUtils.e(e.getMessage());
        // Deletes the file at the URL-derived path and cancels the call before the dialog is
        // reset.
        ArSupportHelper.cancelDownload(activity, url);
        activity.runOnUiThread(() -> resetDialogOnFailure(activity, engineType));
    }

    /** 更新进度条 */
    private static void updateProgressBar(int progress) {
        ((ProgressBar) ArSupportHelper.dialog.findViewById(R.id.progressBar)).setProgress(progress);
    }

    private static void resetDialogOnSuccess(Activity activity, int type) {
        ArSupportHelper.updateDialogState(activity, 0, type);
    }

    private static void resetDialogOnFailure(Activity activity, int type) {
        ArSupportHelper.updateDialogState(activity, 0, type);
    }
}
