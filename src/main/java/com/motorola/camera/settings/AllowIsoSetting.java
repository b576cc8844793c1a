/*
 * String on/off setting persisted as a string and defaulting to "off". Its supported and allowed
 * values are both fixed to the two entries of VALUES, and it has no camera behavior.
 */
package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.Arrays;

public class AllowIsoSetting extends Setting<String> {

    private final static String[] VALUES={"on" , "off"};

    public AllowIsoSetting(){
        super(AppSettings.SETTING.ALLOW_ISO);
        setSupportedValues(Arrays.asList(VALUES));
        setAllowedValues(Arrays.asList(VALUES));

        setPersistBehavior(new PersistStringBehavior());

    }

    @Override
    public String getDefaultValue() {
        return "off";
    }
}
