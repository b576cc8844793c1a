/*
 * Read-only String setting that copies the qcom-au-tag camera parameter once at initial setup. It
 * has no write or persist behavior, and it stays null when the camera lacks the key.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class AuTagSetting extends Setting<String> {

    private static final String AU_TAG = "qcom-au-tag";

    public AuTagSetting(){
        super(AppSettings.SETTING.AU_TAG);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int facing) {
                setValueWithoutBehavior(params.get(AU_TAG));
            }
        });
    }

    @Override
    public String getDefaultValue() {
        return null;
    }
}
