package com.android.volley.manager;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Wrapper class for HTTP requests performed using a request queue.
 */
public class HttpRequestHelper {


	/**
	 * volatile is required for the double-checked locking in getInstance, so that other threads
	 * never see a partly built instance.
	 */
	private volatile static HttpRequestHelper instance = null;

	private RequestQueue requestQueue = null;

	private HttpRequestHelper() {
	}

	/**
	 * The instance is created lazily, but requests fail until init has set the queue.
	 */
	public static HttpRequestHelper getInstance() {
		if (instance == null) {
			synchronized (HttpRequestHelper.class) {
				if (instance == null) {
					instance = new HttpRequestHelper();
				}
			}
		}

		return instance;
	}

	/**
	 * Performs a DELETE request. The request will not be cached.
	 *
	 * @param url
	 *            The URL endpoint to send the request to.
	 * @param payload
	 *            An object representing the payload to send.
	 * @param callback
	 *            The callback to which the response or error will be passed.
	 * @param headers
	 *            Additional headers to be sent.
	 * @param actionId
	 *            (for callback) action identifier.
	 */
	public RequestHandle delete(String url, Object payload, Map<String, String> headers, ResponseCallback callback, int actionId) {
		// Method codes match describeMethod: 0 GET, 1 POST, 2 PUT, 3 DELETE. These shortcuts all
		// disable caching and use a 30000 ms timeout with 0 retries.
		return request(3, url, payload, headers, callback, false, 30000, 0, actionId);
	}

	/**
	 * Performs a GET request. The request will not be cached.
	 *
	 * @param url
	 *            The URL endpoint to send the request to.
	 * @param callback
	 *            The callback to which the response or error will be passed.
	 * @param headers
	 *            Additional headers to be sent.
	 * @param actionId
	 *            (for callback) action identifier.
	 * @return the handle of the started request
	 */
	public RequestHandle get(String url,  HttpRequestHelper.ResponseCallback callback, Map<String, String> headers, int actionId) {
		return request(0, url, null, headers, callback, false, 30000, 0, actionId);
	}

	/**
	 * Performs a POST request. The request will not be cached.
	 *
	 * @param url
	 *            The URL endpoint to send the request to.
	 * @param payload
	 *            An object representing the payload to send.
	 * @param callback
	 *            The callback to which the response or error will be passed.
	 * @param headers
	 *            Additional headers to be sent.
	 * @param actionId
	 *            (for callback) action identifier.
	 * @return the handle of the started request
	 */
	public RequestHandle post(String url, Object payload, Map<String, String> headers, ResponseCallback callback, int actionId) {
		return request(1, url, payload, headers, callback, false, 30000, 0, actionId);
	}

	/**
	 * Performs a PUT request. The request will not be cached.
	 *
	 * @param url
	 *            The URL endpoint to send the request to.
	 * @param payload
	 *            An object representing the payload to send.
	 * @param callback
	 *            The callback to which the response or error will be passed.
	 * @param headers
	 *            Additional headers to be sent.
	 * @param actionId
	 *            (for callback) action identifier.
	 */
	public RequestHandle put(String url, Object payload, Map<String, String> headers, ResponseCallback callback, int actionId) {
		return request(2, url, payload, headers, callback, false, 30000, 0, actionId);
	}

	public interface ResponseCallback {
		void onResponse(String response, Map<String, String> headers, String requestMethod, int actionId);
		void onError(String requestMethod, String error, int actionId);
		void onStart();
	}

	/**
	 * Performs one of the aforementioned request depending on the request
	 * method parameter. The request is added to the background queue for
	 * processing.
	 *
	 * @param method
	 *            An integer representing the HTTP method to use.
	 * @param url
	 *            String; The URL endpoint to send the request to.
	 * @param requestData
	 *            An object representing the payload to send, or of type
	 *            RequestBodyProvider to provide more customized payloads.
	 * @param headers
	 *            Additional headers to be sent.
	 * @param callback
	 *            The callback to which the response or error will be passed.
	 * @param shouldCache
	 *            Boolean; Should the result be cached.
	 * @param timeout
	 *            Integer; The socket timeout to use.
	 * @param maxRetries
	 *            Integer; The amount of retries to use.
	 * @param actionId
	 *            (for callback) action identifier.
	 */
	public RequestHandle request(int method, String url, Object requestData, Map<String, String> headers, ResponseCallback callback, boolean shouldCache, int timeout, int maxRetries, int actionId) {
		// Wrapping the callback lets an Activity callback be held weakly for the duration of the
		// request.
		return execute(method, url, requestData, headers, new CallbackForwarder(callback), shouldCache, timeout, maxRetries, actionId);
	}

