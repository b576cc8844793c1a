/*
 * Runs every camera, recorder and tone operation on one background thread. Each static entry point
 * wraps its arguments in a callable, and addCallable posts it as a message to a handler on that
 * thread, which runs the callables one at a time in posting order. The single instance, and with
 * it the thread, is created on first use. openCamera records which FSM owns the camera, so
 * closeCamera from any other FSM is ignored. Auto-focus movement events reach many listeners
 * through one relay listener, which is installed on the camera when a listener is added and
 * removed when the last one goes.
 */
package com.motorola.camera.device;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.SurfaceHolder;

import com.motorola.camera.Util;
import com.motorola.camera.device.callables.AddCallbackBufferCallable;
import com.motorola.camera.device.callables.AutoFocusCallable;
import com.motorola.camera.device.callables.BgPrepareSnapshotCallable;
import com.motorola.camera.device.callables.BgProcessConnectCallable;
import com.motorola.camera.device.callables.BgReportTouchEventCallable;
import com.motorola.camera.device.callables.BgSWFlashCallable;
import com.motorola.camera.device.callables.CameraCallable;
import com.motorola.camera.device.callables.CloseCameraCallable;
import com.motorola.camera.device.callables.FaceDetectionCallable;
import com.motorola.camera.device.callables.LongShotCallable;
import com.motorola.camera.device.callables.OpenCameraCallable;
import com.motorola.camera.device.callables.PauseRecorderCallable;
import com.motorola.camera.device.callables.PlayToneCallable;
import com.motorola.camera.device.callables.PrepareRecorderCallable;
import com.motorola.camera.device.callables.ReadParamsCallable;
import com.motorola.camera.device.callables.RecorderCallableData;
import com.motorola.camera.device.callables.SetAutoFocusMoveCallbackCallable;
import com.motorola.camera.device.callables.SetDisplayOrientationCallable;
import com.motorola.camera.device.callables.SetEnvCallbackCallable;
import com.motorola.camera.device.callables.SetParamsCallable;
import com.motorola.camera.device.callables.SetPreviewCallable;
import com.motorola.camera.device.callables.SetPreviewCallbackCallable;
import com.motorola.camera.device.callables.SmoothZoomCallable;
import com.motorola.camera.device.callables.StartPreviewCallable;
import com.motorola.camera.device.callables.StartRecorderCallable;
import com.motorola.camera.device.callables.StopPreviewCallable;
import com.motorola.camera.device.callables.StopRecorderCallable;
import com.motorola.camera.device.callables.TakePictureCallable;
import com.motorola.camera.device.listeners.BgProcessCallbackListener;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.device.listeners.CAFMovementCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.EnvCallbackListener;
import com.motorola.camera.device.listeners.ErrorCallbackListener;
import com.motorola.camera.device.listeners.FacesDetectedListener;
import com.motorola.camera.device.listeners.FocusResultListener;
import com.motorola.camera.device.listeners.MediaPlayerStatusListener;
import com.motorola.camera.device.listeners.ReadParametersListener;
import com.motorola.camera.device.listeners.RecorderCallbackListener;
import com.motorola.camera.device.listeners.RecorderStatusListener;
import com.motorola.camera.device.listeners.SmoothZoomListener;
import com.motorola.camera.device.listeners.StartPreviewListener;
import com.motorola.camera.device.listeners.VoidCallbackListener;
import com.motorola.camera.fsm.CameraFSM;

import java.io.FileDescriptor;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

public class CameraService {

    private static final String TAG = CameraService.class.getSimpleName();
    /**
     * Every posted message uses this type, so removeMessages with it in clearQueue drops every
     * pending callable at once.
     */
    private static final int DEFAULT_MSG_TYPE = 1;
    /**
     * Assigned once in the constructor and then read from whatever thread calls the static
     * methods.
     */
    private volatile Handler mServiceHandler;
    /**
     * Weak keys let a listener that nothing else still references drop out without an explicit
     * remove. The synchronized wrapper guards single calls but not iteration.
     */
    private final Set<CAFMovementCallbackListener> mCAFMovementListeners =
            Collections.synchronizedSet(Collections.newSetFromMap(
                    new WeakHashMap<CAFMovementCallbackListener, Boolean> ()));

