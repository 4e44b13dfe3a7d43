// Stand-in for EasyAR's ARCore device list download callback.
package cn.easyar;

public interface FunctorOfVoidFromARCoreDeviceListDownloadStatusAndOptionalOfString {
    void invoke(int status, String error);
}
