/*
 * Holds a persisted string choice among disabled, single-press and press-and-hold values, with the
 * default read from a string resource. The same fixed list serves as both supported and allowed
 * values, and the class sets no camera, replace or UI behavior of its own, so only persistence
 * applies.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstantOnSetting extends Setting<String> {
    public static final String PARAM_DISABLED_VALUE = "disabled";
    public static final String PARAM_SINGLE_PRESS_VALUE = "single_press";
    public static final String PARAM_PRESS_HOLD_VALUE = "press_hold";

    /**
     * Immutable, so this shared list, passed as both supported and allowed values, cannot be
     * changed through either.
     */
    protected static final List<String> sSupportedList;

    static {
        List<String> supportedList = new ArrayList<String>();
        supportedList.add(PARAM_DISABLED_VALUE);
        supportedList.add(PARAM_SINGLE_PRESS_VALUE);
        supportedList.add(PARAM_PRESS_HOLD_VALUE);

        sSupportedList = Collections.unmodifiableList(supportedList);
    }

    public InstantOnSetting() {
        super(AppSettings.SETTING.INSTANT_ON);

        setPersistBehavior(new PersistStringBehavior());
        setSupportedValues(sSupportedList);
        setAllowedValues(sSupportedList);
    }

    @Override
    public String getDefaultValue() {
        return CameraApp
                .getInstance()
                .getResources()
                .getString(R.string.pref_camera_instant_on_default);
    }
}
