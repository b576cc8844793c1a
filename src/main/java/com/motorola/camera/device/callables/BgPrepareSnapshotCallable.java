/*
 * Asks the camera's background-processing service to prepare a snapshot, passing a tag, a
 * multishot flag and two file descriptors for video and metadata output. call() checks, in this
 * order, that a camera is open, that a CameraBgProcess instance exists in the shared CameraData,
 * and that background processing is supported. It returns an exception result at the first failed
 * check. A runtime exception from prepareSnapshot is returned as the error instead of being
 * thrown.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.CameraHandlerThread.CameraData;
import com.motorola.camera.device.framework.CameraBgProcess;
import com.motorola.camera.device.listeners.CameraListener;

import java.io.FileDescriptor;

public class BgPrepareSnapshotCallable extends CameraCallable<Void> {
    private static final String TAG = BgPrepareSnapshotCallable.class.getSimpleName();

    private final int mTag;
    private final boolean mMultishot;
    /**
     * Both descriptors are passed to prepareSnapshot unchanged; this class neither opens nor
     * closes them.
     */
    private final FileDescriptor mVideoFile;
    private final FileDescriptor mMetaFile;

    public BgPrepareSnapshotCallable(final int tag, final boolean multishot,
            final FileDescriptor videoFile, final FileDescriptor metaFile,
            final CameraListener listener) {
        super(listener);
        mTag = tag;
        mMultishot = multishot;
        mVideoFile = videoFile;
        mMetaFile = metaFile;
    }

    @Override
    public CallableReturn<Void> call() {
        CameraData cameraData = getCameraData();
        Camera camera = cameraData.mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        CameraBgProcess bgProcess = cameraData.mCameraBgProcess;
        if (bgProcess == null) {
            return new CallableReturn<Void>(
                    new NullPointerException("Background processing instance is null"));
        }

        if (!CameraBgProcess.isValid()) {
            return new CallableReturn<Void>(new Exception("Background processing isn't supported"));
        }

        // Only RuntimeException is caught, so the result's exception field carries it back rather
        // than letting it escape call().
        try {
            bgProcess.prepareSnapshot(mTag, mMultishot, mVideoFile, mMetaFile);
        } catch (RuntimeException e) {
            return new CallableReturn<Void>(e);
        }

        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
