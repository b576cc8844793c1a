/*
 * Declares the QUICK_DRAW_DIALOG boolean: it is stored through PersistBooleanBehavior, uses the
 * shared boolean list as supported and allowed values, and defaults to true.
 */
package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

public class QuickDrawDialogSetting extends Setting<Boolean> {

    public QuickDrawDialogSetting() {
        super(AppSettings.SETTING.QUICK_DRAW_DIALOG);
        setPersistBehavior(new PersistBooleanBehavior());
        setSupportedValues(sBooleanArray);
        setAllowedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue() {
        return true;
    }
}
