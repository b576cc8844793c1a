/*
 * Mirrors the mot-awb-calibration camera parameter as a persisted String setting. Supported values
 * are parsed from a comma-separated list at initial setup, while each read copies the current
 * value and each write sends a non-null value back. A stored value is restored only when it is in
 * that supported list; otherwise the camera's current value stays.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.Arrays;

public class AwbSetting extends Setting<String> {

    private static final String PARAM_KEY = "mot-awb-calibration";
    private static final String PARAM_VALUES_KEY = "mot-awb-calibration-values";

    public AwbSetting(){
        super(AppSettings.SETTING.AWB_SETTING);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int facing) {
                String supportedValues = params.get(PARAM_VALUES_KEY);
                if(supportedValues != null) {
                    // E.g. "x,y" gives [x, y]; without the key, the list is null.
                    setSupportedValues(Arrays.asList(supportedValues.split(",")));
                } else {
                    setSupportedValues(null);
                }
            }
            @Override
            protected void performRead(Camera.Parameters params, int facing) {
                // Null when the camera does not report the key.
                setValueWithoutBehavior(params.get(PARAM_KEY));
            }
            @Override
            protected void performWrite(Camera.Parameters params, int facing) {
                // A null value leaves the parameter as the camera set it.
                if(getValue() != null) {
                    params.set(PARAM_KEY, getValue());
                }
            }
        });

        setPersistBehavior(new PersistStringBehavior() {
            @Override
            public void performRead(ISetting<String> setting) {
                // When nothing is stored, the camera value just read is the fallback.
                mPersistedValue = CameraApp.getInstance().getPreferences().getString(getKey(setting), AwbSetting.this.getValue());
                // A stored value missing from this camera's list is ignored, leaving the camera
                // value in place.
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
