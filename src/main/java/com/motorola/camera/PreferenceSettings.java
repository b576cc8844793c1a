package com.motorola.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The camera's preferences: the global ones, shared by every camera of the device.
 */
public class PreferenceSettings {
    private static final String VERSION_KEY = "pref_version_key";
    private static final int CURRENT_VERSION = 1;
    /** The capture modes whose menu entry opens a second list, and that list's preference key. */
    private static final Map<String, String> SECOND_LEVEL_KEYS = new HashMap<String, String>();
    static {
        SECOND_LEVEL_KEYS.put("TIMER", "pref_camera_mode_timer_key");
        SECOND_LEVEL_KEYS.put("TIMELAPSE", "pref_video_mode_timelapse_key");
    }
    /** The camera whose local preferences are in use. */
    private static int sLocalId = 0;

    private final SharedPreferences mGlobal;
    private SharedPreferences mLocal;

    public PreferenceSettings(Context context) {
        mGlobal = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getGlobal() {
        return mGlobal;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mGlobal.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mGlobal.getString(key, defValue);
    }

    public SharedPreferences getLocal() {
        return mLocal;
    }

    public SharedPreferences.Editor edit() {
        return mGlobal.edit();
    }

    /**
     * Selects the preferences of one camera: each camera keeps its own local settings.
     */
    public void setLocalId(Context context, int cameraId) {
        sLocalId = cameraId;
        mLocal = getLocalPreferences(context, cameraId);
    }

    /**
     * The local preferences of the camera in use.
     */
    public static SharedPreferences get(Context context) {
        return getLocalPreferences(context, sLocalId);
    }

    /**
     * Nothing to write: every camera's local values default to the preference XML's when read.
     */
    public void setLocalDefaultValues(Context context, int numberOfCameras) {
    }

    public static void upgradeGlobalPreferences(Context context, SharedPreferences pref) {
        upgradeVersion(pref);
    }

    public static void upgradeLocalPreferences(Context context, SharedPreferences pref,
            int cameraId) {
        upgradeVersion(pref);
    }

    public static boolean hasSecondLevelDialogs(String value) {
        return SECOND_LEVEL_KEYS.containsKey(value);
    }

    public static String getKey(String value) {
        return SECOND_LEVEL_KEYS.get(value);
    }

    private static SharedPreferences getLocalPreferences(Context context, int cameraId) {
        return context.getSharedPreferences(
                context.getPackageName() + "_preferences_" + cameraId, Context.MODE_PRIVATE);
    }

    /**
     * Marks the preferences with the current version; there is no older version to convert.
     */
    private static void upgradeVersion(SharedPreferences pref) {
        if (pref.getInt(VERSION_KEY, 0) != CURRENT_VERSION) {
            pref.edit().putInt(VERSION_KEY, CURRENT_VERSION).apply();
        }
    }
}
