/*
 * Tracks the selected camera direction, offering only directions whose camera id the app reports
 * as present; -1 means absent. The value uses ShallowPersistBehavior. toggle switches between back
 * and front. reset returns to the default, which prefers back, then front, then -1.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.ShallowPersistBehavior;

import java.util.ArrayList;
import java.util.List;

public class CameraFacingSetting extends Setting<Integer> {

    public CameraFacingSetting() {
        super(AppSettings.SETTING.CAMERA_FACING);

        setPersistBehavior(new ShallowPersistBehavior<Integer>());

        List<Integer> supportedValues = new ArrayList<Integer>();
        if (CameraApp.getInstance().getBackCameraId() != -1) {
            supportedValues.add(Camera.CameraInfo.CAMERA_FACING_BACK);
        }

        if (CameraApp.getInstance().getFrontCameraId() != -1) {
            supportedValues.add(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        setSupportedValues(supportedValues);
    }

    @Override
    public Integer getDefaultValue() {
        if (CameraApp.getInstance().getBackCameraId() != -1) {
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        else if (CameraApp.getInstance().getFrontCameraId() != -1) {
            return Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        else {
            // With no camera of either direction, the supported list is empty and -1 is returned.
            return -1;
        }
    }

    public boolean toggle() {
        // Both directions must exist. With a single camera the value is left alone and false is
        // returned.
        if (getSupportedValues().size() > 1) {
            // Any value other than back, front included, switches to back.
            setValue((getValue() == Camera.CameraInfo.CAMERA_FACING_BACK)
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT
                    : Camera.CameraInfo.CAMERA_FACING_BACK);
            return true;
        }
        return false;
    }

    public void reset() {
        setValue(getDefaultValue());
    }
}
