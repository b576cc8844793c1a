/*
 * Runs all scanning work on one looper thread. The static entry points only post messages to a
 * single Handler, so the scanning state is changed only on that thread. Frames flow one buffer at
 * a time: requestFrameForAvailableBuffer checks a buffer out of DetectorFrameHolder and gives it
 * to CameraService. The filled frame comes back through onEventCallback as PROCESS_FRAME, and
 * sendFrameToDetectors passes it to each detector and checks the buffer back in. Each detector's
 * DETECTOR_FINISHED then checks in by detector id and asks for the next frame. initialize should
 * run before enableScanning(true), because startScanning sizes the holder's buffers for the
 * current detector list.
 */
package com.motorola.camera.detector;

import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.device.listeners.CAFMovementCallbackListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Main handler thread for scanning detectors
 */
public class ScanningHandlerThread extends HandlerThread implements ByteBufferCallbackListener {
    private static final String TAG = ScanningHandlerThread.class.getSimpleName();
    private static ScanningHandlerThread sInstance;

    private boolean mLensMoving;
    private int mFramePosition;
    private boolean mAcceptFrames;
    private Handler mScanningHandler;
    private List<Detector> mDetectors;
    private ScanningEngine.FrameInfo mFrameInfo;
    private DetectorFrameHolder mFrameHolder;
    private static final int DELAY_FOR_FRAME_REQ = 30;

    private static final int CLEANUP_DETECTORS = 1;
    private static final int DETECTOR_FINISHED = 2;
    private static final int INIT_DETECTORS = 3;
    private static final int LENS_MOVING = 4;
    private static final int PROCESS_FRAME = 5;
    private static final int REQ_FOR_FRAME = 6;
    private static final int START_SCANNING = 7;
    private static final int STOP_SCANNING = 8;
    private static final int DEVICE_ROTATION = 9;

