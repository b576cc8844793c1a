/*
 * A HandlerThread named after its class that also holds a ContentProviderClient for the external
 * images MediaStore, acquired as soon as the thread object is built. Callers reach the provider
 * through getContentClient. reconnectContentClient releases that client, pauses briefly, then
 * acquires a new one.
 */
package com.motorola.camera.saving;

import android.content.ContentProviderClient;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

public class MediaStoreThread extends HandlerThread {

    private static final String TAG = MediaStoreThread.class.getSimpleName();

    private ContentProviderClient mContentClient;
    /**
     * Used only as a monitor for the timed pause in reconnectContentClient; a notify on it would
     * end that pause early.
     */
    final Object mLock = new Object();

    public MediaStoreThread() {
        super( TAG);
        connectContentClient();
    }

    public ContentProviderClient getContentClient() {
        return mContentClient;
    }

    public void reconnectContentClient() {
        releaseContentClient();

        final int timeoutMs = 300;

        try {
            // Wait up to 300 msecs before reconnecting.
            synchronized (mLock) {
                mLock.wait( timeoutMs);
            }
        } catch (final InterruptedException ignored) {}

        connectContentClient();
    }

    public void releaseContentClient() {
        if (mContentClient != null) {

            try {
                final boolean isReleased = mContentClient.release();
                if (Util.DEBUG) Log.d( TAG, "releaseContentClient: " + isReleased);
            } catch (IllegalStateException ignored) {}

        }
    }

    public void connectContentClient() {
        if (Util.DEBUG) Log.d( TAG, "connectContentClient");
        // An unstable client is used, so if the media provider process dies, the camera process is
        // not killed along with it.
        mContentClient = CameraApp.getInstance()
                .getContentResolver()
                .acquireUnstableContentProviderClient( MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
}
