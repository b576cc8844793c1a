/*
 * Base for frame detectors that run recognition work on executor threads. initialize prepares the
 * subclass and an executor with one thread by default. processFrame checks out a shared frame
 * buffer and submits the subclass's runnable when the subclass's throttle allows. cleanup cancels
 * the current job, releases subclass resources and shuts the executor down. Calls are expected in
 * the order initialize, then processFrame any number of times, then cleanup; a frame offered
 * before initialize or after cleanup is refused. Merged results arrive through onMergedResult and
 * are kept as the last result for subclasses.
 */
package com.motorola.camera.detector;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.runnables.DetectorRunnable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class Detector implements OnMergeCallback {
    protected static final int AVOID_BIGCORE_PRIORITY = 2;

    // Detector types
    public static final int TYPE_ALL = -1;
    public static final int TYPE_BARCODE_QR_ZXING = 1;
    public static final int TYPE_BCR_MITAVIK = 2;

    // Constant list.
    public static final List<Integer> mDetectorTypeList;
    static
    {
        List<Integer> list = new ArrayList<Integer>();
        list.add(TYPE_BARCODE_QR_ZXING);
        list.add(TYPE_BCR_MITAVIK);
        // TYPE_ALL is not in this read-only list, which holds only the concrete detector types.
        mDetectorTypeList = Collections.unmodifiableList(list);
    }

    public static interface OnDetectionCompleteCallback {
        public void onDetectionComplete(int detectorId, Tidbit tidbit);
    }

    protected ExecutorService mExecutor;
    protected Handler mHandler;

    protected MergedResult mlastResult;

    protected Future mCurrentJob;

    protected final int mDetectorId;
    protected boolean mInitialized;
    protected long mLastScanTime;
    protected long mStartTime;
    // This is the scan rate in milliseconds for each time frame.
    // The 1st parameter is the time in seconds when the scan rate
    // is active.
    protected int[][] mScanRateMap = {{0, 800}, {20, 5000}};

    public Detector(Handler handler, int detectorId) {
        mHandler = handler;
        mDetectorId = detectorId;
        mInitialized = false;
        mExecutor =  Executors.newFixedThreadPool(getPoolSize(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, getThreadName());
                // Priority 2 is below Thread.NORM_PRIORITY, so detector threads run below normal
                // priority.
                t.setPriority(AVOID_BIGCORE_PRIORITY);
                return t;
            }
        });
    }

    public synchronized void onMergedResult(MergedResult result) {
        mlastResult = result;
    }

    public int getDetectorId() {
        return mDetectorId;
    }

    public final void initialize() {
        // The scan-rate clock restarts on each call, even when the detector is already
        // initialized.
        mStartTime = SystemClock.uptimeMillis();
        mLastScanTime = mStartTime;
        long startTime = 0;
        if (Util.VERBOSE) {
            startTime = SystemClock.uptimeMillis();
        }
        if (!mInitialized) {
            // An executor shut down by cleanup is replaced, with the same thread factory.
            if (mExecutor.isShutdown()) {
                // The cast holds because newFixedThreadPool returns a ThreadPoolExecutor. Reusing
                // its factory keeps the thread name and priority.
                mExecutor = Executors.newFixedThreadPool(getPoolSize(),
                        ((ThreadPoolExecutor) mExecutor).getThreadFactory());
            }
            boolean status = doInitialization();
            Runnable initializeRunnable = getInitializationRunnable();
            if (initializeRunnable != null) {
                // When a subclass supplies an initialization runnable, it runs synchronously here,
                // and the detector counts as initialized whatever doInitialization returned.
                initializeRunnable.run();
                mInitialized = true;
            } else {
                mInitialized = status;
            }
        }
        if (Util.VERBOSE) {
            Log.v(getTag(), "init complete: " + (SystemClock.uptimeMillis() - startTime) + "ms");
        }
    }

    public final void cleanup() {
        long startTime = 0;
        if (Util.VERBOSE) {
            startTime = SystemClock.uptimeMillis();
        }
        if (mInitialized) {
            // The running job is interrupted before the subclass releases its resources. A later
            // initialize replaces the shut-down executor.
            cancelProcessing();
            doCleanup();
            mExecutor.shutdown();
            mInitialized = false;
        }
        if (Util.VERBOSE) {
            Log.v(getTag(), "cleanup complete: " + (SystemClock.uptimeMillis() - startTime) + "ms");
        }
    }

    public void cancelProcessing() {
        if (mCurrentJob !=null) {
            // Only the most recently submitted job is tracked. cancel(true) interrupts it if it is
            // running.
            mCurrentJob.cancel(true);
        }
    }

    protected boolean doInitialization() {
        return false;
    }

    protected void doCleanup() {
    }

    public Runnable getInitializationRunnable() {
        // null means we should skip initialization runnable mechanism.
        return null;
    }

    public final boolean processFrame(DetectorFrameHolder holder, int bufferIndex,
            ScanningEngine.FrameInfo frameinfo, OnDetectionCompleteCallback callback) {
        if (!mInitialized) {
            if (Util.DEBUG) {
                Log.d(getTag(), "not initialized");
            }
            return false;
        }
        if (!shouldProcessFrame()) {
            return false;
        }

        // The frame's checkout count goes up here, and an index outside the holder gives a null
        // buffer. On success the buffer is still checked out when this method returns.
        ByteBuffer frameBuffer = holder.checkout(bufferIndex);
        mLastScanTime = SystemClock.uptimeMillis();
        try {
            mCurrentJob = mExecutor.submit(getDetectorRunnable(bufferIndex, frameBuffer,
                    frameinfo, callback));
        } catch (RejectedExecutionException e) {
            // Set the unused frame buffer available again
            if (Util.DEBUG) {
                Log.d(getTag(), "Executor not allowing any more.", e);
            }

            // On rejection, as after the executor is shut down, the buffer is returned so the
            // holder can report it available.
            holder.checkIn(bufferIndex);
            return false;
        }
        return true;
    }

    protected int getPoolSize() {
        return 1;
    }

    /**
     * Check the scan rate map and determine whether we should
     * schedule anymore scanning tasks.
     * @param scans scan rate map
     * @return true if enough time has passed since the last scan.
     */
    protected boolean scanRateOk(int[][] scans) {
        long time = SystemClock.uptimeMillis();
        final int size = scans.length;
        for (int i = size - 1; i >= 0; i--) {
            // A row applies once elapsed time strictly exceeds its start. At 25 s elapsed the 20 s
            // row applies, so true needs 5000 ms since the last scan. At zero elapsed no row
            // matches and false is returned.
            if (time - mStartTime > scans[i][0] * 1000) {
                // we're on the right row. is it fast enough?
                return (time - mLastScanTime < scans[i][1]) ? false : true;
            }
        }
        return false;
    }

    protected abstract DetectorRunnable getDetectorRunnable(int bufferIndex,
            ByteBuffer frameBuffer, ScanningEngine.FrameInfo frameinfo, OnDetectionCompleteCallback callback);

    protected abstract String getTag();

    protected abstract String getThreadName();

    protected abstract boolean shouldProcessFrame();
}
