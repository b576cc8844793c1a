/*
 * Stores an Integer setting in SharedPreferences under the key from getKey. Reading falls back to
 * the setting's default when no entry exists. Writing updates the in-memory persisted value and
 * saves it asynchronously.
 */
package com.motorola.camera.settings.behavior;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.ISetting;

/**
 * A PersistBehavior<T> is responsible for detailing out what actions
 *  are taken when getting/setting values to T
 */
public class PersistIntegerBehavior extends PersistBehavior<Integer> {

    @Override
    public void performRead(ISetting<Integer> iSetting) {

        SharedPreferences preferences = CameraApp.getInstance().getPreferences();
        Integer value = iSetting.getDefaultValue();

        mPersistedValue = preferences.getInt(getKey(iSetting), value);

        // Even an unsupported stored value stays in mPersistedValue, so getPersistedValue can
        // return a value that the setting never took.
        if (iSetting.getSupportedValues().contains(mPersistedValue)) {
            iSetting.setValueFromPersist(mPersistedValue);
        }
    }

    @Override
    public void performWrite(ISetting<Integer> iSetting, Integer t) {
        mPersistedValue = t;

        SharedPreferences.Editor editor = CameraApp.getInstance().getPreferences().edit();
        editor.putInt(getKey(iSetting), t);
        editor.apply();
    }
}
