/*
 * Reports a vendor software flash capability as a Boolean. Only performRead is overridden here. It
 * sets the value to true whenever the key is present, whatever its content, and false when the key
 * is missing.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class MotSwFlashSetting extends Setting<Boolean> {

    private static final String PARAM_SW_FLASH = "mot-sw-flash";

    public MotSwFlashSetting() {
        super(AppSettings.SETTING.MOT_SW_FLASH);
        CameraParamBehavior camBehavior = new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // True even if the parameter's string is "false", since only its presence is
                // tested.
                setValuePriv(params.get(PARAM_SW_FLASH) != null);
            }
        };

        setCameraBehavior(camBehavior);
    }

    @Override
	public Boolean getDefaultValue() {
		return false;
	}


}
