/*
 * Parses a JSON string of anchors, each holding a list of tasks, and loads one bitmap per task on
 * a cached thread pool. Picture tasks are decoded from an http URL or a local file. AR and video
 * tasks take the frame at time 0 and record the video duration. Each worker puts its bitmap into
 * an LRU cache keyed by taskId and decrements a shared counter, and the worker that brings the
 * counter to zero posts the cache snapshot and the duration map to the callback on the main
 * thread. Input with no anchors or no tasks reports two empty maps instead.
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
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ImagePreloader {

    /**
     * Without a sizeOf override, LruCache counts each entry as 1, so this limit of 4194304 is a
     * number of bitmaps, not bytes.
     */
    private final LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(1024 * 1024 * 4); // 使用 LruCache
    /**
     * Holds the video duration per taskId, read from METADATA_KEY_DURATION. It is concurrent
     * because worker threads write it while others may read it.
     */
    private final ConcurrentHashMap<Integer, Long> loadTimes = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts the tasks still loading for the current processAnchors call. Each call replaces it,
     * and each worker decrements it whether or not its bitmap loaded.
     */
    private AtomicInteger pendingCount;

    /**
     * Returns null when the local file is missing, when decoding fails, or when opening or reading
     * the connection throws an IOException. The finally block closes the stream even if decoding
     * throws.
     */
    private Bitmap decodeBitmap(String url) {
        Bitmap bitmap = null;
        InputStream inputStream;
        try {
            if (url.startsWith("http") || url.startsWith("https")) {
                URL imageUrl = new URL(url);
                inputStream = imageUrl.openConnection().getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
            } else {
                File file = new File(url);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(url);
                } else {
                    LogUtils.e("getBitmapFromUrl", "File not found: " + url);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Any exception is caught and logged rather than thrown, so a failed source yields null. A
     * bitmap read before a later failure, such as Long.parseLong throwing on a missing duration,
     * is still returned without a duration entry.
     */
    private Bitmap extractVideoFrame(String url, int taskId) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            if (url.startsWith("http") || url.startsWith("https")) {
                // Remote sources use the overload that takes a header map, and an empty map sends
                // no extra headers.
                retriever.setDataSource(url, new HashMap<>());
            } else {
                retriever.setDataSource(url);
            }
            bitmap = retriever.getFrameAtTime(0);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            loadTimes.put(taskId, Long.parseLong(duration));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // release() 在较新的 SDK 上声明了 IOException，失败时继续向外抛出
            try {
                retriever.release();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return bitmap;
    }

    /**
     * A missing tasks list counts as zero, matching the loop in processAnchors, which skips such
     * anchors.
     */
    private static int countTasks(Map<?, ?> anchor) {
        List<?> tasks = (List<?>) anchor.get("tasks");
        return tasks != null ? tasks.size() : 0;
    }

    /**
     * Task types other than the four listed leave the bitmap null but still count down, so the
     * callback still fires once every task has been tried.
     */
    private void loadTaskBitmap(String taskType, String url, int taskId, ResultCallback callback) {
        Bitmap bitmap = null;
        switch (taskType) {
            case "PICTURE":
                bitmap = decodeBitmap(url);
                break;
            case "AR":
            case "VIDEO":
            case "OFFICIAL_VIDEO":
                bitmap = extractVideoFrame(url, taskId);
                break;
        }
        if (bitmap != null) {
            bitmapCache.put(taskId, bitmap);
        }
        // 更新计数器并在全部任务完成后回调
        if (pendingCount.decrementAndGet() == 0) {
            // Posting to the main handler makes onResult run on the UI thread. snapshot() hands
            // over a copy of the cache as it stands at that moment.
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onResult(bitmapCache.snapshot(), loadTimes);
                }
            });
        }
    }

    /**
     * Gson turns JSON numbers into Double when the target type is Object. That is why taskId is
     * read as a Double and truncated to int, so 12.0 becomes 12.
     */
    public void processAnchors(String jsonString, ResultCallback callback) {
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(jsonString, new TypeToken<Map<String, Object>>() {
        }.getType());
        List<Map<?, ?>> anchors = (List<Map<?, ?>>) map.get("anchors");
        if (anchors == null || anchors.isEmpty()) {
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onResult(new HashMap<>(), new HashMap<>());
                }
            });
            return;
        }
        // 计算总任务数
        int totalTasks = anchors.stream().mapToInt(ImagePreloader::countTasks).sum();
        // 初始化剩余计数器
        pendingCount = new AtomicInteger(totalTasks);
        // Anchors can exist yet hold no tasks; for example, two anchors with empty lists sum to 0.
        // Without this early report, the callback would wait for workers that never run.
        if (pendingCount.get() == 0) {
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onResult(new HashMap<>(), new HashMap<>());
                }
            });
            return;
        }
        // 提交所有任务到线程池
        for (Map<?, ?> anchor : anchors) {
            List<?> tasks = (List<?>) anchor.get("tasks");
            if (tasks != null && !tasks.isEmpty()) {
                for (Object taskObj : tasks) {
                    Map<?, ?> task = (Map<?, ?>) taskObj;
                    String taskType = (String) task.get("taskType");
                    String url = (String) task.get("url");
                    int taskId = ((Double) task.get("taskId")).intValue();
                    // 处理图片路径
                    if (!url.contains("cn.com.elnetor.app.mftg") && !url.contains("http") && !url.contains("https")) {
                        // Only a url that contains neither the package name nor "http" is resolved
                        // through CommonUtil.getImagePath. Other urls are used as they are.
                        url = CommonUtil.getImagePath(url, null, -1);
                    }
                    // 提交子任务到线程池
                    String finalUrl = url;
                    // The lambda captures finalUrl because url may be reassigned above, and a
                    // lambda can only capture effectively final locals.
                    executor.submit(() -> {
                        loadTaskBitmap(taskType, finalUrl, taskId, callback);
                    });
                }
            }
        }
    }

    // 回调接口
    public interface ResultCallback {
        // 参数为：Bitmap缓存 + 视频时长映射表
        void onResult(Map<Integer, Bitmap> bitmaps, Map<Integer, Long> loadTimes);
    }
}
