/*
 * Persists a PreviewSize setting as its string form in SharedPreferences, with a separate entry
 * for each camera facing value. Reading parses the stored string back into a PreviewSize and
 * applies it if it is supported. Writing stores the size's toString under the same facing-specific
 * key.
 */
package com.motorola.camera.settings.behavior;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;

public class PersistPreviewSizeBehavior extends PersistBehavior<PreviewSize> {

    @Override
    public void performRead(ISetting<PreviewSize> iSetting) {

        SharedPreferences preferences = CameraApp.getInstance().getPreferences();
        PreviewSize defaultValue = iSetting.getDefaultValue();

        // A null default, or one whose getSize is 0, maps to an empty string, and the empty string
        // then signals that no value was found.
        String defaultString = (defaultValue == null || defaultValue.getSize() == 0)
                ? ""
                : defaultValue.toString();
        String persistedString = preferences.getString(getKey(iSetting), defaultString);

        // With an empty string, the persisted value becomes null and the setting is left
        // unchanged.
        if (!persistedString.isEmpty()) {
            mPersistedValue = new PreviewSize(persistedString);
            if (iSetting.getSupportedValues().contains(mPersistedValue)) {
                iSetting.setValueFromPersist(mPersistedValue);
            }
        }
        else {
            // Unable to get persisted value
            mPersistedValue = null;
        }
    }

    @Override
    public void performWrite(ISetting<PreviewSize> iSetting, PreviewSize t) {
        mPersistedValue = t;

        SharedPreferences.Editor editor = CameraApp.getInstance().getPreferences().edit();
        editor.putString(getKey(iSetting), t.toString());
        editor.apply();
    }

    @Override
    public String getKey(ISetting<PreviewSize> iSetting) {
        // Append current camera to key
        AppSettings settings = CameraApp.getInstance().getSettings();
        // The key is the cached class name plus "." plus the current facing value. A read and a
        // write therefore reach the same entry only while the facing setting holds the same value.
        return super.getKey(iSetting) + "." + String.valueOf(settings.getCameraFacingSetting().getValue());
    }
}
