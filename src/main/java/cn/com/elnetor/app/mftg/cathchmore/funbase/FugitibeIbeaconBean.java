/*
 * Per-bracelet record of one fugitive as the tracker scans it. The identity fields are fixed at
 * construction, while three values change in place as scanning goes on: the RSSI, the time the
 * bracelet was last seen and the time its dialog was last shown.
 */
package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * A fugitive's bracelet as the tracker scans it: last averaged RSSI, when it was last seen, when
 * its intercept dialog was last shown.
 */
public class FugitibeIbeaconBean {

    /**
     * The identity fields have only getters, so a changed name or avatar needs a new instance.
     */
    private int userId;
    private String name;
    private String oid;
    private String avatar;
    private String ibeacon;
    private int rssi;
    private long startScanedTime;
    private long ibeaconDialogShowTime;

    /**
     * Order matters at the end of the argument list: rssi, then the scan time, then the dialog
     * show time. The two long times sit next to each other and are easy to swap.
     */
    public FugitibeIbeaconBean(int userId, String name, String oid, String avatar, String ibeacon, int rssi, long startScanedTime, long ibeaconDialogShowTime) {
        this.userId = userId;
        this.name = name;
        this.oid = oid;
        this.avatar = avatar;
        this.ibeacon = ibeacon;
        this.rssi = rssi;
        this.startScanedTime = startScanedTime;
        this.ibeaconDialogShowTime = ibeaconDialogShowTime;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getOid() {
        return oid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIbeacon() {
        return ibeacon;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getStartScanedTime() {
        return startScanedTime;
    }

    public void setStartScanedTime(long startScanedTime) {
        this.startScanedTime = startScanedTime;
    }

    public long getIbeaconDialogShowTime() {
        return ibeaconDialogShowTime;
    }

    public void setIbeaconDialogShowTime(long ibeaconDialogShowTime) {
        this.ibeaconDialogShowTime = ibeaconDialogShowTime;
    }
}
