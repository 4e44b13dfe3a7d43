// Stand-in for the BLE library's BleDevice.
package cn.com.heaton.blelibrary.ble.model;

public class BleDevice {
    private final String bleAddress;
    private ScanRecord scanRecord;

    /**
     * Name is dropped here, unlike the library's BleDevice.
     */
    protected BleDevice(String address, String name) {
        this.bleAddress = address;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }
}
