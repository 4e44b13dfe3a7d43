/*
 * Singleton that watches the system location-providers setting and reports each change of the GPS
 * provider state to string-keyed listeners. register(context) must run first: it looks up the
 * LocationManager and attaches a ContentObserver, and without it no change is ever reported. On
 * each change the observer, running on the main thread, asks whether GPS_PROVIDER is enabled and
 * passes that boolean to every stored listener. Listeners are kept as one-entry maps, and removal
 * matches keys ignoring case.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class GpsStateMonitor {

    private android.location.LocationManager locationManager;

    /**
     * Each successful addListener call adds its own one-entry map. HashMap compares by content, so
     * adding the same key and listener twice keeps only one copy, while the same key with a
     * different listener keeps both.
     */
    private Set<Map<String, GpsListener>> listeners = new HashSet<>();

    public static GpsStateMonitor getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The Handler on the main looper makes onChange, and so every listener callback, run on the
     * main thread.
     */
    private final android.database.ContentObserver gpsObserver =
            new android.database.ContentObserver(
                    new android.os.Handler(android.os.Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // locationManager is set only by register, so changes seen before then are
                    // ignored.
                    if (locationManager != null) {
                        boolean isEnable =
                                locationManager.isProviderEnabled(
                                        android.location.LocationManager.GPS_PROVIDER);
                        notifyListeners(isEnable);
                    }
                }
            };

    private GpsStateMonitor() {
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is created the first time getInstance runs, and the JVM's
         * class initialisation ensures only one is ever made.
         */
        static final GpsStateMonitor instance = new GpsStateMonitor();
    }

    private void notifyListeners(boolean isEnable) {
        for (Map<String, GpsListener> map : listeners) {
            for (Map.Entry<String, GpsListener> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().onGpsStateChanged(isEnable);
                }
            }
        }
    }

    public GpsStateMonitor addListener(String key, GpsListener listener) {
        Map<String, GpsListener> listenerMap = new HashMap<>();
        // A null or empty key, or a null listener, stores nothing, but this is still returned so
        // chained calls keep working.
        if (!TextUtils.isEmpty(key) && listener != null) {
            listenerMap.put(key, listener);
            listeners.add(listenerMap);
        }

        return this;
    }

    /** 绑定观察者 */
    public void register(android.content.Context context) {
        locationManager =
                (android.location.LocationManager)
                        context.getApplicationContext()
                                .getSystemService(Context.LOCATION_SERVICE);
        // The application context ties the observer to the process rather than to one Activity.
        // Passing false means only changes to this exact setting URI are reported.
        context.getApplicationContext()
                .getContentResolver()
                .registerContentObserver(
                        Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, gpsObserver);
    }

    public void removeListener(String key) {
        for (Map<String, GpsListener> map : listeners) {
            for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
                String mapKey = iterator.next();
                // Keys match case-insensitively, and a null key matches nothing. Emptied maps stay
                // in the set.
                if (!TextUtils.isEmpty(mapKey) && mapKey.equalsIgnoreCase(key)) {
                    iterator.remove();
                }
            }
        }
    }

    /** 定义一个接口 */
    public interface GpsListener {
        void onGpsStateChanged(boolean enable);
    }
}
