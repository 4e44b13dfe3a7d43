// Stand-in for the BLE library's BleWrapperCallback (global device callbacks; the app overrides none).
package cn.com.heaton.blelibrary.ble.callback.wrapper;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public class BleWrapperCallback<T extends BleDevice> {
}
