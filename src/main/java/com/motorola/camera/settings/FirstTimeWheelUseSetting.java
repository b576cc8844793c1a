/*
 * Persisted boolean flag limited to true and false. Its default comes from the boolean resource
 * that FirstTimeGalleryUseSetting also reads.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

public class FirstTimeWheelUseSetting extends Setting<Boolean> {

    public FirstTimeWheelUseSetting() {
        super(AppSettings.SETTING.FIRST_TIME_WHEEL_USE);
        setPersistBehavior(new PersistBooleanBehavior());
        setSupportedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue() {
        // Because the resource is shared, changing it changes both defaults at once.
        return CameraApp.getInstance().getResources().getBoolean(
                R.bool.pref_camera_first_time_wheel_use_default);
    }
}
