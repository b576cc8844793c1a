/*
 * Configures a feature-gated on/off setting for the preview histogram camera parameter. It gives
 * the base FeatureSetting the parameter key, the supported-values key, the on and off strings and
 * the feature resource ids. The default is off, the value persists as a string, and a change needs
 * a camera restart.
 */
package com.motorola.camera.settings;

import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

public class PreviewHistSetting extends FeatureSetting {

    private static final String PARAM_VALUES = "preview-hist-values";

    public static final String PARAM_PREVIEW_HIST_OFF_VALUE = "preview-hist-off";
    public static final String PARAM_PREVIEW_HIST_ON_VALUE = "preview-hist-on";

    private static final String PARAM_NAME = "preview-hist";

    public PreviewHistSetting() {
        super(AppSettings.SETTING.PREVIEW_HIST);

        // The value is stored as a plain string in preferences.
        setPersistBehavior(new PersistStringBehavior());
    }

    @Override
    protected String getParamKey() {
        return PARAM_NAME;
    }

    @Override
    protected int getFeatureRes() {
        return R.string.feature_preview_hist_support;
    }

    @Override
    protected int getFeatureDefaultRes() {
        return R.bool.pref_camera_feature_preview_hist_support_default;
    }

    @Override
    public String getOnValue() {
        return PARAM_PREVIEW_HIST_ON_VALUE;
    }

    @Override
    public String getOffValue() {
        return PARAM_PREVIEW_HIST_OFF_VALUE;
    }

    @Override
    protected String getParamValuesKey() {
        return PARAM_VALUES;
    }

    @Override
    public String getDefaultValue() {
        return PARAM_PREVIEW_HIST_OFF_VALUE;
    }

    @Override
    public UpdateType getUpdateType() {
        return UpdateType.PARAM_AND_RESTART;
    }
}
