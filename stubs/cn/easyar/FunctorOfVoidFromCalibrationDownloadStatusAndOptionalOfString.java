// Stand-in for EasyAR's calibration download callback.
package cn.easyar;

public interface FunctorOfVoidFromCalibrationDownloadStatusAndOptionalOfString {
    void invoke(int status, String error);
}
