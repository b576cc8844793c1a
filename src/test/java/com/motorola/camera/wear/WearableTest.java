/*
 * Checks how watch messages are handled. A capture request becomes one MEDIA_CONTROL_TAKE_PICTURE
 * event with a 3000 ms timer aimed at the screen centre. An unknown path produces nothing. A timer
 * cancel becomes CANCEL_CAPTURE. A listener records every dispatched event so the test can read
 * them in order.
 */
package com.motorola.camera.wear;

import static com.motorola.camera.WearMessages.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WearableTest {
    private final List<Event> mEvents = new ArrayList<Event>();

    /**
     * Records each dispatched event and reports it as handled; activity launches and permission
     * checks are ignored.
     */
    private final EventListener mCamera = new EventListener() {
        @Override
        public boolean dispatchEvent(Event event) {
            mEvents.add(event);
            return true;
        }

        @Override
        public void startActivity(Util.ActivityLaunchRequestInfo info) {
        }

        @Override
        public void checkPermission(int mode) {
        }
    };

    @Test
    public void watchCaptureRequestTakesAPictureInTheCenter() {
        Wearable wearable = new Wearable(mCamera);
        wearable.start(CameraApp.getInstance());

        wearable.onMessageReceived(message(Wearable.PATH_CAPTURE, null));
        wearable.onMessageReceived(message("/unknown", null));
        // The main looper is idled before counting, so any events posted to it have been
        // dispatched.
        shadowOf(Looper.getMainLooper()).idle();

        // Two messages give one event, because the unknown path adds none.
        assertEquals(1, mEvents.size());
        Event event = mEvents.get(0);
        assertEquals(Event.ACTION.MEDIA_CONTROL_TAKE_PICTURE, event.getAction());
        Bundle data = (Bundle) event.getData();
        assertEquals(Event.TriggerType.WEARABLE, data.getSerializable("capture_trigger"));
        assertEquals(3000, data.getInt(Wearable.EXTRA_TIMER));
        Point display = CameraApp.getInstance().getDisplaySize();
        // The location is half the display size on each axis, divided as integers before the
        // conversion to float: 1080 by 1920 gives (540, 960).
        assertEquals(new PointF(display.x / 2, display.y / 2), data.getParcelable("location"));
        // Play services are absent: the accept reply is not sent, as the client is not connected
        assertFalse(GoogleServicesClient.getInstance(CameraApp.getInstance()).isConnected());

        wearable.onMessageReceived(message(Wearable.PATH_TIMER_CANCEL, null));
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel is the second event recorded, after the capture.
        assertEquals(Event.ACTION.CANCEL_CAPTURE, mEvents.get(1).getAction());
        wearable.stop(CameraApp.getInstance());
    }
}
