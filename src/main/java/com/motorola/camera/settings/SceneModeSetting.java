/*
 * Ties the SCENE_MODE string to the camera scene mode. Reads copy the current mode and the
 * supported list from the parameters, and writes set the mode only when it is non-null.
 * updateValue derives the mode from the HDR and night-mode settings, limited to modes the camera
 * lists as supported.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.List;

public class SceneModeSetting extends Setting<String> {

    public static final String SCENE_MODE_AUTO = "auto";
    public static final String SCENE_MODE_AUTO_HDR = "auto_hdr";
    public static final String SCENE_MODE_HDR = "hdr";
    public static final String SCENE_MODE_NIGHT = "night";

    public SceneModeSetting() {
        super(AppSettings.SETTING.SCENE_MODE);
        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValuePriv(params.getSceneMode());
                // updateValue checks membership in this list, so a read must have filled it before
                // updateValue is called.
                setSupportedValues(params.getSupportedSceneModes());
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (null != getValue()) {
                    params.setSceneMode(getValue());
                }
            }
        });
    }

    @Override
    public String getDefaultValue() {
        return "off";
    }

    public void updateValue() {

        AppSettings settings = CameraApp.getInstance().getSettings();
        String hdrValue = settings.getHdrSetting().getValue();
        String nightModeValue = settings.getNightModeSetting().getValue();
        List<String> supportedValues = getSupportedValues();
        // Priority is HDR "on", then night "on", then HDR "auto", then plain auto. For example,
        // hdr "on" and night "on" with list [auto, hdr, night] gives "hdr"; if hdr is missing from
        // the list, "night" is chosen. If nothing matches, the value is left unchanged.
        if ("on".equals(hdrValue) && supportedValues.contains(SCENE_MODE_HDR)) {
            setValue(SCENE_MODE_HDR);
        } else if ("on".equals(nightModeValue)
                && supportedValues.contains(SCENE_MODE_NIGHT)) {
            setValue(SCENE_MODE_NIGHT);
        } else if ("auto".equals(hdrValue) && supportedValues.contains(
                SCENE_MODE_AUTO_HDR)) {
            setValue(SCENE_MODE_AUTO_HDR);
        } else if (supportedValues.contains(SCENE_MODE_AUTO)) {
            setValue(SCENE_MODE_AUTO);
        }
    }

}
