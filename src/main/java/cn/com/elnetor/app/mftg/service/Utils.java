/*
 * Static helpers for the location services: a receiver, filter and intent that stop a service,
 * receiver registration, intent packaging, the low-importance foreground notification, and
 * readable text for an AMap fix. The stop intent and the filter share one action string, so
 * sending the first reaches every receiver registered with the second.
 */
package cn.com.elnetor.app.mftg.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.com.elnetor.app.mftg.R;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the location services: the close broadcast, the foreground notification and
 * the location text.
 */
public class Utils {
    /**
     * The only action linking getStopLocationIntent to getCloseServiceFilter, so changing it here
     * keeps both in step.
     */
    private static final String CLOSE_SERVICE_ACTION = "cn.com.elnetor.app.mftg.CLOSE_LOCATION_SERVICE";
    private static final String CHANNEL_ID = "LocationService";

    /**
     * Stops its service when the close broadcast arrives.
     */
    public static class CloseServiceReceiver extends BroadcastReceiver {
        /**
         * The service this receiver ends, so each receiver stops exactly the service it was built
         * with.
         */
        private final Service service;

        public CloseServiceReceiver(Service service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            service.stopSelf();
        }
    }

    public static IntentFilter getCloseServiceFilter() {
        return new IntentFilter(CLOSE_SERVICE_ACTION);
    }

    public static Intent getStopLocationIntent() {
        return new Intent(CLOSE_SERVICE_ACTION);
    }

    /**
     * Registers a receiver for broadcasts from this app and the system only.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * The implicit intent limited to this app, so it may start or bind a service.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        return new Intent(implicitIntent).setPackage(context.getPackageName());
    }

    public static Notification buildNotification(Context context) {
        // Channels exist only from Android O. On older versions NotificationCompat ignores the
        // channel id, so the same builder works on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Calling this again with the same id does not add a second channel, so it may run on
            // every build.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .build();
    }

    /**
     * pattern null means "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTime(long time, String pattern) {
        // A new formatter on each call, because SimpleDateFormat keeps mutable state and cannot be
        // shared between threads.
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String getLocationInfo(AMapLocation location) {
        // Example: error code 12 with info "x" gives "error: 12 x" and a newline. A success gives
        // four lines: lat, lng, accuracy and time.
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return "error: " + location.getErrorCode() + " " + location.getErrorInfo() + '\n';
        }
        return "lat: " + location.getLatitude() + '\n' + "lng: " + location.getLongitude() + '\n'
                + "accuracy: " + location.getAccuracy() + '\n' + "time: " + formatTime(location.getTime(), null) + '\n';
    }
}
