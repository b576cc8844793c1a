/*
 * Checks that MediaControlReceiver's broadcasts drive the camera. From a cold start, the selfie
 * broadcast launches the camera, which switches to the front camera and takes the shot after its
 * countdown. While the camera is running, a picture broadcast goes through the user's timer. Each
 * test marks user setup complete in secure settings first.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.motorola.camera.fsm.States;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A media control broadcast with no camera running starts the camera, which carries it out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlesDriver.class, CameraDriver.class})
public class MediaControlLaunchTest {

    @Test
    public void quickLaunchedSelfieSwitchesToTheFrontCameraAndTakesThePicture() throws Exception {
        CameraApp app = CameraApp.getInstance();
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        app.sendBroadcast(new Intent(MediaControlReceiver.ACTION_TAKE_SELFIE));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast itself starts the camera, and that started intent is what the host
        // launches.
        CameraHost host = CameraHost.launch(shadowOf(app).getNextStartedActivity(), false);

        host.runUntil(States.CAPTURE_TIMER);
        // the countdown runs by the clock
        host.runUntil("the countdown", () -> {
            // Each poll moves the clock 100 ms, so the countdown ends after enough polls and the
            // state leaves CAPTURE_TIMER.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return host.controller().getCameraState() != States.CAPTURE_TIMER;
        });
        host.deliverPicture(CameraHost.jpeg());
        // The facing setting left by the selfie must equal the front camera's id.
        assertEquals(app.getFrontCameraId(),
                (int) app.getSettings().getCameraFacingSetting().getValue());
    }

    @Test
    public void aMediaControlPictureWaitsForTheUsersTimer() throws Exception {
        CameraApp app = CameraApp.getInstance();
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false);
        host.runUntil(States.IDLE);
        app.getSettings().getTimerSetting().setValue(10);

        app.sendBroadcast(new Intent(MediaControlReceiver.ACTION_TAKE_PICTURE));
        host.runUntil(States.CAPTURE_TIMER);
        // A timer setting of 10 appears in the state data as 10000, a thousand times the setting.
        assertEquals(10000, ((Bundle) States.CAPTURE_TIMER.getStateData()).getInt("timer"));
    }
}
