package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.motorola.camera.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Video: the record button starts recording, pause and resume hold and continue it, and the
 * record button again stops it, hands the file on and returns to IDLE.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCameraTest extends FsmTestBase {

    @Test
    public void recordPauseResumeStop() {
        mFsm.handleUIEvent(new Event(Event.ACTION.VIDEO_CAPTURE));
        runUntil(States.VID_CAPTURING);

        mFsm.handleUIEvent(new Event(Event.ACTION.VIDEO_PAUSE));
        runUntil(States.VID_PAUSED);
        mFsm.handleUIEvent(new Event(Event.ACTION.VIDEO_RESUME));
        runUntil(States.VID_CAPTURING);

        mFsm.handleUIEvent(new Event(Event.ACTION.VIDEO_CAPTURE));
        runUntil(States.IDLE);

        assertTrue(mEntered.contains(States.VID_STOP_CAPTURE));
        Bundle stopped = (Bundle) States.VID_POSTCAPTURE_CLEANUP.getStateData();
        assertNotNull(stopped.getString("Recent Video File"));
        assertEquals(0, mFsm.getFsmData().captureRecordSize());
    }
}
