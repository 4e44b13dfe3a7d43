// Stand-in for AMap's GeoFenceClient: works out in/out of its round fences from AMapLocationClient fixes and broadcasts each change.
package com.amap.api.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In this stub, fences are tracked only through an AMapLocationClient opened with the first fence
 * and asking for a fix every 2000 ms. Each successful fix is measured against every radius, and
 * the new status is stored on the fence. A broadcast goes out only after createPendingIntent has
 * set an action, and only when the activate mask holds that change's bit.
 */
public class GeoFenceClient {
    public static final int GEOFENCE_IN = 1;
    public static final int GEOFENCE_OUT = 2;
    public static final int GEOFENCE_STAYED = 4;

    private static final long STAY_MILLIS = 10 * 60 * 1000L;
    private static int nextFenceId;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GeoFence> fences = new ArrayList<>();
    private int activateAction = GEOFENCE_IN;
    private String action;
    private GeoFenceListener listener;
    private AMapLocationClient locationClient;

    public GeoFenceClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setActivateAction(int action) {
        this.activateAction = action;
    }

    public PendingIntent createPendingIntent(String action) {
        this.action = action;
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    public void addGeoFence(DPoint point, float radius, String customId) {
        GeoFence fence = new GeoFence(String.valueOf(++nextFenceId), customId, point, radius);
        fences.add(fence);
        startLocation();
        if (listener != null) {
            final List<GeoFence> created = Collections.singletonList(fence);
            // The stub always reports ADDGEOFENCE_SUCCESS, posted to the main looper, so the
            // listener runs after addGeoFence has returned.
            handler.post(() -> listener.onGeoFenceCreateFinished(created, GeoFence.ADDGEOFENCE_SUCCESS, customId));
        }
    }

    public List<GeoFence> getAllGeoFence() {
        return new ArrayList<>(fences);
    }

    public void removeGeoFence() {
        fences.clear();
        stopLocation();
    }

    public boolean removeGeoFence(GeoFence fence) {
        boolean removed = fences.remove(fence);
        if (fences.isEmpty()) {
            stopLocation();
        }
        return removed;
    }

    private void startLocation() {
        if (locationClient != null) {
            return;
        }
        try {
            locationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            return;
        }
        locationClient.setLocationOption(new AMapLocationClientOption().setInterval(2000));
        locationClient.setLocationListener(this::onLocation);
        locationClient.startLocation();
    }

    private void stopLocation() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    private void onLocation(AMapLocation location) {
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        float[] distance = new float[1];
        for (GeoFence fence : new ArrayList<>(fences)) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    fence.getCenter().getLatitude(), fence.getCenter().getLongitude(), distance);
            boolean inside = distance[0] <= fence.getRadius();
            int before = fence.getStatus();
            if (inside && before != GeoFence.STATUS_IN && before != GeoFence.STATUS_STAYED) {
                fence.enterTime = System.currentTimeMillis();
                fence.stayedReported = false;
                change(fence, GeoFence.STATUS_IN, GEOFENCE_IN);
            } else if (inside && !fence.stayedReported && System.currentTimeMillis() - fence.enterTime >= STAY_MILLIS) {
                fence.stayedReported = true;
                change(fence, GeoFence.STATUS_STAYED, GEOFENCE_STAYED);
            } else if (!inside && before != GeoFence.STATUS_OUT) {
                // Going from unknown to outside stores STATUS_OUT but passes mask 0, so the first
                // fix outside a fence never broadcasts.
                change(fence, GeoFence.STATUS_OUT, before == GeoFence.STATUS_UNKNOWN ? 0 : GEOFENCE_OUT);
            }
        }
    }

    private void change(GeoFence fence, int status, int activate) {
        fence.setStatus(status);
        if (action == null || (activateAction & activate) == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(GeoFence.BUNDLE_KEY_FENCEID, fence.getFenceId());
        bundle.putString(GeoFence.BUNDLE_KEY_CUSTOMID, fence.getCustomId());
        bundle.putInt(GeoFence.BUNDLE_KEY_FENCESTATUS, status);
        bundle.putInt(GeoFence.BUNDLE_KEY_LOCERRORCODE, AMapLocation.LOCATION_SUCCESS);
        bundle.putParcelable(GeoFence.BUNDLE_KEY_FENCE, fence);
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtras(bundle));
    }
}
