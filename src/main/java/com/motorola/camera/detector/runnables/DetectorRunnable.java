package com.motorola.camera.detector.runnables;

import android.os.SystemClock;

import com.motorola.camera.analytics.AlwaysAwareData;
import com.motorola.camera.detector.Detector;
import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.detector.results.tidbit.Tidbit;

import java.nio.ByteBuffer;

/**
 * A Runnable that scans, merges and parses an internal video frame and
 * reports the result to an OnDetectionCompleteCallback
 */
public abstract class DetectorRunnable<T> implements Runnable {

    protected final ByteBuffer mFrame;
    protected final ScanningEngine.FrameInfo mFrameInfo;
    protected final Detector.OnDetectionCompleteCallback mCallback;
    protected final int mFramePosition;

    protected long mScanStartTime;
    protected long mScanEndTime;

    private boolean mIsCanceled;

    public abstract T onScan();

    public abstract String getTag();

    public abstract T onMerge(T scanResult);

    public abstract Tidbit onParse(T mergeResult);

    /**
     * Creates a new DetectorRunnable
     *
     * @param framePosition the relative position of the video frame
     * @param frame the video frame to use for detection
     * @param frameInfo the FrameInfo associated with the video frame
     * @param callback a OnDetectionCompleteCallback implementation
     */
    public DetectorRunnable(int framePosition, ByteBuffer frame, ScanningEngine.FrameInfo frameInfo,
                            Detector.OnDetectionCompleteCallback callback) {
        mFramePosition = framePosition;
        mFrame = frame;
        // Works on its own FrameInfo built from the argument, not the caller's instance.
        mFrameInfo = new ScanningEngine.FrameInfo(frameInfo);
        mCallback = callback;

        mScanStartTime = 0L;
        mScanEndTime = 0L;
    }

    /**
     * Returns true if the DetectorRunnable has been canceled
     *
     * @return true if the DetectorRunnable has been canceled
     */
    protected final boolean isCanceled() {
        // Thread.interrupted() clears the flag, so it is set again for other code. Once canceled,
        // this stays true.
        if (!mIsCanceled && Thread.interrupted()) {
            mIsCanceled = true;
            Thread.currentThread().interrupt();
        }

        return mIsCanceled;
    }

    protected final void setScanStartTime() {
        mScanStartTime = SystemClock.uptimeMillis();
    }

    protected final void setScanEndTime() {
        mScanEndTime = SystemClock.uptimeMillis();
    }

    /**
     * Does nothing for a null tidbit. Times are set only after a scan started. For example, a
     * start of 1500 and a focus lock at 1200 give mFocScanTime 300, on the uptime clock, while
     * mDetectionTime uses elapsedRealtime.
     */
    protected void updateCheckinData(Tidbit tidbit, @AlwaysAwareData.SCAN_RESULT int success) {
        if (tidbit == null) {
            return;
        }

        // fill in time data
        if (mScanStartTime != 0) {
            if (mFrameInfo.mFocusLockTime != 0) {
                tidbit.mAlwaysAwareData.mFocScanTime = mScanStartTime - mFrameInfo.mFocusLockTime;
            }
            if (mScanEndTime != 0) {
                tidbit.mAlwaysAwareData.mScanTime = (mScanEndTime - mScanStartTime);
            }
        }
        tidbit.mAlwaysAwareData.mFrntCam = mFrameInfo.mFrontFacingCamera;
        tidbit.mAlwaysAwareData.mScanSuccess = success;
        tidbit.mAlwaysAwareData.mDetectionTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final void run() {
        T scanResult = null;
        T mergeResult = null;
        Tidbit tidbit = null;

        if (!isCanceled()) {
            // Start and end times cover only onScan, not the merge or parse stages.
            setScanStartTime();
            scanResult = onScan();
            setScanEndTime();
        }

        if (!isCanceled()) {
            mergeResult = onMerge(scanResult);
        }

        if (!isCanceled()) {
            tidbit = onParse(mergeResult);
        }

        if (mCallback != null) {
            mCallback.onDetectionComplete(mFramePosition, tidbit);
        }

    }
}
