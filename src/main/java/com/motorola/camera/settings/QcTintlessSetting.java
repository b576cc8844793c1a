/*
 * Configures the tintless camera feature as an on/off FeatureSetting, using the "tintless"
 * parameter and its values key. It reports its feature value from FeatureConfig, with whether the
 * current value equals "on" as the second argument.
 */
package com.motorola.camera.settings;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

public class QcTintlessSetting extends FeatureSetting {

    private static final String PARAM_NAME = "tintless";
    private static final String PARAM_VALUES = "tintless-values";

    public QcTintlessSetting() {
        super(AppSettings.SETTING.QC_TINTLESS);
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
        return R.string.feature_qc_tintless_support;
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
    public boolean getFeatureValue() {
        // Whether this setting currently reads "on" is passed to FeatureConfig alongside the
        // feature resource.
        return FeatureConfig.getBoolean(getFeatureRes(), getOnValue().equals(getValue()));
    }
}
