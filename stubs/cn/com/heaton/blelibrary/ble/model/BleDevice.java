// Stand-in for the BLE library's BleDevice.
package cn.com.heaton.blelibrary.ble.model;

public class BleDevice {
    private final String bleAddress;
    private String bleName;
    private ScanRecord scanRecord;

    protected BleDevice(String address, String name) {
        this.bleAddress = address;
        this.bleName = name;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }
}
