/*
 * Hands its FeatureSetting base the driver parameter keys and the resource ids for the
 * "mot-visionfw" switch, with the on and off values as its two states and off as the default.
 */
package com.motorola.camera.settings;

import com.motorola.camera.R;

/**
 * Switch for the vision framework in the camera driver ("mot-visionfw"), which also supplies
 * face detection.
 */
public class VisionFwSetting extends FeatureSetting {
    /**
     * Parameter holding the current on or off value.
     */
    private static final String PARAM_KEY = "mot-visionfw";
    /**
     * Parameter listing the values the driver accepts.
     */
    private static final String PARAM_VALUES = "mot-visionfw-values";

    public VisionFwSetting() {
        super(AppSettings.SETTING.VISIONFW);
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
        return R.string.feature_visionfw_support;
    }

    /**
     * A boolean resource id, not the boolean itself.
     */
    @Override
    protected int getFeatureDefaultRes() {
        return R.bool.pref_camera_feature_visionfw_support_default;
    }

    @Override
    public String getOnValue() {
        return PARAM_ON_VALUE;
    }

    @Override
    public String getOffValue() {
        return PARAM_OFF_VALUE;
    }

    @Override
    public String getDefaultValue() {
        return PARAM_OFF_VALUE;
    }
}
