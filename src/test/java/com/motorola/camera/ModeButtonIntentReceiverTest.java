package com.motorola.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;


import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ModeButtonIntentReceiverTest {

    private Intent press(String topActivity, boolean keyUp) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(context, topActivity);
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        Intent intent = new Intent().putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA)).putExtra("keyup", keyUp);
        new ModeButtonIntentReceiver().onReceive(context, intent);
        return Shadows.shadowOf((Application) context).getNextStartedActivity();
    }

    @Test
    public void modeKeyInCameraStartsCamcorder() {
        Intent started = press("com.motorola.Camera.CameraActivity", true);
        assertEquals(Camcorder.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void modeKeyInGalleryStartsCameraAndKeyDownDoesNothing() {
        assertEquals(CameraActivity.class.getName(),
                press("com.motorola.gallery.Gallery", true).getComponent().getClassName());
        assertNull(press("com.motorola.Camera.CameraActivity", false));
    }
}
