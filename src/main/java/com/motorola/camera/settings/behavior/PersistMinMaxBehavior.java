/*
 * Persists an Integer setting in SharedPreferences. A read value is checked against the setting's
 * minimum and maximum rather than against a list of supported values.
 */
package com.motorola.camera.settings.behavior;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.ISetting;

/**
 * A PersistBehavior<T> is responsible for detailing out what actions
 *  are taken when getting/setting values to T
 */
public class PersistMinMaxBehavior extends PersistBehavior<Integer> {

    @Override
    public void performRead(ISetting<Integer> iSetting) {

        SharedPreferences preferences = CameraApp.getInstance().getPreferences();
        int value = iSetting.getDefaultValue();

        mPersistedValue = preferences.getInt(getKey(iSetting), value);

        // Bounds are inclusive. With min -2 and max 2, a stored 2 is applied, while a stored 3 is
        // kept only as the persisted value.
        if (iSetting.getMinValue() <= mPersistedValue && mPersistedValue <= iSetting.getMaxValue()) {
            iSetting.setValueFromPersist(mPersistedValue);
        }
    }

    @Override
    public void performWrite(ISetting<Integer> iSetting, Integer t) {

        // A range of 0 to 0 counts as no range, so nothing is recorded or saved.
        if (iSetting.getMinValue() == 0 && iSetting.getMaxValue() == 0) return;

        mPersistedValue = t;

        SharedPreferences.Editor editor = CameraApp.getInstance().getPreferences().edit();
        editor.putInt(getKey(iSetting), t);
        editor.apply();
    }
}
