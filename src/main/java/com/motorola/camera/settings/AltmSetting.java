/*
 * Maps the mot-altm-mode camera parameter to a persisted String setting. Initial setup loads the
 * comma-separated supported modes, each read copies the current mode, and each write sends a
 * non-null mode back. Allowed values come from the shared sAutoOnOffArray.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.Arrays;

public class AltmSetting extends Setting<String> {

    private static final String PARAM_KEY = "mot-altm-mode";
    private static final String PARAM_VALUES_KEY = "mot-altm-mode-values";

    public AltmSetting(){
        super(AppSettings.SETTING.ALTM);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int facing) {
                String supportedValues = params.get(PARAM_VALUES_KEY);
                // Unlike AfSetting's read path, a missing values key leaves any earlier supported
                // list in place instead of clearing it.
                if(supportedValues != null) {
                    setSupportedValues(Arrays.asList(supportedValues.split(",")));
                }
            }

            @Override
            protected void performRead(Camera.Parameters params, int facing) {
                setValueWithoutBehavior(params.get(PARAM_KEY));
            }
            @Override
            protected void performWrite(Camera.Parameters params, int facing) {
                // Null means the camera never reported a mode, so nothing is written.
                if(getValue() != null) {
                    params.set(PARAM_KEY, getValue());
                }
            }
        });

        setPersistBehavior(new PersistStringBehavior());
        setAllowedValues(sAutoOnOffArray);
    }

    @Override
    public String getDefaultValue() {
        return null;
    }
}
