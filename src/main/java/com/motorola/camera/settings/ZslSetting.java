/*
 * Mirrors the driver's "mot-zsl-mode" zero shutter lag mode as a string. A read copies the current
 * mode and, when the driver lists them, the supported modes, and a write sends the held mode back
 * as given. Until a value is held, nothing is written.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Arrays;

/**
 * Zero shutter lag quality mode ("high-quality" or "high-quality-zsl"), read from and written to
 * the camera parameters.
 */
public class ZslSetting extends Setting<String> {
    /**
     * Parameter holding the current mode.
     */
    private static final String PARAM_KEY = "mot-zsl-mode";
    /**
     * Parameter listing the modes the driver accepts, as one comma-separated string.
     */
    private static final String PARAM_VALUES_KEY = "mot-zsl-mode-values";

    public ZslSetting() {
        super(AppSettings.SETTING.ZSL);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValuePriv(params.get(PARAM_KEY));
                String supported = params.get(PARAM_VALUES_KEY);
                // When this list is missing, the supported values from an earlier read stay in
                // place.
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
        return "high-quality";
    }
}
