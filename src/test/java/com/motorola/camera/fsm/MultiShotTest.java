package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.PointF;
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
        CameraApp.getInstance().getSaveHelper().addSaveListener(mSaveListener);
        Point screen = CameraApp.getInstance().getRawSize();
        Bundle press = new Bundle();
        press.putParcelable("location", new PointF(screen.x / 2f, screen.y / 2f));
        press.putSerializable("capture_trigger", Event.TriggerType.TOUCH);
        press.putBoolean("longPress", true);

        mFsm.handleUIEvent(new Event(Event.ACTION.LONG_PRESS, press));
        runUntil(States.MS_CAPTURE);
        deliverPicture(JPEG);
        runUntil("the second shot", () -> Collections.frequency(mEntered, States.MS_CAPTURE) == 2);

        Bundle release = new Bundle(press);
        release.putBoolean("longPress", false);
        mFsm.handleUIEvent(new Event(Event.ACTION.LONG_PRESS, release));
        deliverPicture(JPEG);
        runUntil(States.IDLE);

        assertEquals(2, Collections.frequency(mEntered, States.MS_CAPTURE));
        runUntil("both pictures saved", () -> mSaved.size() == 2);
    }
}
