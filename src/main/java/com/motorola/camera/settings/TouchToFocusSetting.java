/*
 * Boolean setting that chooses between tap to focus (true) and automatic focus (false). Initial
 * camera setup offers both values only when the device reports metering or focus areas and the app
 * is not in video service mode. Turning it on seeds both area settings at the screen center and
 * may move HDR from on to auto. Turning it off clears both area settings without running their
 * behaviors. The DTFE_UX_FULL feature decides whether persistence is attached and which default
 * resource is read.
 */
package com.motorola.camera.settings;

import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;
import com.motorola.camera.settings.behavior.UiInteractionBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.util.List;

public class TouchToFocusSetting extends Setting<Boolean> {

    public static final boolean RESTORE_ROI_AFTER_CAPTURE = true;

    private static final String FULL = "full";

    private static final String LIMITED = "limited";

    public TouchToFocusSetting() {
        super(AppSettings.SETTING.TOUCH_TO_FOCUS);

        AppFeatures appFeatures = CameraApp.getInstance().getAppFeatures();
        // Persistence is attached only when the full UX is absent, so under the full UX the value
        // is not persisted through this behavior.
        if (!appFeatures.supports(AppFeatures.Feature.DTFE_UX_FULL))
            setPersistBehavior(new PersistBooleanBehavior());

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                List<Boolean> supportedTtf = null;
                // Either kind of area is enough; with neither, supportedTtf stays null and null is
                // stored as the supported list.
                if (params.getMaxNumMeteringAreas() > 0 || params.getMaxNumFocusAreas() > 0) {
                    boolean hide = CameraApp.getInstance().getSettings()
                            .getCaptureIntentSetting().isVideoServiceMode();
                    if (!hide) supportedTtf = sBooleanArray;
                }
                setSupportedValues(supportedTtf);
            }
        });

        setUiInteractionBehavior(new UiInteractionBehavior<Boolean>() {
            @Override
            public void performWrite(ISetting<Boolean> setting, Boolean value) {
                if (value) {
                    // Start touch to focus at the center of the screen.
                    Point rawSize = CameraApp.getInstance().getRawSize();
                    // This uses integer division before the conversion to float: a raw size of
                    // 1081x1920 gives the center (540, 960).
                    PointF center = new PointF(rawSize.x / 2, rawSize.y / 2);
                    getMeterAreasSetting().setAreaFromTouch(center);
                    getFocusAreasSetting().setAreaFromTouch(center);

                    // Switch HDR from on to auto when HDR doesn't support touch focus
                    HdrSetting hdr = CameraApp.getInstance().getSettings().getHdrSetting();
                    // All three conditions must hold; if "auto" is not among HDR's supported
                    // values, HDR stays on.
                    if ("on".equals(hdr.getValue())
                        && !hdr.supportsDtfe()
                        && hdr.getSupportedValues().contains("auto")) {
                        hdr.setValue("auto");
                    }
                } else {
                    // Clear ROI cache.
                    getFocusAreasSetting().setValueWithoutBehavior(null);
                    getMeterAreasSetting().setValueWithoutBehavior(null);
                }
            }
        });

        // The camera behavior's initial setup can later replace this supported list for the opened
        // camera.
        setSupportedValues(sBooleanArray);
        setAllowedValues(sBooleanArray);
        addValueToResourceEntry(true, R.string.setting_focus_tap);
        addValueToResourceEntry(false, R.string.setting_focus_automatic);
        addValueToIconEntry(true, Sprites.IC_FOCUS_TOUCH);
        addValueToIconEntry(false, Sprites.IC_FOCUS_TOUCH);
        setDefaultIcon(Sprites.IC_FOCUS_TOUCH);
    }

    @Override
    public Boolean getDefaultValue() {
        boolean isFull =
                CameraApp.getInstance().getAppFeatures().supports(AppFeatures.Feature.DTFE_UX_FULL);
        return CameraApp.getInstance().getResources().getBoolean(
                isFull ? R.bool.pref_camera_touch_to_focus_full_default :
                         R.bool.pref_camera_touch_to_focus_limited_default);
    }

    @Override
    public ISetting.UpdateType getUpdateType() {
        // A change needs both parameter and ROI updates, because enabling or disabling also
        // rewrites the focus and metering areas.
        return ISetting.UpdateType.PARAM_AND_ROI;
    }

    @Override
    public boolean isSupportedByEitherCamera() {
        // Touch to focus is always offered.
        return true;
    }

    /**
     * The touch to focus UX variant (0 to 5) chosen in the feature configuration; 0 when none is.
     */
    private int getOption() {
        return FeatureConfig.getInt(R.string.feature_touch_to_focus_option, 0);
    }

    public boolean isOption0() {
        // Each check rereads the feature configuration, and values 3 and 4 match none of these
        // checks.
        return getOption() == 0;
    }

    public boolean isOption1() {
        return getOption() == 1;
    }

    public boolean isOption2() {
        return getOption() == 2;
    }

    public boolean isOption5() {
        return getOption() == 5;
    }

    private MeteringAreasSetting getMeterAreasSetting() {
        return CameraApp.getInstance().getSettings().getMeteringAreasSetting();
    }

    private FocusAreasSetting getFocusAreasSetting() {
        return CameraApp.getInstance().getSettings().getFocusAreasSetting();
    }

    @Override
    public String toString() {
        // Appends the active UX variant, full or limited, to the base description.
        return super.toString() + " ux:"
                + (CameraApp.getInstance().getAppFeatures().supports(AppFeatures.Feature.DTFE_UX_FULL)
                ? FULL : LIMITED);
    }

}
