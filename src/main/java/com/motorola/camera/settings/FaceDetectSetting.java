/*
 * Stores a persisted on/off string limited to the shared on/off values and defaulting to "on".
 * Nothing here reads or writes camera parameters.
 */
package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistStringBehavior;

public class FaceDetectSetting extends Setting<String> {

    public FaceDetectSetting() {
        super(AppSettings.SETTING.FACE_DETECT);

        setPersistBehavior(new PersistStringBehavior());
        setSupportedValues(sOnOffArray);
    }

    @Override
    public String getDefaultValue() {
        return "on";
    }
}
