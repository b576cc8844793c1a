/*
 * Holds the DTFE_ROI_LOCK boolean and resets it to false through setValue at each initial camera
 * setup. It reads and writes nothing in the camera parameters.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class RoiLockSetting extends Setting<Boolean> {
    public RoiLockSetting() {
        super(AppSettings.SETTING.DTFE_ROI_LOCK);
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                setValue(false);
            }
        });
    }

    @Override
    public Boolean getDefaultValue() {
        return false;
    }
}
