/*
 * Maps the driver's "mot-lsc-calibration" parameter to a string setting saved in preferences.
 * Unlike the other parameter-backed settings here it has no initial setup step. Each camera read
 * refreshes both the current value and the supported list from "mot-lsc-calibration-values".
 * Writes copy a non-null value back, and a stored preference is applied only if the latest
 * supported list holds it.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.Arrays;

public class LensShading extends Setting<String>
{
    private static final String PARAM_KEY        = "mot-lsc-calibration";
    private static final String PARAM_VALUES_KEY = "mot-lsc-calibration-values";

    public LensShading()
    {
        super(AppSettings.SETTING.LENS_SHADING);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters parameters, int cameraId)
            {
                // The value is taken before the supported list is rebuilt, and nothing here checks
                // it against that list.
                LensShading.this.setValueWithoutBehavior(parameters.get(LensShading.PARAM_KEY));

                String values = parameters.get(LensShading.PARAM_VALUES_KEY);
                // A missing values key sets the supported list to null on every read, not just
                // once.
                if (values != null)
                {
                    LensShading.this.setSupportedValues(Arrays.asList(values.split(",")));
                }
                else
                {
                    LensShading.this.setSupportedValues(null);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters parameters, int cameraId)
            {
                final String value = LensShading.this.getValue();
                // A null value leaves the parameter untouched.
                if (value != null)
                {
                    parameters.set(PARAM_KEY, value);
                }
            }
        });
        setPersistBehavior(new PersistStringBehavior()
        {
            @Override
            public void performRead(ISetting<String> setting)
            {
                mPersistedValue = CameraApp.getInstance().getPreferences()
                        .getString(getKey(setting), LensShading.this.getValue());

                // The check uses whatever list the most recent camera read produced.
                if (setting.getSupportedValues().contains(mPersistedValue))
                {
                    setting.setValueFromPersist(mPersistedValue);
                }
            }
        });
    }

    @Override
    public String getDefaultValue()
    {
        return null;
    }
}
