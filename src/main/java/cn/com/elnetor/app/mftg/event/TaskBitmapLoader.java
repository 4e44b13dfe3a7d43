/*
 * Parses a review JSON and, for every task under each anchor, fetches a thumbnail on a cached
 * thread pool. PICTURE tasks get a decoded image; video-like tasks get their first frame plus
 * their duration. Results are keyed by task id in an LRU bitmap cache and a duration map. A shared
 * atomic counter starts at the total task count and drops as each task finishes; at zero, the
 * callback runs on the main thread with a cache snapshot and the duration map. An empty anchor
 * list or zero tasks reports two empty maps straight away.
 */
package cn.com.elnetor.app.mftg.event;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import cn.com.elnetor.app.mftg.util.CommonUtil;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskBitmapLoader {

    /**
     * Called on the main looper once, after every task of a load has finished.
     */
    public interface LoadCallback {
        void onLoaded(Map<Integer, Bitmap> bitmaps, Map<Integer, Long> durations);
    }

    // 第一张图的内存缓存
    private final LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(4 * 1024 * 1024);
    // 视频时长缓存
    private final HashMap<Integer, Long> videoDurations = new HashMap<>();

    /**
     * A cached pool starts threads as needed, so all tasks of one load can run at the same time.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Replaced on each loadTasks call and shared by every worker from that call.
     */
    private AtomicInteger pendingCount;

    /**
     * Returns null on an IO error, a missing local file or data that cannot be decoded.
     */
    private Bitmap loadImage(String imageUrl) {
        Bitmap bitmap = null;
        try {
            if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
                // 网络图像
                URL url = new URL(imageUrl);
                try (InputStream in = url.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                // 本地文件路径
                File file = new File(imageUrl);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(imageUrl);
                } else {
                    LogUtils.e("getBitmapFromUrl", "File not found: " + imageUrl);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Takes the frame at time 0 and records the duration in milliseconds. On any exception it
     * returns whatever frame was already read.
     */
    private Bitmap loadVideoFrame(String videoUrl, int taskId) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            if (videoUrl.startsWith("http") || videoUrl.startsWith("https")) {
                Map<String, String> headers = new HashMap<>();
                retriever.setDataSource(videoUrl, headers);
            } else {
                retriever.setDataSource(videoUrl);
            }
            // 第一帧
            bitmap = retriever.getFrameAtTime(0);
            // 视频时长
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Workers write to this map at the same time, and HashMap is not thread-safe, so
            // writes are synchronized.
            synchronized (videoDurations) {
                videoDurations.put(taskId, Long.parseLong(durationStr));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return bitmap;
    }

    // 计算单个 anchor 的任务数
    private static int countTasks(Map anchor) {
        // An anchor without a tasks entry counts as 0, matching the skip in loadTasks, so the
        // count equals the number of submitted jobs.
        List tasks = (List) anchor.get("tasks");
        return tasks != null ? tasks.size() : 0;
    }

    /**
     * An unknown task type leaves the bitmap null, but the counter still goes down so the load can
     * complete.
     */
    private void loadTask(String taskType, String imageUrl, int taskId, LoadCallback callback) {
        Bitmap bitmap = null;
        switch (taskType) {
            case "PICTURE":
                bitmap = loadImage(imageUrl);
                break;
            case "VIDEO":
            case "AR":
            case "OFFICIAL_VIDEO":
                // 加载视频第一帧
                bitmap = loadVideoFrame(imageUrl, taskId);
                break;
        }

        if (bitmap != null) {
            // LruCache does not accept null values. Without a sizeOf override each entry counts as
            // one, so the 4*1024*1024 limit is an entry count rather than bytes.
            bitmapCache.put(taskId, bitmap);
        }

        // 每完成一个任务计数器 -1
        if (pendingCount.decrementAndGet() == 0) {
            // 所有任务完成，回调主线程
            mainHandler.post(() -> {
                // The callback gets a snapshot copy of the cache but the live duration map.
                if (callback != null) {
                    // snapshot() 返回副本
                    callback.onLoaded(bitmapCache.snapshot(), videoDurations);
                }
            });
        }
    }

    /**
     * 异步加载所有任务的图片或视频第一帧，并回调
     */
    public void loadTasks(String json, LoadCallback callback) {
        Gson gson = new Gson();
        // 把 JSON 解析成 Map
        Map<String, Object> data = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
        List anchors = (List) data.get("anchors");
        // A missing or empty anchors list reports empty maps without starting any worker.
        if (anchors == null || anchors.isEmpty()) {
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onLoaded(new HashMap<>(), new HashMap<>());
                }
            });
            return;
        }
        // Example: anchors with 2 and 3 tasks give a count of 5, so the callback fires after the
        // fifth task ends.
        pendingCount = new AtomicInteger(
                anchors.stream().mapToInt(a -> countTasks((Map) a)).sum()
        );
        if (pendingCount.get() == 0) {
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onLoaded(new HashMap<>(), new HashMap<>());
                }
            });
            return;
        }

        for (Object obj : anchors) {

            Map anchor = (Map) obj;
            List tasks = (List) anchor.get("tasks");
            if (tasks == null || tasks.isEmpty()) {
                continue;
            }
            for (Object objTask : tasks) {
                Map task = (Map) objTask;
                String taskType = (String) task.get("taskType");
                String imageUrl = (String) task.get("url");
                // When Gson parses into Map<String, Object>, every JSON number becomes a Double,
                // so the id is cast and then truncated.
                int taskId = ((Double) task.get("taskId")).intValue();
                // A path with neither the package name nor http in it is turned into a full image
                // path by CommonUtil before loading.
                if (!imageUrl.contains("cn.com.elnetor.app.mftg")
                        && !imageUrl.contains("http")
                        && !imageUrl.contains("https")) {
                    imageUrl = CommonUtil.getImagePath(imageUrl, null, -1);
                }
                // The lambda needs an effectively final copy of the possibly rewritten path.
                String finalImageUrl = imageUrl;
                executor.submit(() -> loadTask(taskType, finalImageUrl, taskId, callback));
            }
        }
    }
}
