/*
 * Robolectric tests that drive the mode-button broadcast receiver. The press helper fakes which
 * activity sits at the base of the running task, delivers a camera key event intent with a keyup
 * flag, and returns whatever activity the receiver started. One test follows the camcorder splash
 * through its timed hand-over, and the other checks that the camera starts from the gallery and
 * that a key-down press starts nothing.
 */
package com.motorola.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;


import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ModeButtonIntentReceiverTest {

    private Intent press(String topActivity, boolean keyUp) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The receiver sees only this task's base activity, so the class name passed in decides
        // which screen it starts; the shadow replaces the task list with this single task.
        task.baseActivity = new ComponentName(context, topActivity);
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        Intent intent = new Intent().putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA)).putExtra("keyup", keyUp);
        new ModeButtonIntentReceiver().onReceive(context, intent);
        // Returns null when the receiver started nothing, which the key-down assertion relies on.
        return Shadows.shadowOf((Application) context).getNextStartedActivity();
    }

    @Test
    public void modeKeyInCameraStartsCamcorder() throws Exception {
        Intent started = press("com.motorola.Camera.CameraActivity", true);
        assertEquals(Camcorder.class.getName(), started.getComponent().getClassName());

        // the splash hands over to the camcorder screen shortly after it shows
        Camcorder splash = Robolectric.buildActivity(Camcorder.class, started).setup().get();
        Intent next = null;
        // The hand-over is timed, so this polls up to 50 times at 100 ms, about five seconds of
        // real time, and idles the main looper each round so posted work runs; if nothing starts,
        // next stays null and the test fails.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(CamcorderActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has started the camcorder screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void modeKeyInGalleryStartsCameraAndKeyDownDoesNothing() {
        assertEquals(CameraActivity.class.getName(),
                press("com.motorola.gallery.Gallery", true).getComponent().getClassName());
        assertNull(press("com.motorola.Camera.CameraActivity", false));
    }
}
