/*
 * Checks that a single-shot mode whose device throws on every takePicture still sends a message
 * through its context each time it captures. The context is a lambda that records message ids. The
 * device is an anonymous Device subclass that overrides only takePicture.
 */
package com.motorola.camera.modes;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import com.motorola.camera.CameraOperationException;
import com.motorola.camera.Device;
import com.motorola.camera.states.StateModeInterfaceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A single shot whose camera refuses to take the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleShotModeTest {

    @Test
    public void eachFailedCaptureStillReportsCaptureComplete() {
        final List<Integer> messages = new ArrayList<Integer>();
        SingleShotMode mode = new SingleShotMode();
        // Only msgId is kept and arg1, arg2 and obj are dropped, so the asserts can tell which
        // messages were sent but not what they carried.
        mode.mContext = (msgId, arg1, arg2, obj) -> messages.add(msgId);
        // The camera's takePicture throws, as when it is not ready for another shot.
        mode.mDevice = new Device() {
            @Override
            public void takePicture(Camera.ShutterCallback shutterCallback,
                    RawPictureCallback rawPictureCallback,
                    PostViewPictureCallback postViewPictureCallback,
                    JpegPictureCallback jpegPictureCallback) throws CameraOperationException {
                throw new CameraOperationException(new RuntimeException("takePicture failed"));
            }
        };

        // Two captures in a row should give exactly two messages, one per failed capture. The
        // second one being CAPTURE_COMPLETE shows that the first failure did not stop the next
        // capture from reporting completion.
        mode.capture();
        mode.capture();

        assertEquals(2, messages.size());
        assertEquals(StateModeInterfaceData.CAPTURE_COMPLETE, (int) messages.get(1));
    }
}
