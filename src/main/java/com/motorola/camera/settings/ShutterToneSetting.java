package com.motorola.camera.settings;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.DeviceProperties;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.util.Collections;

/**
 * An instance of a boolean setting handling the shutter tone preference
 */
public class ShutterToneSetting extends Setting<Boolean> {
    private final boolean mSoundForced;

    public ShutterToneSetting() {
        super(AppSettings.SETTING.SHUTTER_TONE);

        // This is assigned only after the super constructor has already stored its default value.
        // During that earlier call this field still read false.
        mSoundForced = isCameraSoundForced();

        if (mSoundForced) {
            // With no supported or allowed values, the setting offers no choice. The no-op
            // persistence stays, so the preference is neither read nor written.
            setSupportedValues(Collections.<Boolean>emptyList());
            setAllowedValues(Collections.<Boolean>emptyList());
        } else {
            setSupportedValues(sBooleanArray);
            setAllowedValues(sBooleanArray);
            setPersistBehavior(new PersistBooleanBehavior());
        }

        // populate entries
        setSettingName(R.string.setting_shutter_tone);

        addValueToResourceEntry(true, R.string.setting_true);
        addValueToResourceEntry(false, R.string.setting_false);

        addValueToIconEntry(true, Sprites.IC_SHUTTER_SOUND);
        addValueToIconEntry(false, Sprites.IC_SHUTTER_SOUND);

        setDefaultIcon(Sprites.IC_SHUTTER_SOUND);
    }

    /**
     * {@inheritDoc}
     * Forces the value to true when the shutter sound is forced.
     */
    @Override
    public void setValue(Boolean value) {
        // Only this path forces true; the UI, persist and no-behavior setters pass their value
        // through unchanged.
        super.setValue(mSoundForced ? true : value);
    }

    /**
     * @return true if the shutter sound is forced, otherwise the default from resources.
     */
    @Override
    public Boolean getDefaultValue() {
        return mSoundForced ? true : CameraApp.getInstance().getResources().getBoolean(R.bool.pref_camera_shutter_tone_default);
    }

    /**
     * Use this to find on any device if the camera sound is forced.
     *
     * @return true if the camera sound is forced on this device
     */
    @SuppressLint("InlinedApi")
    private boolean isCameraSoundForced() {
        boolean propRes;
        boolean cameraInfoRes;

        // A property value of exactly 1 forces the sound on.
        propRes = DeviceProperties.getInt(DeviceProperties.DEV_PROP_INT.SOUND_FORCED) == 1;
        if (Util.DEBUG && propRes) Log.d(TAG, "camera sound forced ON through build property");

        // if the library supports it, the sound is forced when neither camera 0 nor camera 1
        // can disable the shutter sound
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            CameraApp app = CameraApp.getInstance();
            // Sound counts as forced only when neither camera id 0 nor camera id 1 can disable its
            // shutter sound; one camera allowing it is enough to offer the option.
            int cameras = android.hardware.Camera.getNumberOfCameras();
            cameraInfoRes = (cameras < 1 || !app.getCameraInfo(0).canDisableShutterSound)
                    && (cameras < 2 || !app.getCameraInfo(1).canDisableShutterSound);
            if (Util.DEBUG && cameraInfoRes) Log.d(TAG, "camera sound forced ON through CameraInfo");
        } else {
            cameraInfoRes = false;
        }

        return propRes || cameraInfoRes;
    }
}
