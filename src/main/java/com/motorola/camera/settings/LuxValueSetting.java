/*
 * Keeps a lux reading as an integer setting that starts at 0, with logging turned off.
 */
package com.motorola.camera.settings;

public class LuxValueSetting extends Setting<Integer>
{
    public LuxValueSetting()
    {
        super(AppSettings.SETTING.LUX);

        //Disables logging for this setting
        mLogging = false;
    }

    @Override
    public Integer getDefaultValue()
    {
        return 0;
    }
}
