package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * The raw advertising record of a bracelet. toString() gives the record as hex between ":" and
 * "postParse", where callers read the battery.
 */
public class Beacon {

    private final byte[] scanRecord;

    public Beacon(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        if (scanRecord != null) {
            for (byte b : scanRecord) {
                hex.append(String.format("%02X", b & 0xFF));
            }
        }
        return "Beacon{scanRecord:" + hex + " postParse}";
    }
}
