/*
 * Declares the camera operations the app issues: opening and closing, preview, parameter reads and
 * writes, focus, face detection, capture, zoom, video recording, tone playback and preview
 * buffers. Every method returns void, and all but longShot and the two autofocus-move methods end
 * with a listener, so outcomes are delivered through callbacks rather than return values. Many
 * methods take two listeners: one for a stream of events such as focus results, faces, frames or
 * picture data, and a final one for the completion of the command itself.
 */
package com.motorola.camera.device;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.SurfaceHolder;

import com.motorola.camera.device.callables.RecorderCallableData;
import com.motorola.camera.device.listeners.BgProcessCallbackListener;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.device.listeners.CAFMovementCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.EnvCallbackListener;
import com.motorola.camera.device.listeners.ErrorCallbackListener;
import com.motorola.camera.device.listeners.FacesDetectedListener;
import com.motorola.camera.device.listeners.FocusResultListener;
import com.motorola.camera.device.listeners.MediaPlayerStatusListener;
import com.motorola.camera.device.listeners.RecorderCallbackListener;
import com.motorola.camera.device.listeners.RecorderStatusListener;
import com.motorola.camera.device.listeners.SmoothZoomListener;
import com.motorola.camera.device.listeners.StartPreviewListener;
import com.motorola.camera.device.listeners.VoidCallbackListener;

import java.io.FileDescriptor;
import java.util.concurrent.CountDownLatch;

/**
 * This interface provides asynchronous access to the camera hardware.
 */
public interface CameraServiceInterface {
    public void openCamera(final int cameraId, final ErrorCallbackListener errorListener,
            final CameraListener resultListener);

    /**
     * Opens the camera and starts preview in one request, reporting through a StartPreviewListener
     * instead of a CameraListener; this overload draws into a SurfaceTexture.
     */
    public void openCameraAndPreview(final int cameraId, final SurfaceTexture surfaceTexture,
            final ErrorCallbackListener errorListener, final StartPreviewListener startListener);

    /**
     * Same combined open-and-preview request, with the preview drawn into a SurfaceHolder instead.
     */
    public void openCameraAndPreview(final int cameraId, final SurfaceHolder surfaceHolder,
            final ErrorCallbackListener errorListener, final StartPreviewListener startListener);

    /**
     * Besides the listener, takes a CountDownLatch, giving a caller a second, blocking way to wait
     * for the close.
     */
    public void closeCamera(final CountDownLatch waitForCameraClose,
            final CameraListener resultListener);

    /**
     * Takes the recorder configuration together with the output file descriptor and the surface to
     * record from.
     */
    public void prepareRecording(final RecorderCallableData recorderData,
            final ParcelFileDescriptor pfd, final SurfaceHolder surfaceHolder,
            final RecorderCallbackListener resultListener);

    public void startPreview(final SurfaceHolder surfaceHolder,
            final StartPreviewListener resultListener);

    public void startPreview(final SurfaceTexture surfaceTexture,
            final StartPreviewListener resultListener);

    /**
     * Takes no surface, so the preview target has to come from elsewhere, such as setPreviewHolder
     * or setPreviewTexture.
     */
    public void startPreview(final StartPreviewListener resultListener);

    public void setPreviewHolder(final SurfaceHolder surfaceHolder,
            final CameraListener resultListener);

    public void setPreviewTexture(final SurfaceTexture texture,
            final CameraListener resultListener);

    public void readParameters(final CameraListener resultListener);

    public void writeParameters(final CameraListener resultListener);

    public void updateParameters(final CameraListener resultListener);

    /**
     * Same as the one-argument overload plus a force flag.
     */
    public void updateParameters(final CameraListener resultListener, final boolean force);

    public void setDisplayOrientation(final CameraListener resultListener);

    public void stopPreview(final CameraListener resultListener);

    /**
     * FocusResultListener receives the focus outcome, while resultListener only reports the
     * command; the release flag is passed through unchanged.
     */
    public void autoFocus(final boolean release, final FocusResultListener focusListener,
            final CameraListener resultListener);

    public void setEnvCallback(final EnvCallbackListener envCallbackListener,
            final CameraListener resultListener);

    /**
     * The debug and onePreviewFrame flags shape how frames are delivered to previewCallback.
     */
    public void setPreviewCallback(final ByteBufferCallbackListener previewCallback,
            final boolean debug, final boolean onePreviewFrame,
            final CameraListener resultListener);

    /**
     * One method both starts and stops detection, chosen by the start flag.
     */
    public void faceDetection(final boolean start,
            final FacesDetectedListener facesCallback, final CameraListener resultListener);

    /**
     * updateListener receives the processing updates; single and waitForAutoFocus are options of
     * the request.
     */
    public void backgroundProcess(final boolean single, final boolean waitForAutoFocus,
            final BgProcessCallbackListener updateListener,
            final CameraListener resultListener);

    /**
     * Full capture request: one listener per picture stage (raw, postview, jpeg), plus rotation in
     * degrees, a raw-save flag and file descriptors for the jpeg and raw output.
     */
    public void takePicture(final boolean release, final VoidCallbackListener shutter,
            final ByteBufferCallbackListener raw,
            final ByteBufferCallbackListener postview,
            final ByteBufferCallbackListener jpeg, final boolean playShutterSound,
            final int degrees, final boolean saveRaw, final FileDescriptor jpegFileDescriptor,
            final FileDescriptor rawFileDescriptor, final CameraListener resultListener);

    /**
     * Short form whose arguments line up with the TakePictureCallable constructor after the
     * release flag.
     */
    public void takePicture(final boolean release, final VoidCallbackListener shutter,
            final ByteBufferCallbackListener raw,
            final ByteBufferCallbackListener postview,
            final ByteBufferCallbackListener jpeg, final boolean playShutterSound,
            final CameraListener resultListener);

    /**
     * Has no listener, so the caller gets no completion report.
     */
    public void longShot(final boolean longShot);

    /**
     * zoomListener follows the zoom as it moves toward level; readParameters is an option of the
     * request.
     */
    public void smoothZoom(final boolean readParameters, final int level,
            final SmoothZoomListener zoomListener, final CameraListener resultListener);

    public void startRecording(final RecorderStatusListener statusListener,
            final RecorderCallbackListener resultListener);

    /**
     * One method both pauses and resumes, chosen by the pause flag.
     */
    public void pauseRecording(final boolean pause, final RecorderCallbackListener resultListener);

    public void stopRecording(final RecorderCallbackListener resultListener);

    /**
     * This plays a sound from the specified URI.
     *
     * @param uri              the ringtone URI
     * @param statusListener   the play tone completion listener
     * @param completeListener the completion listener
     */
    public void playTone(final Uri uri, final MediaPlayerStatusListener statusListener,
            final CameraListener completeListener);

    /**
     * Adds and removes a continuous-focus movement listener without a completion callback.
     */
    public void addAutoFocusMoveListener(CAFMovementCallbackListener autoFocusMoveListener);

    public void removeAutoFocusMoveListener(CAFMovementCallbackListener autoFocusMoveListener);

    /**
     * Hands a caller-owned byte array to the camera side, with a listener for the result.
     */
    public void addCallbackBuffer(final byte[] buffer, final CameraListener resultListener);
}
