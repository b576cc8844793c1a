/*
 * Mirrors the QC_ZSL string to the "zsl" camera parameter through a CameraParamBehavior. A read
 * copies the current value and the comma-separated supported list out of the parameters, and a
 * write pushes the held value back.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Arrays;

/**
 * Zero shutter lag setting, read from and written to the camera parameters.
 */
public class QcZslSetting extends Setting<String> {
    private static final String PARAM_ZSL = "zsl";
    public static final String PARAM_ZSL_VALUES = "zsl-values";

    public QcZslSetting() {
        super(AppSettings.SETTING.QC_ZSL);
        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValuePriv(params.get(PARAM_ZSL));
                String supported = params.get(PARAM_ZSL_VALUES);
                // When "zsl-values" is absent the previous supported list is kept; otherwise, for
                // example, "off,on" becomes the list [off, on].
                if (null != supported) {
                    setSupportedValues(Arrays.asList(supported.split(",")));
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // A null value is skipped, as after a read where "zsl" was missing, so the
                // parameter is left as the camera had it.
                if (null != getValue()) {
                    params.set(PARAM_ZSL, getValue());
                }
            }
        });
    }

    @Override
    public String getDefaultValue() {
        return "off";
    }
}
