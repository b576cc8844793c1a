/*
 * Mirrors a vendor autofocus presnap mode parameter. Each read copies the current mode and, when
 * present, the comma-separated list of supported modes. Each write sends the mode back only when
 * it is non-null.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Arrays;

public class MotAfPreSnapModeSetting extends Setting<String> {

	private static final String PARAM_AF_PRESNAP_MODE = "mot-autofocus-presnap-mode";
	private static final String PARAM_AF_PRESNAP_MODE_VALUES = "mot-autofocus-presnap-mode-values";
	
	public MotAfPreSnapModeSetting() {
		super(AppSettings.SETTING.MOT_AF_PRESNAP_MODE);
		CameraParamBehavior camBehavior = new CameraParamBehavior() {

			@Override
			protected void performRead(Camera.Parameters params, int cameraId) {
				setValuePriv(params.get(PARAM_AF_PRESNAP_MODE));
				
				String presnapValues = params.get(PARAM_AF_PRESNAP_MODE_VALUES);
				if (null != presnapValues) {
					// For example "on,off" becomes ["on", "off"]; a missing values key leaves the
					// previous supported list in place.
					setSupportedValues(Arrays.asList(presnapValues.split(",")));
				}
			}

			@Override
			protected void performWrite(Camera.Parameters params, int cameraId) {
				// A null value, for example when the camera reported no mode, is never written.
				if (null != getValue()) {
					params.set(PARAM_AF_PRESNAP_MODE, getValue());
				}
			}

		};

		setCameraBehavior(camBehavior);
	}

	@Override
	public String getDefaultValue() {
		return "on";
	}


}
