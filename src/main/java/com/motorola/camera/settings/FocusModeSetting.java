/*
 * Mirrors the camera's focus mode: a read takes the current mode and the supported list from the
 * parameters, and a write sets the held value back.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class FocusModeSetting extends Setting<String> {

    public FocusModeSetting() {
        super(AppSettings.SETTING.FOCUS);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters cameraParams, int cameraId) {
                setValuePriv(cameraParams.getFocusMode());
                setSupportedValues(cameraParams.getSupportedFocusModes());
            }

            @Override
            protected void performWrite(Camera.Parameters cameraParams, int cameraId) {
                cameraParams.setFocusMode(FocusModeSetting.this.getValue());
            }
        });
    }

    @Override
    public String getDefaultValue() {
        // The default comes from a string resource, not from the camera.
        return CameraApp.getInstance().getResources()
                .getString(R.string.pref_camera_focus_mode_default);
    }
}
