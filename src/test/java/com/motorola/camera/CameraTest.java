package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.motorola.camera.fsm.States;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * The program's start and end, run from an intent as Android runs them: Camera, Controller, the
 * camera state machine and the UI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlesDriver.class, CameraDriver.class})
public class CameraTest {

    @Test
    public void launcherOpensCameraAndShowsPreview() {
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false);
        host.runUntil(States.IDLE);

        assertTrue(shadowOf(CameraHost.camera()).isPreviewing());
        Activity activity = host.activity();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_surface).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_record).getVisibility());
    }

    @Test
    public void pauseClosesCameraAndResumeOpensItAgain() {
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false);
        host.runUntil(States.IDLE);
        android.hardware.Camera opened = CameraHost.camera();

        host.mActivity.pause();
        host.runUntil("the camera to be released", () -> shadowOf(opened).isReleased());
        assertEquals(States.CLOSE, host.controller().getCameraState());

        host.mActivity.resume();
        // the window's surface comes back with the activity
        host.runGlThread();
        host.runUntil(States.IDLE);
        assertTrue(shadowOf(CameraHost.camera()).isPreviewing());
    }

    @Test
    public void imageCaptureIntentReturnsPictureWithOk() throws Exception {
        CameraHost host = CameraHost.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .setClassName(RuntimeEnvironment.getApplication(), Camera.class.getName()), false);
        host.runUntil(States.IDLE);

        Bundle tap = new Bundle();
        tap.putParcelable("location", new PointF(100, 100));
        tap.putSerializable("capture_trigger", Event.TriggerType.KEY);
        host.controller().dispatchEvent(new Event(Event.ACTION.SINGLE_TAP_UP, tap));
        host.deliverPicture(jpeg());
        host.runUntil(States.SS_REVIEW);
        host.activity().findViewById(R.id.review_approve).performClick();
        host.runUntil("the activity to finish", () -> host.activity().isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(host.activity()).getResultCode());
        assertNotNull(shadowOf(host.activity()).getResultIntent().getParcelableExtra("data"));
    }

    @Test
    public void backLeavesCaptureIntentCanceled() {
        CameraHost host = CameraHost.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .setClassName(RuntimeEnvironment.getApplication(), Camera.class.getName()), false);
        host.runUntil(States.IDLE);

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        host.activity().onKeyDown(KeyEvent.KEYCODE_BACK, down);
        KeyEvent up = KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK),
                down.getFlags() | KeyEvent.FLAG_TRACKING);
        host.activity().onKeyUp(KeyEvent.KEYCODE_BACK, up);

        assertTrue(host.activity().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host.activity()).getResultCode());
    }

    @Test
    public void inactivityTimeoutClosesTheCamera() {
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false);
        host.runUntil(States.IDLE);
        int delay = host.activity().getResources()
                .getInteger(R.integer.setting_inactivity_timeout_value);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 1));
        assertFalse(host.activity().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        host.runUntil("the activity to finish", () -> host.activity().isFinishing());

        assertEquals(Activity.RESULT_CANCELED, shadowOf(host.activity()).getResultCode());
    }

    @Test
    public void deniedPermissionsCloseTheCamera() {
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false, false);
        int request = shadowOf(host.activity()).getLastRequestedPermission().requestCode;

        // The permission dialog covers the activity; the user denies.
        host.mActivity.pause();
        host.activity().onRequestPermissionsResult(request, PermissionsManager.PERMISSIONS,
                new int[PermissionsManager.PERMISSIONS.length]);
        host.mActivity.resume();

        assertTrue(host.activity().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host.activity()).getResultCode());
    }

    /** A small real JPEG, as the camera driver hands it over. */
    private static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
