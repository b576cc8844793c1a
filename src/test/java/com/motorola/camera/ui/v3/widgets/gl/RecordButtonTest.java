/*
 * Checks that the record button ignores taps while it is hidden, and that it sends VIDEO_CAPTURE
 * once the preview has started and the camera is idle.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.motorola.camera.Event;
import com.motorola.camera.CameraDriver;
import com.motorola.camera.GlesDriver;
import com.motorola.camera.fsm.States;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlesDriver.class, CameraDriver.class })
public class RecordButtonTest {

    @Test
    public void tapOnTheShownRecordButtonSendsVideoCapture() {
        GlRig rig = new GlRig().load();
        RecordButton button = (RecordButton) rig.textureManager().getComponent(TextureManager.DrawOrder.RECORD_BUTTON);
        Vector3F at = button.getPosition();

        // hidden until the preview runs: the tap goes nowhere
        rig.tap(at.x, at.y);
        assertNull(rig.last(Event.ACTION.VIDEO_CAPTURE));

        // Exiting INIT_START_PREVIEW and then entering IDLE brings the button up, so a tap at the
        // same spot now reaches it.
        rig.exit(States.INIT_START_PREVIEW);
        rig.enter(States.IDLE);
        rig.tap(at.x, at.y);
        assertNotNull(rig.last(Event.ACTION.VIDEO_CAPTURE));
    }
}
