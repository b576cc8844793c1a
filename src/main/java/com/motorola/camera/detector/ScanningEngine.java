/*
 * Controls background object scanning of camera preview frames, driven by camera state machine
 * transitions, rotation changes and capture queue updates. When a preview start state exits, it
 * works out which detector types the always-aware setting requests and the device supports, and
 * initializes ScanningHandlerThread with that bitmask. Entering IDLE enables scanning and leaving
 * IDLE disables it, but an enable is held back while the capture queue is non-empty and retried
 * once onUpdate reports zero. Detectors report results through objecteDetected, which posts them
 * to the main looper so handleTidbit runs on the UI thread and forwards each one to a weakly held
 * callback.
 */
package com.motorola.camera.detector;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.OrientationEvent;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.device.callables.SetDisplayOrientationCallable;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.AlwaysAwareSetting;
import com.motorola.camera.settings.AlwaysAwareSupported;
import com.motorola.camera.settings.AppSettings;

import java.lang.ref.WeakReference;

public class ScanningEngine implements CameraStateListener, OrientationEvent.OnRotationChangeListener,
        Notifier.Listener {

    private static final String TAG = ScanningEngine.class.getSimpleName();
    public static final boolean DEBUG = false;

    private static ScanningEngine sInstance = null;

    private static final int HANDLE_TIDBIT = 1;

    /**
     * Bound to the main looper, so a HANDLE_TIDBIT message posted from any thread reaches
     * handleTidbit on the UI thread; every message is reported as handled by returning true.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_TIDBIT:
                    handleTidbit((Tidbit)msg.obj);
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Class for holding information about an image frame being processed
     */
    public static class FrameInfo {
        /**
         * Frame description passed to the scanner thread: preview size, pixel format, bits per
         * pixel, camera facing and the two orientations.
         */
        public final PreviewSize mSize;
        public final int mFormat;
        public final int mBpp;

        /** Time in milliseconds since boot, not counting deep sleep */
        public long mFocusLockTime;
        public boolean mFrontFacingCamera;
        public int mSensorOrientation;
        public int mDeviceOrientation;

        public FrameInfo() {
            // Default frame: empty PreviewSize, zero format, bpp, time and orientations,
            // back-facing.
            this(null, 0, 0, false, 0, 0, 0);
        }

        public FrameInfo(PreviewSize size, int format, int bpp, boolean frontFacingCamera,
                long focusLockTime, int sensorOrientation, int deviceOrientation) {
            // A null size becomes an empty PreviewSize, so mSize is never null.
            mSize = size == null ? new PreviewSize() : size;
            mFormat = format;
            mBpp = bpp;
            mFocusLockTime = focusLockTime;
            mFrontFacingCamera = frontFacingCamera;
            mSensorOrientation = sensorOrientation;
            mDeviceOrientation = deviceOrientation;
        }

        public FrameInfo(FrameInfo frameInfo) {
            // Builds a new PreviewSize so the copy does not share the size object with the source.
            mSize = new PreviewSize(frameInfo.mSize.width, frameInfo.mSize.height);
            mBpp = frameInfo.mBpp;
            mFormat = frameInfo.mFormat;
            mFocusLockTime = frameInfo.mFocusLockTime;
            mFrontFacingCamera = frameInfo.mFrontFacingCamera;
            mSensorOrientation = frameInfo.mSensorOrientation;
            mDeviceOrientation = frameInfo.mDeviceOrientation;
        }
    }

    /**
     * Class your activity/fragment must extend in order to use ScanningEngine
     */
    public static abstract class DetectorCallback {
        /**
         * Every hook is an empty default, so subclasses override only the events they care about.
         */
        public void onNewTidbit(Tidbit tidbit) {
        }

        public void onUpdatedTidbit(Tidbit tidbit) {
        }

        public void onObjectDetected() {

        }
    }

    /**
     * Get an instance to the singleton ScanningEngine controller
     * @return {@link ScanningEngine}
     */
    synchronized public static ScanningEngine getInstance() {
        // Lazy creation under the class lock keeps concurrent first calls from building two
        // instances.
        if (sInstance == null)
            sInstance = new ScanningEngine();
        return sInstance;
    }

    /**
     * Key of the last tidbit reported as new; reset to -1 on each enable so the first result
     * afterwards counts as new.
     */
    private int mLastQr;
    /**
     * Latest capture queue size from Notifier; zero means no captures are pending.
     */
    private int mCaptureQueue;
    /**
     * Set when an enable request was deferred because captures were still queued.
     */
    private boolean mWaitingForCaptureQueue;
    /**
     * Set by initialize; false makes enableScanning and onRotationChanged do nothing.
     */
    private boolean mHasDetectors;
    /**
     * Last rotation seen, used as the device orientation of the next FrameInfo.
     */
    private int mOrientation;

    /**
     * Weak reference so the engine singleton does not keep the host activity or fragment alive;
     * starts empty.
     */
    private WeakReference<DetectorCallback> mCallback = new WeakReference<DetectorCallback>(null);

    // Private constructor for the singleton
    private ScanningEngine() {
    }

    /**
     * Start/Stop scanning for objects
     */
    public void enableScanning(boolean enable) {
        // don't try to enable scanning if no scanners are configured
        if (!mHasDetectors)
            return;

        // Example: with two captures queued the request is remembered and dropped; when onUpdate
        // later reports 0 it calls enableScanning(true) again.
        if (enable && mCaptureQueue != 0) {
            if (DEBUG)
                Log.d(TAG,"Waiting for capture queue to be empty before enabling scanning");
            mWaitingForCaptureQueue = true;
            return;
        }

        // A disable, or an enable that gets past the queue check, clears the pending flag so a
        // later queue drain does not re-enable on its own.
        if ((enable && mWaitingForCaptureQueue) || !enable)
            mWaitingForCaptureQueue = false;

        AppSettings settings = CameraApp.getInstance().getSettings();
        int alwaysAware = settings.getAlwaysAwareSetting().getValue().intValue();
        // 0 means always aware is disabled
        boolean enabled = (alwaysAware != AlwaysAwareSetting.NONE_VALUE);

        // The feature limiter can veto scanning even when the setting turns it on.
        enabled = enabled & !FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.ALWAYS_AWARE);
        int facing = settings.getCameraFacingSetting().getValue().intValue();
        boolean frontFacing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Get the display orientation we will be using on the camera HAL
        int displayOrientation = SetDisplayOrientationCallable
                .getDisplayOrientation(CameraApp.getInstance().getCameraInfo(facing));

        // Any request that is not both asked for and allowed stops the scanner thread, so enabling
        // while always aware is off also disables.
        if (enable && enabled) {
            mLastQr = -1;
            int format = settings.getPreviewFormatSetting().getValue().intValue();
            if (DEBUG)
                Log.d(TAG, "Enabling scanner format: " + format);
            // Focus lock time is stamped now with uptimeMillis; the HAL display orientation fills
            // the sensor orientation slot and the cached rotation fills the device orientation.
            ScanningHandlerThread.enableScanning(true, new FrameInfo(settings
                    .getPreviewSizeSetting().getValue(), format, ImageFormat.getBitsPerPixel(format),
                    frontFacing, SystemClock.uptimeMillis(), displayOrientation, mOrientation));
        } else {
            if (DEBUG)
                Log.d(TAG, "Disabling scanner");
            ScanningHandlerThread.enableScanning(false, null);
        }
    }

    /**
     * Add a callback so we have a place to report our findings
     */
    public void addCallback(final DetectorCallback callback) {
        mCallback = new WeakReference<DetectorCallback>(callback);
    }

    /**
     * Remove the results callback
     */
    public void removeCallback(final DetectorCallback callback) {
        mCallback = new WeakReference<DetectorCallback>(null);
    }

    /**
     * Receive the tidbit from our detector and post the proper message
     * back to our host Activity/Fragment
     */
    public void handleTidbit(final Tidbit tidbit) {
        // Results arriving with no callback registered are dropped, and mLastQr is left unchanged.
        if (tidbit == null || mCallback.get() == null)
            return;

        if (DEBUG)
            Log.d(TAG, "Got a tidbit, sending it along.");

        // Example: keys 5, 5, 7 in a row give onNewTidbit, onUpdatedTidbit, then onNewTidbit.
        if (mLastQr != tidbit.getKey()) {
            mLastQr = tidbit.getKey();
            mCallback.get().onNewTidbit(tidbit);
        } else {
            mCallback.get().onUpdatedTidbit(tidbit);
        }
    }

    /**
     * A detector portion of the scanning engine has found an object
     * post the object back to the UI thread for processing
     */
    static void objecteDetected(Tidbit tidbit) {
        if (DEBUG)
            Log.d(TAG, "Posting object to be processed");
        // Hands the tidbit to the main thread as the message object instead of calling the
        // callback from the detector's thread.
        getInstance().mUiHandler.sendMessage(
                getInstance().mUiHandler.obtainMessage(HANDLE_TIDBIT, tidbit));
    }

    private void initialize() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        AlwaysAwareSupported alwaysAwareSupported = settings.getAlwaysAwareSupported();
        int alwaysAwareSetting = settings.getAlwaysAwareSetting().getValue().intValue();

        // Bitmask of detector types both requested and supported.
        int detectorSupportedAndNeeded = 0;
        // AUTO_VALUE selects every supported detector type
        if (alwaysAwareSetting == AlwaysAwareSetting.AUTO_VALUE) {
            if (alwaysAwareSupported.isSupported(Detector.TYPE_BARCODE_QR_ZXING))
                detectorSupportedAndNeeded |= Detector.TYPE_BARCODE_QR_ZXING;
            if (alwaysAwareSupported.isSupported(Detector.TYPE_BCR_MITAVIK))
                detectorSupportedAndNeeded |= Detector.TYPE_BCR_MITAVIK;
        } else {
            // Any other setting value is a bitmask; a listed type is added only when all its bits
            // are set and it is supported.
            for (int detectorType : Detector.mDetectorTypeList) {
                if ((alwaysAwareSetting & detectorType) == detectorType &&
                        alwaysAwareSupported.isSupported(detectorType)) {
                    detectorSupportedAndNeeded |= detectorType;
                }
            }
        }

        // true if at least one detector is available for use
        mHasDetectors = detectorSupportedAndNeeded > 0;

        if (mHasDetectors)
            ScanningHandlerThread.initialize(detectorSupportedAndNeeded);
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            // Error or close tears down the scanner thread, stops listening for queue sizes and
            // forgets the last count.
            case ERROR:
            case CLOSE:
                if (DEBUG)
                    Log.d(TAG, "State entry: " + state);
                ScanningHandlerThread.cleanup();
                Notifier.getInstance().removeListener(Notifier.TYPE.CAPTURE_QUEUE, this);
                mCaptureQueue = 0;
                break;
            // Queue listening starts here with the count reset, ahead of IDLE, where scanning is
            // first enabled.
            case INIT_END:
                if (DEBUG)
                    Log.d(TAG, "State entry: " + state);
                mCaptureQueue = 0;
                Notifier.getInstance().addListener(Notifier.TYPE.CAPTURE_QUEUE, this);
                break;
            case IDLE:
                if (DEBUG)
                    Log.d(TAG, "State entry: " + state);
                // Reaching IDLE starts scanning, subject to the capture queue deferral.
                enableScanning(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            case INIT_START_PREVIEW:
            case SWITCH_START_PREVIEW:
                if (DEBUG)
                    Log.d(TAG, "State exit: " + state);
                // Detector selection is done once preview has started, from the settings current
                // at that point.
                initialize();
                break;
            case IDLE:
                if (DEBUG)
                    Log.d(TAG, "State exit: " + state);
                enableScanning(false);
                break;
            case DEBUG_UI:
                if (DEBUG)
                    Log.d(TAG, "State exit: " + state);
                // Leaving the debug UI discards the old scanner thread state before rebuilding
                // detectors from the current settings.
                ScanningHandlerThread.cleanup();
                initialize();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRotationChanged(int rotation, int first) {
        // Stored even without detectors, so the next enable builds its FrameInfo with the current
        // orientation.
        mOrientation = rotation;
        if (mHasDetectors)
            ScanningHandlerThread.onRotationChanged(rotation);
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object object) {
        if (Notifier.TYPE.CAPTURE_QUEUE == type) {
            // The queue notification carries its size as an Integer.
            mCaptureQueue = (Integer)object;
            if (DEBUG)
                Log.d(TAG, "capture queue is size: " + mCaptureQueue);
            // Only a previously deferred enable is resumed; a drained queue alone never starts
            // scanning.
            if (mWaitingForCaptureQueue && mCaptureQueue == 0)
                enableScanning(true);
        }
    }
}
