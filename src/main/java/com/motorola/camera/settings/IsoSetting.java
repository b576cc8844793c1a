/*
 * Exposes the driver's ISO choice as a string setting with eight fixed allowed values. A parameter
 * behavior builds the device's supported list from "iso-values" at initial setup, reads the
 * current value from "iso" and writes it back. The constructor also registers a dialog title, a
 * label for each value and an icon. The default is "auto" and the update type is PARAM.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.util.Arrays;
import java.util.List;

public class IsoSetting extends Setting<String>
{
    public static final String ISO_PARAM   =   "iso";
    public static final String ISO_VALUES_PARAM    =   "iso-values";

    public static final String ISO_AUTO_VALUE    =   "auto";
    public static final String ISO_50_VALUE      =   "ISO50";
    public static final String ISO_100_VALUE     =   "ISO100";
    public static final String ISO_200_VALUE     =   "ISO200";
    public static final String ISO_400_VALUE     =   "ISO400";
    public static final String ISO_800_VALUE     =   "ISO800";
    public static final String ISO_1600_VALUE    =   "ISO1600";
    public static final String ISO_3200_VALUE    =   "ISO3200";


    /**
     * Fixed list passed to setAllowedValues; the per-device list is stored separately through
     * setSupportedValues in performInitialSetup.
     */
    public static final List<String> ISO_ALLOWED_VALUES = Arrays.asList(ISO_AUTO_VALUE,
                                                                         ISO_50_VALUE, 
                                                                         ISO_100_VALUE,
                                                                         ISO_200_VALUE,
                                                                         ISO_400_VALUE,
                                                                         ISO_800_VALUE,
                                                                         ISO_1600_VALUE,
                                                                         ISO_3200_VALUE);

    public IsoSetting()
    {
        super(AppSettings.SETTING.ISO);
        setAllowedValues(ISO_ALLOWED_VALUES);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performInitialSetup(Camera.Parameters parameters, int cameraId)
            {
                // The driver reports supported ISO modes as one comma-separated string; when the
                // key is absent the supported list becomes null, not an empty list.
                String values = parameters.get(ISO_VALUES_PARAM);

                if (values == null)
                {
                    IsoSetting.this.setSupportedValues(null);
                }
                else
                {
                    // A string such as "auto,ISO100,ISO400" splits into three entries;
                    // String.split trims nothing, so entries keep the driver's exact spelling and
                    // spacing.
                    IsoSetting.this.setSupportedValues(Arrays.asList(values.split(",")));
                }
            }

            @Override
            protected void performRead(Camera.Parameters parameters, int cameraId)
            {
                // Takes the driver's current value through setValueWithoutBehavior rather than the
                // plain setter.
                IsoSetting.this.setValueWithoutBehavior(parameters.get(ISO_PARAM));
            }

            @Override
            protected void performWrite(Camera.Parameters parameters, int cameraId)
            {
                // A null value writes nothing and leaves the "iso" entry the parameters already
                // hold.
                if (IsoSetting.this.getValue() != null)
                {
                    parameters.set(ISO_PARAM, IsoSetting.this.getValue());
                }
            }
        });

        // Each of the eight allowed values gets a label; "auto" uses the shared auto label.
        setSettingDialogTitle(R.string.setting_iso_dialog_title);
        addValueToResourceEntry(ISO_AUTO_VALUE,      R.string.setting_auto);
        addValueToResourceEntry(ISO_50_VALUE,        R.string.setting_ISO_50);
        addValueToResourceEntry(ISO_100_VALUE,       R.string.setting_ISO_100);
        addValueToResourceEntry(ISO_200_VALUE,       R.string.setting_ISO_200);
        addValueToResourceEntry(ISO_400_VALUE,       R.string.setting_ISO_400);
        addValueToResourceEntry(ISO_800_VALUE,       R.string.setting_ISO_800);
        addValueToResourceEntry(ISO_1600_VALUE,      R.string.setting_ISO_1600);
        addValueToResourceEntry(ISO_3200_VALUE,      R.string.setting_ISO_3200);

        setDefaultIcon(Sprites.IC_ISO);
    }

    @Override
    public String getDefaultValue()
    {
        return ISO_AUTO_VALUE;
    }

    /**
     * Reports PARAM, where LocationSetting reports NONE.
     */
    @Override
    public ISetting.UpdateType getUpdateType()
    {
        return ISetting.UpdateType.PARAM;
    }

}
