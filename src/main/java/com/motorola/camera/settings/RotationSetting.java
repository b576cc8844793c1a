/*
 * Pushes the ROTATION integer into Camera.Parameters.setRotation when the camera behavior writes.
 * Nothing is read back, so the value starts from the default of 0.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class RotationSetting extends Setting<Integer> {

    public RotationSetting() {
        super(AppSettings.SETTING.ROTATION);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                params.setRotation(getValue());
            }
        });
    }

    @Override
    public Integer getDefaultValue() {
        return Integer.valueOf(0);
    }
}
