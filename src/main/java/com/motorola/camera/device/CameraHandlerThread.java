package com.motorola.camera.device;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.HandlerThread;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.callables.PanoSaveCallable;
import com.motorola.camera.device.framework.CameraBgProcess;
import com.motorola.camera.device.framework.CameraMotExt;

/**
 * The one thread every camera callable runs on. It also holds the state of the open camera, which
 * the callables share through {@link CameraData}. Settings check the thread's name (TAG) before
 * touching camera parameters.
 */
public class CameraHandlerThread extends HandlerThread {

    public static final String TAG = CameraHandlerThread.class.getSimpleName();

    private final CameraData mCameraData = new CameraData();

    public CameraHandlerThread() {
        super(TAG);
    }

    public CameraData getCameraData() {
        return mCameraData;
    }

    /**
     * State of the camera device, read and written only by the callables on this thread.
     */
    public static class CameraData {
        public Camera mCamera;
        public int mCameraId = -1;
        public int mFacing = -1;
        public int mLastFacing = -1;
        public Camera.Parameters mParameters;
        public CameraMotExt mMotCameraExt;
        public CameraBgProcess mCameraBgProcess;
        public MediaRecorder mRecorder;
        public MediaPlayer mPlayer;
        public int mDisplayOrientation;
        public boolean mResetRequired;
        public String mAppHoldingCameraResource;
        public PanoSaveCallable.SavePanoTask mSavePanoTask;

        public Camera.CameraInfo getCameraInfo(int facing) {
            return CameraApp.getInstance().getCameraInfo(facing);
        }
    }
}
