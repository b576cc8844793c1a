/*
 * Exposes a vendor 3A mode through FeatureSetting with plain "on"/"off" values. updateSetting
 * reads the configured value from FeatureConfig, falling back to the off value. It sets the value
 * only when the supported list contains it.
 */
package com.motorola.camera.settings;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

public class Mot3ASetting extends FeatureSetting {
    private static final String PARAM_KEY = "mot-3a-mode";
    private static final String PARAM_VALUES_KEY = "mot-3a-mode-values";

    public Mot3ASetting() {
        super(AppSettings.SETTING.MOT_3A);
    }

    @Override
    protected String getParamKey() {
        return PARAM_KEY;
    }

    @Override
    protected String getParamValuesKey() {
        return PARAM_VALUES_KEY;
    }

    @Override
    protected int getFeatureRes() {
        return R.string.feature_three_a_support;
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
    public void updateSetting() {
        // An unsupported configured value is ignored and the current value is kept.
        String value = FeatureConfig.getString(getFeatureRes(), getOffValue());
        if (getSupportedValues().contains(value)) {
            setValue(value);
        }
    }

}
