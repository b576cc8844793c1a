/*
 * Tracks a location fix for geotagging. startReceivingLocationUpdates registers one listener with
 * the GPS and network providers, the listener stores a copy of each usable fix, and
 * getCurrentLocation hands it out only while receiving. stopReceivingLocationUpdates unregisters
 * and forgets the fix, so after a restart there is no location until a new fix arrives.
 */
package com.motorola.Camera;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * Location for geotagging: listens to the GPS and network providers while started and keeps the
 * newest fix.
 */
public class LocUtility {
    private static final String TAG = "MotoCameraLoc";
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final Context mContext;
    private final LocationManager mLocationManager;
    private Location mLastLocation;
    private boolean mReceiving = false;

    private final LocationListener mListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // A fix at exactly latitude 0 and longitude 0 is dropped; any other replaces the
            // stored one, whichever provider sent it.
            if (location.getLatitude() != 0.0 || location.getLongitude() != 0.0) {
                // Stores a copy, so the kept fix is not the object the provider passed in.
                mLastLocation = new Location(location);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public LocUtility(Context context, LocationManager locationManager) {
        mContext = context;
        mLocationManager = locationManager;
    }

    /** Listens on every provider that exists; updates arrive on the handler's thread. */
    public void startReceivingLocationUpdates(Handler handler) {
        // The mReceiving guard stops a second start from registering the listener again.
        if (mLocationManager == null || mReceiving) {
            return;
        }
        for (String provider : PROVIDERS) {
            try {
                // Asks for updates at most every 1000 ms with no minimum distance; handler must
                // not be null because its looper is taken.
                mLocationManager.requestLocationUpdates(provider, 1000, 0F, mListener, handler.getLooper());
            } catch (SecurityException | IllegalArgumentException ex) {
                // A missing or not permitted provider is skipped; mReceiving still becomes true
                // even when no provider registered.
                Log.d(TAG, "provider " + provider + " not available: " + ex.getMessage());
            }
        }
        mReceiving = true;
    }

    public void stopReceivingLocationUpdates() {
        if (mLocationManager != null && mReceiving) {
            mLocationManager.removeUpdates(mListener);
        }
        mReceiving = false;
        // Dropping the fix means a stale location is never returned after a later start.
        mLastLocation = null;
    }

    /** The newest fix, or null when none came in while receiving. */
    public Location getCurrentLocation() {
        return mReceiving ? mLastLocation : null;
    }

    public boolean isLocationProviderEnabled() {
        if (mLocationManager == null) {
            return false;
        }
        for (String provider : PROVIDERS) {
            if (mLocationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }
}
