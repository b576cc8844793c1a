/*
 * Keeps one shared cache of inflated preference groups keyed by resource ID. The first request for
 * a resource inflates it with the application context and stores that original. Every call,
 * including the first, returns a deep copy, so callers can change their group without altering the
 * cache. clear empties the cache so later requests inflate again.
 */
package com.motorola.camera;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PreferenceGroupFactory {
    private static final String TAG = PreferenceGroupFactory.class.getSimpleName();

    private static PreferenceGroupFactory sInstance = new PreferenceGroupFactory();
    private Map<Integer, PreferenceGroup> mPrefGroupMap = new HashMap<Integer, PreferenceGroup>();

    private PreferenceGroupFactory() {

    }

    public static PreferenceGroupFactory getInstance() {
        return sInstance;
    }

    /**
     * Inflates and caches a preference group's associated preferences
     * @param preferenceGroupResource resource ID of the preference group
     * @return a copy of the cached preference group
     */
    public PreferenceGroup getPreferenceGroup(int preferenceGroupResource) {
        PreferenceGroup result = mPrefGroupMap.get(preferenceGroupResource);

        if (result == null) {
            if (Util.DEBUG) {
                // Inflate timing is recorded only in debug builds, and only around the cache-miss
                // path.
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.PREFERENCE_INFLATE);
            }

            PreferenceInflater inflater = new PreferenceInflater(CameraApp.getInstance()
                    .getApplicationContext());
            result = (PreferenceGroup) inflater.inflate(preferenceGroupResource);
            mPrefGroupMap.put(preferenceGroupResource, result);

            if (Util.DEBUG) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.PREFERENCE_INFLATE);
            }
        }

        // The stored original is never returned, so changes made by one caller never reach later
        // callers.
        return new PreferenceGroup(result);
    }

    public void clear() {

        try {
            mPrefGroupMap.clear();
        } catch (UnsupportedOperationException e) {
            if (Util.DEBUG) {
                Log.w(TAG, "PrefGroupMap contained unsupported elements");
            }
        }
    }

}
