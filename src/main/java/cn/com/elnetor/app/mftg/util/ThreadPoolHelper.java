/*
 * Lazily creates one fixed pool of six threads shared by all callers of execute; volatile plus
 * double-checked locking ensure only one pool is created and safely published.
 */
package cn.com.elnetor.app.mftg.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public final class ThreadPoolHelper {
    private static volatile ExecutorService pool = null;

    public static Executor getPool() {

        if (pool == null) {
            synchronized (ThreadPoolHelper.class) {
                if (pool == null) {
                    pool = Executors.newFixedThreadPool(6);
                }
            }
        }
        return pool;
    }

    public static void execute(Runnable runnable) {
        getPool().execute(runnable);
    }
}
