package cn.com.elnetor.app.mftg.util;

/**
 * Checks a scanned bracelet code: a Bluetooth address, with or without separators.
 */
public class ScanCodeValidator {

    public static boolean isValid(String code) {
        return code != null && code.trim().matches("([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}");
    }
}
