// Stand-in for Huawei ScanKit's HmsScan: one decoded code.
package com.huawei.hms.ml.scan;

public class HmsScan extends HmsScanBase {
    public static final int PURE_TEXT_FORM = 1004;
    public static final int URL_FORM = 1006;

    public String originalValue;
    public int scanType;
    public int scanTypeForm;

    public HmsScan(String originalValue, int scanType) {
        this.originalValue = originalValue;
        this.scanType = scanType;
        String lower = originalValue == null ? "" : originalValue.toLowerCase();
        // Only URL or text here, while ScanKit also detects Wi-Fi, contact and other forms.
        this.scanTypeForm = lower.startsWith("http://") || lower.startsWith("https://") ? URL_FORM : PURE_TEXT_FORM;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public int getScanTypeForm() {
        return scanTypeForm;
    }
}
