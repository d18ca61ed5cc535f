package com.it.helthee.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device position from the GPS and network providers: the last known fix at first, then each
 * update. Latitude and longitude stay 0 while there is no fix.
 */
public class GPSTracker implements LocationListener {

    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static GPSTracker instance;

    private final Context context;
    private final LocationManager locationManager;
    private double latitude;
    private double longitude;

    private GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        initLocation();
    }

    /**
     * One tracker per application; a new application (as each test run makes) gets a new one.
     */
    public static GPSTracker getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GPSTracker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Asks the enabled providers for updates and takes the last known fix of GPS, else of the
     * network. Without the location permission nothing is asked; a later call, once it is granted,
     * does it.
     */
    public void initLocation() {
        Location best = null;
        for (String provider : PROVIDERS) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                if (best == null) {
                    best = locationManager.getLastKnownLocation(provider);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        if (best != null) {
            onLocationChanged(best);
        }
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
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
}
