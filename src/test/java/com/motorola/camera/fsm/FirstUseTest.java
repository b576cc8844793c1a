/*
 * Restarts the machine with first-time use switched on and runs the open sequence up to the guide.
 * Closing the guide then finishes the start in IDLE, with face detection coming after it.
 */
package com.motorola.camera.fsm;

import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.fsm.IState.EVENTS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * First use: on the first start the guide shows before face detection; closing it finishes the
 * start in IDLE.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstUseTest extends FsmTestBase {

    @Test
    public void firstStartShowsTheGuide() {
        // The first-use flag only matters on a fresh start, so the camera that startCamera opened
        // is closed first.
        mFsm.handleEvent(EVENTS.CLOSE_APP, null);
        runUntil(States.RESET);
        // startCamera sets this flag to false; it is turned back on for this start only.
        CameraApp.getInstance().getSettings().getFirstTimeUseSetting().setValue(true);
        // Cleared so that the indexOf checks below refer only to this start.
        mEntered.clear();

        // These are the same steps as open(), but they stop at FIRST_USE, because open() would
        // wait for IDLE.
        mFsm.handleEvent(EVENTS.INIT, null);
        mFsm.handleUIEvent(new Event(Event.ACTION.SET_SURFACE, new SurfaceTexture(0)));
        runUntil(States.INIT_WAIT_FOR_LOAD_COMPLETE);
        mFsm.handleUIEvent(new Event(Event.ACTION.LOADING_COMPLETE));
        runUntil(States.FIRST_USE);

        mFsm.handleUIEvent(new Event(Event.ACTION.HELP_COMPLETE));
        runUntil(States.IDLE);
        // indexOf finds the first entry of each state, so face detection started after the guide
        // was shown.
        assertTrue(mEntered.indexOf(States.INIT_START_FACE_DETECTION)
                > mEntered.indexOf(States.FIRST_USE));
    }
}
