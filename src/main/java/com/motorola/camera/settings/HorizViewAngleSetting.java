/*
 * Holds the camera's horizontal view angle. It is set once from the camera parameters during
 * initial setup and is 0.0 until that happens.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class HorizViewAngleSetting extends Setting<Float> {
    public HorizViewAngleSetting() {
        super(AppSettings.SETTING.HORIZ_VIEW_ANGLE);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                setValuePriv(params.getHorizontalViewAngle());
            }
        });
    }


    @Override
    public Float getDefaultValue() {
        return 0.0f;
    }
}
