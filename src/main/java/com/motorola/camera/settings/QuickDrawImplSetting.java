/*
 * Declares the QUICK_DRAW_IMPL boolean: it is stored through PersistBooleanBehavior, uses the
 * shared boolean list as supported and allowed values, and defaults to false.
 */
package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

public class QuickDrawImplSetting extends Setting<Boolean> {

    public QuickDrawImplSetting() {
        super(AppSettings.SETTING.QUICK_DRAW_IMPL);
        setPersistBehavior(new PersistBooleanBehavior());
        setSupportedValues(sBooleanArray);
        setAllowedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue() {
        return false;
    }
}
