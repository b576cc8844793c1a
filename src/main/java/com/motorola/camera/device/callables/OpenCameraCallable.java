/*
 * Opens the back camera, the front camera, or the one opposite the last used facing, and stores
 * the handle, id, facing and extension object in the shared camera data. call() returns early when
 * the requested facing is already open and refuses when another camera is open. Otherwise it runs
 * openCamera() and then enableMotParameters(), mapping hardware and policy failures to an error
 * result. Camera.open is tried up to twice, and on failure the code records which app holds the
 * camera and clears the stored id.
 */
package com.motorola.camera.device.callables;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraDump;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.execption.CameraDisabledException;
import com.motorola.camera.device.execption.CameraHardwareException;
import com.motorola.camera.device.framework.CameraMotExt;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.ErrorCallbackListener;

/**
 * Processor that opens the requested camera and prepares it for use.
 */
public class OpenCameraCallable extends CameraCallable<Void> {

    private static final String TAG = OpenCameraCallable.class.getSimpleName();

    /**
     * This is the total number of Camera.open attempts, not extra retries: with 2, one failure is
     * logged and retried, and the second is rethrown.
     */
    private static final int NUM_OF_RETRIES = 2;

    // This indicates we want to toggle cameras
    public static final int TOGGLE_CAMERA = -1;

    private final ErrorCallbackListener mErrorListener;
    private final int mCameraFacing;

    private static final String PARAM_MOT_APP = "mot-app";

    private static final String PARAM_MOT_APP_VALUE = "true";

    /**
     * Both ids are read from the app once, at construction.
     */
    private final int mBackCameraId;
    private final int mFrontCameraId;

    /**
     * @param cameraFacing requested camera facing, or {@link #TOGGLE_CAMERA}.
     * @param errorListener camera error callback.
     */
    public OpenCameraCallable(int cameraFacing, ErrorCallbackListener errorListener,
                              CameraListener listener) {
        super(listener);
        mCameraFacing = cameraFacing;
        mErrorListener = errorListener;
        CameraApp app = CameraApp.getInstance();
        mBackCameraId =  app.getBackCameraId();
        mFrontCameraId =  app.getFrontCameraId();
    }

    @Override
    public CallableReturn<Void> call() {
        if (Util.DEBUG) Log.d(TAG, "device: connect device async task: start");

        // Same facing already open: re-register the error callback so this callable's listener
        // receives errors, and succeed without reopening. mFacing stores the facing of the opened
        // camera, so a toggle request never matches here.
        if (getCameraData().mCamera != null && getCameraData().mFacing == mCameraFacing) {
            if (Util.DEBUG) Log.d(TAG, "Camera is already opened");
            setErrorCallback(getCameraData().mCamera);
            return new CallableReturn<Void>((Void) null);
        }

        // Reached when an open camera has another facing, or on any toggle request while a camera
        // is open; the call fails without closing it.
        if (getCameraData().mCamera != null) {
            return new CallableReturn<Void>(new Exception("Other camera is all ready opened"));
        }

        try {
            openCamera();
            if (Util.DEBUG) {
                Log.d(TAG, "device: connect device async task:open camera complete");
            }
            // Runs only after openCamera() returned normally; a RuntimeException from the
            // parameter calls is not caught in call().
            enableMotParameters(getCameraData().mCamera);
        } catch (CameraHardwareException e) {
            return new CallableReturn<Void>(e);
        } catch (CameraDisabledException e) {
            return new CallableReturn<Void>(e);
        }
        return new CallableReturn<Void>((Void) null);
    }

    private void openCamera() throws CameraHardwareException, CameraDisabledException {
        CameraHandlerThread.CameraData data = getCameraData();
        int cameraId = -1;

        // handle toggling requests
        if (mCameraFacing == TOGGLE_CAMERA) {
            // The front id is chosen only when the last facing was back; any other value picks the
            // back id.
            if (data.mLastFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = mFrontCameraId;
            } else {
                cameraId = mBackCameraId;
            }
        } else {
            // regular handling of open requests
            if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // Any facing other than back maps to the front camera id.
                cameraId = mBackCameraId;
            } else {
                cameraId = mFrontCameraId;
            }
        }

