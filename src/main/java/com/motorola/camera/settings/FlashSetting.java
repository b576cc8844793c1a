/*
 * Presents one user-facing flash value and maps it onto two underlying settings, a hardware flash
 * setting and a software flash setting, both fetched from the app's settings on each use. On a
 * camera read, readSupportedValues picks which of the two supplies the supported values and
 * records that choice in mMethod. readCameraValue then copies that setting's value in. Every
 * setValuePriv pushes the new value down to both underlying settings through propagateValue. A UI
 * write may turn HDR or night mode down, and then flags that the next getUpdateType call must
 * report a restart.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;
import com.motorola.camera.settings.behavior.UiInteractionBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlashSetting extends Setting<String> {

    /**
     * Selectors for mMethod; its default of 0 means the hardware path until a camera read picks
     * otherwise.
     */
    private static final int SW_METHOD = 1;
    private static final int HW_METHOD = 0;
    public static final String PARAM_TORCH = "torch";

    private int mMethod;
    /**
     * Built once in the static block below and wrapped so callers cannot change it; the order is
     * torch, auto, on, off.
     */
    public static final List<String> sTorchAutoOnOff;

    static {
        List<String> torchAutoOnOff = new ArrayList<String>();
        torchAutoOnOff.add(PARAM_TORCH);
        torchAutoOnOff.add("auto");
        torchAutoOnOff.add("on");
        torchAutoOnOff.add("off");
        sTorchAutoOnOff = Collections.unmodifiableList(torchAutoOnOff);
    }

    /**
     * Set by the UI write behavior and read and cleared by getUpdateType, so it affects only one
     * update.
     */
    private boolean mUiInteractionNeedsRestart = false;

    public FlashSetting() {
        super(AppSettings.SETTING.FLASH);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters cameraParams, int cameraId) {
                readSupportedValues();
                readCameraValue();
            }
        });

        setUiInteractionBehavior(new UiInteractionBehavior<String>() {

            @Override
            public void performWrite(ISetting<String> setting, String newValue) {
                // Resolves a conflict with HDR when HDR is on but cannot work with flash, and this
                // flash is on, or auto while HDR offers no auto. HDR is lowered to auto if it
                // supports that, else to off. Example: flash "auto", HDR allowed values without
                // "auto", HDR "on" gives HDR "off".
                HdrSetting hdr = CameraApp.getInstance().getSettings().getHdrSetting();
                boolean hdrSupportsAuto = hdr.getAllowedSupportedValues().contains("auto");
                boolean flashOn = "on".equals(FlashSetting.this.getValue());
                boolean flashAuto = "auto".equals(FlashSetting.this.getValue());
                if (!hdr.supportsFlash()
                        && (("on".equals(FlashSetting.this.getValue()))
                                || ("auto".equals(FlashSetting.this.getValue()) && !hdrSupportsAuto))
                        && "on".equals(hdr.getValue())) {
                    if (hdrSupportsAuto) {
                        hdr.setValue("auto");
                    } else {
                        hdr.setValue("off");
                    }
                    // A restart is requested here only if HDR's own update type demands one.
                    mUiInteractionNeedsRestart = hdr.getUpdateType() == ISetting.UpdateType.PARAM_AND_RESTART;
                }
                NightModeSetting nightMode = CameraApp.getInstance().getSettings().getNightModeSetting();
                // Night mode is turned off whenever flash is on or auto, and that change always
                // needs a restart.
                if ((flashOn || flashAuto) && "on".equals(nightMode.getValue())) {
                    nightMode.setValue("off");
                    mUiInteractionNeedsRestart = true;
                }
            }
        });

        setPersistBehavior(new PersistStringBehavior());

        setSettingName(R.string.setting_auto_flash);
        setSettingDialogTitle(R.string.setting_flash_dialog_title);
        setAllowedValues(sAutoOnOffArray);
        addValueToResourceEntry("auto", R.string.setting_auto);
        addValueToResourceEntry("off", R.string.setting_off);
        addValueToResourceEntry("on", R.string.setting_on);
        addValueToToastResourceEntry("auto", R.string.setting_auto_flash_on);
        addValueToToastResourceEntry("off", R.string.setting_auto_flash_off);
        addValueToToastResourceEntry("on", R.string.setting_flash_on);
        addValueToIconEntry("auto", Sprites.IC_FLASH_AUTO);
        addValueToIconEntry("on", Sprites.IC_FLASH_ON);
        addValueToIconEntry("off", Sprites.IC_FLASH_OFF);
        setDefaultIcon(Sprites.IC_FLASH_OFF);

    }

    /**
     * Runs on every internal set, including readCameraValue, so a value just read from one
     * underlying setting is pushed back into both of them.
     */
    @Override
    void setValuePriv(String flashValue) {
        super.setValuePriv(flashValue);
        // when this value is set the values are propagated to the underlying
        // HW/SW values.
        propagateValue();
    }

    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getResources()
                .getString(R.string.pref_camera_flash_default);
    }

    @Override
    public boolean isSupportedByEitherCamera() {

        // Supported if either underlying setting is supported on any camera; the software one is
        // asked only when the hardware one says no.
        FlashHwSetting hwSetting = getHwSetting();
        boolean supported = hwSetting.isSupportedByEitherCamera();
        if (!supported) {
            FlashSwSetting swSetting = getSwSetting();
            supported = swSetting.isSupportedByEitherCamera();
        }
        return supported;
    }

    @Override
    public ISetting.UpdateType getUpdateType() {

        ISetting.UpdateType updateType;
        // A pending restart from the UI conflict handling takes priority over the base update
        // type.
        if (mUiInteractionNeedsRestart) {
            updateType = ISetting.UpdateType.PARAM_AND_RESTART;
        } else {
            updateType = super.getUpdateType();
        }
        // Cleared on every call, so a second call after night mode was turned off returns the base
        // type again.
        mUiInteractionNeedsRestart = false;
        return updateType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString()).append(" ");
        // Any mMethod other than SW_METHOD prints as HW_METHOD.
        sb.append("Method: ").append(mMethod == SW_METHOD ? "SW_METHOD" : "HW_METHOD");
        return sb.toString();
    }

    private void readSupportedValues() {
        FlashHwSetting hwSetting = getHwSetting();
        FlashSwSetting swSetting = getSwSetting();
        CameraFacingSetting cameraFacingSetting = CameraApp.getInstance().getSettings()
                .getCameraFacingSetting();
        List<String> supportedValues = null;

        // Hardware wins when it offers more than one value or the back camera is active. Software
        // is used only for the front camera, when hardware offers at most one value and software
        // offers more. Example: front camera, hardware [off], software [auto, on, off] gives
        // SW_METHOD. If neither branch matches, mMethod keeps its previous value and null is
        // passed as the supported list.
        if ((hwSetting.getSupportedValues().size() > 1)
                || cameraFacingSetting.getValue().intValue() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mMethod = HW_METHOD;
            supportedValues = hwSetting.getSupportedValues();
        } else if ((swSetting.getSupportedValues().size() > 1)
                && (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraFacingSetting.getValue().intValue())) {
            mMethod = SW_METHOD;
            supportedValues = swSetting.getSupportedValues();
        }
        setSupportedValues(supportedValues);
    }

    private void readCameraValue() {
        // Copies the chosen underlying setting's value in; any other mMethod leaves the value as
        // it is.
        if (HW_METHOD == mMethod) {
            setValuePriv(getHwSetting().getValue());
        } else if (SW_METHOD == mMethod) {
            setValuePriv(getSwSetting().getValue());
        }
    }

    /**
     * This is invoked from #setValuePriv for this setting.
     */
    private void propagateValue() {
        String value = getValue();
        FlashHwSetting hwSetting = getHwSetting();
        FlashSwSetting swSetting = getSwSetting();
        List<String> hwSupportedValues = hwSetting.getSupportedValues();
        List<String> swSupportedValues = swSetting.getSupportedValues();

        // Each underlying setting takes the value if it supports it, falls back to "off" if it
        // supports that, and is otherwise left unchanged. Example: value "auto", hardware
        // supporting [off, on, auto] and software only [off] leaves hardware at auto and software
        // at off.
        if (hwSupportedValues.contains(value)) {
            hwSetting.setValue(value);
        } else if (hwSupportedValues.contains("off")) {
            hwSetting.setValue("off");
        }

        if (swSupportedValues.contains(value)) {
            swSetting.setValue(value);
        } else if (swSupportedValues.contains("off")) {
            swSetting.setValue("off");
        }
    }

    /**
     * Looked up through the app singleton on every call rather than cached.
     */
    private FlashHwSetting getHwSetting() {
        return CameraApp.getInstance().getSettings().getFlashHwSetting();
    }

    private FlashSwSetting getSwSetting() {
        return CameraApp.getInstance().getSettings().getFlashSwSetting();
    }
}
