/*
 * Mirrors the camera's white balance mode: a read copies the current mode and the supported list
 * straight from the parameters, and a write sets the held mode back.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * White balance mode, read from and written to the camera parameters.
 */
public class WhiteBalanceSetting extends Setting<String> {

    public WhiteBalanceSetting() {
        super(AppSettings.SETTING.WHITE_BALANCE);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // Taken as reported, without a check against the supported list set on the next
                // line.
                setValuePriv(params.getWhiteBalance());
                setSupportedValues(params.getSupportedWhiteBalance());
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // With no value held, the parameter keeps the mode the driver already has.
                if (getValue() != null) {
                    params.setWhiteBalance(getValue());
                }
            }
        });
    }

    @Override
    public String getDefaultValue() {
        return Camera.Parameters.WHITE_BALANCE_AUTO;
    }
}
