/*
 * Forwards the RECORDING_HINT boolean to Camera.Parameters.setRecordingHint when the camera
 * behavior writes. Nothing is read back from the parameters, so the held value, false by default,
 * is the only source.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class RecordingHintSetting extends Setting<Boolean> {

    public RecordingHintSetting() {
        super(AppSettings.SETTING.RECORDING_HINT);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                params.setRecordingHint(getValue());

            }

        });
    }

    @Override
    public Boolean getDefaultValue() {
        return false;
    }
}
