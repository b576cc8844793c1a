/*
 * Checks how CameraIntentReceiver handles the still-image launch intent from a power-key double
 * tap. receive calls onReceive directly, runs the main looper, and returns the next started
 * activity or null. The single test goes through three stages in order, each depending on the
 * state set before it: setup not complete, setup complete, then a camera already running.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraIntentReceiverTest {
    /**
     * The application instance is used both as the receiver's context and as the holder of the
     * camera-running flag set below.
     */
    private final CameraApp mApp = CameraApp.getInstance();

    private Intent receive(Intent intent) {
        new CameraIntentReceiver().onReceive(mApp, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mApp).getNextStartedActivity();
    }

    private Intent launchIntent() {
        return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).putExtra(
                CameraIntentReceiver.EXTRA_CAMERA_LAUNCH_SOURCE,
                CameraIntentReceiver.LAUNCH_SOURCE_PWR_DOUBLE_TAP);
    }

    @Test
    public void launchIntentStartsCameraOnceSetUpOrTellsTheRunningCamera() {
        // before setup is complete the intent is dropped
        assertNull(receive(launchIntent()));

        // Marks device setup as complete in secure settings; the receiver only starts the camera
        // after this.
        Settings.Secure.putInt(mApp.getContentResolver(), "user_setup_complete", 1);
        Intent started = receive(launchIntent());
        assertEquals("com.motorola.camera.Camera", started.getComponent().getClassName());
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started.getAction());
        assertTrue(started.hasCategory(CameraIntentReceiver.CATEGORY_QUICK_LAUNCH));
        assertEquals(CameraIntentReceiver.LAUNCH_SOURCE_PWR_DOUBLE_TAP,
                started.getStringExtra(CameraIntentReceiver.EXTRA_CAMERA_LAUNCH_SOURCE));
        // The exact flag set is NEW_TASK, CLEAR_TOP and NO_ANIMATION, with no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION, started.getFlags());

        // a running camera is told through a local broadcast instead of being started again
        final List<Intent> received = new ArrayList<Intent>();
        // A local receiver for ACTION_CAM_START collects what the launch intent is turned into
        // once the camera runs.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(CameraIntentReceiver.ACTION_CAM_START));
        mApp.setCameraActivityRunning(true);

        // With the camera marked running, no activity is started and exactly one local broadcast
        // is sent.
        assertNull(receive(launchIntent()));
        assertEquals(1, received.size());
    }
}
