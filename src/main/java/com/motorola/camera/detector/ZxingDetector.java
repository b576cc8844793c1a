/*
 * Finds barcodes in camera frames using the ZXing MultiFormatReader. doInitialization builds the
 * reader with a hint listing twelve formats: six product formats, five industrial formats and QR.
 * Each frame is handed to a ZxingDetectorRunnable that shares this reader and the last result.
 * shouldProcessFrame starts a new job only when no job is running. On cleanup the reader reference
 * is dropped and its reset is queued on the executor.
 */
package com.motorola.camera.detector;

import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.motorola.camera.detector.runnables.DetectorRunnable;
import com.motorola.camera.detector.runnables.ZxingDetectorRunnable;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Use Zxing's mobile barcode detection library to detect barcodes in a camera frame.
 *
 */
public class ZxingDetector extends Detector{

    private static final String THREAD_NAME = "aware-barcode";
    private static final String TAG = ZxingDetector.class.getSimpleName();

    /**
     * Reader configured with the supported barcode formats.
     */
    private MultiFormatReader mReader;


    private static final Set<BarcodeFormat> PRODUCT_FORMATS = EnumSet.of(
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED);

    private static final Set<BarcodeFormat> INDUSTRIAL_FORMATS = EnumSet.of(
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128,
            BarcodeFormat.ITF,
            BarcodeFormat.CODABAR);

    public ZxingDetector(Handler handler, int id) {
        super (handler, id);
    }

    private Map<DecodeHintType, Object> getHints() {

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

        // Tell the decoder which barcodes to look for
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getSupportedFormats());

        return hints;
    }

    private Collection<BarcodeFormat> getSupportedFormats() {
        // A fresh EnumSet is built on each call, so the static format sets are never changed.
        Collection<BarcodeFormat> supportedFormats = EnumSet.noneOf(BarcodeFormat.class);

        supportedFormats.addAll(PRODUCT_FORMATS);
        supportedFormats.addAll(INDUSTRIAL_FORMATS);
        supportedFormats.add(BarcodeFormat.QR_CODE);

        return supportedFormats;
    }

    @Override
    protected DetectorRunnable getDetectorRunnable(int position,
            ByteBuffer frameBuffer, ScanningEngine.FrameInfo frameInfo, Detector.OnDetectionCompleteCallback callback) {
        // The runnable gets the reader that exists when it is created. It must therefore be called
        // after doInitialization and before doCleanup clears mReader.
        return new ZxingDetectorRunnable(position, frameBuffer, frameInfo,
                callback, mReader, this, mlastResult);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getThreadName() {
        return THREAD_NAME;
    }

    @Override
    protected boolean shouldProcessFrame() {
        // A new job starts only if there is no current job or it is done. Beyond that, either
        // scanRateOk allows the frame, or a previous result with a non-null mResult exists, which
        // keeps scanning going while a code is being tracked.
        return (!(mCurrentJob != null && !(mCurrentJob.isDone())) &&
                (scanRateOk(mScanRateMap) || (mlastResult != null && mlastResult.mResult != null)));
    }

    @Override
    protected boolean doInitialization() {
        // Setup decoder
        mReader = new MultiFormatReader();
        // Setting hints on the reader limits decoding to the listed formats.
        mReader.setHints(getHints());
        return true;
    }

    @Override
    public void doCleanup() {
        if (mReader != null) {
            // The reset runs on mExecutor after the running job, but mReader is cleared here, so
            // the reset cannot reach a reader that a later doInitialization makes.
            final MultiFormatReader reader = mReader;
            mReader = null;
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    reader.reset();
                }
            });
        }
    }



}
