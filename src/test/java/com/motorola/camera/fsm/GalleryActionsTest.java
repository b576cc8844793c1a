package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.motorola.camera.Event;
import com.motorola.camera.fsm.actions.GalleryActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Gallery: dragging the gallery tab left and launching opens the gallery with the count of
 * pictures still being saved; coming back cleans up and returns to IDLE.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActionsTest extends FsmTestBase {

    @Test
    public void dragLaunchAndReturn() {
        Bundle drag = new Bundle();
        drag.putInt("direction", Event.DragDirection.LEFT.ordinal());
        mFsm.handleUIEvent(new Event(Event.ACTION.DRAG_HORIZONTAL, drag));
        assertEquals(States.DRAG_GALLERY, mFsm.getCurrentState());
        mFsm.handleUIEvent(new Event(Event.ACTION.DRAG_HORIZONTAL, drag));
        assertEquals(States.DRAG_GALLERY, mFsm.getCurrentState());

        mFsm.handleUIEvent(new Event(Event.ACTION.LAUNCH_GALLERY));
        assertEquals(States.GALLERY, mFsm.getCurrentState());
        assertNotNull(((Bundle) States.GALLERY.getStateData()).get(GalleryActions.OUTSTANDING_QUEUE_SIZE));

        mFsm.handleUIEvent(new Event(Event.ACTION.LAUNCH_GALLERY_COMPLETE));
        runUntil(States.IDLE);
    }
}
