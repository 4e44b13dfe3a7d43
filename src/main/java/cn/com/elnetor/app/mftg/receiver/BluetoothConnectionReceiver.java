/*
 * Logs Bluetooth changes at error level: the adapter state for ACTION_STATE_CHANGED, and the
 * connection state for any other action the receiver gets.
 */
package cn.com.elnetor.app.mftg.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;

/**
 * Logs Bluetooth adapter and connection state changes while MessageSyncService runs.
 */
public class BluetoothConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            LogUtils.e("Bluetooth state: " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
        } else {
            // Any action other than ACTION_STATE_CHANGED lands here. If it carries no
            // EXTRA_CONNECTION_STATE, the log shows BluetoothAdapter.ERROR.
            LogUtils.e("Bluetooth connection state: " + intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR));
        }
    }
}
