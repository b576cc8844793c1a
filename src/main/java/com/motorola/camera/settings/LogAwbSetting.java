/*
 * Declares the AWB debug-log switch as a FeatureSetting. It gives "dbg-log-awb" as the parameter,
 * "dbg-log-awb-values" as the values key, a feature resource with its default, and "on"/"off" as
 * states. The default "off" matches getOffValue, so the switch starts off.
 */
package com.motorola.camera.settings;

import com.motorola.camera.R;

public class LogAwbSetting extends FeatureSetting
{
    private static final String PARAM_DEBUG_LOG_AWB = "dbg-log-awb";
    private static final String PARAM_DEBUG_LOG_AWB_VALUES = "dbg-log-awb-values";

    public LogAwbSetting()
    {
        super(AppSettings.SETTING.DBG_LOG_AWB);
    }

    @Override
    public String getDefaultValue()
    {
        return "off";
    }

    @Override
    protected String getParamKey()
    {
        return PARAM_DEBUG_LOG_AWB;
    }

    @Override
    protected String getParamValuesKey()
    {
        return PARAM_DEBUG_LOG_AWB_VALUES;
    }

    @Override
    protected int getFeatureRes()
    {
        return R.string.feature_debug_log_awb_support;
    }

    @Override
    protected int getFeatureDefaultRes()
    {
        return R.bool.pref_camera_feature_debug_log_awb_support_default;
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
}
