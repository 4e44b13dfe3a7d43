package com.android.volley.manager;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Internal callback, conveying the received data, either success or error
 * to the right place.
 */
public class CallbackForwarder implements RequestCallback {

    /**
     * Can be set only if we are sure, that the callback is an
     * Activity. That way, if the activity is destroyed while the request
     * is ongoing, we don't keep the activity context from being collected
     * <strong>per se</strong>. However, if the callback is not an Activity,
     * we do use a strong reference to it.
     */
    private WeakReference<HttpRequestHelper.ResponseCallback> weakCallback;
    /**
     * At most one of weakCallback and callback is set. A null callback leaves both empty, so every
     * event is silently dropped.
     */
    private HttpRequestHelper.ResponseCallback callback;

    /**
     * Creates a new callback instance. If callback is an Activity, it is set as
     * a weak reference, so that destroying an activity while the request is ongoing
     * does not cause a memory leak.
     *
     * @param callback
     *         callback to forward progress to
     */
    public CallbackForwarder(HttpRequestHelper.ResponseCallback callback) {
        if (callback instanceof Activity) {
            weakCallback = new WeakReference<HttpRequestHelper.ResponseCallback>(callback);
        } else {
            this.callback = callback;
        }
    }

    @Override
    public void onResponse(byte[] responseData, Map<String, String> responseHeaders, String requestMethod, int actionId) {

        // decode the response as UTF-8
        String responseString = null;
        try {
            // UTF-8 is always supported by Java, so the catch is not expected to run. If it did, a
            // null string would still be forwarded.
            responseString = new String(responseData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Resolved anew for each event. Once the Activity has been collected, any later response,
        // error or start is dropped without notice.
        HttpRequestHelper.ResponseCallback targetCallback = getResolvedCallback();

        if (targetCallback != null) {
            targetCallback.onResponse(responseString, responseHeaders, requestMethod, actionId);
        }
    }

    @Override
    public void onError(String requestMethod, String error, int actionId) {

        HttpRequestHelper.ResponseCallback targetCallback = getResolvedCallback();

        if (targetCallback != null) {
            targetCallback.onError(requestMethod, error, actionId);
        }
    }

    @Override
    public void onStart() {
        HttpRequestHelper.ResponseCallback targetCallback = getResolvedCallback();

        if (targetCallback != null) {
            targetCallback.onStart();
        }
    }

    private HttpRequestHelper.ResponseCallback getResolvedCallback() {
        if (weakCallback != null) {
            return weakCallback.get();
        } else {
            return callback;
        }
    }
}
