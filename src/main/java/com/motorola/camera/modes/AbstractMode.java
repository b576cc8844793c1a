/*
 * Base behaviour for capture modes, which drive the camera through the Device from DeviceWrapper
 * and report results to the state machine context through notifyClient. startInit stores that
 * context and connects the device, whose onDeviceConnected callback answers with
 * START_INIT_COMPLETE. preCapture takes a snapshot of location, storage path and orientation,
 * which subclasses later pass to saveImage with each JPEG; subclasses signal readiness with
 * onPreCaptureComplete. Operations a mode lacks default to a debug log. The CAPTURE_MODE enum
 * names each mode's implementing class and sorts modes into still, video and service groups.
 */
package com.motorola.camera.modes;

import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import com.motorola.camera.AppSettings;
import com.motorola.camera.BlurCheckin;
import com.motorola.camera.CameraData;
import com.motorola.camera.CameraOperationException;
import com.motorola.camera.CameraRoll;
import com.motorola.camera.Device;
import com.motorola.camera.DeviceWrapper;
import com.motorola.camera.OrientationEvent;
import com.motorola.camera.ShotType;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.states.PreCaptureState;
import com.motorola.camera.states.RequestCompletedOrErrorInterface;
import com.motorola.camera.states.StateModeInterfaceData;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * This class is the abstract base class for all capture modes.
 */
public abstract class AbstractMode implements Device.DeviceCBInterface, SaveHelper.SavingCompleteNotifier {

    /**
     * Base methods log under this field, so a subclass's own private TAG constant does not change
     * the tag they use.
     */
    protected String TAG = "AbstractMode";

    /**
     * Set by startInit and cleared by cleanup. While it is null, notifyClient drops messages after
     * logging an error.
     */
    protected RequestCompletedOrErrorInterface mContext;
    protected SurfaceHolder mHolder;
    /**
     * Set by connectDevice. cleanup, setSurface and the other device pass-throughs dereference it,
     * so startInit must run first.
     */
    protected Device mDevice;

    protected SaveHelper sSaveHelper = SaveHelper.getInstance();
    protected AppSettings sAppSettings = AppSettings.getInstance();

    /**
     * preCapture fills this, mCapturedOrientation and mStorageLocation for the capture in
     * progress, and subclasses such as HDRMode pass them to saveImage. The location is null when
     * location is turned off.
     */
    protected Location mCapturedLocation;
    protected int mCapturedOrientation;
    /**
     * URI of the most recent image reported by onSaveComplete.
     */
    protected Uri mUri;

    protected String mStorageLocation;

    static public String mFileStoreTag = "FILE_STORE_PROGRESS";

    /**
     * Each constant carries the canonical name of the class that implements it. WDR names
     * SingleShotMode, the same class as SINGLESHOT.
     */
    static public enum CAPTURE_MODE {
        SINGLESHOT(SingleShotMode.class.getCanonicalName()),
        MULTISHOT(MultishotMode.class.getCanonicalName()),
        TIMER(AutoTimerMode.class.getCanonicalName()),
        TIMELAPSE(TimeLapseMode.class.getCanonicalName()),
        PANORAMA(MosaicPanoramaMode.class.getCanonicalName()),
        CAMCORDER(CamcorderMode.class.getCanonicalName()),
        HDR(HDRMode.class.getCanonicalName()),
        WDR(SingleShotMode.class.getCanonicalName()),
        SERVICE_VIDEO(VideoModeService.class.getCanonicalName()),
        SERVICE_PICTURE(SingleShotService.class.getCanonicalName()),
        SLOW_MOTION(SlowMotionMode.class.getCanonicalName());

        private final String mModeClass;

        CAPTURE_MODE(String modeClass) {
            mModeClass = modeClass;
        }

