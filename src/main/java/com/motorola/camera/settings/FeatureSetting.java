/*
 * Base for on/off settings bound to one named camera parameter. Subclasses supply the parameter
 * key, an optional key for its comma-separated supported list, feature-config resource ids, and
 * the on and off strings. Each camera read copies the raw parameter and, when present, the
 * supported list. Each write sends a non-null value back. updateSetting chooses the on or off
 * string from the feature config and applies it only if the camera lists it, so it relies on a
 * prior read having filled the supported values.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Arrays;

public abstract class FeatureSetting extends Setting<String> {

    public FeatureSetting(AppSettings.SETTING s) {
        super(s);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {

                // get the on/off/default value
                String value = params.get(getParamKey());
                // A missing parameter gives null, which performWrite then skips.
                setValueWithoutBehavior(value);

                // get the supported values (if any)
                if (getParamValuesKey() != null) {
                    String vals = params.get(getParamValuesKey());
                    if (vals != null) {
                        // A string "on,off" becomes the list [on, off]. With no values key or no
                        // list, the previous supported values stay.
                        setSupportedValues(Arrays.asList(vals.split(",")));
                    }
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (getValue() != null) {
                    params.set(getParamKey(),
                               getValue());
                }
            }
        });
    }

    protected abstract String getParamKey();
    protected abstract String getParamValuesKey();
    protected abstract int getFeatureRes();
    protected abstract int getFeatureDefaultRes();

    public abstract String getOnValue();
    public abstract String getOffValue();

    public boolean getFeatureValue() {
        // Subclasses may override this, as BurstStatusSetting and DcOffsetAutoSetting do.
        return FeatureConfig.getBoolean(getFeatureRes(), getFeatureDefaultRes());
    }

    public void updateSetting() {
        // grab the feature value from the config
        String featureConfigValue =
                getFeatureValue() ? getOnValue() : getOffValue();

        // set the value only if it's supported.
        if (getSupportedValues().contains(featureConfigValue)) {
            setValue(featureConfigValue);
        }
    }
}
