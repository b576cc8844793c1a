package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Arrays;

public class VideoFlipSetting extends Setting<String> {

    /**
     * The video-flip value is changed using the hal 'video-flip' key
     */
    private static final String PARAM_KEY = "video-flip";

    /**
     * The flip-mode-values value is found using the hal 'flip-mode-values' key
     */
    private static final String PARAM_VALUES_KEY = "flip-mode-values";

    /**
     * The horizontal flip param value
     */
    public static final String PARAM_HORZ_VALUE = "flip-h";

    /**
     * The vertical flip param value
     */
    public static final String PARAM_VERT_VALUE = "flip-v";

    /**
     * The vertical-horizontal flip param value
     */
    public static final String PARAM_VH_VALUE = "flip-vh";

    public VideoFlipSetting() {
        super(AppSettings.SETTING.VIDEO_FLIP);
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // The value always mirrors the HAL and is null when the HAL omits the key.
                setValueWithoutBehavior(params.get(PARAM_KEY));
                String allowedValues = params.get(PARAM_VALUES_KEY);
                // The supported list is replaced only when the HAL reports values. For example,
                // "off,flip-h" becomes [off, flip-h]. If the key is absent, the previous list is
                // kept.
                if (allowedValues != null) {
                    setSupportedValues(Arrays.asList(allowedValues.split(",")));
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (getValue() != null) {
                    // only set if the value isn't null
                    params.set(PARAM_KEY, getValue());
                }
            }
        });
    }

    @Override
    public String getDefaultValue() {
        // Non-programmable setting to read the correct value of flip from HAL.
        return null;
    }

    /**
     * Whether or not camera supports the flip value
     *
     * @param flip flip value to be checked
     * @return whether supports the flip value or not
     */
    public boolean supports(String flip) {
        // The answer reflects the list from the last performRead.
        return getSupportedValues().contains(flip);
    }
}
