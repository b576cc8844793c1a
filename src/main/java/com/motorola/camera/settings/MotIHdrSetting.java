/*
 * Translates a sensor HDR parameter, whose camera values are "true"/"false", to and from
 * "on"/"off". Reads also derive support from a separate flag. On a write, any non-null value is
 * converted back to the camera's strings.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class MotIHdrSetting  extends Setting<String> {

    private static final String PARAM_HDR = "sensor-snapshot-hdr";
    private static final String PARAM_HDR_SUPPORTED = "sensor-snapshot-hdr-supported";

    public MotIHdrSetting() {
        super(AppSettings.SETTING.MOT_IHDR);

        CameraParamBehavior camBehavior = new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                String hdrMode = params.get(PARAM_HDR);
                String hdrSupported = params.get(PARAM_HDR_SUPPORTED);
                // Any mode other than "true", including a missing key, reads as "off".
                setValuePriv("true".equals(hdrMode) ? "on" : "off");
                // Only "true" in the supported flag offers on/off; anything else, including a
                // missing key, sets the supported list to null.
                setSupportedValues(("true".equals(hdrSupported) ? sOnOffArray : null));
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (getValue() != null) {
                    // Every non-null value other than "on" writes "false".
                    params.set(PARAM_HDR, "on".equals(getValue()) ? "true" : "false");
                }
            }
        };

        setCameraBehavior(camBehavior);
    }

    @Override
    public String getDefaultValue() {
        return null;
    }
}
