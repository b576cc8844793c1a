/*
 * Persisted boolean flag limited to true and false, with its default read from a boolean resource.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

public class FirstTimeGalleryUseSetting extends Setting<Boolean> {

    public FirstTimeGalleryUseSetting() {
        super(AppSettings.SETTING.FIRST_TIME_GALLERY_USE);
        setPersistBehavior(new PersistBooleanBehavior());
        setSupportedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue() {
        // This reads the same resource as FirstTimeWheelUseSetting, so both flags start with the
        // same value.
        return CameraApp.getInstance().getResources().getBoolean(
                R.bool.pref_camera_first_time_wheel_use_default);
    }
}
