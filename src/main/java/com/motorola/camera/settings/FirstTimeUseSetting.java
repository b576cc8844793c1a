/*
 * Persisted boolean first-use flag whose default comes from a boolean resource. Setting it to
 * false also moves the always-aware popup setting to its third-launch value.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

public class FirstTimeUseSetting extends Setting<Boolean> {

    public FirstTimeUseSetting() {
        super(AppSettings.SETTING.FIRST_TIME_USE);
        setPersistBehavior(new PersistBooleanBehavior());
        setSupportedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue() {
        return CameraApp.getInstance().getResources().getBoolean(
                R.bool.pref_camera_first_time_use_default);
    }

    @Override
    public void setValue(Boolean newValue) {
        super.setValue(newValue);
        // This runs after the base setValue, so the flag is stored first. Setting true leaves the
        // popup setting untouched.
        if (newValue == false) {
            CameraApp.getInstance()
                    .getSettings()
                    .getAlwaysAwarePopupSetting()
                    .setValue(AlwaysAwarePopupSetting.VALUE_THIRD_LAUNCH);
        }
    }

}
