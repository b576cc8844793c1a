/*
 * Mirrors the driver's "jsaudio" string parameter as a setting that is also stored in preferences.
 * Initial setup loads the supported values from "jsaudio-values", and camera reads and writes go
 * through "jsaudio". The persist read restores a stored value only when the supported list
 * contains it, so the camera's initial setup has to run before it. There is no default value.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.Arrays;

public class JustShootAudioSetting extends Setting<String>
{
    private static final String PARAM_KEY        = "jsaudio";
    private static final String PARAM_VALUES_KEY = "jsaudio-values";

    public JustShootAudioSetting()
    {
        super(AppSettings.SETTING.JUST_SHOOT_AUDIO);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performInitialSetup(Camera.Parameters parameters, int cameraId)
            {
                String values =
                    parameters.get(JustShootAudioSetting.PARAM_VALUES_KEY);
                // A string like "x,y" becomes two supported entries; a missing key leaves the list
                // null.
                if (values != null)
                {
                    JustShootAudioSetting.this.setSupportedValues(Arrays.asList(values.split(",")));
                }
                else
                {
                    JustShootAudioSetting.this.setSupportedValues(null);
                }
            }

            @Override
            protected void performRead(Camera.Parameters parameters, int cameraId)
            {
                JustShootAudioSetting.this.setValueWithoutBehavior(parameters.get(JustShootAudioSetting.PARAM_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters parameters, int cameraId)
            {
                final String value = JustShootAudioSetting.this.getValue();
                // The default is null, so nothing is written until a driver read or a stored
                // preference supplies a value.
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
                // With nothing stored under getKey(setting), the current value comes back and is
                // then checked and reapplied unchanged.
                mPersistedValue = CameraApp.getInstance().getPreferences()
                        .getString(getKey(setting), JustShootAudioSetting.this.getValue());

                // A stored value the device does not list is ignored, and the current value stays.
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
