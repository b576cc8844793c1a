/*
 * Ties a denoise feature to vendor camera parameter keys through FeatureSetting, with vendor
 * strings standing for on and off. updateSetting takes the configured value from FeatureConfig
 * under the support resource, falling back to "off". It applies that value only if the supported
 * list contains it; otherwise the current value stays.
 */
package com.motorola.camera.settings;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

public class MorphoDenoiseSetting extends FeatureSetting {

	private static final String PARAM_NAME = "mot-denoise-features";
	private static final String PARAM_VALUES = "mot-denoise-features-values";
	private static final String PARAM_VALUE_ON = "mot-denoise-enable-all";
	private static final String PARAM_VALUE_OFF = "mot-denoise-disable-all";

	public MorphoDenoiseSetting() {
		super(AppSettings.SETTING.MORPHO_DENOISE);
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
        return R.string.feature_morpho_denoise_support;
    }

    @Override
    protected int getFeatureDefaultRes() {
        return 0;
    }

	@Override
	public String getOnValue() {
		return PARAM_VALUE_ON;
	}

	@Override
	public String getOffValue() {
		return PARAM_VALUE_OFF;
	}

    @Override
    public void updateSetting() {
        // With no configured string, "off" is looked up in the supported list and applied only if
        // the camera offers it.
        String value = FeatureConfig.getString(getFeatureRes(), getDefaultValue());
        if (getSupportedValues().contains(value)) {
            setValue(value);
        }
    }

}
