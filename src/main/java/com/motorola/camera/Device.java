/*
 * Drives one android.hardware.Camera and a MediaRecorder: it opens the camera, applies parameters,
 * runs the preview, takes pictures and records video. Connecting runs as a chain of AsyncTasks on
 * the shared thread pool. ConnectDeviceOperation opens the camera, and its completion starts
 * SetCameraParameters, whose completion starts StartPreviewOperation, whose completion may start
 * PreviewDisplayOperation with the surface handed in by setSurface; later tasks block on earlier
 * ones with get() while those are still running. The taskCancelled flag is cleared by
 * connectDevice and set by closeCamera, cancelAllAsyncTasks and camera errors, and completion
 * handlers check it before starting the next step. Camera parameters live in the AppSettings
 * singleton: setParameters pushes them to the hardware and updateCameraParameters reads them back,
 * while a shared lock object lets other threads wait until a recorder has been stopped and
 * released.
 */
package com.motorola.camera;

import static com.motorola.camera.Util.DEBUG;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Face;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.motorola.camera.modes.JpegPictureCallback;
import com.motorola.camera.modes.PostViewPictureCallback;
import com.motorola.camera.modes.RawPictureCallback;
import com.motorola.camera.states.StateModeInterfaceData;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Interacts directly with the camera hardware: opens the device, applies
 * parameters, runs the preview, takes pictures and records video.
 */
