package cn.com.elnetor.app.mftg.funbase;

/**
 * Result of the AR tracking support check; cameraQualityLevel is "NotSupported" when AR is not supported.
 */
public class CheckTrackResult {
    private String cameraQualityLevel;

    public String getCameraQualityLevel() {
        return cameraQualityLevel;
    }
}
