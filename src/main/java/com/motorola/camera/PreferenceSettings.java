package com.motorola.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The camera's preferences: the global ones, shared by every camera of the device.
 */
public class PreferenceSettings {
    private final SharedPreferences mGlobal;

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
}
