/*
 * Binds the camera's "burst-status" parameter and its "burst-status-values" list into a
 * FeatureSetting that defaults to "off".
 */
package com.motorola.camera.settings;

public class BurstStatusSetting extends FeatureSetting {

    private static final String PARAM_NAME = "burst-status";
    private static final String PARAM_VALUES = "burst-status-values";

    public BurstStatusSetting() {
        super(AppSettings.SETTING.BURST_STATUS);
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
        // Both resource ids are 0, and getFeatureValue below is overridden without consulting
        // them.
        return 0;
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
        // Always false, so FeatureSetting.updateSetting picks "off" whenever the camera lists
        // "off" among its supported values.
        return false;
    }
}
