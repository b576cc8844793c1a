package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.motorola.camera.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Debug UI: the debug button of the open settings shows the debug menu; back applies its settings
 * with a preview restart and returns to the open settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugUiActionsTest extends FsmTestBase {

    @Test
    public void debugMenuAppliesItsSettingsOnBack() {
        mFsm.handleUIEvent(new Event(Event.ACTION.FLING_RIGHT));
        mFsm.handleUIEvent(new Event(Event.ACTION.SETTINGS_OPENED_FINISHED_ACTION));
        mFsm.handleUIEvent(new Event(Event.ACTION.DEBUG_MENU));
        assertEquals(States.DEBUG_UI, mFsm.getCurrentState());

        mFsm.handleUIEvent(new Event(Event.ACTION.BACK_KEY));
        runUntil(States.SETTINGS_CHANGING_UPDATE_BUTTONS);
        mFsm.handleUIEvent(new Event(Event.ACTION.SETTINGS_WHEEL_DRAW_FINISHED_ACTION));
        assertEquals(States.SETTINGS_OPENED, mFsm.getCurrentState());
        assertTrue(mEntered.contains(States.SETTINGS_UPDATE_START_PREVIEW));
    }
}
