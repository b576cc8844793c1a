/*
 * Checks that the recording counter shows recorded minutes and seconds with paused spans left out,
 * and that it advances as the clock moves. The clock is first pushed forward five minutes, which
 * leaves room for start times 65 s in the past. The counter text is read straight from the
 * component's private texture.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.motorola.camera.CameraDriver;
import com.motorola.camera.GlesDriver;
import com.motorola.camera.Notifier;
import com.motorola.camera.capturedmediadata.RecordingTime;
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
public class RecordingCounterTest {

    @Test
    public void countsTheRecordedSecondsLeavingOutThePauses() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        GlRig rig = new GlRig();
        rig.enter(States.INIT_OPEN_CAMERA);
        rig.load();
        TextTexture counter = ReflectionHelpers.getField(
                rig.textureManager().getComponent(TextureManager.DrawOrder.RECORDING_COUNTER), "mCounter");

        rig.enter(States.VID_PRECAPTURE_SETUP);
        assertEquals("00:00", counter.getText());
        // started 65 s ago, paused for 5 s of it
        RecordingTime time = new RecordingTime();
        time.setStartTime(SystemClock.elapsedRealtime() - 65000);
        time.setPauseTime(SystemClock.elapsedRealtime() - 30000L);
        time.setResumeTime(SystemClock.elapsedRealtime() - 25000L);
        Notifier.getInstance().notify(Notifier.TYPE.VID_CAPTURING_TIME, time);
        rig.enter(States.VID_CAPTURING);
        // 65 s since the start, less the 5 s pause from 30 s ago to 25 s ago, gives 60 s, so the
        // counter shows 01:00 as soon as capturing begins.
        assertEquals("01:00", counter.getText());

        // 1020 ms is a little over one second, which carries the recorded time past 61 s; idle is
        // called before the check so the counter has updated to 01:01.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1020));
        rig.idle();
        assertEquals("01:01", counter.getText());
    }
}
