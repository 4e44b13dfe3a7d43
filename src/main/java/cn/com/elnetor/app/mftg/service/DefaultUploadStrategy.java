package cn.com.elnetor.app.mftg.service;

import android.content.Context;

import java.util.Map;

/**
 * Uploads nothing from the service: the game screen sends the player's location itself.
 */
public class DefaultUploadStrategy implements UploadStrategy {
    @Override
    public boolean shouldUpload(Context context) {
        return false;
    }

    @Override
    public void prepare(Context context) {
    }

    @Override
    public void uploadLocation(Context context, Map<String, String> userData, Map<String, String> params) {
    }

    @Override
    public void uploadError(Context context, int errorCode, Map<String, String> userData, Map<String, String> params) {
    }
}
