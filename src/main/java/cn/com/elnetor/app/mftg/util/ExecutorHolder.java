/*
 * Lazily creates one shared fixed pool of six threads for the whole app. execute2 submits work to
 * that pool. The field is volatile so the double-checked lock hands other threads a fully built
 * pool.
 */
package cn.com.elnetor.app.mftg.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorHolder {
    private static volatile ExecutorService executor;

    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (ExecutorHolder.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(6);
                }
            }
        }
        return executor;
    }

    public static void execute2(Runnable runnable) {
        getExecutor().execute(runnable);
    }
}
