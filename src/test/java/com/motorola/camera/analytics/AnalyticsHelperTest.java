/*
 * Drives the analytics helper through the state entries of one camera session and checks the
 * check-in event it publishes when the session closes. The event is written asynchronously, so
 * published polls the inserts recorded by Robolectric's content resolver until one for the
 * check-in URI carries the expected event name.
 */
package com.motorola.camera.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.States;
import com.motorola.checkinwrapper.CheckinEventWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

    /** Waits for the analytics thread to publish the check-in event with the given name. */
    private static ContentValues published(String eventName) throws InterruptedException {
        // Robolectric records each insert made through the app's resolver. The loop rescans the
        // whole list on each pass for up to 5000 ms, sleeping 20 ms between passes.
        ShadowContentResolver resolver = shadowOf(CameraApp.getInstance().getContentResolver());
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
                if (CheckinEventWrapper.CONTENT_URI.equals(insert.getUri())
                        && eventName.equals(insert.getContentValues().getAsString(
                                CheckinEventWrapper.EVENT))) {
                    return insert.getContentValues();
                }
            }
            Thread.sleep(20);
        }
        // Returning null on timeout lets the caller's assertNotNull report that the event never
        // arrived.
        return null;
    }

    @Test
    public void captureSessionIsCheckedInOnClose() throws Exception {
        AnalyticsHelper analytics = CameraApp.getInstance().getAnalytics();
        // The states are opening, cleanup after a still capture, and the debug UI. The closing
        // event reports them as a taken picture and one debug UI visit.
        analytics.onCameraStateEntry(States.INIT_OPEN_CAMERA);
        analytics.onCameraStateEntry(States.SS_POSTCAPTURE_CLEANUP);
        analytics.onCameraStateEntry(States.DEBUG_UI);

        Bundle close = new Bundle();
        close.putString(UserExitAppEvent.EXITTYPE, UserExitAppEvent.APP_EXIT_TYPE.BACK.toString());
        close.putInt("OUTSTANDING_QUEUE_SIZE", 2);
        // The exit type and queue size are attached to the CLOSE state before it is entered, so
        // the closing event can carry them.
        States.CLOSE.setStateData(close);
        analytics.onCameraStateEntry(States.CLOSE);

        ContentValues event = published(AnalyticsService.EventType.USER_EXITED_APP.name());
        assertNotNull(event);
        // ContentValues hands back stored values as strings, so the flag and the counts below are
        // compared as text, for example the queue size 2 as "2".
        assertEquals("MOT_CAMERA_STATS", event.getAsString(CheckinEventWrapper.TAG));
        assertEquals("true", event.getAsString(UserExitAppEvent.PICTAKEN));
        assertEquals("1", event.getAsString(UserExitAppEvent.DEBUGUI_ACCESSED));
        assertEquals("BACK", event.getAsString(UserExitAppEvent.EXITTYPE));
        assertEquals("2", event.getAsString(UserExitAppEvent.OUTSTANDING_QUEUE_SIZE));
    }
}
