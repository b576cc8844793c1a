package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * Switch camera: the switch button closes the back camera, opens the front one and returns to
 * IDLE with the preview running on it.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchCameraTest extends FsmTestBase {

    @Test
    public void switchOpensTheOtherCamera() {
        mFsm.handleUIEvent(new Event(Event.ACTION.FRONT_BACK_SWITCH));
        runUntil(States.SWITCH_START_PREVIEW);
        runUntil(States.IDLE);

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, CameraApp.getInstance().getSettings().getCameraFacingSetting().getValue().intValue());
    }
}
