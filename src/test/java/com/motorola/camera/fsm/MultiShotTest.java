/*
 * A long press starts burst capture, and the test delivers one picture for each shot it waits on.
 * It waits until MS_CAPTURE has been entered twice, then sends the same LONG_PRESS action with
 * longPress false and one last picture. The machine must then reach IDLE with exactly two
 * MS_CAPTURE entries, and both pictures must reach the save listener.
 */
package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Burst: a long press keeps taking pictures until it is released; each one is saved and the
 * machine returns to IDLE.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiShotTest extends FsmTestBase {

    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    @Test
    public void longPressTakesPicturesUntilReleased() throws Exception {
        // The save listener is registered before the first shot, so both saves are counted in
        // mSaved.
        CameraApp.getInstance().getSaveHelper().addSaveListener(mSaveListener);
        Bundle press = tap();
        press.putBoolean("longPress", true);

        mFsm.handleUIEvent(new Event(Event.ACTION.LONG_PRESS, press));
        runUntil(States.MS_CAPTURE);
        deliverPicture(JPEG);
        runUntil("the second shot", () -> Collections.frequency(mEntered, States.MS_CAPTURE) == 2);

        // The release copies the press bundle, so it keeps the tap data and differs only in the
        // longPress flag.
        Bundle release = new Bundle(press);
        release.putBoolean("longPress", false);
        mFsm.handleUIEvent(new Event(Event.ACTION.LONG_PRESS, release));
        deliverPicture(JPEG);
        runUntil(States.IDLE);

        assertEquals(2, Collections.frequency(mEntered, States.MS_CAPTURE));
        runUntil("both pictures saved", () -> mSaved.size() == 2);
    }
}