    /**
     * The only listener handed to the camera. It forwards each movement event to every listener
     * registered in mCAFMovementListeners.
     */
    protected CAFMovementCallbackListener mCAFMovementListener = new CAFMovementCallbackListener() {

        @Override
        public void onEventCallback(int msgId, Boolean moving) {
            // Iterating a Collections.synchronizedSet needs its lock held by hand. Otherwise a
            // concurrent add or remove could throw ConcurrentModificationException. Listeners are
            // called while the lock is held.
            synchronized(mCAFMovementListeners) {
                for (CAFMovementCallbackListener listener : mCAFMovementListeners) {
                    listener.onEventCallback(msgId, moving);
                }
            }
        }
    };

    /**
     * hashCode of the FSM that last called openCamera, or 0 before any open. closeCamera compares
     * against it.
     */
    private static int sCameraFsmHash = 0;

    /**
     * Private so that LazyLoader is the only creator. Starts the worker thread and binds the
     * handler to that thread's looper, so every callable runs off the caller's thread.
     */
    private CameraService() {
        super();

        CameraHandlerThread thread = new CameraHandlerThread();
        thread.start();

        mServiceHandler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Each callable runs to completion on the worker thread before the next message is
                // handled, which is what keeps camera calls strictly ordered.
                CameraCallable call = (CameraCallable) msg.obj;
                call.run();
                return true;
            }
        });
    }

    /**
     * Holder idiom. INSTANCE is built when LazyLoader is first touched, which is the first
     * getInstance call, and JVM class initialization makes that creation happen once across
     * threads.
     */
    private static final class LazyLoader {
        private static final CameraService INSTANCE = new CameraService();
    }

    private static CameraService getInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * Close is accepted only from the FSM that opened last. Example: FSM A opens and its hash is
     * stored, then FSM B opens and overwrites it. A's later closeCamera returns here without
     * queuing anything.
     */
    public static void closeCamera(CameraFSM fsm, CountDownLatch releasePicLatch,
            CameraListener l) {
        if (sCameraFsmHash != fsm.hashCode()) {
            if (Util.DEBUG) {
                Log.d(TAG,
                        "request rejected, fsm instance is outdated {new=" + sCameraFsmHash
                        + ", old=" + fsm.hashCode() + "}");
            }
            return;
        }

        CameraService service = getInstance();
        // Drops all pending callables so the teardown below runs right after whatever callable is
        // currently executing. The dropped callables never run.
        clearQueue();
        // Forgets all auto-focus movement listeners. Any listener added later goes through
        // addAutoFocusMoveListenerPriv, which installs the relay again.
        service.mCAFMovementListeners.clear();
        // The environment callback and the background-process link are torn down first. The queue
        // keeps this order, so both happen before the camera is closed.
        service.addCallable(new SetEnvCallbackCallable(null, null));
        service.addCallable(new BgProcessConnectCallable(null, false, false, null));
        service.addCallable(new CloseCameraCallable(releasePicLatch, l));
    }

    public static void openCamera(CameraFSM fsm, int cameraId,
            ErrorCallbackListener errorListener, CameraListener l) {
        // Recorded before the open is queued, so a closeCamera from an older FSM is rejected from
        // this point on.
        sCameraFsmHash = fsm.hashCode();
        getInstance().addCallable(new OpenCameraCallable(cameraId, errorListener, l));
    }

    public static void readParameters(ReadParametersListener listener) {
        getInstance().addCallable(new ReadParamsCallable(listener, false));
    }

    /**
     * Same read as readParameters, but passes true to the callable instead of false.
     */
    public static void readParametersApplySettings(ReadParametersListener listener) {
        getInstance().addCallable(new ReadParamsCallable(listener, true));
    }

    public static void writeParameters(CameraListener l) {
        getInstance().addCallable(new SetParamsCallable(l));
    }

    public static void updateParameters(CameraListener l) {
        updateParameters(l, false);
    }

    /**
     * volatileOnly is passed straight to SetParamsCallable. The single-argument overload passes
     * false.
     */
    public static void updateParameters(CameraListener l, boolean volatileOnly) {
        getInstance().addCallable(new SetParamsCallable(l, volatileOnly));
    }

    public static void setPreviewTexture(android.graphics.SurfaceTexture texture,
            CameraListener l) {
        getInstance().addCallable(new SetPreviewCallable(texture, l));
    }

    public static void setPreviewHolder(SurfaceHolder holder, CameraListener l) {
        getInstance().addCallable(new SetPreviewCallable(holder, l));
    }

    public static void autoFocus(boolean lockAfterSuc,
            FocusResultListener focusListener, CameraListener l) {
        getInstance().addCallable(new AutoFocusCallable(lockAfterSuc, focusListener, l));
    }

    public static void startPreview(StartPreviewListener listener) {
        getInstance().addCallable(new StartPreviewCallable(listener));
    }

    public static void startPreview(SurfaceTexture texture, StartPreviewListener listener) {
        getInstance().addCallable(new StartPreviewCallable(texture, listener));
    }

    public static void startPreview(SurfaceHolder holder, StartPreviewListener listener) {
        getInstance().addCallable(new StartPreviewCallable(holder, listener));
    }

    public static void stopPreview(CameraListener l) {
        getInstance().addCallable(new StopPreviewCallable(l));
    }

    /**
     * When writeParameters is set, a parameter write with no listener and volatileOnly true is
     * queued ahead of the capture, so it is applied before the picture is taken.
     */
    public static void takePicture(boolean writeParameters,
            VoidCallbackListener shutterListener, ByteBufferCallbackListener rawListener,
            ByteBufferCallbackListener postviewListener, ByteBufferCallbackListener jpegListener,
            boolean enableShutterSound, CameraListener l) {
        CameraService service = getInstance();
        if (writeParameters) {
            service.addCallable(new SetParamsCallable(null, true));
        }
        service.addCallable(new TakePictureCallable(shutterListener, rawListener,
                postviewListener, jpegListener, enableShutterSound, l));
    }

    /**
     * Queues snapshot preparation first and then delegates. The resulting order is snapshot
     * preparation, then the optional parameter write, then the capture.
     */
    public static void takePicture(boolean writeParameters,
            VoidCallbackListener shutterListener, ByteBufferCallbackListener rawListener,
            ByteBufferCallbackListener postviewListener, ByteBufferCallbackListener jpegListener,
            boolean enableShutterSound,
            int tag, boolean multishot, FileDescriptor videoFile, FileDescriptor metaFile,
            CameraListener l) {
        CameraService service = getInstance();
        service.addCallable(new BgPrepareSnapshotCallable(tag, multishot, videoFile,
                metaFile, null));
        takePicture(writeParameters, shutterListener, rawListener, postviewListener, jpegListener,
                enableShutterSound, l);
    }

    /**
     * startSmoothZoom and stopIdx are handed unchanged to SmoothZoomCallable.
     */
    public static void smoothZoom(boolean startSmoothZoom, int stopIdx,
            SmoothZoomListener listener, CameraListener l) {
        getInstance().addCallable(new SmoothZoomCallable(startSmoothZoom, stopIdx, listener, l));
    }

    public static void setEnvCallback(EnvCallbackListener listener, CameraListener l) {
        getInstance().addCallable(new SetEnvCallbackCallable(listener, l));
    }

    public static void addCallbackBuffer(byte[] data, CameraListener l) {
        getInstance().addCallable(new AddCallbackBufferCallable(data, l));
    }

    /**
     * The two flags are passed through to SetPreviewCallbackCallable as given.
     */
    public static void setPreviewCallback(ByteBufferCallbackListener previewCallback,
            boolean isBufferSet, boolean isContinuous, CameraListener l) {
        getInstance().addCallable(new SetPreviewCallbackCallable(previewCallback,
                isBufferSet, isContinuous, l));
    }

    public static void setDisplayOrientation(CameraListener l) {
        getInstance().addCallable(new SetDisplayOrientationCallable(l));
    }

    public static void faceDetection(boolean start,
            FacesDetectedListener listener, CameraListener l) {
        getInstance().addCallable(new FaceDetectionCallable(start, listener, l));
    }

    /**
     * Recording start, stop, pause and prepare go through the same queue, so they run in the order
     * they are called relative to preview and picture requests.
     */
    public static void startRecording(RecorderStatusListener statusListener,
            RecorderCallbackListener recordingDoneListener) {
        getInstance().addCallable(new StartRecorderCallable(statusListener, recordingDoneListener));
    }

    public static void stopRecording(RecorderCallbackListener recordingStoppedListener) {
        getInstance().addCallable(new StopRecorderCallable(recordingStoppedListener));
    }

    public static void pauseRecording(boolean doPause,
            RecorderCallbackListener recordingStoppedListener) {
        getInstance().addCallable(new PauseRecorderCallable(doPause, recordingStoppedListener));
    }

    public static void playTone(Uri toneUri, MediaPlayerStatusListener statusListener,
            CameraListener l) {
        getInstance().addCallable(new PlayToneCallable(toneUri, statusListener, l));
    }

    public static void prepareRecording(RecorderCallableData data, ParcelFileDescriptor pfd,
            SurfaceHolder surface, RecorderCallbackListener listener) {
        getInstance().addCallable(
                new PrepareRecorderCallable(data, pfd, surface, listener));
    }

    /**
     * Registration changes the listener set at once on the calling thread. Only the camera-side
     * callback change is queued.
     */
    public static void addAutoFocusMoveListener(CAFMovementCallbackListener l) {
        getInstance().addAutoFocusMoveListenerPriv(l);
    }

    public static void removeAutoFocusMoveListener(CAFMovementCallbackListener l) {
        getInstance().removeAutoFocusMoveListenerPriv(l);

    }

    /**
     * closeCamera uses the same callable with connect and sendLog false and a null listener.
     */
    public static void backgroundProcess(boolean connect, boolean sendLog,
            BgProcessCallbackListener listener, CameraListener l) {
        getInstance().addCallable(new BgProcessConnectCallable(listener, connect, sendLog, l));
    }

    public static void longShot(boolean enable) {
        getInstance().addCallable(new LongShotCallable(enable, null));
    }

    public static void reportTouchEvent(int action, long time) {
        getInstance().addCallable(new BgReportTouchEventCallable(action, time, null));
    }

    /**
     * Removes only messages still waiting. A callable already running on the worker thread
     * finishes normally.
     */
    public static void clearQueue() {
        getInstance().mServiceHandler.removeMessages(DEFAULT_MSG_TYPE);
    }

    /**
     * obtainMessage takes a Message from the pool, and sendMessage appends it to the queue, so
     * callables run first in, first out.
     */
    private void addCallable(CameraCallable call) {
        mServiceHandler.sendMessage(mServiceHandler.obtainMessage(DEFAULT_MSG_TYPE,
                call));
    }

    private void addAutoFocusMoveListenerPriv(CAFMovementCallbackListener l) {
        mCAFMovementListeners.add(l);
        if (Util.DEBUG) {
            Log.d(TAG, "addAutoFocusMoveListener size:" + mCAFMovementListeners.size());
        }
        // Queues a set of the relay on every add, even when it is already installed or l was
        // already present.
        if (mCAFMovementListeners.size() > 0) {
            addCallable(new SetAutoFocusMoveCallbackCallable(mCAFMovementListener, null));
        }
    }

    private void removeAutoFocusMoveListenerPriv(CAFMovementCallbackListener l) {
        mCAFMovementListeners.remove(l);
        if (Util.DEBUG) {
            Log.d(TAG, "removeAutoFocusMoveListener size:" + mCAFMovementListeners.size());
        }
        // The camera callback is cleared only when the set becomes empty. Removing a listener that
        // is not present still queues the clear if the set is empty.
        if (mCAFMovementListeners.size() == 0) {
            addCallable(new SetAutoFocusMoveCallbackCallable(null, null));
        }
    }

    /**
     * Like most entry points, only queues the request. The listener is passed along to
     * BgSWFlashCallable.
     */
    public static void swflashControl(boolean on, CameraListener listener) {
        getInstance().addCallable(new BgSWFlashCallable(on, listener));
    }

}
