/*
 * Base for one unit of panorama work. run() times and executes call() on the current thread, then
 * posts callback() through CameraApp.postRunnable. callback() sends an exception in the result to
 * the listener's onError, and otherwise sends the value to onComplete. The listener is held only
 * weakly, so a listener that has been collected gets no callback. isCancelled() reads the current
 * thread's cancel flag under that thread's lock.
 */
package com.motorola.camera.panorama;

import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

import java.lang.ref.WeakReference;

public abstract class PanoCallable<T> {

    /**
     * Weak, so a pending task does not keep its listener alive; each use must check get() for
     * null.
     */
    protected final WeakReference<PanoCallableListener> mListener;

    /**
     * Set in run() and read in callback() to log the total duration, which includes the wait for
     * the posted callback.
     */
    private long mBegin;

    public PanoCallable(PanoCallableListener callback) {
        mListener = new WeakReference<PanoCallableListener>(callback);
    }

    public abstract PanoCallableReturn<T> call();

    public abstract String getTag();



    public void run() {
        if (Util.DEBUG) Log.d(getTag(), "Begin");
        mBegin = SystemClock.elapsedRealtime();

        final PanoCallableReturn<T> result = call();

        if (Util.DEBUG) Log.d(getTag(), "End (dur:" + (SystemClock.elapsedRealtime() - mBegin) + ")");

        // The result is captured as a final local so the posted Runnable delivers exactly this
        // run's outcome.
        PanoCallable.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback(result);
            }
        });
    }


    public void callback(PanoCallableReturn<T> pcr) {
        final long duration = SystemClock.elapsedRealtime() - mBegin;

        PanoCallableListener listener = mListener.get();

        if (pcr.exception != null) {
            // the pano callable failed, report the error to the listener
            if (shouldLogExceptions()) Log.w(getTag(), "Exception in result (dur:" + duration + ")", pcr.exception);
            if (listener != null) listener.onError(pcr.exception);

        } else {
            if (Util.DEBUG) Log.d(getTag(), "Result success (dur:" + duration + ")");

            if (listener != null) listener.onComplete(pcr.value);

        }
    }


    protected static void runOnUiThread(Runnable task) {
        final CameraApp app = CameraApp.getInstance();
        app.postRunnable(task);
    }


    /**
     * The cast needs the caller to run on a PanoramaService.PanoHandlerThread; on any other thread
     * it throws ClassCastException.
     */
    protected boolean isCancelled() {
        final PanoramaService.PanoHandlerThread thread = (PanoramaService.PanoHandlerThread) Thread.currentThread();

        synchronized(thread.mLock) {
            if (thread.mCancelCapture) {
                return true;
            }
        }

        return false;
    }

    protected boolean shouldLogExceptions() {
        return true;
    }

}
