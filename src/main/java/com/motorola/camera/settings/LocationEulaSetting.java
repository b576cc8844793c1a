/*
 * Stores a boolean flag in preferences, limited to the shared boolean values, with its default
 * read from a boolean resource and no camera behavior.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

/**
 * Location EULA
 */
public class LocationEulaSetting extends Setting<Boolean>
{
    public LocationEulaSetting()
    {
        super(AppSettings.SETTING.GEO_LOCATION_EULA);

        setPersistBehavior(new PersistBooleanBehavior());
        setSupportedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue()
    {
        return CameraApp.getInstance().getResources().getBoolean(R.bool.pref_camera_location_eula_default);
    }
}
