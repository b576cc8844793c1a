/*
 * Checks rules that tie settings together on the app's AppSettings, with camera parameters built
 * and read through SettingsWheelTest's helpers. Turning HDR on from the UI forces the flash off,
 * both in the setting and in the parameters written back on the camera thread. Panorama narrows
 * the timer and flash to their current values until it is turned off. A stored exposure weight out
 * of range is ignored, and a strength range given without a step reads with step 1. Face detection
 * is snapshot under its own key.
 */
package com.motorola.camera.settings;

import static com.motorola.camera.settings.SettingsWheelTest.cameraParameters;
import static com.motorola.camera.settings.SettingsWheelTest.onCameraThread;
import static com.motorola.camera.settings.SettingsWheelTest.openCamera;
import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The rules between settings: HDR and flash, panorama pinning the settings it conflicts with,
 * the range check of persisted integers, and the key each setting is snapshot under.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @Test
    public void sensorHdrTurnedOnTurnsTheFlashOff() throws Exception {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        // The flash starts on, and sensor HDR is reported as supported but off, so the change
        // after setValueFromUI comes from the HDR rule alone.
        final Camera.Parameters params = cameraParameters(
                "flash-mode", "on", "flash-mode-values", "off,auto,on,torch",
                "sensor-snapshot-hdr", "false", "sensor-snapshot-hdr-supported", "true");
        openCamera(settings, params);
        assertEquals("on", settings.getFlashSetting().getValue());

        settings.getHdrSetting().setValueFromUI("on");

        assertEquals("off", settings.getFlashSetting().getValue());
        // Writing parameters needs the camera thread's name, hence onCameraThread. Afterwards the
        // flash mode and the HDR key both reflect the rule.
        onCameraThread(() -> settings.writeSettingsIntoParameters(params, 0));
        assertEquals("off", params.getFlashMode());
        assertEquals("true", params.get("sensor-snapshot-hdr"));
    }

    @Test
    public void panoramaPinsTheTimerAndFlashUntilItIsTurnedOff() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        // The timer is set to 3 first, so the pinned list while panorama is on is exactly [3].
        // Turning panorama off restores 0, 3 and 10.
        settings.getTimerSetting().setValue(3);

        settings.getPanoramaSetting().setValue(true);
        assertEquals(Collections.singletonList(3), settings.getTimerSetting().getAllowedValues());
        assertEquals(Collections.singletonList(settings.getFlashSetting().getValue()),
                settings.getFlashSetting().getAllowedValues());

        settings.getPanoramaSetting().setValue(false);
        assertEquals(Arrays.asList(0, 3, 10), settings.getTimerSetting().getAllowedValues());
    }

    @Test
    public void aPersistedIntegerOutsideItsRangeIsNotApplied() throws Exception {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        // Persisted values are stored under the setting class's canonical name.
        String key = ExposureWeightSetting.class.getCanonicalName();

        // As when the camera opens: its parameters first, then the stored settings.
        CameraApp.getInstance().getPreferences().edit().putInt(key, 101).commit();
        openCamera(settings, cameraParameters());
        settings.readPersistedSettings();
        // The stored 101 is refused and the setting stays at 50. The stored 100 below is accepted,
        // so 100 is within range and 101 is not.
        assertEquals(Integer.valueOf(50), settings.getExposureWeightSetting().getValue());

        CameraApp.getInstance().getPreferences().edit().putInt(key, 100).commit();
        settings.readPersistedSettings();
        assertEquals(Integer.valueOf(100), settings.getExposureWeightSetting().getValue());
    }

    @Test
    public void aStrengthRangeWithoutAStepIsReadWithStepOne() throws Exception {
        AppSettings settings = CameraApp.getInstance().getSettings();
        openCamera(settings, cameraParameters(
                "mot-altm-strn", "5", "mot-altm-strn-max", "10", "mot-altm-strn-min", "0"));
        assertEquals(Integer.valueOf(10), settings.getAltmStrengthSetting().getMaxValue());
        assertEquals(1f, settings.getAltmStrengthSetting().getStepValue(), 0f);
    }

    @Test
    public void faceDetectIsSnapshotUnderItsOwnKey() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        settings.getFaceDetectSetting().setValue("off");

        Map<AppSettings.SETTING, String> snapshot = settings.pullSettingsForCheck();
        assertEquals("off", snapshot.get(AppSettings.SETTING.FACE_DETECT));
        // Setting face detection off must leave BRIGHTNESS_ALLOWED as it was, reading "on".
        assertEquals("on", snapshot.get(AppSettings.SETTING.BRIGHTNESS_ALLOWED));
    }
}
