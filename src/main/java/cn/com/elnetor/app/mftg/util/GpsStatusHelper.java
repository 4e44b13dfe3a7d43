/*
 * Shows a weak-signal tip when a location fix is missing, failed, or less accurate than 100, and
 * hides it otherwise; an optional second view shows the raw accuracy.
 */
package cn.com.elnetor.app.mftg.util;

import android.view.View;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;

import com.amap.api.location.AMapLocation;

public class GpsStatusHelper {

    private static final float WEAK_ACCURACY = 100f;
    private static GpsStatusHelper instance;

    public static GpsStatusHelper getInstance() {
        if (instance == null) {
            instance = new GpsStatusHelper();
        }
        return instance;
    }

    public void update(AMapLocation location, TextView tipsView, TextView testView) {
        // The checks run left to right, so getErrorCode and getAccuracy are never called on a null
        // location; tipsView must not be null.
        if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS
                || location.getAccuracy() > WEAK_ACCURACY) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(R.string.gps_signal_weak);
        } else {
            tipsView.setVisibility(View.GONE);
        }
        if (testView != null && location != null) {
            testView.setText(String.valueOf(location.getAccuracy()));
        }
    }
}
