package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.device.framework.CameraBgProcess;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

/**
 * A persisted "setting" to store whether VFW video decoding is configured or not.
 * It is only supported when the background process supports applying the
 * VFW configuration.
 */
public class VfwConfigSetting extends Setting<String> {
    public VfwConfigSetting() {
        super(AppSettings.SETTING.VFW_CONFIG);
        setPersistBehavior(new PersistStringBehavior());
        // If the background process lacks applyVfwConfig, the supported and allowed values are
        // never set.
        if (new CameraBgProcess().isMethodSupported("applyVfwConfig")) {
            setSupportedValues(sOnOffArray);
            setAllowedValues(sOnOffArray);
        }
    }

    @Override
    public String getDefaultValue() {
        // The boolean resource is mapped to the strings "on" and "off".
        return CameraApp.getInstance().getResources().getBoolean(
            R.bool.pref_camera_vfw_config_default) ? "on" : "off";
    }
}
