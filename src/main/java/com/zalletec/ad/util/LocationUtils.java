/*
 * Lazy process-wide singleton around the system LocationManager. It reads a stored last-known
 * location and starts no location updates.
 */
package com.zalletec.ad.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {
    private static LocationUtils instance;

    private final LocationManager locationManager;

    private LocationUtils(Context context) {
        // Keeps the application context, and only the first caller's context is used.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context);
        }
        return instance;
    }

    /**
     * 最近一次已知位置（先网络后 GPS），没有定位权限或没有位置时返回 null
     */
    public Location showLocation() {
        if (locationManager == null) {
            return null;
        }
        try {
            // The network fix is tried first; GPS is used only when the network has none.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // 没有定位权限或没有该定位方式
        }
        return null;
    }
}
