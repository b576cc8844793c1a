/*
 * Holds a long press for a burst, delivers three pictures told apart by a trailing byte, then
 * releases. Once back in IDLE, CapturesTest checks that each shot has its own file and MediaStore
 * row.
 */
package com.motorola.camera;

import android.os.Bundle;

import com.motorola.camera.fsm.States;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A burst of the started program: every shot kept in its own file with its own row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlesDriver.class, CameraDriver.class})
public class CaptureBurstTest {

    @Test
    public void threeShotBurstLeavesThreeFilesAndRows() throws Exception {
        CameraHost host = CapturesTest.start();
        Bundle press = CapturesTest.tap();
        press.putBoolean("longPress", true);
        host.controller().dispatchEvent(new Event(Event.ACTION.LONG_PRESS, press));
        List<byte[]> pictures = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pictures.add(CapturesTest.picture(i));
            host.deliverPicture(pictures.get(i));
        }
        // The release copies the press bundle so its location and trigger match, and only flips
        // longPress to false.
        Bundle release = new Bundle(press);
        release.putBoolean("longPress", false);
        host.controller().dispatchEvent(new Event(Event.ACTION.LONG_PRESS, release));
        host.runUntil(States.IDLE);
        CapturesTest.assertEachInItsOwnRow(host, pictures);
    }
}
