/*
 * Contract for LocationService uploads. The methods split the upload decision, setup, and the
 * sending of fixes or error codes, each sent with user data and status parameters.
 */
package cn.com.elnetor.app.mftg.service;

import android.content.Context;

import java.util.Map;

/**
 * Decides whether LocationService uploads its fixes, and uploads them.
 */
public interface UploadStrategy {
    boolean shouldUpload(Context context);

    void prepare(Context context);

    void uploadLocation(Context context, Map<String, String> userData, Map<String, String> params);

    void uploadError(Context context, int errorCode, Map<String, String> userData, Map<String, String> params);
}
