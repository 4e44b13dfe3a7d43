// Stand-in for the in-house takephoto library: one camera or gallery request, with optional crop.
package com.itasktour.takephoto.request;

import android.app.Activity;

import com.itasktour.takephoto.callback.TakeResultListener;
import com.itasktour.takephoto.config.SelectorConfig;
import com.itasktour.takephoto.crop.CropOptions;

public class TakeRequest {
    private final Activity activity;
    private final boolean fromCamera;
    private CropOptions cropOptions;

    public TakeRequest(Activity activity, boolean fromCamera) {
        this.activity = activity;
        this.fromCamera = fromCamera;
    }

    public TakeRequest setCropOptions(CropOptions cropOptions) {
        this.cropOptions = cropOptions;
        return this;
    }

    public TakeRequest setConfig(SelectorConfig config) {
        if (config.isCrop()) {
            cropOptions = new CropOptions.Builder().setAspectX(config.getWidth()).setAspectY(config.getHeight())
                    .setOutputX(config.getWidth()).setOutputY(config.getHeight()).build();
        }
        return this;
    }

    public void start(TakeResultListener listener) {
        TakeFragment.launch(activity, fromCamera, cropOptions, listener);
    }
}
