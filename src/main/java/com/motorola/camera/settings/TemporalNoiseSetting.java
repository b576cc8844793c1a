/*
 * Feature setting for temporal noise reduction, tied to the "tnr" camera parameter with its
 * choices under "tnr-values". It uses the strings "on" and "off", and its default is "off".
 */
package com.motorola.camera.settings;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

public class TemporalNoiseSetting extends FeatureSetting {
    private static final String PARAM_KEY = "tnr";
    private static final String PARAM_VALUES = "tnr-values";

    public TemporalNoiseSetting() {
        super(AppSettings.SETTING.TEMPORAL_NOISE);
    }

    @Override
    protected String getParamKey() {
        return PARAM_KEY;
    }

    @Override
    protected String getParamValuesKey() {
        return PARAM_VALUES;
    }

    @Override
    protected int getFeatureRes() {
        return R.string.feature_temporal_noise_support;
    }

    @Override
    protected int getFeatureDefaultRes() {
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
    public String getDefaultValue() {
        return "off";
    }

    @Override
    public boolean getFeatureValue() {
        // The value counts as enabled only when it equals "on" exactly. That boolean goes to
        // FeatureConfig.getBoolean together with the temporal-noise feature resource.
        return FeatureConfig.getBoolean(getFeatureRes(), getOnValue().equals(getValue()));
    }
}
