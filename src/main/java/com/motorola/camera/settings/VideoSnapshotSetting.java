/*
 * On each parameter read, takes the value straight from the camera's snapshot support. It also
 * marks the true/false choices as supported only when the camera supports snapshots. Nothing is
 * written back to the camera.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Collections;

/**
 * Whether a picture can be taken while recording, as the camera reports it.
 */
public class VideoSnapshotSetting extends Setting<Boolean> {

    public VideoSnapshotSetting() {
        super(AppSettings.SETTING.VIDEO_SNAPSHOT);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                boolean supported = params.isVideoSnapshotSupported();
                // An unsupporting camera gets an empty supported list and a value of false.
                setSupportedValues(supported ? sBooleanArray : Collections.<Boolean>emptyList());
                setValueWithoutBehavior(supported);
            }
        });
    }

    @Override
    public Boolean getDefaultValue() {
        // False until the first parameter read.
        return false;
    }
}
