/*
 * Checks the machine's base rules on the camera that FsmTestBase has already brought to IDLE. A
 * transition the current state does not allow throws and leaves the state unchanged, and an event
 * the state does not handle returns false. A pause during a capture closes the camera and flags
 * the queued capture, after which a fresh open runs again.
 */
package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.motorola.camera.Event;
import com.motorola.camera.fsm.IState.EVENTS;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

import dratero.tools.esm.TransitionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules every flow rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFSMTest extends FsmTestBase {

    @Test
    public void transitionNotAllowedThrowsAndKeepsTheState() {
        // IDLE is not allowed to go straight to SS_CAPTURE.
        assertThrows(TransitionException.class, () -> mFsm.transition(States.SS_CAPTURE));
        assertEquals(States.IDLE, mFsm.getCurrentState());
    }

    @Test
    public void eventTheStateDoesNotHandleIsIgnored() {
        assertFalse(mFsm.handleEvent(EVENTS.REVIEW_ACCEPT, null));
        assertEquals(States.IDLE, mFsm.getCurrentState());
    }

    @Test
    public void pauseMidCaptureMarksQueuedCapturesClosesAndReopens() {
        mFsm.handleUIEvent(new Event(Event.ACTION.SINGLE_TAP_UP, tap()));
        runUntil(States.SS_CAPTURE);
        // The tap queued a capture; take the first outstanding sequence id so its record can be
        // checked after the close.
        int seqId = mFsm.getFsmData().getOutstandingCaptureRecords().iterator().next();
        CaptureRecord queued = mFsm.getFsmData().getCaptureRecord(seqId);

        // The host pauses before the picture arrives: ACTIVITY_PAUSE, then CLOSE_APP.
        mFsm.handleEvent(EVENTS.ACTIVITY_PAUSE, null);
        assertTrue(mFsm.handleEvent(EVENTS.CLOSE_APP, null));
        assertEquals(States.CLOSE, mFsm.getCurrentState());
        // The record is flagged because the close came before its picture was delivered.
        assertTrue(queued.mExitBeforeDone);
        runUntil(States.RESET);

        // On resume a new INIT runs the whole open sequence again.
        mEntered.clear();
        // mEntered was cleared just before, so INIT_OPEN_CAMERA here proves this second open
        // entered it, not startCamera.
        open();
        assertTrue(mEntered.contains(States.INIT_OPEN_CAMERA));
    }
}
