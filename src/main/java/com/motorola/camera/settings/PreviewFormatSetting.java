/*
 * Mirrors the camera preview format as an integer. A read takes the current and supported formats
 * from the parameters. A write applies the value only when the supported list contains it, and
 * otherwise leaves the parameters unchanged.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class PreviewFormatSetting extends Setting<Integer> {
    public PreviewFormatSetting() {
        super(AppSettings.SETTING.PREVIEW_FORMAT);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValuePriv(params.getPreviewFormat());
                setSupportedValues(params.getSupportedPreviewFormats());
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (getSupportedValues().contains(getValue())) {
                    params.setPreviewFormat(getValue());
                }
            }
        });
    }

    @Override
    public Integer getDefaultValue() {
        return 0;
    }

}
