package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistIntegerBehavior;

import java.util.Arrays;

/**
 * Represents the user's preference for multi shot rate
 * Multi shot rate corresponds to the fps to be used for burst snapshots
 */
public class MultiShotRateSetting extends Setting<Integer> {

    private static final String PARAM_MAX_MULTI_SHOT_RATE = "burst-max-fps";

    private static final Integer PARAM_DEBUG_DEFAULT = 30;
    private static final Integer PARAM_USER_DEFAULT = 50;

    private static final Integer [] ALLOWED_VALUES = new Integer[19];

    static {
        // generate range from 10 to 100 with step of 5
        for(int i = 0; i < 19; i++) {
            // Values run 10, 15, ..., 100. For example, i = 18 gives 10 + 90 = 100.
            ALLOWED_VALUES[i] = 10 + (5 * i);
        }
    }

    private Integer mHalSuggestedValue;

    public MultiShotRateSetting() {
        super(AppSettings.SETTING.MULTI_SHOT_RATE);
        setAllowedValues(Arrays.asList(ALLOWED_VALUES));
        setSupportedValues(Arrays.asList(ALLOWED_VALUES));

        PersistIntegerBehavior intBehavior = new PersistIntegerBehavior() {

            @Override
            public void performRead(ISetting<Integer> setting) {
                SharedPreferences preferences = CameraApp.getInstance().getPreferences();

                // Priority: a persisted value, then the HAL suggestion, then the default.
                Integer valueToSet = mHalSuggestedValue != null ?
                        mHalSuggestedValue : setting.getDefaultValue();

                //if we have persisted value, use that
                String key = getKey(setting);
                if (preferences.contains(key)) {
                    int persistedValue = preferences.getInt(key, valueToSet);
                    // Recording the persisted value lets the camera read skip its HAL override.
                    valueToSet = mPersistedValue = persistedValue;
                } else {
                    // if we use default, clear so we know
                    mPersistedValue = null;
                }

                // verify we can currently use the value and use it if we can.
                if (setting.getSupportedValues().contains(valueToSet)) {
                    setting.setValueFromPersist(valueToSet);
                }
            }
        };

        setPersistBehavior(intBehavior);

        CameraParamBehavior camBehavior = new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // The HAL suggestion is read only once per instance. Later reads keep the first
                // value.
                if (null == mHalSuggestedValue) {
                    try {
                        // A missing key gives null, and Integer.valueOf(null) throws
                        // NumberFormatException, which leaves the suggestion null.
                        mHalSuggestedValue = Integer.valueOf(params.get(PARAM_MAX_MULTI_SHOT_RATE));
                        //set the user value if there's no persisted value and we have a suggested
                        if (null == getPersistBehavior().getPersistedValue()
                                && null != mHalSuggestedValue) {
                            setValueWithoutBehavior(mHalSuggestedValue);
                        }
                        if (Util.DEBUG) Log.d(TAG, "set from camera param: " + MultiShotRateSetting.this.toString());
                    } catch (NumberFormatException e) {
                        if (Util.DEBUG) Log.d(TAG, "Multi shot rate not specified");
                    }
                }
            }
        };

        setCameraBehavior(camBehavior);
    }

    @Override
    public Integer getDefaultValue() {
        // Debug builds default to 30 fps and others to 50. Both are in the allowed list.
        return Util.DEBUG? PARAM_DEBUG_DEFAULT : PARAM_USER_DEFAULT;
    }

    @Override
    public String toString() {
        return super.toString() + " HAL suggested:" + mHalSuggestedValue + " persisted: " +
                String.valueOf(getPersistBehavior().getPersistedValue());
    }
}
