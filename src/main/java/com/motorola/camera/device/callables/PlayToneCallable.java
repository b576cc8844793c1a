/*
 * Plays a tone URI on the system stream with a MediaPlayer stored in the shared camera data,
 * replacing any player already there. Preparation is synchronous, and a wrapper is registered for
 * completion, error and info events before start. The wrapper resets the shared player on
 * completion or error and forwards each event to the status listener on the UI thread. Setup
 * failures also reset the player and return the exception.
 */
package com.motorola.camera.device.callables;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.MediaPlayerStatusListener;

import java.io.IOException;

/**
 * Processor that plays a tone.
 */
public class PlayToneCallable extends CameraCallable<Void> {

    private static final String TAG = PlayToneCallable.class.getSimpleName();

    private Uri mTone;
    private MediaPlayerStatusListener mStatusListener;

    public PlayToneCallable(Uri tone, MediaPlayerStatusListener statusListener,
                            CameraListener errorListener) {
        super(errorListener);
        mStatusListener = statusListener;
        mTone = tone;
    }

    @Override
    public CallableReturn<Void> call() {
        if (Util.DEBUG) Log.d(TAG, "playing tone started");

        CameraHandlerThread.CameraData data = getCameraData();
        // Only one player is kept, so an earlier tone still in data.mPlayer is reset before the
        // new one is created.
        if (data.mPlayer != null) {
            CloseCameraCallable.resetPlayer(getCameraData(), true);
        }

        data.mPlayer = new MediaPlayer();
        MediaPlayer player = getCameraData().mPlayer;
        try {
            player.setDataSource(CameraApp.getInstance().getBaseContext(), mTone);
            // The stream type must be set before prepare() to take effect.
            player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            // The blocking prepare lets start() follow directly on this thread.
            player.prepare();
            MediaPlayerStatusWrapper wrapper = new MediaPlayerStatusWrapper(mStatusListener);
            player.setOnInfoListener(wrapper);
            player.setOnErrorListener(wrapper);
            player.setOnCompletionListener(wrapper);
            player.start();
        } catch (IllegalStateException|IOException|IllegalArgumentException|SecurityException e) {
            if (Util.DEBUG) Log.d(TAG, "playing tone failed: " + e);
            // The shared player is reset on any setup failure before the exception is returned.
            CloseCameraCallable.resetPlayer(getCameraData(), true);
            return new CallableReturn<Void>(e);
        }
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private class MediaPlayerStatusWrapper implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

        private final MediaPlayerStatusListener mListener;

        public MediaPlayerStatusWrapper(MediaPlayerStatusListener listener) {
            mListener = listener;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (Util.DEBUG) Log.d(TAG, "playing tone completed");
            // The reset happens on the callback thread before the UI-thread notification is
            // posted.
            CloseCameraCallable.resetPlayer(getCameraData(), true);
            if (mListener != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onStatusCallback(new MediaPlayerStatusListener.PlayerStatus
                                (MediaPlayerStatusListener.PlayerStatus.TYPE.COMPLETION, 0, 0));
                    }
                });
            }
        }

        @Override
        public boolean onError(final MediaPlayer mp, final int what, final int extra) {
            if (Util.DEBUG) Log.d(TAG, "playing tone error: " + what + ", " + extra);
            CloseCameraCallable.resetPlayer(getCameraData(), true);
            if (mListener != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onStatusCallback(new MediaPlayerStatusListener.PlayerStatus
                                (MediaPlayerStatusListener.PlayerStatus.TYPE.ERROR, what, extra));
                    }
                });
                // Returning true marks the error as handled; with no listener, false lets
                // MediaPlayer also call onCompletion, which resets the player a second time.
                return true;
            }
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, final int what, final int extra) {
            if (Util.VERBOSE) Log.v(TAG, "playing tone info: " + what + ", " + extra);
            if (mListener != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onStatusCallback(new MediaPlayerStatusListener.PlayerStatus
                                (MediaPlayerStatusListener.PlayerStatus.TYPE.INFO, what, extra));
                    }
                });
                // The return value only says whether the info was handled; each info event is
                // forwarded with its what and extra codes.
                return true;
            }
            return false;
        }
    }
}
