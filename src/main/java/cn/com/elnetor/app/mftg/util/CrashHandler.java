/*
 * Process-wide crash catcher held as a singleton. init stores the application context and posts a
 * task that keeps the main thread inside a repeating Looper.loop(), so exceptions from main-thread
 * messages are caught instead of ending the process. init also installs a default handler that
 * posts other threads' uncaught exceptions to the main thread. Both paths end in handleCrash,
 * which runs the optional callback and may restart the app.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.com.elnetor.app.mftg.funbase.UserInfoBean;

/**
 * 全局异常捕获
 */

public class CrashHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private ExceptionCallback callback;
    private Context context;

    private CrashHandler() { }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        installMainLooperGuard();
        setDefaultHandler();
    }

    public CrashHandler setCallback(ExceptionCallback callback) {
        this.callback = callback;
        return this;
    }

    private void setDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            onUncaughtException(thread, ex);
        });
    }

    private void installMainLooperGuard() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loopMainLooper();
        });
    }

    private void loopMainLooper() {
        // When a message throws, the catch handles it and the loop is entered again, so the main
        // thread keeps serving messages.
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                handleCrash(Thread.currentThread(), e);
            }
        }
    }

    private void onUncaughtException(Thread thread, Throwable throwable) {
        // Handling is posted to the main thread; the failing thread itself ends once this handler
        // returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            onMainThreadCrash(thread, throwable);
        });
    }

    private void onMainThreadCrash(Thread thread, Throwable throwable) {
        handleCrash(thread, throwable);
    }

    /**
     * The callback runs first; when no restart follows, the exception is only reported and the app
     * keeps running.
     */
    private void handleCrash(Thread thread, Throwable throwable) {
        if (callback != null) {
            callback.uncaughtException(thread, throwable);
        }
        // 用户 ID 为 0 时重启应用
        if (UserInfoBean.getMyInfo().getId()==0) {
            restartApp();
        }
    }

    private void restartApp() {
        try {
            // Needs init to have set context. Starting from the application context requires
            // FLAG_ACTIVITY_NEW_TASK, and CLEAR_TASK drops the old task; the finally block kills
            // the process even if the start fails.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        } finally {
            killProcess();
        }
    }

    private void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public interface ExceptionCallback {
        void uncaughtException(Thread t, Throwable e);
    }
}
