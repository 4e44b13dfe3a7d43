package cn.com.elnetor.app.mftg.receiver;

/**
 * Told by NetBroadcastReceiver of each connectivity change: -1 no network, 0 mobile or other, 1
 * Wi-Fi.
 */
public interface NetChangeListener {
    void onNetChange(int netMobile);
}
