/*
 * Base for string settings tied to a camera parameter whose value key and supported-values key
 * come from subclasses. Reads copy the value and the comma-split supported list, and writes set a
 * non-null value back. updateSetting turns a boolean feature flag into "on" or "off".
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Arrays;

public abstract class LoggingSetting extends Setting<String> {

    public LoggingSetting(AppSettings.SETTING setting) {
        super(setting);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                LoggingSetting.this.setValuePriv(params.get(LoggingSetting.this.getParamKey()));

                String supportedValues = params.get(LoggingSetting.this.getParamValuesKey());
                if (supportedValues != null) {
                    LoggingSetting.this.setSupportedValues(Arrays.asList(supportedValues.split(",")));
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (LoggingSetting.this.getValue() != null) {
                    params.set(LoggingSetting.this.getParamKey(), LoggingSetting.this.getValue());
                }
            }
        });
    }

    protected abstract int getFeatureRes();

    protected abstract int getFeatureDefaultRes();

    protected abstract String getParamKey();

    protected abstract String getParamValuesKey();

    public boolean getFeatureValue() {
        return FeatureConfig.getBoolean(getFeatureRes(), getFeatureDefaultRes());
    }

    public void updateSetting() {
        String value = getFeatureValue() ? "on" : "off";
        // An unsupported value is ignored; e.g. a true flag with supported values [off] leaves the
        // current value unchanged.
        if (getSupportedValues().contains(value)) {
            setValue(value);
        }
    }
}
