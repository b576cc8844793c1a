/*
 * Manages the night-mode on/off setting and keeps the picture size, HDR and flash settings
 * consistent with it. Camera reads decide availability: night mode is supported only when the
 * scene mode setting offers "night" and the camera parameters give a numeric down-sampling factor.
 * It is hidden while panorama or video service mode is active. Turning it on from the UI picks a
 * smaller picture size with the same aspect ratio and moves HDR and flash from "on" to "auto".
 * Turning it off restores the optimal picture size for the current image ratio. Every internal
 * value change also refreshes the scene mode setting.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.fsm.actions.InitActions;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.ReplaceBehavior;
import com.motorola.camera.settings.behavior.UiInteractionBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.util.List;

public class NightModeSetting extends Setting<String> {

    public static final String SCENE_MODE_AUTO  = "auto";
    public static final String SCENE_MODE_NIGHT = "night";

    private static final String PARAM_DOWN_SAMPLING_KEY  = "mot-downsampling-factor";
    /**
     * Holds the divisor applied to each picture dimension when night mode turns on. It stays 1
     * until a camera read parses the parameter. A failed parse keeps whatever value it held
     * before.
     */
    private int mDownSamplingFactor = 1;

    public NightModeSetting() {
        super(AppSettings.SETTING.NIGHT_MODE);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters parameters, int cameraId) {
                AppSettings settings = CameraApp.getInstance().getSettings();
                List<String> sceneModeValues = CameraApp.getInstance().getSettings().
                                                      getSceneModeSetting().getSupportedValues();

                // Re-apply the current value so the scene mode setting is refreshed.
                setValuePriv(getValue());

                // This depends on the scene mode setting's supported list already being filled by
                // its own camera read.
                if (sceneModeValues.contains(SCENE_MODE_NIGHT)) {
                   setSupportedValues(sOnOffArray);

                   //downSampliing kept in paras
                   try{ //catch error from "Integer.parseInt"

                          // A missing key also lands in the catch, because Camera.Parameters.get
                          // returns null and Integer.parseInt(null) throws NumberFormatException.
                          mDownSamplingFactor =
                              Integer.parseInt(parameters.get(PARAM_DOWN_SAMPLING_KEY));

                     } catch (NumberFormatException e) {
                         // An unreadable factor marks night mode unsupported even when the "night"
                         // scene mode exists.
                         setSupportedValues(null);
                         Log.e(TAG, "down sampling factor has error:" + e);
                     }

                } else {
                   setSupportedValues(null);
                }

                // Night mode is hidden whenever panorama is on or the capture intent is a video
                // service, however it was found supported above.
                if (settings.getPanoramaSetting().getValue() ||
                    settings.getCaptureIntentSetting().isVideoServiceMode()) {
                   setAllowedValues(null);
                } else {
                   setAllowedValues(sOnOffArray);
                }
            }
        });

        // Tests the setting's own current value, not the newValues argument. The picture size is
        // reset only when night mode now reads "off".
        setReplaceBehavior(new ReplaceBehavior<String>() {
            @Override
            public void performWrite(ISetting setting, String newValues) {
                 PictureSizeSetting pictureSizeSetting =
                       CameraApp.getInstance().getSettings().getPictureSizeSetting();
                 if ("off".equals(getValue())) {

                    ImageRatioSetting imageRatioSetting =
                         CameraApp.getInstance().getSettings().getImageRatioSetting();
                    pictureSizeSetting.setValueWithoutBehavior(
                           InitActions.getOptimalPictureSize(
                           pictureSizeSetting.getSupportedValues(),
                           imageRatioSetting.getValue()));
                 }
            }
        });


        // Runs on user changes. The picture size must be replaced before HDR and flash are
        // touched, because a failed size lookup reverts to "off" and leaves them alone.
        setUiInteractionBehavior(new UiInteractionBehavior<String>() {
            @Override
            public void performWrite(ISetting<String> setting, String newValue) {
                HdrSetting hdrSetting  =
                    CameraApp.getInstance().getSettings().getHdrSetting();
                FlashSetting flashSetting  =
                       CameraApp.getInstance().getSettings().getFlashSetting();
                PictureSizeSetting pictureSizeSetting   =
                    CameraApp.getInstance().getSettings().getPictureSizeSetting();
                PreviewSize pictureSize = pictureSizeSetting.getValue();

                if ("on".equals(getValue())) {

                   // Example: a 4160x3120 picture with factor 2 gives a 2080x1560 target. Integer
                   // division truncates odd results.
                   PreviewSize targetDownsamplingPictureSize =
                     new PreviewSize(
                         pictureSize.width / mDownSamplingFactor,
                         pictureSize.height / mDownSamplingFactor);

                   // The picture size list is sorted from largest to smallest, so the first match
                   // is the largest size that fits the target.
                   PreviewSize highResolutionPlatePicture =
                       getOptimalPictureSizeForNightMode(
                             pictureSizeSetting.getSupportedValues(),
                             targetDownsamplingPictureSize);

                   if (highResolutionPlatePicture != null) {
                       pictureSizeSetting.setValueWithoutBehavior(
                           highResolutionPlatePicture);
                   } else {
                       // With no fitting size, night mode falls back to "off" and returns early,
                       // so HDR and flash keep their values.
                       setValuePriv("off");
                       return;
                   }

                   // HDR drops to "auto" only when that value is currently allowed. Otherwise it
                   // is left "on".
                   if ("on".equals(hdrSetting.getValue()) &&
                          (hdrSetting.getAllowedSupportedValues()
                         .contains("auto"))) {
                      hdrSetting.setValue("auto");
                   }

                   if ("on".equals(flashSetting.getValue()) &&
                          flashSetting.getAllowedSupportedValues()
                       .contains("auto")) {
                       flashSetting.setValue("auto");
                   }

                } else if ("off".equals(getValue())) {
                     ImageRatioSetting imageRatioSetting =
                         CameraApp.getInstance().getSettings().getImageRatioSetting();
                     pictureSizeSetting.setValueWithoutBehavior(
                           InitActions.getOptimalPictureSize(
                           pictureSizeSetting.getSupportedValues(),
                           imageRatioSetting.getValue()));
                }
            }
        });

        setSettingName(R.string.setting_night_mode);
        // Starts allowed for both values. The camera read narrows this later.
        setAllowedValues(sOnOffArray);
        setSettingDialogTitle(R.string.setting_night_mode);
        addValueToResourceEntry("off", R.string.setting_off);
        addValueToResourceEntry("on", R.string.setting_on);

        addValueToToastResourceEntry("off",
                                     R.string.setting_night_mode_off);

        addValueToToastResourceEntry("on",
                                  R.string.setting_night_mode_on);

        // Both values share one icon, so the icon does not show the state.
        addValueToIconEntry("on", Sprites.IC_LOW_LIGHT);
        addValueToIconEntry("off", Sprites.IC_LOW_LIGHT);
        setDefaultIcon(Sprites.IC_LOW_LIGHT);

    }

    @Override
    public String getDefaultValue() {
        return "off";
    }

    @Override
    public ISetting.UpdateType getUpdateType() {
        return ISetting.UpdateType.PARAM_AND_RESTART;
    }

    public int getDownSamplingFactor() {
        return mDownSamplingFactor;
    }

    /**
     * Every path that changes the value through this method, including the camera read and the UI
     * fallback to "off", makes the scene mode setting recompute its value.
     */
    @Override
    void setValuePriv(String night) {
        super.setValuePriv(night);

        CameraApp.getInstance().getSettings().getSceneModeSetting().updateValue();
    }

    /**
     * Walks the supported list in order and returns the first size no larger than the target in
     * either dimension whose aspect ratio, rounded to two decimals, is within 0.03 of the
     * target's. Example: a 2080x1560 target gives 1.33. The size 1920x1080 fits but gives 1.78 and
     * is skipped. The size 1600x1200 gives 1.33 and is returned.
     */
    public PreviewSize getOptimalPictureSizeForNightMode(
                                List<PreviewSize> supportedSize,
                                PreviewSize target) {
        final float round = 100f;
        // Aspect ratios are compared rounded to two decimals, e.g. 1.7777... becomes 1.78
        float roundTargetAspectRatio =
                  Math.round(((float) target.width / target.height) * round) / round;

        for (PreviewSize size : supportedSize) {
            if ((size.width <= target.width) && (size.height <= target.height)) {
                float currentPreviewAspectRatio =
                    (float) Math.round(((float) size.width / size.height) * round) / round;
                if (Math.abs(currentPreviewAspectRatio - roundTargetAspectRatio) < 0.03f) {
                    return size;
                }
            }
        }
        // The caller treats null as "night mode cannot be applied".
        return null;
    }


}
