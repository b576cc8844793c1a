/*
 * A slider-bar preference whose dependency handling is inverted: the disable flag is negated
 * before reaching the superclass, so it is enabled exactly when a normal dependent would be
 * disabled.
 */
package com.motorola.camera.ui.v3.widgets.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.motorola.camera.ui.v3.widgets.SliderBarPreference;

public class AntiDependencySliderBarPreference extends SliderBarPreference{

    public AntiDependencySliderBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, !disableDependent);
    }

}
