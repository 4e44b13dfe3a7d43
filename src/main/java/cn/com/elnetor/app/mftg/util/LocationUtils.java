/*
 * Reports location as available when the system LocationManager says either the GPS provider or
 * the network provider is enabled.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {
    public static final boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProvider = false;
        boolean isNetworkProvider = false;

        isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // This is the same as isGpsProvider || isNetworkProvider.
        return isGpsProvider ? true : isNetworkProvider;
    }
}
