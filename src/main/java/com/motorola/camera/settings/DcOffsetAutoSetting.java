/*
 * Binds the camera's "auto-dc-offset-mode" parameter and its values list into an on/off
 * FeatureSetting that defaults to "off". The wanted state comes from a feature-config entry.
 */
package com.motorola.camera.settings;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

public class DcOffsetAutoSetting extends FeatureSetting {

    private static final String PARAM_NAME = "auto-dc-offset-mode";
    private static final String PARAM_VALUES = "auto-dc-offset-mode-values";

    public DcOffsetAutoSetting() {
        super(AppSettings.SETTING.DC_OFFSET_AUTO);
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
        return R.string.feature_dc_offset_auto_support;
    }

    @Override
    protected int getFeatureDefaultRes() {
        // No default resource is used, because getFeatureValue below supplies its own fallback.
        return 0;
    }

    @Override
    public String getOnValue() {
        return "on";
    }

    @Override
    public String getOffValue() {
        return "off";
    }

    @Override
    public boolean getFeatureValue() {
        // The fallback is the current state: true only when the value equals "on", and false for
        // "off" or null.
        return FeatureConfig.getBoolean(getFeatureRes(), getOnValue().equals(getValue()));
    }
}
