/*
 * Downloads a set of URLs in parallel into a folder for one id under the external files "resource"
 * directory. It then reports on the main thread which files arrived and which URLs failed. Each
 * URL runs as a task on a five-thread pool. The tasks share two result sets and a counter under
 * one lock, and the task that finishes last posts the callback. A file already on disk is reused
 * without a request.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ResourceDownloader {
    private final ExecutorService executor;
    private final File cacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadCallback {
        void onComplete(Set<File> successFiles, Set<String> failedUrls);
    }

    public ResourceDownloader(Context context, long id) {
        this.cacheDir = new File(context.getExternalFilesDir("resource"), String.valueOf(id));
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }
        // Core threads may time out after 60 seconds idle, so an idle downloader holds no threads.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        this.executor = pool;
    }

    private File downloadFile(String urlString) throws Exception {
        String fileName = urlString.substring(urlString.lastIndexOf("/") + 1);
        File file = new File(this.cacheDir, fileName);
        // An existing file counts as a success with no network check.
        if (file.exists()) {
            LogUtils.e("文件已存在: " + file.getAbsolutePath());
            return file;
        }
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.connect();
            // Any status other than 200 is turned into an exception, so the URL goes to
            // failedUrls.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Failed to download file: " + connection.getResponseMessage());
            }
            input = connection.getInputStream();
            output = new FileOutputStream(file);
            byte[] data = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            return file;
        } catch (Exception e) {
            // A partial file is deleted because the exists check above would otherwise treat it as
            // complete next time.
            if (file.exists()) {
                file.delete();
            }
            throw e;
        } finally {
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void downloadAll(Set<String> urls, DownloadCallback callback) {
        Set<File> successFiles = new HashSet<>();
        Set<String> failedUrls = new HashSet<>();
        int totalTasks = urls.size();
        Object lock = new Object();
        // A one-element array lets the lambdas change the counter.
        int[] completedTasks = {0};

        // With no URLs the callback runs synchronously on the caller's thread instead of being
        // posted.
        if (totalTasks == 0) {
            callback.onComplete(successFiles, failedUrls); // 如果没有任务，直接返回结果
            return;
        }

        for (String urlString : urls) {
            executor.submit(() -> {
                try {
                    File file = downloadFile(urlString);
                    synchronized (lock) {
                        successFiles.add(file);
                    }
                } catch (Exception e) {
                    synchronized (lock) {
                        failedUrls.add(urlString);
                    }
                    e.printStackTrace();
                } finally {
                    synchronized (lock) {
                        completedTasks[0]++;
                        LogUtils.e("已完成任务数: " + completedTasks[0] + " / " + totalTasks);
                        // Only the task that brings the count to totalTasks posts the callback,
                        // after every task has written its result.
                        if (completedTasks[0] == totalTasks && callback != null) {
                            LogUtils.e("所有任务已完成，触发回调");
                            // 使用 Handler 将回调切换到主线程
                            mainHandler.post(() -> callback.onComplete(successFiles, failedUrls));
                        }
                    }
                }
            });
        }

    }
}
