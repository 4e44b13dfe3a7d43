// Stand-in for mobile-ffmpeg's FFmpeg: the native ffmpeg is absent, so every command reports a failure return code.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final AtomicLong executionIdCounter = new AtomicLong(3000);

    public static long executeAsync(String command, ExecuteCallback executeCallback) {
        final long executionId = executionIdCounter.incrementAndGet();
        new Handler(Looper.getMainLooper()).post(() -> executeCallback.apply(executionId, 1));
        return executionId;
    }
}
