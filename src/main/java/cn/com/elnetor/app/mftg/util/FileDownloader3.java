/*
 * Streams an HTTP GET body into a local file through one shared OkHttp client, reporting
 * percentage progress, success or a readable failure message through three caller-supplied
 * callbacks. getInstance lazily builds the single instance. download enqueues the call and returns
 * at once, so every callback runs later on OkHttp's background thread. The returned Call is the
 * caller's cancel handle: a cancel stops copying between chunks and suppresses the failure
 * callback.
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

public class FileDownloader3 {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile FileDownloader3 instance;

    private final OkHttpClient client;

    private FileDownloader3() {
        client = new OkHttpClient.Builder()
                .build();
    }

    public static FileDownloader3 getInstance() {
        if (instance == null) {
            synchronized (FileDownloader3.class) {
                if (instance == null) {
                    instance = new FileDownloader3();
                }
            }
        }
        return instance;
    }

    public Call download(String url, final File file, final ProgressCallback progressCallback, SuccessCallback successCallback, FailureCallback failureCallback) {
        Request request = new Request.Builder()
                .url(url)
                .header("Accept-Encoding", "identity")
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Maps the network exception class to a short message; the URL reported here is
                // taken from the request itself rather than the url argument.
                String msg;
                if (e instanceof SocketTimeoutException) {
                    //判断超时异常
                    msg = "Connection timed out";
                } else if (e instanceof ConnectException) {
                    //判断连接异常
                    msg = "Connection refused";
                } else if (e instanceof SSLHandshakeException) {
                    //HTTPS证书校验失败
                    msg = "Certificate validation failed";
                } else {
                    msg = "Request failed unknown：" + e.getMessage();
                }
                failureCallback.onFailure(call.request().url().toString(), msg);
            }

            @Override
            public void onResponse(@NonNull final Call call, @NonNull Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    // Non-2xx responses are closed and reported without the file ever being
                    // opened.
                    failureCallback.onFailure(url, "Unexpected code " + response);
                } else {
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);

                        byte[] buf = new byte[8192];
                        int len;
                        long downloadedBytes = 0;
                        // contentLength is -1 when the server sends no length, and then no
                        // progress is reported at all.
                        long contentLength = response.body().contentLength();

                        while ((len = in.read(buf)) != -1) {
                            // Checked once per 8 KB chunk; on cancel the partial file stays on
                            // disk and neither the success nor the failure callback is called.
                            if (call.isCanceled()) {
                                in.close();
                                out.flush();
                                out.close();
                                return;
                            }

                            out.write(buf, 0, len);
                            downloadedBytes += len;

                            if (progressCallback != null && contentLength > 0) {
                                // Multiplying before dividing keeps precision: 4096 of 16384 bytes
                                // gives 409600 / 16384 = 25.
                                int progress = (int) (downloadedBytes * 100 / contentLength);
                                progressCallback.onProgress(url, progress, (int) downloadedBytes, (int) contentLength);
                            }

                        }

                        response.body().close();
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        response.body().close();
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // An IOException caused by cancelling mid-read is not reported as a
                        // failure.
                        if (!call.isCanceled()) {
                            failureCallback.onFailure(url, "Download failed: " + e.getMessage());
                        }
                        return;
                    }

                    // Reached only after the whole body is written and the file closed;
                    // successCallback and progressCallback may be null, but failureCallback is
                    // called without a check and must be supplied.
                    if (successCallback != null) {
                        successCallback.onSuccess(url, file);
                    }
                }
            }
        });

        return call;
    }

    public interface ProgressCallback {
        void onProgress(String url, int progress, int readBytes, int total);
    }

    public interface SuccessCallback {
        void onSuccess(String url, File file);
    }

    public interface FailureCallback {
        void onFailure(String url, String errMsg);
    }
}
