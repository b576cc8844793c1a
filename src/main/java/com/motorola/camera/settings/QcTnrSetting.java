/*
 * Binds the QC_TNR setting to the "tnr-mode" camera parameter. It does this by giving
 * FeatureSetting the parameter key, the key of that parameter's values list, a feature-support
 * string resource and fixed strings for the on, off and default values.
 */
package com.motorola.camera.settings;

import com.motorola.camera.R;

public class QcTnrSetting extends FeatureSetting {
    private static final String PARAM_KEY = "tnr-mode";
    private static final String PARAM_VALUES = "tnr-mode-values";

    public QcTnrSetting() {
        super(AppSettings.SETTING.QC_TNR);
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
        return R.string.feature_qc_tnr_support;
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
        // The default is the same string as getOffValue returns.
        return "off";
    }
}
