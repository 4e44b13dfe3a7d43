/*
 * Translates connectivity-change broadcasts into a three-level network state and hands it to a
 * listener set beforehand through setListener. Each broadcast re-reads the current network type
 * instead of reading the intent's extras.
 */
package cn.com.elnetor.app.mftg.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.blankj.utilcode.util.NetworkUtils;

import cn.com.elnetor.app.mftg.receiver.NetChangeListener;

/**
 * 网络状态变化广播接收者
 */

public class NetBroadcastReceiver  extends BroadcastReceiver {
    /**
     * Optional; when it is unset, broadcasts are still classified but the result is dropped.
     */
    private NetChangeListener listener;

    public void setListener(NetChangeListener listener) {
        this.listener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int netWorkState;
            NetworkUtils.NetworkType nt = NetworkUtils.getNetworkType();
            // Maps no network to -1, Wi-Fi to 1 and every other connected or unknown type to 0, so
            // a 4G link reports 0.
            switch (nt) {
                case NETWORK_NO:
                    netWorkState = -1;
                    break;
                case NETWORK_3G:
                case NETWORK_2G:
                case NETWORK_4G:
                case NETWORK_ETHERNET:
                case NETWORK_5G:
                case NETWORK_UNKNOWN:
                    netWorkState = 0;
                    break;
                case NETWORK_WIFI:
                    netWorkState = 1;
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + nt);
            }
            if (listener != null) {
                listener.onNetChange(netWorkState);
            }
        }
    }
}
