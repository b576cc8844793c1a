/*
 * Boolean setting for the slow-motion video UI. Both values map to text resources and share one
 * icon, the allowed values come from sBooleanArray, and the value is persisted through a
 * ShallowPersistBehavior.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.ShallowPersistBehavior;

/**
 * The Setting for the UI of slow motion video recording.
 */
public class SlowMotionUiSetting extends Setting<Boolean> {

    /**
     * Creates a new SlowMotionUiSetting object and sets its default
     * values.
     */
    public SlowMotionUiSetting() {
        super(AppSettings.SETTING.SLOW_MOTION_VIDEO_UI);

        setSettingName(R.string.setting_slow_motion_video);

        addValueToResourceEntry(true, R.string.setting_true);
        addValueToResourceEntry(false, R.string.setting_false);

        addValueToIconEntry(true, R.drawable.ic_slow_motion);
        addValueToIconEntry(false, R.drawable.ic_slow_motion);

        setAllowedValues(sBooleanArray);

        setDefaultIcon(R.drawable.ic_slow_motion);

        setPersistBehavior(new ShallowPersistBehavior<>());
    }

    @Override
    public Boolean getDefaultValue() {
        // The default is true unless the resource string is exactly "off"; for example, "on"
        // yields true.
        return !"off".equals(CameraApp.getInstance().getResources()
                .getString(R.string.pref_camera_slow_motion_default));
    }
}
