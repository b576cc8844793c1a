/*
 * Manages an on/off setting whose availability comes from the camera parameters. On each read, the
 * camera behavior records whether the "background-proc" key exists, keeps its raw text, and stores
 * an on/off form of that text. updateSetting combines this support flag with
 * CameraBgProcess.isValid() and the capture-intent service mode. When all allow it, updateSetting
 * opens the on/off choice and picks the feature-config value. Otherwise it clears the supported
 * and allowed values and forces "off". updateSetting relies on a read having already run, because
 * the support flag starts false.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;
import com.motorola.camera.device.framework.CameraBgProcess;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class BackgroundProcessingSetting extends Setting<String> {

    private static final String BACKGROUND_PROC = "background-proc";
    private boolean mIsBgProcSupported;
    private String mCheckValue;
    private String mFrameworkDefault;

    public BackgroundProcessingSetting() {
        super(AppSettings.SETTING.BACKGROUND_PROCESSING);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // Only the presence of the key marks support, so a present value such as "false"
                // still counts as supported.
                mIsBgProcSupported = params.get(BACKGROUND_PROC) != null;
                mCheckValue = mIsBgProcSupported ? params.get(BACKGROUND_PROC) : null;
                // Boolean.valueOf accepts "true" in any letter case. So "true", "TRUE" or exactly
                // "on" become "on", while null, "off" or any other text become "off".
                boolean frameworkDefault = Boolean.valueOf(mCheckValue) ?
                        true : "on".equals(mCheckValue);
                mFrameworkDefault = frameworkDefault ? "on" : "off";
            }
        });
    }

    @Override
    public String getDefaultValue() {
        return Boolean.valueOf(CameraApp.getInstance().getResources().getBoolean(
                R.bool.pref_camera_feature_bg_proc_default)) ? "on" : "off";
    }

    @Override
    public void setValue(String newValue) {
        super.setValue(newValue);
    }

    @Override
    public String getCheckValue() {
        return mCheckValue;
    }

    public String getFrameworkDefaultValue() {
        return mFrameworkDefault;
    }

    public void updateSetting() {
        if (isBgProcessingAllowed()) {
            setSupportedValues(sOnOffArray);
            setAllowedValues(sOnOffArray);
            // The fallback passed to the config is the camera's own value, so a missing config
            // entry follows what the camera reported.
            setValue(getFeatureValue() ? "on" : "off");
        } else {
            setAllowedValues(null);
            setSupportedValues(null);
            // Clearing both lists before forcing "off" leaves no other choice open while the
            // feature is not allowed.
            setValue("off");
        }
    }

    /**
     * Get the feature config value, defaulting to the value reported by the framework.
     */
    private boolean getFeatureValue() {
        // Uses the same true/on test as performRead, so "on" gives a fallback of true and "1"
        // gives false.
        return FeatureConfig.getBoolean(R.string.feature_bg_proc_support,
                Boolean.valueOf(mCheckValue) ? true : "on".equals(mCheckValue));
    }

    /**
     * Checks if the use of the feature is allowed
     *
     * @return true if the feature use is allowed, false otherwise.
     */
    private boolean isBgProcessingAllowed() {
        // All three conditions must hold. A service-mode capture intent disables the feature even
        // when the camera reports the key.
        return CameraBgProcess.isValid() &&
               mIsBgProcSupported &&
               !CameraApp.getInstance().getSettings().getCaptureIntentSetting().isServiceMode();
    }
}
