/*
 * Records how many faces the camera can detect, holding 0 until initial setup runs.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class MaxFaceDetectionSetting extends Setting<Integer>
{
    public MaxFaceDetectionSetting()
    {
        super(AppSettings.SETTING.MAX_FACE_DETECTION);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performInitialSetup(Camera.Parameters parameters, int cameraId)
            {
                // Uses setValuePriv and overrides no read or write step, so the count is taken at
                // initial setup from the parameters.
                MaxFaceDetectionSetting.this.setValuePriv(parameters.getMaxNumDetectedFaces());
            }
        });
    }

    @Override
    public Integer getDefaultValue()
    {
        return 0;
    }
}
