/*
 * A boolean setting for the touch-to-focus dialog, persisted as a boolean and defaulting to true,
 * whose supported and allowed values are the inherited sBooleanArray.
 */
package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

public class TouchToFocusDialogSetting extends Setting<Boolean> {
    
    public TouchToFocusDialogSetting() {
        super(AppSettings.SETTING.TOUCH_TO_FOCUS_DIALOG);
        this.setPersistBehavior(new PersistBooleanBehavior());
        this.setSupportedValues(sBooleanArray);
        this.setAllowedValues(sBooleanArray);
    }
  
    @Override
    public Boolean getDefaultValue() {
        return true;
    }
}
