/*
 * Handles download callbacks for the ARCore APK started from the settings screen. It moves the
 * popup's progress bar and then installs the finished file or cleans up. On success it checks the
 * file's MD5 against the static value that SettingActivity stores before the download starts, so
 * that value must be set first. On failure it does the same cleanup as the popup's cancel button:
 * it deletes the partial file, cancels DownloadManager3's current call and drops the shared
 * executor reference.
 */
package cn.com.elnetor.app.mftg.setting;

import android.app.Activity;
import android.widget.ProgressBar;

import cn.com.elnetor.app.mftg.update.utils.Md5Utils;
import cn.com.elnetor.app.mftg.util.DownloadManager3;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.core.BasePopupView;

import java.io.File;

import okhttp3.Call;

class ArCoreDownloadListener implements DownloadManager3.DownloadCallback {
    final Activity activity;
    final BasePopupView popupView;
    final ProgressBar progressBar;
    /**
     * Kept so onDownloadFailed can rebuild the saved file's path with the same file-name rule the
     * download used.
     */
    final String apkUrl;

    ArCoreDownloadListener(Activity activity, BasePopupView popupView, ProgressBar progressBar, String apkUrl) {
        this.activity = activity;
        this.popupView = popupView;
        this.progressBar = progressBar;
        this.apkUrl = apkUrl;
    }

    @Override
    public void onDownloadSuccess(File file) {
        // 关闭弹窗并安装
        activity.runOnUiThread(() -> {
            popupView.dismiss();
        });
        String expectedMd5 = SettingActivity.downloadApkMd5;
        String fileMd5 = Md5Utils.getFileMD5(file);
        // A missing expected MD5, a file whose MD5 cannot be read, or any mismatch deletes the
        // file and skips installation; the comparison ignores case, so upper- and lower-case hex
        // digits match.
        if (expectedMd5 == null || fileMd5 == null || !expectedMd5.equalsIgnoreCase(fileMd5)) {
            FileUtils.delete(file.getPath());
            return;
        }
        AppUtils.installApp(file);
    }

    @Override
    public void onDownloading(int progress) {
        LogUtils.e(String.valueOf(progress));
        // Each progress value is logged and then posted to the UI thread before it touches the
        // progress bar.
        activity.runOnUiThread(() -> updateProgressBar(progressBar, progress));
    }

    private static void updateProgressBar(ProgressBar progressBar, int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onDownloadFailed(final Exception e) {
        LogUtils.e(e.getMessage());
        String apkPath = activity.getExternalFilesDir("resource").getPath() + "/" + FileUtils.getFileName(apkUrl);
        if (FileUtils.isFileExists(apkPath)) {
            FileUtils.delete(apkPath);
        }
        Call downloadCall = DownloadManager3.getInstance().getCall();
        if (downloadCall != null) {
            downloadCall.cancel();
        }
        if (SettingActivity.downloadExecutor != null) {
            SettingActivity.downloadExecutor = null;
        }
    }
}
