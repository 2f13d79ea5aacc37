package com.cyrofen.cams.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Location fixes from the framework's LocationManager, handed to the callback on the main thread as
 * "longitude,latitude" in GCJ-02 (the map datum the server uses in China). Callers check the permission.
 */
public class LocationService implements LocationListener {

    public interface CoordinateCallback {
        void onSuccess(String coordinate);

        void onError(String errorMsg);
    }

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private final LocationManager mLocationManager;
    private CoordinateCallback mCallback;

    public LocationService(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void getCoordinate(CoordinateCallback callback) {
        mCallback = callback;
    }

    /** Starts updates from every enabled provider; the newest last known fix is reported at once. */
    @SuppressLint("MissingPermission")
    public void start() {
        List<String> providers = mLocationManager.getProviders(true);
        if (providers.isEmpty()) {
            mCallback.onError("定位服务未开启");
            return;
        }
        try {
            Location last = null;
            for (String provider : providers) {
                mLocationManager.requestLocationUpdates(provider, 5000, 10, this, Looper.getMainLooper());
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                onLocationChanged(last);
            }
        } catch (SecurityException e) {
            mCallback.onError("没有定位权限");
        }
    }

    public void stop() {
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mCallback.onSuccess(toGcj02(location.getLongitude(), location.getLatitude()));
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

    /** WGS-84 to GCJ-02; points outside China are left as they are. */
    private static String toGcj02(double lng, double lat) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return lng + "," + lat;
        }
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * Math.sqrt(magic)) * Math.PI);
        dLng = dLng * 180.0 / (A / Math.sqrt(magic) * Math.cos(radLat) * Math.PI);
        return (lng + dLng) + "," + (lat + dLat);
    }
}
