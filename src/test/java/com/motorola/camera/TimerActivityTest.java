/*
 * Robolectric test of the wear timer screen. Messages built by WearMessages.message are passed
 * straight to onMessageReceived, and the main looper is idled after each one so the work the
 * screen posts runs before the checks. A timer update swaps the shutter for the countdown text,
 * and a capture denial finishes the screen with the not-allowed result.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.motorola.camera.WearMessages.message;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    @Test
    public void countdownShowsThePhoneTimerAndDenialFinishes() {
        ActivityController<TimerActivity> controller =
                Robolectric.buildActivity(TimerActivity.class).setup();
        TimerActivity activity = controller.get();
        // Play services are absent: the capture request waits for a connection that never comes
        assertFalse(GoogleServicesClient.getInstance(activity).isConnected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shutter).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.timer).getVisibility());

        DataMap timer = new DataMap();
        // The timer value travels as an int in a DataMap serialized to bytes, which is the form a
        // wear message carries.
        timer.putInt(WearMsgService.EXTRA_TIMER, 2);
        activity.onMessageReceived(message(WearMsgService.PATH_TIMER_UPDATE, timer.toByteArray()));
        shadowOf(Looper.getMainLooper()).idle();
        TextView timerView = (TextView) activity.findViewById(R.id.timer);
        assertEquals("2", timerView.getText().toString());
        assertEquals(View.VISIBLE, timerView.getVisibility());
        // While the countdown shows, the shutter is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.shutter).getVisibility());

        // A denial carries no payload, so its data is null.
        activity.onMessageReceived(message(WearMsgService.PATH_CAPTURE_DENIED, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(CaptureActivity.RESULT_CAPTURE_NOT_ALLOWED, shadowOf(activity).getResultCode());
    }
}
