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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlesDriver.class, CameraDriver.class })
public class CameraSwitchTest {

    @Test
    public void tapOnTheSwitchSendsFrontBackSwitch() {
        // the back camera comes with the rig
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);

        GlRig rig = new GlRig().load();
        rig.exit(States.INIT_START_PREVIEW);
        rig.enter(States.IDLE);
        CameraSwitch cameraSwitch = (CameraSwitch) rig.textureManager().getComponent(TextureManager.DrawOrder.CAMERA_SWITCH);
        Vector3F at = cameraSwitch.getPosition();
        rig.tap(at.x, at.y);

        assertNotNull(rig.last(Event.ACTION.FRONT_BACK_SWITCH));
    }
}
