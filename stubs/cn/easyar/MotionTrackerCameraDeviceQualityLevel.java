// Stand-in for EasyAR's MotionTrackerCameraDeviceQualityLevel values.
package cn.easyar;

public final class MotionTrackerCameraDeviceQualityLevel {
    public static final int NotSupported = 0;
    public static final int Bad = 1;
    public static final int Limited = 2;
    public static final int Good = 3;
}
