/*
 * Mirrors the camera's exposure compensation index together with its min, max and step on each
 * read. Each write sends the index back when it is non-null. getExposureCompensation converts the
 * index to a rounded compensation value, and getCheckValue returns that value as text.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class ExposureCompSetting extends Setting<Integer> {

    private float mExposureStep;

    public ExposureCompSetting() {
        super(AppSettings.SETTING.EXPOSURE_COMPENSATION);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValueWithoutBehavior(params.getExposureCompensation());
                setMaxValue(params.getMaxExposureCompensation());
                setMinValue(params.getMinExposureCompensation());
                // The step is kept in a field because getExposureCompensation needs it after the
                // read.
                mExposureStep = params.getExposureCompensationStep();
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (getValue() != null) {
                    params.setExposureCompensation(getValue());
                }
            }
        });
    }

    public float getExposureCompensation() {
        // Multiplies the index by the step and rounds to two decimals. For example, index 2 with
        // step 0.333333 gives 0.666666; times 100 that is 66.67, which rounds to 67, giving 0.67.
        return Math.round((getValue() * mExposureStep) * 100) / 100.0f;
    }

    public float getExposureStep() {
        return mExposureStep;
    }

    @Override
    public Integer getDefaultValue() {
        return 0;
    }

    /**
     * Reports the converted value rather than the raw index, so index 2 with step 0.5 gives "1.0".
     */
    @Override
    public String getCheckValue() {
        return String.valueOf(getExposureCompensation());
    }

    @Override
    public String toString() {
        return super.toString() + " max:" +
                getMaxValue() + " min:" + getMinValue() + " step:" +
                getExposureStep();
    }
}
