/*
 * Builds and prepares a MediaRecorder for the open camera from a RecorderCallableData, its
 * CamcorderProfile and an output that is a file descriptor or a file path. Any earlier recorder is
 * reset, and the camera is unlocked and handed to the recorder. Sources, encoding, output,
 * orientation, limits and location are then set in the order MediaRecorder requires before
 * prepare(). Every failure from output setup onward resets the recorder and returns an error, and
 * unclassified runtime failures are wrapped as DriveStateUnknownException.
 */
package com.motorola.camera.device.callables;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.SurfaceHolder;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.execption.DriveStateUnknownException;
import com.motorola.camera.device.listeners.RecorderCallbackListener;

import java.io.IOException;

/**
 * Processor that prepares the media recorder for video capture.
 */
public class PrepareRecorderCallable extends CameraCallable<Void> {

    private static final String TAG = PrepareRecorderCallable.class.getSimpleName();

    private final RecorderCallableData mData;
    private final ParcelFileDescriptor mFileDescriptor;
    private final SurfaceHolder mSurfaceHolder;

    public PrepareRecorderCallable(RecorderCallableData data, ParcelFileDescriptor fileDescriptor,
                                   SurfaceHolder surfaceHolder, RecorderCallbackListener errorListener) {
        super(errorListener);
        mData = data;
        mSurfaceHolder = surfaceHolder;
        mFileDescriptor = fileDescriptor;
    }

    @Override
    public CallableReturn<Void> call() {
        CameraHandlerThread.CameraData cameraData = getCameraData();
        if (Util.DEBUG) {
            Log.d(TAG, "preparing recorder");
            Log.d(TAG, mData.toString());
        }

        // Only one recorder is kept in the shared data, so a leftover one is reset first.
        if (cameraData.mRecorder != null) {
            CloseCameraCallable.resetRecorder(getCameraData(), true);
        }

        cameraData.mRecorder = new MediaRecorder();
        MediaRecorder recorder = cameraData.mRecorder;

        // the media recorder needs to release the camera temporarily
        cameraData.mCamera.enableShutterSound(false);
        // Precondition: cameraData.mCamera is non-null, and unlock() has to come before
        // setCamera().
        cameraData.mCamera.unlock();
        recorder.setCamera(cameraData.mCamera);
        if (mSurfaceHolder != null) {
            recorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        }

        CamcorderProfile profile = mData.getProfile();
        // The video source has to be set before setOutputFormat or setProfile, and setProfile also
        // expects an audio source, which is why the two branches differ.
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        if (profile.audioChannels <= 0) {
            // If no audio channels are available, avoid calling setAudioSource()
            recorder.setOutputFormat(profile.fileFormat);
            recorder.setVideoFrameRate(profile.videoFrameRate);
            recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            recorder.setVideoEncodingBitRate(profile.videoBitRate);
            recorder.setVideoEncoder(profile.videoCodec);
        } else {
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setProfile(profile);
        }

        // A capture rate is applied only when positive; zero or less leaves the recorder's
        // default.
        if (mData.getCaptureRate() > 0) {
            recorder.setCaptureRate(mData.getCaptureRate());
        }

        try {
            // The descriptor wins when both are given; the path from getFilename() is used only
            // when the descriptor is null.
            if (mFileDescriptor != null) {
                if (Util.VERBOSE) Log.v(TAG, "recorder output file: " + mFileDescriptor);
                recorder.setOutputFile(mFileDescriptor.getFileDescriptor());
            } else {
                if (Util.VERBOSE) Log.v(TAG, "recorder output file: " + mData.getFilename().getPath());
                recorder.setOutputFile(mData.getFilename().getPath());
            }
        } catch (IllegalStateException e) {
            // Both IllegalStateException and any other runtime error while setting the output are
            // reported as DriveStateUnknownException after the recorder is reset.
            if (Util.DEBUG) Log.d(TAG, "exception while setting outputFile", e);
            CloseCameraCallable.resetRecorder(cameraData, true);
            return new CallableReturn<Void>(new DriveStateUnknownException(e));
        } catch (RuntimeException e) {
            if (Util.DEBUG) Log.d(TAG, "exception while setting outputFile", e);
            CloseCameraCallable.resetRecorder(cameraData, true);
            return new CallableReturn<Void>(new DriveStateUnknownException(e));
        }

        try {
            // With video flip the orientation hint is skipped and the recorder's default rotation
            // stays.
            if (!mData.hasVideoFlip()) {
                recorder.setOrientationHint(mData.getOrientation());
            }

            // The profile duration is in seconds and the recorder takes milliseconds, so a 30 s
            // profile gives 30000.
            recorder.setMaxDuration(profile.duration * 1000);
            recorder.setMaxFileSize(mData.getMaxFileSize());

            if (mData.getGpsLocation() != null) {
                // Coordinates are narrowed from double to float because setLocation takes floats.
                recorder.setLocation((float) mData.getGpsLocation().getLatitude(),
                        (float) mData.getGpsLocation().getLongitude());
            }

            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.MR_PREPARE);
            }

            recorder.prepare();

            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.MR_PREPARE);
            }
        } catch (IllegalStateException e) {
            if (Util.DEBUG) Log.d(TAG, "IllegalStateException preparing recorder", e);
            CloseCameraCallable.resetRecorder(cameraData, true);
            return new CallableReturn<Void>(e);
        } catch (IllegalArgumentException e) {
            // This catch comes before the RuntimeException one, so illegal arguments are returned
            // unwrapped while other runtime errors are wrapped.
            if (Util.DEBUG) Log.d(TAG, "Illegal argument", e);
            CloseCameraCallable.resetRecorder(cameraData, true);
            return new CallableReturn<Void>(e);
        } catch (IOException e) {
            if (Util.DEBUG) Log.d(TAG, "IOException preparing MediaRecorder", e);
            CloseCameraCallable.resetRecorder(cameraData, true);
            return new CallableReturn<Void>(e);
        } catch (RuntimeException e) {
            if (Util.DEBUG) Log.d(TAG, "preparing MediaRecorder exception", e);
            CloseCameraCallable.resetRecorder(cameraData, true);
            return new CallableReturn<Void>(new DriveStateUnknownException(e));
        }
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
