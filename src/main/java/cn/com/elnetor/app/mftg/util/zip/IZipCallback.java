/*
 * Receives ZipManager's unzip events on the main thread; onProgress is optional.
 */
package cn.com.elnetor.app.mftg.util.zip;

public interface IZipCallback {
    void onStart();

    default void onProgress(int percentDone) {
    }

    void onFinish(boolean success, String message);
}
