/*
 * Runs mosaic panorama capture from camera preview frames. capture() gives the camera five
 * callback buffers, queues every third frame to a worker thread that feeds MosaicFrameProcessor
 * and hands the buffer back, and turns the processor's progress into degrees posted through
 * mHandler to the PanoramaManager. stopCapture() stops the worker and, unless forStopRecord is
 * set, runs a preview-mosaic task whose success starts a high-resolution save. The processor is
 * initialized in onDeviceConnected() and cleared by cleanup(), cleanupForModeSwitch() or a task
 * callback.
 */
package com.motorola.camera.modes;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.AppSettings;
import com.motorola.camera.DeviceWrapper;
import com.motorola.camera.PanoramaManager;
import com.motorola.camera.Util;
import com.motorola.camera.modes.panorama.ExifInfo;
import com.motorola.camera.modes.panorama.GeneratePreviewTask;
import com.motorola.camera.modes.panorama.MeasureFrames;
import com.motorola.camera.modes.panorama.SaveMosaicTask;
import com.motorola.camera.states.RequestCompletedOrErrorInterface;
import com.motorola.camera.states.StateModeInterfaceData;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MosaicPanoramaMode extends PanoramaMode implements
        SaveMosaicTask.SaveMosaicTaskListener {

    // Tracks whether the native mosaic frame processor has been initialized
    // and still needs to be cleared.
    private boolean mMosaicFrameProcessorInitialized = false;

    private static final String TAG = MosaicPanoramaMode.class.getSimpleName();

    /**
     * Only frames whose counter is a multiple of this are queued: with 3, frames 3, 6 and 9 are
     * processed, while 4, 5, 7 and 8 go straight back to the camera.
     */
    private static final int PROCESS_FRAME_MODULUS = 3;

    private static final int PREFERRED_PREVIEW_WIDTH = 1280;

    private static final int PREFERRED_PREVIEW_HEIGHT = 720;

    private static final boolean PREFERRED_4_3_ASPECT_RATIO = false;

    // Preferred number of high resolution pixels(WxH of 1280x720)
    private static final int PREFERRED_CAPTURE_PIXELS = 921600;

    /**
     * capture() starts this at PROCESS_FRAME_MODULUS, so the first frame delivered after the
     * callback is installed is processed.
     */
    private long mFrameCounter = 0L;

    /**
     * Wall-clock milliseconds at the start of capture(), passed into ExifInfo for the saved
     * mosaic.
     */
    private long mTimeTaken;

    /**
     * Set in onDeviceConnected() from the camera parameters; buffer sizing and processor
     * initialization both read them, so they must be set first.
     */
    private int mPreviewHeight;

    private int mPreviewWidth;

    /**
     * Degrees, read at each capture(); progress and panning rates from the processor are
     * multiplied by these to give degrees for the UI and for the stop check.
     */
    private float mHorizontalViewAngle;

    private float mVerticalViewAngle;

    private MeasureFrames mMeasureFrames;

    /**
     * Carries one camera preview buffer to the worker; a null mData makes FrameProcessor return.
     */
    private class Frame {
        byte[] mData;

        public Frame(byte[] data) {
            mData = data;
        }
    }

    /**
     * Worker loop on mFrameProcessThread: it blocks on the queue, passes each buffer to
     * MosaicFrameProcessor, then hands the same buffer back to the camera; an interrupt while
     * waiting ends it.
     */
    private class FrameProcessor implements Runnable {

        private final BlockingQueue<Frame> mQueue;

        public FrameProcessor(BlockingQueue<Frame> queue) {
            mQueue = queue;
        }

        public void run() {
            if (Util.DEBUG) {
                Log.v(TAG, "FrameProcessor started");
            }
            try {
                while (true) {
                    Frame frame = mQueue.take();
                    if (frame.mData == null) {
                        if (Util.DEBUG) {
                            Log.v(TAG, "FrameProcessor stopped");
                        }
                        return;
                    }
                    MosaicFrameProcessor.getInstance().processFrame(frame.mData);
                    // Handing the buffer back only after processFrame keeps the camera from
                    // refilling it mid-read; without this the camera would run out of buffers and
                    // stop delivering frames.
                    DeviceWrapper.getDevice().addCallbackBuffer(frame.mData);
                }
            } catch (InterruptedException e) {
                Log.i(TAG, "FrameProcessor interrupted");
            }
        }
    }

    private static final int PREVIEW_CALLBACK_BUFFER_COUNT = 5;

    /**
     * Unbounded queue filled by the preview callback and drained by the worker thread;
     * stopCapture() empties it after the worker has stopped.
     */
    private final BlockingQueue<Frame> mFrameQueue = new LinkedBlockingQueue<Frame>();

    /**
     * Non-null only while its task runs; cleanup() checks these to decide who clears the
     * processor, and the task callbacks reset them.
     */
    private SaveMosaicTask mSaveHiResMosaicTask = null;

    private GetPreviewMosaicTask mGetPreviewMosaicTask = null;

    private Thread mFrameProcessThread = null;

    /**
     * Bound to the looper of the thread that constructs the mode, so bundles from
     * sendViewFinderInfo() reach the PanoramaManager on that thread, whatever thread the progress
     * callback ran on.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            mPanoramaManager.viewFinderInfo(msg.getData());
            return true;
        }
    });

    @Override
    public void startInit(RequestCompletedOrErrorInterface listener) {
        if (Util.DEBUG) {
            Log.d(TAG, "startInit");
        }
        super.startInit(listener);
    }

    @Override
    public void capture() {
        if (Util.DEBUG) {
            Log.d(TAG, "capture");
        }

        mHorizontalViewAngle = AppSettings.getInstance().getDeviceParameters()
                .getHorizontalViewAngle();
        mVerticalViewAngle = AppSettings.getInstance().getDeviceParameters()
                .getVerticalViewAngle();

        mTimeTaken = System.currentTimeMillis();

        MosaicFrameProcessor.getInstance().setProgressListener(
                new MosaicFrameProcessor.ProgressListener() {
                    @Override
                    public void onProgress(boolean isFinished,
                            float panningRateX, float panningRateY,
                            float progressX, float progressY) {
                        if (Util.DEBUG) {
                            Log.d(TAG, "onProgress isFinished:" + isFinished
                                    + ", panningRateX:" + panningRateX
                                    + ", panningRateY:" + panningRateY
                                    + ", progressX:" + progressX
                                    + ", progressY:" + progressY);
                        }
                        // Degrees swept so far: for example, progressX 2.5 with a 64-degree
                        // horizontal view angle gives 160, which ends the capture below.
                        float accHorizontalAngle = progressX * mHorizontalViewAngle;
                        float accVerticalAngle = progressY * mVerticalViewAngle;
                        // Absolute values are compared, so panning in either direction counts; on
                        // completion only CAPTURE_COMPLETE is sent, with no viewfinder update for
                        // that report.
                        if (isFinished
                                || Math.abs(accHorizontalAngle) >= 160.0f
                                || Math.abs(accVerticalAngle) >= 160.0f) {
                            notifyClient(StateModeInterfaceData.CAPTURE_COMPLETE, 0, 0, null);
                        } else {
                            // For the UI purposes, the values of
                            // xPanningRate and yPanningRate that are sent along
                            // need to be in degrees.
                            float xPanningRate = panningRateX
                                    * mHorizontalViewAngle;
                            float yPanningRate = panningRateY
                                    * mVerticalViewAngle;
                            sendViewFinderInfo(false, accHorizontalAngle,
                                    accVerticalAngle, xPanningRate,
                                    yPanningRate);
                        }
                    }
                });
        mMeasureFrames = new MeasureFrames();
        mFrameCounter = PROCESS_FRAME_MODULUS;
        // Buffer size comes from the preview size set in onDeviceConnected(), which must have run
        // before capture().
        for (int i = 0; i < PREVIEW_CALLBACK_BUFFER_COUNT; ++i) {
            DeviceWrapper.getDevice().addCallbackBuffer(
                    new byte[getPreviewBufSize()]);
        }
        // The worker is started before the preview callback is installed, so queued frames have a
        // consumer.
        mFrameProcessThread = new Thread(new FrameProcessor(mFrameQueue));
        mFrameProcessThread.start();
        DeviceWrapper.getDevice().setPreviewCallbackWithBuffer(
                new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data,
                            Camera cameraDevice) {
                        // process one shot every 3 frames
                        if (mFrameCounter % PROCESS_FRAME_MODULUS == 0) {
                            mFrameQueue.add(new Frame(data));
                        } else {
                            DeviceWrapper.getDevice().addCallbackBuffer(data);
                        }
                        ++mFrameCounter;

                        mMeasureFrames.measure(TAG);
                    }
                });

        if (Util.DEBUG) {
            Log.d(TAG, "capture end");
        }
        super.capture();
    }

    @Override
    public void stopCapture(boolean forStopRecord) {
        if (Util.DEBUG) {
            Log.d(TAG, "stopCapture aborted:" + forStopRecord);
        }

        // Interrupt comes first so a worker blocked in take() wakes; after the callback and
        // listener are detached, join() waits for the worker to finish any processFrame call
        // before the queue is cleared.
        mFrameProcessThread.interrupt();
        DeviceWrapper.getDevice().setPreviewCallback(null);
        MosaicFrameProcessor.getInstance().setProgressListener(null);
        try {
            mFrameProcessThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mFrameQueue.clear();

        // A normal stop builds the preview mosaic and then saves the full one, with
        // STOP_CAPTURE_COMPLETE sent from those tasks' callbacks; with forStopRecord the
        // viewfinder is told it ended and the base class stops at once.
        if(!forStopRecord){
            getPreviewMosaic();
        } else {
            sendViewFinderInfo(true, 0.0f, 0.0f, 0.0f, 0.0f);
            super.stopCapture(forStopRecord);
        }
    }

    @Override
    public void cleanup() {
        if (Util.DEBUG) {
            Log.d(TAG, "cleanup");
        }
        // While a preview or save task exists, clearing the processor is left to its
        // onCancelled/onFinished callbacks, so the native data is not cleared under it.
        if (mGetPreviewMosaicTask != null) {
            mGetPreviewMosaicTask.cancel(true);
        } else if (mSaveHiResMosaicTask != null) {
            mSaveHiResMosaicTask.cancelProcessing();
        } else {
            clearMosaicFrameProcessorIfNeeded();
        }
        super.cleanup();
    }

    @Override
    public void onDeviceConnected() {
        if (Util.DEBUG) {
            Log.d(TAG, "onDeviceConnected");
        }
        super.onDeviceConnected();
        Camera.Parameters p = AppSettings.getInstance().getDeviceParameters();

        Camera.Size s = p.getPreviewSize();
        mPreviewHeight = s.height;
        mPreviewWidth = s.width;

        // After the first connection the flag skips re-initialization and only reset() runs, until
        // the processor is cleared.
        initMosaicFrameProcessorIfNeeded();
        MosaicFrameProcessor.getInstance().reset();
    }

    public void cleanupForModeSwitch() {
        if (Util.DEBUG) {
            Log.d(TAG, "cleanupForModeSwitch");
        }
        clearMosaicFrameProcessorIfNeeded();
        super.cleanupForModeSwitch();
    }

    /**
     * The flag makes repeat calls from cleanup paths and task callbacks do nothing after the
     * first.
     */
    private void clearMosaicFrameProcessorIfNeeded() {
        if (mMosaicFrameProcessorInitialized) {
            MosaicFrameProcessor.getInstance().clear();
            mMosaicFrameProcessorInitialized = false;
        }
    }

    private void initMosaicFrameProcessorIfNeeded() {
        if (!mMosaicFrameProcessorInitialized) {
            MosaicFrameProcessor.getInstance().initialize(mPreviewWidth,
                    mPreviewHeight, getPreviewBufSize());
            mMosaicFrameProcessorInitialized = true;
        }
    }

    /**
     * isFinished travels under the key "aborted"; stopCapture() sets it true when forStopRecord is
     * set.
     */
    private void sendViewFinderInfo(boolean isFinished,
            float accHorizontalAngle, float accVerticalAngle,
            float xPanningRate, float yPanningRate) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putBoolean("aborted", isFinished);
        bundle.putFloat("progressX", accHorizontalAngle);
        bundle.putFloat("progressY", accVerticalAngle);
        bundle.putFloat("panningRateX", xPanningRate);
        bundle.putFloat("panningRateY", yPanningRate);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Picks the closest size at or below PREFERRED_CAPTURE_PIXELS, keeping to 4:3 when
     * PREFERRED_4_3_ASPECT_RATIO is true; if none qualifies, it repeats the search with no size or
     * ratio limit.
     */
    public static void setupPanoramaParams(Camera.Parameters params) {
        if (Util.DEBUG) {
            Log.v(TAG, "setupPanoramaParams");
        }
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

        // The first time we call findBestPreviewSize() to find a preview size
        // not larger than PREFERRED_CAPTURE_PIXELS.
        Point previewSize = new Point(0, 0);
        boolean fourThree = false;
        if (PREFERRED_4_3_ASPECT_RATIO) {
            fourThree = true;
        }
        boolean result = findBestPreviewSize(previewSizes, fourThree, true,
                previewSize);
        if (!result) {
            // The second time we call findBestPreviewSize(), the size
            // restriction is removed and the closest size is taken.
            fourThree = false;
            result = findBestPreviewSize(previewSizes, fourThree, false,
                    previewSize);
        }

        // Set the preview size
        Log.v(TAG, "preview h = " + previewSize.y + " , w = " + previewSize.x);
        params.setPreviewSize(previewSize.x, previewSize.y);
    }

    /**
     * Find a most suitable preview size based on related properties.
     *
     * @param previewSizes
     *            Candidate preview sizes.
     * @param fourThree
     *            True if a preview size with 4:3 aspect ratio is required.
     * @param smallerThanPreferred
     *            True if a preview size not larger than
     *            PREFERRED_CAPTURE_PIXELS is required.
     * @param out
     *            The preview size found; left untouched if none is found.
     * @return True if a valid preview size is found with given requirements.
     */
    private static boolean findBestPreviewSize(List<Camera.Size> previewSizes,
            boolean fourThree, boolean smallerThanPreferred, Point out) {
        // Example with smallerThanPreferred true and sizes 1920x1080, 1280x720 and 640x480:
        // 1920x1080 gives a negative diff and is skipped, 1280x720 gives 0 and wins, and the
        // 614400 of 640x480 cannot beat it.
        boolean found = false;
        // The diff between the preview size and the optimized size.
        int bestDiff = PREFERRED_CAPTURE_PIXELS;
        for (Camera.Size size : previewSizes) {
            int w = size.width;
            int h = size.height;
            int diff = PREFERRED_CAPTURE_PIXELS - w * h;
            if ((smallerThanPreferred && (diff < 0)) || // Should be smaller
                    (fourThree && (h * 4 != w * 3))) { // Should be 4:3
                continue;
            }
            diff = Math.abs(diff);
            // Only a strictly smaller diff wins, so the first of several equally close sizes is
            // kept; as bestDiff starts at PREFERRED_CAPTURE_PIXELS, a size of 1843200 pixels or
            // more is never chosen.
            if (diff < bestDiff) {
                out.set(w, h);
                bestDiff = diff;
                found = true;
            }
        }
        return found;
    }

    /**
     * Width times height times the format's bits per pixel, over 8, plus 32: for 1280x720 at 12
     * bits, 1280*720*12/8 = 1382400, giving 1382432.
     */
    private int getPreviewBufSize() {
        PixelFormat pixelInfo = new PixelFormat();

        int previewFormat = AppSettings.getInstance()
                .getDeviceParameters().getPreviewFormat();
        PixelFormat.getPixelFormatInfo(previewFormat, pixelInfo);

        return mPreviewWidth * mPreviewHeight * pixelInfo.bitsPerPixel / 8 +
                32;
    }

    /**
     * Runs on the shared pool; the field stays set until onPostExecute or onCancelled, so
     * cleanup() can cancel the task.
     */
    private void getPreviewMosaic() {
        mGetPreviewMosaicTask = new GetPreviewMosaicTask(mPanoramaManager);
        mGetPreviewMosaicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    private class GetPreviewMosaicTask extends GeneratePreviewTask {
        public GetPreviewMosaicTask(PanoramaManager manager) {
            super(manager);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Present the preview mosaic to the user
            super.onPostExecute(result);
            // A null bitmap reports a saving error and ends the stop without a save; the processor
            // is then cleared by a later cleanup().
            if(result != null) {
                // Preview mosaic is ready, now the high resolution mosaic needs
                // to be generated.
                mPanoramaManager.imagePreview(result);
                saveHighResMosaic();
            } else {
                mPanoramaManager.savingError();
                notifyClient(StateModeInterfaceData.STOP_CAPTURE_COMPLETE, 0, 0, null);
            }
            mGetPreviewMosaicTask = null;
        }

        /**
         * Runs instead of onPostExecute when cleanup() cancels the task; since cleanup() skipped
         * clearing in that case, the processor is cleared here.
         */
        public void onCancelled() {
            notifyClient(StateModeInterfaceData.STOP_CAPTURE_COMPLETE, 0, 0, null);
            clearMosaicFrameProcessorIfNeeded();
            mGetPreviewMosaicTask = null;
        }
    }

    /**
     * This mode is the task's listener, so the stop is completed by onCancelled() or onFinished()
     * below.
     */
    private void saveHighResMosaic() {
        mSaveHiResMosaicTask = new SaveMosaicTask(new ExifInfo(mStorageLocation, mCapturedLocation, mCapturedOrientation, mTimeTaken), mPanoramaManager, this);
        mSaveHiResMosaicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    @Override
    public void onCancelled() {
        notifyClient(StateModeInterfaceData.STOP_CAPTURE_COMPLETE, 0, 0, null);
        clearMosaicFrameProcessorIfNeeded();
        mSaveHiResMosaicTask = null;
    }

    /**
     * Clearing here means the next capture relies on onDeviceConnected() to initialize the
     * processor again.
     */
    @Override
    public void onFinished() {
        notifyClient(StateModeInterfaceData.STOP_CAPTURE_COMPLETE, 0, 0, null);
        clearMosaicFrameProcessorIfNeeded();
        mSaveHiResMosaicTask = null;
    }
}
