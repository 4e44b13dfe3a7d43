// Stand-in for EasyAR's CalibrationDownloader: with no engine, every download fails through the callback.
package cn.easyar;

public class CalibrationDownloader {

    public void download(int timeoutMilliseconds, CallbackScheduler callbackScheduler,
                         FunctorOfVoidFromCalibrationDownloadStatusAndOptionalOfString onCompleted) {
        onCompleted.invoke(CalibrationDownloadStatus.UnexpectedError, "EasyAR engine is not initialized");
    }
}
