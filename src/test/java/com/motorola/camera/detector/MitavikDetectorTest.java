/*
 * Checks that a MitavikDetector whose engine fails to initialise stays marked uninitialised and
 * leaves no engine instance. It must also turn down a frame, and the frame holder must still have
 * a free buffer afterwards.
 */
package com.motorola.camera.detector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Looper;

import com.mitavik.mobile.ocr4.Engine;
import com.motorola.camera.PreviewSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Business card recognition asks the OCR engine for its licence, which is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MitavikDetectorTest {

    @Test
    public void recognitionStopsAtRefusedLicence() {
        MitavikDetector detector = new MitavikDetector(new Handler(Looper.getMainLooper()), 2);
        detector.initialize();

        assertFalse(detector.mInitialized);
        assertNull(Engine.getInstance());
        DetectorFrameHolder holder = new DetectorFrameHolder();
        // 640 * 480 * 3 / 2 = 460800 bytes, the size of one NV21 frame at that preview size.
        holder.setDetectors(Collections.<Detector>singletonList(detector), 640 * 480 * 3 / 2);
        assertFalse(detector.processFrame(holder, 0, new ScanningEngine.FrameInfo(
                new PreviewSize(640, 480), ImageFormat.NV21, 12, false, 0, 90, 0), null));
        // A negative index would mean no buffer is free, so the refused frame must not keep one
        // checked out.
        assertFalse(holder.getAvailableBuffer() < 0);
    }
}
