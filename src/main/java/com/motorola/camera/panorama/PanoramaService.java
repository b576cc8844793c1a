/*
 * Runs every panorama operation (init, capture, frame processing, preview, save and cleanup) as a
 * PanoCallable on one dedicated PanoHandlerThread, so they execute one at a time in the order they
 * were posted. Each static entry point wraps its arguments in a callable and posts it, and
 * handleMessage simply calls run. The cancel flag and the active save progress task live on that
 * thread object and are guarded by its mLock.
 */
package com.motorola.camera.panorama;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

import java.nio.ByteBuffer;

public class PanoramaService {

    private static final String TAG = PanoramaService.class.getSimpleName();

    /**
     * Every message uses the same what value; the callable travels in obj.
     */
    private static final int DEFAULT_MSG_TYPE = 1;

    private volatile Handler mServiceHandler;

    private static PanoramaService getInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * Holder idiom: LazyLoader is initialised on the first getInstance call, so the thread and
     * handler are created once and lazily, with class initialisation keeping this thread-safe.
     */
    private static final class LazyLoader {
        private static final PanoramaService INSTANCE = new PanoramaService();
    }

    private PanoramaService() {
        HandlerThread handlerThread = new PanoHandlerThread(TAG);
        handlerThread.start();
        // getLooper blocks until the started thread has prepared its looper, so the handler can be
        // built right after start.
        Looper looper = handlerThread.getLooper();
        mServiceHandler = new Handler(looper, new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                final PanoCallable<?> callable = (PanoCallable<?>) msg.obj;
                callable.run();
                return true;
            }
        });
    }

    public static void init(PreviewSize previewSize, int previewFormat,
            PanoListener listener) {
        getInstance().addCallable(new PanoInitCallable(previewSize, previewFormat, listener));
    }

    public static void capture(PreviewSize previewSize, int previewFormat, float horizontalViewAngle,
            float verticalViewAngle, int cameraFacing, PanoCaptureListener listener) {
        getInstance().addCallable(new PanoCaptureCallable(previewSize,
                previewFormat, horizontalViewAngle, verticalViewAngle, cameraFacing, listener));
    }

    public static void cleanup(PanoListener listener) {
        getInstance().addCallable(new PanoCleanupCallable(listener));
    }

    public static void getPreview(PanoGetPreviewListener listener) {
        getInstance().addCallable(new PanoGetPreviewCallable(listener));
    }

    public static void saveImage(CaptureRecord captureRecord, PanoSaveListener listener) {
        getInstance().addCallable(new PanoSaveCallable(captureRecord, listener));
    }

    /**
     * Runs directly on the caller's thread instead of being queued, so it takes effect while a
     * long callable is still running. It sets mCancelCapture for callables to check and cancels
     * any save progress task without interrupting it.
     */
    public static void cancel() {
        if (Util.DEBUG) {
            Log.d(TAG, "cancel");
        }

        final PanoHandlerThread myThread = (PanoHandlerThread)
                getInstance().mServiceHandler.getLooper().getThread();
        synchronized (myThread.mLock) {
            myThread.mCancelCapture = true;
            if (myThread.mReportProgressTask != null) {
                myThread.mReportProgressTask.cancel(false);
            }
        }
    }

    static void processFrame(ByteBuffer data, PanoListener listener) {
        getInstance().addCallable(new PanoProcessFramesCallable(data, listener));
    }

    /**
     * Messages are handled in FIFO order on the single thread, so a long save delays every
     * callable posted after it.
     */
    private void addCallable(PanoCallable callable) {
        mServiceHandler.sendMessage(mServiceHandler.obtainMessage(DEFAULT_MSG_TYPE, callable));
    }

    /**
     * Its fields are shared between the handler thread and callers of cancel; every read and write
     * shown here happens under mLock.
     */
    static final class PanoHandlerThread extends HandlerThread {

        boolean mCancelCapture = false;
        PanoSaveCallable.ReportProgressTask mReportProgressTask = null;
        final Object mLock = new Object();

        public PanoHandlerThread(String name) {
            super(name);
        }
    }
}
