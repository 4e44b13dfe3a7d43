/*
 * Shared single instance that downloads into a folder, creating it first, and relays
 * FileDownloader3's progress, success and failure callbacks to one DownloadCallback. The Call
 * returned by the newest download is kept so callers can cancel it through getCall.
 */
package cn.com.elnetor.app.mftg.util;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

/**
 * Downloads one file at a time into a folder (over FileDownloader3); the call in flight can be
 * cancelled through getCall().
 */
public class DownloadManager3 {

    private static final DownloadManager3 instance = new DownloadManager3();

    /**
     * Replaced by each download call, so after two overlapping downloads only the later one can be
     * cancelled through getCall.
     */
    private Call call;

    public interface DownloadCallback {
        void onDownloading(int progress);

        void onDownloadSuccess(File file);

        void onDownloadFailed(Exception e);
    }

    public static DownloadManager3 getInstance() {
        return instance;
    }

    public void download(String url, String dirPath, String fileName, final DownloadCallback callback) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        call = FileDownloader3.getInstance().download(url, new File(dir, fileName),
                new FileDownloader3.ProgressCallback() {
                    @Override
                    public void onProgress(String url, int progress, int readBytes, int total) {
                        callback.onDownloading(progress);
                    }
                },
                new FileDownloader3.SuccessCallback() {
                    @Override
                    public void onSuccess(String url, File file) {
                        callback.onDownloadSuccess(file);
                    }
                },
                new FileDownloader3.FailureCallback() {
                    @Override
                    public void onFailure(String url, String errMsg) {
                        // The downloader reports failure as a message string; wrapping it in an
                        // IOException fits the callback's Exception parameter.
                        callback.onDownloadFailed(new IOException(errMsg));
                    }
                });
    }

    public Call getCall() {
        return call;
    }
}