        DevicePolicyManager dpm = (DevicePolicyManager)
                CameraApp.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Passing null asks whether any device admin has disabled the camera, and the check runs
        // before Camera.open is ever reached.
        if (dpm.getCameraDisabled(null)) {
            throw new CameraDisabledException();
        }
        // Set before the open attempt, so it stays set even when the open throws.
        getCameraData().mResetRequired = true;
        try {
            if (Util.DEBUG) {
                Log.d(TAG, "open camera " + cameraId);
            }

            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_OPEN);
            }

            // only open when a different camera is requested
            if (data.mCameraId != cameraId) {
                // If the stored id already equals the target id, no open happens and the handle in
                // data.mCamera is used for the extension and the error callback below.
                data.mCamera = openCamera(cameraId);
                data.mCameraId = cameraId;
                // Facing is derived from the id: any id other than the back id is recorded as
                // front facing.
                data.mFacing = (cameraId == mBackCameraId) ? Camera.CameraInfo.CAMERA_FACING_BACK
                        : Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_OPEN);
            }

            if (Util.DEBUG) {
                Log.d(TAG, "open camera success, id: " + getCameraData().mCameraId);
            }

            // A new extension wrapper is created on every successful pass and replaces the earlier
            // one.
            data.mMotCameraExt = new CameraMotExt(data.mCamera);

            setErrorCallback(data.mCamera);

        } catch (RuntimeException e) {
            if (Util.DEBUG) {
                Log.e(TAG, "fail to connect Camera", e);
            }
            CameraDump cameraDump = new CameraDump();
            cameraDump.evaluateProcessInfo();
            String appName = cameraDump.getAppName();
            // A "NOT_FOUND" result leaves the previous holder name as it was, but it is still
            // passed into the exception.
            if (!"NOT_FOUND".equals(appName)) {
                data.mAppHoldingCameraResource = appName;
            }
            // Clearing the id to -1 makes the next request call Camera.open instead of matching a
            // stale id.
            data.mCameraId = -1;
            throw new CameraHardwareException(e, appName);
        }
    }

    private void setErrorCallback(Camera camera) {
        if (Util.DEBUG) {
            Log.d(TAG, "set error callback");
        }
        // Only the error code is forwarded, with null data; with no error listener the error is
        // dropped.
        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                if (mErrorListener != null) {
                    mErrorListener.onEventCallback(error, null);
                }
            }
        });
    }

    private void enableMotParameters(Camera camera) {
        // These timing records run whether or not Util.KPI is set, unlike the ones in
        // openCamera().
        CameraApp.getInstance().getCameraKpi().startKpiRecord(
                CameraKpi.KPI.HAL_GET_PARAMS);
        Camera.Parameters parameters = camera.getParameters();
        CameraApp.getInstance().getCameraKpi().endKpiRecord(
                CameraKpi.KPI.HAL_GET_PARAMS);
        // Sets PARAM_MOT_APP to PARAM_MOT_APP_VALUE through one get/set parameters round trip.
        parameters.set(PARAM_MOT_APP, PARAM_MOT_APP_VALUE);
        CameraApp.getInstance().getCameraKpi().startKpiRecord(
                CameraKpi.KPI.HAL_SET_PARAMS);
        camera.setParameters(parameters);
        CameraApp.getInstance().getCameraKpi().endKpiRecord(
                CameraKpi.KPI.HAL_SET_PARAMS);
    }

    private Camera openCamera(int cameraId) throws RuntimeException {
        Camera camera = null;
        int i = NUM_OF_RETRIES;
        // Trace with NUM_OF_RETRIES 2: the first failure drops i to 1 and logs "1 attempt failed,
        // trying again...", and the second drops i to 0 and rethrows.
        while (camera == null && i > 0) {
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                i--;
                if (i > 0){
                    Log.i(TAG, (NUM_OF_RETRIES - i) + " attempt failed, trying again...");
                } else {
                    throw e;
                }
            }
        }
        return camera;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
