/*
 * Video mode for a service client. It keeps VideoMode's recording flow but replaces the stop
 * callback so the result is reported to the client. With a file path, a recording that exists and
 * has a positive duration is written to the media store, and the returned URI is sent with
 * START_POST_PROCESSING. With no path, the caller's EXTRA_OUTPUT URI is sent if the duration is
 * positive. Otherwise STOP_CAPTURE_COMPLETE is sent.
 */
package com.motorola.camera.modes;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.Log;

import com.motorola.camera.AppSettings;
import com.motorola.camera.CameraOperationException;
import com.motorola.camera.Util;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.states.StateModeInterfaceData;

import java.io.File;

/**
 * Video capture mode used when recording for a service client.
 */
public class VideoModeService extends VideoMode {
    private static final String TAG = VideoModeService.class.getSimpleName();

    @Override
    public CAPTURE_MODE getMode() {
        return CAPTURE_MODE.SERVICE_VIDEO;
    }

    @Override
    public void onMediaRecorderStopped(CameraOperationException exception, long duration) {
        // Make sure the microphone is not muted
        AppSettings.getInstance().muteMicrophone(false);

        if (Util.DEBUG)
            Log.d(TAG,"video duration: " + duration);

        // Check if file exists and is filled
        if (mCurrentFileName != null) {
            File file = new File(mCurrentFileName);
            if (file != null && file.exists() && duration > 0) {
                mCurrentVideoValues.put(ImageColumns.SIZE, file.length());
                mCurrentVideoValues.put(VideoColumns.DURATION, duration);
                Bundle extras = AppSettings.getInstance().getIntentExtras();
                Uri output = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
                // mUri keeps the URI returned by the media store update so the report below can
                // pass it to the client.
                mUri = SaveHelper.getInstance().updateMediaStoreSync(0, output, mCurrentVideoValues);
            } else
                // Or else delete it
                file.delete();
            // Report the saved video if the file is still there
            if (file.exists()) {
                // Existence is checked again after the possible delete. A file that remains is
                // reported together with mUri; otherwise the stop completes with no result.
                notifyClient(StateModeInterfaceData.START_POST_PROCESSING, 0, 2, mUri);
            }else{
                notifyClient(StateModeInterfaceData.STOP_CAPTURE_COMPLETE, 0, 0, null);
            }
        } else{
            // With no path, any output went through the descriptor from preCapture, so it is
            // closed before reporting. Success is judged by duration alone, since there is no file
            // to measure.
            closeFileDescriptor();
            if (duration > 0) {
                mCurrentVideoValues.put(VideoColumns.DURATION, duration);
                Bundle extras = AppSettings.getInstance().getIntentExtras();
                Uri output = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);

                // The video was written through the file descriptor; just
                // report the output URI.
                notifyClient(StateModeInterfaceData.START_POST_PROCESSING, 0, 2, output);
            } else{
                notifyClient(StateModeInterfaceData.STOP_CAPTURE_COMPLETE, 0, 0, null);
            }
        }
        // Cleared on every branch, so the next recording starts without values left over from this
        // one.
        mCurrentVideoValues = null;
        mCurrentFileName = null;
    }

}
