// Stand-in for the BLE library's Ble: scans through Android's BluetoothLeScanner and reports each device with RSSI and advert bytes.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.wrapper.BleWrapperCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.BleFactory;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Ble<T extends BleDevice> {

    private static final int NOT_INIT = 2000;
    private static final int NOT_SUPPORT_BLE = 2005;
    private static final int BLUETOOTH_NOT_OPEN = 2006;
    private static final int PERMISSION_ERROR = 2008;
    private static final int SCAN_ERROR = 2023;

    @SuppressWarnings("rawtypes")
    private static final Ble INSTANCE = new Ble();

    private final Object locker = new Object();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, T> devices = new HashMap<>();
    private Context context;
    private Options options = new Options();
    private BleScanCallback<T> scanCallback;
    private BluetoothLeScanner scanner;
    private boolean scanning;

    private final Runnable stopRunnable = this::stopScan;

    private final ScanCallback leCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onDeviceFound(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
            handler.removeCallbacks(stopRunnable);
            if (scanCallback != null) {
                scanCallback.onScanFailed(SCAN_ERROR);
            }
        }
    };

    @SuppressWarnings("unchecked")
    public static <T extends BleDevice> Ble<T> getInstance() {
        return INSTANCE;
    }

    public static Options options() {
        return getInstance().options;
    }

    public Object getLocker() {
        return locker;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startScan(BleScanCallback<T> callback) {
        scanCallback = callback;
        if (context == null) {
            callback.onScanFailed(NOT_INIT);
            return;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            callback.onScanFailed(NOT_SUPPORT_BLE);
            return;
        }
        if (!adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            callback.onScanFailed(BLUETOOTH_NOT_OPEN);
            return;
        }
        if (scanning) {
            stopScan();
        }
        scanner = adapter.getBluetoothLeScanner();
        if (options.ignoreRepeat) {
            devices.clear();
        }
        try {
            scanner.startScan(options.scanFilter == null ? null : Collections.singletonList(options.scanFilter),
                    new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), leCallback);
        } catch (SecurityException e) {
            callback.onScanFailed(PERMISSION_ERROR);
            return;
        }
        scanning = true;
        callback.onStart();
        if (options.scanPeriod > 0) {
            handler.postDelayed(stopRunnable, options.scanPeriod);
        }
    }

    public void stopScan() {
        handler.removeCallbacks(stopRunnable);
        if (!scanning) {
            return;
        }
        scanning = false;
        try {
            scanner.stopScan(leCallback);
        } catch (SecurityException e) {
            // the scan ends with the permission anyway
        }
        if (scanCallback != null) {
            scanCallback.onStop();
        }
    }

    public void cancelCallback(Object callback) {
        if (callback == scanCallback) {
            scanCallback = null;
        }
    }

    @SuppressWarnings("unchecked")
    private void onDeviceFound(ScanResult result) {
        if (scanCallback == null || result.getDevice() == null) {
            return;
        }
        String address = result.getDevice().getAddress();
        T device = devices.get(address);
        if (device != null && options.ignoreRepeat) {
            return;
        }
        byte[] bytes = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
        if (device == null) {
            String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
            device = options.factory != null ? (T) options.factory.create(address, name) : (T) new BleDevice(address, name) { };
            devices.put(address, device);
        }
        device.setScanRecord(ScanRecord.parseFromBytes(bytes));
        scanCallback.onLeScan(device, result.getRssi(), bytes);
    }

    public interface InitCallback {
        void success();

        void failed(int failedCode);
    }

    public static class Options {
        private boolean ignoreRepeat;
        private long scanPeriod = 10000L;
        private ScanFilter scanFilter;
        private BleFactory<?> factory;

        /**
         * In this stub the argument is ignored, as it is by the logging, exception, tag,
         * auto-connect and wrapper-callback setters; the library keeps each as an option.
         */
        public Options setLogBleEnable(boolean logBleEnable) {
            return this;
        }

        public Options setThrowBleException(boolean throwBleException) {
            return this;
        }

        public Options setLogTAG(String logTag) {
            return this;
        }

        public Options setAutoConnect(boolean autoConnect) {
            return this;
        }

        public Options setIgnoreRepeat(boolean ignoreRepeat) {
            this.ignoreRepeat = ignoreRepeat;
            return this;
        }

        public Options setScanPeriod(long scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        public Options setScanFilter(ScanFilter scanFilter) {
            this.scanFilter = scanFilter;
            return this;
        }

        public Options setFactory(BleFactory<?> factory) {
            this.factory = factory;
            return this;
        }

        public Options setBleWrapperCallback(BleWrapperCallback<?> callback) {
            return this;
        }

        /**
         * This stub always calls success, whereas the library's init can report a failure code;
         * here a missing adapter or Bluetooth being off only shows up later, when startScan calls
         * onScanFailed.
         */
        public <T extends BleDevice> Ble<T> create(Context context, InitCallback callback) {
            Ble<T> ble = getInstance();
            ble.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (callback != null) {
                callback.success();
            }
            return ble;
        }
    }
}
