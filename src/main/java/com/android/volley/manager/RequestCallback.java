package com.android.volley.manager;

import java.util.Map;

/**
 * Receives the raw outcome of one queued request.
 */
public interface RequestCallback {
    void onResponse(byte[] responseData, Map<String, String> responseHeaders, String requestMethod, int actionId);

    void onError(String requestMethod, String error, int actionId);

    void onStart();
}
