/*
 * A string setting persisted as a string that offers only the 60 and 120 slow-motion values and
 * defaults to 60.
 */
package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.Arrays;
import java.util.List;

/**
 * An instance of a string setting handling slow motion override selection
 */
public class SlowMotionOvrSetting extends Setting<String> {
    /**
     * SlowMotionSetting's camera read reuses this list as the supported values only when the
     * camera reports both 60 and 120; otherwise it passes null, which becomes an empty list.
     */
    public static final List<String> DEFAULT_ALLOWED_VALUES = Arrays.asList(SlowMotionSetting.PARAM_60_VALUE,
                                                                           SlowMotionSetting.PARAM_120_VALUE);

    public SlowMotionOvrSetting() {
        super(AppSettings.SETTING.SLOW_MOTION_OVR_VIDEO);
        setPersistBehavior(new PersistStringBehavior());
        setAllowedValues(DEFAULT_ALLOWED_VALUES);
        // Supported starts equal to allowed, so both values count as allowed and supported until a
        // camera read replaces them.
        setSupportedValues(DEFAULT_ALLOWED_VALUES);
    }

    /**
     * @return always SlowMotionSetting.PARAM_60_VALUE
     */
    @Override
    public String getDefaultValue() {
        return SlowMotionSetting.PARAM_60_VALUE;
    }
}
