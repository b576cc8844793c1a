/*
 * Mirrors the "cds-mode" camera parameter as a string. A camera read copies the value and parses
 * the comma-separated supported list. A camera write sends the value only when it is non-null. On
 * a persisted read, the current value is the fallback, and the stored value is applied only if it
 * is supported.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.Arrays;

public class QCCDSModeSetting extends Setting<String> {

    private static final String PARAM_KEY = "cds-mode";
    private static final String PARAM_VALUES_KEY = "cds-mode-values";

    public QCCDSModeSetting() {
        super(AppSettings.SETTING.QC_CDS);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // Set without behavior, so reading the camera value does not trigger other setting
                // reactions.
                setValueWithoutBehavior(params.get(PARAM_KEY));
                String supportedValues = params.get(PARAM_VALUES_KEY);
                if (supportedValues != null) {
                    // A string such as "x,y" becomes a two-entry list. No whitespace is trimmed.
                    setSupportedValues(Arrays.asList(supportedValues.split(",")));
                } else {
                    setSupportedValues(null);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (getValue() != null) {
                    params.set(PARAM_KEY, getValue());
                }
            }
        });

        setPersistBehavior(new PersistStringBehavior() {
            @Override
            public void performRead(ISetting<String> setting) {
                mPersistedValue = (CameraApp.getInstance().getPreferences().getString(getKey(setting),
                        QCCDSModeSetting.this.getValue()));
                // A stored value the current camera no longer supports is ignored, and the
                // camera's own value stays.
                if (setting.getSupportedValues().contains(mPersistedValue)) {
                    setting.setValueFromPersist(mPersistedValue);
                }
            }
        });
    }

    @Override
    public String getDefaultValue() {
        // Stays null until the camera read supplies a value, so writes are skipped until then.
        return null;
    }
}
