/*
 * Offers the user one auto/on/off HDR choice and maps it onto whichever mechanism the current
 * camera exposes: scene modes, the MotHdr setting, the MotIHdr setting, or none. On each camera
 * read, readSupportedValues picks mMethod from the supported values of those settings and caches
 * the resulting list per camera id, and readCameraValue then pulls the current value back from the
 * chosen mechanism. Every private write goes through setValuePriv, which stores the value and
 * forwards it with propagateValue. The replace and UI behaviors respond to a new value by
 * adjusting ZSL, environment mode, save-original, flash, touch-to-focus and night mode. mMethod is
 * instance state read by forwarding, support checks and getUpdateType, so it reflects the camera
 * last read.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;
import android.util.SparseArray;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;
import com.motorola.camera.settings.behavior.ReplaceBehavior;
import com.motorola.camera.settings.behavior.UiInteractionBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.util.List;

public class HdrSetting extends Setting<String> {
    /**
     * Static, so it is shared by every instance and survives switching cameras; it is keyed by
     * camera id and holds the supported list from the last read of that camera, which
     * isSupportedByEitherCamera scans.
     */
    protected static final SparseArray<List<String>> mCachedSupportedValues =
        new SparseArray<List<String>>(2);

    //which method we use to control HDR
    private Method mMethod = Method.NONE;
    /**
     * readSupportedValues tries these in a fixed order of preference: SCENE_MODE first, then
     * MOT_HDR, then MOT_IHDR, with NONE as the fallback.
     */
    private enum Method {
        NONE,
        SCENE_MODE,
        MOT_HDR,
        MOT_IHDR
    }

    public HdrSetting() {
        super(AppSettings.SETTING.HDR);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int camId) {
                AppSettings settings = CameraApp.getInstance().getSettings();
                boolean isVideoServiceMode = settings.getCaptureIntentSetting()
                    .isVideoServiceMode();
                boolean isPanoramaMode = settings.getPanoramaSetting().getValue();
                //some of these values may have changed
                readSupportedValues(camId);
                readCameraValue();

                // Video-service or panorama mode clears the allowed values. Otherwise they are
                // reset to auto/on/off, even when MOT_IHDR has limited the supported values to
                // on/off.
                if (isVideoServiceMode || isPanoramaMode) {
                    setAllowedValues(null);
                } else {
                    setAllowedValues(sAutoOnOffArray);
                }
            }
        });

        setPersistBehavior(new PersistStringBehavior());

        /*
         * HDR controls some of the other settings:
         * ZSL mode, environment mode and saving of the original picture.
         */
        setReplaceBehavior(new ReplaceBehavior<String>()  {
            @Override
            public void performWrite(ISetting setting, String value) {
                AppSettings settings = CameraApp.getInstance().getSettings();
                ZslSetting zslSetting = settings.getZslSetting();
                MotEnvModeSetting motEnvSetting = settings.getMotEnvModeSetting();
                HdrSaveOriginalSetting hdrSaveOriginalSetting =
                        settings.getHdrSaveOriginalSetting();

                // Each change to another setting is guarded by a support check, so an unsupported
                // target value leaves that setting unchanged. Turning HDR off selects
                // high-quality-zsl; on or auto selects high-quality.
                if ("off".equals(value)) {
                    if (zslSetting.getSupportedValues().contains("high-quality-zsl")) {
                        zslSetting.setValue("high-quality-zsl");
                    }
                    //stop saving original when turning HDR off
                    if (hdrSaveOriginalSetting.getSupportedValues()
                            .contains("off")) {
                        hdrSaveOriginalSetting.setValue("off");
                    }
                } else {
                    //if motEnv is off, turn it on
                    if ("off".equals(motEnvSetting.getValue())
                            && motEnvSetting.getSupportedValues()
                            .contains("on")) {
                        motEnvSetting.setValue("on");
                    }

                    //even if HDR is auto, apply the save original setting
                    hdrSaveOriginalSetting.setHdrSaveOrigIfSupported();

                    if (zslSetting.getSupportedValues().contains("high-quality")) {
                        zslSetting.setValue("high-quality");
                    }
                }
            }
        });

        /*
         * UI side-effects:
         * HDR on adjusts flash.
         * HDR on turns off touch to focus when DTFE is not supported with HDR.
         * HDR on or auto turns night mode off.
         */
        setUiInteractionBehavior(new UiInteractionBehavior<String>() {
            @Override
            public void performWrite(ISetting<String> setting, String value) {
                AppSettings settings = CameraApp.getInstance().getSettings();
                FlashSetting flashSetting = settings.getFlashSetting();
                // Both flags read this setting's stored value through getValue() rather than the
                // value parameter, so they reflect whatever is already stored when this runs.
                boolean isHdrAvailable = "on".equals(getValue());
                boolean isAutoHdrAvailable = "auto".equals(getValue());

                //with the MOT_IHDR method flash is turned off when HDR is on,
                //otherwise flash 'on' is changed to 'auto'
                if (isHdrAvailable && mMethod == Method.MOT_IHDR) {
                    flashSetting.setValue("off");
                } else if (isHdrAvailable && ("on".equals(flashSetting.getValue())
                        || "on".equals(flashSetting.getPersistBehavior().getPersistedValue()))) {
                    flashSetting.setValue("auto");
                }

                TouchToFocusSetting dtfe = settings.getTouchToFocusSetting();

                // Touch-to-focus is turned off only for HDR on, not auto. Under MOT_IHDR
                // supportsDtfe is true, so this branch never fires there.
                if ("on".equals(getValue()) && !supportsDtfe()
                        && dtfe.getValue()) {
                    dtfe.setValue(false);
                }

                //night mode does not work with on or auto-hdr
                NightModeSetting nightModeSetting = settings.getNightModeSetting();
                if ((isHdrAvailable || isAutoHdrAvailable)
                        && "on".equals(nightModeSetting.getValue())) {
                    nightModeSetting.setValue("off");
                }
            }
        });

        setSettingName(R.string.setting_auto_hdr);
        // Initial allowed values, used until the first camera read replaces them.
        setAllowedValues(sAutoOnOffArray);
        setSettingDialogTitle(R.string.setting_hdr_dialog_title);
        // Each value gets a label, a toast message and an icon; the off icon is also the default.
        addValueToResourceEntry("auto", R.string.setting_auto);
        addValueToResourceEntry("off", R.string.setting_off);
        addValueToResourceEntry("on", R.string.setting_on);
        addValueToToastResourceEntry("auto", R.string.setting_auto_hdr_on);
        addValueToToastResourceEntry("off", R.string.setting_auto_hdr_off);
        addValueToToastResourceEntry("on", R.string.setting_hdr_on);

        addValueToIconEntry("auto", Sprites.IC_HDR_AUTO);
        addValueToIconEntry("on", Sprites.IC_HDR);
        addValueToIconEntry("off", Sprites.IC_HDR_OFF);
        setDefaultIcon(Sprites.IC_HDR_OFF);
    }

    @Override
    void setValuePriv(String value) {
        super.setValuePriv(value);
        //update the setting that really control hdr
        propagateValue();
    }

    @Override
    public String getDefaultValue() {
        return CameraApp
                .getInstance()
                .getResources()
                .getString(R.string.pref_camera_hdr_default);
    }

    @Override
    public String toString() {
        return super.toString()
                + " Method: "
                + mMethod
                + " supports{dtfe:"
                + supportsDtfe()
                + ", expComp:"
                + supportsExposureComp()
                + "}";
    }

    @Override
    public boolean isSupportedByEitherCamera() {
        boolean supported = false;
        // An empty cache (no camera read yet) gives false; a camera whose cached list is null or
        // empty counts as unsupported.
        for (int i = 0; i < mCachedSupportedValues.size(); i++) {
            List<String> supportedValues = mCachedSupportedValues.valueAt(i);
            if ((supportedValues != null) && (supportedValues.size() > 0)) {
                // flag for supported
                supported = true;
            }
        }

        return supported;
    }

    private void readCameraValue() {
        // The HDR value is derived from the active mechanism. For example, scene mode "hdr" gives
        // "on", "auto_hdr" gives "auto", and any other scene gives "off". NONE always forces
        // "off".
        switch(mMethod) {
            case MOT_HDR:
                setValuePriv(CameraApp.getInstance()
                        .getSettings()
                        .getMotHdrSetting()
                        .getValue());
                break;
            case MOT_IHDR:
                setValuePriv(CameraApp.getInstance()
                        .getSettings()
                        .getMotIHdrSetting()
                        .getValue());
            break;
            case SCENE_MODE:
                String sceneMode = CameraApp.getInstance()
                        .getSettings()
                        .getSceneModeSetting()
                        .getValue();
                // scenes are not settings, so treat them carefully
                if ("night".equals(sceneMode)) {
                    // leave the value unchanged for the night scene
                    return;
                }
                String value;
                if (sceneMode.equals("auto_hdr")) {
                    value = "auto";
                } else if (sceneMode.equals("hdr")) {
                    value = "on";
                } else {
                    value = "off";
                }
                setValuePriv(value);
                break;
            case NONE:
                setValuePriv("off");
                break;
        }
    }

    private void readSupportedValues(int camId) {
        MotHdrSetting motHdr = CameraApp.getInstance().getSettings().getMotHdrSetting();
        MotIHdrSetting motIHdrSetting = CameraApp.getInstance().getSettings().getMotIHdrSetting();
        List<String> sceneModes = CameraApp.getInstance()
                .getSettings()
                .getSceneModeSetting()
                .getSupportedValues();
        List<String>motHdrs = motHdr.getSupportedValues();
        List<String> motIHdrs = motIHdrSetting.getSupportedValues();
        // Scene mode qualifies only if it lists both "hdr" and "auto_hdr", and MotHdr only if it
        // lists both "on" and "auto"; MotIHdr needs just "on". For example, scene modes with only
        // "hdr", MotHdr with on/off and MotIHdr with on give MOT_IHDR and supported values on/off.
        if (sceneModes.contains("hdr")
                && sceneModes.contains("auto_hdr")) {
            mMethod = Method.SCENE_MODE;
        } else if (motHdrs.contains("on")
                   && motHdrs.contains("auto")) {
            mMethod = Method.MOT_HDR;
        } else if (motIHdrs.contains("on")) {
            mMethod = Method.MOT_IHDR;
        } else {
            mMethod = Method.NONE;
        }

        switch(mMethod) {
            case MOT_HDR:
            case SCENE_MODE:
                setSupportedValues(sAutoOnOffArray);
                break;
            case MOT_IHDR:
                setSupportedValues(sOnOffArray);
                break;
            case NONE:
                setSupportedValues(null);
                break;
        }

        // Overwrites any earlier entry for this camera id, so the cache tracks the latest read for
        // each camera.
        mCachedSupportedValues.append(camId, getSupportedValues());
    }

    /**
     * @see com.motorola.camera.settings.Setting#getUpdateType()
     */
    @Override
    public UpdateType getUpdateType() {
        // A MOT_IHDR change needs the camera restarted, a scene-mode change updates parameters and
        // the ROI, and the other methods use the inherited update type.
        if (mMethod == Method.MOT_IHDR) {
            return UpdateType.PARAM_AND_RESTART;
        } else if (mMethod == Method.SCENE_MODE) {
            return UpdateType.PARAM_AND_ROI;
        } else {
            return super.getUpdateType();
        }
    }

    /**
     * We don't actually change the camera HDR value that we store,
     * instead we forward the value on to the actual settings
     */
    private void propagateValue() {
        switch(mMethod) {
            case MOT_HDR:
                CameraApp.getInstance()
                        .getSettings()
                        .getMotHdrSetting()
                        .setValue(getValue());
                break;
            case MOT_IHDR:
                CameraApp.getInstance()
                        .getSettings()
                        .getMotIHdrSetting()
                        .setValue(getValue());
            break;
            // Scene mode is not handed this value; the scene mode setting is asked to recompute
            // its own value instead. With NONE, nothing is forwarded.
            case SCENE_MODE:
                CameraApp.getInstance()
                        .getSettings()
                        .getSceneModeSetting()
                        .updateValue();
                break;
            case NONE:
                // do nothing
                break;
        }
    }


    /**
     * Only the MOT_IHDR method allows continuous capture.
     */
    public boolean supportsContinuousCapture() {
        return mMethod == Method.MOT_IHDR;
    }

    public boolean supportsFlash() {
        // Unconditionally false, whatever mMethod is.
        return false;
    }

    public boolean supportsDtfe() {
        if (mMethod == Method.MOT_IHDR) {
            //always true for MOT IHDR
            return true;
        } else {
            AppFeatures feats = CameraApp.getInstance().getAppFeatures();
            return feats.supports(AppFeatures.Feature.DTFE_AND_HDR);
        }
    }

    /**
     * Unlike supportsDtfe, this depends only on the feature flag, not on mMethod.
     */
    public boolean supportsExposureComp() {
        AppFeatures feats = CameraApp.getInstance().getAppFeatures();
        return feats.supports(AppFeatures.Feature.EXP_COMP_AND_HDR);
    }
}
