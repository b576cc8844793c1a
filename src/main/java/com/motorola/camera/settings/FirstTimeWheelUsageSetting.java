/*
 * Persisted boolean flag limited to true and false that starts as true. Unlike
 * FirstTimeWheelUseSetting, its default is fixed rather than read from a resource.
 */
package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

public class FirstTimeWheelUsageSetting extends Setting<Boolean> {

    public FirstTimeWheelUsageSetting() {
        super(AppSettings.SETTING.FIRST_TIME_WHEEL_USAGE);

        setSupportedValues(sBooleanArray);
        setPersistBehavior(new PersistBooleanBehavior());
    }

    @Override
    public Boolean getDefaultValue() {
        return true;
    }
}
