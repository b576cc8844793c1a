/*
 * A SCALE event with enable true, the PINCH drag type and a value of 0.7 puts the machine in
 * ZOOM_IDLE. A SCALE event with enable false then ends the zoom through ZOOM_END and back to IDLE.
 * After that, the stored zoom setting must be 2.
 */
package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Zoom: a pinch zooms the camera to its ratio of the zoom range; releasing it writes the zoom and
 * returns to IDLE.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoomActionsTest extends FsmTestBase {

    @Test
    public void pinchZoomsAndReleaseReturnsToIdle() {
        Bundle pinch = new Bundle();
        pinch.putBoolean("enable", true);
        // The drag type travels in the bundle as its enum ordinal.
        pinch.putInt("type", Event.DragType.PINCH.ordinal());
        pinch.putFloat("value", 0.7f);
        mFsm.handleUIEvent(new Event(Event.ACTION.SCALE, pinch));
        runUntil(States.ZOOM_IDLE);

        Bundle release = new Bundle();
        // The release bundle carries only the enable flag, with no type or value.
        release.putBoolean("enable", false);
        mFsm.handleUIEvent(new Event(Event.ACTION.SCALE, release));
        runUntil(States.IDLE);

        assertTrue(mEntered.contains(States.ZOOM_END));
        assertEquals(2, CameraApp.getInstance().getSettings().getZoomSetting().getValue().intValue());
    }
}
