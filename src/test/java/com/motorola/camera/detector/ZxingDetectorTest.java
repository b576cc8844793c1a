/*
 * Each test draws a code into an NV21 preview buffer and hands it to a ZxingDetector through a
 * DetectorFrameHolder. It then waits for the detector's background job and runs the main looper,
 * so results reach ScanningEngine, whose callback collects them in mTidbits. A code becomes a
 * tidbit only after two matching frames: the first is kept in mlastResult, a second identical one
 * is reported, and a different code drops the stored result. The restart test checks that cleanup
 * and initialize during a running scan leave the detector able to scan again.
 */
package com.motorola.camera.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.Url;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Preview frames holding a QR code drawn by zxing's writer, scanned by ZxingDetector and reported
 * through ScanningEngine.
 */
@RunWith(RobolectricTestRunner.class)
public class ZxingDetectorTest {
    private static final int W = 320;
    private static final int H = 240;

    /**
     * Filled by the engine callback registered in setUp, and read by the tests only after the main
     * looper has run.
     */
    private final List<Tidbit> mTidbits = new ArrayList<Tidbit>();
    private final ScanningEngine.DetectorCallback mEngineCallback =
            new ScanningEngine.DetectorCallback() {
                @Override
                public void onNewTidbit(Tidbit tidbit) {
                    mTidbits.add(tidbit);
                }
            };
    private ZxingDetector mDetector;
    private DetectorFrameHolder mHolder;

    @Before
    public void setUp() {
        ScanningEngine.getInstance().addCallback(mEngineCallback);
        mDetector = new ZxingDetector(new Handler(Looper.getMainLooper()), 1);
        mDetector.initialize();
        mHolder = new DetectorFrameHolder();
        // One buffer of 320 * 240 * 3 / 2 = 115200 NV21 bytes plus 32 more. The chroma fill in
        // scan runs to the end of the buffer, so the extra bytes are grey as well.
        mHolder.setDetectors(Collections.<Detector>singletonList(mDetector), W * H * 3 / 2 + 32);
    }

