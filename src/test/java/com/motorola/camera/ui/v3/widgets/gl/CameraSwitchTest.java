package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertNotNull;

import android.hardware.Camera;

import com.motorola.camera.Event;
import com.motorola.camera.CameraDriver;
import com.motorola.camera.GlesDriver;
import com.motorola.camera.fsm.States;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlesDriver.class, CameraDriver.class })
public class CameraSwitchTest {

    /** The rig at IDLE after the preview started, with a front camera beside the rig's back one. */
    private static GlRig idleWithTwoCameras() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);

        GlRig rig = new GlRig().load();
        rig.exit(States.INIT_START_PREVIEW);
        rig.enter(States.IDLE);
        return rig;
    }

    private static void tapTheSwitch(GlRig rig) {
        CameraSwitch cameraSwitch = (CameraSwitch) rig.textureManager().getComponent(TextureManager.DrawOrder.CAMERA_SWITCH);
        Vector3F at = cameraSwitch.getPosition();
        rig.tap(at.x, at.y);
    }

    @Test
    public void tapOnTheSwitchSendsFrontBackSwitch() {
        GlRig rig = idleWithTwoCameras();
        tapTheSwitch(rig);

        assertNotNull(rig.last(Event.ACTION.FRONT_BACK_SWITCH));
    }

    @Test
    public void switchShownWhileItsFadeOutRunsStaysShown() {
        GlRig rig = idleWithTwoCameras();
        // the settings start opening and the switch fades out; the app is left before it ends
        rig.enter(States.SETTINGS_OPENING);
        rig.draw();
        rig.enter(States.CLOSE);
        // back again: the preview starts, the switch is shown at once, then idle
        rig.exit(States.INIT_START_PREVIEW);
        rig.enter(States.IDLE);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        rig.draw();

        tapTheSwitch(rig);
        assertNotNull(rig.last(Event.ACTION.FRONT_BACK_SWITCH));
    }
}