public class Device implements android.hardware.Camera.ErrorCallback,
        android.hardware.Camera.PreviewCallback, MediaRecorder.OnErrorListener,
        DeviceFaceInterface {
    protected static final String TAG = "MotoCameraDevice";

    // Camera related members
    protected Camera mCameraDevice;
    /**
     * Set only when the CameraMotExt class is found while a camera is being opened; the uses in
     * setEnvCallback, prepareRecorder and releaseMediaRecorder all check it for null first.
     */
    private CameraMotExt mMotCameraDevice;

    /**
     * Surface holder the preview is currently bound to; only onPreviewCompleted assigns it.
     * SetCameraParameters rebinds it after a parameter change, and prepareRecorder takes its
     * surface for the recorder preview.
     */
    private SurfaceHolder mHolder;
    private DeviceErrorListener mDeviceErrorListener;
    /**
     * -1 means no camera has been opened yet; closeCamera leaves the last id in place, so
     * isBackCamera and getDisplayOrientation keep referring to that camera.
     */
    private int mCameraId = -1;
    /**
     * Index of the first camera that reports a back facing, or -1 when there is none; set once in
     * the constructor.
     */
    private int mBackCameraId = -1;
    /**
     * Index of the first camera that reports a front facing, or -1 when there is none; set once in
     * the constructor.
     */
    private int mFrontCameraId = -1;

    // Temporary variable to hold the surface holder received by deviceView
    private SurfaceHolder mTempHolder = null;
    /**
     * The open task; the other tasks and connectDevice read its status to decide whether to wait
     * for it or whether a previous open has already finished.
     */
    private AsyncTask<Void, Void, AsyncReturn<Camera>> mCDAsyncTask;
    private AsyncTask<SurfaceHolder, Void, AsyncReturn<SurfaceHolder>> mPreviewDisplayAsync;
    private AsyncTask<Void, Void, Void> mSetParametersTask;
    /**
     * True after a fresh open or when the caller asks for it; while true, connectDevice reruns
     * SetCameraParameters instead of only restarting the preview, and onPreviewStarted clears it.
     */
    private boolean mResetRequired = true;
    private AsyncTask<Void, Void, Void> mStartPreviewTask;
    /**
     * One CameraInfo per camera index, filled in the constructor and indexed by mCameraId for
     * facing and sensor orientation.
     */
    private final CameraInfo[] mInfo;

    // Async task related members
    private boolean mPreviewSurfaceRecieved;

    // Listeners
    private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    private FacesDetectedListener mFacesDetectedListener;
    /**
     * Fixed adapter registered with the camera; it forwards to whatever mFacesDetectedListener
     * holds at that moment, so swapping listeners needs no camera call.
     */
    private FaceDetectionListener mFaceDetectionListener = new FaceDetectionListener();
    private FocusResultListener mFocusResultListener;
    private StopPreviewListener mStopPreviewListener;

    // Callback to caller
    private DeviceCBInterface mCaller;
    /**
     * Starts true, so no chain step runs before connectDevice clears it.
     */
    private boolean taskCancelled = true;
    // Used to stop media recording in a separate thread
    private ExecutorService mExecutor;
    /**
     * Uptime in milliseconds taken in startRecorder; StopMediaRecorderThread subtracts it from the
     * uptime at stop to report the recording length.
     */
    private long mRecordingStartTime;
    private static final int THREAD_POOL_SIZE = 1;

    // Used by media recorder
    private MediaRecorder mMediaRecorder;
    /**
     * Monitor for recorder stop and release: releaseMediaRecorder calls notifyAll on it at the
     * end, and stopMediaRecorderThread waits on it while a recorder still exists.
     */
    private Object mMediaRecordStopAndReleaseObject = new Object();
    /**
     * Output target used by prepareRecorder only when it is given a null filename; set by the
     * overload that takes a descriptor.
     */
    private ParcelFileDescriptor mParcelFileDesc = null;
    /**
     * Camera index the next openCamera opens; after toggleCamera it differs from mCameraId until
     * that open happens.
     */
    private int mNewCameraID;
    private int mNumberOfCameras;

    /**
     * Queries every camera once and stores the count in AppSettings. For example, with camera 0
     * facing back and camera 1 facing front, the back id is 0, the front id is 1 and camera 0 is
     * opened first.
     */
    protected Device() {
        if (DEBUG) {
            Log.d(TAG, "device constructor");
        }

        mNumberOfCameras = Camera.getNumberOfCameras();
        AppSettings.getInstance().setNumOfCameras(mNumberOfCameras);
        mInfo = new CameraInfo[mNumberOfCameras];
        for (int i = 0; i < mNumberOfCameras; i++) {
            mInfo[i] = new CameraInfo();
            Camera.getCameraInfo(i, mInfo[i]);
            if (Util.DEBUG) {
                Log.d("MotoCameraKPI", "found device: " + i + mInfo[i].facing);
            }
            // The -1 test keeps the first match, so if two cameras face back, the lower index
            // wins.
            if (mBackCameraId == -1 && mInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mBackCameraId = i;
            }

            if (mFrontCameraId == -1 && mInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mFrontCameraId = i;
            }
        }

        if (Util.DEBUG) {
            Log.d("MotoCameraKPI", "device: camera info done");
        }

        // With only a front camera at index 0, the back id stays -1 and the front camera becomes
        // the one to open; with no cameras at all, both ids and mNewCameraID are -1.
        if (mBackCameraId == -1) {
            mNewCameraID = mFrontCameraId;
        } else {
            mNewCameraID = mBackCameraId;
        }
    }

    /*
     * Interface used to notify a caller that device calls have completed
     */
    public static interface DeviceCBInterface {

        /**
         * Receives the exception from a failed open, from a policy-disabled camera or from a
         * failed preview display binding.
         */
        public void onError(Exception e);

        /**
         * Called from the main thread, either when a restarted preview is already bound to a
         * surface or once a new surface has been bound.
         */
        public void onDeviceConnected();

        /**
         * On success the exception is null and the time is the measured length; when stop throws,
         * the exception is set and the time is 0.
         */
        public void onMediaRecorderStopped(CameraOperationException exception, long recordTimeMS);
    }

    /**
     * Connects the Camera Device.
     */
    public void connectDevice(DeviceCBInterface cb) {

        if (DEBUG) {
            Log.d("MotoCameraKPI", "device: start connect device async task");
        }
        // The caller and flag are set before any task is started, so completion handlers see the
        // new caller and do not stop the chain.
        mCaller = cb;
        taskCancelled = false;

        /*
         * If the camera system is in a state where we can start the preview
         * again without doing the heavy camera initialization do it here
         * instead to save on performance
         */
        if (mCameraDevice != null && mCameraId == mNewCameraID) {
            // Fast path: the requested camera is already open and the last open task is no longer
            // running. If that task is still running, nothing is started here, because its own
            // completion continues the chain now that the flag is cleared.
            if (mCDAsyncTask != null
                    && mCDAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {

                // Either restart the preview directly or set the parameters first
                if (!AppSettings.getInstance().hasPreviewSizeChanged()  &&
                    !mResetRequired) {
                    if (DEBUG) {
                        Log.d(TAG, "StartPreviewOperation started from connectDevice");
                    }
                    // The preview size is unchanged and no reset is pending, so parameter setup is
                    // skipped; StartPreviewOperation's completion then runs onPreviewStarted.
                    mStartPreviewTask = new StartPreviewOperation().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Otherwise the parameters are reapplied; that task stops the preview first
                    // and then chains into StartPreviewOperation.
                    mSetParametersTask = new SetCameraParameters().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

        } else {
            // Slow path, taken when no camera is open or a different camera was requested via
            // toggleCamera; openCamera releases the old camera inside the task before opening the
            // new one.
            if (DEBUG)
                CameraApp.getInstance().getCameraKpi()
                        .startKpiRecord(CameraKpi.KPI.CAMERA_OPEN_TASK_RUNTIME);

            // newly launched, camera not open yet
            mCDAsyncTask = new ConnectDeviceOperation()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (DEBUG)
            Log.d("MotoCameraKPI", "device: done starting connect device async task");
    }

    /**
     * Takes a picture using the Camera.
     */
    public void takePicture(
            ShutterCallback shutterCallback,
            RawPictureCallback rawPictureCallback,
            PostViewPictureCallback postViewPictureCallback,
            JpegPictureCallback jpegPictureCallback)
            throws CameraOperationException {

        // A null shutter callback means no shutter notification is delivered for this capture.
        if (AppSettings.getInstance().isShutterToneEnabled() != true) {
            shutterCallback = null;
        }

        // Pushes the current AppSettings parameters to the hardware right before capture, so the
        // shot uses the latest settings.
        setParameters();
        try {
            // A RuntimeException from the camera is wrapped in the checked
            // CameraOperationException, so callers must handle capture failure explicitly.
            mCameraDevice.takePicture(shutterCallback, rawPictureCallback,
                    postViewPictureCallback, jpegPictureCallback);
        } catch (RuntimeException ex) {
            throw new CameraOperationException(ex);
        }
    }

    /**
     * Setup The camera parameters.
     */
    private void setupCameraParameters() {
        // Returns without effect when no camera is open, for example after closeCamera has run
        // during the task chain.
        if (mCameraDevice == null) {
            if (DEBUG)
                Log.d(TAG, "setupCameraParameters - device not connected");
            return;
        }

        // The parameters are updated and applied twice
        AppSettings.getInstance().parametersUpdate();
        updateCameraParameters();
        AppSettings.getInstance().parametersUpdate();
        updateCameraParameters();
    }

    /**
     * Update the camera parameters.
     */
    public void updateCameraParameters() {
        // Writes the AppSettings parameters, then replaces them with what the camera returns, so
        // AppSettings holds the values the camera reports after the write.
        setParameters();

        if (DEBUG)
            CameraApp.getInstance().getCameraKpi()
                    .startKpiRecord(CameraKpi.KPI.GET_PARAMS);

        AppSettings.getInstance().setDeviceParameters(getParameters());

        if (DEBUG)
            CameraApp.getInstance().getCameraKpi()
                    .endKpiRecord(CameraKpi.KPI.GET_PARAMS);
    }

    public void setStopPreviewListener(StopPreviewListener listener) {
        mStopPreviewListener = listener;
    }

    /**
     * Gets the Camera Parameters.
     */
    protected Parameters getParameters() {
        // Reads straight from the camera with no null check; callers must have an open camera.
        return mCameraDevice.getParameters();
    }

    /**
     * Sets the Camera Parameters.
     */
    protected void setParameters() {
        if (DEBUG)
            CameraApp.getInstance().getCameraKpi()
                    .startKpiRecord(CameraKpi.KPI.SET_PARAMS);

        // Requires an open camera; the parameters come from AppSettings, which openCamera seeds
        // with initDeviceParameter.
        mCameraDevice.setParameters(AppSettings.getInstance()
                .getDeviceParameters());

        if (DEBUG)
            CameraApp.getInstance().getCameraKpi()
                    .endKpiRecord(CameraKpi.KPI.SET_PARAMS);
    }

    /**
     * Start the Camera preview.
     */
    public void startPreview() {
        // Does nothing when no camera is open, so a chain step that runs after closeCamera has no
        // effect here.
        if (mCameraDevice != null) {
            // Called from the StartPreviewOperation async task
            if (DEBUG) {
                CameraApp.getInstance().getCameraKpi()
                        .startKpiRecord(CameraKpi.KPI.START_PREVIEW);
            }

            if (DEBUG) {
                Log.d(TAG, "device startPreview called");
            }

                // Runs on the StartPreviewOperation background thread, so this blocking hardware
                // call stays off the main thread.
                mCameraDevice.startPreview();
            if (DEBUG) {
                // The one-shot callback is registered only in debug builds, so onPreviewFrame
                // fires for the first frame after each start and ends the startup KPI record.
                mCameraDevice.setOneShotPreviewCallback(this);
            }

            if (DEBUG) {
                Log.d(TAG, "device startPreview returned");
            }

            if (DEBUG)
                CameraApp.getInstance().getCameraKpi()
                        .endKpiRecord(CameraKpi.KPI.START_PREVIEW);
        }
    }

    /**
     * Set the preview display.
     */
    private void setPreviewDisplay(SurfaceHolder holder)
            throws CameraHardwareException {
        try {
            // An IOException is turned into CameraHardwareException, which PreviewDisplayOperation
            // returns to onPreviewCompleted as an error result.
            mCameraDevice.setPreviewDisplay(holder);
        } catch (IOException ex) {
            if (DEBUG)
                Log.e(TAG, "fail to setPreview Display", ex);
            throw (new CameraHardwareException(ex));
        }
    }

    /*
     * Interface to respond to device errors
     */
    public static interface DeviceErrorListener {
        /**
         * Receives a message id looked up from StateModeInterfaceData when the camera reports an
         * error.
         */
        public void onError(int errorMsgId);
    }

    public void setErrorListener(DeviceErrorListener listener) {
        // Must be set before a camera is opened, because onError calls this listener without a
        // null check.
        mDeviceErrorListener = listener;
    }

    /**
     * Opens the Camera.
     */
    private synchronized Camera openCamera() throws CameraHardwareException,
            CameraDisabledException {
        // Synchronized, so concurrent open tasks cannot interleave. An existing camera is
        // reconnected first; if its id matches mNewCameraID, it is kept and the open branch below
        // is skipped.
        if (mCameraDevice != null) {
            try {
                mCameraDevice.reconnect();
            } catch (IOException e) {
                if (DEBUG)
                    Log.e(TAG, "reconnect failed.");
                throw new CameraHardwareException(e);
            }

            // release the old camera only when switching to another one
            if (mCameraId != mNewCameraID) {
                if (DEBUG) {
                    Log.d(TAG, "releasing camera: " + mCameraId);
                }

                // Teardown order: the environment callback is cleared while the camera is still
                // valid, the preview is stopped, the camera is released, and the stored parameters
                // are cleared so setEnvCallback and later setup do not use the old camera's
                // values.
                setEnvCallback(null);
                stopPreview();
                mCameraDevice.release();
                AppSettings.getInstance().setDeviceParameters(null);
                mCameraDevice = null;
                mCameraId = -1;
            }
        }

        // the camera may be disabled by device policy
        DevicePolicyManager dpm = (DevicePolicyManager) CameraApp.getInstance()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The policy check runs on every call, including when the open camera is reused;
        // ConnectDeviceOperation wraps the exception so the caller receives it through onError.
        if (dpm.getCameraDisabled(null)) {
            throw new CameraDisabledException();
        }

        if (mCameraDevice == null) {
            // A freshly opened camera always needs its parameters applied, so the next
            // connectDevice cannot take the direct preview restart until onPreviewStarted clears
            // this.
            mResetRequired = true;
            try {
                if (DEBUG) {
                    Log.d(TAG, "open camera " + mNewCameraID);
                }
                if (DEBUG)
                    CameraApp.getInstance().getCameraKpi()
                            .startKpiRecord(CameraKpi.KPI.CAMERA_OPEN);

                // Any RuntimeException from opening is caught below and rethrown as
                // CameraHardwareException.
                mCameraDevice = Camera.open(mNewCameraID);

                if (DEBUG)
                    CameraApp.getInstance().getCameraKpi()
                            .endKpiRecord(CameraKpi.KPI.CAMERA_OPEN);

                // The id is recorded only after a successful open, so a failed open leaves
                // mCameraId at -1 when it was reset above.
                mCameraId = mNewCameraID;
                if (DEBUG) {
                    Log.d(TAG, "open camera success, id: " + mCameraId);
                }

                // Routes hardware errors to onError(int, Camera), which tears the camera down and
                // reports to the error listener.
                mCameraDevice.setErrorCallback(this);

                try {
                    // Probes for the extension class by reflection; when it is absent,
                    // mMotCameraDevice is left unchanged and only a debug log is written.
                    Class.forName("com.motorola.android.camera.CameraMotExt");
                    mMotCameraDevice = new CameraMotExt(mCameraDevice);
                } catch (ClassNotFoundException e) {
                    if (DEBUG) {
                        Log.e(TAG, "MotCameraDevice interface not found");
                    }
                }

            } catch (RuntimeException e) {
                if (DEBUG) {
                    Log.e(TAG, "fail to connect Camera", e);
                }
                throw new CameraHardwareException(e);
            }

            // since camera is opened, make sure listeners are set
            resetListeners();

            /* populate capabilities for first use */
            if (DEBUG)
                CameraApp.getInstance().getCameraKpi()
                        .startKpiRecord(CameraKpi.KPI.GET_PARAMS);

            // Seeds AppSettings with the new camera's parameters and id before SetCameraParameters
            // reads them.
            AppSettings.getInstance().initDeviceParameter(getParameters(),
                    mCameraId);

            if (DEBUG)
                CameraApp.getInstance().getCameraKpi()
                        .endKpiRecord(CameraKpi.KPI.GET_PARAMS);
        }

        // Runs for both a reused and a freshly opened camera, recording whether the active one
        // faces front.
        if (mCameraId != -1) {
            // camera success, save front camera usage for checkin
            BlurCheckin.getInstance().setFrontCameraUsed(
                    mInfo[mCameraId].facing == CameraInfo.CAMERA_FACING_FRONT);
        }

        return mCameraDevice;
    }

    /**
     * Resets the listeners that are tied to the Camera
     */
    private void resetListeners() {
        if (mCameraDevice != null) {
            // Zoom progress goes to the ZoomManager singleton; it has to be registered again on
            // each newly opened Camera object.
            mCameraDevice.setZoomChangeListener(ZoomManager.getInstance());
        }
    }

    /**
     * Zoom calls do nothing when no camera is open; progress is reported through the listener set
     * in resetListeners.
     */
    public void startSmoothZoom(int value) {
        if (mCameraDevice != null) {
            mCameraDevice.startSmoothZoom(value);
        }
    }

    public void stopSmoothZoom() {
        if (mCameraDevice != null) {
            mCameraDevice.stopSmoothZoom();
        }
    }

    /**
     * Only stores the holder; the surface is bound later when onPreviewStarted launches
     * PreviewDisplayOperation, so it takes effect after the next preview start completes.
     */
    public void setSurface(SurfaceHolder holder, DeviceCBInterface cb) {
        mCaller = cb;
        mTempHolder = holder;
        mPreviewSurfaceRecieved = true;
    }

    /**
     * Stops only the preview and keeps the camera open, so a later connectDevice can take the fast
     * path.
     */
    public void surfaceDestroyed() {
        // Stop the preview when surface is destroyed
        stopPreview();
    }

    /**
     * Passing true makes the next connectDevice reapply parameters before restarting the preview.
     */
    public void resetRequired(boolean reset) {
        mResetRequired = reset;
    }

    public void stopPreview() {
        if (mCameraDevice != null) {
            if (DEBUG) {
                Log.d(TAG, "StopPreview - Enter");
            }
            // The listener hears about the stop before the hardware preview actually stops.
            if (mStopPreviewListener != null) {
                mStopPreviewListener.onStopPreviewCalled();
            }
            mCameraDevice.stopPreview();
            if (DEBUG) {
                Log.d(TAG, "StopPreview - Exit");
            }
        }
    }

    /**
     * Waits (if a media record is in progress) until the object has finished
     * Stopping and Releasing the media recorder
     */
    public void stopMediaRecorderThread() {
        if (DEBUG) {
            Log.d(TAG, "stopMediaRecorderThread - Enter");
        }
        // If a recorder still exists, this blocks until releaseMediaRecorder calls notifyAll; with
        // no recorder it returns at once. The wait has no timeout, and an interrupt is logged and
        // ends the wait.
        synchronized (mMediaRecordStopAndReleaseObject) {
            if (mMediaRecorder != null) {
                if (DEBUG) {
                    Log.d(TAG, "waiting on mMediaRecordStopAndReleaseObject");
                }
                try {
                    mMediaRecordStopAndReleaseObject.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG,
                            "Exception waiting on mMediaRecordStopAndReleaseObject:"
                                    + e);
                }
            }
        }
        if (DEBUG) {
            Log.d(TAG, "stopMediaRecorderThread - Exit");
        }
    }

    /**
     * Close the Camera.
     */
    public void closeCamera() {
        if (DEBUG) {
            Log.d(TAG, "CloseCamera - Enter");
        }

        // The flag is set first, so completion handlers that run afterwards start no further
        // tasks.
        taskCancelled = true;
        // Blocks until a running open finishes, so the camera it opens is the one released below.
        if (mCDAsyncTask != null
                && mCDAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            try {
                mCDAsyncTask.get();
            } catch (InterruptedException e) {
                if (DEBUG) {
                    Log.d(TAG, "Connected Device Interrupted.");
                }
            } catch (ExecutionException e) {
                if (DEBUG) {
                    Log.d(TAG, "Connect Device task Excecution failed.");
                }
            }
        }
        // Queued and running tasks are cancelled with an interrupt, so they take the onCancelled
        // path instead of onPostExecute.
        cancelAllAsyncTasks();
        if (mCameraDevice != null) {
            try {
                mCameraDevice.reconnect();
            } catch (IOException e) {
                if (DEBUG)
                    Log.e(TAG, "reconnect failed.");
            }

            // Same teardown order as in openCamera, but the AppSettings parameters and mCameraId
            // are left as they are.
            setEnvCallback(null);
            stopPreview();
            mCameraDevice.release();
            mCameraDevice = null;
        }
        if (DEBUG) {
            Log.d(TAG, "CloseCamera - Exit");
        }
    }

    /**
     * Sets a callback that is called during detection of a specific environment
     *
     * @param cb
     *            The callback to call when the env is detected
     */
    public void setEnvCallback(CameraMotExt.EnvDetectCallback cb) {
        // do not set the callback while opening the camera!!!
        if (!isTaskRunning(mCDAsyncTask) &&
            mMotCameraDevice != null &&
            AppSettings.getInstance().getDeviceParameters() != null &&
            AppSettings.getInstance().isEnvironmentalSupported()) {
            // Forwarded only when no open task is pending or running, the extension exists,
            // parameters are loaded and the feature is supported; in every other case the call is
            // silently dropped.
            mMotCameraDevice.setEnvDetectCallback(cb);
        }
    }

    // Set the focus callback
    public void setFocusCallback(FocusResultListener listener) {
        mFocusResultListener = listener;
    }

    private void cancelAllAsyncTasks() {
        // Finished tasks are left alone; only pending or running ones are cancelled. A cancelled
        // ConnectDeviceOperation runs onConnectDeviceCancelled, which closes the camera when the
        // flag is set.
        taskCancelled = true;
        if (mCDAsyncTask != null && isTaskRunning(mCDAsyncTask)) {
            cancelTask(mCDAsyncTask);
        }
        if (mSetParametersTask != null) {
            if (isTaskRunning(mSetParametersTask)) {
                cancelTask(mSetParametersTask);
            }
        }
        if (mStartPreviewTask != null) {
            if (isTaskRunning(mStartPreviewTask)) {
                cancelTask(mStartPreviewTask);
            }
        }
        if (mPreviewDisplayAsync != null) {
            if (isTaskRunning(mPreviewDisplayAsync)) {
                cancelTask(mPreviewDisplayAsync);
            }
        }
    }

    /*
     * Cancels a task
     */
    private void cancelTask(AsyncTask<?, ?, ?> task) {
        task.cancel(true);
    }

    private boolean isTaskRunning(AsyncTask<?, ?, ?> task) {
        // PENDING counts as running, so a task queued but not yet started is also cancelled or
        // waited for.
        return ( task.getStatus() == AsyncTask.Status.RUNNING ||
                 task.getStatus() == AsyncTask.Status.PENDING);
    }

    /**
     * Gets the display orientation state parameter for the camera
     */
    public int getDisplayOrientation() {
        // See android.hardware.Camera.setDisplayOrientation for
        // documentation.
        int rotation = AppSettings.getInstance().getRotation();
        // An unrecognized rotation falls through the switch and leaves 0 degrees.
        int degrees = 0;
        switch (rotation) {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        }
        int result;
        // mCameraId must name an opened camera, because it indexes mInfo. Front example: sensor
        // 270 at ROTATION_0 gives 270, then (360 - 270) % 360 = 90 to undo the mirror. Front
        // sensor 270 at ROTATION_90 gives (270 + 90) % 360 = 0, which stays 0.
        if (mInfo[mCameraId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (mInfo[mCameraId].orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            // Back example: sensor 90 at ROTATION_270 gives (90 - 270 + 360) % 360 = 180; sensor
            // 90 at ROTATION_0 gives 90. The added 360 keeps the value non-negative before the
            // modulo.
            result = (mInfo[mCameraId].orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Sets the display orientation
     */
    public void setDisplayOrientation() {
        // Requires an open camera; called from SetCameraParameters after the parameters are
        // applied.
        mCameraDevice.setDisplayOrientation(getDisplayOrientation());
    }

    /**
     * Toggle the current camera mode
     */
    public void toggleCamera() {
        // Only chooses the next id, for example 0 becomes 1 and 1 becomes 0 when back is 0 and
        // front is 1. The switch happens on the next connectDevice, which sees a different id and
        // takes the open path.
        mNewCameraID = (mCameraId == mBackCameraId) ?
                        mFrontCameraId : mBackCameraId;
    }

    /**
     * Get the current camera mode
     */
    public boolean isBackCamera() {
        // Compares against the last opened id, so the answer is unchanged between toggleCamera and
        // the next open.
        return (mCameraId == mBackCameraId);
    }

    /**
     * Calls the auto focus command
     */
    public void autoFocus() {
        // Requires an open camera; the result arrives in AutoFocusCallback.onAutoFocus and is
        // forwarded to mFocusResultListener.
        mCameraDevice.autoFocus(mAutoFocusCallback);

    }

    /**
     * Calls the cancel autofocus command
     */
    public void cancelAutoFocus() {
        // Does nothing when no camera is open.
        if (mCameraDevice != null) {
            mCameraDevice.cancelAutoFocus();
        }
    }

    /**
     * Start face detection, if supported.
     */
    @Override
    public void startFaceDetection() {
        if (mCameraDevice != null) {
            mCameraDevice.startFaceDetection();
        }
    }

    /**
     * Stop face detection, if supported.
     */
    @Override
    public void stopFaceDetection() {
        if (mCameraDevice != null) {
            mCameraDevice.stopFaceDetection();
        }
    }

    /**
     * Allow caller to specify who will be notified of faces detected.
     */
    @Override
    public void setFaceDetectionListener(FacesDetectedListener listener) {
        // The listener is stored even when no camera is open; the adapter is registered with the
        // camera only when one is.
        mFacesDetectedListener = listener;
        if (mCameraDevice != null) {
            mCameraDevice.setFaceDetectionListener(mFaceDetectionListener);
        }
    }

    /**
     * Remove the listener for detected faces, if set.
     */
    @Override
    public void unsetFaceDetectionListener(FacesDetectedListener listener) {
        // Clears only when the same listener is passed, so removing an old listener does not drop
        // a newer one; the adapter stays registered with the camera.
        if ((mFacesDetectedListener != null)
                && mFacesDetectedListener.equals(listener)) {
            mFacesDetectedListener = null;
        }
    }

    /**
     * Prepare Media Recorder with all the parameters
     */
    public boolean prepareRecorder(String filename, int orientation,
            Location location, MediaRecorder.OnInfoListener context) {
        // This stays true, so the method returns true unless prepare fails; configuration failures
        // throw instead.
        boolean success = true;

        if(DEBUG){
            Log.d(TAG, "prepareRecorder - Enter");
        }

        // A new recorder is created on each call; releaseMediaRecorder releases it and sets the
        // field back to null.
        mMediaRecorder = new MediaRecorder();

        // With the shutter tone disabled, SDK above 16 silences the camera through the platform
        // call and older SDKs through the extension with 0; releaseMediaRecorder restores it with
        // true or 1.
        if (AppSettings.getInstance().isShutterToneEnabled() != true
                && Util.SDK > 16) {
            mCameraDevice.enableShutterSound(false);
        } else if (AppSettings.getInstance().isShutterToneEnabled() != true
                && Util.SDK <= 16 && mMotCameraDevice != null) {
            mMotCameraDevice.enableShutterSound(0);
        }

        try {
        // The camera is unlocked and handed to the recorder before the sources and profile are
        // set; releaseMediaRecorder locks it again.
        mCameraDevice.unlock();
        mMediaRecorder.setCamera(mCameraDevice);
        // Time lapse records no audio, so both the audio source and the channel override below are
        // skipped.
        if (!AppSettings.getInstance().isTimeLapseMode()) {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        }
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        CamcorderProfile profileToSet = AppSettings.getInstance()
                .getMediaRecorderProfile();
        mMediaRecorder.setProfile(profileToSet);

        if (!AppSettings.getInstance().isTimeLapseMode()) {
            // audio channels
            int mSceneAudioChannels = AppSettings.getInstance()
                    .getChannelsForAudioScene();
            int mProfileAudioChannels = AppSettings.getInstance()
                    .getMediaRecorderProfile().audioChannels;

            // The scene's channel count is used only when it does not exceed the profile's. For
            // example, scene 1 with profile 2 records 1 channel, while scene 2 with profile 1
            // keeps the profile's 1.
            if (mSceneAudioChannels <= mProfileAudioChannels) {
                if (DEBUG) {
                    Log.d(TAG, "overriding audio channels: "
                            + mSceneAudioChannels);
                }

                // apply the audio scene
                AppSettings.getInstance().setAudioManagerSceneMode();
                mMediaRecorder.setAudioChannels(mSceneAudioChannels);
            }
        }

        // file to be output to
        if (filename != null) {
            if (DEBUG) {
                Log.d(TAG, "mediaRecorder output file: " + filename);
            }
            mMediaRecorder.setOutputFile(filename);
        } else {
            if (DEBUG) {
                Log.d(TAG, "mediaRecorder output file: " + mParcelFileDesc.getFileDescriptor());
            }
            mMediaRecorder.setOutputFile(mParcelFileDesc.getFileDescriptor());
        }

        // if timelapse, capture rate
        if (AppSettings.getInstance().isTimeLapseMode()) {
            // The rate is frames per second derived from the interval: a 2000 ms gap gives 1000.0
            // / 2000 = 0.5 frames per second.
            mMediaRecorder.setCaptureRate(1000.0 / AppSettings.getInstance()
                    .getTimeBetweenTimeLapseCaptureMS());
        }

        // video will be displayed on surface given
        mMediaRecorder.setPreviewDisplay(mHolder.getSurface());

        // amount to rotate video when saving
        // don't just set as some devices don't support
        // recording video rotation
        try {
            mMediaRecorder.setOrientationHint(orientation);
        } catch (IllegalArgumentException orientationHint) {
            if (DEBUG) {
                Log.d(TAG, "mediaRecorder does not support orientation: "
                        + orientation + ", " + orientationHint);
            }
        }

        // maximum duration of recording
        mMediaRecorder.setMaxDuration(AppSettings.getInstance()
                .getRecordingDuration());

        // maximum size of the file
        mMediaRecorder.setMaxFileSize(AppSettings.getInstance()
                .getVideoFilesize());

        // set location
        if (location != null) {
            // Coordinates the recorder rejects are logged in debug builds and skipped, and
            // recording setup continues.
            try {
                mMediaRecorder.setLocation((float) location.getLatitude(),
                        (float) location.getLongitude());
            } catch (IllegalArgumentException e) {
                if (DEBUG) {
                    Log.d(TAG, "Illegal location: " + e.getMessage());
                }
            }
        }

        } catch (RuntimeException e) {
            // Any runtime failure during configuration releases the recorder, which relocks the
            // camera and restores the shutter sound, then rethrows.
            releaseMediaRecorder();
            throw e;
        }

        if (DEBUG) {
            Log.d("MotoCameraKPI", "start Mediarecorder.prepare");
        }

        try {

            if (DEBUG)
                CameraApp.getInstance().getCameraKpi()
                        .startKpiRecord(CameraKpi.KPI.MEDIARECORDER_PREPARE);

            // A prepare failure releases the recorder and returns false instead of throwing.
            mMediaRecorder.prepare();

            if (DEBUG)
                CameraApp.getInstance().getCameraKpi()
                        .endKpiRecord(CameraKpi.KPI.MEDIARECORDER_PREPARE);

            // make sure errors are caught
            mMediaRecorder.setOnInfoListener(context);
            // Listeners are attached only after a successful prepare; recorder errors go to
            // onError(MediaRecorder, int, int).
            mMediaRecorder.setOnErrorListener(this);

        } catch (IllegalStateException e) {
            if (DEBUG) {
                Log.d(TAG,
                        "IllegalStateException preparing MediaRecorder: "
                                + e.getMessage());
            }
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            if (DEBUG) {
                Log.d(TAG,
                        "IOException preparing MediaRecorder: " + e.getMessage());
            }
            releaseMediaRecorder();
            return false;
        }

        if (DEBUG) {
            Log.d("MotoCameraKPI", "done Mediarecorder.prepare");
        }

        if(DEBUG){
            Log.d(TAG, "prepareRecorder - Exit");
        }

        return success;
    }

    public boolean prepareRecorder(String filename, ParcelFileDescriptor filedesc, int orientation,
            Location location, MediaRecorder.OnInfoListener context) {
        // Stores the descriptor, which prepareRecorder uses only when filename is null.
        mParcelFileDesc = filedesc;
        return prepareRecorder(filename, orientation, location, context);
    }


    /*
     * Releases the MediaRecorder from the device
     */
    private void releaseMediaRecorder() {
        if (DEBUG){
            Log.d(TAG, "releaseMediaRecorder - Enter");
        }
        // Runs under the stop and release monitor; the camera is locked again only when a recorder
        // existed.
        synchronized (mMediaRecordStopAndReleaseObject) {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();

                if (DEBUG)
                    CameraApp.getInstance().getCameraKpi()
                            .startKpiRecord(CameraKpi.KPI.MEDIARECORDER_RELEASE);

                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.setOnErrorListener(null);
                // Listeners are detached before release, so no callback reaches this object from
                // the released recorder.
                mMediaRecorder.release();

                if (DEBUG)
                    CameraApp.getInstance().getCameraKpi()
                            .endKpiRecord(CameraKpi.KPI.MEDIARECORDER_RELEASE);

                mMediaRecorder = null;
                mCameraDevice.lock();

                if (AppSettings.getInstance().isShutterToneEnabled() != true
                        && Util.SDK > 16) {
                    mCameraDevice.enableShutterSound(true);
                } else if (AppSettings.getInstance().isShutterToneEnabled() != true
                        && Util.SDK <= 16 && mMotCameraDevice != null) {
                    mMotCameraDevice.enableShutterSound(1);
                }
            }
            // Notifies even when there was no recorder, so any thread waiting in
            // stopMediaRecorderThread wakes up.
            mMediaRecordStopAndReleaseObject.notifyAll();
        }
        if (DEBUG){
            Log.d(TAG, "releaseMediaRecorder - Exit");
        }
    }

    /*
     * Starts the MediaRecorder
     */
    public void startRecorder() throws CameraOperationException {
        // The start time is taken before start, so the reported length includes start latency.
        mRecordingStartTime = SystemClock.uptimeMillis();
        try {
            if (DEBUG)
                CameraApp.getInstance().getCameraKpi()
                        .startKpiRecord(CameraKpi.KPI.MEDIARECORDER_START);

            mMediaRecorder.start();

            if (DEBUG)
                CameraApp.getInstance().getCameraKpi()
                        .endKpiRecord(CameraKpi.KPI.MEDIARECORDER_START);
        } catch (RuntimeException ex) {
            // A failed start releases the recorder and wraps the error in
            // CameraOperationException.
            releaseMediaRecorder();
            throw new CameraOperationException(ex);
        }

    }

    /*
     * Private class used to stop the recording in a separate thread (to keep
     * from blocking)
     */
    private class StopMediaRecorderThread implements Runnable {
        /**
         * The recorder captured when stopRecorder ran; it can be null if none was prepared, in
         * which case stop is skipped.
         */
        MediaRecorder mMediaRecorder;

        public StopMediaRecorderThread(MediaRecorder mediaRecorder) {
            mMediaRecorder = mediaRecorder;
        }

        @Override
        public void run() {
            CameraOperationException exception = null;
            long recordTimeMS = 0;
            // The whole stop runs under the monitor, so stopMediaRecorderThread callers wait until
            // release is done; releaseMediaRecorder re-enters the same monitor, since Java
            // monitors are reentrant.
            synchronized (mMediaRecordStopAndReleaseObject) {
                try {
                    if (DEBUG) {
                        Log.e(TAG, "Entering StopMediaRecorderThread");
                    }
                    if (mMediaRecorder != null) {
                        CameraApp.getInstance().getCameraKpi()
                                .startKpiRecord(CameraKpi.KPI.MEDIARECORDER_STOP);

                        // For example, a start at uptime 10000 and a stop at 25000 report 15000
                        // ms.
                        recordTimeMS = SystemClock.uptimeMillis()
                                - mRecordingStartTime;

                        mMediaRecorder.stop();

                        CameraApp.getInstance().getCameraKpi()
                                .endKpiRecord(CameraKpi.KPI.MEDIARECORDER_STOP);
                    }
                    if (DEBUG) {
                        Log.e(TAG, "mediaRecorder stopped");
                    }
                } catch (IllegalStateException ex) {
                    if (DEBUG) {
                        Log.e(TAG, "stopRecorder failure: " + ex);
                    }
                    // Stop failures are reported to the caller with the exception and a recorded
                    // time of 0.
                    exception = new CameraOperationException(ex);
                    recordTimeMS = 0;
                } catch (RuntimeException ex) {
                    if (DEBUG) {
                        Log.e(TAG, "stopRecorder failure: " + ex);
                    }
                    exception = new CameraOperationException(ex);
                    recordTimeMS = 0;
                } finally {
                    // Runs on every path: it releases the Device's current recorder field, not the
                    // captured copy, and then notifies the caller.
                    releaseMediaRecorder();

                    if (mCaller != null) {
                        mCaller.onMediaRecorderStopped(exception, recordTimeMS);
                    }
                }

            }

            if (DEBUG) {
                Log.d(TAG, "Exiting StopMediaRecorderThread");
            }
        }
    }

    /**
     * Stops the MediaRecorder
     */
    public void stopRecorder(DeviceCBInterface cb) {
        // Must be set before the runnable runs so that it can notify the caller
        if (cb != null) {
            // A null cb keeps the previously stored caller.
            mCaller = cb;
        }

        if (DEBUG) {
            Log.e(TAG, "stopRecorder started");
        }

        StopMediaRecorderThread runner = new StopMediaRecorderThread(
                mMediaRecorder);

        // The executor is recreated if it was never made or has been shut down.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        }

        try {
            // Returns at once while the worker thread stops the recorder; a rejected submission is
            // only logged, and the caller is then not notified.
            mExecutor.execute(runner);
        } catch (RejectedExecutionException ree) {
            Log.e(TAG, "Error executing StopMediaRecorder runnable:" + ree);
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error executing StopMediaRecorder runnable:" + npe);
        }

        if (DEBUG) {
            Log.e(TAG, "stopRecorder finished");
        }
    }

    /*
     * Called with the first preview frame after the preview is started.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (DEBUG) {
            Log.d(TAG, "recieved first preview frame");
        }

        // Registered only as a one-shot callback in debug builds, so this runs once per preview
        // start.
        CameraApp.getInstance().getCameraKpi()
                .endKpiRecord(CameraKpi.KPI.STARTUP_PREVIEW_FRAME_O);
    }

    /*
     * Sets the camera preview callback
     */
    public void setPreviewCallback(PreviewCallback callback) {
        // Preview callback calls do nothing when no camera is open.
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewCallback(callback);
        }
    }

    /*
     * Sets the camera preview callback with buffer
     */
    public void setPreviewCallbackWithBuffer(PreviewCallback callback) {
        if (mCameraDevice != null) {
            // Frames are delivered only into buffers queued with addCallbackBuffer.
            mCameraDevice.setPreviewCallbackWithBuffer(callback);
        }
    }

    /*
     * Adds a callback buffer to the camera app
     */
    public void addCallbackBuffer(byte[] callbackBuffer) {
        if (mCameraDevice != null) {
            mCameraDevice.addCallbackBuffer(callbackBuffer);
        }
    }

    /*
     * Private class holding either a return value or an error
     */
    private class AsyncReturn<T> {
        /**
         * Each constructor sets exactly one of the two fields and leaves the other null, so a null
         * error means success.
         */
        public Exception exception; // out parameter
        public T value; // return

        /**
         * Passing null is ambiguous between the two constructors, so callers cast it, as
         * PreviewDisplayOperation does, to pick this one.
         */
        private AsyncReturn(T cameraDevice) {
            value = cameraDevice;
        }

        private AsyncReturn(Exception ex) {
            exception = ex;
        }

        public T getValue() {
            return value;
        }

        public Exception getError() {
            return exception;
        }
    }

    /*
     * Notifies the Callback that the device has finished connecting
     */
    private void onDeviceConnected(AsyncReturn<Camera> result) {
        // Runs on the main thread from onPostExecute; an error goes to the caller, and success
        // starts SetCameraParameters only when the flag is still clear.
        Exception ex = result.getError();
        if (ex != null) {
            if (DEBUG) {
                Log.d(TAG, "Camera Device Connection Failed." +
                        " Exiting camera application");
            }

            // The caller is not cleared here, so a later connectDevice or setSurface sets a new
            // one.
            if (mCaller != null) {
                mCaller.onError(ex);
            }
        } else {
            // do not call any more if we've canceled
            if (!taskCancelled) {
                // Set the async task that will run when camera is open, to set
                // parameters
                mSetParametersTask = new SetCameraParameters()
                        .executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR,
                        (Void) null);
            }
        }
    }

    /*
     * Cleans up state when the connect device call is canceled.
     */
    private void onConnectDeviceCancelled() {
        // if we've noted a cancel, close the camera
        if (taskCancelled) {
            // Closes the camera only when the cancellation came through closeCamera, an error or
            // cancelAllAsyncTasks.
            closeCamera();
        }
    }

    /*
     * Starts the preview once the parameters have been set up
     */
    private void onSetupParametersComplete() {
        if (DEBUG) {
            Log.d(TAG, "onSetupParametersComplete");
        }

        // AppSettings is told that init is complete even when the chain is cancelled here.
        AppSettings.getInstance().initCameraComplete();

        // The preview starts only when the chain is still active and the camera has not been
        // released in the meantime.
        if (!taskCancelled && (mCameraDevice != null)) {
            if (DEBUG) {
                Log.d(TAG, "StartPreviewOperation started from onSetupParametersComplete");
            }
            mStartPreviewTask = new StartPreviewOperation()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            (Void) null);
        }
    }

    /*
     * Takes an action for everything that must occur on resume or screen
     * rotation
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onPreviewStarted() {
        // A restart with a surface already bound and no new surface pending notifies the caller
        // here; otherwise notification waits for onPreviewCompleted.
        if(mHolder != null && mPreviewSurfaceRecieved == false) {
            // resume is first call, tell the view they can start showing data
            if (mCaller != null) {
                mCaller.onDeviceConnected();
                mCaller = null;
            }

            if (DEBUG) {
                Log.d("MotoCameraKPI", "device: onDeviceConnected: caller notify complete");
            }
        }

        // reset preview dimensions flag
        AppSettings.getInstance().previewUpdated();
        // Cleared so the next connectDevice can take the direct preview restart if the preview
        // size is unchanged.
        mResetRequired = false;

        if (Util.SDK >= 16) {
            // Focus movement callbacks need SDK 16 or higher and go to
            // AutoFocusCallback.onAutoFocusMoving.
            mCameraDevice.setAutoFocusMoveCallback(mAutoFocusCallback);
        }

        // do not call anything more if we've cancelled
        if (!taskCancelled && mPreviewSurfaceRecieved) {
            // A new surface is pending, so mTempHolder is bound in the background and
            // onPreviewCompleted takes over.
            if (mCameraDevice != null) {
                mPreviewDisplayAsync = new PreviewDisplayOperation()
                        .executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                mTempHolder);
            }
        }
    }

    /*
     * Notifies the Device that the preview display has completed update The
     * preview display can be set asynchronously
     */
    private void onPreviewCompleted(AsyncReturn<SurfaceHolder> result) {
        // An error goes to the caller; success makes the holder current, notifies the caller once
        // and clears the pending-surface flag so later preview starts do not rebind.
        Exception ex = result.getError();
        if (ex != null) {
            if (DEBUG) {
                Log.d(TAG, "Set Preview Display Failed." +
                        " Exiting camera application");
            }
            mCaller.onError(ex);
        } else {
            mHolder = result.getValue();
            if (mCaller != null) {
                mCaller.onDeviceConnected();
                mCaller = null;
            }
            mPreviewSurfaceRecieved = false;
        }
    }

    /*
     * Sets the camera preview display
     */
    private class PreviewDisplayOperation extends
            AsyncTask<SurfaceHolder, Void, AsyncReturn<SurfaceHolder>> {
        @Override
        protected AsyncReturn<SurfaceHolder> doInBackground(
                SurfaceHolder... holders) {

            // Foreground priority keeps preview setup ahead of background work.
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

            SurfaceHolder newHolder;
            if (DEBUG) {
                Log.d("MotoCameraKPI",
                        "device: preview display async task: start");
            }
            try {
                /*
                 * Check if connect device task has been canceled, and bail
                 * early if has
                 */
                if (mCDAsyncTask.isCancelled()) {
                    // A cancelled open yields a result with no error and a null holder, which
                    // onPreviewCompleted stores as the current holder.
                    return new AsyncReturn<SurfaceHolder>((SurfaceHolder) null);
                }
                /*
                 * Check if connect device task is still running, if it is then
                 * wait for it to complete.
                 */
                if ((mCDAsyncTask.getStatus() == AsyncTask.Status.PENDING)
                        || (mCDAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                    // Waits for the open to finish before touching the camera.
                    mCDAsyncTask.get();
                }

                /*
                 * Check if startPreview task is still running, if it is then
                 * wait for it to complete.
                 */
                if (mStartPreviewTask.getStatus() == AsyncTask.Status.PENDING
                        || (mStartPreviewTask.getStatus() == AsyncTask.Status.RUNNING)) {
                    // Waits for the preview start, so the surface is bound only after the preview
                    // is running.
                    mStartPreviewTask.get();
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(Device.class.getName()).log(Level.SEVERE,
                        null, ex);
            } catch (ExecutionException ex) {
                Logger.getLogger(Device.class.getName()).log(Level.SEVERE,
                        null, ex);
            } catch (CancellationException e) {
                if (DEBUG) {
                    Log.d(TAG, "StartPreview task was canceled.");
                }
            }
            // Checks this task's own cancellation after the waits; a null result is passed to
            // onCancelled, not to onPostExecute.
            if (isCancelled()) {
                return null;
            }

            if (DEBUG) {
                Log.d("MotoCameraKPI",
                        "device: preview display async task: get connect device status");
            }

            newHolder = null;
            // Keeps the last holder passed in; onPreviewStarted passes exactly one.
            for (SurfaceHolder holder : holders) {
                newHolder = holder;
            }
            try {
                /*
                 * mCameraDevice can be null if this call is made after the call
                 * to closeCamera()
                 */
                if (mCameraDevice != null ) {
                    if (DEBUG)
                        CameraApp
                                .getInstance()
                                .getCameraKpi()
                                .startKpiRecord(
                                        CameraKpi.KPI.SET_PREVIEW_DISPLAY);

                    // A failure here skips the KPI end and goes to the catch, which returns the
                    // error to onPreviewCompleted.
                    setPreviewDisplay(newHolder);

                    if (DEBUG)
                        CameraApp
                                .getInstance()
                                .getCameraKpi()
                                .endKpiRecord(
                                        CameraKpi.KPI.SET_PREVIEW_DISPLAY);

                    if (DEBUG) {
                        Log.d("MotoCameraKPI",
                                "device: preview display async task: set preview display complete");
                    }
                }

                // Reached also when the camera was closed meanwhile; the holder is then returned
                // without being bound.
                return new AsyncReturn<SurfaceHolder>(newHolder);
            } catch (CameraHardwareException ex) {
                Logger.getLogger(Device.class.getName()).log(Level.SEVERE,
                        null, ex);
                return new AsyncReturn<SurfaceHolder>(ex);
            }
        }

        @Override
        protected void onPostExecute(AsyncReturn<SurfaceHolder> result) {
            if (DEBUG) {
                Log.d("MotoCameraKPI",
                        "device: preview display async task: async task completed");
            }
            // Runs on the main thread, where onPreviewCompleted updates mHolder and the caller.
            onPreviewCompleted(result);
        }
    }

    /**
     * Camera should be Open/Connected, parameters setup, device I/F instance.
     */
    private class StartPreviewOperation extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Foreground priority keeps the preview start ahead of background work.
            android.os.Process
                  .setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            if (DEBUG) {
                Log.d("MotoCameraKPI", "device: StartPreview async task started");
            }
            // Waits only while the parameter task is RUNNING; a PENDING one is not waited for.
            if (mSetParametersTask != null) {
                if (mSetParametersTask.getStatus() == AsyncTask.Status.RUNNING) {

                    try {
                        mSetParametersTask.get();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(Device.class.getName()).log(Level.SEVERE,
                                null, ex);
                        // A failed wait cancels this task, so startPreview is skipped and
                        // onPreviewStarted does not run.
                        cancel(true);
                    } catch (ExecutionException ex) {
                        Logger.getLogger(Device.class.getName()).log(Level.SEVERE,
                                null, ex);
                        cancel(true);
                    } catch (CancellationException e) {
                        if (DEBUG) {
                            Log.d(TAG, "SetParameters task was canceled.");
                        }
                        cancel(true);
                   }
                }
            }
            // do not call anything more if we've cancelled
            if (DEBUG) {
                Log.d(TAG, "isCancelled():" +isCancelled());
            }
            if (isCancelled()){
                 return null;
            }

            if (DEBUG) {
                Log.d(TAG, "startPreview called");
            }

            // Starts the hardware preview on this background thread; onPostExecute then runs
            // onPreviewStarted.
            startPreview();

            if (DEBUG) {
                Log.d("MotoCameraKPI",
                      "device: StartPreview device async task:start preview complete");
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
           // Runs on the main thread, where the caller is notified or the surface binding is
           // started.
           onPreviewStarted();
        }
    }
    /**
     * A FaceListener
     */
    private class FaceDetectionListener implements Camera.FaceDetectionListener {
        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            // Detections are dropped while no listener is set.
            if (mFacesDetectedListener != null) {
                mFacesDetectedListener.onFacesDetected(faces);
            }
        }
    }

    /*
     * Implements a callback listener for when autofocus finishes focusing.
     */
    private class AutoFocusCallback implements
            android.hardware.Camera.AutoFocusCallback,
            android.hardware.Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Delivers the final focus result to the current listener, if any.
            if (mFocusResultListener != null) {
                mFocusResultListener.onAutoFocusComplete(success);
            }
        }

        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            // Reports focus movement starting or stopping; registered only on SDK 16 or higher.
            if (mFocusResultListener != null) {
                mFocusResultListener.onAutoFocusMovement(start);
            }
        }
    }

    /**
     * Interface used to respond to facial detection callbacks.
     */
    public static interface FacesDetectedListener {
        /**
         * Fired upon face detection.
         */
        public void onFacesDetected(Face[] faces);
    }

    /**
     * Interface used to respond to autofocus callbacks.
     */
    public static interface FocusResultListener {
        /**
         * Receives whether a requested autoFocus succeeded.
         */
        public void onAutoFocusComplete(boolean success);

        /**
         * Receives true when continuous focus starts moving and false when it stops.
         */
        public void onAutoFocusMovement(boolean moving);
    }

    /**
     * Interface notified when the preview is being stopped.
     */
    public static interface StopPreviewListener {
        /**
         * Called before the hardware preview stops, while the camera is still open.
         */
        public void onStopPreviewCalled();
    }

    /*
     * Private class to connect the device to the camera
     */
    private class ConnectDeviceOperation extends
            AsyncTask<Void, Void, AsyncReturn<Camera>> {
        @Override
        protected AsyncReturn<Camera> doInBackground(Void... voids) {

            // Foreground priority keeps the camera open ahead of background work.
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

            if (DEBUG) {
                Log.d("MotoCameraKPI",
                        "device: connect device async task: start");
            }
            try {
                // Blocking open on a pool thread; openCamera is synchronized, so a second open
                // waits for the first.
                Camera cameraDevice = openCamera();

                if (DEBUG) {
                    Log.d("MotoCameraKPI",
                            "device: connect device async task:open camera complete");
                }
                return new AsyncReturn<Camera>(cameraDevice);
            } catch (CameraHardwareException ex) {
                // Failures become error results, so onDeviceConnected can report them to the
                // caller on the main thread.
                return new AsyncReturn<Camera>(ex);
            } catch (CameraDisabledException ex) {
                return new AsyncReturn<Camera>(ex);
            }
        }

        @Override
        protected void onPostExecute(AsyncReturn<Camera> result) {
            if (DEBUG) {
                Log.d("MotoCameraKPI",
                        "device: ConnectDeviceOperation:onPostExecute: async task completed");
            }

            if (DEBUG) {
                CameraApp.getInstance().getCameraKpi()
                        .endKpiRecord(CameraKpi.KPI.CAMERA_OPEN_TASK_RUNTIME);
            }

            // Continues the chain, or reports the error, from the main thread.
            onDeviceConnected(result);
        }

        @Override
        protected void onCancelled() {
            if (DEBUG) {
                Log.d("MotoCameraKPI",
                        "device: onPostExecute: async task cancelled");
            }
            // Called instead of onPostExecute when the task was cancelled, and closes the camera
            // if the flag is set.
            onConnectDeviceCancelled();
        }
    }

    /**
     * An SetCameraParameters Async task
     */
    private class SetCameraParameters extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            // Foreground priority keeps parameter setup ahead of background work.
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

            if (DEBUG) {
                Log.d(TAG, "mResetRequired" +mResetRequired);
            }

            // Waits for a running open so the parameters are applied to the camera it opens.
            if ( (mCDAsyncTask != null)
                    && (mCDAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                try {
                    mCDAsyncTask.get();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Connected Device Interrupted.");
                    // A failed wait cancels this task; a cancelled open is only logged, and the
                    // task continues.
                    cancel(true);
                } catch (ExecutionException e) {
                    Log.e(TAG, "Connect Device task Excecution failed.");
                    cancel(true);
                } catch (CancellationException e) {
                    if (DEBUG) {
                        Log.d(TAG, "Connect Device task was canceled.");
                    }
                }
            }

            // do not call anything more if we've cancelled
            if (isCancelled()) {
                return null;
            }

            // The preview is stopped before the parameters change and is restarted later by
            // StartPreviewOperation.
            stopPreview();

            if (mCameraDevice != null) {
                // Applies the parameters twice; returns without effect if the camera has been
                // closed meanwhile.
                setupCameraParameters();

                if (DEBUG) {
                    Log.d("MotoCameraKPI",
                            "device: connect device async task:setup parameters complete");
                }

                // Orientation is computed from the current rotation and the sensor of the open
                // camera.
                setDisplayOrientation();
                try {
                    // Rebinds the current holder; on a first connect, mHolder is still unset, and
                    // the surface from setSurface is bound later by PreviewDisplayOperation. A
                    // failure is only logged, and the chain continues.
                    mCameraDevice.setPreviewDisplay(mHolder);
                } catch (IOException e) {
                    Log.e(TAG, "setPreviewDisplay failed.");
                }
            }

            if (DEBUG) {
                Log.d("MotoCameraKPI",
                        "device: StartPreview async task:set preview display complete");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the main thread and starts the preview task unless the chain was cancelled.
            onSetupParametersComplete();
        }
    }

    @Override
    public void onError(int error, Camera device) {
        // Teardown order: release the recorder, set the cancelled flag, wait for a running open,
        // cancel the other tasks, release the camera without stopping the preview, then report to
        // the error listener.
        Log.e(TAG, "Camera Error: " + error);
        releaseMediaRecorder();
        taskCancelled = true;
        if (mCDAsyncTask != null
                && mCDAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            try {
                mCDAsyncTask.get();
            } catch (InterruptedException e) {
                if (DEBUG) {
                    Log.d(TAG, "Connected Device Interrupted.");
                }
            } catch (ExecutionException e) {
                if (DEBUG) {
                    Log.d(TAG, "Connect Device task Excecution failed.");
                }
            }
        }
        cancelAllAsyncTasks();
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
        }
        // The listener is required here, since it is called without a null check.
        mDeviceErrorListener.onError(StateModeInterfaceData.
                                     getErrorMsgId(103));
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Only logs and releases the recorder; no onMediaRecorderStopped notification is sent on
        // this path.
        Log.e(TAG, "MediaRecorder Error: " + what);
        releaseMediaRecorder();
    }

}
