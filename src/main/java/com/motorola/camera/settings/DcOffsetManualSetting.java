/*
 * Binds the integer camera parameter "manual-dc-offset" and its "-min", "-max" and "-step"
 * companions into a ranged setting persisted through PersistMinMaxBehavior. Initial setup loads
 * the range, each read loads the value, and each write sends it back. A 0..0 range marks that the
 * camera offers no usable value. Read zeroes the range when the value is missing or unparsable,
 * and write skips the parameter in that case.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistMinMaxBehavior;

public class DcOffsetManualSetting extends Setting<Integer> {

    private static final String PARAM_NAME = "manual-dc-offset";
    private static final String PARAM_VALUE_MIN = PARAM_NAME + "-min";
    private static final String PARAM_VALUE_MAX = PARAM_NAME + "-max";
    private static final String PARAM_VALUE_STEP = PARAM_NAME + "-step";


    public DcOffsetManualSetting() {
        super(AppSettings.SETTING.DC_OFFSET_MANUAL);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                Integer maxValue;
                float stepValue;
                Integer minValue;

                try {
                    String maxParam = params.get(PARAM_VALUE_MAX);
                    // Integer.valueOf(null) throws NumberFormatException, so a missing max or min
                    // also ends in the catch.
                    maxValue = Integer.valueOf(maxParam);
                    setMaxValue(maxValue);

                    String minParam = params.get(PARAM_VALUE_MIN);
                    minValue = Integer.valueOf(minParam);
                    setMinValue(minValue);

                    String stepParam = params.get(PARAM_VALUE_STEP);
                    // The step is optional and defaults to 1.0. A malformed step also ends in the
                    // catch.
                    stepValue = (stepParam != null) ? Float.valueOf(stepParam) : 1.0f;
                    setStepValue(stepValue);
                } catch (NumberFormatException e) {
                    // Any parse failure resets the range to 0, 0 and 1.0, discarding a max or min
                    // already set above.
                    setMaxValue(0);
                    setMinValue(0);
                    setStepValue(1.0f);
                }

            }

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {

                String value = params.get(PARAM_NAME);
                if (value != null) {
                    try {
                        setValueWithoutBehavior(Integer.valueOf(value));
                    } catch (NumberFormatException e) {
                        // An unparsable value zeroes the range like a missing one, so performWrite
                        // will not send it.
                        setMaxValue(0);
                        setMinValue(0);
                        setStepValue(1.0f);
                    }
                } else {
                    // no value: zero the range so the value is not written back
                    setMaxValue(0);
                    setMinValue(0);
                    setStepValue(1.0f);
                }

            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {

                // A range of min -10 and max 10 writes the value. Min 0 and max 0 skips it, even
                // if the camera truly reported that range.
                if (getMaxValue() != 0 || getMinValue() != 0) {
                    params.set(PARAM_NAME,
                               String.valueOf(getValue()));
                }
            }
        });

        setPersistBehavior(new PersistMinMaxBehavior());
    }

    @Override
    public Integer getDefaultValue() {
        return 0;
    }

    @Override
    public String toString() {
        return super.toString() + " max:" +
                getMaxValue() + " min:" + getMinValue() + " step:" +
                getStepValue();
    }
}
