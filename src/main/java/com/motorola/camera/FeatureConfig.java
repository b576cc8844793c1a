/*
 * Reads typed feature settings from the app's config preferences, keyed either by a string or by a
 * string resource id. Each int-key overload resolves the id to its name through the app resources
 * and delegates to the string-key overload of the same type, which performs the lookup with the
 * given default and logs the result when Util.DEBUG is set. Every call goes through
 * CameraApp.getInstance(), so the app instance must exist before any lookup.
 */
package com.motorola.camera;

import android.content.res.Resources;
import android.util.Log;

public class FeatureConfig {
    private static final String TAG = FeatureConfig.class.getSimpleName();

    /**
     * The default is handed to the preferences lookup itself, and the logged value is whatever
     * that lookup returned, default or stored.
     */
    public static boolean getBoolean(String key, boolean def) {
        final boolean value = CameraApp.getInstance()
                .getConfigPreferences().getBoolean(key, def);

        if (Util.DEBUG) {
            Log.d(TAG, "getBoolean feature: " + key + " : " + value);
        }

        return value;
    }

    public static boolean getBoolean(int key, boolean def) {
        return getBoolean(CameraApp.getInstance().getResources().getString(key), def);
    }

    /**
     * Both arguments are resource ids here: key names the preference and defValue names a boolean
     * resource supplying the default; Resources.getBoolean throws NotFoundException for an unknown
     * id.
     */
    public static boolean getBoolean(int key, int defValue) {
        Resources res = CameraApp.getInstance().getResources();

        return getBoolean(res.getString(key), res.getBoolean(defValue));
    }

    public static String getString(String key, String def) {
        final String value = CameraApp.getInstance()
                .getConfigPreferences().getString(key, def);

        if (Util.DEBUG) {
            Log.d(TAG, "getString feature: " + key + " : " + value);
        }

        return value;
    }

    public static String getString(int key, String def) {
        return getString(CameraApp.getInstance().getResources().getString(key), def);
    }

    /**
     * As in the boolean variant, defValue is a string resource id, not the default text itself.
     */
    public static String getString(int key, int defValue) {
        Resources res = CameraApp.getInstance().getResources();

        return getString(res.getString(key), res.getString(defValue));
    }

    public static int getInt(String key, int def) {
        final int value = CameraApp.getInstance().getConfigPreferences().getInt(key, def);

        if (Util.DEBUG) {
            Log.d(TAG, "getInt feature: " + key + " : " + value);
        }

        return value;
    }

    /**
     * Unlike the (int, int) boolean and string overloads, def is used directly as the default, not
     * as a resource id.
     */
    public static int getInt(int key, int def) {
        return getInt(CameraApp.getInstance().getResources().getString(key), def);
    }

    public static float getFloat(String key, float def) {
        final float value = CameraApp.getInstance().getConfigPreferences().getFloat(key, def);

        if (Util.DEBUG) {
            Log.d(TAG, "getFloat feature: " + key + " : " + value);
        }

        return value;
    }

    public static float getFloat(int key, float def) {
        return getFloat(CameraApp.getInstance().getResources().getString(key), def);
    }

    public static long getLong(String key, long def) {
        final long value = CameraApp.getInstance().getConfigPreferences().getLong(key, def);

        if (Util.DEBUG) {
            Log.d(TAG, "getLong feature: " + key + " : " + value);
        }

        return value;
    }

    public static long getLong(int key, long def) {
        return getLong(CameraApp.getInstance().getResources().getString(key), def);
    }

    /**
     * Only reports presence; no value is read and nothing is logged.
     */
    public static boolean contains(String key) {
        return CameraApp.getInstance().getConfigPreferences().contains(key);
    }

    public static boolean contains(int key) {
        return contains(CameraApp.getInstance().getResources().getString(key));
    }
}
