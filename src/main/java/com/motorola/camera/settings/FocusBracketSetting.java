/*
 * Declares the focus bracket setting as a string choice between "on" and "off", persisted as a
 * string.
 */
package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.Arrays;

public class FocusBracketSetting extends Setting<String> {
    private static final String[] VALUES = {"on", "off"};

    public FocusBracketSetting() {
        super(AppSettings.SETTING.FOCUS_BRACKET);
        setSupportedValues(Arrays.asList(VALUES));
        setAllowedValues(Arrays.asList(VALUES));
        setPersistBehavior(new PersistStringBehavior());
    }

    @Override
    public String getDefaultValue() {
        // Index 1 selects "off", so reordering VALUES would silently change this default.
        return VALUES[1];
    }
}
