/*
 * Drives settings-wheel buttons built from BooleanParamsAndPrefsBehavior against the app's
 * AppSettings and hand-built camera parameters. Its static helpers are shared with the other
 * settings and provider tests. cameraParameters builds Parameters from a fixed base plus
 * overrides, openCamera hands a launch intent to the settings and then reads the parameters, and
 * onCameraThread runs work under the camera thread's name. Taps go through mWheel, which records
 * each dispatched event. The tests check that flash reaches the parameters and survives an app
 * restart, that night mode is hidden without a night scene, and that a tap raises a dialog or a
 * permission request once.
 */
package com.motorola.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Looper;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.settings.AppSettings.SETTING;
import com.motorola.camera.ui.v3.widgets.settings.paramsandprefsbehavior.BooleanParamsAndPrefsBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * A setting changed on the settings wheel reaches the camera parameters and is read back after a
 * restart; a setting the camera does not support is hidden from the wheel; a tap that needs the
 * user's answer asks once.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsWheelTest {
    private final List<Event> mEvents = new ArrayList<>();
    /**
     * Records every event and reports it as handled. Activity launches and permission checks do
     * nothing, so only dispatched events can be seen by the tests.
     */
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

    /** What every camera reports, in the camera's own flattened form. */
    private static final String BASE_PARAMETERS = "picture-size=1280x960;"
            + "picture-size-values=1280x960,640x480;preview-size=640x480;"
            + "preview-size-values=640x480,320x240;preview-format=yuv420sp;"
            + "preview-format-values=yuv420sp;picture-format=jpeg;picture-format-values=jpeg;"
            + "video-size-values=1280x720,640x480;scene-mode=auto;scene-mode-values=auto;"
            + "whitebalance=auto;whitebalance-values=auto;max-num-detected-faces-hw=0;"
            + "max-num-focus-areas=1;max-num-metering-areas=1;"
            + "preview-fps-range=10000,30000;preview-fps-range-values=(10000,30000);"
            + "jpeg-thumbnail-width=320;jpeg-thumbnail-height=240;"
            + "jpeg-thumbnail-size-values=320x240,0x0;horizontal-view-angle=60;"
            + "vertical-view-angle=45;focus-mode=auto;focus-mode-values=auto;"
            + "exposure-compensation=0;max-exposure-compensation=6;"
            + "min-exposure-compensation=-6;exposure-compensation-step=0.5";

    /** Camera parameters as a camera reports them, with these keys and values on top. */
    public static Camera.Parameters cameraParameters(String... keysAndValues) {
        // Parameters is an inner class of Camera with no public constructor, so it is built by
        // reflection with a null enclosing Camera.
        Camera.Parameters params = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, null));
        params.unflatten(BASE_PARAMETERS);
        // Pairs are read two at a time and set after the base, so an override replaces a base key.
        // An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.set(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * What the host and the camera thread do when the camera opens: the launch intent is handed
     * to the settings, then the camera's parameters are read on the camera thread (AppSettings
     * accepts them only there, known by its name).
     */
    public static void openCamera(AppSettings settings, Camera.Parameters params) throws Exception {
        settings.getCaptureIntentSetting().setValue(new Intent(Intent.ACTION_MAIN));
        onCameraThread(() -> settings.readParametersIntoSettings(params, 0));
    }

    /**
     * Renames the current thread to CameraHandlerThread.TAG for the duration of the work. The
     * finally block restores the old name even when the work throws, so later code on the test
     * thread keeps its usual name.
     */
    public static void onCameraThread(ThrowingRunnable work) throws Exception {
        Thread thread = Thread.currentThread();
        String name = thread.getName();
        thread.setName(CameraHandlerThread.TAG);
        try {
            work.run();
        } finally {
            thread.setName(name);
        }
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so lambdas that call throwing
     * AppSettings methods need no try block.
     */
    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void flashTurnedOnAtTheWheelReachesTheCameraAndSurvivesARestart() throws Exception {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        final Camera.Parameters params = cameraParameters(
                "flash-mode", "off", "flash-mode-values", "off,auto,on,torch");
        openCamera(settings, params);

        // refreshSettings loads the button's state from the settings, and the button reads off
        // because the camera reported flash-mode off.
        BooleanParamsAndPrefsBehavior flashButton = new BooleanParamsAndPrefsBehavior(SETTING.FLASH);
        flashButton.refreshSettings();
        assertFalse(flashButton.getButtonOnState());
        // One tap from off moves flash to auto, not on. The looper is idled so any work the tap
        // posted runs before the events are read.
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
        openCamera(restarted, reopened);
        restarted.readPersistedSettings();
        onCameraThread(() -> restarted.writeSettingsIntoParameters(reopened, 0));
        // The reopened parameters again say off, so auto here can only come from the value
        // persisted before the restart.
        assertEquals("auto", restarted.getFlashSetting().getValue());
        assertEquals("auto", reopened.getFlashMode());
    }

    @Test
    public void nightModeIsHiddenFromTheWheelUnlessTheCameraHasANightScene() throws Exception {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        BooleanParamsAndPrefsBehavior nightButton =
                new BooleanParamsAndPrefsBehavior(SETTING.NIGHT_MODE);

        // The scene modes list hdr but no night, so the night button is filtered and disabled.
        openCamera(settings, cameraParameters("scene-mode-values", "auto,hdr"));
        nightButton.refreshSettings();
        assertTrue(nightButton.isFiltered());
        assertFalse(nightButton.getButtonEnabledState());

        // With night added to the scene list, together with a downsampling factor, the button is
        // expected to be shown and enabled.
        openCamera(settings, cameraParameters(
                "scene-mode-values", "auto,night", "mot-downsampling-factor", "2"));
        nightButton.refreshSettings();
        assertFalse(nightButton.isFiltered());
        assertTrue(nightButton.getButtonEnabledState());
    }

    /**
     * Counts dispatched events of one action, for a tap that may dispatch several kinds when only
     * one kind is being checked.
     */
    private int dispatched(Event.ACTION action) {
        int count = 0;
        for (Event event : mEvents) {
            count += event.getAction() == action ? 1 : 0;
        }
        return count;
    }

    @Test
    public void nightModeTappedBeforeItsFirstTimeDialogWasDismissedShowsTheDialogOnce()
            throws Exception {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        openCamera(settings, cameraParameters(
                "scene-mode-values", "auto,night", "mot-downsampling-factor", "2"));
        // The first-time dialog flag is set to true so the tap should raise the dialog. popups
        // collects every SYSTEM_POPUP notification to show it is raised exactly once.
        settings.getNightModeDialogSetting().setValue(true);
        final List<Object> popups = new ArrayList<>();
        Notifier.getInstance().addListener(Notifier.TYPE.SYSTEM_POPUP,
                (type, data) -> popups.add(data));

        BooleanParamsAndPrefsBehavior nightButton =
                new BooleanParamsAndPrefsBehavior(SETTING.NIGHT_MODE);
        nightButton.refreshSettings();
        nightButton.singleTap(mWheel);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, popups.size());
    }

    @Test
    public void locationTurnedOnWithoutItsPermissionAsksForThePermissionOnce() throws Exception {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        openCamera(settings, cameraParameters());
        // The EULA is accepted and GPS is enabled, so what the tap has to ask for is the missing
        // location permission.
        settings.get(SETTING.GEO_LOCATION_EULA).setValue(true);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the activity reads the grants at start; location is not granted
        PermissionsManager.getInstance().updatePermissions(
                Robolectric.buildActivity(Activity.class).setup().get());

        BooleanParamsAndPrefsBehavior locationButton =
                new BooleanParamsAndPrefsBehavior(SETTING.GEO_LOCATION);
        locationButton.refreshSettings();
        locationButton.singleTap(mWheel);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one PERMISSION_REQUIRED event is expected. Other events from the tap are not
        // counted.
        assertEquals(1, dispatched(Event.ACTION.PERMISSION_REQUIRED));
    }
}
