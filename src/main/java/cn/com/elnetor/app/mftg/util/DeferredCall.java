/*
 * Captures the arguments of one FileDownloader.dispatchTask call so it can be handed to an
 * executor or handler as a Runnable and run later. run forwards the stored values unchanged; the
 * arrays and sets are kept by reference, so changes the caller makes before run are seen.
 */
package cn.com.elnetor.app.mftg.util;

import java.util.Set;

public final class DeferredCall implements Runnable {
    public final Object payload;
    public final int[] ids;
    public final int flags;
    public final Set excludes;
    public final String key;
    public final Set tags;
    public final FileDownloader dispatcher;
    public final FileDownloader.DownloadCallback callback;

    public DeferredCall(FileDownloader dispatcher, String key, Object payload, Set tags, Set excludes, int[] ids, int flags, FileDownloader.DownloadCallback callback) {
        this.dispatcher = dispatcher;
        this.key = key;
        this.payload = payload;
        this.tags = tags;
        this.excludes = excludes;
        this.ids = ids;
        this.flags = flags;
        this.callback = callback;
    }

    @Override
    public final void run() {
        FileDownloader.dispatchTask(this.dispatcher, this.key, this.payload, this.tags, this.excludes, this.ids, this.flags, this.callback);
    }
}