        /**
         * @return true if the mode captures a still image
         */
        public final boolean isStillCapture() {
            // ZoomManager.onPreCapture disallows zoom during capture for these still modes and
            // allows it for the four video modes.
            switch (this) {
                case SINGLESHOT:
                case MULTISHOT:
                case TIMER:
                case PANORAMA:
                case HDR:
                case WDR:
                case SERVICE_PICTURE:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * @return preferences xml that should be used for the mode
         */
        public final int getPreferenceResource() {
            // The four video modes share the video preferences. Every other mode, SERVICE_PICTURE
            // included, uses the camera preferences.
            switch (this) {
                case CAMCORDER:
                case TIMELAPSE:
                case SERVICE_VIDEO:
                case SLOW_MOTION:
                    return R.xml.video_preferences;
                default:
                    return R.xml.camera_preferences;
            }
        }

        /**
         * @return Class name of the mode.
         */
        public static final String getClassName(CAPTURE_MODE mode) {
            return mode.mModeClass;
        }

        /**
         * @return Class name of the mode.
         */
        public final String getClassName() {
            return mModeClass;
        }

        /**
         * @return true if this mode uses the external intent interfaces for
         *         capture.
         */
        public final boolean isServiceMode() {
            // Only the two SERVICE_ modes capture through the external intent interfaces.
            switch (this) {
                case SERVICE_PICTURE:
                case SERVICE_VIDEO:
                    return true;
                default:
                    return false;
            }
        }
    }

    public abstract CAPTURE_MODE getMode();

    /**
     * Stores the state machine context and connects the device
     */
    public void startInit(RequestCompletedOrErrorInterface context) {
        // The context is stored before the device is connected, so START_INIT_COMPLETE from
        // onDeviceConnected has a receiver.
        mContext = context;
        if (Util.DEBUG)
            Log.d("MotoCameraKPI", "modes: startinit enter");
        connectDevice();
        if (Util.DEBUG)
            Log.d("MotoCameraKPI", "modes: startinit exit");
    }

    /**
     * Check if the current conditions are appropriate to capture
     *
     * @return true if it is okay to capture, false if not
     */
    public boolean canCapture() {
        // The default allows capture; modes override this to refuse it.
        return true;
    }

    /**
     * Any async operations needed before capture?
     */
    public void preCapture() {
        if (Util.DEBUG)
            Log.d(TAG, "preCapture");

        // When location is off, null is stored so that a location from an earlier capture is not
        // reused.
        if (AppSettings.getInstance().isLocationEnabled()) {
            mCapturedLocation = AppSettings.getInstance().getLocation();
        } else {
            mCapturedLocation = null;
        }
        mStorageLocation = SaveHelper.getInstance().getStoragePath().getPath();
        // The orientation is corrected by the settings once, and that one value goes to the EXIF
        // info, BlurCheckin and later saves, so all three agree.
        mCapturedOrientation = AppSettings.getInstance().getCorrectedOrientation(
                OrientationEvent.getOrientation());

        AppSettings.getInstance().setExifInfo(mCapturedLocation, mCapturedOrientation);

        BlurCheckin.getInstance().setCapturedOrientation(mCapturedOrientation);

        if (Util.DEBUG && mCapturedLocation != null) {
            Log.d(TAG,
                    "Location: lat: " + mCapturedLocation.getLatitude()
                            + " long: " + mCapturedLocation.getLongitude());
        }
    }

    /**
     * Capture callback
     */
    public void capture() {
        if (Util.DEBUG)
            Log.d(TAG, "This mode does not support capture");
    }

    /**
     * Video snapshot capture callback
     */
    public void captureVideoSnapshot() {
        if (Util.DEBUG)
            Log.d(TAG, "This mode does not support video snapshot capture");
    }

    public void cancelCaptureRequest() {
        if (Util.DEBUG)
            Log.d(TAG, "Not yet implemented");

    }

    public void toggleMute(boolean mute) {
        if (Util.DEBUG)
            Log.d(TAG, "This mode does not support video snapshot capture");

    }

    /*
     * Force a capture and stop whatever processes are going on
     */
    public void stopCapture(boolean aborted) {
        if (Util.DEBUG)
            Log.d(TAG, "This mode does not support stop capture");
        // STOP_CAPTURE_COMPLETE is still sent to the state machine even though this mode stops
        // nothing.
        notifyClient(StateModeInterfaceData.STOP_CAPTURE_COMPLETE, 0, 0, null);
    }

    public void cleanup() {
        // The context is dropped before the camera closes, so any notification after this point is
        // only logged.
        mContext = null;
        mDevice.closeCamera();
    }

    /**
     * Teardown due to mode switch
     */
    public void cleanupForModeSwitch() {
        // Unlike cleanup, this keeps the camera open and the context set; it only marks the device
        // as needing a reset.
        mDevice.resetRequired(true);
    }

    /*
     * Connect and initialize the hardware
     */
    protected void connectDevice() {
        // This mode registers itself with the shared device as its callback target, which later
        // receives onDeviceConnected or onError.
        mDevice = DeviceWrapper.getDevice();
        if (Util.DEBUG)
            Log.d("MotoCameraKPI", "modes: connect device device acquired");
        mDevice.connectDevice(this);
        if (Util.DEBUG)
            Log.d("MotoCameraKPI", "modes: connect device device started");
    }

    public void setSurface(SurfaceHolder holder) {
        mDevice.setSurface(holder, this);
    }

    public void surfaceDestroyed() {
        mDevice.surfaceDestroyed();
    }

    public void setParameters() {
        mDevice.updateCameraParameters();
    }

    public void toggleCamera() {
        mDevice.toggleCamera();
    }

    public void setDisplayOrientation() {
        mDevice.setDisplayOrientation();
        // The preview size is recomputed after the orientation changes.
        AppSettings.getInstance().updatePreviewSize();
    }

    // ***************************************************************************/
    // ***************** StateMachine Interface **********************************/
    public void onPreCaptureComplete(int msgId) {
        // The state machine receives the given message id with the name string of MODE_COMPLETE as
        // its object.
        notifyClient(msgId, 0, 0, PreCaptureState.PRECAPTURE_COMPLETE_TYPE.MODE_COMPLETE.name());
        if (Util.DEBUG)
            Log.d(TAG, "modes: onPreCaptureComplete exit");
    }

    @Override
    public void onDeviceConnected() {
        notifyClient(StateModeInterfaceData.START_INIT_COMPLETE, 0, 0, null);
        if (Util.DEBUG)
            Log.d("MotoCameraKPI", "modes: ondeviceconnected device connected");
    }

    @Override
    public void onError(Exception error) {
        // Defaults to ERROR. Throwable.toString() appends ": message" when a message exists, so the
        // equality match only holds for an exception without one.
        int errMessage = StateModeInterfaceData.ERROR;
        if (error.toString().equals("com.motorola.camera.CameraDisabledException")) {
            errMessage = StateModeInterfaceData.ERROR_DEVICE_DISABLED;
        } else if (error.toString().equals("com.motorola.camera.CameraDisabledException")) {
            errMessage = StateModeInterfaceData.ERROR_HARDWARE;
        }
        notifyClient(errMessage, 0, 0, null);
    }

    @Override
    public void onMediaRecorderStopped(CameraOperationException error, long capturedDate) {
        if (Util.DEBUG)
            Log.d(TAG, "This mode does not support onMediaRecorderStopped");
    }

    /**
     * @param data image data in jpeg format
     * @param date time jpeg data was captured
     */
    public void jpegComplete(byte[] data, long date) {
        if (Util.DEBUG)
            Log.d(TAG, " This mode doesn't supoort jpegComplete ");
    }

    /**
     * @return size of the captured image
     */
    public int getPicSize() {
        return 0;
    }

    public int getPicNum() {
        return 0;
    }

    @Override
    public void onSaveComplete(CameraData cameraData) {
        // Only the URI is kept, and onSaveError leaves the previous one in place.
        mUri = cameraData.getUri();
    }

    @Override
    public void onSaveError(CameraData cameraData) {
    }

    /**
     * Saves a JPEG through the SaveHelper, with the time, place and orientation of its capture,
     * into the storage directory given.
     */
    public static void saveImage(byte[] data, final long date, final String storageLocation,
            final Location location, final int orientation, boolean duringCapture) {
        // The storage directory becomes a file URI. The JPEG file sits inside that directory,
        // named from Util.getImageTitle(date) plus ".jpg".
        final Uri storage = Uri.fromFile(new File(storageLocation));
        // The anonymous CaptureRecord answers its getters with the values passed here, and the
        // same values are also set on its fields below, so both ways of reading the record give
        // them.
        CaptureRecord record = new CaptureRecord(0, false) {
            @Override
            protected Location getGpsLocation() {
                return location;
            }
            @Override
            protected Uri getStoragePath() {
                return storage;
            }
            @Override
            protected ShotType getCaptureType() {
                return ShotType.SINGLE;
            }
            @Override
            protected int getOrientation() {
                return orientation;
            }
        };
        record.mCaptureTime = date;
        record.mShotType = ShotType.SINGLE;
        record.mGpsLocation = location;
        record.mOrientation = orientation;
        record.mStorageLocation = storage;
        record.mFileLocation = Uri.fromFile(
                new File(storageLocation, Util.getImageTitle(date) + ".jpg"));
        // ByteBuffer.wrap shares the array rather than copying it, so the caller must not change
        // data while the save is pending. duringCapture is passed to SaveHelper unchanged.
        SaveHelper.getInstance().saveImage(
                new CapturedImageMediaData(ByteBuffer.wrap(data), record, null), duringCapture);
    }

    /**
     * @return true if stopCapture is supported and expected to produce results
     */
    public boolean isStopCaptureAllowed() {
        // The default is false; modes that can end a capture early override it.
        return false;
    }

    protected void notifyClient(int what, int arg1, int arg2, Object obj) {
        // Without a context the message is lost; it is logged, not thrown.
        if (mContext != null) {
            mContext.requestCompletedOrError(what, arg1, arg2, obj);
        } else {
            Log.e(TAG, "State Machine MISSING???");
        }
    }

}
