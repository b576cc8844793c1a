/*
 * A string setting that binds to a camera parameter only when the image-stabilization feature flag
 * is on. Reading copies the parameter's value and its comma-separated supported list into the
 * setting, and writing sets the parameter back when a value is held. With the flag off, no camera
 * behavior is attached and the default is null; with it on, the default is "off".
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Arrays;

/**
 * A setting for the image stabilization feature.
 */
public class ImageStabilizationSetting extends Setting<String> {

    private static final String PARAM_KEY = "mot-image-stabilization-mode";
    private static final String PARAM_SUPPORTED_VALUES = "mot-image-stabilization-mode-values";

    /**
     * Creates a new {@code ImageStabilizationSetting}.
     */
    public ImageStabilizationSetting() {
        super(AppSettings.SETTING.IMAGE_STABILIZATION);

        // The flag is checked once here, so changing it later neither attaches nor removes the
        // camera behavior, although getDefaultValue checks it again on each call.
        if (isFeatureSupported()) {
            setCameraBehavior(new CameraParamBehavior() {

                @Override
                public void performRead(Camera.Parameters params, int cameraId) {
                    ImageStabilizationSetting.this.setValuePriv(params.get(PARAM_KEY));

                    String supportedValues = params.get(PARAM_SUPPORTED_VALUES);
                    if (supportedValues != null) {
                        // A string such as "off,on" becomes the list [off, on]; if the key is
                        // absent, the supported list is left as it was.
                        String[] val = supportedValues.split(",");
                        ImageStabilizationSetting.this.setSupportedValues(Arrays.asList(val));
                    }
                }

                @Override
                public void performWrite(Camera.Parameters params, int cameraId) {
                    if (ImageStabilizationSetting.this.getValue() != null) {
                        params.set(PARAM_KEY, ImageStabilizationSetting.this.getValue());
                    }
                }
            });
        }
    }

    @Override
    public String getDefaultValue() {
        return isFeatureSupported() ? "off" : null;
    }

    private boolean isFeatureSupported() {
        return FeatureConfig
                .getBoolean(R.string.feature_is_support,
                        R.bool.pref_camera_feature_istab_support_default);
    }
}
