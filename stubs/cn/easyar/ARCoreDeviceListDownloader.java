// Stand-in for EasyAR's ARCoreDeviceListDownloader: with no engine, every download fails through the callback.
package cn.easyar;

public class ARCoreDeviceListDownloader {

    public void download(int timeoutMilliseconds, CallbackScheduler callbackScheduler,
                         FunctorOfVoidFromARCoreDeviceListDownloadStatusAndOptionalOfString onCompleted) {
        onCompleted.invoke(ARCoreDeviceListDownloadStatus.UnexpectedError, "EasyAR engine is not initialized");
    }
}
