// Stand-in for AMap's AMapLocationClient (AMap's location server): fixes come from Android's LocationManager.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocation lastLocation;
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // This stub passes on the coordinates Android reports (WGS-84), unlike AMap, which
            // reports GCJ-02 coordinates for locations in mainland China.
            deliver(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Context need to be initialized");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Privacy consent calls are ignored in this stub, unlike AMap, whose location client cannot be
     * constructed until the privacy show and agree calls have reported consent.
     */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void startLocation() {
        stopLocation();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "location permission is missing");
            return;
        }
        List<String> providers = new ArrayList<>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        Location lastKnown = null;
        for (String provider : providers) {
            if (locationManager == null || !locationManager.getAllProviders().contains(provider)
                    || !locationManager.isProviderEnabled(provider)) {
                continue;
            }
            locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, systemListener, Looper.getMainLooper());
            started = true;
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (lastKnown == null || known.getTime() > lastKnown.getTime())) {
                lastKnown = known;
            }
        }
        if (!started) {
            fail(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "no location provider is enabled");
            return;
        }
        if (lastKnown != null) {
            final AMapLocation first = new AMapLocation(lastKnown);
            handler.post(() -> deliver(first));
        }
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
        if (started && locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private void fail(int errorCode, String errorInfo) {
        final AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(errorCode);
        location.setErrorInfo(errorInfo);
        handler.post(() -> deliver(location));
    }

    private void deliver(AMapLocation location) {
        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            lastLocation = location;
            if (option.isOnceLocation()) {
                stopLocation();
            }
        }
        for (AMapLocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(location);
        }
    }
}
