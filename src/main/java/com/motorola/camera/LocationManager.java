/*
 * Keeps a current location and place name for the camera while the record-location preference is
 * on. Preference changes start or stop network and GPS updates. Each fix that beats the last
 * accepted one is stored through AppSettings and then reverse-geocoded on a background task. The
 * location status moves from LOC_SEARCHING through LOC_RETRIEVING_NAME to LOC_FOUND, or to
 * LOC_NOT_ENABLED when both providers are off. Updates start only after startLocationUpdates has
 * supplied a context and onPreferenceGroupChanged has supplied a group whose checkbox is on.
 */
package com.motorola.camera;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class LocationManager implements AppSettings.OnPreferenceChangeListener {

    private static final String TAG = "LocationManager";

    /**
     * Gap in fix time, 120000 ms, beyond which the newer fix wins or the older fix loses, whatever
     * the accuracy.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Status codes passed to AppSettings.setLocationStatus.
     */
    public static final int LOC_SEARCHING = 0;

    public static final int LOC_OUTSERVICE = 1;

    public static final int LOC_RETRIEVING_NAME = 2;

    public static final int LOC_NOT_ENABLED = 3;

    public static final int LOC_FOUND = 4;

    /**
     * Static, so the system service is shared by all instances and by the static
     * isLocationProviderEnabled.
     */
    private static android.location.LocationManager mLocationManager;

    private Context mContext;

    /**
     * True once at least one provider has accepted the listener. It blocks a second registration
     * and is cleared by stopReceivingLocationUpdates.
     */
    private boolean mIsLocating;

    private PreferenceGroup mPrefGroup;

    /**
     * When the preference is off, only the context is stored; a later preference change can then
     * start updates.
     */
    public void startLocationUpdates(Context context) {
        mContext = context;
        if (isLocationEnabledInPreferences()) {
            startReceivingLocationUpdates();
        }
    }

    public void stopLocationUpdates() {
        stopReceivingLocationUpdates();
    }

    private void startReceivingLocationUpdates() {
        if (mLocationManager == null) {
            mLocationManager = (android.location.LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        // Each provider is requested separately, so a missing or denied provider does not stop the
        // other. Updates come at most once per 60 s or per 50 m of movement.
        if (mLocationManager != null && !mIsLocating) {
            try {
                mLocationManager.requestLocationUpdates(
                        android.location.LocationManager.NETWORK_PROVIDER,
                        1000 * 60, 50, mLocationListener);
                mIsLocating = true;
            } catch(SecurityException e) {
                if (Util.DEBUG) {
                    Log.e(TAG, "fail to request location update, ignore", e);
                }
            } catch (IllegalArgumentException e) {
                if (Util.DEBUG) {
                    Log.e(TAG, "provider does not exist " + e.getMessage());
                }
            }

            try {
                mLocationManager.requestLocationUpdates(
                        android.location.LocationManager.GPS_PROVIDER,
                        1000 * 60, 50, mLocationListener);
                mIsLocating = true;
            } catch(SecurityException e) {
                if (Util.DEBUG) {
                    Log.e(TAG, "fail to request location update, ignore", e);
                }
            } catch (IllegalArgumentException e) {
                if (Util.DEBUG) {
                    Log.e(TAG, "provider does not exist " + e.getMessage());
                }
            }

            if (Util.DEBUG) {
                Log.d(TAG, "startReceivingLocationUpdates");
            }
            // Status becomes LOC_SEARCHING whenever this block runs, whatever the outcome of the
            // two requests.
            AppSettings.getInstance().setLocationStatus(LOC_SEARCHING);
        }
    }

    private void stopReceivingLocationUpdates() {
        if (mLocationManager != null) {
            try {
                // Removes the listener from all providers in one call and swallows any failure.
                // mIsLocating is cleared even when no manager exists.
                mLocationManager.removeUpdates(mLocationListener);
            } catch(Exception e) {
                if (Util.DEBUG) {
                    Log.e(TAG, "fail to remove location listners, ignore", e);
                }
            }

            if (Util.DEBUG) {
                Log.d(TAG, "stopReceivingLocationUpdates");
            }
        }
        mIsLocating = false;
    }

    private boolean isLocationEnabledInPreferences() {
        // Without a preference group the result is false; otherwise the record-location checkbox
        // decides.
        if (mPrefGroup == null) {
            return false;
        }

        CheckboxPreference locationPref = (CheckboxPreference) mPrefGroup
                .findPreference("pref_record_location_key");
        return Boolean.valueOf(locationPref.getValue());
    }

    /**
     * Fetches the service from the application singleton when none is held, so it works without an
     * instance. Returns true when either network or GPS is on.
     */
    public static boolean isLocationProviderEnabled() {
        if (mLocationManager == null) {
            mLocationManager = (android.location.LocationManager) CameraApp.getInstance().getSystemService(
                    Context.LOCATION_SERVICE);
        }

        return mLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
                || mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * Example: a fix 3 min newer wins outright. A fix 1 min newer with accuracy 30 m against 20 m
     * is less accurate, but it still wins from the same provider, because the gap of 10 is within
     * the 200 m allowance.
     */
    private boolean isBetterLocation(Location prevLocation, Location newLocation) {
        if (prevLocation == null)
            return true;

        long timeDiff = newLocation.getTime() - prevLocation.getTime();
        boolean isSignificantlyNewer = timeDiff > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDiff < -TWO_MINUTES;
        boolean isNewer = timeDiff > 0;

        if (isSignificantlyNewer)
            return true;
        else if (isSignificantlyOlder)
            return false;

        // Accuracy is a radius in metres, so a larger value is worse. The difference is truncated
        // to int, so 20.5 against 20.0 gives 0, and the two fixes count as equally accurate.
        int accuracyDiff = (int) (newLocation.getAccuracy() - prevLocation.getAccuracy());
        boolean isLessAccurate = accuracyDiff > 0;
        boolean isMoreAccurate = accuracyDiff < 0;
        boolean isSignificantlyLessAccurate = accuracyDiff > 200;

        boolean isFromSameProvider = isSameProvider(prevLocation.getProvider(), newLocation.getProvider());

        if (isMoreAccurate
                || (isNewer && !isLessAccurate)
                || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)) {
            return true;
        }
        return false;
    }

    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public void onPreferenceGroupChanged(PreferenceGroup prefGroup,
            String[] prefKeysToIgnore) {
        // The new group replaces the stored one and decides at once whether updates run.
        // prefKeysToIgnore is not consulted.
        mPrefGroup = prefGroup;
        if (isLocationEnabledInPreferences()) {
            startReceivingLocationUpdates();
        } else {
            stopReceivingLocationUpdates();
        }
    }

    @Override
    public void onPreferenceChanged(String key) {
        if (key == null) { // ignore null keys
            return;
        }
        // Only the record-location key starts or stops updates; every other key is ignored.
        if (key.equals("pref_record_location_key")) {
            if (isLocationEnabledInPreferences()) {
                startReceivingLocationUpdates();
            } else {
                stopReceivingLocationUpdates();
            }
        }
    }

    private final LocationListener mLocationListener = new LocationListener() {
        // Last accepted fix, held as a copy so that later changes to the passed Location cannot
        // move the comparison base.
        Location mLastLocation = null;

        @Override
        public void onLocationChanged(Location newLocation) {
            if (Util.DEBUG) {
                Log.d(TAG, "onLocationChanged: " + newLocation);
            }

            if (isBetterLocation(mLastLocation, newLocation)) {
                if (mLastLocation == null) {
                    mLastLocation = new Location(newLocation);
                } else {
                    mLastLocation.set(newLocation);
                }

                // Coordinates are stored before the name lookup so they are available while the
                // status reads LOC_RETRIEVING_NAME. Every accepted fix starts its own lookup task.
                AppSettings.getInstance().setLocationCoordinates(newLocation);
                AppSettings.getInstance().setLocationStatus(LOC_RETRIEVING_NAME);
                new GetAddressTask(mContext).execute(newLocation);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (Util.DEBUG) {
                Log.d(TAG, "provider disabled: " + provider);
            }
            // Status changes only when both providers are off. Losing just one provider keeps the
            // current status.
            if (!isLocationProviderEnabled()) {
                AppSettings.getInstance().setLocationStatus(LOC_NOT_ENABLED);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (Util.DEBUG) {
                Log.d(TAG, "provider enabled: " + provider);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (Util.DEBUG) {
                Log.d(TAG,"status: " + status);
            }
            // Any status report re-derives the status, and LOC_SEARCHING overrides LOC_FOUND until
            // the next accepted fix resolves a name.
            if (!isLocationProviderEnabled()) {
                AppSettings.getInstance().setLocationStatus(LOC_NOT_ENABLED);
            } else {
                AppSettings.getInstance().setLocationStatus(LOC_SEARCHING);
            }
        }

    };

    /**
     * Reverse-geocodes one fix off the main thread. The result is a place name, or the coordinates
     * as text when no geocoder can be made.
     */
    private class GetAddressTask extends AsyncTask<Location, Void, String> {

        private Context mContext;

        public GetAddressTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Location... params) {
            List<Address> addrList = null;
            Geocoder gc = null;

            Location loc = params[0];
            String address = null;

            if (Geocoder.isPresent()) {
                try {
                    gc = new Geocoder(mContext);
                } catch (Exception e) {
                    if (Util.DEBUG) {
                        e.printStackTrace();
                    }
                    address = locationToString(loc);
                }
            } else {
                if (Util.DEBUG) {
                    Log.d(TAG, "geocoder not present on device");
                }
                address = locationToString(loc);
            }

            // Makes up to 5 attempts, 500 ms apart, while the geocoder returns null or throws. An
            // empty list ends the loop, because it is not null.
            int retries = 0;

            while (gc != null && addrList == null && retries < 5) {
                try {
                    addrList = gc.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                } catch (IOException e) {
                    if (Util.DEBUG) {
                        Log.e(TAG, "getAddressByLoc: IOException");
                    }
                    e.printStackTrace();
                }

                if (addrList == null) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        // ignore
                    }
                }
                retries++;
            }

            // Builds "locality, admin area", using the sub-admin area when the locality is
            // missing. If none of these fields is present, the result stays null.
            if (addrList != null && addrList.size() > 0) {
                Address addr = addrList.get(0);
                if (addr.getLocality() != null) {
                    address = addr.getLocality();
                } else if (addr.getSubAdminArea() != null) {
                    address = addr.getSubAdminArea();
                }

                if (addr.getAdminArea() != null) {
                    if (address != null) {
                        address = address + ", " + addr.getAdminArea();
                    } else {
                        address = addr.getAdminArea();
                    }
                }
            }

            return address;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Null or one-character results leave both the address and the status unchanged, so
            // the status stays LOC_RETRIEVING_NAME.
            if (result != null && result.length() > 1) {
                AppSettings.getInstance().setLocationAddress(result);
                AppSettings.getInstance().setLocationStatus(LOC_FOUND);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled lookup returns the status to LOC_SEARCHING.
            AppSettings.getInstance().setLocationStatus(LOC_SEARCHING);
        }

        private String locationToString(Location loc) {
            // Gives up to six decimals and drops trailing zeros, so 48.1234567 becomes 48.123457.
            DecimalFormat df = new DecimalFormat("###.######");
            return df.format(loc.getLatitude()) + ", " + df.format(loc.getLongitude());
        }
    }
}
