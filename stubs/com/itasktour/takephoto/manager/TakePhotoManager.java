// Stand-in for the in-house takephoto library: entry point for taking a photo or picking one from the gallery.
package com.itasktour.takephoto.manager;

import android.app.Activity;

import com.itasktour.takephoto.request.TakeRequest;

public class TakePhotoManager {
    private final Activity activity;

    private TakePhotoManager(Activity activity) {
        this.activity = activity;
    }

    public static TakePhotoManager with(Activity activity) {
        return new TakePhotoManager(activity);
    }

    public TakeRequest fromCamera() {
        return new TakeRequest(activity, true);
    }

    public TakeRequest selectFromAlbum() {
        return new TakeRequest(activity, false);
    }
}
