/*
 * Robolectric test, run with the GL and camera driver shadows, that a single tap on a started
 * camera followed by delivery of a JPEG makes the program insert a check-in row whose event is
 * POST_CAPTURE. The shadow content resolver records each insert, and runUntil keeps the host
 * running until one of those inserts matches.
 */
package com.motorola.camera;

import static org.robolectric.Shadows.shadowOf;

import com.motorola.checkinwrapper.CheckinEventWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/** A still of the started program, once saved, is checked in as POST_CAPTURE. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlesDriver.class, CameraDriver.class})
public class PostCaptureCheckinTest {

    @Test
    public void stillWritesItsPostCaptureCheckin() throws Exception {
        CameraHost host = CapturesTest.start();
        host.controller().dispatchEvent(new Event(Event.ACTION.SINGLE_TAP_UP, CapturesTest.tap()));
        host.deliverPicture(CameraHost.jpeg());
        ShadowContentResolver resolver = shadowOf(host.activity().getContentResolver());
        // Every recorded insert is checked, so inserts to other URIs or with other events do not
        // affect the result.
        host.runUntil("the POST_CAPTURE check-in", () -> resolver.getInsertStatements().stream()
                .anyMatch(insert -> CheckinEventWrapper.CONTENT_URI.equals(insert.getUri())
                        && "POST_CAPTURE".equals(insert.getContentValues().getAsString(
                                CheckinEventWrapper.EVENT))));
    }
}