    /** Draws the code (or nothing) into the frame buffer and lets the detector scan it. */
    private void scan(String text) throws Exception {
        // A 200 by 200 QR matrix placed at (60, 20) ends at x 259 and y 219, inside the 320 by 240
        // frame. A null text draws an empty white frame.
        scan(text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200),
                false);
    }

    /** Draws the code at (60, 20), turned a quarter (its x along the frame's y) if asked, and scans. */
    private void scan(BitMatrix code, boolean turned) throws Exception {
        // checkout gives access to the backing array. Position 0 is checked straight back in, so
        // it is checked in when processFrame is called, and the completion callback checks it in
        // again after the scan.
        byte[] frame = mHolder.checkout(0).array();
        mHolder.checkIn(0);
        // Luma 0xff is white and chroma 128 is neutral, so the frame starts as a blank white
        // image. Each dark module then sets its luma byte to 0.
        Arrays.fill(frame, 0, W * H, (byte) 0xff);
        Arrays.fill(frame, W * H, frame.length, (byte) 128);
        if (code != null) {
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Turned, module (x, y) lands at frame column y + 60 and row x + 20. For
                        // example, a 160-wide code spans rows 20 to 179.
                        frame[turned ? (x + 20) * W + y + 60 : (y + 20) * W + x + 60] = 0;
                    }
                }
            }
        }
        // Moves Robolectric's clock a second forward before each frame, so successive frames are a
        // second apart on the clock the detector sees.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // processFrame has to accept the frame. The callback forwards any tidbit to the engine and
        // returns the buffer to the holder.
        assertTrue(mDetector.processFrame(mHolder, 0, new ScanningEngine.FrameInfo(
                new PreviewSize(W, H), ImageFormat.NV21, 12, false, 0, 90, 0),
                new Detector.OnDetectionCompleteCallback() {
                    @Override
                    public void onDetectionComplete(int position, Tidbit tidbit) {
                        if (tidbit != null) {
                            ScanningEngine.objecteDetected(tidbit);
                        }
                        mHolder.checkIn(position);
                    }
                }));
        // Blocks for at most ten seconds until the background scan ends. Idling the main looper
        // then runs what the detector posted to its Handler, so results are delivered before the
        // caller asserts.
        mDetector.mCurrentJob.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void urlCodeSeenTwiceGivesTidbitThatOpensBrowser() throws Exception {
        String url = "http://www.example.com/menu";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // The view intent now resolves to this browser entry, so the tidbit can get a web action
        // that opens the URL.
        shadowOf(CameraApp.getInstance().getPackageManager()).addResolveInfoForIntent(view, browser);

        // the first sighting only becomes the merged result
        scan(url);
        assertTrue(mTidbits.isEmpty());
        // The stored result is zxing's Result, and its text is the URL encoded above.
        assertEquals(url, ((com.google.zxing.Result) mDetector.mlastResult.mResult).getText());

        scan(url);
        assertEquals(1, mTidbits.size());
        Tidbit tidbit = mTidbits.get(0);
        assertEquals(Tidbit.SOURCE_2D_CODE, tidbit.mSource);
        assertEquals(url, ((Url) tidbit.mData).url);
        // A tidbit from a code carries a crop of the image around the code.
        assertTrue(tidbit.isImageCropped());
        TidbitAction web = tidbit.getAllActions().get(0);
        assertEquals(TidbitAction.Resource.WEB, web.mResource);
        Intent intent = ((IntentAction) web).getData();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    @Test
    public void codeFoundOnlyTurnedIsCroppedWhereItLies() throws Exception {
        // bars across the frame: the reader finds the code only in the rotated copy
        BitMatrix code = new Code128Writer().encode("A1", BarcodeFormat.CODE_128, 160, 60);
        // Both frames show the same code, so the second one produces the single tidbit.
        scan(code, true);
        scan(code, true);

        assertEquals(1, mTidbits.size());
        Rect crop = mTidbits.get(0).getImageRect();
        // the crop is centred on the code, which runs down the frame from y = 20
        assertTrue(crop.toString(), Math.abs(crop.centerY() - (20 + code.getWidth() / 2)) < 10);
        // Across the frame the crop only has to overlap the columns from 60 to 60 plus the code's
        // height.
        assertTrue(crop.toString(), crop.left < 60 + code.getHeight() && crop.right > 60);
    }

    @Test
    public void frameWithoutCodeGivesNoTidbit() throws Exception {
        scan(null);
        scan(null);
        assertTrue(mTidbits.isEmpty());
        // With no code found, nothing is kept to merge with the next frame.
        assertNull(mDetector.mlastResult);
    }

    @Test
    public void differentCodeOnNextFrameDropsMergedResult() throws Exception {
        scan("first code");
        // The second frame's text differs, so nothing is reported and the first result is dropped
        // rather than replaced.
        scan("second code");
        assertTrue(mTidbits.isEmpty());
        assertNull(mDetector.mlastResult);
    }

    @Test
    public void detectorStoppedWhileScanningScansAgainOnceInitialized() throws Exception {
        // the scanner stops and starts again while a frame is still being scanned
        final Object restart = new Object();
        // Counted down once the callback is entered, which proves the callback is still running
        // when the detector restarts.
        final CountDownLatch scanning = new CountDownLatch(1);
        // The executor in use before the restart, which is expected to terminate after cleanup.
        ExecutorService stopped = mDetector.mExecutor;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        synchronized (restart) {
            assertTrue(mDetector.processFrame(mHolder, 0, new ScanningEngine.FrameInfo(
                    new PreviewSize(W, H), ImageFormat.NV21, 12, false, 0, 90, 0),
                    (position, tidbit) -> {
                        scanning.countDown();
                        synchronized (restart) {
                            mHolder.checkIn(position);
                        }
                    }));
            // Waits for the callback to start; the callback then waits on restart, which this
            // thread still holds.
            assertTrue(scanning.await(10, TimeUnit.SECONDS));
            mDetector.cleanup();
            mDetector.initialize();
        }
        // Leaving the synchronized block lets the callback finish, after which the old executor
        // has to stop within ten seconds.
        assertTrue(stopped.awaitTermination(10, TimeUnit.SECONDS));

        // A full scan after the restart must still store the decoded text, which shows the new
        // setup works.
        scan("http://www.example.com/menu");
        assertEquals("http://www.example.com/menu",
                ((com.google.zxing.Result) mDetector.mlastResult.mResult).getText());
    }
}
