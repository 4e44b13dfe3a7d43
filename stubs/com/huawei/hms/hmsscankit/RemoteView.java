// Stand-in for Huawei ScanKit's RemoteView (live camera scanning needs HMS Core and a camera): an empty view that never reports a code.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * No camera opens here, so the result callback never fires, unlike ScanKit's live scanner;
 * switchLight only flips a flag and touches no torch.
 */
public class RemoteView extends FrameLayout {
    private OnResultCallback onResultCallback;
    private boolean lightOn;

    private RemoteView(Context context) {
        super(context);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.onResultCallback = callback;
    }

    public void switchLight() {
        lightOn = !lightOn;
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        onResultCallback = null;
    }

    public static class Builder {
        private Activity context;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setFormat(int format, int... formats) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context);
        }
    }
}
