/*
 * Reads the driver's "mot-max-still-fps" integer on each camera read. 30 serves both as the
 * default and as the value used when the parameter cannot be parsed.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class MaxStillFpsSetting extends Setting<Integer>
{
    private static final String MAX_STILL_FPS_PARAM = "mot-max-still-fps";

    private static final int DEFAULT_VALUE = 30;

    public MaxStillFpsSetting()
    {
        super(AppSettings.SETTING.MAX_STILL_FPS);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters parameters, int cameraId)
            {
                try
                {
                    // getInt parses the string value, so a missing or non-numeric entry throws
                    // NumberFormatException and lands in the catch; unlike most settings here it
                    // uses setValue.
                    MaxStillFpsSetting.this.setValue(parameters.getInt(MAX_STILL_FPS_PARAM));
                }
                catch (NumberFormatException e)
                {
                    if (Util.DEBUG)
                    {
                        Log.d(TAG, "Custom Param " + MAX_STILL_FPS_PARAM + " not found, using default of " + DEFAULT_VALUE);
                    }

                    // Falls back to 30 so the setting still holds a number.
                    MaxStillFpsSetting.this.setValue(DEFAULT_VALUE);
                }
            }
        });
    }

    @Override
    public Integer getDefaultValue()
    {
        return DEFAULT_VALUE;
    }
}
