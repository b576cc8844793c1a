/*
 * Reads the "recommended-multishot-mode" camera parameter into the REC_MULTI_SHOT_MODE string. Its
 * CameraParamBehavior overrides only performRead, so this class never writes the value back to the
 * parameters.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class RecMultiShotModeSetting extends Setting<String> {

    public static final String PARAM_MODE_0 = "0";
    public static final String PARAM_MODE_1 = "1";
    public static final String PARAM_MODE_2 = "2";
    public static final String PARAM_MODE_3 = "3";
    private static final String PARAM_REC_MULTISHOT_MODE = "recommended-multishot-mode";

    public RecMultiShotModeSetting() {
        super(AppSettings.SETTING.REC_MULTI_SHOT_MODE);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // If the parameter is absent, params.get returns null and the setting takes null
                // as its value.
                setValuePriv(params.get(PARAM_REC_MULTISHOT_MODE));
            }
        });
    }

    @Override
    public String getDefaultValue() {
        // The default "off" is none of the four PARAM_MODE strings.
        return "off";
    }
}
