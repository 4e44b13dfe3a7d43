// Stand-in for EasyAR's MotionTrackerCameraDevice: without the engine the device is not supported.
package cn.easyar;

public class MotionTrackerCameraDevice {

    public static int getQualityLevel() {
        return MotionTrackerCameraDeviceQualityLevel.NotSupported;
    }
}
