/*
 * Downloads a set of URLs into one directory through a shared thread pool. Each file is stored
 * under the Base64-encoded last path segment of its URL while in flight, then renamed to the plain
 * segment on success. download resets the shared counter and listener, then queues one task per
 * URL that starts a FileDownloader3 call and registers it in activeCalls. Success callbacks report
 * the overall percentage and fire onComplete once every file has succeeded. One process-wide
 * instance holds this state, so a new download replaces the listener and counts that earlier
 * in-flight callbacks still read.
 */
package cn.com.elnetor.app.mftg.util;

import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.blankj.utilcode.util.FileUtils;

import okhttp3.Call;
import com.blankj.utilcode.util.EncodeUtils;

public class FileDownloadManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * manager.
     */
    private static volatile FileDownloadManager instance;
    private final AtomicInteger completedCount = new AtomicInteger(0); // Completed downloads counter
    private final ConcurrentHashMap<String, Call> activeCalls = new ConcurrentHashMap<>(); // Active Call objects
    private final ExecutorService executor;
    private String downloadDir;
    private DownloadListener listener;
    private int totalCount;

    /**
     * Only the URL's last path segment is hashed, so URLs differing only in host or directory map
     * to the same file. A URL without a path segment is named after its whole encoded URL.
     */
    private String hashFileName(String fileUrl) {

        String fileName = Uri.parse(fileUrl).getLastPathSegment();
        if (fileName == null) {
            fileName = Uri.encode(fileUrl);
        }
        return Base64.encodeToString(fileName.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Pool size example: 8 cores give 6 maximum threads, 2 cores give 3. Threads beyond the 2 core
     * ones start only once the 10-slot queue is full. When threads and queue are both full,
     * CallerRunsPolicy runs the task on the submitting thread, so download or a callback can block
     * while running it.
     */
    private FileDownloadManager() {
        // 核心线程数：固定2个
        // 最大线程数：根据设备核心数调整
        int cpuCores = Runtime.getRuntime().availableProcessors();
        int maxThreads = cpuCores >= 4 ? 6 : cpuCores + 1; // 4核以上6线程，否则核心数+1

        executor = new ThreadPoolExecutor(
                2,                              // 核心线程数
                maxThreads,                     // 最大线程数
                60L, TimeUnit.SECONDS,          // 空闲线程存活时间
                new ArrayBlockingQueue<>(10),   // 任务队列（10槽）
                new ThreadPoolExecutor.CallerRunsPolicy() // 拒绝策略：由提交任务的线程直接执行
        );
    }

    public static FileDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FileDownloadManager.class) {
                if (instance == null) {
                    instance = new FileDownloadManager();
                }
            }
        }
        return instance;
    }


    /**
     * Uses downloadDir from the most recent download call. Files are deleted before the calls are
     * cancelled, and the map is cleared so a later cancel does nothing for these URLs.
     */
    private void cancelAll() {
        for (String fileUrl : activeCalls.keySet()) {
            String fileName = hashFileName(fileUrl);
            FileUtils.delete(downloadDir + "/" + fileName);
        }
        // Cancel all active OkHttp calls (immediate network cancellation)
        for (Call call : activeCalls.values()) {
            call.cancel();
        }
        activeCalls.clear();
    }

    public void cancelAsync() {
        // Runs on the same pool as the download tasks, so it can wait behind queued tasks, and a
        // task queued after it still registers its call afterwards.
        executor.submit(() -> cancelAll()); // Non-blocking cancellation
    }

    public void download(Set<String> fileUrls, File targetDir, DownloadListener listener) {
        completedCount.set(0);
        this.listener = listener;
        // An empty set starts no task and no callback, so nothing ever divides by the zero count.
        totalCount = fileUrls.size();
        downloadDir = targetDir.getPath();
        for (String fileUrl : fileUrls) {
            if (com.blankj.utilcode.util.FileUtils.isFileExists(downloadDir + "/" + hashFileName(fileUrl))) {
                com.blankj.utilcode.util.FileUtils.delete(downloadDir + "/" + hashFileName(fileUrl));
            }

            File targetFile = new File(targetDir, hashFileName(fileUrl));
            // The task only starts the call and registers it; progress and results arrive through
            // the three callbacks.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Call call = FileDownloader3.getInstance().download(fileUrl, targetFile,
                            new FileDownloader3.ProgressCallback() {
                                @Override
                                public void onProgress(String fileUrl, int progress,
                                                       int bytesDownloaded, int totalSize) {
                                    int currentProgress = completedCount.get() * 100 / totalCount;
                                }
                            },
                            new FileDownloader3.SuccessCallback() {

                                private void removeActiveCall(String fileUrl) {
                                    activeCalls.remove(fileUrl);
                                }

                                @Override
                                public void onSuccess(String fileUrl, File file) {
                                    // Decodes the stored name back to the URL's last path segment,
                                    // e.g. a URL ending in clip.mp3 was stored under the Base64 of
                                    // clip.mp3 and becomes clip.mp3. Any file already holding that
                                    // name is deleted first so the rename can take its place; if
                                    // the rename fails, the listener gets the file under its
                                    // encoded name.
                                    String plainName = new String(Base64.decode(file.getName(), Base64.URL_SAFE), StandardCharsets.UTF_8);
                                    File renamed = new File(file.getParentFile(), plainName);
                                    FileUtils.delete(renamed);
                                    if (FileUtils.rename(file, plainName)) {
                                        file = renamed;
                                    }
                                    completedCount.incrementAndGet();
                                    int completed = completedCount.get();
                                    // Clean up completed call on a lightweight background thread
                                    executor.submit(() -> removeActiveCall(fileUrl)); // Remove after success
                                    // Integer percentage of succeeded files: 3 of 4 gives 75, 1 of
                                    // 3 gives 33.
                                    int currentProgress = completed * 100 / totalCount;

                                    if (FileDownloadManager.this.listener != null) {
                                        FileDownloadManager.this.listener.onSuccess(file);
                                        FileDownloadManager.this.listener.onProgress(currentProgress);
                                        // Only successes increment completedCount, so a single
                                        // failed file means onComplete never fires for the batch.
                                        if (completed == totalCount) {
                                            FileDownloadManager.this.listener.onComplete();
                                        }
                                    }
                                }
                            },
                            new FileDownloader3.FailureCallback() {
                                @Override
                                public void onFailure(String fileUrl, String error) {
                                    // A failure leaves completedCount unchanged and its call stays
                                    // in activeCalls, so cancelAll still deletes its file.
                                    int currentProgress = completedCount.get() * 100 / totalCount;
                                    if (FileDownloadManager.this.listener != null) {
                                        FileDownloadManager.this.listener.onFailure(fileUrl, error);
                                    }
                                }
                            }
                    );
                    // The put happens after download returns, so a cancelAll that runs before this
                    // line misses the call.
                    activeCalls.put(fileUrl, call); // Immediate registration for cancellation control
                }
            });
        }
    }

    /**
     * onProgress reports the whole batch as 0 to 100 and is sent after each file's onSuccess.
     */
    public interface DownloadListener {
        void onProgress(int currentProgress); // Overall progress callback

        void onSuccess(File file); // Individual file success

        void onFailure(String fileUrl, String error); // Individual file failure

        void onComplete(); // All files downloaded successfully
    }
}
