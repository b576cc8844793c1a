/*
 * Declares the AEC debug-log switch as a FeatureSetting. It names the "dbg-log-aec" parameter and
 * its values key, the feature and default resources, and "on" and "off" as the two states. The
 * default is "off", the same string as getOffValue, so the setting starts in the off state.
 */
package com.motorola.camera.settings;

import com.motorola.camera.R;

public class LogAecSetting extends FeatureSetting
{
    private static final String PARAM_DEBUG_LOG_AEC = "dbg-log-aec";
    private static final String PARAM_DEBUG_LOG_AEC_VALUES = "dbg-log-aec-values";

    public LogAecSetting()
    {
        super(AppSettings.SETTING.DBG_LOG_AEC);
    }

    @Override
    public String getDefaultValue()
    {
        return "off";
    }

    @Override
    protected String getParamKey()
    {
        return PARAM_DEBUG_LOG_AEC;
    }

    @Override
    protected String getParamValuesKey()
    {
        return PARAM_DEBUG_LOG_AEC_VALUES;
    }

    @Override
    protected int getFeatureRes()
    {
        return R.string.feature_debug_log_aec_support;
    }

    @Override
    protected int getFeatureDefaultRes()
    {
        return R.bool.pref_camera_feature_debug_log_aec_support_default;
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
