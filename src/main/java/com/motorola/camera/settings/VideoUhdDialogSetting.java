/*
 * Stores whether the ultra HD video dialog is shown, as a persisted boolean setting that starts as
 * true.
 */
package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

/**
 * Persisted flag for showing the ultra HD video dialog.
 */
public class VideoUhdDialogSetting extends Setting<Boolean> {
    public VideoUhdDialogSetting() {
        super(AppSettings.SETTING.VIDEO_UHD_DIALOG);
        setPersistBehavior(new PersistBooleanBehavior());
        // Supported and allowed values share one boolean array, so every supported value is also
        // allowed.
        setSupportedValues(sBooleanArray);
        setAllowedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue() {
        return true;
    }
}