	/**
	 * Actual implementation of request, using RequestCallback.<br>
	 * Performs one of the aforementioned request depending on the request
	 * method parameter. The request is added to the background queue for
	 * processing.
	 *
	 * @param method
	 *            An integer representing the HTTP method to use.
	 * @param url
	 *            String; The URL endpoint to send the request to.
	 * @param requestData
	 *            An object representing the payload to send, or of type
	 *            RequestBodyProvider to provide more customized payloads.
	 * @param headers
	 *            Additional headers to be sent.
	 * @param callback
	 *            The callback to which the response or error will be passed.
	 * @param shouldCache
	 *            Boolean; Should the result be cached.
	 * @param timeout
	 *            Integer; The socket timeout to use.
	 * @param maxRetries
	 *            Integer; The amount of retries to use.
	 * @param actionId
	 *            (for callback) action identifier.
	 *
	 * @throws NullPointerException
	 *             If the callback is null or the queue has not been initialised.
	 */
	public RequestHandle execute(int method, String url, Object requestData, Map<String, String> headers, RequestCallback callback, boolean shouldCache, int timeout, int maxRetries, int actionId) {

		// Only the RequestCallback is checked here. A null ResponseCallback passed through
		// request() still gets a non-null forwarder and passes this check.
		Objects.requireNonNull(callback);

		// trace upload endpoints use their own retry settings
		if(url.contains("api/mobile/manyFugitives/trace-repair") || url.contains("api/mobile/trace-repair")
				|| url.contains("api/mobile/manyFugitives/trace-mine") || url.contains("api/mobile/trace-mine")){
			// These values replace whatever the caller passed. The substring match means any URL
			// containing these paths, query included, gets 5000 retries and timeout 0.
			maxRetries = 5000;
			timeout = 0;
		}

		RequestTracker tracker = new RequestTracker(callback, actionId);
		Request<NetworkResponse> req;
		if (requestData != null && requestData instanceof RequestBodyProvider) {
			// body providers are always sent as an uncached POST
			req = new PayloadRequest(1, url, requestData, tracker, tracker);
			req.setShouldCache(false);
		} else {
			req = new PayloadRequest(method, url, requestData, tracker, tracker);
			req.setShouldCache(shouldCache);
		}

		// 新建HashMap实例
		Map<String, String> header = new HashMap<String, String>();
		// 请求头固定内容
		header.put("OS", "Android");
		header.put("VersionCode", String.valueOf(AppUtils.getAppVersionCode()));
		header.put("VersionName", AppUtils.getAppVersionName());
		// 添加额外请求头
		if (headers != null && !headers.isEmpty()) {
			// Caller headers are applied last, so they override the fixed OS, VersionCode and
			// VersionName entries when the keys match.
			header.putAll(headers);
		}
		
		// default to gzip unless the caller set Accept-Encoding
		if (header.get("Accept-Encoding") == null) {
			header.put("Accept-Encoding", "gzip");
		}
		try {
			// Headers are merged into the map returned by getHeaders, so that map must be mutable
			// and kept by the request. If it throws, the request is sent without any of these
			// headers.
			req.getHeaders().putAll(header);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		// A backoff multiplier of 1 keeps the timeout the same on every retry.
		req.setRetryPolicy(new DefaultRetryPolicy(timeout, maxRetries, 1f));
		// The tracker gets the request before it is queued, so it already holds it when any
		// response can arrive.
		tracker.setRequest(req);

		// This check comes before onStart. Without init, the callback never sees a start event and
		// nothing is queued.
		Objects.requireNonNull(requestQueue);

		// onStart runs synchronously on the calling thread, before the request is queued.
		callback.onStart();

		// The logged method is the caller's argument. For a body provider the request is actually
		// sent as POST (1).
		Log.v("HTTPRequestHelper", (new StringBuilder("\n-------------------------Request-------------------------\n").append("actionId:").append(actionId)
						.append("\n").append("URL is: ").append(url).append("\n").append("Method: ").append(describeMethod(method)).append("\n").append("Headers: ")
						.append(header.toString()).append("\n").append("RequestData: ").append(requestData).append("\n").append(" ")).toString());
		requestQueue.add(req);

		return tracker;
	}

	/**
	 * Translates integer HTTP method to human readable string
	 *
	 * @param method
	 *            An integer representing the HTTP method to use.
	 * @return String The human readable type.
	 */
	private String describeMethod(int method) {
		String methodDescription;
		// Used only for logging. Codes outside -1 to 7 are shown as "Unknown method type".
		switch (method) {
		case -1:
			methodDescription = "DEPRECATED_GET_OR_POST";
			break;
		case 0:
			methodDescription = "GET";
			break;
		case 1:
			methodDescription = "POST";
			break;
		case 2:
			methodDescription = "PUT";
			break;
		case 3:
			methodDescription = "DELETE";
			break;
		case 4:
			methodDescription = "HEAD";
			break;
		case 5:
			methodDescription = "OPTIONS";
			break;
		case 6:
			methodDescription = "TRACE";
			break;
		case 7:
			methodDescription = "PATCH";
			break;
		default:
			methodDescription = "Unknown method type";
		}
		return methodDescription;
	}

	/**
	 * Creates the request queue used for all requests.
	 *
	 * @param context
	 *            context used to create the queue
	 */
	public void init(Context context) {
		// Calling this again replaces the queue. Requests already added stay on the previous
		// queue.
		requestQueue = Volley.newRequestQueue(context);
	}
}
