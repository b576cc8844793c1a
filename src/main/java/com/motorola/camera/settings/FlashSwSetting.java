package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Collections;
import java.util.List;

/**
 * Software Flash setting. Software flash is offered only for the front camera
 * and only when the Mot SW flash setting is enabled; otherwise the only
 * supported value is off.
 */
public class FlashSwSetting extends Setting<String> {

    public FlashSwSetting() {
        super(AppSettings.SETTING.FLASH_SW);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters cameraParams, int cameraId) {
                CameraApp app = CameraApp.getInstance();
                // Software flash is offered only when the camera being read is the front camera
                // and the Mot software flash setting is true. Otherwise the list is just off, and
                // FlashSetting then prefers the hardware path.
                boolean isFrontCamera = (app.getFrontCameraId() == cameraId);
                boolean swFlash = isFrontCamera
                        && app.getSettings().getMotSwFlashSetting().getValue().booleanValue();
                List<String> supValues = swFlash
                        ? sAutoOnOffArray
                        : Collections.singletonList("off");
                setSupportedValues(supValues);
            }
        });

        setAllowedValues(sAutoOnOffArray);
    }

    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getResources()
                .getString(R.string.pref_camera_flash_default);
    }
}
