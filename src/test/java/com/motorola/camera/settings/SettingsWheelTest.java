package com.motorola.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.settings.AppSettings.SETTING;
import com.motorola.camera.ui.v3.widgets.settings.paramsandprefsbehavior.BooleanParamsAndPrefsBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * A setting changed on the settings wheel reaches the camera parameters and is read back after a
 * restart; a setting the camera does not support is hidden from the wheel.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsWheelTest {
    private final List<Event> mEvents = new ArrayList<>();
    private final EventListener mWheel = new EventListener() {
        @Override
        public boolean dispatchEvent(Event event) {
            mEvents.add(event);
            return true;
        }

        @Override
        public void startActivity(Util.ActivityLaunchRequestInfo info) {
        }

        @Override
        public void checkPermission(int mode) {
        }
    };

    /** Camera parameters as a camera reports them: key, value, key, value, ... */
    static Camera.Parameters cameraParameters(String... keysAndValues) {
        Camera.Parameters params = ReflectionHelpers.callConstructor(Camera.Parameters.class);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.set(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** AppSettings reads and writes parameters only on the camera thread, known by its name. */
    static void onCameraThread(ThrowingRunnable work) throws Exception {
        Thread thread = Thread.currentThread();
        String name = thread.getName();
        thread.setName(CameraHandlerThread.TAG);
        try {
            work.run();
        } finally {
            thread.setName(name);
        }
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void flashTurnedOnAtTheWheelReachesTheCameraAndSurvivesARestart() throws Exception {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        final Camera.Parameters params = cameraParameters(
                "flash-mode", "off", "flash-mode-values", "off,auto,on,torch");
        onCameraThread(() -> settings.readParametersIntoSettings(params, 0));

        BooleanParamsAndPrefsBehavior flashButton = new BooleanParamsAndPrefsBehavior(SETTING.FLASH);
        flashButton.refreshSettings();
        assertFalse(flashButton.getButtonOnState());
        flashButton.singleTap(mWheel);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS, mEvents.get(0).getAction());
        onCameraThread(() -> settings.writeSettingsIntoParameters(params, 0));
        assertEquals("auto", params.getFlashMode());

        // Restart: new settings, the camera reports its own flash mode, then the stored ones load.
        ((CameraApp) RuntimeEnvironment.getApplication()).onCreate();
        final AppSettings restarted = CameraApp.getInstance().getSettings();
        final Camera.Parameters reopened = cameraParameters(
                "flash-mode", "off", "flash-mode-values", "off,auto,on,torch");
        onCameraThread(() -> {
            restarted.readParametersIntoSettings(reopened, 0);
            restarted.readPersistedSettings();
            restarted.writeSettingsIntoParameters(reopened, 0);
        });
        assertEquals("auto", restarted.getFlashSetting().getValue());
        assertEquals("auto", reopened.getFlashMode());
    }

    @Test
    public void nightModeIsHiddenFromTheWheelUnlessTheCameraHasANightScene() throws Exception {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        BooleanParamsAndPrefsBehavior nightButton =
                new BooleanParamsAndPrefsBehavior(SETTING.NIGHT_MODE);

        onCameraThread(() -> settings.readParametersIntoSettings(
                cameraParameters("scene-mode-values", "auto,hdr"), 0));
        nightButton.refreshSettings();
        assertTrue(nightButton.isFiltered());
        assertFalse(nightButton.getButtonEnabledState());

        onCameraThread(() -> settings.readParametersIntoSettings(cameraParameters(
                "scene-mode-values", "auto,night", "mot-downsampling-factor", "2"), 0));
        nightButton.refreshSettings();
        assertFalse(nightButton.isFiltered());
        assertTrue(nightButton.getButtonEnabledState());
    }
}
