/*
 * Ties the driver's "jsreplace" parameter to a string setting kept in preferences. The camera
 * behavior fills the supported list from "jsreplace-values" at initial setup, then reads or writes
 * the current value through "jsreplace". The persist behavior restores a stored preference only
 * when that list contains it, so camera setup must come first. The default value is null.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.Arrays;

public class JustShootReplaceSetting extends Setting<String>
{
    private static final String PARAM_KEY        = "jsreplace";
    private static final String PARAM_VALUES_KEY = "jsreplace-values";

    public JustShootReplaceSetting()
    {
        super(AppSettings.SETTING.JUST_SHOOT_REPLACE);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performInitialSetup(Camera.Parameters parameters, int cameraId)
            {
                String values =
                    parameters.get(JustShootReplaceSetting.PARAM_VALUES_KEY);
                // A present key such as "x,y,z" yields three supported entries; an absent key
                // gives a null list.
                if (values != null)
                {
                    JustShootReplaceSetting.this.setSupportedValues(Arrays.asList(values.split(",")));
                }
                else
                {
                    JustShootReplaceSetting.this.setSupportedValues(null);
                }
            }

            @Override
            protected void performRead(Camera.Parameters parameters, int cameraId)
            {
                JustShootReplaceSetting.this.setValueWithoutBehavior(parameters.get(JustShootReplaceSetting.PARAM_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters parameters, int cameraId)
            {
                final String value = JustShootReplaceSetting.this.getValue();
                // No write happens while the value is null, which holds until the driver read or a
                // stored preference supplies one.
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
                // The current value is the fallback when no entry is stored, so the check below
                // then runs against the value already held.
                mPersistedValue = CameraApp.getInstance().getPreferences()
                        .getString(getKey(setting), JustShootReplaceSetting.this.getValue());

                // Values missing from the device's list are skipped, keeping the current value.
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
