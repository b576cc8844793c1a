/*
 * Persists a String setting in SharedPreferences. Reading loads the stored string, or the default
 * when none is stored, remembers it, and applies it through setValueFromPersist only when it is
 * supported. Writing remembers the new string and saves it with apply, which returns before the
 * disk write ends.
 */
package com.motorola.camera.settings.behavior;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.ISetting;

/**
 * The behavior that persist a String Setting to disk
 */
public class PersistStringBehavior extends PersistBehavior<String> {

    @Override
    public void performRead(ISetting<String> setting) {
        SharedPreferences preferences = CameraApp.getInstance().getPreferences();
        String value = setting.getDefaultValue();

        mPersistedValue = preferences.getString(getKey(setting), value);

        if (setting.getSupportedValues().contains(mPersistedValue)) {
            setting.setValueFromPersist(mPersistedValue);
        }
    }

    @Override
    public void performWrite(ISetting<String> setting, String newString) {
        mPersistedValue = newString;

        SharedPreferences.Editor editor = CameraApp.getInstance().getPreferences().edit();
        editor.putString(getKey(setting), newString);
        editor.apply();
    }
}
