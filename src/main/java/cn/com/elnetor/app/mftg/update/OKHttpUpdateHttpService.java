/*
 * Runs XUpdate's version-check request. It appends every parameter to the URL as a query, issues
 * an asynchronous GET, and reports the body or an error to the callback.
 */
package cn.com.elnetor.app.mftg.update;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.com.elnetor.app.mftg.update.proxy.IUpdateHttpService;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Version check over OkHttp: a GET with the common parameters as query.
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    @Override
    public void asyncGet(String url, Map<String, Object> params, final Callback callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for text that is not an http or https URL. This error is
        // reported at once on the caller's thread.
        if (httpUrl == null) {
            callBack.onError(new IOException("bad url: " + url));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf sends a null value as "null". Key v with value 3 adds v=3.
            builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        client.newCall(new Request.Builder().url(builder.build()).get().build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callBack.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Runs on an OkHttp background thread, so UI work must be moved to the main
                // thread. A non-2xx status such as 404 becomes an IOException.
                String body = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    callBack.onSuccess(body);
                } else {
                    callBack.onError(new IOException("HTTP " + response.code()));
                }
            }
        });
    }
}
