/*
 * Holds a persisted integer from 0 to 100 in steps of 1, with the default taken from an integer
 * resource. The fixed range is set in the constructor, and no camera parameter is involved.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistMinMaxBehavior;

public class ExposureWeightSetting extends Setting<Integer> {

    public ExposureWeightSetting() {
        super(AppSettings.SETTING.EXPOSURE_WEIGHT);

        setMaxValue(100);
        setMinValue(0);
        setStepValue(1f);
        setPersistBehavior(new PersistMinMaxBehavior());
    }

    @Override
    public Integer getDefaultValue() {
      return CameraApp.getInstance().getResources().getInteger(
              R.integer.pref_camera_feature_exposure_weight_default);
    }
}
