/*
 * Maps the MORPHO_VNR setting to the camera parameter "morpho-vnr", with its supported values
 * under a derived key, storing "on" or "off" and defaulting to off.
 */
package com.motorola.camera.settings;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

/**
 * Setting that stores if Morpho VNR is on or off.
 */
public class MorphoVnrSetting extends FeatureSetting {
    private static final String PARAM_NAME = "morpho-vnr";
    /**
     * Derived from the parameter name, giving "morpho-vnr-values".
     */
    private static final String PARAM_VALUES = PARAM_NAME + "-values";

    public MorphoVnrSetting() {
        super(AppSettings.SETTING.MORPHO_VNR);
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
        return R.string.feature_morpho_vnr_support;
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

    /**
     * The second argument is true only when the stored value is exactly "on"; a null value gives
     * false because equals is called on the literal.
     */
    @Override
    public boolean getFeatureValue() {
        return FeatureConfig.getBoolean(
            getFeatureRes(), getOnValue().equals(getValue()));
    }

}
