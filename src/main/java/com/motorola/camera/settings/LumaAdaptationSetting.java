/*
 * Configures luma adaptation as a FeatureSetting over the "luma_adaptation" parameter, starting
 * "on", with PARAM as its update type.
 */
package com.motorola.camera.settings;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

public class LumaAdaptationSetting extends FeatureSetting
{
    private static final String PARAM_NAME = "luma_adaptation";
    private static final String PARAM_VALUES = "luma_adaptation-values";

    public LumaAdaptationSetting()
    {
        super(AppSettings.SETTING.LUMA_ADAPTATION);
    }

    @Override
    public String getDefaultValue()
    {
        return "on";
    }

    @Override
    protected String getParamKey()
    {
        return PARAM_NAME;
    }

    @Override
    protected String getParamValuesKey()
    {
        return PARAM_VALUES;
    }

    @Override
    protected int getFeatureRes()
    {
        return R.string.feature_luma_adaptation_support;
    }

    /**
     * Zero is never a valid Android resource id, so it marks the absent default.
     */
    @Override
    protected int getFeatureDefaultRes()
    {
        // There is no default resource.
        return 0;
    }

    @Override
    public String getOnValue()
    {
        return "on";
    }

    @Override
    public String getOffValue()
    {
        return "off";
    }

    @Override
    public ISetting.UpdateType getUpdateType()
    {
        return ISetting.UpdateType.PARAM;
    }

    /**
     * Passes the feature resource and, as the second argument, whether the current value is "on".
     * Because equals is called on the literal, a null value gives false instead of throwing.
     */
    @Override
    public boolean getFeatureValue()
    {
        return FeatureConfig.getBoolean(getFeatureRes(), getOnValue().equals(getValue()));
    }
}
