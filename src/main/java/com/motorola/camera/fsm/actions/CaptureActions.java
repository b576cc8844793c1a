/*
 * Base for capture action classes. It adds a shot-type query and helpers that read the current
 * settings to tell whether a region of interest or exposure compensation is in effect.
 */
package com.motorola.camera.fsm.actions;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.settings.AppSettings;

public abstract class CaptureActions extends BaseActions {

	public CaptureActions(CameraFSM cameraFsm) {
		super(cameraFsm);
	}

	public abstract ShotType getShotType();

	protected boolean hasRoiBeenSet() {
		AppSettings settings = CameraApp.getInstance().getSettings();
		if ( ( settings.getMeteringAreasSetting().getValue() != null )
				|| ( settings.getFocusAreasSetting().getValue() != null) ) {
			return true;
		}
		return false;
	}

	protected boolean hasExposureCompensationBeenSet() {
		AppSettings settings = CameraApp.getInstance().getSettings();
		// Any nonzero value counts as set: -2 or 1 return true, and 0 returns false.
		return (settings.getExposureCompSetting().getValue().intValue() == 0) ? false : true;
	}

}
