/*
 * Makes MCE a FeatureSetting over the "mce" parameter whose two states are "enable" and "disable"
 * rather than on/off. It starts enabled, reports PARAM as its update type and has no default
 * resource.
 */
package com.motorola.camera.settings;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

public class MceSetting extends FeatureSetting
{
    private static final String PARAM_NAME = "mce";
    private static final String PARAM_VALUES = "mce-values";

    private static final String PARAM_ENABLE_VALUE = "enable";
    private static final String PARAM_DISABLE_VALUE = "disable";

    public MceSetting()
    {
        super(AppSettings.SETTING.MCE);
    }

    /**
     * Same string as getOnValue, so a new setting is in the on state.
     */
    @Override
    public String getDefaultValue()
    {
        return PARAM_ENABLE_VALUE;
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
        return R.string.feature_mce_support;
    }

    @Override
    protected int getFeatureDefaultRes()
    {
        // There is no default resource for mce.
        return 0;
    }

    @Override
    public String getOnValue()
    {
        return PARAM_ENABLE_VALUE;
    }

    @Override
    public String getOffValue()
    {
        return PARAM_DISABLE_VALUE;
    }

    @Override
    public ISetting.UpdateType getUpdateType()
    {
        return ISetting.UpdateType.PARAM;
    }

    /**
     * The second argument is true only when the value equals "enable"; "disable" or null both give
     * false, and a null value doesn't throw since equals runs on the constant.
     */
    @Override
    public boolean getFeatureValue()
    {
        return FeatureConfig.getBoolean(getFeatureRes(), getOnValue().equals(getValue()));
    }
}
