/*
 * Mirrors the mot-af-calibration camera parameter as a persisted String setting. Each camera read
 * copies the current value and re-parses the comma-separated supported list, and each write sends
 * a non-null value back. On persist read, a stored value is applied only when it appears in the
 * supported list from the last camera read.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.Arrays;

public class AfSetting extends Setting<String> {

    private static final String PARAM_KEY = "mot-af-calibration";
    private static final String PARAM_VALUES_KEY = "mot-af-calibration-values";

    public AfSetting(){
        super(AppSettings.SETTING.AF_SETTING);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int facing) {
                // The value comes straight from the parameters and is null when the camera does
                // not report the key.
                setValueWithoutBehavior(params.get(PARAM_KEY));
                String supportedValues = params.get(PARAM_VALUES_KEY);
                if(supportedValues != null) {
                    // For example "a,b,c" becomes [a, b, c]; when the values key is missing, the
                    // supported list is cleared to null on every read.
                    setSupportedValues(Arrays.asList(supportedValues.split(",")));
                } else {
                    setSupportedValues(null);
                }
            }
            @Override
            protected void performWrite(Camera.Parameters params, int facing) {
                // A null value means the camera never reported the key, so the parameter is left
                // untouched.
                if(getValue() != null) {
                    params.set(PARAM_KEY, getValue());
                }
            }
        });

        setPersistBehavior(new PersistStringBehavior() {
            @Override
            public void performRead(ISetting<String> setting) {
                // When nothing is stored, the value just read from the camera is the fallback.
                mPersistedValue = CameraApp.getInstance().getPreferences().getString(getKey(setting), AfSetting.this.getValue());
                // A stored value this camera does not list is ignored, so the camera's own value
                // stays in effect.
                if(setting.getSupportedValues().contains(mPersistedValue)){
                    setting.setValueFromPersist(mPersistedValue);
                }
            }
        });
    }

    @Override
    public String getDefaultValue() {
        return null;
    }
}
