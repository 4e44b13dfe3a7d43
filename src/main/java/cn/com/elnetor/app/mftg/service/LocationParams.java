/*
 * Builds the status maps sent with a location upload, one marked success for a fix and one marked
 * error for a failed locate. A single shared instance serves all callers, and each call returns a
 * new map that the caller may extend.
 */
package cn.com.elnetor.app.mftg.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters sent with an uploaded location fix or locating error.
 */
public class LocationParams {
    private static final LocationParams instance = new LocationParams();

    public static LocationParams getInstance() {
        return instance;
    }

    public Map<String, String> getSuccessParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("status", "success");
        return params;
    }

    public Map<String, String> getErrorParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("status", "error");
        return params;
    }
}
