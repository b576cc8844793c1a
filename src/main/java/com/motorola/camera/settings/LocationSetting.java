/*
 * Turns a stored on/off preference into GPS tags on camera parameters. On write, with the setting
 * on and a Location given through setLocation, the behavior copies altitude, latitude, longitude,
 * provider and a time in seconds. Otherwise it removes all GPS data. The status and address fields
 * are only held for callers. The default comes from a boolean resource, and the update type is
 * NONE.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;
import android.location.Location;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

public class LocationSetting extends Setting<Boolean>
{
    /**
     * Held by reference, so setLocationTime changes the same object a caller passed to
     * setLocation.
     */
    private Location mLocation;
    private int mLocationStatus;
    private String mLocationAddress;

    public LocationSetting()
    {
        super(AppSettings.SETTING.GEO_LOCATION);

        setPersistBehavior(new PersistBooleanBehavior());

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performWrite(Camera.Parameters parameters, int cameraId)
            {
                if ((LocationSetting.this.getValue())
                    && (mLocation != null))
                {
                    parameters.setGpsAltitude(mLocation.getAltitude());
                    parameters.setGpsLatitude(mLocation.getLatitude());
                    parameters.setGpsLongitude(mLocation.getLongitude());
                    parameters.setGpsProcessingMethod(mLocation.getProvider());
                    // Location time is in milliseconds and the parameter takes seconds; integer
                    // division drops the remainder, so 12999 becomes 12.
                    parameters.setGpsTimestamp(mLocation.getTime() / 1000);
                }
                else
                {
                    // Covers both the setting being off and no location yet, so GPS keys set by an
                    // earlier write are cleared.
                    parameters.removeGpsData();
                }
            }
        });

        setSettingName(R.string.setting_geo_location);

        // Both lists are the shared boolean array, so true and false are both supported and
        // allowed.
        setSupportedValues(sBooleanArray);
        setAllowedValues(sBooleanArray);

        addValueToResourceEntry(true,  R.string.setting_true);
        addValueToResourceEntry(false, R.string.setting_false);

        // Both values show the same icon as the default.
        addValueToIconEntry(true, Sprites.IC_GEO_TAG);
        addValueToIconEntry(false, Sprites.IC_GEO_TAG);
        setDefaultIcon(Sprites.IC_GEO_TAG);
    }

    @Override
    public Boolean getDefaultValue()
    {
        return CameraApp.getInstance().getResources().getBoolean(R.bool.pref_camera_location_default);
    }

    @Override
    public ISetting.UpdateType getUpdateType()
    {
        return ISetting.UpdateType.NONE;
    }

    public void setLocation(Location location)
    {
        mLocation = location;
    }

    public Location getLocation()
    {
        return mLocation;
    }

    public void setLocationStatus(int status)
    {
        mLocationStatus = status;
    }

    public int getLocationStatus()
    {
        return mLocationStatus;
    }

    public void setLocationAddress(String address)
    {
        mLocationAddress = address;
    }

    public String getLocationAddress()
    {
        return mLocationAddress;
    }

    public void setLocationTime(long time)
    {
        // With no location there is nothing to stamp, so the time is dropped.
        if (mLocation != null)
        {
            mLocation.setTime(time);
        }
    }
}
