/*
 * Runs ZipUtils.unzip on a new thread per call and reports back through one static main-looper
 * Handler, so onStart and the final callbacks never run on the worker thread. The debug flag is
 * shared by all calls.
 */
package cn.com.elnetor.app.mftg.util.zip;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.com.elnetor.app.mftg.util.ZipUtils;

/**
 * Unzips on a background thread; the callback runs on the main thread. On success the message is
 * the target directory, otherwise the error.
 */
public final class ZipManager {

    private static final String TAG = "ZipManager";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean debug;

    private ZipManager() {
    }

    public static void debug(boolean isDebug) {
        debug = isDebug;
    }

    public static void unzip(final String zipPath, final String targetDir, final IZipCallback callback) {
        // Posted before the thread starts, so it reaches the main queue ahead of the result posts.
        MAIN.post(callback::onStart);
        new Thread(() -> {
            boolean success;
            String message;
            try {
                success = ZipUtils.unzip(zipPath, targetDir);
                message = success ? targetDir : "unzip failed: " + zipPath;
            } catch (Exception e) {
                success = false;
                // The exception's string form, its class name and message, becomes the failure
                // message.
                message = String.valueOf(e);
            }
            if (debug) {
                Log.d(TAG, "unzip " + zipPath + " -> " + targetDir + ": " + success);
            }
            final boolean ok = success;
            final String msg = message;
            MAIN.post(() -> {
                if (ok) {
                    // Progress is reported once, as 100, just before a successful finish.
                    callback.onProgress(100);
                }
                callback.onFinish(ok, msg);
            });
        }, "zip-manager").start();
    }
}
