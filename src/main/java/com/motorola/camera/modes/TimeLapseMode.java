/*
 * Time-lapse video mode that, when the recorder stops, derives the clip length from elapsed time,
 * capture interval and frame rate, then either records size and duration in MediaStore for the
 * intent's output Uri or deletes the file.
 */
package com.motorola.camera.modes;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.camera.AppSettings;
import com.motorola.camera.CameraOperationException;
import com.motorola.camera.Util;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.states.StateModeInterfaceData;

import java.io.File;

public class TimeLapseMode extends VideoMode {

    private static final String TAG = "TimeLapseMode";

    @Override
    public CAPTURE_MODE getMode() {
        return CAPTURE_MODE.TIMELAPSE;
    }

    @Override
    public void onMediaRecorderStopped(CameraOperationException mrException,
            long mrDuration) {
        // for TimeLapse, the "duration" received in "mrDuration"
        // is not used: compute it from the time between captures

        long duration = 0;
        File file = null;
        // A recorder exception leaves duration at 0, so the file is deleted below.
        if (mrException == null) {
            duration = Util.getTimeLapseVideoLength(
                    System.currentTimeMillis() - mStartTime, AppSettings
                            .getInstance().getTimeBetweenTimeLapseCaptureMS(),
                    AppSettings.getInstance().getCurrentfps());
        }

        // Unmuted on every stop, whether or not recording failed.
        AppSettings.getInstance().muteMicrophone(false);

        file = new File(mCurrentFileName);
        if (Util.DEBUG) {
            Log.d(TAG, "video duration: " + duration);
        }
        // Metadata is written only for a nonzero computed duration; otherwise the file is removed.
        if (file != null && file.exists() && duration > 0) {
            mCurrentVideoValues.put(MediaStore.Video.Media.SIZE, file.length());
            mCurrentVideoValues.put(MediaStore.Video.Media.DURATION, duration);

            Bundle ex =
                    AppSettings.getInstance().getIntentExtras();
            // The target Uri comes from the EXTRA_OUTPUT entry of the intent extras stored in
            // AppSettings.
            Uri output = (Uri) ex.getParcelable(MediaStore.EXTRA_OUTPUT);
            // Update the MediaStore DB with properties from current video
            SaveHelper.getInstance().updateMediaStoreSync(0, output, mCurrentVideoValues);
        } else {
            file.delete();
        }

        // Cleared before STOP_CAPTURE_COMPLETE so the next recording starts without the previous
        // file's values.
        mCurrentVideoValues = null;
        mCurrentFileName = null;

        notifyClient(StateModeInterfaceData.STOP_CAPTURE_COMPLETE, 0, 0, null);
    }

}
