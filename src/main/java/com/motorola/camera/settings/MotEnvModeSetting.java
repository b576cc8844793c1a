/*
 * Mirrors a vendor environment event mode parameter. Reads take the current mode and, when
 * present, the comma-separated supported modes. Writes send the mode back only when non-null. The
 * default reported here is "off".
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Arrays;

public class MotEnvModeSetting extends Setting<String> {
    private static final String PARAM_MOT_ENV_MODE = "mot-env-event-mode";
    private static final String PARAM_MOT_ENV_MODE_VALUES = "mot-env-event-mode-values";

    public MotEnvModeSetting() {
        super(AppSettings.SETTING.MOT_ENV_MODE);
        CameraParamBehavior camBehavior = new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValuePriv(params.get(PARAM_MOT_ENV_MODE));

                String envValues = params.get(PARAM_MOT_ENV_MODE_VALUES);
                if (null != envValues) {
                    // No values key leaves any earlier supported list unchanged; otherwise the raw
                    // string is split on commas without trimming.
                    setSupportedValues(Arrays.asList(envValues.split(",")));
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (null != getValue()) {
                    // Writing is skipped for a null value, so the parameter keeps whatever the
                    // camera last had.
                    params.set(PARAM_MOT_ENV_MODE, getValue());
                }
            }

        };

        setCameraBehavior(camBehavior);
    }

    @Override
    public String getDefaultValue() {
        return "off";
    }
}
