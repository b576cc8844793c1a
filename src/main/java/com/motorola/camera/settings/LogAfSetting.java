/*
 * Declares the AF debug-log switch as a FeatureSetting over "dbg-log-af" and its
 * "dbg-log-af-values" list. It supplies the feature and default-flag resources and uses "on" and
 * "off" as its states. Its default "off" equals getOffValue, so a new setting begins switched off.
 */
package com.motorola.camera.settings;

import com.motorola.camera.R;

public class LogAfSetting extends FeatureSetting
{
    private static final String PARAM_DEBUG_LOG_AF = "dbg-log-af";
    private static final String PARAM_DEBUG_LOG_AF_VALUES = "dbg-log-af-values";

    public LogAfSetting()
    {
        super(AppSettings.SETTING.DBG_LOG_AF);
    }

    @Override
    public String getDefaultValue()
    {
        return "off";
    }

    @Override
    protected String getParamKey()
    {
        return PARAM_DEBUG_LOG_AF;
    }

    @Override
    protected String getParamValuesKey()
    {
        return PARAM_DEBUG_LOG_AF_VALUES;
    }

    @Override
    protected int getFeatureRes()
    {
        return R.string.feature_debug_log_af_support;
    }

    @Override
    protected int getFeatureDefaultRes()
    {
        return R.bool.pref_camera_feature_debug_log_af_support_default;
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
