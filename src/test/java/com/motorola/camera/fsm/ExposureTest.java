package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Point;
import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Exposure: dragging the exposure ring meters on the touched area with the flash off; leaving
 * restores the flash and returns to IDLE.
 */
@RunWith(RobolectricTestRunner.class)
public class ExposureTest extends FsmTestBase {

    @Test
    public void exposureRoiAndExit() {
        String flash = CameraApp.getInstance().getSettings().getFlashSetting().getValue();
        Point screen = CameraApp.getInstance().getRawSize();
        Bundle roi = new Bundle();
        roi.putBoolean("enable", true);
        roi.putFloat("x", screen.x / 2f);
        roi.putFloat("y", screen.y / 2f);

        // A tap first sets the touch ROI; the exposure states then run once each, not once per
        // loaded actions class.
        mFsm.handleUIEvent(new Event(Event.ACTION.DTFE_ENABLE, roi));
        runUntil(States.IDLE);

        mFsm.handleUIEvent(new Event(Event.ACTION.EXPOSURE_ROI, roi));
        runUntil(States.EXPOSURE_IDLE);
        assertEquals("off", CameraApp.getInstance().getSettings().getFlashSetting().getValue());
        assertNotNull(CameraApp.getInstance().getSettings().getMeteringAreasSetting().getValue());

        Bundle exit = new Bundle(roi);
        exit.putBoolean("enable", false);
        mFsm.handleUIEvent(new Event(Event.ACTION.EXPOSURE_EXIT, exit));
        runUntil(States.IDLE);
        assertEquals(1, Collections.frequency(mEntered, States.EXPOSURE_START));
        assertEquals(flash, CameraApp.getInstance().getSettings().getFlashSetting().getValue());
    }
}
