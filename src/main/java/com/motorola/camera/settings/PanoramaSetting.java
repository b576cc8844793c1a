/*
 * Stores whether panorama capture is on, and locks related capture settings while it is. A camera
 * read hides panorama on the front camera, in service mode, or while night mode is "on". Turning
 * panorama on freezes flash, HDR, touch-to-focus, timer and night mode by shrinking each allowed
 * list to its current value. Turning it off hands them back fixed full lists.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.ReplaceBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.util.Arrays;

public class PanoramaSetting extends Setting<Boolean> {

    public PanoramaSetting() {
        super(AppSettings.SETTING.PANORAMA);

        setSettingName(R.string.setting_panorama);
        setSupportedValues(sBooleanArray);

        addValueToResourceEntry(true, R.string.setting_true);
        addValueToResourceEntry(false, R.string.setting_false);

        addValueToIconEntry(true, Sprites.IC_PANORAMA);
        addValueToIconEntry(false, Sprites.IC_PANORAMA);
        setDefaultIcon(Sprites.IC_PANORAMA);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters parameters, int cameraId) {
                CameraApp app = CameraApp.getInstance();
                // Together with the panorama check in the night mode read, this makes panorama and
                // night mode exclude each other.
                if (cameraId == app.getFrontCameraId() ||
                    app.getSettings().getCaptureIntentSetting().isServiceMode() ||
                    "on".equals(
                       app.getSettings().getNightModeSetting().getValue())) {
                   setAllowedValues(null);
                } else {
                   setAllowedValues(sBooleanArray);
                }
            }
        });
        setReplaceBehavior(new ReplaceBehavior<Boolean>() {
            @Override
            public void performWrite(ISetting<Boolean> setting, Boolean panoramaOn) {
                AppSettings settings = CameraApp.getInstance().getSettings();
                FlashSetting flash = settings.getFlashSetting();
                HdrSetting hdr = settings.getHdrSetting();
                TouchToFocusSetting touchToFocus = settings.getTouchToFocusSetting();
                TimerSetting timer = settings.getTimerSetting();
                NightModeSetting night = settings.getNightModeSetting();

                if (panoramaOn) {
                    // A single-element allowed list pins each setting to the value it had when
                    // panorama turned on.
                    flash.setAllowedValues(Arrays.asList(flash.getValue()));
                    hdr.setAllowedValues(Arrays.asList(hdr.getValue()));
                    touchToFocus.setAllowedValues(Arrays.asList(touchToFocus.getValue()));
                    timer.setAllowedValues(Arrays.asList(timer.getValue()));
                    night.setAllowedValues(Arrays.asList(night.getValue()));
                } else {
                    // Sets the standard full lists without regard to what each allowed list held
                    // before panorama was enabled.
                    flash.setAllowedValues(sAutoOnOffArray);
                    hdr.setAllowedValues(sAutoOnOffArray);
                    touchToFocus.setAllowedValues(sBooleanArray);
                    timer.setAllowedValues(TimerSetting.getTimerDurations());
                    night.setAllowedValues(sOnOffArray);
                }
            }
        });

    }

    @Override
    public Boolean getDefaultValue() {
        // The default comes from a boolean resource, so it can differ by device configuration.
        return CameraApp.getInstance().getResources().getBoolean(R.bool.pref_camera_panorama_default);
    }

    @Override
    public UpdateType getUpdateType() {
        // Changing panorama updates parameters and the ROI rather than restarting the camera.
        return UpdateType.PARAM_AND_ROI;
    }

    @Override
    public boolean isSupportedByEitherCamera() {
        return true;
    }

}
