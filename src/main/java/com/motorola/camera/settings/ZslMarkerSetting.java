package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * Shutter lag marker handed to the camera with the capture parameters: the time from the
 * shutter press to the capture (ms) and the uptime at which it was taken.
 */
public class ZslMarkerSetting extends Setting<Long> {
    private static final String PARAM_KEY = "mot-zsl-marker";

    private long mTimestamp;

    public ZslMarkerSetting() {
        super(AppSettings.SETTING.ZSL_MARKER);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (null != getValue()) {
                    params.set(PARAM_KEY, getValue() + REGEX_COMMA + mTimestamp);
                }
            }
        });
    }

    /**
     * @param marker time from the shutter press to now, in ms
     * @param timestamp the uptime the marker was taken at, in ms
     */
    public void setValue(long marker, long timestamp) {
        mTimestamp = timestamp;
        setValue(marker);
    }

    @Override
    public Long getDefaultValue() {
        return null;
    }
}
