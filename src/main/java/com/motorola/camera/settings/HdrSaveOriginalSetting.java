package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

/**
 * Controls whether the original frames are saved alongside the HDR result.
 */
public class HdrSaveOriginalSetting extends FeatureSetting {

    /**
     * These are the camera parameter keys used by FeatureSetting to read and write this feature.
     */
    private static final String PARAM_NAME = "mot-hdr-save-original";
    private static final String PARAM_VALUES = "mot-hdr-save-original-values";

    public HdrSaveOriginalSetting() {
        super(AppSettings.SETTING.HDR_SAVE_ORIGINAL);
    }

    @Override
    public String getDefaultValue() {
        return "off";
    }

    @Override
    protected String getParamKey() {
        return PARAM_NAME;
    }

    @Override
    protected String getParamValuesKey() {
        return PARAM_VALUES;
    }

    @Override
    protected int getFeatureRes() {
        return R.string.feature_hdr_save_original;
    }

    @Override
    protected int getFeatureDefaultRes() {
        return R.string.pref_camera_hdr_save_original_default;
    }

    @Override
    public String getOnValue() {
        return "on";
    }

    @Override
    public String getOffValue() {
        return "off";
    }

    public boolean isFeatureSupported() {
        // Support comes from the feature config entry and falls back to the bool resource default.
        return FeatureConfig.getBoolean(R.string.feature_hdr_save_original,
                R.bool.pref_camera_feature_hdr_save_original_support_default);
    }

    /**
     * Turns this setting on only when HDR is not off, the feature is supported
     * and the capture intent is not in service mode; otherwise turns it off.
     * The value is applied only if it is supported.
     */
    public void setHdrSaveOrigIfSupported() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        String newValue = "off";
        // Any HDR value other than off counts as on, including auto.
        boolean hdrOn = !"off".equals(settings.getHdrSetting().getValue());
        if (hdrOn
                && isFeatureSupported()
                && !settings.getCaptureIntentSetting().isServiceMode()) {
            newValue = "on";
        }
        // If the chosen value is unsupported, the current value is kept. So "on" can remain after
        // HDR has been turned off.
        if (getSupportedValues().contains(newValue)) {
            setValue(newValue);
        }
    }
}
