/*
 * Tracks whether pictures use the widescreen or the standard aspect ratio. updateSetting derives
 * the supported values from the aspect ratios present among the picture size setting's supported
 * sizes, and video-service mode restricts the allowed values to widescreen only. When the ratio
 * changes, the replace behavior re-derives the picture and preview sizes, taking a downsampled
 * path when night mode is on. getAllowedSupportedSummaryStrings builds two menu summaries,
 * widescreen first and standard second, each showing a megapixel figure plus the width and height
 * of a fixed preview size constant.
 */
package com.motorola.camera.settings;

import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.device.execption.InitException;
import com.motorola.camera.fsm.actions.InitActions;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;
import com.motorola.camera.settings.behavior.ReplaceBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ImageRatioSetting extends Setting<String> {
    public static final String PARAM_WIDESCREEN_VALUE = "widescreen";
    public static final String PARAM_STANDARD_VALUE = "standard";

    private static final String PATTERN_INTEGER = "#";
    private static final String PATTERN_DECIMAL_TENTHS = "#.#";
    private static final String LANG_CODE_CHINESE = "zh";

    /**
     * Three immutable lists shared by every instance: widescreen only, both ratios in
     * widescreen-then-standard order, and standard only. updateSetting and the camera behavior
     * pick among them.
     */
    protected static final List<String> sSupportedWideList;
    static {
        List<String> supported = new ArrayList<String>();
        supported.add(PARAM_WIDESCREEN_VALUE);
        sSupportedWideList = Collections.unmodifiableList(supported);
    }

    protected static final List<String> sSupportedList;
    static {
        List<String> supported = new ArrayList<String>();
        supported.add(PARAM_WIDESCREEN_VALUE);
        supported.add(PARAM_STANDARD_VALUE);
        sSupportedList = Collections.unmodifiableList(supported);
    }

    protected static final List<String> sSupportedStandardList;
    static {
        List<String> supported = new ArrayList<String>();
        supported.add(PARAM_STANDARD_VALUE);
        sSupportedStandardList = Collections.unmodifiableList(supported);
    }

    public ImageRatioSetting() {
        super(AppSettings.SETTING.IMAGE_RATIO);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                AppSettings settings =
                    CameraApp
                        .getInstance()
                        .getSettings();

                if (settings.getCaptureIntentSetting().isVideoServiceMode()) {
                    setAllowedValues(sSupportedWideList);
                } else {
                    setAllowedValues(sSupportedList);
                }
            }

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // Supported values are recomputed on every read, because the picture sizes can
                // differ per camera.
                updateSetting();
            }
        });

        setPersistBehavior(new PersistStringBehavior());

        setReplaceBehavior(new ReplaceBehavior<String>()  {
            @Override
            public void performWrite(ISetting<String> setting, String value) {
                AppSettings settings =
                        CameraApp
                            .getInstance()
                            .getSettings();

                PictureSizeSetting pictureSizeSetting = settings.getPictureSizeSetting();
                PreviewSizeSetting previewSizeSetting = settings.getPreviewSizeSetting();
                NightModeSetting nightModeSetting = settings.getNightModeSetting();

                // Both size settings first reload their stored values through their persist
                // behaviors, so the calculations below start from the persisted sizes.
                pictureSizeSetting.getPersistBehavior().performRead(pictureSizeSetting);
                previewSizeSetting.getPersistBehavior().performRead(previewSizeSetting);

                Point surfaceSize = settings.getSurfaceSizeSetting().getValue();

                // In night mode, the optimal picture size for the current ratio is divided in both
                // dimensions by the downsampling factor. For example, 4000x3000 with a factor of 2
                // gives a 2000x1500 target, and night mode then picks a supported size for it.
                // Integer division drops any remainder.
                if ("on".equals(nightModeSetting.getValue())) {
                    PreviewSize optimalPictureSize =
                            InitActions.getOptimalPictureSize(
                            pictureSizeSetting.getSupportedValues(), getValue());

                    PreviewSize limitedSize = new PreviewSize(
                            optimalPictureSize.width / nightModeSetting.getDownSamplingFactor(),
                            optimalPictureSize.height / nightModeSetting.getDownSamplingFactor());

                    PreviewSize nmPictureSize =
                            nightModeSetting.getOptimalPictureSizeForNightMode(
                            pictureSizeSetting.getSupportedValues(), limitedSize);
                    // Set without behavior, so the picture size setting's own behaviors do not run
                    // and recompute the sizes.
                    pictureSizeSetting.setValueWithoutBehavior(nmPictureSize);

                    /*
                     * Use the persisted preview size if it is supported, otherwise
                     * fall back to the optimal preview size.
                     */
                    PreviewSize currentPreviewSize =
                            previewSizeSetting.getValue();
                    PreviewSize persisted =
                            previewSizeSetting.getPersistBehavior().getPersistedValue();

                    // The persisted preview size is reused only if the camera supports it, and it
                    // is only set when it differs from the current one. Otherwise the preview size
                    // is chosen from the surface size and the aspect ratio of the full optimal
                    // picture size, not the downsampled one.
                    if (persisted != null
                            && previewSizeSetting.getSupportedValues().contains(persisted)) {
                        if (!persisted.equals(currentPreviewSize)) {
                            previewSizeSetting.setValue(persisted);
                        }
                    } else {
                        PreviewSize previewSize = InitActions.getOptimalPreviewSize(
                                surfaceSize,
                                previewSizeSetting.getSupportedValues(),
                                optimalPictureSize.getAspectRatio());
                        previewSizeSetting.setValueWithoutBehavior(previewSize);
                    }
                } else {
                    try {
                        // InitException is logged and not rethrown, so the ratio change itself
                        // still completes.
                        InitActions.setupPicturePreviewSize();
                    } catch (InitException ex) {
                        Log.e(TAG, "Error setting up picture & preview size", ex);
                    }
                }
            }
        });

        setSupportedValues(sSupportedWideList);
        setSettingDialogTitle(R.string.setting_image_ratio_dialog_title);
        addValueToResourceEntry(
                PARAM_WIDESCREEN_VALUE,
                R.string.setting_widescreen);
        addValueToResourceEntry(
                PARAM_STANDARD_VALUE,
                R.string.setting_standard);
        setDefaultIcon(Sprites.IC_RESOLUTION);
    }

    @Override
    public String getDefaultValue() {
        return CameraApp
                .getInstance()
                .getResources()
                .getString(R.string.pref_camera_resolution_default);
    }

    /**
     * @see com.motorola.camera.settings.Setting#getUpdateType()
     */
    @Override
    public UpdateType getUpdateType() {
        // Every ratio change restarts the camera.
        return UpdateType.PARAM_AND_RESTART;
    }

    /**
     * @see com.motorola.camera.settings.Setting#getAllowedSupportedSummaryStrings()
     */
    @Override
    public List<String> getAllowedSupportedSummaryStrings() {
        AppSettings settings =
            CameraApp
                .getInstance()
                .getSettings();

        PictureSizeSetting pictureSizeSetting = settings.getPictureSizeSetting();
        NightModeSetting nightModeSetting = settings.getNightModeSetting();

        Resources resources =
                CameraApp
                .getInstance()
                .getResources();
        String format = resources.getString(R.string.image_res_summary);
        String megaPixels = resources.getString(R.string.mega_pixels);

        PreviewSize widePreviewSize =
                pictureSizeSetting.getPersistedValueWithoutBehaviorForAspectRatio(
                PARAM_WIDESCREEN_VALUE);
        PreviewSize stdPreviewSize =
                pictureSizeSetting.getPersistedValueWithoutBehaviorForAspectRatio(
                PARAM_STANDARD_VALUE);

        // A size of 0 means no picture size is persisted for that ratio, so the optimal supported
        // size for the ratio is used instead. getSize is treated as a pixel count and divided by
        // 1E6 to give megapixels.
        if (widePreviewSize.getSize() == 0) {
            widePreviewSize = InitActions.getOptimalPictureSize(
                    pictureSizeSetting.getSupportedValues(), PARAM_WIDESCREEN_VALUE);
        }

        if (stdPreviewSize.getSize() == 0) {
            stdPreviewSize = InitActions.getOptimalPictureSize(
                    pictureSizeSetting.getSupportedValues(), PARAM_STANDARD_VALUE);
        }

        ImageRatioSetting imageRatioSetting =
                CameraApp
                    .getInstance()
                    .getSettings()
                    .getImageRatioSetting();

        PreviewSize optimalPictureSize =
                InitActions.getOptimalPictureSize(
                    pictureSizeSetting.getSupportedValues(), imageRatioSetting.getValue());

        float wideResolution = widePreviewSize.getSize();
        float standardResolution = stdPreviewSize.getSize();

        boolean displayIntegerSensorResolutionInMp = false;

        // With night mode on, the figure for the currently selected ratio is replaced by its
        // optimal full-size picture.
        if ("on".equals(nightModeSetting.getValue())) {
            if (PARAM_WIDESCREEN_VALUE.equals(getValue())) {
                wideResolution = optimalPictureSize.getSize();
            } else {
                standardResolution = optimalPictureSize.getSize();
            }
        }

        // The larger of the two figures is shown rounded to an integer and the other to tenths.
        // For example, wide 12.98 MP against standard 9.72 MP gives "13" and "9.7"; if standard is
        // larger or they are equal, the roles swap.
        if (wideResolution > standardResolution) {
            displayIntegerSensorResolutionInMp = true;
        }

        if ("on".equals(nightModeSetting.getValue())) {
            if (PARAM_WIDESCREEN_VALUE.equals(getValue())) {
                wideResolution = optimalPictureSize.getSize();
            } else {
                standardResolution = optimalPictureSize.getSize();
            }
        }

        String retrievedWideResolution = displayIntegerSensorResolutionInMp ?
                retrieveSensorResolutionInteger(wideResolution) :
                    retrieveSensorResolutionToTenths(wideResolution);

        String retrievedStdResolution = displayIntegerSensorResolutionInMp ?
                retrieveSensorResolutionToTenths(standardResolution) :
                    retrieveSensorResolutionInteger(standardResolution);

        // Both strings are parsed back, multiplied by 100 to express units of 10,000 pixels, and
        // formatted as integers; for example, "13" becomes "1300". The assignments happen only
        // after both parses succeed, so a parse failure leaves both strings unconverted.
        if (LANG_CODE_CHINESE.equals(Locale.getDefault().getLanguage())) {
            /*
             * Chinese language will display sensor resolution in 10,000 per pixel (万像素).
             */
            try {
                float wideResValue = Float.valueOf(retrievedWideResolution);
                wideResValue *= 100;

                float stdResValue = Float.valueOf(retrievedStdResolution);
                stdResValue *= 100;

                DecimalFormat decimalFormat = new DecimalFormat(PATTERN_INTEGER);
                retrievedWideResolution = decimalFormat.format(wideResValue);
                retrievedStdResolution = decimalFormat.format(stdResValue);

            } catch (NumberFormatException ex) {
                //keep the unconverted values
            }
        }

        // The megapixel suffix is appended in every locale, including after the Chinese
        // conversion.
        retrievedWideResolution += megaPixels;
        retrievedStdResolution += megaPixels;
        List<String> formattedSummaries = new ArrayList<String>();
        formattedSummaries.add(String.format(format, retrievedWideResolution,
                PreviewSize.HD_WIDESCREEN_PREVIEW_SIZE.width,
                PreviewSize.HD_WIDESCREEN_PREVIEW_SIZE.height));
        formattedSummaries.add(String.format(format, retrievedStdResolution,
                PreviewSize.STANDARD_PREVIEW_SIZE.width, PreviewSize.STANDARD_PREVIEW_SIZE.height));

        return formattedSummaries;
    }

    private String retrieveSensorResolutionInteger(float sensorMegaPixels) {
        // Two-stage rounding: the value is first floored to tenths, then rounded half-down to an
        // integer. For example, 12,550,000 pixels gives 12.55, floored to 12.5, then "12";
        // 12,980,000 gives 12.9, then "13".
        DecimalFormat decimalFormat = new DecimalFormat(PATTERN_DECIMAL_TENTHS);
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        Number num =
                decimalFormat.parse(
                    decimalFormat.format(sensorMegaPixels / 1E6f),
                    new ParsePosition(0));

        decimalFormat.applyLocalizedPattern(PATTERN_INTEGER);
        decimalFormat.setRoundingMode(RoundingMode.HALF_DOWN);

        return decimalFormat.format(num);
    }

    private String retrieveSensorResolutionToTenths(float sensorMegaPixels) {
        // Uses DecimalFormat's default rounding. For example, 9,720,000 pixels gives "9.7".
        DecimalFormat decimalFormat = new DecimalFormat(PATTERN_DECIMAL_TENTHS);
        return decimalFormat.format(sensorMegaPixels / 1E6f);
    }

    public void updateSetting() {
        boolean containsStd = false;
        boolean containsWide = false;

        AppSettings settings =
            CameraApp
                .getInstance()
                .getSettings();

        /*
         * If both aspect ratios are not present then only the widescreen ratio, or else
         * only the standard ratio, is set as the supported value.
         */
        Iterator<PreviewSize> pictureSizeIterator =
                settings.
                getPictureSizeSetting()
                .getSupportedValues()
                .iterator();

        // Scans every supported picture size and records whether any matches each ratio.
        while (pictureSizeIterator.hasNext()) {
            PreviewSize pictureSize = pictureSizeIterator.next();
            containsWide |=
                    PreviewSize.isAspectRatio(pictureSize, PreviewSize.AspectRatio.HD_WIDESCREEN);
            containsStd |=
                    PreviewSize.isAspectRatio(pictureSize, PreviewSize.AspectRatio.STANDARD);
        }

        if (Util.VERBOSE) {
            Log.v(TAG, "containsWide: " + containsWide + " containsStd: " + containsStd);
        }

        // Both ratios present gives both values, widescreen alone gives widescreen only, and
        // anything else, including an empty size list, falls back to standard only.
        if (containsStd && containsWide) {
            this.setSupportedValues(sSupportedList);
        } else if (containsWide) {
            this.setSupportedValues(sSupportedWideList);
        } else {
            this.setSupportedValues(sSupportedStandardList);
        }
    }

}
