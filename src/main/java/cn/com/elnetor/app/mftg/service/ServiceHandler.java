package cn.com.elnetor.app.mftg.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler that passes each message to its callback; used as a Messenger target for
 * service replies.
 */
public class ServiceHandler extends Handler {

    public interface HandlerCallback {
        void onMessage(Message msg);
    }

    private final HandlerCallback callback;

    public ServiceHandler(HandlerCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.onMessage(msg);
    }
}
