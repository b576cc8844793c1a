/*
 * Drives the settings wheel through one full cycle with UI events. FLING_RIGHT opens the wheel and
 * the opened-finished event settles it. A tap starts a change, a PARAM update runs the
 * update-buttons step, and draw-finished returns to SETTINGS_OPENED. BACK_KEY and the
 * closed-finished event then lead back to IDLE. Most transitions are asserted synchronously after
 * their event; only the update-buttons step and the final IDLE need the machine to run on.
 */
package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.settings.ISetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings: a right fling opens the wheel, a changed setting is written to the camera, back
 * closes the wheel and the machine returns to IDLE.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActionsTest extends FsmTestBase {

    @Test
    public void openChangeAndClose() {
        CameraApp.getInstance().getSettings().getTouchToFocusSetting().setValue(false);
        mFsm.handleUIEvent(new Event(Event.ACTION.FLING_RIGHT));
        assertEquals(States.SETTINGS_OPENING, mFsm.getCurrentState());
        mFsm.handleUIEvent(new Event(Event.ACTION.SETTINGS_OPENED_FINISHED_ACTION));
        assertEquals(States.SETTINGS_OPENED, mFsm.getCurrentState());

        mFsm.handleUIEvent(new Event(Event.ACTION.SINGLE_TAP_UP, new Bundle()));
        assertEquals(States.SETTINGS_CHANGING, mFsm.getCurrentState());
        // The PARAM update type is the one that sends the change through to the camera parameters.
        mFsm.handleUIEvent(new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS, ISetting.UpdateType.PARAM));
        runUntil(States.SETTINGS_CHANGING_UPDATE_BUTTONS);
        mFsm.handleUIEvent(new Event(Event.ACTION.SETTINGS_WHEEL_DRAW_FINISHED_ACTION));
        assertEquals(States.SETTINGS_OPENED, mFsm.getCurrentState());

        mFsm.handleUIEvent(new Event(Event.ACTION.BACK_KEY));
        assertEquals(States.SETTINGS_CLOSED, mFsm.getCurrentState());
        mFsm.handleUIEvent(new Event(Event.ACTION.SETTINGS_CLOSED_FINISHED_ACTION));
        runUntil(States.IDLE);
        // SETTINGS_UPDATE_PARAMS is never the current state at any of the asserts, so it is
        // checked through the list of entered states.
        assertTrue(mEntered.contains(States.SETTINGS_UPDATE_PARAMS));
    }
}
