/*
 * A number picker for exposure compensation. It maps the setting's signed range min..max onto
 * picker indices 0..max-min, and shows each index as the step-scaled value rounded to two
 * decimals. Picking index n stores min + n back into the setting.
 */
package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.ExposureCompSetting;
import com.motorola.camera.settings.ISetting;

public class ExposureCompPreference extends NumberPickerPreference {

    public ExposureCompPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void loadValues() {

        ExposureCompSetting exposureCompSetting =
                        CameraApp.getInstance().getSettings().getExposureCompSetting();

        float step = exposureCompSetting.getExposureStep();

        int max = exposureCompSetting.getMaxValue();
        int min = exposureCompSetting.getMinValue();
        int displayedValuesSize = (max - min) + 1;

        String[] formatedValues = new String[displayedValuesSize];

        for (int i = min; i < max + 1; i++) {
            // Example: min -2, max 2, step 0.5 gives 5 entries. Index 0 shows -1.0 (-2*0.5*100 =
            // -100, /100) and index 4 shows 1.0.
            formatedValues[i - min] = String.valueOf(Math.round(i * step * 100f) / 100f);
        }
        
        setMax(max - min);
        setMin(0);
        setDisplayedValues(formatedValues);
        // The current value is shifted by -min to become a picker index, e.g. value 0 with min -2
        // selects index 2.
        setValue(exposureCompSetting.getValue() - min);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        ISetting<Integer> setting =
                        (ISetting<Integer>) CameraApp.getInstance().getSettings()
                                        .get(getSetting());
        
        setting.setValue(setting.getMinValue() + newVal);
        
    }

}
