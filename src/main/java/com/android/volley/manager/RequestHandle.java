package com.android.volley.manager;

/**
 * Handle of a queued request, returned by the HttpRequestHelper request methods.
 */
public interface RequestHandle {
}
