/*
 * Stores a string switch in preferences, limited to the shared on/off array for both allowed and
 * supported values, starting at "off".
 */
package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistStringBehavior;

public class MemoryStatsSetting extends Setting<String>
{
    public MemoryStatsSetting()
    {
        super(AppSettings.SETTING.MEMORY_STATS);

        setPersistBehavior(new PersistStringBehavior());

        setAllowedValues(sOnOffArray);
        setSupportedValues(sOnOffArray);
    }

    @Override
    public String getDefaultValue()
    {
        return "off";
    }
}
