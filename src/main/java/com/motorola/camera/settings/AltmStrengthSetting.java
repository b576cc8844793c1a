/*
 * Integer setting for a camera parameter that carries its range in companion -max, -min and -step
 * keys. A read parses the value, max, min and step. A missing value or an unparsable number
 * collapses the range to 0..0 with step 1, and writes are skipped while that range holds. The
 * value is persisted through the min/max persist behavior.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistMinMaxBehavior;

public class AltmStrengthSetting extends Setting<Integer> {

    private static final String PARAM_NAME = "mot-altm-strn";

    /**
     * Key names are built by suffix, e.g. "mot-altm-strn-max", "mot-altm-strn-min" and
     * "mot-altm-strn-step".
     */
    private static final String PARAM_VALUE_MAX = PARAM_NAME + "-max";

    private static final String PARAM_VALUE_MIN = PARAM_NAME + "-min";

    private static final String PARAM_VALUE_STEP = PARAM_NAME + "-step";

    public AltmStrengthSetting(){
        super(AppSettings.SETTING.ALTM_STRENGTH);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int facing) {
                String value = params.get(PARAM_NAME);
                if(value != null){
                    try {
                        setValueWithoutBehavior(Integer.valueOf(value));
                        String maxStr = params.get(PARAM_VALUE_MAX);
                        // If the max or min key is missing, Integer.valueOf(null) throws
                        // NumberFormatException, which is handled by the catch below.
                        setMaxValue(Integer.valueOf(maxStr));
                        String minStr = params.get(PARAM_VALUE_MIN);
                        setMinValue(Integer.valueOf(minStr));
                        String stepStr = params.get(PARAM_VALUE_STEP);
                        // Step is optional and defaults to 1; e.g. "0.5" yields 0.5f.
                        setStepValue(stepStr != null ? Float.valueOf(stepStr) : 1f);
                    } catch (NumberFormatException e){
                        // The value already set above is kept; only the range is zeroed, which
                        // turns off writes.
                        setMaxValue(0);
                        setMinValue(0);
                        setStepValue(1f);
                    }
                } else {
                    setMaxValue(0);
                    setMinValue(0);
                    setStepValue(1f);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int facing) {
                // A 0..0 range marks the parameter as absent, so a camera that really reports 0..0
                // is also never written.
                if(getMaxValue()!=0 || getMinValue()!=0) {
                    params.set(PARAM_NAME, String.valueOf(getValue()));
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
    public String toString(){
        // Appends the range to the base description, e.g. " max:10 min:0 step:1.0".
        return super.toString() + " max:" + getMaxValue() + " min:" + getMinValue() +
                " step:" + getStepValue();
    }
}
