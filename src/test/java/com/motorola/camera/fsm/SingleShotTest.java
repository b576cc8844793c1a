package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Take a picture: a tap on the viewfinder runs the single shot chain, the JPEG the camera
 * delivers is saved and the machine returns to IDLE.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleShotTest extends FsmTestBase {

    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    @Test
    public void tapTakesAndSavesAPicture() throws Exception {
        CameraApp.getInstance().getSaveHelper().addSaveListener(mSaveListener);

        mFsm.handleUIEvent(new Event(Event.ACTION.SINGLE_TAP_UP, tap()));
        runUntil(States.SS_CAPTURE);
        deliverPicture(JPEG);
        runUntil(States.IDLE);

        assertTrue(mEntered.contains(States.SS_AUTO_FOCUS));
        runUntil("the picture saved", () -> !mSaved.isEmpty());
        File picture = new File(mSaved.get(0).getFileName());
        assertEquals(JPEG.length, picture.length());
        assertEquals(0, mFsm.getFsmData().captureRecordSize());
    }
}
