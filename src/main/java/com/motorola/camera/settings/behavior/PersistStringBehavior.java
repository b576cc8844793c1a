package com.motorola.camera.settings.behavior;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.ISetting;

/**
 * The behavior that persist a String Setting to disk
 */
public class PersistStringBehavior extends PersistBehavior<String> {

    @Override
    public void performRead(ISetting<String> ISetting) {
        SharedPreferences preferences = CameraApp.getInstance().getPreferences();
        String value = ISetting.getDefaultValue();

        // Falls back to the setting's default when nothing is stored under the key.
        mPersistedValue = preferences.getString(getKey(ISetting), value);

        // A stored value that is no longer supported is not applied, but mPersistedValue still
        // holds it.
        if (ISetting.getSupportedValues().contains(mPersistedValue)) {
            ISetting.setValueFromPersist(mPersistedValue);
        }
    }

    @Override
    public void performWrite(ISetting<String> ISetting, String newString) {
        // The cache is set before apply(), so getPersistedValue reflects the write immediately.
        mPersistedValue = newString;

        SharedPreferences.Editor editor = CameraApp.getInstance().getPreferences().edit();
        editor.putString(getKey(ISetting), newString);
        editor.apply();
    }
}
