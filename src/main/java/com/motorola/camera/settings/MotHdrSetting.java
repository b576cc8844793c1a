/*
 * Mirrors a vendor HDR mode parameter. Reads copy the mode and rebuild the supported list from its
 * comma-separated key. That rebuild happens only when the raw string differs from the one last
 * seen, and the list is normalised on the way. Writes send a non-null mode back unchanged.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MotHdrSetting extends Setting<String> {

	private static final String PARAM_HDR = "mot-hdr-mode";
	private static final String PARAM_HDR_SUPPORTED_VALUES = "mot-hdr-mode-values";

	/**
	 * Cache of the last raw supported-values string, so an unchanged string skips the rebuild.
	 */
	private String mRawSupportedValues = null;

	public MotHdrSetting() {
		super(AppSettings.SETTING.MOT_HDR);

		CameraParamBehavior camBehavior = new CameraParamBehavior() {
			@Override
			protected void performRead(Camera.Parameters params, int cameraId) {
				setValuePriv(params.get(PARAM_HDR));
				final String rawSupportedValues = params.get(PARAM_HDR_SUPPORTED_VALUES);
				readSupportedValues(rawSupportedValues);
			}

			@Override
			protected void performWrite(Camera.Parameters params, int cameraId) {
				if (getValue() != null) {
					params.set(PARAM_HDR, getValue());
				}
			}
		};

		setCameraBehavior(camBehavior);
	}

	private void readSupportedValues(final String rawSupportedValues) {
		// A missing key leaves both the supported list and the cache as they were.
		if (null == rawSupportedValues) return;

		if (null == mRawSupportedValues || !mRawSupportedValues.equals(rawSupportedValues)) {
			List<String> values = new ArrayList<String>(Arrays.asList(rawSupportedValues.split(",")));
			// If the camera's list contains every entry of either shared array, the list is
			// replaced by sAutoOnOffArray. Otherwise the camera's own entries are kept and ordered
			// with sOnOffAutoComparator.
			if (values.containsAll(sAutoOnOffArray) || values.containsAll(sAutoOffArray)) {
				values = sAutoOnOffArray;
			} else {
				Collections.sort(values, sOnOffAutoComparator);
			}
			setSupportedValues(values);
			// The cache is updated only after the new list is set, so the next read with the same
			// string does nothing.
			mRawSupportedValues = rawSupportedValues;
		}
	}

	@Override
	public String getDefaultValue() { return null; }

}
