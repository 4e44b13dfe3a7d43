/*
 * Holds one device found by a BLE scan, extending the library's BleDevice with a signal strength,
 * its own scan record and the time the strength was last updated. It only stores and returns these
 * values.
 */
package cn.com.elnetor.app.mftg.cathchmore.ble;

import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

/**
 * 用于保存当前扫描出来的搜索设备和搜索信号集合的实体类
 */
public class BleRssiDevice extends BleDevice {
    private int rssi;
    private ScanRecord scanRecord;
    /**
     * Whatever time value the caller passes is stored unchanged; the class does no unit
     * conversion.
     */
    private long rssiUpdateTime;

    public BleRssiDevice(String address, String name) {
        super(address, name);
    }


    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    @Override
    public void setScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }

    public long getRssiUpdateTime() {
        return rssiUpdateTime;
    }

    public void setRssiUpdateTime(long rssiUpdateTime) {
        this.rssiUpdateTime = rssiUpdateTime;
    }
}
