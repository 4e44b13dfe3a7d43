/*
 * Turns each entry of a JSON array of paths or URLs into a Bitmap on a pool of four threads, then
 * hands it to the listener on the main thread with the entry's index. Entries that contain the
 * package name, are empty, or contain a recording-output marker keep their text; the rest are
 * first resolved through CommonUtil.getImagePath. Sources ending in ".mp4" yield their first video
 * frame; others are decoded from a local file or by opening the URL. Callbacks arrive in any
 * order, and a failed load sends none.
 */
package cn.com.elnetor.app.mftg.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class ImageLoader {

    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnBitmapLoadedListener {
        void onBitmapReady(Bitmap bitmap, int pos);
    }

    public void loadImages(JSONArray jsonArray, OnBitmapLoadedListener listener) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            final int idx = i;
            String src = jsonArray.optString(i);

            final String finalSrc;
            if (src.contains("cn.com.elnetor.app.mftg")
                    || StringUtils.isEmpty(src)
                    || src.contains("videorecording_output")
                    || src.contains("arrecording_output")
                    || src.contains("imagerecording_output")) {
                finalSrc = src;
            } else {
                finalSrc = CommonUtil.getImagePath(src, null, -1);
            }
            // idx is copied on each iteration so every task reports its own array position, not
            // the loop's final value.
            executor.execute(() -> loadBitmap(finalSrc, listener, idx));
        }
    }

    /** 加载图片或视频首帧，生成 Bitmap */
    private void loadBitmap(String src, OnBitmapLoadedListener listener, int pos) {
        Bitmap bitmap;
        if (src.endsWith(".mp4")) {
            bitmap = extractVideoFrame(src);
        } else {
            bitmap = decodeBitmap(src);
        }
        // A null bitmap posts nothing, so the listener cannot tell a failure from a load still in
        // progress.
        if (bitmap != null) {
            mainHandler.post(() -> listener.onBitmapReady(bitmap, pos));
        }
    }

    /** 判断是本地文件还是网络图片，并解析 Bitmap */
    private Bitmap decodeBitmap(String src) {
        Bitmap bitmap = null;
        try {
            // Paths that contain the package name are read from disk. A missing file gives null
            // rather than an exception.
            if (src.contains("cn.com.elnetor.app.mftg")) {
                File file = new File(src);
                if (!file.exists()) {
                    return null;
                }
                bitmap = BitmapFactory.decodeFile(src);
            } else {
                if (StringUtils.isEmpty(src)
                        || src.contains("videorecording_output")
                        || src.contains("arrecording_output")
                        || src.contains("imagerecording_output")) {
                    return null;
                }
                // Any other source is opened as a URL. try-with-resources closes the stream, and a
                // malformed URL is an IOException caught below.
                try (InputStream in = new URL(src).openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /** 获取视频第一帧的 Bitmap */
    private Bitmap extractVideoFrame(String src) {
        MediaMetadataRetriever mmd = new MediaMetadataRetriever();
        try {
            if (src.contains("cn.com.elnetor.app.mftg")) {
                mmd.setDataSource(src);
            } else {
                if (StringUtils.isEmpty(src)
                        || src.contains("videorecording_output")
                        || src.contains("arrecording_output")
                        || src.contains("imagerecording_output")) {
                    return null;
                }
                mmd.setDataSource(src, new HashMap<>());
            }
            return mmd.getFrameAtTime(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Releasing in finally frees the retriever on every path, including the early null
            // return.
            try { mmd.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
    }

    public void shutdown() {
        if (executor != null) {
            // Loads already queued still run, but the executor rejects any later loadImages call.
            executor.shutdown();
        }
    }
}
