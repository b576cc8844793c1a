/*
 * Runs business-card recognition on one NV21 camera frame and turns the result into a Tidbit, in
 * the scan, merge, parse order that DetectorRunnable.run enforces. Each new card is merged into
 * the card carried over from earlier frames. Each parsed card is handed back through
 * OnMergeCallback so the next runnable can start from it. A tidbit is returned only once a card
 * has been merged at least once, and a failed merge resets the carried card to null.
 */
package com.motorola.camera.detector.runnables;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.mitavik.mobile.ocr4.ImageLoadingFailedException;
import com.mitavik.mobile.ocr4.NV21Image;
import com.mitavik.mobile.ocr4.RecognitionFailedException;
import com.mitavik.mobile.ocr4.RecognitionManager;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.android.camera.Mosaic;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AlwaysAwareData;
import com.motorola.camera.detector.Detector;
import com.motorola.camera.detector.MergedResult;
import com.motorola.camera.detector.MocrBusinessCardExt;
import com.motorola.camera.detector.OnMergeCallback;
import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.detector.results.MitavikResultParser;
import com.motorola.camera.detector.results.tidbit.Tidbit;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class MitavikDetectorRunnable extends DetectorRunnable<MocrBusinessCardExt>
        implements RecognitionManager.RecognitionCallback {

    private static final String TAG = MitavikDetectorRunnable.class.getSimpleName();
    /**
     * The card carried over from earlier frames, taken from the constructor's lastResult; onMerge
     * sets it to null when a merge fails.
     */
    private MocrBusinessCardExt mLastResult;
    private RecognitionManager mRecognitionManager;
    /**
     * Receives the newly parsed card to carry forward, or null to drop the carried card.
     */
    OnMergeCallback mMergeCallback;

    public MitavikDetectorRunnable(int framePosition, ByteBuffer frame,
            ScanningEngine.FrameInfo frameInfo, Detector.OnDetectionCompleteCallback callback,
            RecognitionManager manager,  OnMergeCallback onMergeCallback,
            MergedResult lastResult) {
        super(framePosition, frame, frameInfo, callback);
        mRecognitionManager = manager;
        mMergeCallback = onMergeCallback;

        // With no earlier result, mLastResult stays null and onMerge passes the scan result
        // through unchanged.
        if (lastResult != null) {
            mLastResult = (MocrBusinessCardExt)lastResult.mResult;
        }
    }

    protected Class getDetectorParser() {
        return MitavikResultParser.class;
    }

    @Override
    public MocrBusinessCardExt onScan() {
        MocrBusinessCardExt scanResult = null;
        try {
            MocrBusinessCard businessCard = scanForBusinessCard();
            if (businessCard != null) {
                scanResult = new MocrBusinessCardExt(businessCard);
            }
        } catch (Exception e) {
            if (Util.DEBUG) {
                Log.e(TAG, "failed to scan", e);
            }
        }
        return scanResult;
    }

    @Override
    public MocrBusinessCardExt onMerge(MocrBusinessCardExt scanResult) {
        // First frame of a sequence: nothing to merge with, so the raw scan result goes on to
        // onParse.
        if (mLastResult == null) {
            return scanResult;
        }

        // On success the carried card, now holding the merged data, is what gets parsed.
        if (mLastResult.merge(scanResult)) {
            return mLastResult;
        } else {
            // A failed merge clears the carried card here and in the callback, and returns null so
            // onParse builds no tidbit.
            mLastResult = null;
            mMergeCallback.onMergedResult(null);
            return null;
        }
    }

    @Override
    public Tidbit onParse(MocrBusinessCardExt scanResult) {
        Tidbit tidbit = null;
        try {
            if (scanResult != null) {
                tidbit = MitavikResultParser.createTidbit(scanResult);
                if (tidbit != null) {
                    List<Rect> rects = scanResult.getRects();
                    // Bounding box of all text rects, seeded with the frame size as the minimum
                    // and 0 as the maximum. For a 1280x720 frame with rects (100,50,300,120) and
                    // (200,80,500,200), the box is left 100, top 50, right 500, bottom 200.
                    if (rects.size() > 0) {
                        int left = mFrameInfo.mSize.width;
                        int right = 0;
                        int top = mFrameInfo.mSize.height;
                        int bottom = 0;
                        for (Rect rect : rects) {
                            left = Math.min(left, rect.left);
                            right = Math.max(right, rect.right);
                            top = Math.min(top, rect.top);
                            bottom = Math.max(bottom, rect.bottom);
                        }
                        tidbit.setCroppedImage(getBitmapFromYuv(), new Rect(left, top, right,
                                bottom), mFrameInfo.mDeviceOrientation);
                    } else {
                        tidbit.setImage(getBitmapFromYuv(), mFrameInfo.mDeviceOrientation);
                    }

                    Log.d(TAG, "Update mLastResult to scanResult");
                    // The parsed card is stored through the callback even when no tidbit is
                    // returned, so the next frame can merge into it.
                    mMergeCallback.onMergedResult(new MergedResult<MocrBusinessCardExt>(scanResult));
                    // A card seen on only one frame yields no tidbit; it must match a later frame
                    // at least once before it is reported and timed for check-in.
                    if (scanResult.mTimesMerged > 0) {
                        tidbit.mTimesMerged = scanResult.mTimesMerged;
                        tidbit.setImage(getBitmapFromYuv(), mFrameInfo.mDeviceOrientation);
                        updateCheckinData(tidbit, AlwaysAwareData.SCAN_SUCCESS);
                    } else {
                        tidbit = null;
                    }
                } else {
                    // The parser built no tidbit, so the carried card is dropped.
                    mMergeCallback.onMergedResult(null);
                }
            }
        } catch (Exception e) {
            if (Util.DEBUG) {
                Log.e(TAG, "failed to scan", e);
            }
        }

        return tidbit;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private MocrBusinessCard scanForBusinessCard() {
        MocrBusinessCard businessCard = null;
        // Combined rotation in degrees, wrapped to 0–359, e.g. sensor 90 plus device 270 gives 0.
        int rotation = (mFrameInfo.mSensorOrientation + mFrameInfo.mDeviceOrientation) % 360;

        try {
            NV21Image frame = new NV21Image(mFrame, mFrameInfo.mSize.width, mFrameInfo.mSize.height,
                    rotation);
            // Passes this runnable as the callback, so recognition progress reports go through
            // onRecognitionProgress.
            businessCard = mRecognitionManager.recognizeBusinessCard(frame, this);
        } catch (RecognitionFailedException e) {
            // Recognition failure, I/O failure and image loading failure all end with a null card.
            businessCard = null;
        } catch (IOException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "IO Exception", e);
            }
        } catch (ImageLoadingFailedException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "ImageLoadingFailedException", e);
            }
        }
        return businessCard;
    }

    @Override
    public boolean onRecognitionProgress(int progress, RecognitionManager.RecognitionWarning warning) {
        // Reports the runnable's cancel state, read from the thread's interrupt flag, on every
        // progress update.
        return isCanceled();
    }

    @Override
    public void onRotationTypeDetected(RecognitionManager.RotationType rotationType) {
    }

    @Override
    public void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo layoutInfo) {
    }

    private Bitmap getBitmapFromYuv() {
        Mosaic tidbitMosaic = new Mosaic();
        // Converts the frame's backing array afresh on each call. ByteBuffer.array() needs an
        // array-backed buffer.
        int[] rgb = tidbitMosaic.yuvToRgb(mFrame.array(), mFrameInfo.mSize.width, mFrameInfo.mSize.height);
        try {
            return Bitmap.createBitmap(rgb, mFrameInfo.mSize.width, mFrameInfo.mSize.height,
                    Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "failed to create bitmap", e);
            }
            // A null bitmap is returned when Bitmap.createBitmap rejects the converted pixels.
            return null;
        }
    }
}
