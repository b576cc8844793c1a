/*
 * Mirrors the driver's "mot-wnr" noise reduction mode as a string. A read copies the current mode
 * and, when the driver lists them, the supported modes. A write sends the held mode back
 * unchanged, so it must be one of the strings the driver accepts.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Arrays;

/**
 * Wavelet noise reduction mode, read from and written to the camera parameters.
 */
public class WnrSetting extends Setting<String> {
    private static final String PARAM_KEY = "mot-wnr";
    private static final String PARAM_VALUES_KEY = "mot-wnr-values";

    public WnrSetting() {
        super(AppSettings.SETTING.WNR);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValuePriv(params.get(PARAM_KEY));
                // The list arrives as one comma-separated string, so "a,b" becomes two supported
                // values.
                String supported = params.get(PARAM_VALUES_KEY);
                // When the driver gives no list, the supported values from an earlier read are
                // left as they were.
                if (null != supported) {
                    setSupportedValues(Arrays.asList(supported.split(REGEX_COMMA)));
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (null != getValue()) {
                    // Written as the raw string, with no check against the supported values.
                    params.set(PARAM_KEY, getValue());
                }
            }
        });
    }

    @Override
    public String getDefaultValue() {
        return "denoise-off";
    }
}
