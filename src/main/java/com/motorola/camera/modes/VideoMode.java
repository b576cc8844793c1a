/*
 * Runs one video recording through its stages. canCapture refuses to start on low battery or
 * during an off-hook call. preCapture picks the output target and prepares the device recorder.
 * capture starts the recorder. stopCapture asks the device to stop, and the device then calls back
 * onMediaRecorderStopped, which writes size and duration to the media store or deletes an empty
 * file. mCurrentFileName, mFileDescriptor and mCurrentVideoValues are set in preCapture and
 * cleared when recording stops. While recording, snapshots are gated by mAllowVideoSnapshot until
 * jpegComplete reopens it.
 */
package com.motorola.camera.modes;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.motorola.camera.AppSettings;
import com.motorola.camera.BlurCheckin;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraOperationException;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier.TYPE;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.states.StateModeInterfaceData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Abstract class for implementations of different video capture modes.
 */
public abstract class VideoMode extends AbstractMode implements
        MediaRecorder.OnInfoListener {

    /**
     * Media store values built by setupContentValues. Size and duration are added when recording
     * stops, and the field is then set to null, so it holds data only between preCapture and the
     * stop callback.
     */
    protected ContentValues mCurrentVideoValues;
    /**
     * Output path. When the caller's content URI yields no file path, preCapture does not assign
     * it, and output goes through mFileDescriptor instead.
     */
    protected String mCurrentFileName;
    protected String mVideoTitle;
    protected long mStartTime;
    /**
     * Opened read-write on the caller's URI only when querying that URI gives no file path.
     * closeFileDescriptor closes it and sets it to null.
     */
    protected ParcelFileDescriptor mFileDescriptor;

    private final String TAG = VideoMode.class.getSimpleName();
    /**
     * Cleared while a video snapshot is in progress so that further requests are ignored.
     * jpegComplete and each preCapture set it back to true.
     */
    private boolean mAllowVideoSnapshot = true;
    /**
     * Info code that onInfo compares against; for this code the extra value is forwarded as store
     * progress rather than treated as a recording limit.
     */
    private int MEDIA_RECORDER_TRACK_INFO_ENCODED_FRAMES = 1005;
    /**
     * Created on the thread that constructs the mode. onInfo posts through it so the
     * store-progress notification runs on that thread's looper, not inside the recorder callback.
     */
    private Handler mHandler = new Handler();

    @Override
    public boolean canCapture() {
        AppSettings settings = AppSettings.getInstance();
        Notifier notifier = Notifier.getInstance();
        TelephonyManager telephonyManager = (TelephonyManager) CameraApp.getInstance()
                .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Low battery is checked first, so with both a low battery and an active call only the
        // battery toast is shown. The method returns true only when neither check fires.
        if (settings.hasLowBattery()) {
            notifier.notify(TYPE.SHOW_TOAST, R.string.dialog_battery_low);
        } else if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            notifier.notify(TYPE.SHOW_TOAST, R.string.dialog_record_in_callstate);
        }
        else {
            return true;
        }
        return false;
    }

    @Override
    public void preCapture() {
        super.preCapture();
        mAllowVideoSnapshot = true;
        mStartTime = System.currentTimeMillis();
        mVideoTitle = Util.getVideoTitle(mStartTime);
        mFileDescriptor = null;
        Bundle extras = AppSettings.getInstance().getIntentExtras();
        // The target is chosen in one of three ways. With no EXTRA_OUTPUT, a file name is
        // generated from the title. A URI starting with file: is used as a plain path. Any other
        // URI is queried for its DATA column, and if that fails it is opened as a file descriptor.
        Uri output = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            // Create a default name for the file if we don't do intents
            mCurrentFileName = Util.createVideoFileName(mVideoTitle);
        } else if (output.toString().startsWith("file:")) {
            // We want to do an intent but we were given a filename instead of a
            // URI
            mCurrentFileName = output.getPath();
        } else {
            // We want to do an intent and we were given a URI to save to
            String[] projection = {
                    MediaStore.Video.Media.DATA
            };
            ContentResolver cRes = CameraApp.getInstance()
                    .getContentResolver();
            Cursor c = cRes.query(output, projection, null, null, null);
            // moveToFirst is false for an empty result, so the first row's DATA column is read
            // only when a row exists. The cursor is closed in both branches.
            if (c != null && c.moveToFirst()) { // the content provider gives us the file path
                int columnIndex = c.getColumnIndex(MediaStore.Video.Media.DATA);
                mCurrentFileName = c.getString(columnIndex);
                c.close();
            } else {
                if (c != null) c.close();
                // no filename exists, try to use a fd instead
                try {
                    mFileDescriptor = CameraApp.getInstance().getContentResolver()
                            .openFileDescriptor(output, "rw");
                } catch (FileNotFoundException ex) {
                    // A failed open leaves mFileDescriptor null, so the path-only prepareRecorder
                    // overload below is used.
                    closeFileDescriptor();
                }
            }
            if(mCurrentFileName != null) {
                File file = new File(mCurrentFileName);
                // Creates any missing parent folders before the recorder tries to create the file
                // at this path.
                file.getParentFile().mkdirs();
            }
        }
        // Create content values for video
        setupContentValues(mStartTime);
        Boolean result = false;
        // The descriptor overload is chosen whenever a descriptor was opened. In both calls this
        // mode is passed as the MediaRecorder info listener, so onInfo receives limit and progress
        // events.
        if (mFileDescriptor != null) {
            result = mDevice.prepareRecorder(mCurrentFileName, mFileDescriptor, mCapturedOrientation,
                    mCapturedLocation, this);
        } else {
            result = mDevice.prepareRecorder(mCurrentFileName, mCapturedOrientation,
                    mCapturedLocation, this);
        }

        // Stop background music
        Util.stopBackgroundMusic(CameraApp.getInstance());
        // Make sure the microphone is not muted
        AppSettings.getInstance().muteMicrophone(false);
        // Reports ERROR instead of PRE_CAPTURE_COMPLETE when prepareRecorder returns false.
        // Background music is stopped and the microphone unmuted in either case.
        onPreCaptureComplete(result ? StateModeInterfaceData.PRE_CAPTURE_COMPLETE : StateModeInterfaceData.ERROR);
    }

    @Override
    public void capture() {
        if(Util.DEBUG) Log.d(TAG,"Calling device start record");

        try {
            mDevice.startRecorder();
        } catch (CameraOperationException e) {
            // A failed start is reported as CAPTURE_COMPLETE, the same signal onInfo sends when a
            // size or duration limit is reached.
            notifyClient(StateModeInterfaceData.CAPTURE_COMPLETE, 0, 0, null);
        }
        return;
    }

    @Override
    public void stopCapture(boolean aborted) {
        if (Util.DEBUG)
            Log.d(TAG,"stopCapture entered");
        // Cleanly stop the media recorder and save the capture
        mDevice.stopRecorder(this);
        // We'll get a callback when the media recorder is done
        if (Util.DEBUG)
            Log.d(TAG,"stopCapture exited");
    }

    @Override
    public void cleanup() {
        if(Util.DEBUG) Log.d(TAG,"cleanup entered");
        AppSettings.getInstance().muteMicrophone(false);
        // Stops the device's recorder thread and closes any descriptor before the base class
        // cleans up.
        mDevice.stopMediaRecorderThread();
        closeFileDescriptor();
        super.cleanup();
        if (Util.DEBUG)
            Log.d(TAG,"cleanup exited");
    }

    @Override
    public void onMediaRecorderStopped(CameraOperationException exception, long duration) {
        if (Util.DEBUG)
            Log.d(TAG,"onMediaRecorderStopped entered:"+exception);

        // mCurrentFileName is null when output went only through a descriptor. In that case
        // nothing is saved or deleted here, but the descriptor is still closed below.
        File file = mCurrentFileName != null ? new File(mCurrentFileName) : null;
        if (Util.DEBUG)
            Log.d(TAG,"video duration: " + duration);

        // Check if file exists and is filled
        if (file != null && file.exists() && duration > 0) {
            // Only a file that exists and has a positive duration is saved, with its byte length
            // and duration added. The caller's EXTRA_OUTPUT, which may be null, is passed along
            // with the values.
            mCurrentVideoValues.put(ImageColumns.SIZE, file.length());
            mCurrentVideoValues.put(VideoColumns.DURATION, duration);
            Bundle extras = AppSettings.getInstance().getIntentExtras();
            Uri output = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            SaveHelper.getInstance().updateMediaStoreSync(0, output, mCurrentVideoValues);
        } else if (file != null)
            // Or else delete it
            file.delete();
        closeFileDescriptor();
        BlurCheckin.getInstance().setCapturedDuration(duration);
        // Make sure the microphone is not muted
        AppSettings.getInstance().muteMicrophone(false);
        AppSettings.getInstance().onSaveComplete();
        // Clearing the values and the name ends the per-recording state set in preCapture.
        // STOP_CAPTURE_COMPLETE is sent only after saving, descriptor close and unmuting are done.
        mCurrentVideoValues = null;
        mCurrentFileName = null;
        notifyClient(StateModeInterfaceData.STOP_CAPTURE_COMPLETE, 0, 0, null);
        if (Util.DEBUG)
            Log.d(TAG,"onMediaRecorderStopped exited");
    }

    @Override
    public void captureVideoSnapshot() {
        if (Util.DEBUG)
            Log.d(TAG,"captureVideoSnapshot() +");
        // While a snapshot is pending, this check makes further calls do nothing. The VIDEO_SNAP
        // notification with enabled true shows the snapshot feedback.
        if (mAllowVideoSnapshot) {
            // Block further snapshots and show the snapshot feedback until
            // this one has completed
            mAllowVideoSnapshot = false;
            Bundle data = new Bundle();
            data.putBoolean("enabled", true);
            Notifier.getInstance().notify(TYPE.VIDEO_SNAP, data);
            try {
                // The JPEG comes back through JpegPictureCallback to jpegComplete. If takePicture
                // throws, jpegComplete is called directly with null data, which turns the feedback
                // off and reopens the gate.
                mDevice.takePicture(null, null, null, new JpegPictureCallback(this));
            } catch (CameraOperationException e) {
                Log.e(TAG, "video snapshot capture failed: " + e);
                // Picture was not taken restore everything
                jpegComplete(null, System.currentTimeMillis());
            }
        }
    }

    @Override
    public void toggleMute(boolean on) {
        AppSettings.getInstance().muteMicrophone(on);
    }

    @Override
    public void jpegComplete(byte[] data, long capturedTime) {
        if (Util.DEBUG)
            Log.d(TAG,"jpegComplete - enter");
        // Null data, as passed after a failed snapshot, skips saving but still turns the feedback
        // off and resets the gate below.
        if (data != null) {
            saveImage(data, capturedTime, mStorageLocation, mCapturedLocation,
                    mCapturedOrientation, true);
        }
        Bundle data2 = new Bundle();
        data2.putBoolean("enabled", false);
        Notifier.getInstance().notify(TYPE.VIDEO_SNAP, data2);
        mAllowVideoSnapshot = true;
    }

    @Override
    public boolean isStopCaptureAllowed() {
        return true;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                // Reaching either recorder limit, duration or file size, is reported to the client
                // as CAPTURE_COMPLETE. The extra value is not used for these codes.
                notifyClient(StateModeInterfaceData.CAPTURE_COMPLETE, 0, 0, null);
                break;
            default:
            {
                if (what == MEDIA_RECORDER_TRACK_INFO_ENCODED_FRAMES) {
                    // extra is copied into a final local so the Runnable can use it. It is sent
                    // under the mFileStoreTag key with the STORE_PROGRESS notification.
                    final int value = extra;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Bundle data = new Bundle();
                            data.putInt(mFileStoreTag, value);
                            Notifier.getInstance().notify(TYPE.STORE_PROGRESS, data);
                        }
                    });
                }
                break;
            }
        }
    }

    protected void setupContentValues(long date) {
        // Called from preCapture after the output is chosen, so DATA and DISPLAY_NAME hold that
        // path, or null when output goes through a descriptor. The capacity of 6 matches the six
        // entries always added. Latitude and longitude are added only when mCapturedLocation is
        // set.
        mCurrentVideoValues = new ContentValues(6);

        mCurrentVideoValues.put(ImageColumns.TITLE, mVideoTitle);
        mCurrentVideoValues.put(ImageColumns.DISPLAY_NAME, mCurrentFileName);
        mCurrentVideoValues.put(ImageColumns.DATE_TAKEN, date);
        mCurrentVideoValues.put(ImageColumns.MIME_TYPE, AppSettings.getInstance().getMimeString());
        mCurrentVideoValues.put(ImageColumns.DATA, mCurrentFileName);
        mCurrentVideoValues.put(VideoColumns.RESOLUTION, AppSettings.getInstance()
                .getCurrentVideoResSize());

        // Location, if known
        if (mCapturedLocation != null) {
            mCurrentVideoValues.put(ImageColumns.LATITUDE, mCapturedLocation.getLatitude());
            mCurrentVideoValues.put(ImageColumns.LONGITUDE, mCapturedLocation.getLongitude());
        }
    }

    protected void closeFileDescriptor() {
        // Does nothing when no descriptor is open. A failed close is logged only in debug builds.
        // The field is set to null either way, so a second call does nothing.
        if (mFileDescriptor != null) {
            try {
                mFileDescriptor.close();
            } catch (IOException e) {
                if (Util.DEBUG)
                    Log.e(TAG, "Fail to close fd", e);
            }
            mFileDescriptor = null;
        }
    }
}
