/*
 * Drives touch-to-focus-and-expose from IDLE and reads the results back from the shared
 * AppSettings. A centre tap assigns focus areas, a long press sets the ROI lock and a release
 * clears it, and disabling clears the areas. Each step waits for the machine to return to IDLE.
 * Because mEntered accumulates entries from startCamera onward, the contains checks prove that a
 * state was entered at some point, not when.
 */
package com.motorola.camera.fsm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Touch to focus and expose: a tap sets the ROI, a long press locks and unlocks it, a second tap
 * clears it; each returns to IDLE.
 */
@RunWith(RobolectricTestRunner.class)
public class DtfeTest extends FsmTestBase {

    @Test
    public void tapSetsLockUnlockAndClearTheRoi() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        Point screen = CameraApp.getInstance().getRawSize();
        // The tap is placed at the centre of the raw screen size, for example 540 by 960 on a 1080
        // by 1920 screen.
        Bundle tap = new Bundle();
        tap.putBoolean("enable", true);
        tap.putFloat("x", screen.x / 2f);
        tap.putFloat("y", screen.y / 2f);

        mFsm.handleUIEvent(new Event(Event.ACTION.DTFE_ENABLE, tap));
        runUntil(States.IDLE);
        assertTrue(mEntered.contains(States.DTFE_ENABLE_ROI_ASSIGN_AREAS));
        assertNotNull(settings.getFocusAreasSetting().getValue());

        mFsm.handleUIEvent(new Event(Event.ACTION.DTFE_LOCK));
        // The lock is polled for rather than asserted. The test then also waits for IDLE, so both
        // the setting and the state have settled before unlocking.
        runUntil("the ROI locked", () -> settings.getRoiLockSetting().getValue());
        runUntil(States.IDLE);

        mFsm.handleUIEvent(new Event(Event.ACTION.DTFE_UNLOCK));
        runUntil(States.IDLE);
        assertFalse(settings.getRoiLockSetting().getValue());
        // Unlocking keeps the focus areas; only the disable step below clears them.
        assertNotNull(settings.getFocusAreasSetting().getValue());

        Bundle clear = new Bundle();
        clear.putBoolean("enable", false);
        mFsm.handleUIEvent(new Event(Event.ACTION.DTFE_DISABLE, clear));
        runUntil(States.IDLE);
        // Disabling the ROI goes through the face detection restart before returning to IDLE.
        assertTrue(mEntered.contains(States.DTFE_DISABLE_ROI_START_FACE_DETECT));
        assertNull(settings.getFocusAreasSetting().getValue());
    }
}