    private ScanningHandlerThread(String name) {
        super(name);
        mDetectors = new ArrayList<Detector>();
        mFrameHolder = new DetectorFrameHolder();
        mFrameInfo = new ScanningEngine.FrameInfo();

        // The thread must be started before getLooper(), which waits until the looper exists.
        // Because the handler is built on that looper, every case below runs on this thread.
        start();

        mScanningHandler = new Handler(getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                case START_SCANNING:
                    startScanning((ScanningEngine.FrameInfo)msg.obj);
                    break;
                case STOP_SCANNING:
                    stopScanning();
                    break;
                case CLEANUP_DETECTORS:
                    cleanupDetectors();
                    break;
                case DETECTOR_FINISHED:
                    // The detector id, not a buffer index, is checked in here. A frame request
                    // follows, since a detector releasing its hold may free a buffer.
                    mFrameHolder.checkIn(((Integer)msg.obj).intValue());
                    requestFrameForAvailableBuffer();
                    break;
                case INIT_DETECTORS:
                    initializeDetectors((Integer)msg.obj);
                    break;
                case LENS_MOVING:
                    lensMoving((Boolean)msg.obj);
                    break;
                case PROCESS_FRAME:
                    sendFrameToDetectors((ByteBuffer)msg.obj);
                    break;
                case REQ_FOR_FRAME:
                    requestFrameForAvailableBuffer();
                    break;
                case DEVICE_ROTATION:
                    // This writes into whatever FrameInfo is current; startScanning later replaces
                    // that object with the caller's.
                    mFrameInfo.mDeviceOrientation = (Integer)msg.obj;
                    break;
                default:
                    break;
                }

                // Returning true marks every message, including unknown codes, as handled.
                return true;
            }

        });
    }

    /**
     * Get singleton instance of ScanningHandlerThread
     * @return instance of ScanningHandlerThread
     */
    synchronized static ScanningHandlerThread getInstance() {
        // Because the method is synchronized, concurrent first callers still create and start only
        // one thread.
        if (sInstance == null) {
            sInstance = new ScanningHandlerThread(TAG);
        }
        return sInstance;
    }

    /**
     * Initialize the detectors selected by the given flags
     */
    static void initialize(int detectorFlags) {
        sendMessage(INIT_DETECTORS, Integer.valueOf(detectorFlags));
    }

    /**
     * Clean up the detectors for scanning on this thread
     */
    static void cleanup() {
        sendMessage(CLEANUP_DETECTORS);
    }

    /**
     * Enable/disable scanning detectors
     * @param enable enable scanning
     * @param frameInfo frame information of the preview
     */
    static void enableScanning(boolean enable, ScanningEngine.FrameInfo frameInfo) {
        if (enable) {
            sendMessage(START_SCANNING, frameInfo);
        } else {
            sendMessage(STOP_SCANNING);
        }
    }

    static void onRotationChanged(int newRotation) {
        sendMessage(DEVICE_ROTATION, Integer.valueOf(newRotation));
    }

    /**
     * Listener for when a detector has finished processing a frame
     */
    private Detector.OnDetectionCompleteCallback mDetectorCallback = new Detector.OnDetectionCompleteCallback() {

        @Override
        public void onDetectionComplete(int id, Tidbit tidbit) {
            if (tidbit != null) {
                // A null tidbit means nothing was found, but DETECTOR_FINISHED is still posted so
                // the detector's claim on the frame holder is released.
                ScanningEngine.objecteDetected(tidbit);
            }
            sendMessage(DETECTOR_FINISHED, Integer.valueOf(id));
        }
    };

    /**
     * Listener for when the lens is not moving or moving
     */
    private CAFMovementCallbackListener mCAFListener = new CAFMovementCallbackListener() {
        @Override
        public void onEventCallback(int event, Boolean moving) {
            sendMessage(LENS_MOVING, moving);
        }
    };

    private static int getPreviewBufferSize(PreviewSize previewSize, int format) {
        int bufferSize = 0;
        if (format == ImageFormat.YV12) {
            // Rows are aligned to 16 bytes
            int yStride = (int) Math.ceil(previewSize.width / 16d) * 16;
            // For example, width 1000 and height 600 give yStride = 63*16 = 1008 and uvStride =
            // ceil(504/16)*16 = 512. That makes 1008*600 + 512*300*2 = 912000 bytes.
            int uvStride = (int) Math.ceil(yStride / 2 / 16d) * 16;
            bufferSize = yStride * previewSize.height + uvStride * previewSize.height / 2 * 2;
        } else {
            // Other formats use the exact bits-per-pixel size plus 32 spare bytes. For example,
            // NV21 at 640x480 with 12 bits per pixel gives 460800 + 32 = 460832.
            bufferSize = (previewSize.height * previewSize.width *
                    ImageFormat.getBitsPerPixel(format)) / 8;
            bufferSize += 32;
        }

        return bufferSize;
    }

    private static void sendMessage(int message) {
        getInstance().mScanningHandler.sendEmptyMessage(message);
    }

    private static void sendMessageDelayed(int message, long delay) {
        getInstance().mScanningHandler.sendEmptyMessageDelayed(message, delay);
    }

    private static void sendMessage(int message, Object data) {
        getInstance().mScanningHandler.sendMessage(getInstance().mScanningHandler.obtainMessage(message, data));
    }

    private void initializeDetectors(int detectorFlags) {
        createDetectors(detectorFlags);
        for(Detector det : mDetectors) {
            det.initialize();
        }
    }

    private void createDetectors(int detectorFlags) {
        // Ids follow the order of the flag checks and start at 1. With only the business-card flag
        // set, MitavikDetector gets id 1.
        int id = 1;

        // Re-initializing first cleans up the existing detectors and the frame holder, so
        // detectors are never added twice.
        if (mDetectors.size() > 0) {
            cleanupDetectors();
        }

        // Flag 1: barcodes
        if ((detectorFlags & Detector.TYPE_BARCODE_QR_ZXING) == Detector.TYPE_BARCODE_QR_ZXING) {
            mDetectors.add(new ZxingDetector(mScanningHandler, id++));
        }

        // Flag 2: business cards
        if ((detectorFlags & Detector.TYPE_BCR_MITAVIK) == Detector.TYPE_BCR_MITAVIK) {
            mDetectors.add(new MitavikDetector(mScanningHandler, id++));
        }

    }

    private void cancelDetectors() {
        for(Detector ctor : mDetectors) {
            ctor.cancelProcessing();
        }
    }

    private boolean requestFrameForAvailableBuffer() {
        // Only one buffer is out with the camera at a time. mFramePosition is -1 when no buffer is
        // checked out.
        if (mFramePosition >= 0) {
            return false;
        }

        int nextFrameAvailable = mFrameHolder.getAvailableBuffer();
        // The method succeeds only while scanning is on and the holder returns a free index of 0
        // or more. Otherwise the caller has to retry later.
        if (mAcceptFrames && nextFrameAvailable >= 0) {
            mFramePosition = nextFrameAvailable;
            CameraService.addCallbackBuffer(mFrameHolder.checkout(mFramePosition).array(), null);
            return true;
        }

        return false;
    }

    private void startScanning(ScanningEngine.FrameInfo frameInfo) {

        if (frameInfo == null) {
            return;
        }

        if (Util.DEBUG) {
            Log.d(TAG, "starting to scan preview frames");
        }

        this.mFrameInfo = frameInfo;
        // The buffer size depends on the preview format, so the holder is set up again each time
        // scanning starts.
        int bufferSize = getPreviewBufferSize(frameInfo.mSize, frameInfo.mFormat);
        mFrameHolder.setDetectors(mDetectors, bufferSize);

        mAcceptFrames = true;
        mLensMoving = false;
        // Resetting to -1 lets the following request check out the first buffer.
        mFramePosition = -1;

        // Start listening for AF status and preview frames
        CameraService.addAutoFocusMoveListener(mCAFListener);
        CameraService.setPreviewCallback(this, false, true, null);
        requestFrameForAvailableBuffer();
    }

    private void stopScanning() {
        mAcceptFrames = false;

        // Frames already queued, and delayed retries, are dropped so nothing is processed after
        // scanning stops.
        mScanningHandler.removeMessages(PROCESS_FRAME);
        mScanningHandler.removeMessages(REQ_FOR_FRAME);

        CameraService.setPreviewCallback(null, false, true, null);
        CameraService.removeAutoFocusMoveListener(mCAFListener);

        // A buffer still out with the camera is returned to the holder so it can be checked out
        // again later.
        if (mFramePosition >= 0) {
            mFrameHolder.checkIn(mFramePosition);
            mFramePosition = -1;
        }

        cancelDetectors();

        if (Util.DEBUG) {
            Log.d(TAG, "stop scanning preview frames");
        }
    }

    private void cleanupDetectors() {
        for (Detector det : mDetectors) {
            det.cleanup();
        }
        mDetectors.clear();
        mFrameHolder.cleanup();
    }

    private void sendFrameToDetectors(ByteBuffer buffer) {
        // While the lens moves, or after stop, the frame is skipped, but its buffer is still
        // checked in below.
        if (mAcceptFrames && !mLensMoving) {
            for(Detector ctor : mDetectors) {
                ctor.processFrame(mFrameHolder, mFramePosition, mFrameInfo,
                        mDetectorCallback);
            }
        }

        mFrameHolder.checkIn(buffer);
        mFramePosition = -1;
        // If no buffer is free because detectors still hold them, a single retry is scheduled 30
        // ms later. The earlier pending retry is removed first so retries don't pile up.
        if (mAcceptFrames && !(requestFrameForAvailableBuffer())) {
            mScanningHandler.removeMessages(REQ_FOR_FRAME);
            sendMessageDelayed(REQ_FOR_FRAME, DELAY_FOR_FRAME_REQ);
        }
    }

    private void lensMoving(boolean moving) {
        if (!moving) {
            // The time the lens settles is stored in the frame info that detectors receive with
            // each frame.
            mFrameInfo.mFocusLockTime = SystemClock.uptimeMillis();
        }
        mLensMoving = moving;
    }

    @Override
    public void onEventCallback(int event, ByteBuffer frame) {
        sendMessage(PROCESS_FRAME, frame);
    }
}
