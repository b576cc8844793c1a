/*
 * Reads the "reset-roi" camera parameter into the RESET_ROI_SETTING string and never writes it
 * back. It falls back to "on" when the parameter is missing.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class ResetRoiSetting extends Setting<String> {
    private static final String RESET_ROI_PARAM = "reset-roi";

    public ResetRoiSetting() {
        super(AppSettings.SETTING.RESET_ROI_SETTING);
        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                String value = params.get(RESET_ROI_PARAM);
                // A missing parameter yields "on", which matches getDefaultValue, so the value is
                // never null after a read.
                if (null == value) {
                    setValueWithoutBehavior("on");
                } else {
                    setValueWithoutBehavior(value);
                }
            }
        });
    }

    @Override
    public String getDefaultValue() {
        return "on";
    }
}
