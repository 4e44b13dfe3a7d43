/*
 * Adapts one Volley request's success and error listeners to RequestCallback, tagging each outcome
 * with the request's URL and the caller's action id.
 */
package com.android.volley.manager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Passes the response or error of its request to the callback, as (body, headers, URL, id) and
 * (message, URL, id).
 */
public class RequestTracker implements Response.Listener<NetworkResponse>, Response.ErrorListener, RequestHandle {

    private final RequestCallback callback;
    private final int actionId;
    private Request<?> request;

    public RequestTracker(RequestCallback callback, int actionId) {
        this.callback = callback;
        this.actionId = actionId;
    }

    /**
     * Must be set before Volley delivers a result, since both callbacks read the URL from it.
     */
    public void setRequest(Request<?> request) {
        this.request = request;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        callback.onResponse(response.data, response.headers, request.getUrl(), actionId);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Message fallback: the error's own message, else a status line such as "Unexpected
        // response code 404 for" plus the URL, else the error's toString().
        String message = error.getMessage();
        if (message == null && error.networkResponse != null) {
            message = "Unexpected response code " + error.networkResponse.statusCode + " for " + request.getUrl();
        } else if (message == null) {
            message = error.toString();
        }
        callback.onError(message, request.getUrl(), actionId);
    }
}
