/*
 * Mirrors the driver's video stabilization flag in a string setting holding "true" or "false". A
 * camera read first asks the parameters whether stabilization is supported: if so, the shared
 * true/false list becomes the supported values and the current "video-stabilization" value is
 * copied in; if not, the supported values are cleared. A write sends the value back as a boolean,
 * and only when the last read left the on value among the supported values and a value is set.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Video stabilization ("true" or "false"), read from and written to the camera parameters.
 */
public class VideoStabilizationSetting extends Setting<String> {
    private static final String PARAM_KEY = "video-stabilization";
    /**
     * Shared by every instance as both the allowed and, when the device supports it, the supported
     * values.
     */
    private static final List<String> sTrueFalseArray;

    static {
        List<String> values = new ArrayList<String>();
        values.add(PARAM_TRUE_VALUE);
        values.add(PARAM_FALSE_VALUE);
        // Wrapped unmodifiable so that no holder of the list can change it for every other
        // setting.
        sTrueFalseArray = Collections.unmodifiableList(values);
    }

    public VideoStabilizationSetting() {
        super(AppSettings.SETTING.VIDEO_STABILIZATION);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                if (params.isVideoStabilizationSupported()) {
                    setSupportedValues(sTrueFalseArray);
                    // The value is copied only when supported; otherwise whatever value was held
                    // before is kept.
                    setValuePriv(params.get(PARAM_KEY));
                } else {
                    setSupportedValues(null);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (isSupported() && getValue() != null) {
                    // Any value other than the on value, such as "false", turns stabilization off.
                    params.setVideoStabilization(getOnValue().equals(getValue()));
                }
            }
        });
        // Allowed values are fixed whatever the device reports; only the supported values depend
        // on the read.
        setAllowedValues(sTrueFalseArray);
    }

    public boolean isSupported() {
        return getSupportedValues().contains(getOnValue());
    }

    public String getOnValue() {
        return PARAM_TRUE_VALUE;
    }

    public String getOffValue() {
        return PARAM_FALSE_VALUE;
    }

    @Override
    public String getDefaultValue() {
        return PARAM_FALSE_VALUE;
    }
}
