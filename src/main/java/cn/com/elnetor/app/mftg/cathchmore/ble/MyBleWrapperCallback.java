package cn.com.elnetor.app.mftg.cathchmore.ble;

import cn.com.heaton.blelibrary.ble.callback.wrapper.BleWrapperCallback;

/**
 * Global BLE device callback handed to Ble.options(); the library's defaults are kept.
 */
public class MyBleWrapperCallback extends BleWrapperCallback<BleRssiDevice> {
}
