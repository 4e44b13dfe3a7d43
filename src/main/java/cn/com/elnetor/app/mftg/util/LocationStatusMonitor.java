/*
 * Singleton that watches the secure location-providers setting and tells listeners whether the GPS
 * provider is enabled. register must run first: it stores the LocationManager and attaches
 * settingsObserver, whose onChange reads the GPS state and hands it to notifyListeners. Listeners
 * are kept as one-entry maps keyed by a caller-chosen string and removed by that key. No event is
 * sent for the state at registration time.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 定位开关状态变化监听
 */

public final class LocationStatusMonitor {

    private Set<Map<String, ProviderListener>> listeners = new HashSet<>();
    private LocationManager locationManager;

    // 静态内部类实现单例
    private static class SingletonHolder {
        static final LocationStatusMonitor INSTANCE = new LocationStatusMonitor();
    }

    public static LocationStatusMonitor getInstance() {
        return LocationStatusMonitor.SingletonHolder.INSTANCE;
    }

    /**
     * With a null Handler, onChange is not posted to a Looper, so listener calls run on whichever
     * thread delivers the change.
     */
    private final ContentObserver settingsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (locationManager != null) {
                boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                notifyListeners(gpsEnabled);
            }
        }
    };

    private LocationStatusMonitor() {}

    public void register(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        context.getApplicationContext().getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
                false, settingsObserver);
    }

    public synchronized LocationStatusMonitor addListener(String key, ProviderListener listener) {
        // Each call wraps the pair in a new map; an equal map (same key and listener) is not added
        // twice, but the same key with another listener is kept too. An empty key or null listener
        // adds nothing yet still returns this for chaining.
        Map<String, ProviderListener> listener2key = new HashMap<>();
        if (!TextUtils.isEmpty(key) && listener != null) {
            listener2key.put(key, listener);
            listeners.add(listener2key);
        }
        return LocationStatusMonitor.this;
    }

    public synchronized void removeListener(String key) {
        for (Map<String, ProviderListener> listener2KVMap : listeners) {
            Iterator<String> keyset = listener2KVMap.keySet().iterator();
            while (keyset.hasNext()) {
                String tKey = keyset.next();
                // Keys match case-insensitively and matching entries in all maps are removed;
                // emptied maps stay in the set and add nothing to later notifications.
                if (!TextUtils.isEmpty(tKey) && tKey.equalsIgnoreCase(key)) {
                    keyset.remove();
                }
            }
        }
    }

    private void notifyListeners(boolean isEnabled) {
        // Listeners are copied under the lock and called outside it, so a callback can add or
        // remove listeners without blocking or disturbing the iteration.
        List<ProviderListener> snapshot = new ArrayList<>();
        synchronized (this) {
            for (Map<String, ProviderListener> listener2KVMap : listeners) {
                for (Map.Entry<String, ProviderListener> entry : listener2KVMap.entrySet()) {
                    if (entry.getValue() != null) {
                        snapshot.add(entry.getValue());
                    }
                }
            }
        }
        for (ProviderListener providerListener : snapshot) {
            providerListener.onStatusChanged(isEnabled);
        }
    }

    public interface ProviderListener {
        void onStatusChanged(boolean isEnabled);
    }
}
