/*
 * Boolean setting persisted as a boolean, with sBooleanArray as both its supported and allowed
 * values. Its default is read from a boolean app resource each time it is asked for.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

public class AlwaysAwareContextOverlaySetting extends Setting<Boolean> {

    public AlwaysAwareContextOverlaySetting(){
        super(AppSettings.SETTING.ALWAYS_AWARE_CONTEXT_OVERLAY);
        setSupportedValues(sBooleanArray);
        setAllowedValues(sBooleanArray);
        setPersistBehavior(new PersistBooleanBehavior());
    }

    @Override
    public Boolean getDefaultValue() {
        return CameraApp.getInstance().getResources().getBoolean(R.bool.pref_camera_aa_overlay_default);
    }
}
