/*
 * Tracks the HDR frame count through vendor string parameters. A read takes the current count and
 * the comma-separated supported counts, and a write sends the count only when one is set. The
 * persisted value is restored only if the camera lists it as supported.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.Arrays;

public class HdrFramesSetting extends Setting<String> {

    private static final String PARAM_KEY = "mot-hdr-frame-count";
    private static final String PARAM_VALUES_KEY = "mot-hdr-frame-count-values";

    public HdrFramesSetting() {
        super(AppSettings.SETTING.HDR_FRAMES);
        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters cameraParams, int cameraId) {
                setValueWithoutBehavior(cameraParams.get(PARAM_KEY));
                String supportedValues = cameraParams.get(PARAM_VALUES_KEY);
                if (supportedValues != null) {
                    // Example: a values string "3,5" becomes the list ["3", "5"]; a missing key
                    // sets null instead.
                    setSupportedValues(Arrays.asList(supportedValues.split(",")));
                } else {
                    setSupportedValues(null);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters cameraParams, int cameraId) {
                if (HdrFramesSetting.this.getValue() != null) {
                    cameraParams.set(PARAM_KEY, HdrFramesSetting.this.getValue());
                }
            }
        });

        setPersistBehavior(new PersistStringBehavior() {

            @Override
            public void performRead(ISetting<String> setting) {
                // The current value is the fallback when nothing is stored, and a stored count the
                // camera does not list is ignored.
                mPersistedValue = CameraApp.getInstance().getPreferences()
                        .getString(getKey(setting), HdrFramesSetting.this.getValue());
                if (setting.getSupportedValues().contains(mPersistedValue)) {
                    setting.setValueFromPersist(mPersistedValue);
                }
            }
        });
    }

    @Override
    public String getDefaultValue() {
        // A null default means no frame count is written until the camera or preferences supply
        // one.
        return null;
    }
}
