/*
 * Uses a persisted Boolean behaviour, with the shared Boolean array as both supported and allowed
 * values and a default of true.
 */
package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

/**
 * Persisted flag for showing the night mode dialog.
 */
public class NightModeDialogSetting extends Setting<Boolean> {
	public NightModeDialogSetting() {
		super(AppSettings.SETTING.NIGHT_MODE_DIALOG);
		setPersistBehavior(new PersistBooleanBehavior());
		setSupportedValues(sBooleanArray);
		setAllowedValues(sBooleanArray);
	}

	@Override
	public Boolean getDefaultValue() {
		return true;
	}  
}
