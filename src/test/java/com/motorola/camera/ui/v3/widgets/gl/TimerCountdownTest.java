/*
 * Checks the capture timer countdown with a 3000 ms timer in the state data. Each frame must show
 * the whole seconds left, 3, then 2, then 1. The frame after the last second must send
 * TIMER_COMPLETE.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.motorola.camera.Event;
import com.motorola.camera.CameraDriver;
import com.motorola.camera.GlesDriver;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlesDriver.class, CameraDriver.class })
public class TimerCountdownTest {

    @Test
    public void countsDownTheSecondsThenCompletes() {
        GlRig rig = new GlRig().load();
        TextTexture counter = ReflectionHelpers.getField(
                rig.textureManager().getComponent(TextureManager.DrawOrder.TIMER_COUNTDOWN), "mCounterText");
        Bundle data = new Bundle();
        data.putInt("timer", 3000);
        // The timer length goes in the state's data bundle under "timer" and is set before the
        // state is entered, so the state carries it on entry.
        States.CAPTURE_TIMER.setStateData(data);
        rig.enter(States.CAPTURE_TIMER);

        for (String second : new String[] { "3", "2", "1" }) {
            rig.draw();
            assertEquals(second, counter.getText());
            assertNull(rig.last(Event.ACTION.TIMER_COMPLETE));
            // Each step is 1010 ms, just past a second, so every draw falls inside the next
            // second. About 1990 ms left shows 2 and about 980 ms left shows 1; after 3030 ms in
            // total the countdown is over.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1010));
        }
        rig.draw();
        assertNotNull(rig.last(Event.ACTION.TIMER_COMPLETE));
    }
}
