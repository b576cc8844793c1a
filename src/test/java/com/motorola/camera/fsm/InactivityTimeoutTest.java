package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.motorola.camera.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Inactivity and exit: the inactivity timeout leaves through EXIT, which closes the camera and
 * ends in RESET.
 */
@RunWith(RobolectricTestRunner.class)
public class InactivityTimeoutTest extends FsmTestBase {

    @Test
    public void timeoutExitsAndClosesTheCamera() {
        mFsm.handleUIEvent(new Event(Event.ACTION.INACTIVITY_TIMEOUT));
        assertEquals(States.INACTIVE_TIMEOUT, mFsm.getCurrentState());
        runUntil(States.RESET);
        assertTrue(mEntered.containsAll(Arrays.asList(States.EXIT, States.CLOSE)));
    }
}
