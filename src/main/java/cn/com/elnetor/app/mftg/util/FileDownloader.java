/*
 * Downloads a URL into a local file on OkHttp's background threads, copying the body in 8 KB
 * chunks and reporting progress, completion or failure through three listener interfaces. A single
 * lazily created instance holds one OkHttpClient that all downloads share. download enqueues the
 * request and returns its Call at once. Cancelling that Call stops the copy loop between chunks,
 * and then no listener is called.
 */
package cn.com.elnetor.app.mftg.util;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 带有进度报告和错误处理功能的文件下载器
 */
public class FileDownloader {
    private final OkHttpClient client;
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance, so the
     * client is created once.
     */
    private static volatile FileDownloader instance;

    private FileDownloader() {
        this.client = new OkHttpClient.Builder()
                .build();
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    public interface ProgressListener {
        /**
         * progress is a percent from 0 to 100; loadedLength and length are byte counts cast to
         * int.
         */
        void onProgress(String url, int progress, int loadedLength, int length);
    }

    public interface CompleteListener {
        void onComplete(String url, File file);
    }

    public interface FailureListener {
        void onFailure(String url, String error);
    }

    /**
     * 执行文件下载
     *
     * @param url          文件下载地址
     * @param destFile     目标文件对象，包含本地存储路径信息
     * @param progressListener 进度回调接口
     * @param completeListener 完成回调接口
     * @param failureListener  失败回调接口
     */
    public Call download(String url, File destFile, ProgressListener progressListener, CompleteListener completeListener, FailureListener failureListener) {
        // Asking for identity encoding keeps OkHttp from decompressing transparently, so the
        // length reported for the body matches the bytes written to the file.
        Request request = new Request.Builder()
                .url(url)
                .header("Accept-Encoding", "identity") // 避免gzip压缩
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                String message;

                // Common IOException subclasses are mapped to short English messages; any other
                // cause keeps its own message.
                if (e instanceof SocketTimeoutException) {
                    message = "Connection timed out";
                } else if (e instanceof ConnectException) {
                    message = "Connection refused";
                } else if (e instanceof SSLHandshakeException) {
                    message = "Certificate validation failed";
                } else {
                    message = "Request failed unknown：" + e.getMessage();
                }

                failureListener.onFailure(call.request().url().toString(), message);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Non-2xx responses are closed before the failure is reported, and the destination
                // file is never opened for them.
                if (!response.isSuccessful()) {
                    response.close();
                    failureListener.onFailure(url, "Unexpected code " + response);
                    return;
                }

                InputStream inputStream = response.body().byteStream();
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(destFile);
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    long totalRead = 0;
                    // contentLength is -1 when the server sends no length; that turns off progress
                    // callbacks below but not the copy itself.
                    long totalSize = response.body().contentLength();

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        // A cancelled call returns here with the partial file left on disk and no
                        // listener called.
                        if (call.isCanceled()) {
                            inputStream.close();
                            outputStream.flush();
                            outputStream.close();
                            return;
                        }
                        outputStream.write(buffer, 0, bytesRead);
                        totalRead += bytesRead;

                        if (progressListener != null && totalSize > 0) {
                            // Example: 4096 of 16384 bytes read gives 4096*100/16384 = 25; the
                            // product is taken in long, so it does not overflow before the
                            // division.
                            int progress = (int) (totalRead * 100 / totalSize);
                            progressListener.onProgress(url, progress, (int) totalRead, (int) totalSize);
                        }
                    }

                    response.body().close();
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    response.close();
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // A cancel during a read can surface as an IOException, and this check keeps
                    // such a cancel from being reported as a failure.
                    if (!call.isCanceled()) {
                        failureListener.onFailure(url, "Download failed: " + e.getMessage());
                    }
                    return;
                }
                // This point is reached only when the loop ends normally and both streams are
                // closed, so the file is complete when onComplete runs.
                if (completeListener != null) {
                    completeListener.onComplete(url, destFile);
                }
            }
        });

        // The returned Call is the caller's handle for cancel().
        return call;
    }
}
