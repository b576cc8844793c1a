package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The slider popup of the exposure button: each new value goes to the listener under the
 * preference's key.
 */
public class ExposureSettingPopup extends GenericSliderSettingPopup {

    public ExposureSettingPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSliderValueChanged(float value) {
        if (mListener != null) {
            mListener.onSettingValueChanged(mPreference.getKey(), value);
        }
    }
}
