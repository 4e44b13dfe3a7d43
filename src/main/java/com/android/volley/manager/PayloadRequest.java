/*
 * Builds a Volley request that hands the raw NetworkResponse, unparsed, to its listener. Its body
 * comes from one of three sources: a String sent as UTF-8, a RequestBodyProvider whose stream and
 * content type are captured at construction, or a Map sent through Volley's default form encoding.
 * Headers are kept in a map that getHeaders returns directly, so callers fill it before queuing
 * the request.
 */
package com.android.volley.manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

class PayloadRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> listener;

    private Object body = null;
    private RequestBody streamBody = null;
    /**
     * getHeaders returns this same instance rather than a copy, so entries added to it through
     * getHeaders are the headers sent.
     */
    private final Map<String, String> headerMap = new HashMap<String, String>();

    public PayloadRequest(int method, String url, Object body, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.listener = listener;

        //if we have a requestbody, get it from it's provider to prepare for writing it
        if (body != null && body instanceof RequestBodyProvider){
            RequestBodyProvider provider = (RequestBodyProvider) body;
            // Captured once here; a non-null streamBody decides getBody, getBodyContentType and
            // getParams.
            streamBody = provider.getRequestBody();
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Every response counts as success, with its cache entry derived from the response
        // headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // StringRequest or more complex payload as body ?
        if (body != null && body instanceof String) {
            String text = (String) body;

            // There is content in the expected body
            if (text.length() != 0) {
                try {
                    return text.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // The catch falls through to super.getBody below.
                    e.printStackTrace();
                }
            } else { // requested empty request body as null
                // An empty String sends no body: null, not zero bytes.
                return null;
            }
        }else if(streamBody != null){
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                streamBody.writeTo(out);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write sends no body at all rather than partial bytes.
                return null;
            }
            return out.toByteArray();
        }
        // Volley's default encodes getParams, so a Map body becomes form parameters; any other
        // object yields null params and no body.
        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        // figure out, if we should set a content type explicitly
        if (streamBody != null) {
            // the request has a body prepared
            return streamBody.getContentType();
        }
        return super.getBodyContentType();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headerMap;
    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if(streamBody == null && body !=null && body instanceof Map) {
            return (Map<String, String>) body;
        }
        return null;
    }


}
