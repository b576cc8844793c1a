/*
 * Runs a video-recording screen: it opens the front or back camera, shows its preview, builds a
 * MediaRecorder for the chosen mode and volume, records, registers each clip in the media store,
 * and then shows a post-capture view or returns the clip to a capture-intent caller. Most work
 * runs as MainHandler messages on the UI thread. Recorder setup, recorder stop with registration,
 * encryption progress polling and thumbnail loading run on worker threads that share the
 * activity's fields. mStatus goes IDLE, VIDEO_IN_CAPTURE, VIDEO_STOPPING_CAPTURE,
 * VIDEO_POST_CAPTURE, then back to IDLE when preview restarts. Parameter changes release the
 * recorder, lock the camera, apply, unlock, then rebuild the recorder.
 */
package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.MotoEnvironment;
import android.os.SystemProperties;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CAFocusView;
import com.motorola.Camera.View.CameraContentView;
import com.motorola.Camera.View.CameraView;
import com.motorola.Camera.View.Control.OnScreenController;
import java.util.ArrayList;
import android.os.Environment;
import java.io.File;
import java.io.IOException;
import java.util.List;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import com.motorola.Camera.View.Control.OnScreenControllerOpengl;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.database.Cursor;
import android.location.Location;
import android.os.Message;
import com.motorola.android.provider.MotorolaSettings;
import com.motorola.android.hardware.CameraExt;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import com.motorola.android.provider.MediaStoreExt;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import android.content.ContentUris;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageButton;

public class CamcorderActivity extends Activity implements View.OnClickListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, SurfaceHolder.Callback {

    private static final String TAG = "MotoCamcorder";

    /**
     * Static, so one table is shared by every instance. It is looked up by a profile key, either
     * "default", "MMS" or the current resolution name, for format, encoders, bitrates, frame rate,
     * sampling rate and channels. Callers treat a NullPointerException from a lookup as a missing
     * profile and fall back to fixed values. setCameraParameters then loads a default table into
     * it with setupDefaultTable.
     */
    private static final MotoCamcorderProfile mMotoCamcorderProfile = new MotoCamcorderProfile();

    /**
     * Settings object from CommonCamSetting.getInstance, assigned in onCreate before any other
     * use. Blocks that change the mode, resolution or bitrates synchronize on it, because
     * initializeRecorder reads the same values on the INIT_RECORDER worker thread.
     */
    private CommonCamSetting mCamSetting;
    // The Intent action used to stop sound recording.
    private static final String COMMAND_STOP_RECORDING = "com.motorola.soundrecorder.stoprecordingcommand";

    /**
     * Smooth-zoom listener that startPreview registers when zoom is supported and closeCamera
     * removes. Each step copies the level into mParameters only. When the camera reports that zoom
     * has stopped, it clears mZoomAdjusting. Unless ACQUIRE_CAM_LOCK has taken the camera for a
     * settings change, it then hands the camera back and asks for a recorder.
     */
    private final class MotoCameraOnZoomChangeListener implements android.hardware.Camera.OnZoomChangeListener {

        @Override
        public void onZoomChange(int zoomValue, boolean stopped, android.hardware.Camera camera) {
            if(CameraGlobalType.cameraDebug){
            	Log.d(TAG, "onZoomChange: zoom value="+zoomValue+" stopped= "+stopped);
            }
            // Only the cached parameters change here and nothing is sent to the device. The level
            // reaches the driver with the next setParameters call that passes mParameters.
            mParameters.setZoom(zoomValue);
            if (stopped) {
                mZoomAdjusting = false;
                // While mCamSettingsChanging is true the camera must stay locked for the settings
                // change, so rebuilding the recorder is left to RELEASE_CAM_LOCK.
                if (!mCamSettingsChanging) {
                    if (mCameraDevice != null) {
                        mCameraDevice.unlock();
                    }
                    // initializeRecorder does nothing if a recorder already exists. This call
                    // therefore only builds one when the zoom path left none, for example after
                    // RELEASE_CAM_LOCK returned early because zoom was still adjusting.
                    initializeRecorder();
                }
            }
        }
	}

    /**
     * Read once per process from the ro.hw.rotator system property, false when absent. It gates
     * the open-phone toast that onResume and onConfigurationChanged show when a hardware keyboard
     * is reported hidden.
     */
    static final boolean mIsRotator = SystemProperties.getBoolean("ro.hw.rotator", false);

    private static final String sCamcorderDefaultProfile = "3gp,h264,15,128000,amrnb,12200,8000,1";

    /**
     * Set in onCreate from isVideoCaptureIntent. It selects the service post panel, the MMS
     * profile for QVGA, the size and duration limits from the intent, the remaining-time display,
     * and how doReturnToCaller hands the clip back.
     */
    private boolean mIsVideoCaptureIntent;
    /**
     * Null whenever the camera is closed: startPreview opens it and closeCamera releases it.
     * Between recorder builds it is unlocked for MediaRecorder, so code that changes parameters
     * locks it first and unlocks it afterwards.
     */
    private android.hardware.Camera mCameraDevice;
    /**
     * Cached parameter set. setCameraParameters, updateTorch and updateScenesEffects refresh it
     * from the device. Zoom callbacks and updateEffects only write into it, and those edits reach
     * the driver with the next setParameters call that passes it.
     */
    private android.hardware.Camera.Parameters mParameters;
    CameraView mVideoPreview;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. initializeRecorder needs it non-null,
     * and startPreview unlocks the camera only when it is present. onResume and toggleCamera post
     * INIT_RECORDER only once it exists.
     */
    SurfaceHolder mSurfaceHolder = null;
    ImageView mBlackout = null;
    /**
     * Written by UpdateThumbnailRunnable on its own thread and handed to the controller by the
     * UPDATE_THUMBNAIL case. interruptThumbnailThread recycles it before a new thread starts.
     */
    Bitmap mThumbnailBitmap;
    /**
     * Orientation taken from the picture row the thumbnail came from. It is 0 for frames passed in
     * or generated, and is sent to the controller together with the bitmap.
     */
    private int mThumbnailOrientation = 0;

    /**
     * Capture state, compared against CameraGlobalType constants. Some failure paths set it to 0
     * just before finish. SHOW_PROGRESS tests it with greater-than IDLE and the status-text cases
     * with less-than-or-equal IDLE, so the numeric order of those constants matters.
     */
    private int mStatus = 0;
    /**
     * Points at the thread started by the latest INIT_RECORDER message. releaseMediaRecorder and
     * startVideoRecording join it, so a recorder is not released or started while
     * initializeRecorder is still building it.
     */
    public Thread mRecInitThread;
    /**
     * Runs MediaRecorder.stop and registerVideo for the latest recording. toggleCamera and onPause
     * join it so that registration completes before the camera is closed. The encryption progress
     * poller runs only while this thread is alive.
     */
    public Thread mStopRecordingThread;
    /**
     * False once initializeRecorder has finished a build (even when prepare threw) or once start
     * succeeded. It is set back to true while a recorder is being built, released or stopped, and
     * on resume. zoomTo and STOP_SMOOTH_ZOOM route zoom through the recorder only while it is
     * false.
     */
    private boolean mMediaRecorderStopped;

    // Audio Manager
    private AudioManager mAudioMgr = null;

    private CamcorderProfile mCamcorderProfile;

    /**
     * Non-null from initializeRecorder until releaseMediaRecorder clears it. Zoom in, zoom out and
     * autoFocus act only while it is set; CHANGE_BRIGHTNESS acts only while it is null.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * True from onPause until onResume. MainHandler discards every message while it is set, and
     * initializeRecorder and surfaceChanged return without touching the camera.
     */
    boolean mPausing = false;
    /**
     * Set by zoom in or zoom out, and cleared when a zoom ends. The listener, onInfo's 1601 branch
     * and ZOOM_TO (when smooth zoom is unsupported) clear it, as do onResume and toggleCamera.
     * RELEASE_CAM_LOCK skips rebuilding the recorder while it is set.
     */
    private boolean mZoomAdjusting = false;
    /**
     * True between ACQUIRE_CAM_LOCK and RELEASE_CAM_LOCK, while the camera is locked for a
     * settings change. During that time the zoom listener leaves the recorder alone.
     */
    private boolean mCamSettingsChanging = false;
    private final MotoCameraOnZoomChangeListener mZoomChangeListener = new MotoCameraOnZoomChangeListener();

    private String mFileFormat;
    private String mCodec;
    private CameraContentView mMain;
    /**
     * Created by inflating the GL control layout in onCreate; mHandler is handed to it through
     * setParams before any control is shown.
     */
    private OnScreenController mController;

    /**
     * Used for media-store inserts, queries and deletes, and for the stream copy in
     * doReturnToCaller. Several of these calls run on worker threads.
     */
    private ContentResolver mContentResolver;

    /**
     * Set after onResume registers both receivers and cleared in onPause, so each registration is
     * matched by exactly one unregister.
     */
    boolean mDidRegister = false;
    private LocUtility mLocUtil;

    /**
     * Row values that createVideoPath prepares for the clip being recorded. registerVideo adds
     * size and location, inserts them, and sets this field back to null.
     */
    private ContentValues mCurrentVideoValues;

    private CameraGlobalType.CamSize mResolutionInService = null;

    // The video file that has already been recorded, and that is being
    // examined by the user.
    private String mCurrentVideoFilename;

    /**
     * Maximum recording length in milliseconds for capture-intent or MMS recording, computed by
     * calculateServiceModeTimeandSize; 0 means no limit. It is assigned only when a limit is
     * found, and it also caps the remaining time shown.
     */
    private int mTimeLimitMs = 0;

    ArrayList<MenuItem> mGalleryItems = new ArrayList<MenuItem>();

    LocationManager mLocationManager = null;

    /**
     * Created during construction, so it is bound to the UI thread's looper. Worker threads post
     * to it, and every case runs on the UI thread.
     */
    private Handler mHandler = new MainHandler();
    /**
     * True once startPreview has started the preview, false after closeCamera. onResume calls
     * startPreview only when it is false.
     */
    private boolean mPreviewing = false;

    private AlertDialog deleteDialog = null;
    private AlertDialog mAlertDialog = null;
    /**
     * The single storage-switch dialog. checkExternalSDCardFirstTime dismisses any earlier one
     * before showing another, and onDestroy dismisses it.
     */
    private AlertDialog mStorageLocationAlert;
    /**
     * Becomes true when the default profile lookup fails in setCameraParameters and false once a
     * lookup succeeds. SHOW_VIDEO_ERROR_TOAST is therefore sent only on the first failure in a
     * row.
     */
    public boolean mFailSafe = false;
    /**
     * Toast for SHOW_VIDEO_ERROR_TOAST, kept apart from mToast and cancelled in onDestroy.
     */
    Toast mVToast;
    /**
     * Single reused toast for showToast, so a new caption replaces the one on screen. cancelToast
     * drops it on pause.
     */
    Toast mToast;

    /**
     * SystemClock.uptimeMillis when recording started. updateRecordTime measures elapsed time from
     * it, and DPAD_CENTER ignores stop presses during the first 1000 ms after it.
     */
    private long mRecordingStartTime;

    /**
     * Broadcast action for wind-noise reports; onResume registers windReceiver for it.
     */
    private static final String WIND_NOISE = new String("com.motorola.Camera.CamcorderActivity.WIND_NOISE");
    /**
     * Seconds shown as elapsed. updateRecordTime recomputes it each tick, scaled for slow and fast
     * motion, and stopVideoRecordingAndDisplayDialog freezes the display on its last value.
     */
    private long mrecordingElapsedTimeSeconds = 0;

    /**
     * True when recording targets internal storage. It feeds CameraGlobalTools.hasStorage in
     * initializeRecorder and chooses which count updateRemainCount uses. Elsewhere it is derived
     * as storage location not equal to 1.
     */
    private boolean mIsInternalSD = true;
    private boolean mNeedCheckStorage = true;
	/**
	 * Media-store Uri of the last registered clip. Share, play, discard, back and doReturnToCaller
	 * all act on it. A failed insert leaves it null.
	 */
	private Uri mLastValidUri = null;
    private static final int FOCUS_DONE = 1;
    /**
     * Path of the last finished clip. The stop thread copies it from mCurrentVideoFilename.
     * registerVideo replaces it with the path named by the new media row when the file is moved
     * there.
     */
    private String mLastValidFileName;
    /**
     * Row id that registerVideo reads back and sends with TAG_FILE to writeTagToDB.
     */
    private Integer mLastValidMediaID;
    /**
     * Filled by SHOW_PROGRESS with 100 minus the byte value that the encryption poller posts.
     */
    private ProgressBar mSavingProgress;
    /**
     * Maximum MMS size in bytes, read from the settings provider with a default argument of 300 *
     * 1024 = 307200. In MMS mode the file-size limit is this value minus 17600.
     */
    private int maxMMSSize;
    /**
     * Outcome of updateRemainCount's dual-volume check. 1 switches to internal storage and 2 to
     * external. 0 marks no usable volume and 4 is the reset value; both leave the location
     * unchanged.
     */
    private int errorCase = 4;

    /**
     * Byte limit for capture-intent or MMS recording, taken from the intent or derived from
     * maxMMSSize. When it is 0 or less, initializeRecorder applies the fixed large cap instead.
     */
    private long mFilesize;
    /**
     * Seconds left on internal and external storage from calcVideoTimeRemaining. updateRemainCount
     * treats -1 as a missing volume and anything below 1 as full.
     */
    private int internalVideolengthRemaining = 0;
    private int externalVideolengthRemaining = 0;
    /** SAVING TEXTVIEW **/
    private View mSavingVideo = null;
    private TextView mSavingVideoText = null;

    /**
     * Seconds of recording left on the active volume, or -1 when that volume is missing. Recording
     * is refused while it is 0 or less, and updateRecordTime counts down from it.
     */
    private long mVideoRemainingSecond;

    /**
     * Shows the clip's frame in post view. recycleVideoFrameBitmap clears it before its bitmap is
     * recycled.
     */
    ImageView mVideoFrame;
    /**
     * Frame made from the last clip, either on the UI thread in acquireAndShowVideoFrame or by the
     * thumbnail thread. recycleVideoFrameBitmap locks the bitmap object while releasing it.
     */
    Bitmap mVideoFrameBitmap;

    private long mTime2Idle;

    /**
     * Shown only while recording, when CAMCORDER_MUTE is set and the mode is neither slow nor fast
     * motion. stopVideoRecording hides and unchecks it.
     */
    ToggleButton mMute;
    RelativeLayout mPostPanel;
    private TextView mPostText;
    /**
     * Looked up again by setupFocusView on every resume. Touch focus draws its state here while
     * recording.
     */
    private CAFocusView mDrawCAFocusView;
    CameraGlobalType.CamSize mResolution;
    /**
     * True from autoFocus until onInfo's 1602 branch or AUTO_FOCUS_CALLBACK_TIMEOUT clears it. A
     * touch inside the focus region starts no new focus while it is set.
     */
    private boolean mIsFocusing = false;
    /**
     * Orientation captured in onResume. onConfigurationChanged compares against it to restart
     * preview on a change to landscape.
     */
    private int mCurrentOrientation = 0;

    /**
     * At most one live thumbnail thread is tracked here. Every start first goes through
     * interruptThumbnailThread, which interrupts and drops the previous thread.
     */
    private UpdateThumbnailRunnable updateThumbnailThread;

    /**
     * Wind-noise receiver registered in onResume. It stores the reported flag in
     * CameraGlobalType.windDetected. During recording it shows the wind icon, which
     * WIND_ICON_TIMER hides 2000 ms later.
     */
    private final BroadcastReceiver windReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            int mCurrentScenes = mCamSetting.getCurrentScene();
            // Scene 1 is the only scene that reacts to wind noise
            if (mCurrentScenes == 1) {
                // Check Intent: WIND_NOISE
                if (action.equals(WIND_NOISE)) {
                    Log.d(TAG, "Wind noise intent received");
                    // The global flag is read by the controller's status icons. A missing extra
                    // counts as no wind.
                    CameraGlobalType.windDetected = intent.getBooleanExtra(
                            "value", false);
                    if (CameraGlobalType.windDetected) {
                        Log.d(TAG, "Wind noise received TRUE");
                        // VIDEO_IN_CAPTURE: recording
                        if (mStatus == CameraGlobalType.VIDEO_IN_CAPTURE) {
                            // Removing the pending timer first makes each new detection restart
                            // the 2000 ms window. For example, detections at 0 s and 1.5 s keep
                            // the icon up until 3.5 s.
                            mHandler.removeMessages(CameraGlobalType.WIND_ICON_TIMER);

                            // Display the wind detection icon
                            ImageView i = (ImageView) findViewById(
                                    R.id.wind_detect);
                            i.setVisibility(View.VISIBLE);

                            // Send delayed msg to hide it again
                            mHandler.sendEmptyMessageDelayed(CameraGlobalType.WIND_ICON_TIMER, 2000L);
                        }
                    } else {
                        Log.d(TAG, "Wind noise received FALSE");
                    }
                    // Premium builds refresh the status icons on every wind report, true or false,
                    // so the indicator follows the global flag.
                    if (CameraGlobalType.camPremium) {
                        mController.updateStatusIcons();
                    }

                }
            }

        }
    };

    /**
     * Media receiver registered in onResume for the mount, eject, unmount and scanner-finished
     * actions with the "file" data scheme. It keeps the recorder and the storage choice in step
     * with volumes coming and going.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Uri uri = intent.getData();
            boolean isSDEvent = false;

            Log.i(TAG,"Receive a broadcast with action " + action);
            // Once finish has been requested, broadcasts are ignored.
            if (isFinishing()) {
                return;
            }
            // A finished scan reloads the launcher thumbnail from the media store. A null bitmap
            // with false selects the database lookup branch of UpdateThumbnailRunnable.
            if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            	Log.d(TAG, "onReceive - Scanner finished running, load thumbnail");
            	interruptThumbnailThread();
                updateThumbnailThread = new UpdateThumbnailRunnable(null, false);
                updateThumbnailThread.start();
            }
            // isSDEvent is true only for a file Uri whose path is the external storage directory
            // or lies inside it. Other Uris, and events without data, leave it false.
            if (uri!= null && "file".equals(uri.getScheme())) {
                String path = uri.getPath();
                if (MotoEnvironment.isExternalStorageDirectory(path)
                        || MotoEnvironment.isInExternalStorageDirectory(path)) {
                    isSDEvent = true;
                }
                if (CameraGlobalType.cameraDebug) {
                	Log.d(TAG, "onReceive - path =" + path + "isSDEvent=" + isSDEvent);
                }
            }
            // Eject and unmount handling depends on status. With VIDEO_POST_CAPTURE the recorder is
            // released and message RESTART_PREVIEW is sent. With VIDEO_IN_CAPTURE recording is
            // stopped and the activity finishes. In any other status the recorder is released and message
            // INIT_RECORDER is posted after 100 ms.
            if (action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                if (mStatus == CameraGlobalType.VIDEO_POST_CAPTURE) {
                    // RESTART_PREVIEW then leaves post view and rebuilds preview and recorder.
                    // initializeRecorder's storage check decides whether a recorder is built.
                    releaseMediaRecorder();
                    mHandler.sendEmptyMessage(CameraGlobalType.RESTART_PREVIEW);
                } else if (mStatus == CameraGlobalType.VIDEO_IN_CAPTURE) {
                    // UNMOUNT case while recording
                    stopVideoRecording();

                    // Only an external-volume event can fall back to internal storage. The stop
                    // thread started above keeps running while finish is called, and onPause waits
                    // for it.
                    if (isSDEvent) {
                        // A positive internal count means internal storage can still hold video.
                        // The setting switches to location 0 and the lost-card toast is shown, but
                        // the activity still finishes. onPause saves the setting unless in service
                        // mode.
                        internalVideolengthRemaining = CameraGlobalTools
                                .calcVideoTimeRemaining(true);

                        if (CameraGlobalType.cameraDebug) {
                        	Log.d(TAG, "onReceive - isSDEvent internalVideolengthRemaining=" + internalVideolengthRemaining);
                        }
                        if (internalVideolengthRemaining > 0) {
                            // switch to internal storage

                            if (CameraGlobalType.cameraDebug) {
                            	Log.d(TAG, "onReceive - SD plug out: change to internal storage");
                            }

                            mCamSetting.setCurrentStorageLocation(0);
                            mVideoRemainingSecond = internalVideolengthRemaining;
                            mIsInternalSD = true;

                            showToast(getResources().getString(R.string.SDlost));
                            updateRemainCount();

                            releaseMediaRecorder();
                            mStatus = 0;
                            finish();

                        } else {
                            mStatus = 0;

                            if (CameraGlobalType.cameraDebug) {
                            	Log.d(TAG, "onReceive - SD plug out: finish");
                            }
                            finish();
                        }
                    } else {
                        if (CameraGlobalType.cameraDebug) {
                        	Log.d(TAG, "onReceive - internal storage not available: finish");
                        }
                        mStatus = 0;
                        finish();
                    }
                } else {
                    // In any other state the recorder is rebuilt 100 ms later. If the active
                    // volume is gone, initializeRecorder's hasStorage check builds nothing, and
                    // the refreshed count blocks recording.
                    releaseMediaRecorder();
                    mHandler.sendEmptyMessageDelayed(CameraGlobalType.INIT_RECORDER, 100);
                    updateRemainCount();
                }
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // Support Dual Volume for SD card INSERT
                if (CommonCamSetting.mFeatureDualVol && !mCamSetting.getSDPlug() && isSDEvent) {

                	// A card inserted during recording is ignored here, and this also skips the
                	// remaining-count update and message INIT_RECORDER.
                	if (mStatus == CameraGlobalType.VIDEO_IN_CAPTURE) {
	                    return;
	                }

                    // First insertion of a card on a dual-volume device.
                    // checkExternalSDCardFirstTime marks the card as seen and may offer to switch
                    // storage.
                    checkExternalSDCardFirstTime();
                }
                // After any mount the counts are refreshed and INIT_RECORDER is posted for 100 ms
                // later. It only builds a recorder if none exists, for example after an earlier
                // unmount released it.
                updateRemainCount();
                mHandler.sendEmptyMessageDelayed(CameraGlobalType.INIT_RECORDER, 100);
            }
        }
    };

    /**
     * Applies the flash setting as torch or off. The recorder is released first because the camera
     * must be locked to change parameters. At the end the recorder is rebuilt directly on the
     * calling thread. Devices without torch support only log.
     */
    private void updateTorch() {
        if (mCamSetting.isTorchSupported()) {

            releaseMediaRecorder();

            mCameraDevice.lock();

            // Parameters are re-read from the device, so the flash change is applied on top of the
            // current driver values rather than an older cache.
            mParameters = mCameraDevice.getParameters();

            // Flash value 1 selects torch; any other value turns it off.
            if (mCamSetting.getCurrentFlash() == 1) {
                Log.d(TAG, "updateTorch() turning torch On");
                mParameters.set("flash-mode", "torch");
            } else {
                Log.d(TAG, "updateTorch() turning torch Off");
                mParameters.set("flash-mode", "off");
            }

            // After the push, unlocking hands the camera back for the recorder that
            // initializeRecorder builds next.
            mCameraDevice.setParameters(mParameters);

            /* unlock the camera */
            mCameraDevice.unlock();

            /* update UI */
            mController.updateController();

            /* re-initialize recorder again */
            initializeRecorder();
        } else {
               Log.d(TAG, "Torch not enabled, cannot change value!");
        }
    }


    /**
     * Toggle between the front and rear facing camera.
     *
     */
    private void toggleCamera() {

        // Waiting for the stop thread makes sure the last clip is stopped and registered before
        // the camera is released below.
        if (mStopRecordingThread != null && mStopRecordingThread.isAlive()) {
            try {
                if (CameraGlobalType.cameraDebug) {
                	Log.d(TAG,"toggleCamera() - Waiting for recording to stop");
                }
                mStopRecordingThread.join();
            } catch (InterruptedException e) {
                if (CameraGlobalType.cameraDebug) {
                	Log.d(TAG,"thread join interrupted for mStopRecording thread");
                }
                e.printStackTrace();
            }
        }

        releaseMediaRecorder();

        // IDLE is set before the camera is closed.
        mStatus = CameraGlobalType.IDLE;

        // closeCamera turns the torch off, clears callbacks and resets zoom. It leaves
        // mCameraDevice null, so startPreview opens the newly chosen facing.
        closeCamera();

        // When toggleCamSetting returns false, nothing reopens the camera here; it stays closed
        // with status IDLE.
        if (mCamSetting.toggleCamSetting()) {
            if (CameraGlobalType.cameraDebug) {
            	Log.d(TAG, "Came settings toggled");
            }

            // As elsewhere, mode writes are synchronized on the settings object because the init
            // thread reads it.
            synchronized(mCamSetting) {
                mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_NORMAL_VIDEO_MODE);
            }

            mZoomAdjusting = false;

            // The preview view may have been hidden by onPause after a recording stop, so it is
            // made visible before preview starts.
            mVideoPreview.setVisibility(View.VISIBLE); // reset
            startPreview();

            // Message INIT_RECORDER is queued only once a surface exists; any pending copy is
            // removed first so that it runs once.
            if (mSurfaceHolder != null) {
                mHandler.removeMessages(CameraGlobalType.INIT_RECORDER);
                mHandler.sendEmptyMessage(CameraGlobalType.INIT_RECORDER);
            }

            // The controller is reset to the capture state for the new camera: capture control on,
            // zoom control shown, record button off, dialogs closed, and a fresh remaining count.
            mController.updateController();
            mController.showCameraCaptureControl(true);
            mController.showZoomControlSet();
            mController.setRecordButton(false);
            mController.setDialogStatus(0);
            updateRemainCount();

            mController.updateSwitchCameraUI(mCamSetting.isBackCamera());
        }
    }


    /**
     * Switches to fast motion. The recorder is released, the mode stored and a resolution chosen.
     * The camera is then closed so hideVideoFrameAndStartPreview reopens it and
     * setCameraParameters applies the new size.
     */
    private void enableFastMotion() {
        releaseMediaRecorder();
        synchronized(mCamSetting) {
            mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_FAST_MOTION);

            // Use the first field in sensor supported video resolution list as default resolution
            String temp = mCamSetting.getSensorVidResList();
            String newVidResolution = temp.split(",")[0];
            // 1280x720 is used when the sensor lists it; otherwise the first listed size is used.
            // For "1920x1080,1280x720" the choice is 1280x720; for "640x480,320x240" it is
            // 640x480.
            if (temp.contains("1280x720")) {
                newVidResolution = "1280x720";
            }

            mCamSetting.setCurrentVideoRes(newVidResolution);
        }

        // Closing is needed because startPreview only opens the camera when mCameraDevice is null.
        // The fresh open runs setCameraParameters for the new mode.
        closeCamera();
        hideVideoFrameAndStartPreview(true);
    }

    /**
     * Slow motion always records at 320x240. setCameraParameters forces the same size for this
     * mode, and initializeRecorder records no audio in it.
     */
    private void enableSlowMotion() {
        releaseMediaRecorder();
        mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_SLOW_MOTION);
        mCamSetting.setCurrentVideoRes("320x240");

        closeCamera();
        hideVideoFrameAndStartPreview(true);
    }


    /**
     * MMS mode records at 320x240 with the MMS profile. setCameraParameters then derives a size
     * and time limit for it through calculateServiceModeTimeandSize.
     */
    private void enableMMSMode() {
        releaseMediaRecorder();

        mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_MMS);
        mCamSetting.setCurrentVideoRes("320x240");

        closeCamera();
        hideVideoFrameAndStartPreview(true);

    }

    // Switch to normal video mode
    private void enableNormalVideoMode() {
        // Uses the same rule as enableFastMotion: 1280x720 when the sensor lists it, else the
        // first listed entry.
        releaseMediaRecorder();

        synchronized(mCamSetting) {
            mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_NORMAL_VIDEO_MODE);

            // Use the first field in sensor supported video resolution list as default resolution
            String temp = mCamSetting.getSensorVidResList();
            String newVidResolution = temp.split(",")[0];
            if (temp.contains("1280x720")) {
                newVidResolution = "1280x720";
            }

            mCamSetting.setCurrentVideoRes(newVidResolution);
        }

        closeCamera();
        hideVideoFrameAndStartPreview(true);
    }

	/**
	 * Builds and prepares a MediaRecorder for the current mode, volume and profile. It is
	 * synchronized, so overlapping INIT_RECORDER threads run one after another, and a later one
	 * finds mMediaRecorder set and does nothing. It needs a camera, a surface and storage. The
	 * video size is read from mParameters, so setCameraParameters must have run first. Failures
	 * are reported through messages: SHOW_TOAST_AND_EXIT_CAMERA for a missing name and
	 * RELEASE_RECORDER for a failed prepare.
	 */
	private synchronized void initializeRecorder() {

		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "initializeRecorder() - Enter");

		// A card pulled without unmounting must not be written to, so no recorder is built while
		// the state reports bad removal.
		String state = Environment.getExternalStorageState();
		// add check for bad removal of the external storage
		if (Environment.MEDIA_BAD_REMOVAL.equals(state)) {
			Log
					.e(
							"MotoCamcorder",
							"initializeRecorder() - bad removal of SD card, skip setting up recorder");
			return;
		}
		// verify that storage exists before setting up the recorder
		if (mMediaRecorder == null && !mPausing && mCameraDevice != null
				&& mSurfaceHolder != null && CameraGlobalTools.hasStorage(mIsInternalSD)){
			// Each build gets a new timestamped name and fresh row values. If a recorder is
			// released before recording and its file is left with zero length, cleanupEmptyFile
			// deletes it.
			createVideoPath();

			if (mCurrentVideoFilename == null) {
				if (CameraGlobalType.cameraDebug)
					Log
							.d("MotoCamcorder",
									"initializeRecorder() - Could not create videofile");
				mHandler.sendEmptyMessage(CameraGlobalType.SHOW_TOAST_AND_EXIT_CAMERA);
			} else {
				// The flag stays true while the recorder is being configured. It is cleared after
				// prepare whether or not prepare threw; that failure is reported only through
				// message RELEASE_RECORDER.
				mMediaRecorderStopped = true;
				mMediaRecorderStopped = true;

				if (CameraGlobalType.cameraDebug)
					Log
							.d("MotoCamcorder",
									"initializeRecorder() - Creating new MediaRecorder");

				// The camera is locked only around each video-mode parameter change and unlocked
				// again before MediaRecorder.setCamera takes it. Fast motion uses videoModeSetting
				// index 1, slow motion index 2, and normal and MMS modes index 0. Other modes set
				// nothing.
				mMediaRecorder = new MediaRecorder();
				int currentVideoMode = mCamSetting.getCurrentCameraMode();
				if (currentVideoMode == CameraGlobalType.CAM_MODE_FAST_MOTION) {
					mCameraDevice.lock();
					android.hardware.Camera.Parameters camparams = mCameraDevice
							.getParameters();
					camparams.set("video-mode",
							CameraGlobalType.videoModeSetting[1]);
					mCameraDevice.setParameters(camparams);
					mCameraDevice.unlock();
				} else if (currentVideoMode == CameraGlobalType.CAM_MODE_SLOW_MOTION) {
					mCameraDevice.lock();
					android.hardware.Camera.Parameters camparams = mCameraDevice
							.getParameters();
					camparams.set("video-mode",
							CameraGlobalType.videoModeSetting[2]);
					mCameraDevice.setParameters(camparams);
					mCameraDevice.unlock();
				} else if (currentVideoMode == CameraGlobalType.CAM_MODE_NORMAL_VIDEO_MODE
						|| currentVideoMode == CameraGlobalType.CAM_MODE_MMS) {
					mCameraDevice.lock();
					android.hardware.Camera.Parameters camparams = mCameraDevice
							.getParameters();
					camparams.set("video-mode",
							CameraGlobalType.videoModeSetting[0]);
					mCameraDevice.setParameters(camparams);
					mCameraDevice.unlock();
				}
				// MediaRecorder requires this order: setCamera, then the sources, then the output
				// format, then encoders, output file, limits, frame rate and size, then prepare.
				// Moving a call across these steps makes the recorder throw IllegalStateException.
				mMediaRecorder.setCamera(mCameraDevice);

				synchronized (mCamSetting) {
					boolean isMuteAudioOn = mCamSetting.isAudioMuted();
					// Audio is recorded only when not muted and not in slow or fast motion. The
					// same test guards the audio rate, channels and encoder below, so the two
					// tests must stay identical.
					if (!isMuteAudioOn
							&& (currentVideoMode != CameraGlobalType.CAM_MODE_FAST_MOTION)
							&& (currentVideoMode != CameraGlobalType.CAM_MODE_SLOW_MOTION)) {
						mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
					}
					mMediaRecorder
							.setVideoSource(MediaRecorder.VideoSource.CAMERA);

					mMediaRecorder
							.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);

					String videoResforProfile = mCamSetting
							.getVideoResolution();
					Log.v("MotoCamcorder", "videoResforProfile:"+videoResforProfile);
					// Capture-intent QVGA and MMS mode both read the MMS profile key. For example,
					// a capture intent at "QVGA" reads profile "MMS", while normal mode at the
					// same resolution reads "QVGA".
					if ((mIsVideoCaptureIntent && videoResforProfile
									.equals("QVGA"))
							|| currentVideoMode == CameraGlobalType.CAM_MODE_MMS) {
						videoResforProfile = "MMS";
					}
					// Bitrates come from the settings, which setCameraParameters filled from the
					// profile for the same key.
					mMediaRecorder.setVideoEncodingBitRate(mCamSetting
							.getVideoBitrate());
					if (!isMuteAudioOn
							&& (currentVideoMode != CameraGlobalType.CAM_MODE_FAST_MOTION)
							&& (currentVideoMode != CameraGlobalType.CAM_MODE_SLOW_MOTION)) {

						int samplingRate;
						// A missing profile falls back to the fixed MMS sampling rate.
						try {
							samplingRate = mMotoCamcorderProfile.getAudioSamplingRate(videoResforProfile);
						} catch (NullPointerException e) {
							if (CameraGlobalType.cameraDebug)
								Log.d("MotoCamcorder","initializeRecorder() - Camcorder Profile not set. Defaulting sampling rate");
							samplingRate = CameraGlobalType.MMS_VIDEO_CAPTURE_AUDIO_SAMPLINGRATE;
						}
						// without audio scene support, use the default
						// value of 2 channels
						int numChannelsforAudioScenes = 2;
						// With audio scenes, the device's channel count for the current scene can
						// lower the profile count.
						if (mCamSetting.isAudioScenesSupported()) {
							numChannelsforAudioScenes = readChannelsforAudioScenes();
						}
						// use the smaller of the profile and audio scene
						// channel counts
						int numChannelsfromProfile = mMotoCamcorderProfile.getAudioChannels(videoResforProfile);
						int numChannels;

						// Example: profile 2 and scene 1 gives 1; profile 1 with the default scene
						// value 2 gives 1; equal counts give that count.
						if (numChannelsfromProfile >= numChannelsforAudioScenes) {
							numChannels = numChannelsforAudioScenes;
						} else {
							numChannels = numChannelsfromProfile;
						}

						mMediaRecorder.setAudioSamplingRate(samplingRate);
						mMediaRecorder.setAudioEncodingBitRate(mCamSetting
								.getAudioBitrate());
						mMediaRecorder.setAudioChannels(numChannels);
						try {
							// Profile encoder names map to MediaRecorder encoders. "amrwb" and
							// "amrnb" select the AMR encoders, "aacplus" and "qcelp" pass the raw
							// values 4 and 6, and any other name selects AAC. A missing profile
							// falls back to AMR_NB.
							if (mMotoCamcorderProfile.getAudioEncoder(videoResforProfile).equals("amrwb")) {
								if (CameraGlobalType.cameraDebug)
									Log
											.d("MotoCamcorder",
													"initializeRecorder() - audio encoder = AMRWB");
								mMediaRecorder
										.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
							} else if (mMotoCamcorderProfile.getAudioEncoder(videoResforProfile).equals("amrnb")) {
								if (CameraGlobalType.cameraDebug)
									Log
											.d("MotoCamcorder",
													"initializeRecorder() - audio encoder = AMRNB");
								mMediaRecorder
										.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
							} else if (mMotoCamcorderProfile.getAudioEncoder(videoResforProfile).equals("aacplus")) {
								if (CameraGlobalType.cameraDebug)
									Log
											.d("MotoCamcorder",
													"initializeRecorder() - audio encoder = AACP");
								mMediaRecorder
										.setAudioEncoder(4);
							} else if (mMotoCamcorderProfile.getAudioEncoder(videoResforProfile).equals("qcelp")) {
								if (CameraGlobalType.cameraDebug)
									Log
											.d("MotoCamcorder",
													"initializeRecorder() - audio encoder = QCELP");
								mMediaRecorder
										.setAudioEncoder(6);
							} else {
								if (CameraGlobalType.cameraDebug)
									Log
											.d("MotoCamcorder",
													"initializeRecorder() - audio encoder = AAC");
								mMediaRecorder
										.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
							}
						} catch (NullPointerException e) {
							if (CameraGlobalType.cameraDebug)
								Log
										.d("MotoCamcorder",
												"initializeRecorder() - Camcorder profiles not set up. defaulting to audio encoder = AMR_NB");
							mMediaRecorder
									.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						}
					}

					Log.d("MotoCamcorder",
							"initializeRecorder() - set output file = "
									+ mCurrentVideoFilename);
					mMediaRecorder.setOutputFile(mCurrentVideoFilename);
          // Reaching a limit is signalled through onInfo, which stops recording. Normal recording
          // gets only the fixed byte cap 2040109465. Capture-intent and MMS recording use
          // mTimeLimitMs and mFilesize when each is positive; a zero size falls back to the same
          // cap. Example: MMS with a maxMMSSize of 307200 gives a 289600-byte limit.
          if(!mIsVideoCaptureIntent && currentVideoMode != CameraGlobalType.CAM_MODE_MMS){
        	    // Set maximum file size signaling when reached
            	mMediaRecorder.setMaxFileSize(2040109465L);
          } else {

            	Log.d("MotoCamcorder","InitializeRecorder mTimeLimitMs"+mTimeLimitMs);
            	if(mTimeLimitMs > 0) {
              		mMediaRecorder.setMaxDuration(mTimeLimitMs);
              	}
              	if(mFilesize > 0)  {
              		mMediaRecorder.setMaxFileSize(mFilesize);
              	}

              else {
            	    // Set maximum file size signaling when reached
                	mMediaRecorder.setMaxFileSize(2040109465L);
              		}
              }


					try {
						// Frame rate comes from the profile, or the fixed MMS rate when the
						// profile is missing.
						mMediaRecorder.setVideoFrameRate(mMotoCamcorderProfile.getVideoFps(videoResforProfile));
						if (CameraGlobalType.cameraDebug) {
							Log.d("MotoCamcorder","video fps in initialize recorder"+mMotoCamcorderProfile.getVideoFps(videoResforProfile));
						}
					} catch (NullPointerException e) {
						if (CameraGlobalType.cameraDebug)
							Log.d("MotoCamcorder","initializeRecorder() - Camcorder Profile not set. Defaulting framerate");
						mMediaRecorder.setVideoFrameRate(CameraGlobalType.MMS_VIDEO_CAPTURE_FRAMERATE);
					}
					// The recorded size is the preview size that setCameraParameters chose, so a
					// 1280x720 preview records 1280x720.
					android.hardware.Camera.Size s = mParameters.getPreviewSize();
					if (CameraGlobalType.cameraDebug)
						Log.d("MotoCamcorder",
								"initializeRecorder() - Setting Video Size to {" + s.width
										+ "," + s.height + "}");
					mMediaRecorder.setVideoSize(s.width, s.height);
					try {
						// Profile names "m4v", "h263" and "h264" select MPEG_4_SP, H263 and H264.
						// A missing profile falls back to H264.
						if (mMotoCamcorderProfile.getVideoEncoder(videoResforProfile).equals("m4v")) {
							if (CameraGlobalType.cameraDebug)
								Log
										.d("MotoCamcorder",
												"initializeRecorder() - video encoder = MPEG_4");
							mMediaRecorder
									.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
						} else if (mMotoCamcorderProfile.getVideoEncoder(videoResforProfile).equals("h263")){
							mMediaRecorder
									.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
							if (CameraGlobalType.cameraDebug)
								Log.d("MotoCamcorder","initializeRecorder() - video encoder = H263");
						} else
							if (mMotoCamcorderProfile.getVideoEncoder(videoResforProfile).equals("h264")) {
								mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
								if (CameraGlobalType.cameraDebug)
									Log.d("MotoCamcorder","initializeRecorder() - video encoder = H264");
							}
					} catch (NullPointerException e) {
						try {
							if (CameraGlobalType.cameraDebug)
								Log
										.d("MotoCamcorder",
												"initializeRecorder() - video encoder = MPEG_4");
							mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
						} catch (Exception ex) {
							Log.e("MotoCamcorder", "initializeRecorder() - setVideoEncoder failed");
						}
					} catch (Exception e) {
						Log
								.e("MotoCamcorder",
										"initializeRecorder() - setVideoEncoder failed");
					}
				}

				// The recorder draws preview on the same surface. The info listener is attached
				// before prepare, so size and duration limits reach onInfo.
				mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
				mMediaRecorder.setOnInfoListener(this);
				try {
					mMediaRecorder.prepare();
				} catch (IOException e) {
					Log.e("MotoCamcorder",
							"initializeRecorder() - prepare failed");
					mHandler.sendEmptyMessage(CameraGlobalType.RELEASE_RECORDER);
				}
				mMediaRecorderStopped = false;
				if (CameraGlobalType.cameraDebug)
					Log.d("MotoCamcorder", "initializeRecorder() - Exit");
			}
		}
	}

	/**
	 * Asks the audio manager for the current scene value followed by "Channels", and parses the
	 * number after "=" in the key=value reply. A reply ending in "=1" gives 1. An empty or null
	 * reply, or one without "=", keeps the default 2. A non-numeric value throws
	 * NumberFormatException, and the scene index must be valid for the scene list.
	 */
	private int readChannelsforAudioScenes() {
		if (mAudioMgr == null)
			mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int numChannels = 2;
		int curr = mCamSetting.getCurrentScene();
		List<String> asv = mCamSetting.getAudioScenesValues();
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "AudioSceneValues" + asv);
		String param =mAudioMgr.getParameters(asv.get(curr)+ "Channels");
		if (param != null && param.length() > 0) {
			String[] temp;
			temp = param.split("=");
			if (temp != null && temp.length > 1) {
				numChannels = Integer.parseInt(temp[1]);
			}
		}
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "Num of Channels from AudioScene"+ numChannels);
		return numChannels;
	}
	/**
	 * Deletes the current output file if it has zero length, then forgets its name. File.length
	 * also returns 0 for a file that does not exist, but delete then fails, so the name is kept in
	 * that case.
	 */
	private void cleanupEmptyFile() {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "cleanupEmptyFile() - Enter");

		if (mCurrentVideoFilename != null) {
			File f = new File(mCurrentVideoFilename);
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamcorder", "cleanupEmptyFile() file length "
						+ f.length());
			if (f.length() == 0 && f.delete()) {
				if (CameraGlobalType.cameraDebug)
					Log.d("MotoCamcorder",
							"cleanupEmptyFile() - Empty video file deleted: "
									+ mCurrentVideoFilename);
				mCurrentVideoFilename = null;
			}
		}
	}
	/** release and uninitialize MediaRecorder resource */
	private void releaseMediaRecorder() {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "releaseMediaRecorder() - Enter");
		// The init thread is joined first so the recorder is not reset while initializeRecorder is
		// still configuring it. initializeRecorder is synchronized but this method is not, so the
		// join is what orders them.
		if (mRecInitThread != null && mRecInitThread.isAlive()) {
			try {
				if (CameraGlobalType.cameraDebug)
					Log
					.d("MotoCamcorder",
							"releaseMediaRecorder() - Waiting for MediaRecorder to init");

				mRecInitThread.join();
			} catch (InterruptedException e) {
				if (CameraGlobalType.cameraDebug)
					Log.d("MotoCamcorder",
							"thread join interrupted for mRecInitThread thread");
				e.printStackTrace();
			} finally {
				mRecInitThread = null;
			}
		}
		// Empty-file cleanup runs before reset, while mCurrentVideoFilename still names this
		// recorder's output.
		if (mMediaRecorder != null) {
			Log.v("MotoCamcorder", "Media recorder is not null!!!");
			// add check for bad removal of the external storage
			String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_BAD_REMOVAL.equals(state)) {
				Log.d("MotoCamcorder", "releaseMediaRecorder() - Not called in bad removal state of media, ok to call empty file cleanup");
				cleanupEmptyFile();
			}
			else {
				Log.e("MotoCamcorder", "releaseMediaRecorder() - Bad removal of media, skipping file cleanup");
			}
			try {
				// Marking the recorder stopped before reset keeps zoomTo and STOP_SMOOTH_ZOOM from
				// using it during teardown.
				mMediaRecorderStopped = true;
				mMediaRecorder.reset();
				mMediaRecorder.release();

				mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder = null;
			} catch (RuntimeException e) {
				// If reset or release throws, mMediaRecorder stays set and the next call tries
				// again.
				Log.e("MotoCamcorder", "releaseMediaRecorder() - reset failed");
			}
		}
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "releaseMediaRecorder() - Exit");
	}

	/**
	 * Applies the current scene and color effect; the caller must already hold the camera lock, as
	 * UPDATE_SCENES_EFFECTS does. Without audio scenes, the scene mode is set and pushed. The
	 * parameters are then re-read from the device, so the effect is applied on top of driver
	 * values and pushed again.
	 */
	private void updateScenesEffects() {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "updateScenesEffects() - Enter");

		// update scene
		int sceneMode = mCamSetting.getCurrentScene();
		if(!mCamSetting.isAudioScenesSupported()) {
			  if (!mParameters.getSceneMode().equals(CameraGlobalType.sceneSettingV[sceneMode])) {
	                mParameters.setSceneMode(CameraGlobalType.sceneSettingV[sceneMode]);
			  }
	                // update parameters
	                mCameraDevice.setParameters(mParameters);
			}

				mParameters = mCameraDevice.getParameters();
				// update effects
				updateEffects();
				mCameraDevice.setParameters(mParameters);


		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "updateScenesEffects() - Exit");
	}

	/**
	 * Copies the selected effect into mParameters when it differs from the current one; an index
	 * outside the supported list is ignored. Nothing is sent to the device here, so callers push
	 * mParameters afterwards.
	 */
	public void updateEffects() {
		int colorEffect = mCamSetting.getCurrentEffect();

		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "updateEffects() - ColorEffect is "
					+ colorEffect);

		if (colorEffect < mCamSetting.getSupportEffectsValues().size()) {
			if (!mCamSetting.getSupportEffectsValues().get(colorEffect).equals(mParameters.getColorEffect())) {
				if (CameraGlobalType.cameraDebug)
					Log.d("MotoCamcorder",
							"updateEffects() - ColorEffect is sent to engine");
				mParameters.setColorEffect(mCamSetting.getSupportEffectsValues().get(colorEffect));
			}

		}
	}

	/**
	 * Resets zoom in the settings and in the controller, skipping whichever is null; closeCamera
	 * calls it after each release.
	 */
	private void resetZoom() {
		if (mCamSetting != null) {
			mCamSetting.setDefaultZoomValue();
		}
		if (mController != null) {
			mController.updateZoom(-1);
		}
	}

	/**
	 * Sends "<key>=<mode>;" to the audio manager under the same key that setAudioSceneParameter
	 * uses. Whichever of the two calls comes last decides the audio configuration.
	 */
	public void setAudioZoomParameter(String camMode) {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "setAudioZoomParameter() - Enter");

		String param = "motoVideoRecAudioSceneConfig";
		if (mAudioMgr == null) {
			mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		if (mAudioMgr != null) {
			mAudioMgr.setParameters(param + '=' + camMode + ';');
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamcorder",
						"setAudioZoomParameter Mode : Updating.. " + param + '='
								+ camMode);
		}
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "setAudioZoomParameter() - Exit");
	}

	/**
	 * Maps the zoom level to four microphone-zoom modes: above 3 gives MicZoom4, above 2 MicZoom3,
	 * above 1 MicZoom2, otherwise MicZoom1. Example: level 3 gives MicZoom3 and level 4 gives
	 * MicZoom4.
	 */
	public void updateAudioZoom() {
		float curZoom = mCamSetting.getZoomNum();
		if (curZoom > 3.0)
			setAudioZoomParameter("MicZoom4");
		else if (curZoom > 2.0)
			setAudioZoomParameter("MicZoom3");
		else if (curZoom > 1.0)
			setAudioZoomParameter("MicZoom2");
		else
			setAudioZoomParameter("MicZoom1");
	}

	/**
	 * Sends the current scene's audio configuration, except in MMS mode and capture-intent mode.
	 * startVideoRecording calls it before start and writes the microphone-zoom value to the same
	 * key after start.
	 */
	public void setAudioSceneParameter() {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "setAudioSceneParameter() - Enter");
		String param = "motoVideoRecAudioSceneConfig";
		if (mAudioMgr == null)
			mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		String camMode = null;
		int currScene = mCamSetting.getCurrentScene();
		List<String> asv;
		asv = mCamSetting.getAudioScenesValues();
		// The scene index must lie within the audio scene list, or get throws
		// IndexOutOfBoundsException.
		camMode = asv.get(currScene);
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "AudioSceneValues" + camMode);
		// dont need to change audio scene if in video capture intent
		if (mAudioMgr != null && camMode != null
				&& mCamSetting.getCurrentCameraMode() != CameraGlobalType.CAM_MODE_MMS
				&& !mIsVideoCaptureIntent) {
			mAudioMgr.setParameters(param + '=' + camMode + ';');
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamcorder", "Audio Scene Modes : Updating.. " + param
						+ '=' + camMode);
		}

	}

	/**
	 * Launches the camera activity.
	 */
	public void launchCamera() {
		// Camtype is 2 for premium builds and 1 otherwise. CameraSensor is true when the front
		// camera is active, so the still camera opens with the same facing. This activity finishes
		// after starting it.
		Intent i = new Intent(this, CameraActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (CameraGlobalType.camPremium)
			i.putExtra("Camtype", 2);
		else
			i.putExtra("Camtype", 1);
		i.putExtra("CameraSensor", !mCamSetting.isBackCamera());
		startActivity(i);
		finish();
	}


	/**
	 * Launches the camera activity in the given mode.
	 */
	public void launchCameraInMode(int ActivityMode) {
		Intent i = new Intent(this, CameraActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (CameraGlobalType.camPremium)
			i.putExtra("Camtype", 2);
		else
			i.putExtra("Camtype", 1);
		i.putExtra("CameraSensor", !mCamSetting.isBackCamera());
		// Same as launchCamera, plus the Mode extra naming the still-camera mode to open.
		i.putExtra("Mode", ActivityMode);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false ignores the search key.
		return false;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onCreateOptionsMenu() - Enter");
        super.onCreateOptionsMenu(menu);
        // Returning false keeps the options menu from being shown; onPrepareOptionsMenu also
        // returns false.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onPrepareOptionsMenu() - Enter");
        return false;
    }

    /**
     * Sets up the window, settings, layout and controls, and opens the camera on a separate thread
     * while the layout inflates. The thread is joined before mCameraDevice is checked. A null
     * camera ends the activity with a toast.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, so the title bar is removed and
        // fullscreen set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onCreate() - Enter");

        ((MainHandler) mHandler).setActivityReference(this);
        // Settings must exist before the sensor choice and before startPreview reads the facing.
        mCamSetting = CommonCamSetting.getInstance(this);

        // select the camera setting from the "CameraSensor" extra
        Intent whichCam = getIntent();
        if (null != whichCam) {
            Bundle extra = whichCam.getExtras();
            if (null != extra) {
                // CameraSensor true selects camera setting 2. False, no extras or no intent all
                // select setting 1.
                boolean sensor = extra.getBoolean("CameraSensor");
                if (sensor) {
                    mCamSetting.setSpecificCamSetting(2);
                } else {
                    // back compatible for no sensor
                    mCamSetting.setSpecificCamSetting(1);
                }
            } else {
                // no extra sensor info set
                mCamSetting.setSpecificCamSetting(1);
            }
        } // no intent
        else {
            mCamSetting.setSpecificCamSetting(1);
        }

        setContentView(R.layout.video_camera);
        mVideoPreview = (CameraView) findViewById(R.id.camera_preview);
        // App mode 1 is set here and again on every resume and configuration change.
        mCamSetting.setCurrentAppMode(this, 1);
        mIsVideoCaptureIntent = isVideoCaptureIntent();
        mCamSetting.setServiceMode(mIsVideoCaptureIntent);

        // The preview thread opens the camera and applies parameters while inflation continues.
        // mSurfaceHolder is still null at this point, so startPreview leaves the camera locked
        // with no display attached. surfaceChanged attaches the display later and unlocks the
        // camera.
        Thread startPreviewThread = new Thread(new Runnable() {
            public void run() {
                startPreview();
            }
        });

        startPreviewThread.start();

        mContentResolver = getContentResolver();
        SurfaceHolder holder = mVideoPreview.getHolder();
        holder.addCallback(this);
        // The holder reports surface events to this activity, and surfaceChanged attaches the
        // camera display.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mVideoFrame = (ImageView) findViewById(R.id.video_frame);

        // Each creation starts in normal video mode, whatever mode was saved.
        mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_NORMAL_VIDEO_MODE);

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onCreate() - mIsVideoCaptureIntent is "
                    + mIsVideoCaptureIntent);

        LayoutInflater inflater = getLayoutInflater();
        mMain = (CameraContentView) findViewById(R.id.main);
        CameraContentView main = mMain;
        // Status starts at IDLE before any control can ask to record.
        mStatus = CameraGlobalType.IDLE;

        // Video Controller
        Log.d("MotoCamcorder", "onCreate about to inflate controller");

        // If the control layout fails to inflate, the preview thread is joined before finish, so
        // finish runs only after the thread has returned.
        try {
            main = (CameraContentView) inflater.inflate(
                    R.layout.onscreencontrol_gl, main);
            mController = (OnScreenControllerOpengl) main.findViewById(R.id.control);
        } catch (InflateException e) {
            Log.e("MotoCamcorder", "onCreate() - InflateException!");
            e.printStackTrace();
            showToast(getString(R.string.inflate_fail));
            try {
                startPreviewThread.join();
            } catch (InterruptedException ex) {
                finish();
                return;
            } catch (Throwable ex) {
                finish();
                return;
            }
            finish();
            return;
        }
        // Post Panel
        mPostPanel = (RelativeLayout) findViewById(R.id.post_panel);

        mBlackout = (ImageView) findViewById(R.id.blackout);
        mBlackout.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        mPostText = (TextView) findViewById(R.id.post_toast);

        // Capture intents get attach, cancel and retake buttons; normal launches get discard,
        // share and take. Both layouts have the play button and the mute toggle.
        if (mIsVideoCaptureIntent) {
            mPostPanel = (RelativeLayout) inflater.inflate(
                R.layout.video_post_panel_service, mPostPanel);
            Button attach = (Button) findViewById(R.id.attach);
            attach.setOnClickListener(this);
            Button cancel = (Button) findViewById(R.id.cancel);
            cancel.setOnClickListener(this);
            Button retake = (Button) findViewById(R.id.retake);
            retake.setOnClickListener(this);
        } else {
            mPostPanel = (RelativeLayout) inflater.inflate(
                    R.layout.video_post_panel, mPostPanel);
            Button discard = (Button) findViewById(R.id.discard);
            discard.setOnClickListener(this);
            Button share = (Button) findViewById(R.id.share);
            share.setOnClickListener(this);
            Button take = (Button) findViewById(R.id.take);
            take.setOnClickListener(this);
        }

        Button play = (Button) findViewById(R.id.play);
        play.setOnClickListener(this);

        mMute = (ToggleButton) findViewById(R.id.mute);
        mMute.setOnClickListener(this);
        // start unmuted
        mMute.setChecked(false);

        mSavingVideo = findViewById(R.id.save_video_indicator);
        mSavingVideoText = (TextView) findViewById(R.id.save_video_text);
        mSavingProgress = (ProgressBar) findViewById(R.id.progress_saving);

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mLocUtil = new LocUtility(this, mLocationManager);
        boolean locOn = mCamSetting.isLocationOn();

        // show EULA if needed
        if (!mCamSetting.isEulaShown()) {
            // The EULA dialog is kept in mAlertDialog so onPause can dismiss it.
            mAlertDialog = CameraUtility.getInstance(this).showEulaMessage(this, mAlertDialog,
                    mLocUtil, mController, locOn);
        }

        // Location updates start only when the location setting is on; onPause stops them under
        // the same test.
        if (locOn) {
            mLocUtil.startReceivingLocationUpdates(mHandler);
        }

        // The controller gets the handler before its capture and zoom controls are shown.
        mController.setParams(mHandler);
        mController.showCameraCaptureControl(true);
        if (mCamSetting.isCamcorderZoomSupported()) {
            mController.showZoomControlSet();
        } else {
            mController.hideZoomControlSet();
        }

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "About to join startpreview thread");

        // After the join, mCameraDevice holds the preview thread's result. If opening failed,
        // startPreview has also posted SHOW_TOAST_AND_EXIT_CAMERA.
        try {
            startPreviewThread.join();
        } catch (InterruptedException ex) {
            Log.e("MotoCamcorder",
                    "onCreate() - failed to join preview thread, ignoring...");
        }

        if (mCameraDevice == null) {
            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamcorder",
                    "onCreate() - startPreview failed, just return");
            showToast(getString(R.string.open_camera_fail));
            finish();
            return;
        }

        mController.updateController();
        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onCreate() - Exit");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Broadcasts the COMMAND_STOP_RECORDING action, on every resume.
     */
    private void notifySoundRecorderStopRecording() {
        Intent i = new Intent("com.motorola.soundrecorder.stoprecordingcommand");
        if (i != null) {
            sendBroadcast(i);
        }
    }

    /**
     * Refuses to run during a call. Otherwise it resets zoom and flags, registers receivers, makes
     * sure preview runs and asks for a recorder. Unless post view is showing, it resets the
     * controller and remaining count. Last, it reloads the thumbnail.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onResume() - Enter");
        mCamSetting.setCurrentAppMode(this, 1);
        Configuration config = getResources().getConfiguration();
        mCurrentOrientation = config.orientation;
        notifySoundRecorderStopRecording();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Any call state other than idle, ringing included, shows a toast and finishes before the
        // camera is touched.
        if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            Toast.makeText(this, getString(R.string.start_camcorder_in_call_state),
                    Toast.LENGTH_SHORT).show();

            if (CameraGlobalType.cameraDebug)
                Log.e("MotoCamcorder",
                    "onResume() - In call, cancelling launch of Camcorder");
            finish();
            return;
        }

        // The preview view is made visible again in case onPause hid it after stopping a
        // recording.
        mVideoPreview.setVisibility(View.VISIBLE);
        // The focus view is rebuilt and hidden on every resume.
        setupFocusView();
        mCamSetting.setDefaultZoomValue();
        mPausing = false;
        mZoomAdjusting = false;
        mCamSettingsChanging = false;
        // The recorder counts as stopped until the next build finishes, so zoom is not routed
        // through it.
        mMediaRecorderStopped = true;
        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Screen and camera timeouts restart from now.
        CameraGlobalTools.resetScreenTimeout(mHandler);
        CameraGlobalTools.resetCameraTimeout(mHandler);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // The data scheme is required because these media broadcasts carry file Uris; a filter
        // without data would not match them.
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiver, intentFilter);
        // Wind reports use their own filter and receiver, without a data scheme.
        IntentFilter WindIntent = new IntentFilter(WIND_NOISE);
        WindIntent.addAction(WIND_NOISE);
        registerReceiver(windReceiver, WindIntent);
        mDidRegister = true;
        mCamSetting.setServiceMode(isVideoCaptureIntent());

        // On first launch onCreate already started preview, so this runs only after onPause closed
        // the camera.
        if (!mPreviewing) {
            startPreview();
        }

        if (mCameraDevice == null) {
            if (CameraGlobalType.cameraDebug) {
                Log.d("MotoCamcorder",
                    "onResume() - startPreview failed, just return");
            }
            showToast(getString(R.string.open_camera_fail));
            finish();
            return;
        }

        // INIT_RECORDER is queued only when a surface exists; otherwise surfaceChanged posts it.
        // Removing a pending copy first keeps a single build.
        if (mSurfaceHolder != null) {
            mHandler.removeMessages(CameraGlobalType.INIT_RECORDER);
            mHandler.sendEmptyMessage(CameraGlobalType.INIT_RECORDER);
        }

        if (CommonCamSetting.mFeatureDualVol) {
            int mLocation = mCamSetting.getCurrentStorageLocation();
            // Location 1 means external storage, so any other value records to internal storage.
            mIsInternalSD = (mLocation != 1);

            // The external-card prompt is offered until the settings record a card as plugged.
            if (!mCamSetting.getSDPlug()) {
                checkExternalSDCardFirstTime();
            }
        }

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onResume() - mStatus is " + mStatus);

        // While mStatus is VIDEO_POST_CAPTURE the controller keeps its current state instead of
        // being reset for a new capture.
        if (mStatus != CameraGlobalType.VIDEO_POST_CAPTURE) {
            updateRemainCount();
            mController.updateController();
            mController.showCameraCaptureControl(true);
            mController.setRecordButton(false);
            mController.showTopStatusSet();
            if (null != mController) {
                if (mCamSetting.isCamcorderZoomSupported()) {
                    mController.showZoomControlSet();
                } else {
                    mController.hideZoomControlSet();
                }
            }

        }

        config = getResources().getConfiguration();

        if (CameraGlobalType.cameraDebug) {
            Log.d("MotoCamcorder", "onResume() - hardKeyboardHidden is "
                    + config.hardKeyboardHidden);
            Log.d("MotoCamcorder", "onResume() - Keyboard is "
                    + config.keyboard);
        }

        // Ask to open the phone only when a keyboard is known to exist and
        // is specifically reported as hidden on a rotator device.
        if (config.keyboard != Configuration.KEYBOARD_NOKEYS
                && config.keyboard != Configuration.KEYBOARD_UNDEFINED
                && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES 
                && mIsRotator ) {
            
            showToast(getString(R.string.toast_open_phone));
        }

        // Any running thumbnail thread is stopped, and a new one looks up the latest capture in
        // the media store.
        interruptThumbnailThread();
        updateThumbnailThread = this.new UpdateThumbnailRunnable(null, false);
        updateThumbnailThread.start();

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onResume() - Exit");

    }

    /**
     * Handles the post-capture buttons and the mute toggle. Take and retake restart preview
     * through RESTART_PREVIEW; attach and cancel return to the caller.
     */
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.take:
                mHandler.sendEmptyMessage(CameraGlobalType.RESTART_PREVIEW);
                break;
            case R.id.share:
                Intent share = new Intent();
                share.setAction("android.intent.action.SEND");
                 // The share intent always carries video/3gpp and the last registered Uri. If no
                 // app can receive it, a toast is shown.
                 share.setType("video/3gpp");
                share.putExtra(Intent.EXTRA_STREAM, mLastValidUri);
                try {
                    startActivity(Intent.createChooser(share, getText(R.string.video_share)));
                } catch (android.content.ActivityNotFoundException ex) {
                    showToast(getString(R.string.no_way_to_share_video));
                }
                break;
            // The toggle mutes or unmutes recording audio through an audio parameter;
            // stopVideoRecording always unmutes.
            case R.id.mute:
                if (mMute.isChecked()) {
                    camcordermuteonoff(true);
                } else {
                    camcordermuteonoff(false);
                }
                break;
            // Discard asks for confirmation. OK deletes the file and its media row, restarts
            // preview and reloads the thumbnail; Cancel does nothing.
            case R.id.discard: {
                DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        File f = new File(mLastValidFileName);
                        try {
                            f.delete();
                        } catch (SecurityException ex) {
                            Log.e("MotoCamcorder",
                                    "SecurityException trying to delete file!");
                        }
                        // A failed row delete is only logged, so the file can be gone while the
                        // row remains.
                        try {
                            mContentResolver.delete(mLastValidUri, null, null);
                        } catch (Exception ex) {
                            Log.e("MotoCamcorder",
                                    "Camcorder:onClick discard: file Delete failed");
                        }
                        hideVideoFrameAndStartPreview(true);
                        interruptThumbnailThread();
                        updateThumbnailThread = CamcorderActivity.this.
                            new UpdateThumbnailRunnable(null, false);
                        updateThumbnailThread.start();
                    }
                };

                DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                };

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setIcon(android.R.drawable.ic_menu_delete);
                alert.setTitle(getResources().getString(R.string.delete));
                alert.setMessage(getResources().getString(
                        R.string.videodeleteWarning));
                alert.setNeutralButton(getResources()
                        .getString(
                            R.string.cancel),
                            cancelButtonListener);
                alert.setPositiveButton(getResources()
                                .getString(
                                    R.string.ok),
                                    okButtonListener);

                alert.show();
            }
            break;
            case R.id.play: {
                // Play opens the clip with ACTION_VIEW and adds a LaunchMode extra of "camera".
                Intent intent = new Intent(Intent.ACTION_VIEW, mLastValidUri);
                intent.putExtra("LaunchMode", "camera");

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    showToast(getString(R.string.toast_PlayVideoFailed));
                    Log.e("MotoCamcorder",
                            "Camcorder:onClick:Couldn't view video "
                                    + mLastValidUri, ex);
                }
            }
            break;
            case R.id.retake:

                if (CameraGlobalType.cameraDebug) {
                    Log.d("MotoCamcorder",
                            "Camcorder:onClick:!!! enter retake !!!");
                }
                mHandler.sendEmptyMessage(CameraGlobalType.RESTART_PREVIEW);
                break;
            case R.id.attach:
                if (CameraGlobalType.cameraDebug) {
                    Log.d("MotoCamcorder",
                            "Camcorder:onClick:!!! enter attach !!!");
                }

                if (mIsVideoCaptureIntent) {
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder",
                           "Camcorder:onClick:!!! enter attach - is intent mode!!!");
                    }
                    doReturnToCaller(true);
                }
                break;
            case R.id.cancel:
                if (CameraGlobalType.cameraDebug) {
                    Log.d("MotoCamcorder",
                            "Camcorder:onClick:!!! enter cancel !!!");
                }

                if (mIsVideoCaptureIntent) {
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder",
                           "Camcorder:onClick:!!! enter cancel , is intent mode");
                    }
                }
                // doReturnToCaller(false) sets RESULT_CANCELED and finishes, whether or not this
                // is a capture intent.
                doReturnToCaller(false);
                break;
            default:
                break;
        }
    }

    /**
     * Recorder errors are only logged; no state changes.
     */
    public void onError(MediaRecorder mr, int what, int extra) {
        if (CameraGlobalType.cameraDebug) {
            Log.d("MotoCamcorder",
                "Got Error callback from  MediaRecorder Error code: "
                    + what);
        }
    }

    /**
     * Reaching either limit set in initializeRecorder ends recording the same way the stop key
     * does. Codes 1600 to 1602 carry zoom and focus events. The first two update both the cached
     * and the saved zoom level, and only 1601 clears mZoomAdjusting.
     */
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {

            if (CameraGlobalType.cameraDebug) {
                Log.d("MotoCamcorder",
                    "Got Info callback from  MediaRecorder MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
            }

            stopVideoRecordingAndDisplayDialog();
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {

            if (CameraGlobalType.cameraDebug) {
                Log.d("MotoCamcorder",
                    "Got Info callback from  MediaRecorder MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
            }

            stopVideoRecordingAndDisplayDialog();

        } else if (what == 1600) {
            // zoom position changed, zoom still in progress
            Log.d("MotoCamcorder", "onZoomChange: zoom value=" + extra
                    + " stopped= false");
            mParameters.setZoom(extra);
            // set it to Common setting too
            mCamSetting.setZoomNum(extra);

        } else if (what == 1601) {
            // zoom ended
            Log.d("MotoCamcorder", "onZoomChange: zoom value=" + extra
                    + " stopped= true");

            mParameters.setZoom(extra);
            // set it to Common setting too
            mCamSetting.setZoomNum(extra);

            // allow zoom now...
            mZoomAdjusting = false;
        } else if (what == 1602) {
            // auto focus done while recording
            if (mStatus == CameraGlobalType.VIDEO_IN_CAPTURE) {
                // A focus result has arrived, so the pending message AUTO_FOCUS_CALLBACK_TIMEOUT is
                // dropped.
                mHandler.removeMessages(CameraGlobalType.AUTO_FOCUS_CALLBACK_TIMEOUT);
                
                if (CameraGlobalType.cameraDebug) 
                    Log.d("MotoCamcorder",
                       "onInfo:MEDIA_RECORDER_INFO_AUTO_FOCUS_DONE:" + extra);
                // extra 1 is drawn as focused; any other value is drawn as a failure.
                final boolean mFocusd = extra == 1;
                mDrawCAFocusView.updateFocusArea(mFocusd, false, !mFocusd);
                // Message VIDEO_FOCUS_FADE_OUT is sent one second later, so the focus result stays
                // on screen for that long.
                mHandler.sendEmptyMessageDelayed(CameraGlobalType.VIDEO_FOCUS_FADE_OUT,
                        CameraGlobalType.VIDEO_FOCUS_FADE_OUT_TIMER);
                mIsFocusing = false;
            }
        }
    }

    private void showStorageToast() {

        int remaining = (int) mVideoRemainingSecond;
        String noStorageText = null;

        if (remaining == -1) {
            noStorageText = getString(R.string.no_storage);
        } else if (remaining < 1) {
            noStorageText = getString(R.string.not_enough_space);
        }
        showToast(noStorageText);
    }

	/**
	 * Null captions are ignored. One Toast is reused, so a new caption replaces the one on screen
	 * instead of queuing behind it.
	 */
	private void showToast(String caption) {
		if (caption != null) {
			if (mToast == null) {
				mToast = Toast.makeText(this, caption, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(caption);
				mToast.setDuration(Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
	}

	/**
	 * Same as showToast, with a duration chosen by the caller.
	 */
	private void showToast(String caption, int duration) {
		if (caption != null) {
			if (mToast == null) {
				mToast = Toast.makeText(this, caption, duration);
			} else {
				mToast.setText(caption);
				mToast.setDuration(duration);
			}
			mToast.show();
		}
	}

	/**
	 * Cancelling and dropping the toast makes the next showToast build a new one.
	 */
	private void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Tears the session down in a set order. It stops a recording and waits for its thread, covers
	 * a pending post view with a scan broadcast, and releases the recorder. It then closes the
	 * camera, unregisters receivers, saves settings, stops the thumbnail thread and clears the
	 * message queue.
	 */
	@Override
	protected void onPause() {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onPause() - Enter");
		}
		super.onPause();
		// Set first so MainHandler drops every later message and initializeRecorder builds nothing
		// during teardown.
		mPausing = true;

		if (mAlertDialog != null) {
			if (mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
			}
			mAlertDialog = null;
		}

		// Location updates stop under the same setting test that started them.
		if (mCamSetting.isLocationOn() && (mLocUtil != null)) {
			mLocUtil.stopReceivingLocationUpdates();
		}

		// A running recording is stopped and the preview hidden; onResume makes it visible again.
		if (mStatus == CameraGlobalType.VIDEO_IN_CAPTURE) {
			stopVideoRecording();
			mVideoPreview.setVisibility(View.INVISIBLE);
		}
		// Joining here keeps closeCamera below from running before the stop thread has stopped the
		// recorder and registered the clip.
		if ((mStopRecordingThread != null) && mStopRecordingThread.isAlive()) {
			try {
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamcorder", "onPause() - Waiting for recording to stop");
				}
				mStopRecordingThread.join();
			} catch (java.lang.InterruptedException e) {
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamcorder",
							"thread join interrupted for mStopRecording thread");
				}
				e.printStackTrace();
			}
		}
		// A saving indicator left up by SHOW_PROGRESS is hidden.
		if ((mSavingVideo != null) && (mSavingVideo.getVisibility() == View.VISIBLE)) {
			mSavingVideo.setVisibility(View.INVISIBLE);
		}
		// 22: pending video post view
		if (mHandler.hasMessages(CameraGlobalType.DISPLAY_VIDEO_POSTVIEW)) {
			if (CameraGlobalType.cameraDebug) {
				Log.d("MotoCamcorder", "onPause(): Pending DISPLAY_VIDEO_POSTVIEW");
			}
			// MainHandler would drop this message while pausing, so its scan broadcast is sent
			// here instead and the clip still reaches the media store.
			mHandler.removeMessages(CameraGlobalType.DISPLAY_VIDEO_POSTVIEW);
			if(mCurrentVideoFilename != null) {
				Uri broadUri = Uri.fromFile(new File(mCurrentVideoFilename));
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						broadUri));
			} else if (CameraGlobalType.cameraDebug) {
				Log.d("MotoCamcorder", "onPause: video path is null, will not send the URI to scanner ");
			}
		}
		// The recorder is released before closeCamera locks and releases the camera it was using.
		releaseMediaRecorder();
		// Post view (VIDEO_POST_CAPTURE) survives a pause; every other state, including a stopped
		// recording, comes back as preview (IDLE).
		if (mStatus != CameraGlobalType.VIDEO_POST_CAPTURE) {
			mStatus = CameraGlobalType.IDLE;
		}
		closeCamera();

		// Receivers are removed only if onResume registered them.
		if (mDidRegister) {
			unregisterReceiver(mReceiver);
			unregisterReceiver(windReceiver);
			mDidRegister = false;
		}
		cancelToast();
		if ((deleteDialog != null) && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
		mController.hideSceneDialog();
		mController.resetFilter();
		if (mController != null) {
			mCamSetting.setToolbarOpenStatus(mController.getToolbarOpenState());
		}
		// Settings are saved only outside service mode, so capture-intent sessions leave the saved
		// settings unchanged.
		if (!mCamSetting.isInServiceMode()) {
			mCamSetting.save();
		}
		interruptThumbnailThread();
		clearMessageQueue();
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onPause() - Exit");
		}
	}

	@Override
	protected void onDestroy() {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onDestroy() - Enter");
		}
		mLocUtil = null;
		mCamSetting.resetContext(this);
		if (mMute != null) {
			mMute.setOnClickListener(null);
		}
		if (mVToast != null) {
			mVToast.cancel();
		}
		if (mStorageLocationAlert != null) {
			mStorageLocationAlert.dismiss();
			mStorageLocationAlert = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onKeyDown: + keyCode" + keyCode + "mStatus = "
					+ mStatus);
		}
		// While blocked (VIDEO_STOPPING_CAPTURE), every key is consumed and ignored.
		if (mStatus == CameraGlobalType.VIDEO_STOPPING_CAPTURE) {
			return true;
		}
		if (mCameraDevice == null) {
			return super.onKeyDown(keyCode, event);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN: // zoom in
			if (mCamSetting.isZoomSupported() && mCamSetting.isCamcorderZoomSupported()) {
				Log.d("MotoCamcorder", "onKey Volume down -- zoom in");

				mController.updateZoom(0);
				mHandler.sendEmptyMessage(KeyEvent.KEYCODE_VOLUME_DOWN);
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP: // zoom out
			if (mCamSetting.isZoomSupported() && mCamSetting.isCamcorderZoomSupported()) {
				Log.d("MotoCamcorder", "onKey Volume up -- zoom out");
				mController.updateZoom(1);
				mHandler.sendEmptyMessage(KeyEvent.KEYCODE_VOLUME_UP);
			}
			return true;
		case KeyEvent.KEYCODE_CAMERA:
			if (event.getRepeatCount() == 0) {
				if (mStatus == CameraGlobalType.IDLE) {
					if (mVideoRemainingSecond <= 0) {
						showToast(getString(R.string.video_no_space));
					} else {
						mController.rightSetFadeOut();
						startVideoRecording();
					}
				} else if (mStatus == CameraGlobalType.VIDEO_IN_CAPTURE) {
					stopVideoRecordingAndDisplayDialog();
				} else if (mStatus == CameraGlobalType.VIDEO_POST_CAPTURE) {
					mHandler.sendEmptyMessage(CameraGlobalType.RESTART_PREVIEW);
				}
			}
			return true;
		case KeyEvent.KEYCODE_BACK:
			if (mController.isPopupDialogOpen()) {
				mController.closePopupDialog(true, true);
				mController.setDialogStatus(0);
				return true;
			}
			if (mStatus == CameraGlobalType.VIDEO_POST_CAPTURE) {
				if (!mIsVideoCaptureIntent) {
					hideVideoFrameAndStartPreview(true);
				} else {
					if (getCaptureVideoUriFromIntent() == null) {
						File f = new File(mLastValidFileName);
						try {
							f.delete();
						} catch (SecurityException e) {
							Log
									.e("MotoCamcorder",
											"Security exception deleting file!");
						}
						try {
							mContentResolver.delete(mLastValidUri, null, null);
						} catch (Exception ex) {
							Log	.e("MotoCamcorder","Camcorder:onClick Back: file Delete failed");
						}

					}
					doReturnToCaller(false);
				}
				return true;
			}
			if (mController.isAdjusting()) {
				mController.hideStatusSet(false);
				mVideoPreview.requestLayout();
				mController.newShowRemainText(false);
				return true;
			}
			if (mStatus == CameraGlobalType.IDLE) {
				if ((mCameraDevice != null)) {
					try {
						mCameraDevice.setPreviewDisplay(null);
					} catch (IOException e) {
					}
					mCameraDevice.stopPreview();
					finish();
					return true;
				}
			}
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (event.getRepeatCount() == 0) {
				if (mStatus == CameraGlobalType.IDLE) {
					if (mVideoRemainingSecond <= 0) {
						showToast(getString(R.string.video_no_space));
					} else {
						if (SystemClock.uptimeMillis() < mTime2Idle + 1000) {
							return true;
						}
						mController.rightSetFadeOut();
						mController.showTopStatusSet();
						startVideoRecording();
					}
				} else if (mStatus == CameraGlobalType.VIDEO_IN_CAPTURE) {
					if (SystemClock.uptimeMillis() < mRecordingStartTime + 1000) {
						return true;
					} else {
						stopVideoRecordingAndDisplayDialog();
				}
				}
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return super.onKeyDown(keyCode, event);
		default:
			// Keep the backlight on when other keys are pressed.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			return true;
		case KeyEvent.KEYCODE_MENU:
			if (mStatus == CameraGlobalType.IDLE) {
				mController.setMenuPress();
			}
			if (event.isLongPress()) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onKeyUp: + keyCode" + keyCode);
		}
		// Timeouts and keep-screen-on are refreshed only while the camera is open. Both volume
		// keys send message STOP_SMOOTH_ZOOM on release.
		if (mCameraDevice != null) {
			CameraGlobalTools.resetScreenTimeout(mHandler);
			CameraGlobalTools.resetCameraTimeout(mHandler);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN: // zoom in
			case KeyEvent.KEYCODE_VOLUME_UP: // zoom out
				if (mCamSetting.isCamcorderZoomSupported()) {
					Log.d("MotoCamcorder", "onKey up -- stop zoom");
							mHandler.sendEmptyMessage(CameraGlobalType.STOP_SMOOTH_ZOOM);
				}
				return true;
			default:
				break;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "Camcorder:onTouchEvent:START");
		}

		CameraGlobalTools.resetScreenTimeout(mHandler);
		CameraGlobalTools.resetCameraTimeout(mHandler);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Float x = event.getX();
		Float y = event.getY();
		RectF focusRegion = null;
		if (mDrawCAFocusView != null) {
			focusRegion = mDrawCAFocusView.getFocusRegion();
		}
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onTouchEvent(): focusRegion" + focusRegion);
		}

		if (mStatus == CameraGlobalType.IDLE && event.getAction() == MotionEvent.ACTION_DOWN) {
			mController.toggleMediaControlsVisibility();
			return true;
		}
		// Touch inside the focus area while recording
		if (mCamSetting.isAutoFocusSupported() && (focusRegion != null)
				&& focusRegion.contains(x, y)
				&& (mStatus == CameraGlobalType.VIDEO_IN_CAPTURE)) {

			if ((event.getAction() == MotionEvent.ACTION_UP) && !mIsFocusing) {
				mDrawCAFocusView.updateFocusArea(false, false, false);
				mDrawCAFocusView.setVisibility(View.VISIBLE);
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamcorder", "onTouchEvent: Calling autoFocus");
				}
				autoFocus();
			}
		} else if (mStatus == CameraGlobalType.VIDEO_POST_CAPTURE) {
			// Touch in post view shows the post panel
			if ((mVideoFrame.getVisibility() == View.VISIBLE)
					&& !isPostPanelVisible()) {
				mPostPanel.setVisibility(View.VISIBLE);
				mPostText.setVisibility(View.INVISIBLE);
				// Removes any queued message RESTART_PREVIEW, the same message the camera key sends
				// in post view.
				mHandler.removeMessages(CameraGlobalType.RESTART_PREVIEW);
			}
		}
		return super.onTouchEvent(event);
	}

	public boolean onTrackballEvent(MotionEvent event) {
		CameraGlobalTools.resetScreenTimeout(mHandler);
		CameraGlobalTools.resetCameraTimeout(mHandler);
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		cancelRestartPreviewTimeout();
		return super.onTrackballEvent(event);
	}

	private void clearMessageQueue() {
		mHandler.removeMessages(CameraGlobalType.AUTO_FOCUS_CALLBACK_TIMEOUT);
		mHandler.removeMessages(CameraGlobalType.BURST_JPEG_PICTURE_CALLBACK_TIMEOUT);
		mHandler.removeMessages(CameraGlobalType.CAMERA_PARAMETER_CHANGE);
		mHandler.removeMessages(CameraGlobalType.CAPTURE);
		mHandler.removeMessages(CameraGlobalType.CLEAR_SCREEN_DELAY);
		mHandler.removeMessages(CameraGlobalType.DISPLAY_VIDEO_POSTVIEW);
		mHandler.removeMessages(CameraGlobalType.ENABLE_MULTISHOT);
		mHandler.removeMessages(CameraGlobalType.ENABLE_PANORAMA);
		mHandler.removeMessages(CameraGlobalType.ENABLE_SCENES_SET_ROTATION);
		mHandler.removeMessages(CameraGlobalType.ENABLE_SINGLE_SHOT);
		mHandler.removeMessages(CameraGlobalType.EXIT_CAMERA);
		mHandler.removeMessages(CameraGlobalType.FACE_TRACK_CALLBACK_TIMER);
		mHandler.removeMessages(CameraGlobalType.FACE_TRACK_CALLBACK_TIMEOUT);
		mHandler.removeMessages(CameraGlobalType.FADE_OUT);
		mHandler.removeMessages(CameraGlobalType.FIRST_TIME_INIT);
		mHandler.removeMessages(CameraGlobalType.FLASH_CANNOT_ADJUST_SCENE);
		mHandler.removeMessages(CameraGlobalType.FLASH_CANNOT_ADJUST_VIDEO);
		mHandler.removeMessages(CameraGlobalType.INIT_RECORDER);
		mHandler.removeMessages(CameraGlobalType.INACTIVITY_TIMEOUT);
		mHandler.removeMessages(CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT);
		mHandler.removeMessages(CameraGlobalType.PANORAMA_ANIMATION_END);
		mHandler.removeMessages(CameraGlobalType.PANORAMA_VF_MATCH_TIMEOUT);
		mHandler.removeMessages(CameraGlobalType.QUIT_PANORAMA_MODE);
		mHandler.removeMessages(CameraGlobalType.RECORD_START);
		mHandler.removeMessages(CameraGlobalType.RECORD_STOP);
		mHandler.removeMessages(CameraGlobalType.RELEASE_RECORDER);
		mHandler.removeMessages(CameraGlobalType.RESTART_PREVIEW);
		mHandler.removeMessages(CameraGlobalType.SCENE_CANNOT_ADJUST);
		mHandler.removeMessages(CameraGlobalType.SELF_SHOT_DETECT_TIMER);
		mHandler.removeMessages(CameraGlobalType.SELF_SHOT_DETECT_TIMEOUT);
		mHandler.removeMessages(CameraGlobalType.SHOW_TOAST_AND_EXIT_CAMERA);
		mHandler.removeMessages(CameraGlobalType.SDM_DISABLE_CAMERA);
		mHandler.removeMessages(CameraGlobalType.TO_CAMCORDER);
		mHandler.removeMessages(CameraGlobalType.UPDATE_FOCUSVIEW);
		mHandler.removeMessages(CameraGlobalType.UPDATE_LOCATION);
		mHandler.removeMessages(CameraGlobalType.UPDATE_RECORD_TIME);
		mHandler.removeMessages(CameraGlobalType.UPDATE_ZOOM_SETTING);
		mHandler.removeMessages(CameraGlobalType.ZOOM_CHANGED);
		mHandler.removeMessages(CameraGlobalType.ZOOM_IN);
		mHandler.removeMessages(CameraGlobalType.ZOOM_OUT);
		mHandler.removeMessages(CameraGlobalType.WIND_ICON_TIMER);
		mHandler.removeMessages(CameraGlobalType.UPDATE_THUMBNAIL);
		mHandler.removeMessages(CameraGlobalType.SHOW_PROGRESS);
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		mCamSetting.setCurrentAppMode(this, 1);
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder",
					"onConfigurationChanged() - hardKeyboardHidden is "
							+ newConfig.hardKeyboardHidden);
		}
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onConfigurationChanged() - Keyboard is "
					+ newConfig.keyboard);
		}
		if ((newConfig.keyboard == Configuration.KEYBOARD_NOKEYS)
				|| (newConfig.keyboard == Configuration.KEYBOARD_UNDEFINED)) {
			// No hardware keyboard: nothing to do.
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
				&& mIsRotator) {
			showToast(getString(R.string.toast_open_phone));
		}

		if (mCurrentOrientation != newConfig.orientation) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamcorder",
							"onConfigurationChanged() - Restart Preview if the orientation has changed to landscape");
				}
				releaseMediaRecorder();
				startPreview();
				mHandler.removeMessages(CameraGlobalType.INIT_RECORDER);
				mHandler.sendEmptyMessage(CameraGlobalType.INIT_RECORDER);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "surfaceChanged() - Enter (" + w + "x" + h + ")");
		}
		if (holder.getSurface() == null) {
			Log.e("MotoCamcorder", "surfaceChanged() - getSurface() returned null");
			return;
		}
		if (mPausing) {
			return;
		}
		if (mCameraDevice == null) {
			Log.e("MotoCamcorder", "surfaceChanged() - mCameraDevice == null");
			return;
		}
		if (mStatus == CameraGlobalType.VIDEO_IN_CAPTURE) {
			stopVideoRecording();
		}
		if (holder.isCreating()) {
			setPreviewDisplay(holder);
			if (mCameraDevice != null) {
				mCameraDevice.unlock();
			}
		} else {
			releaseMediaRecorder();
			startPreview();
		}
		// Removing message INIT_RECORDER first keeps only one copy of it queued.
		mHandler.removeMessages(CameraGlobalType.INIT_RECORDER);
		mHandler.sendEmptyMessage(CameraGlobalType.INIT_RECORDER);
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "surfaceChanged() - Exit");
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "surfaceCreated() - Enter");
		}
		mSurfaceHolder = holder;
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "surfaceCreated() - Enter");
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "surfaceDestroyed() - Enter");
		}
		mSurfaceHolder = null;
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "surfaceDestroyed() - Enter");
		}
	}

    private final class MotoCameraErrorCallback implements android.hardware.Camera.ErrorCallback
    {
        @Override
        public void onError(int error, android.hardware.Camera camera)
        {
            Log.d("MotoCamcorder", "MotoCameraErrorCallback mStatus is : " + mStatus);

            // Media server can die and call us before we have been destroyed.
            // We need to detect this and clean up camera device so the app
            // doesn't crash.
            if (isFinishing() || mPausing)
            {
                Log.d("MotoCamcorder", "Activity is already pausing/finishing");
                return;
            }

            if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED
                    || error == android.hardware.Camera.CAMERA_ERROR_UNKNOWN)
            {
                if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED)
                {
                    Log.e("MotoCamcorder", "ERROR: MediaServer Crashed. exiting APP");
                }
                else
                {
                    Log.e("MotoCamcorder", "ERROR: unknown error from camera h/w. exiting APP");
                }
                finish();
                return;
            }
        }
	}

    private void startPreview()
    {
        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "startPreview() - Enter");

        if (mCameraDevice == null)
        {
            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamcorder", "startPreview() - mCameraDevice = null, opening");
            try
            {
                if (!mCamSetting.isBackCamera())
                {
                    mCameraDevice = android.hardware.Camera.open(android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);

                }
                else
                {
                    mCameraDevice = android.hardware.Camera.open(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK);
                }
            }
            catch (RuntimeException e)
            {
                Log.e("MotoCamcorder", "startPreview() - failed to open camera");
                mHandler.sendEmptyMessage(CameraGlobalType.SHOW_TOAST_AND_EXIT_CAMERA);
                return;
            }

        }
        if (mPreviewing == true && mCameraDevice != null)
        {
            mCameraDevice.lock();
            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamcorder", "startPreview() - preview already running, call stopPreview()");
            mCameraDevice.stopPreview();
            mCameraDevice.unlock();
        }
        if (mCameraDevice != null)
        {
            mCameraDevice.lock();

            mCameraDevice.setErrorCallback(new MotoCameraErrorCallback());

            if (mCamSetting.isZoomSupported())
            {
                // Setup the zoom capabilities
                mCameraDevice.setZoomChangeListener(mZoomChangeListener);
            }

            setPreviewDisplay(mSurfaceHolder);
            if (mCameraDevice == null)
            {
                return;
            }

            if (!mCamSetting.isBackCamera())
            {
                CameraUtility.getInstance(this).setCameraDisplayOrientation(
                        android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT, mCameraDevice);
            }
            else
            {
                CameraUtility.getInstance(this).setCameraDisplayOrientation(
                        android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, mCameraDevice);
            }

            setCameraParameters();

            mCamSetting.loadSliderData();

            android.hardware.Camera.Parameters params = mCameraDevice.getParameters();
            params.set("video-mode", CameraGlobalType.videoModeSetting[0]);
            mCameraDevice.setParameters(params);

            try
            {
                mCameraDevice.startPreview();
                mPreviewing = true;
            }
            catch (Throwable e)
            {
                Log.e("MotoCamcorder", "startPreview() - failed to start preview");
                mParameters = mCameraDevice.getParameters();
                String sdmStatus = mParameters.get("mot-camera-sdm-disabled");

                closeCamera();

                if (sdmStatus != null && sdmStatus.equals("true"))
                {
                    Log.e("MotoCamcorder", "startPreview() - sdm enabled");
                    mHandler.sendEmptyMessage(CameraGlobalType.SDM_DISABLE_CAMERA);
                }
                else
                {
                    mHandler.sendEmptyMessage(CameraGlobalType.SHOW_TOAST_AND_EXIT_CAMERA);
                }
                return;

            }
        }

        if (mSurfaceHolder != null)
        {
            mCameraDevice.unlock();
        }

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "startPreview() - Exit");
    }

    /**
     * If setting the display fails, the camera is closed and message SHOW_TOAST_AND_EXIT_CAMERA is
     * posted.
     */
    private void setPreviewDisplay(SurfaceHolder holder)
    {
        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "setPreviewDisplay() - Enter");

        try
        {
            mCameraDevice.setPreviewDisplay(holder);
        }
        catch (Throwable ex)
        {
            Log.e("MotoCamcorder", "setPreviewDisplay() -Failed to set Preview Display; Closing Camera");
            closeCamera();
            mHandler.sendEmptyMessage(CameraGlobalType.SHOW_TOAST_AND_EXIT_CAMERA);
            return;
        }

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "setPreviewDisplay() - Exit");
    }

    private void setCameraParameters()
    {
        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "setCameraParameters() - Enter");

        int currentVideoMode = mCamSetting.getCurrentCameraMode();

        mParameters = mCameraDevice.getParameters();

        synchronized (mCamSetting)
        {
            mCamSetting.setCamcorderAESProps((1 == SystemProperties.getInt("persist.sys.mot.encrypt.mmc", 0)));

            boolean shouldReadHAL = false;
            if (mCamSetting.isBackCamera())
            {
                shouldReadHAL = CameraGlobalType.mShouldReadBackParams;
            }
            else
            {
                shouldReadHAL = CameraGlobalType.mShouldReadFrontParams;
            }
            if (shouldReadHAL || mCamSetting.getMaxPicResolution() == null)
            {
                CameraUtility.getInstance(this).getCameraCapabilities(this, mParameters);
                if (mCamSetting.isBackCamera())
                {
                    CameraGlobalType.mShouldReadBackParams = false;
                }
                else
                {
                    CameraGlobalType.mShouldReadFrontParams = false;
                }
            }
            CameraGlobalType.ZOOM_MAX_VALUE = mParameters.getMaxZoom();
            CameraGlobalType.smoothZoomSupported = mParameters.isSmoothZoomSupported();

            if (CameraGlobalType.cameraDebug)
            {
                Log.d("MotoCamcorder", "setCameraParameters() - max zoom is " + CameraGlobalType.ZOOM_MAX_VALUE);
                Log.d("MotoCamcorder", "setCameraParameters() - SmoothZoomSupported is " + CameraGlobalType.smoothZoomSupported);
            }

            mParameters.set("mode", "video-mode");

            // Set Default Low values for Audio and Video Bitrates.
            // In case of Camcorder profile is not created, we will be setting low bitrates
            // for audio and video.

            int mAudioBitRate = CameraGlobalType.MMS_VIDEO_CAPTURE_AUDIO_BITRATE;
            int mVideoBitRate = CameraGlobalType.MMS_VIDEO_CAPTURE_BITRATE;

            try
            {
                mAudioBitRate = mMotoCamcorderProfile.getAudioBitrate("default");
                mVideoBitRate = mMotoCamcorderProfile.getVideoBitrate("default");
                mFailSafe = false;
            }
            catch (NullPointerException e)
            {
                if (mFailSafe == false)
                {
                    mHandler.sendEmptyMessage(CameraGlobalType.SHOW_VIDEO_ERROR_TOAST);
                }
                mFailSafe = true;

                // Camera setup is malformed if camcorder profile can't be
                // retrieved. If we get here set values to MMS video mode
                // and move on.
                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamcorder", "Camacorder setup data missing. Defaulting to MMS video mode. BIG PROBLEM!!!");

                mCamSetting.setSensorVidResList("320x240");

                mCamSetting.setAESSensorVidResList("320x240");

                mCamSetting.setCurrentVideoRes("320x240");

                mMotoCamcorderProfile
                        .setupDefaultTable("3gp,h264,15,128000,amrnb,12200,8000,1");

                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamcorder", "setCurrentVideoRes = 320x240");
            }

            mCamSetting.loadAutoDetectValues();

            // Retrieve any intent passed parameters that will change current
            // resolution.
            if (mIsVideoCaptureIntent)
            {
                mCamSetting.setVideoResolutionService(getResolutionFromIntent());
            }

            String resolution = mCamSetting.getVideoResolution();

            if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_SLOW_MOTION)
            {
                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamcorder", "setCameraParameters() - setting our resolution to 320x240");
                mVideoPreview.setAspectRatio(320, 240);
                mParameters.setPreviewSize(320, 240);
                mParameters.set("video-size", "320x240");
                mCamSetting.setCurrentVideoRes("320x240");
            }
            else if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_MMS)
            {
                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamcorder", "setCameraParameters() - setting our resolution to 320x240");
                mVideoPreview.setAspectRatio(320, 240);
                mParameters.setPreviewSize(320, 240);
                mParameters.set("video-size", "320x240");
                mCamSetting.setCurrentVideoRes("320x240");
            }
            else if (resolution == null)
            {
                List<android.hardware.Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamcorder", "setCameraParameters() - setting our resolution to max");
                mVideoPreview.setAspectRatio(sizes.get(0).width, sizes.get(0).height);
                mParameters.setPreviewSize(sizes.get(0).width, sizes.get(0).height);
                mParameters.set("video-size", String.valueOf(sizes.get(0).width) + "x"
                        + String.valueOf(sizes.get(0).height));
            }
            else
            {
                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamcorder", "setCameraParameters() - setting our resolution to " + resolution);
                String temp = CameraGlobalTools.convertInternalResolutionToDimensions(resolution);
                String[] t = temp.split("x");
                mVideoPreview.setAspectRatio(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
                mParameters.setPreviewSize(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
                mParameters.set("video-size", t[0] + "x" + t[1]);
            }

            String tempvidRes = resolution;

            try
            {
                // QVGA from a capture intent and MMS mode use the MMS profile.
                if (mIsVideoCaptureIntent && "QVGA".equals(resolution) || currentVideoMode == CameraGlobalType.CAM_MODE_MMS)
                {
                    tempvidRes = "MMS";
                }
                if (mCamSetting.isAudioMuted() || currentVideoMode == CameraGlobalType.CAM_MODE_SLOW_MOTION
                        || currentVideoMode == CameraGlobalType.CAM_MODE_FAST_MOTION)
                { // muted, and modes 9 and 10, record without audio
                    mAudioBitRate = 0;
                }
                else
                {
                    mAudioBitRate = mMotoCamcorderProfile.getAudioBitrate(tempvidRes);
                }

                mVideoBitRate = mMotoCamcorderProfile.getVideoBitrate(tempvidRes);

                mParameters.setPreviewFrameRate(mMotoCamcorderProfile.getVideoFps(tempvidRes));
                if (CameraGlobalType.cameraDebug)
                {
                    Log.d("MotoCamcorder", " video resolution: " + resolution + " video bitrate: " + mVideoBitRate + " audio nitrate: "
                            + mAudioBitRate + " video fps: " + mMotoCamcorderProfile.getVideoFps(resolution));
                }

            }
            catch (NullPointerException e)
            { // getting the items failed
                int framerate = CameraGlobalType.MMS_VIDEO_CAPTURE_FRAMERATE;
                mParameters.setPreviewFrameRate(framerate);
            }

            mCamSetting.setAudioBitrate(mAudioBitRate);
            mCamSetting.setVideoBitrate(mVideoBitRate);

            if (mIsVideoCaptureIntent || currentVideoMode == CameraGlobalType.CAM_MODE_MMS)
            {
                calculateServiceModeTimeandSize(mAudioBitRate, mVideoBitRate);
            }

            mParameters.setWhiteBalance("auto");

            //ISO Setting
            if (CameraGlobalType.SHOW_ISO_SETTING == true)
            {
                mParameters.set("mot-picture-iso", mCamSetting.getCurrentIsoValue());
            }

            if (mCamSetting.getMaxExpCompensationIndex() != 0 || mCamSetting.getMinExpCompensationIndex() != 0)
            {
                int expIndex = Integer.parseInt(mCamSetting.getCurrentExpValue());
                mParameters.setExposureCompensation(expIndex);
            }

            if (mCamSetting.isTorchSupported())
            {
                if (mCamSetting.getCurrentFlash() == 1)
                {
                    Log.d("MotoCamcorder", "turning torch On");
                    mParameters.set("flash-mode", "torch");
                }
                else
                {
                    Log.d("MotoCamcorder", " turning torch Off");
                    mParameters.set("flash-mode", "off");
                }

            }

            if (CameraGlobalType.camPremium)
            { // SCENE MAP SUPPORT
                if (mCamSetting.getSupportedScenes() != null)
                {
                    int s = mCamSetting.getCurrentScene();

                    if (mCamSetting.isAudioScenesSupported() == false)
                    {
                        if (s < CameraGlobalType.sceneSettingV.length)
                        {
                            if (mParameters.getSceneMode().equals(CameraGlobalType.sceneSettingV[s]) == false)
                                mParameters.setSceneMode(CameraGlobalType.sceneSettingV[s]);
                        }
                    }
                    mCameraDevice.setParameters(mParameters);
                    android.hardware.Camera.Size s4 = mParameters.getPreviewSize();
                    if (CameraGlobalType.cameraDebug)
                        Log.d("MotoCamcorder", "4 - initializeRecorder() - Setting Video Size to {" + s4.width + ","
                                + s4.height + "}");

                    mParameters = mCameraDevice.getParameters();
                    android.hardware.Camera.Size s5 = mParameters.getPreviewSize();
                    if (CameraGlobalType.cameraDebug)
                        Log.d("MotoCamcorder", "5 - initializeRecorder() - Setting Video Size to {" + s5.width + ","
                                + s5.height + "}");
                }
            }

            // Set color effects if support
            if (mCamSetting.getSupportedEffects() != null && (mCamSetting.getSupportedEffects().length() > 0))
            {
                updateEffects();
            }

        } // end synchronization

        if (mCamSetting.isBackCamera() == false)
        {
            // Turn off video scaling readout for the front camera
            mParameters.set("mot-video-scaling-readout", "off");
        }

        mCameraDevice.setParameters(mParameters);
        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "setCameraParameters() - Exit");
    }

    /**
     * @param audioBitrate
     *            audio bit rate [bits/s]
     * @param videoBitrate
     *            video bit rate [bits/s]
     */
    private void calculateServiceModeTimeandSize(int audioBitrate, int videoBitrate)
    {
        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "calculateServiceModeTime() Enter");

        int timeLimitSec = 0;
        maxMMSSize = MotorolaSettings.getInt(getContentResolver(), "mms_maximum_message_size", 300 * 1024);

        int movieSizeBitsPerSecond = audioBitrate + videoBitrate;

        movieSizeBitsPerSecond = movieSizeBitsPerSecond >> 3; // Convert bits/s to
                                                              // bytes/s

        if (mIsVideoCaptureIntent)
        {
            mFilesize = getFileSizeFromIntent();
        }

        if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_MMS)
        {
            mFilesize = (maxMMSSize - 17600);
        }

        if (mIsVideoCaptureIntent)
        {
            timeLimitSec = getDurationFromIntent();
        }

        // Use time limit for video capture only mode if intent specified it
        if (timeLimitSec > 0)
        {
            mTimeLimitMs = timeLimitSec * 1000;
        }
        // Calculate Time limit from max file size
        else if (mFilesize > 0)
        {
            timeLimitSec = (int) ((mFilesize / movieSizeBitsPerSecond));
            mTimeLimitMs = timeLimitSec * 1000;
        }

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "calculateServiceModeTime() MMS Time limit: " + mTimeLimitMs + " & file size: " + mFilesize);
    }

    private void closeCamera()
    {
        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "closeCamera() - Enter");

        if (mCameraDevice != null)
        {
            mCameraDevice.lock();
            mCameraDevice.setErrorCallback(null);
            mCameraDevice.setZoomChangeListener(null);

            if (mCamSetting.isTorchSupported() && mCamSetting.getCurrentFlash() == 1)
            {
                mParameters.set("flash-mode", "off");
                mCameraDevice.setParameters(mParameters);
            }

            mCameraDevice.release();
            mCameraDevice = null;
            mPreviewing = false;
            resetZoom();

            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamcorder", "closeCamera() - Exit");
        }
    }

    private void registerVideo()
    {
        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "registerVideo() - Enter");

        Uri videoTable = Uri.parse("content://media/external/video/media");
        if (videoTable == null)
        {
            if (CameraGlobalType.cameraDebug)
                Log.e("MotoCamcorder", "registerVideo() - videoTable == null!");

            return;
        }
        if (mCurrentVideoValues != null)
        {
            try
            {
                File f = new File(mLastValidFileName);
                mCurrentVideoValues.put("_size", f.length());
            }
            catch (Exception ex)
            {
                if (CameraGlobalType.cameraDebug)
                    Log.e("MotoCamcorder", "registerVideo() - Failed to create mLastValidFileName");
                return;
            }

            // Try to get the current location
            Location loc = null;

            if (mCamSetting.isLocationOn())
            {
                loc = mLocUtil.getCurrentLocation();
            }

            // Add the location tags to the video
            if (loc != null)
            {
                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamcorder", "registerVideo() - adding resolution, duration, lat, long");
                mCurrentVideoValues.put("latitude", loc.getLatitude());
                mCurrentVideoValues.put("longitude", loc.getLongitude());
            }

            try
            {
                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamcorder", "registerVideo() - Trying to insert...");

                if (videoTable != null)
                {
                    videoTable = videoTable.buildUpon().appendQueryParameter("no_thumb", "true").build();
                }
                mLastValidUri = mContentResolver.insert(videoTable, mCurrentVideoValues);
            }
            catch (Exception ex)
            {
                Log.e("MotoCamcorder", "registerVideo() - mContentResolver.insert failed, returning from function");
                return;
            }

            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamcorder", "Current video URI: " + mLastValidUri);

            if (mLastValidUri != null)
            {
                Cursor c = mContentResolver
                        .query(mLastValidUri, new String[]
                        {
                            "_id", "_data"
                        }, null, null, null);

                if (c != null && c.getCount() > 0 && c.moveToFirst())
                {
                    mLastValidMediaID = c.getInt(0);
                    // the recorded clip moves to the file its row names
                    File named = new File(c.getString(1));
                    named.getParentFile().mkdirs();
                    File recorded = new File(mLastValidFileName);
                    if (recorded.renameTo(named) || moveAcrossVolumes(recorded, named))
                        mCurrentVideoFilename = mLastValidFileName = named.getPath();
                }

                if (c != null)
                {
                    c.close();
                }

                if (mLastValidMediaID != null)
                {
                    // Tag the new video after a short delay
                    Message msg = mHandler.obtainMessage(CameraGlobalType.TAG_FILE, mLastValidMediaID, 0);
                    mHandler.sendMessageDelayed(msg, 1000);
                }
                else
                {
                    if (CameraGlobalType.cameraDebug)
                        Log.e("MotoCamcorder", "registerVideo() - mLastValidMediaID == null, aborting tagging");
                }

                mCurrentVideoValues = null;

                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamcorder", "registerVideo() - Exit");
            }
            else
            {
                if (CameraGlobalType.cameraDebug)
                    Log.e("MotoCamcorder", "mLastValidUri == null!");
                return;
            }
        }
        else
        {
            if (CameraGlobalType.cameraDebug)
                Log.e("MotoCamcorder", "mCurrentVideoValues == null!");
            return;
        }

    }

	private static boolean moveAcrossVolumes(File src, File dst)
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			CameraGlobalTools.copyStream(in, out);
			out.close();
			out = null;
			src.delete();
			return true;
		}
		catch (IOException e)
		{
			Log.e("MotoCamcorder", "registerVideo() - could not move recorded file: " + e);
			return false;
		}
		finally
		{
			try { if (in != null) in.close(); } catch (IOException e) { }
			try { if (out != null) out.close(); } catch (IOException e) { }
		}
	}

	private void createVideoPath()
	{
		String FileName;
		long dateTaken = System.currentTimeMillis();
		String title = CameraGlobalTools.createName(dateTaken);
		int currentVideoMode = mCamSetting.getCurrentCameraMode();

		String vidResForProfile = mCamSetting.getVideoResolution();

		if (mIsVideoCaptureIntent)
		{
			if (vidResForProfile.equals("QVGA"))
			{
				vidResForProfile = "MMS";
			}
		}

		if (currentVideoMode == CameraGlobalType.CAM_MODE_MMS)
		{
			vidResForProfile = "MMS";
		}

		FileName = ".3gp";
		try
		{
			FileName = "." + mMotoCamcorderProfile.getOutputFormat(vidResForProfile);
		}
		catch (NullPointerException ex)
		{
			//keeping the default format as 3gp
			FileName = ".3gp";
		}

		FileName = title + FileName; // file name

		String currentStorage = mCamSetting.getCurrentStorageDirectory();
		//directory name
		String directoryName = currentStorage + "/dcim/Camera";

		// Try to create the directory if it doesn't already exist.
		File f = new File(directoryName);
		try
		{
			f.mkdirs();
		}
		catch (SecurityException e)
		{
			if (CameraGlobalType.cameraDebug)
			{
				Log.e("MotoCamcorder", "createVideoPath() - Failed to create camera directory");
			}
		}

		String filename = currentStorage + "/dcim/Camera" + "/" + FileName;

		ContentValues values = new ContentValues(8);
		values.put(VideoColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, FileName);
		values.put(VideoColumns.DATE_TAKEN, dateTaken);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "video/3gpp");
		// the media store takes no path: the row names its own file in DCIM/Camera, where the clip moves
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera/");
		mCurrentVideoFilename = filename;
		mCurrentVideoValues = values;

		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "createVideoPath() - mCurrentVideoFilename : " + mCurrentVideoFilename);
		}
	}

	private void writeTagToDB(Integer mediaId)
	{
		List<String> mTags = mCamSetting.getTagsListForDB();
		if (mTags != null)
		{
			int i;
			int mTagsSize = mTags.size();
			Cursor cursor;
			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "mTags size is " + mTagsSize + " Media ID is " + mediaId);
			}
			if (mTagsSize != 0)
			{
				for (i = 0; i < mTagsSize; i++)
				{
					cursor = mContentResolver.query(MediaStoreExt.Tag.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data" + " = ?", new String[] { mTags.get(i) }, null);
					int count;
					if (cursor != null)
					{
						count = cursor.getCount();
						if (count <= 0)
						{
							cursor.close();
							ContentValues mValues = new ContentValues(1);
							mValues.put("_data", mTags.get(i));
							try
							{
								mContentResolver.insert(MediaStoreExt.Tag.EXTERNAL_CONTENT_URI, mValues);
							}
							catch (Exception e)
							{
								Log.e("MotoCamcorder", "writeTagToDB:insert failed");
								return;
							}
							mContentResolver.notifyChange(MediaStoreExt.Tag.EXTERNAL_CONTENT_URI, null);
							cursor = mContentResolver.query(MediaStoreExt.Tag.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data" + " = ?", new String[] { mTags.get(i) }, null);
						}
					}
					if (cursor != null)
					{
						count = cursor.getCount();
						if (count > 0 && cursor.moveToFirst())
						{
							ContentValues uriValues = new ContentValues(3);
							uriValues.put("media_type", 2);
							uriValues.put("media_id", mediaId);
							uriValues.put("keyword_id", cursor.getInt(0));
							try
							{
								mContentResolver.insert(MediaStoreExt.Association.EXTERNAL_CONTENT_URI, uriValues);
							}
							catch (Exception e)
							{
								Log.e("MotoCamcorder", "writeTagToDB:insert to Association db failed");
							}
							mContentResolver.notifyChange(MediaStoreExt.Association.EXTERNAL_CONTENT_URI, null);
						}
					}
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
		}
	}

	private void zoomTo(int zoomLevel)
	{
		if (mCameraDevice == null || mParameters == null || !mCamSetting.isZoomSupported() || !CameraGlobalType.smoothZoomSupported)
			return;

		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "startSmoothZoom() - zoom = " + zoomLevel);
		}

		if (mMediaRecorder != null)
		{
			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "starting zoom through mediarecorder.........");
			}
			if (!mMediaRecorderStopped)
				CameraExt.startSmoothZoom(mCameraDevice, zoomLevel);
		} else
		{
			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "starting zoom using mCameraDevice directly.......");
			}
			mCameraDevice.lock();
			mCameraDevice.startSmoothZoom(zoomLevel);
			mCameraDevice.unlock();
		}

		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "startSmoothZoom() exit");
		}
		return;
	}

	private void startVideoRecording()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "startVideoRecording() - Enter");
		}

		// Starting only happens from IDLE, which hideVideoFrameAndStartPreview sets; any other
		// state makes this call a no-op.
		if (mStatus == CameraGlobalType.IDLE)
		{
			mController.hideSceneDialog();
			if (mCamSetting.isAudioScenesSupported())
			{
				setAudioSceneParameter();
			}
			// If intent is capture intent update codec and file format from the
			// intent
			updateCodecAndFileFormatFromIntent();

			if (mMediaRecorder == null)
			{
				Log.e("MotoCamcorder", "startVideoRecording() - Media recorder was never initialized... Trying to init now");
				releaseMediaRecorder();
				initializeRecorder();
			}

			if (mRecInitThread != null && mRecInitThread.isAlive())
			{
				try
				{
					if (CameraGlobalType.cameraDebug)
					{
						Log.d("MotoCamcorder", "startVideoRecording() - Waiting for recorder to initialize");
					}
					mRecInitThread.join();

				} catch (InterruptedException e)
				{
					if (CameraGlobalType.cameraDebug)
					{
						Log.d("MotoCamcorder", "thread join interrupted for mRecInitThread thread");
					}
					e.printStackTrace();
				}
			}

			// Ask the music player to pause
			Context context = getApplicationContext();
			Intent intent = new Intent("com.android.music.musicservicecommand");
			intent.putExtra("command", "pause");
			context.sendBroadcast(intent);

			try
			{
				// STREAM_SYSTEM_ENFORCED is muted only when the shutter tone is off.
				if (!mCamSetting.getShutterToneOn())
				{
					if (mAudioMgr == null)
						mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioMgr.setStreamMute(AudioManager.STREAM_SYSTEM_ENFORCED, true);
				}

				mMediaRecorder.setOnErrorListener(this);
				mMediaRecorder.setOnInfoListener(this);
				mMediaRecorder.start();
				mMediaRecorderStopped = false; //Indicates MediaRecorder has been started
				CameraGlobalType.IS_CAM_RECORDING = true;

				if (CameraGlobalType.CAMCORDER_MUTE)
				{
					if (mCamSetting.getCurrentCameraMode() != CameraGlobalType.CAM_MODE_SLOW_MOTION && mCamSetting.getCurrentCameraMode() != CameraGlobalType.CAM_MODE_FAST_MOTION)
						// Show the mute button
						mMute.setVisibility(View.VISIBLE);

				}
			} catch (RuntimeException e)
			{
				Log.e("MotoCamcorder", "startVideoRecording() - Could not start media recorder. ", e);
				mStatus = 0;
				finish();
				return;
			}

			if (mCamSetting.isAudioZoomOn())
			{
				setAudioZoomParameter("MicZoomON");
			} else
			{
				setAudioZoomParameter("MicZoomOFF");
			}
			mCamSetting.getCurrentScene();

			mController.setRecordButton(true);

			if (mCamSetting.isCamcorderZoomSupported())
			{
				mController.showZoomControlSet();
			}
			mController.hideRightSet();

			mRecordingStartTime = SystemClock.uptimeMillis();

			//Show Time and hide remaining time
			mController.newHideRemainText(false, true);
			mrecordingElapsedTimeSeconds = 0;
			mController.setRecordingTime(mrecordingElapsedTimeSeconds, -1);
			mController.showRecordingTime(true);

			// VIDEO_IN_CAPTURE is reached only after start() succeeded;
			// stopVideoRecordingAndDisplayDialog acts only in this state.
			mStatus = CameraGlobalType.VIDEO_IN_CAPTURE;

			// Keep screen on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			//Start updating the recording time
			mHandler.sendEmptyMessageDelayed(CameraGlobalType.UPDATE_RECORD_TIME, 1000);

			mHandler.removeMessages(CameraGlobalType.CLEAR_SCREEN_DELAY);
		}
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "startVideoRecording() - Exit");
		}
	}

	private void stopVideoRecordingAndDisplayDialog()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "Camcorder:stopVideoRecordingAndDisplayDialog:stopVideoRecordingAndDisplayDialog");
		}
		if (mStatus == CameraGlobalType.VIDEO_IN_CAPTURE)
		{
			mController.hideLocationTags(false, true);
			mController.newHideRemainText(false, true);
			mController.setShowRemainTime(false);

			mController.setRecordingTime(mrecordingElapsedTimeSeconds, -1);
			mController.showCameraCaptureControl(false);

			stopVideoRecording();
		}
	}

	private void showPostRecordingAlert()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "Camcorder:showPostRecordingAlert:showPostRecordingAlert");
		}
		cancelRestartPreviewTimeout();

		// Review time is in seconds: "3" gives a 3000 ms delay before message RESTART_PREVIEW. "0"
		// shows nothing and sends message RESTART_PREVIEW at once. A non-integer setting throws
		// NumberFormatException.
		if (Integer.parseInt(mCamSetting.getReviewTime()) * 1000 != 0)
		{
			mPostText.setVisibility(View.VISIBLE);
			mController.showCameraCaptureControl(false);
		}
		mHandler.sendEmptyMessageDelayed(CameraGlobalType.RESTART_PREVIEW, Integer.parseInt(mCamSetting.getReviewTime()) * 1000);
		return;
	}

	private void hidePostPanel()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "Camcorder:hidePostPanel:hidePostPanel");
		}
		cancelRestartPreviewTimeout();
		mPostPanel.setVisibility(View.INVISIBLE);
	}

	private void cancelRestartPreviewTimeout()
	{
		// Removing message RESTART_PREVIEW cancels the pending review timeout.
		mHandler.removeMessages(CameraGlobalType.RESTART_PREVIEW);
	}

	private boolean isDocked()
	{
		boolean docked = false;
		try
		{
			String mode = SystemProperties.get("sys.SystemMode");
			if (mode != null && mode.equals("RM_SM_DOCKED"))
			{
				docked = true;
			} else
			{
				docked = false;
			}
		} catch (SecurityException e)
		{
			Log.e("MotoCamcorder", "Not able to access sys.SystemMode" + e);
		}
		Log.d("MotoCamcorder", "isDocked: " + docked);
		return docked;
	}

	private boolean isPostPanelVisible()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "Camcorder:isPostPanelVisible:isPostPanelVisible");
		}
		return mPostPanel.getVisibility() == View.VISIBLE;
	}

	private void stopVideoRecording()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "stopVideoRecording() - Enter");
			Log.d("MotoCamcorder", "stopVideoRecording() - mMediaRecorder :" + mMediaRecorder);
			Log.d("MotoCamcorder", "stopVideoRecording() - mStatus :" + mStatus);
		}

		// This is set first so zoomTo stops forwarding zoom to the recorder being stopped. The
		// block below also runs outside VIDEO_IN_CAPTURE whenever a recorder exists.
		mMediaRecorderStopped = true;
		CameraGlobalType.IS_CAM_RECORDING = false;
		//Stop only while recording or when a recorder exists
		if (mStatus == CameraGlobalType.VIDEO_IN_CAPTURE || mMediaRecorder != null)
		{
			if (mMute.getVisibility() == View.VISIBLE)
			{
				mMute.setVisibility(View.INVISIBLE);
				mMute.setChecked(false);
			}
			camcordermuteonoff(false);
			// Turn off CAF target box
			if (mDrawCAFocusView != null)
				mDrawCAFocusView.setVisibility(View.INVISIBLE);

			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "stopVideoRecording() - starting mStopRecordingThread");
			}
			//Start the thread here for recording stopping
			{
				// stop() and registerVideo() run off the calling thread. Listeners are cleared
				// first so no error or info callbacks arrive during or after stop(). A failing
				// stop() is only logged, and the file is still registered. Message
				// DISPLAY_VIDEO_POSTVIEW is posted once registration returns.
				mStopRecordingThread = new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							mMediaRecorder.setOnErrorListener(null);
							mMediaRecorder.setOnInfoListener(null);
							mMediaRecorder.stop();
						} catch (RuntimeException e)
						{
							Log.e("MotoCamcorder", "stopVideoRecording() - stop() failure: " + e.getMessage());
						}

						if (mCurrentVideoFilename != null)
						{
							mLastValidFileName = mCurrentVideoFilename;
						}

						registerVideo();

						if (CameraGlobalType.cameraDebug)
						{
							Log.d("MotoCamcorder", "stopVideoRecording() - mCurrentVideoFilename" + mCurrentVideoFilename);
						}

						mHandler.sendEmptyMessage(CameraGlobalType.DISPLAY_VIDEO_POSTVIEW);

						// This matches the mute in startVideoRecording: STREAM_SYSTEM_ENFORCED is
						// unmuted only under the same shutter-tone-off condition.
						if (!mCamSetting.getShutterToneOn())
						{
							if (mAudioMgr == null)
								mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
							mAudioMgr.setStreamMute(AudioManager.STREAM_SYSTEM_ENFORCED, false);
						}

						return;
					}
				});
				mStopRecordingThread.start();
				// Cancels the pending message UPDATE_RECORD_TIME that startVideoRecording scheduled
				// one second after start.
				mHandler.removeMessages(CameraGlobalType.UPDATE_RECORD_TIME);
				mController.setRecordButton(false);
				//If Encryption is enabled, start a thread to monitor file status.
				if (mCamSetting.isSDEncryptionEnabled())
				{
					new Thread(new Runnable()
					{
						public void run()
						{
							byte mFileSize = 0;
							RandomAccessFile mRandomAccess = null;

							try
							{
								mRandomAccess = new RandomAccessFile(new File(mCurrentVideoFilename), "r");
							}
							catch (java.io.FileNotFoundException e)
							{
								e.printStackTrace();
							}

							if (mRandomAccess != null)
							{
								try
								{
									//pointing RandomAccessFile to 0th offset of the file
									mRandomAccess.seek(0);

									mFileSize = mRandomAccess.readByte();

									// The first loop spins until the file's first byte is nonzero
									// or the stop thread ends. The second loop then posts that byte
									// as message SHOW_PROGRESS every 500 ms for as long as the stop
									// thread runs. Reading past the end throws EOFException, an
									// IOException, which ends polling and closes the file.
									while ((mFileSize == 0) && (mStopRecordingThread.isAlive()))
									{
										mRandomAccess.seek(0);

										mFileSize = mRandomAccess.readByte();
									}
									while ((mFileSize != 0) && mStopRecordingThread.isAlive())
									{
										mRandomAccess.seek(0);

										mFileSize = mRandomAccess.readByte();

										Message m = mHandler.obtainMessage(CameraGlobalType.SHOW_PROGRESS, mFileSize, 0);
										mHandler.sendMessage(m);

										Thread.sleep(500);
									}
								}
								catch (FileNotFoundException e)
								{
									e.printStackTrace();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
								finally
								{
									try
									{
										mRandomAccess.close();
									}
									catch (IOException e)
									{
										if (CameraGlobalType.cameraDebug)
										{
											Log.d("MotoCamcorder", "Failed to Close File");
										}
										e.printStackTrace();
									}
									if (CameraGlobalType.cameraDebug)
									{
										Log.d("MotoCamcorder", "Closing File Handle");
									}
								}
							}
						}
					}).start();
				}
			}
			// mStatus becomes VIDEO_STOPPING_CAPTURE as soon as the stop thread starts, not when it
			// finishes.
			mStatus = CameraGlobalType.VIDEO_STOPPING_CAPTURE;
		}
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "stopVideoRecording() - Exit");
		}
	}

	private void hideVideoFrameAndStartPreview(boolean showPreview)
	{
		// IDLE is set even without preview, so a later start request is accepted.
		mStatus = CameraGlobalType.IDLE;
		mPostText.setVisibility(View.INVISIBLE);
		hidePostPanel();
		hideVideoFrame();

		if (showPreview)
		{
			mStatus = CameraGlobalType.IDLE;
			releaseMediaRecorder();
			startPreview();
			initializeRecorder();

			updateRemainCount();
			mController.updateController();

			mController.setVisibility(View.VISIBLE);
			mController.showTopStatusSet();
			mController.toggleMediaControlsVisibility();
			mController.showCameraCaptureControl(true);

			if (mController != null)
			{
				if (mCamSetting.isCamcorderZoomSupported())
				{
					mController.showZoomControlSet();
				} else
					mController.hideZoomControlSet();
			}
		}
	}

	private void acquireAndShowVideoFrame()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "acquireAndShowVideoFrame : Enter");
		}
		if (mHandler.hasMessages(CameraGlobalType.SHOW_PROGRESS))
		{
			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "acquireAndShowVideoFrame() - Removing show progress message");
			}
			mHandler.removeMessages(CameraGlobalType.SHOW_PROGRESS);
		}
		if (mSavingVideo != null && mSavingVideo.getVisibility() == View.VISIBLE)
			mSavingVideo.setVisibility(View.INVISIBLE);
		if ((Integer.parseInt(mCamSetting.getReviewTime()) * 1000 == 0) && (!mIsVideoCaptureIntent))
		{
			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "acquireAndShowVideoFrame : ReviewTime is Zero");
			}

			interruptThumbnailThread();
			updateThumbnailThread = new UpdateThumbnailRunnable(mVideoFrameBitmap, true);
			updateThumbnailThread.start();
		} else
		{
			// Check to see if a previous video frame bitmap object is stored, and if so, recycle it for garbage collection
			recycleVideoFrameBitmap();

			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "acquireAndShowVideoFrame : calling createVideoThumbnail");
			}
			mVideoFrameBitmap = ThumbnailUtils.createVideoThumbnail(mLastValidFileName, MediaStore.Video.Thumbnails.MINI_KIND);
			interruptThumbnailThread();
			updateThumbnailThread = new UpdateThumbnailRunnable(mVideoFrameBitmap, false);
			updateThumbnailThread.start();
			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "acquireAndShowVideoFrame : createVideoThumbnail returned");
			}
			if (mVideoFrameBitmap != null)
			{
				mVideoFrame.setImageBitmap(mVideoFrameBitmap);
				mVideoFrame.setVisibility(View.VISIBLE);
			}
			Log.d("MotoCamcorder", "acquireAndShowVideoFrame : Exit");
		}
	}

	private void hideVideoFrame()
	{
		// Check to see if a previous video frame bitmap object is stored, and if so, recycle it for garbage collection
		recycleVideoFrameBitmap();

		mVideoFrame.setVisibility(View.GONE);
	}

	private void recycleVideoFrameBitmap() {
		Log.d("MotoCamcorder","recycleVideoFrameBitmap : Enter");
		if (mVideoFrameBitmap != null) {
    		synchronized(mVideoFrameBitmap)
			{
    			mVideoFrame.setImageDrawable(null);
    			if(mVideoFrameBitmap != null && !mVideoFrameBitmap.isRecycled()){
                    mVideoFrameBitmap.recycle();
                }
			}
    		mVideoFrameBitmap = null;
        }
		Log.d("MotoCamcorder","recycleVideoFrameBitmap : Exit");
	}

	private void updateRemainCount(){
  	  String storageString = null;
  	  mController.showRecordingTime(false);
  	  if(CommonCamSetting.mFeatureDualVol){
  		  internalVideolengthRemaining = CameraGlobalTools.calcVideoTimeRemaining(true);
  		  externalVideolengthRemaining = CameraGlobalTools.calcVideoTimeRemaining(false);
	  	  if(externalVideolengthRemaining == -1 || externalVideolengthRemaining <1){
	  	 	  CameraGlobalTools.setStorageState(1);
	  	  }else{
	  		  if(internalVideolengthRemaining == -1 || internalVideolengthRemaining <1){
	  			  CameraGlobalTools.setStorageState(2);
	  		  }else{
	  			  CameraGlobalTools.setStorageState(4);
	  		  }
	  	  }
	  	  errorCase = 4;
  		  if(mIsInternalSD){
  			  mVideoRemainingSecond = internalVideolengthRemaining;
  			  if(internalVideolengthRemaining == -1){
  				  //internal sdcard is missing.
  				  if(externalVideolengthRemaining == -1){
  					  //both sdcard are missing
	            		  storageString = getResources().getString(R.string.bothSDMissing_video);
	            		  errorCase = 0;
	            		  mVideoRemainingSecond = -1;
  				  }else{
  					if(externalVideolengthRemaining < 1){
  						storageString = getResources().getString(R.string.bothSDFull_video);
  						errorCase = 0;
  					}else{
  						storageString = getResources().getString(R.string.internalSDFull_video);
		            		errorCase = 2;
  					}
  				  }
  			  }else if(internalVideolengthRemaining <1){
  				  //internal is full
  				if(externalVideolengthRemaining == -1){
  					storageString = getResources().getString(R.string.internalFullNoExternal_video);
  					errorCase = 0;
  				}else{
  					if(externalVideolengthRemaining < 1){
  						storageString = getResources().getString(R.string.bothSDFull_video);
  						errorCase = 0;
  					}else{
  						storageString = getResources().getString(R.string.internalSDFull_video);
		            		errorCase = 2;
  					}
  				}
  			  }
  		  }else{
  			  //external
  			  mVideoRemainingSecond = externalVideolengthRemaining;
  			  if(CameraGlobalType.cameraDebug) Log.d("MotoCamcorder","external externalVideolengthRemaining="+externalVideolengthRemaining);
  			  if(externalVideolengthRemaining == -1){
					  if(internalVideolengthRemaining == -1){
						  //both missing;
						  storageString = getResources().getString(R.string.bothSDMissing_video);
	            		  errorCase = 0;
	            		  mVideoRemainingSecond = -1;
					  }else{
						  if(internalVideolengthRemaining < 1){
							  storageString = getResources().getString(R.string.internalFullNoExternal_video);
		            			  errorCase = 0;
						  }else{
							  storageString = getResources().getString(R.string.externalSDMissing_video);
		            			  errorCase = 1;
						  }
					  }
				  }else if(externalVideolengthRemaining <1){
					  if(CameraGlobalType.cameraDebug) Log.d("MotoCamcorder","external internalPicturesRemaining="+internalVideolengthRemaining);
					  if(internalVideolengthRemaining != -1){
						  if(internalVideolengthRemaining < 1){
		            			  storageString = getResources().getString(R.string.bothSDFull_video);
		            			  errorCase = 0;
						  }else{
							  storageString = getResources().getString(R.string.externalSDFull_video);
		            			  errorCase = 1;
						  }
					  }
				  }
				  if(CameraGlobalType.cameraDebug) Log.d("MotoCamcorder","internalVideolengthRemaining="+internalVideolengthRemaining);
				  if(CameraGlobalType.cameraDebug) Log.d("MotoCamcorder","errorCase ="+errorCase );
  		  }
  		  // 1: switch to internal storage, 2: switch to external storage
  		  switch(errorCase){
  		  	case 1:
  		  		mCamSetting.setCurrentStorageLocation(0);
  		  		mVideoRemainingSecond = internalVideolengthRemaining;
  		  		mIsInternalSD = true;
  		  		break;
  		  	case 2:
  		  		mCamSetting.setCurrentStorageLocation(1);
  		  		mVideoRemainingSecond = externalVideolengthRemaining;
  		  		mIsInternalSD = false;
  		  		break;
  		  	default:
  		  		break;
  		  }
  		  showToast(storageString);
        }else{
      	  mVideoRemainingSecond = CameraGlobalTools.calcVideoTimeRemaining(true);
        }
		int currentVideoMode = mCamSetting.getCurrentCameraMode();
		if(!mIsVideoCaptureIntent && currentVideoMode != CameraGlobalType.CAM_MODE_MMS ){
		if (mCamSetting.isSDEncryptionEnabled()) {
			long EncryptionEnabledTime = 600;
			mController.showRemainText();
			mController.updateRemainText(Integer.toString((int)(mVideoRemainingSecond > EncryptionEnabledTime?EncryptionEnabledTime:mVideoRemainingSecond)),true);
		} else {
			mController.newShowRemainText(false);
			mController.updateRemainText(
	                     Integer.toString((int) mVideoRemainingSecond), true);
		}
        }else{
        if(CameraGlobalType.VIDEO_CAM_DELTA){
				long serviceModeLimitSec =  mVideoRemainingSecond;
				if(mTimeLimitMs > 0){
				serviceModeLimitSec =  (long)(mTimeLimitMs / 1000);
				}
				mController.newShowRemainText(false);
				mController.updateRemainText(Integer
				.toString((int) (mVideoRemainingSecond > serviceModeLimitSec?serviceModeLimitSec:mVideoRemainingSecond)), true);
				}else{
         mController.newHideRemainText(false,true);
        	}
        }
    }

	private void interruptThumbnailThread() {
		if(updateThumbnailThread != null){
			synchronized(updateThumbnailThread){
				if(CameraGlobalType.cameraDebug) Log.d("MotoCamcorder","interruptThumbnailThread");
				// Pending message UPDATE_THUMBNAIL is dropped before the bitmap is recycled, so a
				// queued update cannot use it afterwards.
				mHandler.removeMessages(CameraGlobalType.UPDATE_THUMBNAIL);
				if(mThumbnailBitmap != null && !mThumbnailBitmap.isRecycled()){
                    mThumbnailBitmap.recycle();
                    mThumbnailBitmap = null;
                }
				
				try{
				if(updateThumbnailThread.isAlive()){
					updateThumbnailThread.interrupt();
				}
				}catch(SecurityException ex){
					
				}
			}
			updateThumbnailThread = null;
		}
	}
	private boolean isVideoCaptureIntent() {
	    String action = getIntent().getAction();
	    return (MediaStore.ACTION_VIDEO_CAPTURE.equals(action));
	}


	private void doReturnToCaller(boolean valid) {
	    Intent resultIntent = new Intent();
	    int resultCode;
	    if (valid) {
	        resultCode = RESULT_OK;
	        if(CameraGlobalType.cameraDebug)Log.d("MotoCamcorder","Camcorder:doReturnToCaller: success uri =" +mLastValidUri);
	        if(mLastValidUri ==null){
	        	resultCode = RESULT_CANCELED;
	        	if(CameraGlobalType.cameraDebug)Log.d("MotoCamcorder","doReturnToCaller - mLastValidUri is null.");
	        	setResult(resultCode, resultIntent);
	        	finish();
	        	return;
	        }
	        Uri captureVideoUri = getCaptureVideoUriFromIntent();

	        if (captureVideoUri == null) {
	            resultIntent.setData(mLastValidUri);
	        } else {
	        	InputStream inputStream = null;
	        	OutputStream outputStream =null;
	            try {
	            	inputStream = mContentResolver.openInputStream(mLastValidUri);
	            	if(CameraGlobalType.cameraDebug)Log.d("MotoCamcorder","doReturnToCaller - inputStream.available() " +inputStream.available());
	            	outputStream = mContentResolver.openOutputStream(captureVideoUri);
	            	if(outputStream == null){
	            		resultCode = RESULT_CANCELED;
	                	if(CameraGlobalType.cameraDebug)Log.d("MotoCamcorder","doReturnToCaller - outputStream is null.");
	                	setResult(resultCode, resultIntent);
	                	finish();
	                	return;
	            	}
	            	CameraGlobalTools.copyStream(inputStream, outputStream);
	            	inputStream.close();
	            	outputStream.close();
	                resultIntent.setData(captureVideoUri);
	            } catch (IOException ex) {
	            	Log.e("MotoCamcorder", "doReturnToCaller - IOException: " + ex + " when saving to uri=" + captureVideoUri);
	            	resultCode = RESULT_CANCELED;
	            } finally {
	                if (inputStream != null) {
	                    try {
	                    	inputStream.close();
	                    } catch (IOException ex) {
	                        if(CameraGlobalType.cameraDebug) Log.e("MotoCamcorder", "doReturnToCaller - Exception Ignore close exception for inputStream");
	                    }
	                }
	                if (outputStream != null) {
	                    try {
	                    	outputStream.close();
	                    } catch (IOException ex) {
	                    	if(CameraGlobalType.cameraDebug) Log.e("MotoCamcorder", "doReturnToCaller - Exception Ignore close exception for outputStream");
	                    }
	                }
	            }
	        }
	    } else {
	        resultCode = RESULT_CANCELED;
	        if(CameraGlobalType.cameraDebug)Log.d("MotoCamcorder","Camcorder:doReturnToCaller: cancel");
	    }
	    setResult(resultCode, resultIntent);
	    finish();
	}

	private long getFileSizeFromIntent() {
		Intent intent = getIntent();
		long filesize=0;

         if ( intent.hasExtra("max_recording_size") )
         {
        	 filesize = intent.getLongExtra("max_recording_size",0);
         }
         if ( CameraGlobalType.cameraDebug )
         Log.d("MotoCamcorder","Camcorder:getFileSizeFromIntent:client set file size to " + filesize);

         if ( intent.hasExtra(MediaStore.EXTRA_SIZE_LIMIT) )
         {
        	 filesize = intent.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT,0);
         }
         if ( CameraGlobalType.cameraDebug )
         Log.d("MotoCamcorder","Camcorder:getFileSizeFromIntent:client set file size to " + filesize);
		return filesize;
	}

	private int getDurationFromIntent() {
		Intent intent = getIntent();
		int duration=0;

         if ( intent.hasExtra(MediaStore.EXTRA_DURATION_LIMIT) )
         {
            duration = intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0);
         }
		return duration;
	}

	private String getResolutionFromIntent() {
	       Intent intent = getIntent();
	        String resolution = "320x240";
	        String [] t = mCamSetting.getSensorVidResList().split(",");

	        if (intent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
	            if (intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0) == 1) {
	                resolution = t [0];
	            } else {
	                resolution = "320x240";
	            }
	        }
	    return resolution;
	}

	private Uri getCaptureVideoUriFromIntent() {
	    Intent intent = getIntent();
	    Uri out = null;

	    Bundle myExtras = intent.getExtras();
	    if (myExtras != null) {
	        out = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
	    }
	    return out;
	}

	private void updateCodecAndFileFormatFromIntent () {
		Intent intent = getIntent();
		if ( intent.hasExtra("Codec") )
		{
			mCodec = intent.getStringExtra("Codec");
	        if ( CameraGlobalType.cameraDebug )
			Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:client set codec, codec = " + mCodec);
	        if ( !mCodec .equals("AMR/MPEG4") &&
	        	 !mCodec .equals("AAC/MPEG4") &&
	        	 !mCodec .equals("QCELP/MPEG4")
	        ) {
		        if ( CameraGlobalType.cameraDebug )
				Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:client not set a valid codec, use default");
		        mCodec = "AMR/MPEG4";
		        }
		}
		else
		{
			if ( CameraGlobalType.cameraDebug )
			Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:client not set codec, use default");
			mCodec = "AMR/MPEG4";
		}
		if ( intent.hasExtra("File.Format") )
		{
			mFileFormat = intent.getStringExtra("File.Format");
	        if ( CameraGlobalType.cameraDebug )
			Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:client set file format, file format =" + mFileFormat);
	        if ( !"3gp".equals(mFileFormat) &&
	           	 !"mp4".equals(mFileFormat) &&
	           	 !"3g2".equals(mFileFormat)
	        ) {
		        if ( CameraGlobalType.cameraDebug )
				Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:client not set a valid codec, use default");
		        mFileFormat = "3gp";
		        }
		}
		else
		{
			if ( CameraGlobalType.cameraDebug )
				Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:client not set file format, use default");
			mFileFormat = "3gp";
		}
	    if(mCodec.equals("QCELP/MPEG4"))
			mFileFormat = "3g2";
        if ( CameraGlobalType.cameraDebug )
		Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:final:codec =" + mCodec + " file format =" + mFileFormat);

	}
    private void updateRecordTime() {

        long now = SystemClock.uptimeMillis();
        long delta = now - mRecordingStartTime;
        int showColor;
        long remainseconds;
        int currentVideoMode = mCamSetting.getCurrentCameraMode();
        long EncryptionEnabledTime = 600;
        long Encryptionmodemax = (mVideoRemainingSecond > EncryptionEnabledTime?EncryptionEnabledTime:mVideoRemainingSecond);
        long serviceModeMaxSeconds = mVideoRemainingSecond;
        if(currentVideoMode == CameraGlobalType.CAM_MODE_SLOW_MOTION){
            mrecordingElapsedTimeSeconds = (CameraGlobalType.VIDEO_CAPTURE_SLOW_MOTION_FRAMERATE.intValue()/CameraGlobalType.VIDEO_CAPTURE_FRAMERATE.intValue())*delta;
            mrecordingElapsedTimeSeconds = mrecordingElapsedTimeSeconds/1000;
            if (mCamSetting.isSDEncryptionEnabled()) {
				remainseconds = Encryptionmodemax - mrecordingElapsedTimeSeconds;
			} else {
				remainseconds = mVideoRemainingSecond - mrecordingElapsedTimeSeconds;
			}
          if(remainseconds  <= 30){
              showColor = Color.RED;
          }else{
              showColor = Color.WHITE;
          }

        }else if (currentVideoMode == CameraGlobalType.CAM_MODE_FAST_MOTION) {
        	mrecordingElapsedTimeSeconds = delta/4;
        	mrecordingElapsedTimeSeconds = mrecordingElapsedTimeSeconds/1000;
        	if (mCamSetting.isSDEncryptionEnabled()) {
				remainseconds = Encryptionmodemax - mrecordingElapsedTimeSeconds;
			} else {
				remainseconds = mVideoRemainingSecond - mrecordingElapsedTimeSeconds;
			}
        	if(remainseconds  <= 3) {
        		showColor = Color.RED;
			} else {
				showColor = Color.WHITE;
			}
        }else if(!(mIsVideoCaptureIntent) && currentVideoMode != CameraGlobalType.CAM_MODE_MMS){
        mrecordingElapsedTimeSeconds = delta/1000;
        if (mCamSetting.isSDEncryptionEnabled()) {
			remainseconds = Encryptionmodemax - mrecordingElapsedTimeSeconds;
		} else {
			remainseconds = mVideoRemainingSecond - mrecordingElapsedTimeSeconds;
		}
        if(remainseconds  <= 10){
            showColor = Color.RED;
        }else{
            showColor = Color.WHITE;
        }
        }else{
        	mrecordingElapsedTimeSeconds = delta/1000;
        	if(mTimeLimitMs > 0){
        		if(mVideoRemainingSecond > ((long)(mTimeLimitMs/ 1000))){
        			serviceModeMaxSeconds = (long)(mTimeLimitMs/ 1000);
        		}else{
        			serviceModeMaxSeconds = mVideoRemainingSecond;
        		}
        	}
    		remainseconds = serviceModeMaxSeconds - mrecordingElapsedTimeSeconds;
        	if(remainseconds  <= 10){
                showColor = Color.RED;
            }else{
                showColor = Color.WHITE;
            }
        }

        if(mController.showRemainTime()){
            mController.setRecordingTime(remainseconds, showColor);
        }else{
            mController.setRecordingTime(mrecordingElapsedTimeSeconds, showColor);
        }
        // Rescheduling stops once the countdown reaches zero; otherwise message UPDATE_RECORD_TIME
        // fires again in one second and calls back here.
        if (remainseconds <= 0) {
            stopVideoRecordingAndDisplayDialog();
        } else {
            mHandler.sendEmptyMessageDelayed(CameraGlobalType.UPDATE_RECORD_TIME, 1000);
        }
    }

    void camcordermuteonoff(final boolean muteOn){
        Log.v("MotoCamcorder", "camcordermuteonoff:called");
        if(mAudioMgr == null){
            mAudioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        }
        if((muteOn) ){
            mAudioMgr.setParameters("MUTE=on;");
        }else if((!muteOn)){
            mAudioMgr.setParameters("MUTE=off;");
        }
    }

    private void checkExternalSDCardFirstTime()
    {
        // Get available free storage space
        final int externalVideoRemainTime = CameraGlobalTools.calcVideoTimeRemaining(false);
        DialogInterface.OnClickListener m4rsdOkButtonListener;
        DialogInterface.OnClickListener m4rsdCancelButtonListener;
        DialogInterface.OnCancelListener m4rsdCancelListener;

        // Check if there is an external SD card present.
        if (externalVideoRemainTime < 0)
            return;

        mCamSetting.setSDPlug(true);
        if (mIsInternalSD && externalVideoRemainTime > 0)
        {
            // Internal SD card is in use and the external SD card has space left
            mNeedCheckStorage = false;
            // Switching to storage location 1 sets the remaining seconds before updateRemainCount
            // reads them. The old recorder is released, and message INIT_RECORDER is posted 100 ms
            // later.
            m4rsdOkButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mNeedCheckStorage = true;
                    mCamSetting.setCurrentStorageLocation(1);
                    mVideoRemainingSecond = externalVideoRemainTime;
                    mIsInternalSD = false;
                    releaseMediaRecorder();
                    mHandler.sendEmptyMessageDelayed(CameraGlobalType.INIT_RECORDER, 100);  
                    updateRemainCount();
                }
            };
        
            m4rsdCancelButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mNeedCheckStorage = true;
                    updateRemainCount();
                }
            };

            m4rsdCancelListener = new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (CameraGlobalType.cameraDebug)  Log.d("MotoCamcorder", "OnCancelListener() - Enter");
                    mNeedCheckStorage = true;
                    updateRemainCount();
                }
            };

            if (mStorageLocationAlert != null)
                mStorageLocationAlert.dismiss();

            // Start the alert dialog to ask the user to switch the storage location
            AlertDialog.Builder m4rsdAlertBuilder = new AlertDialog.Builder(this);

            m4rsdAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            m4rsdAlertBuilder.setTitle(getResources().getString(R.string.switchStorageLocation));
            m4rsdAlertBuilder.setMessage(R.string.sdcardFound);
            m4rsdAlertBuilder.setNeutralButton(getResources().getString(R.string.keepSetting), m4rsdCancelButtonListener);
            m4rsdAlertBuilder.setPositiveButton(getResources().getString(R.string.switchSD), m4rsdOkButtonListener);
            m4rsdAlertBuilder.setOnCancelListener(m4rsdCancelListener);
            mStorageLocationAlert = m4rsdAlertBuilder.create();
            mStorageLocationAlert.show();
        }
    }
    
    private void autoFocus() {
        if (mMediaRecorder != null) {
            if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "autoFocus() - Enter");
            // Set the flag to indicate the app is in the focusing state now
            mIsFocusing = true;

            // Reset the focus frame and 
            // enable the focus animation indicator
            mDrawCAFocusView.resetFrame();
            mDrawCAFocusView.enableAnimation(true);

            // Send the auto focus request
            CameraExt.cameraAutoFocus(mCameraDevice);

            // Send a timer message, in case there is no callback.
            mHandler.sendEmptyMessageDelayed(CameraGlobalType.AUTO_FOCUS_CALLBACK_TIMEOUT,
                    CameraGlobalType.AUTO_FOCUS_CALLBACK_TIMEOUT_THRESHOLD);
        }

        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "autoFocus() - Exit");
    }

    private void setupFocusView() {
        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "setupFocusView() - Enter");

        mDrawCAFocusView = (CAFocusView)findViewById(R.id.draw_cafocus_view);

        if (!mDrawCAFocusView.isInitialized())
            mDrawCAFocusView.initFocusView();
        mDrawCAFocusView.resetFocusArea();
        mDrawCAFocusView.setVisibility(View.INVISIBLE);

        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "setupFocusView() - Exit");
    }    
    
    private class MainHandler extends Handler 
    {
    	private Activity mActivityReference = null;
    	public void setActivityReference(Activity activity) {
    		mActivityReference = activity;
    	}

        @Override
        public void handleMessage(Message msg) {
            int msgArg = msg.arg1;
            // Messages that arrive while the activity is paused are ignored.
            if (mPausing) {
                return;
            }
            switch (msg.what) {
                // The exit (message EXIT_CAMERA) follows 500 ms later, so the toast is shown before
                // finish() runs.
                case CameraGlobalType.SHOW_TOAST_AND_EXIT_CAMERA:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "SHOW_TOAST_AND_EXIT_CAMERA occurs!");
                    }
                    showToast(getString(R.string.open_video_camera_fail));
                    mHandler.sendEmptyMessageDelayed(CameraGlobalType.EXIT_CAMERA, 500);
                    break;

                case CameraGlobalType.FADE_OUT:
                    mController.rightSetFadeOut();
                    break;

                case CameraGlobalType.EXIT_CAMERA:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "EXIT_CAMERA occurs!");
                    }
                    finish();
                    break;

                case CameraGlobalType.RESTART_PREVIEW: {
                    hideVideoFrameAndStartPreview(true);
                } break;

                case CameraGlobalType.RELEASE_CAM_LOCK: {
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "Entering RELEASE_CAM_LOCK message");
                    }
                    mCamSettingsChanging = false;
                    if (mZoomAdjusting) {
                        if (CameraGlobalType.cameraDebug) {
                            Log.d("MotoCamcorder", "not initializing recorder still the zoom is adjusting.....");
                        }
                        return;
                    }
                    if (mMediaRecorder == null) {
                        if (CameraGlobalType.cameraDebug) {
                            Log.d("MotoCamcorder", "releasing the lock and initializing recorder.....");
                        }
                        mCameraDevice.unlock();
                        initializeRecorder();
                    }
                } break;

                // Takes the camera back from the recorder so settings can change. The recorder is
                // released first, and an IOException from reconnect is ignored, so lock() is still
                // attempted. mCamSettingsChanging stays true until message RELEASE_CAM_LOCK
                // arrives.
                case CameraGlobalType.ACQUIRE_CAM_LOCK: {
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "Entering ACQUIRE_CAM_LOCK message");
                    }
                    if (mMediaRecorder != null) {
                        releaseMediaRecorder();
                    }
                    try {
                        mCameraDevice.reconnect();
                    } catch (IOException ex) {
                    }
                    mCameraDevice.lock();
                    mCamSettingsChanging = true;
                } break;

                case CameraGlobalType.ZOOM_TO:
                    int zoomToValue = msg.arg1;
                    zoomTo(zoomToValue);
                    mCamSetting.setZoomNum(zoomToValue);
                    if (mCamSetting.isZoomSupported() && !CameraGlobalType.smoothZoomSupported) {
                        mZoomAdjusting = false;
                    }
                    break;

                // Recording starts only from IDLE. If no seconds remain, a toast is shown
                // instead.
                case CameraGlobalType.RECORD_START:
                    if (mStatus == CameraGlobalType.IDLE) {
                        if (mVideoRemainingSecond <= 0) {
                            showToast(getString(R.string.video_no_space));
                        } else {
                            startVideoRecording();
                        }
                    }
                    break;
                // Stopping applies only while recording, which is VIDEO_IN_CAPTURE.
                case CameraGlobalType.RECORD_STOP:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "Camcorder:handleMessage:RECORD_STOP");
                    }
                    if (mStatus == CameraGlobalType.VIDEO_IN_CAPTURE) {
                        stopVideoRecordingAndDisplayDialog();
                    }
                    break;

                case CameraGlobalType.STOP_SMOOTH_ZOOM:
                    if (mStatus == CameraGlobalType.IDLE
                            || mStatus == CameraGlobalType.VIDEO_IN_CAPTURE) {
                        if (!mController.isAdjusting()) {
                            if (mZoomAdjusting && mMediaRecorder != null && !mMediaRecorderStopped) {
                                CameraExt.stopSmoothZoom(mCameraDevice);
                            }
                        }
                    }
                    break;

                case CameraGlobalType.CLEAR_SCREEN_DELAY:
                case CameraGlobalType.LAUNCH_SETTINGS:

                    break;

                case CameraGlobalType.ZOOM_IN:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "mController.isAdjusting():" + mController.isAdjusting());
                        Log.d("MotoCamcorder", "mZoomAdjusting:" + mZoomAdjusting);
                    }
                    if (mController.isAdjusting()) {
                        break;
                    }
                    mHandler.removeMessages(CameraGlobalType.FADE_OUT);
                    if (mMediaRecorder != null) {
                        if (CameraGlobalType.cameraDebug) {
                            Log.d("MotoCamcorder", "Zoom IN");
                        }
                        int currentZoom = mCamSetting.getZoomNum();
                        if (CameraGlobalType.cameraDebug) {
                            Log.d("MotoCamcorder", "CURRENT ZOOM:" + currentZoom);
                            Log.d("MotoCamcorder", "MAX ZOOM:" + CameraGlobalType.ZOOM_MAX_VALUE);
                        }
                        // The limit is checked on the current level only. With smooth zoom the
                        // level moves by 1 right away. Otherwise a message ZOOM_TO is queued for
                        // current plus ZOOM_STEP.
                        if (mCamSetting.isZoomSupported() && currentZoom < CameraGlobalType.ZOOM_MAX_VALUE) {
                            mZoomAdjusting = true;
                            if (CameraGlobalType.smoothZoomSupported) {
                                currentZoom +=1;
                                zoomTo(currentZoom);
                                mCamSetting.setZoomNum(currentZoom);
                            } else {
                                Message zoomMsg = mHandler.obtainMessage(CameraGlobalType.ZOOM_TO, currentZoom + CameraGlobalType.ZOOM_STEP, 0);
                                mHandler.sendMessage(zoomMsg);
                            }
                        }
                        updateAudioZoom();
                    }
                    break;

                case CameraGlobalType.ZOOM_OUT:
                    if (mController.isAdjusting()) {
                        break;
                    }
                    if (mMediaRecorder != null) {
                        if (CameraGlobalType.cameraDebug) {
                            Log.d("MotoCamcorder", "Zoom OUT");
                        }
                        int currentZoom = mCamSetting.getZoomNum();
                        if (CameraGlobalType.cameraDebug) {
                            Log.d("MotoCamcorder", "CURRENT ZOOM:" + currentZoom);
                            Log.d("MotoCamcorder", "MIN ZOOM:" + 0);
                        }
                        if (mCamSetting.isZoomSupported() && currentZoom > 0) {
                            mZoomAdjusting = true;
                            if (CameraGlobalType.smoothZoomSupported) {
                                currentZoom -=1;
                                zoomTo(currentZoom);
                                mCamSetting.setZoomNum(currentZoom);
                            } else {
                                Message zoomMsg = mHandler.obtainMessage(CameraGlobalType.ZOOM_TO, currentZoom - CameraGlobalType.ZOOM_STEP, 0);
                                mHandler.sendMessage(zoomMsg);
                            }
                        }
                        updateAudioZoom();
                    }
                    break;

                // Post-recording step. The recorder is released before the last frame is shown. The
                // file is passed to the media scanner so it appears in the media store. Pending
                // record-time updates (message UPDATE_RECORD_TIME) are cancelled, and the status
                // becomes 6.
                case CameraGlobalType.DISPLAY_VIDEO_POSTVIEW:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "MainHandler:handleMessage: CameraGlobalType.DISPLAY_VIDEO_POSTVIEW");
                    }
                    releaseMediaRecorder();
                    acquireAndShowVideoFrame();
                    if (mCurrentVideoFilename != null) {
                        Uri videoUri = Uri.fromFile(new File(mCurrentVideoFilename));
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, videoUri));
                    } else {
                        if (CameraGlobalType.cameraDebug) {
                            Log.d("MotoCamcorder", "onPause: video path is null, will not send the URI to scanner ");
                        }
                    }
                    mHandler.removeMessages(CameraGlobalType.UPDATE_RECORD_TIME);
                    if (mIsVideoCaptureIntent) {
                        mController.hideZoomControlSet();
                        mController.hideCaptureCluster();
                        mPostPanel.setVisibility(View.VISIBLE);
                    } else {
                        showPostRecordingAlert();
                    }
                    mStatus = CameraGlobalType.VIDEO_POST_CAPTURE;
                    break;

                // Before switching to the still camera, the current mode is saved as the last
                // camcorder mode and the launch-from-camcorder flag is set. The cases below
                // do the same with other target modes.
                case CameraGlobalType.ENABLE_FACE_TRACKING:
                    mCamSetting.setLastCamcorderMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCameraLaunchFromCamcorderFlag(true);
                    launchCameraInMode(CameraGlobalType.CAM_MODE_FACE_TRACK);
                    break;

                case CameraGlobalType.ENABLE_PANORAMA:
                case CameraGlobalType.SHOW_PANORAMA_MODE_DIALOG:
                    mCamSetting.setLastCamcorderMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCameraLaunchFromCamcorderFlag(true);
                    launchCameraInMode(CameraGlobalType.CAM_MODE_PANORAMA);
                    break;

                case CameraGlobalType.ENABLE_SMILE_SHOT:
                    mCamSetting.setLastCamcorderMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCameraLaunchFromCamcorderFlag(true);
                    launchCameraInMode(CameraGlobalType.CAM_MODE_SELF_SHOT);
                    break;

                case CameraGlobalType.ENABLE_SINGLE_SHOT:
                    mCamSetting.setLastCamcorderMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCameraLaunchFromCamcorderFlag(true);
                    launchCameraInMode(CameraGlobalType.CAM_MODE_SINGLE_SHOT);
                    break;

                case CameraGlobalType.ENABLE_MULTISHOT:
                    mCamSetting.setLastCamcorderMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCameraLaunchFromCamcorderFlag(true);
                    launchCameraInMode(CameraGlobalType.CAM_MODE_MULTI_SHOT);
                    break;

                case CameraGlobalType.ENABLE_SELF_PORTRAIT:
                    launchCameraInMode(39);
                    break;

                case CameraGlobalType.MODIFY_VIDEO_RESLN:
                    Log.v("MotoCamcorder","video change received!!");
                    releaseMediaRecorder();
                    Log.v("MotoCamcorder","media recorder released!!");
                    closeCamera();
                    Log.v("MotoCamcorder","preview stopped!!");
                    startPreview();
                    Log.v("MotoCamcorder","preview started!!");
                    initializeRecorder();
                    Log.v("MotoCamcorder","recorder initialized!!");
                    updateRemainCount();
                    break;

                case CameraGlobalType.FLASH_CANNOT_ADJUST_VIDEO:
                    showToast(getString(R.string.toast_lightNotAllowed2));
                    break;

                // The camera is locked only around the parameter change and unlocked again for the
                // recorder. Message INIT_RECORDER then rebuilds the recorder that was released
                // above.
                case CameraGlobalType.UPDATE_SCENES_EFFECTS: {
                    releaseMediaRecorder();
                    if (mCameraDevice != null) {
                        mCameraDevice.lock();
                        updateScenesEffects();
                        mCameraDevice.unlock();
                    }
                    mController.updateController();
                    mHandler.sendEmptyMessage(CameraGlobalType.INIT_RECORDER);
                    break;
                }

                // Same lock, apply, unlock pattern as message UPDATE_SCENES_EFFECTS, but the
                // parameters are pushed to the device here before unlocking.
                case CameraGlobalType.UPDATE_EFFECTS: {
                    releaseMediaRecorder();
                    if (mCameraDevice != null) {
                        mCameraDevice.lock();
                        updateEffects();
                        mCameraDevice.setParameters(mParameters);
                        mCameraDevice.unlock();
                    }
                    mHandler.sendEmptyMessage(CameraGlobalType.INIT_RECORDER);
                    break;
                }

                case CameraGlobalType.TAG_FILE: {
                    writeTagToDB(msg.arg1);
                    break;
                }
                case CameraGlobalType.UPDATE_REMAIN_VALUE: {
                    mIsInternalSD = (mCamSetting.getCurrentStorageLocation()
                            != 1);
                    releaseMediaRecorder();
                    updateRemainCount();
                    initializeRecorder();
                    break;
                }

                case CameraGlobalType.SHOW_PROGRESS: {
                    int percentage = msg.arg1;
                    if (mStatus > CameraGlobalType.IDLE) {
                        if (mSavingProgress != null && mSavingVideoText != null) {
                            mSavingVideoText.setText((100 - percentage) + "%");
                            mSavingProgress.setProgress(100 - percentage);
                        }
                        if (mSavingVideo != null) {
                            mSavingVideo.setVisibility(View.VISIBLE);
                        }
                    }
                } break;
                // The focus area is drawn as timed out and stays visible for 1000 ms before
                // VIDEO_FOCUS_FADE_OUT hides it.
                case CameraGlobalType.AUTO_FOCUS_CALLBACK_TIMEOUT:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "MainHandler:handleMessage:AUTO_FOCUS_CALLBACK_TIMEOUT");
                    }
                    mDrawCAFocusView.updateFocusArea(false, false, true);
                    mHandler.sendEmptyMessageDelayed(CameraGlobalType.VIDEO_FOCUS_FADE_OUT,
                            CameraGlobalType.VIDEO_FOCUS_FADE_OUT_TIMER);
                    mIsFocusing = false;
                    break;
                case CameraGlobalType.VIDEO_FOCUS_FADE_OUT:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "MainHandler:handleMessage:VIDEO_FOCUS_FADE_OUT");
                    }
                    mDrawCAFocusView.enableAnimation(false);
                    mDrawCAFocusView.resetFrame();
                    mDrawCAFocusView.setVisibility(View.INVISIBLE);
                    break;
                // On inactivity, the activity closes only while IDLE or after recording
                // (VIDEO_POST_CAPTURE). During other states the timeout is restarted instead.
                case CameraGlobalType.INACTIVITY_TIMEOUT:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "Camcorder:handleMessage:INACTIVITY_TIMEOUT");
                    }
                    if (mStatus == CameraGlobalType.IDLE
                            || mStatus == CameraGlobalType.VIDEO_POST_CAPTURE) {
                        (mActivityReference != null ? mActivityReference : CamcorderActivity.this).finish();
                    } else {
                        CameraGlobalTools.resetCameraTimeout(mHandler);
                    }
                    break;
                case CameraGlobalType.SWITCH_MODE: {
                    switch (msgArg) {
                        case CameraGlobalType.CAM_MODE_NORMAL_VIDEO_MODE:
                            enableNormalVideoMode();
                            break;
                        case CameraGlobalType.CAM_MODE_MMS:
                            enableMMSMode();
                            break;
                        case CameraGlobalType.CAM_MODE_FAST_MOTION:
                            enableFastMotion();
                            break;
                        case CameraGlobalType.CAM_MODE_SLOW_MOTION:
                            enableSlowMotion();
                            break;
                    }
                    break;
                }
                case CameraGlobalType.TO_CAMCORDER:
                    Log.d("MotoCamcorder", "Normal Video pressed in video mode");
                    enableNormalVideoMode();
                    break;
                case CameraGlobalType.ENABLE_MMS_MODE:
                    Log.d("MotoCamcorder", "MMS mode pressed in video mode");
                    enableMMSMode();
                    break;
                case CameraGlobalType.ENABLE_SLOW_MOTION:
                    Log.d("MotoCamcorder", "Slow Motion mode pressed in video mode");
                    enableSlowMotion();
                    break;
                case CameraGlobalType.ENABLE_FAST_MOTION:
                    Log.d("MotoCamcorder", "Fast Motion mode pressed in video mode");
                    enableFastMotion();
                    break;

                // The remaining-time text is shown only while idle (IDLE or below) and when no
                // control is being adjusted. Otherwise it is hidden.
                case CameraGlobalType.HIDE_STATUSSET:
                    if (mController != null) {
                        mController.hideStatusSet(true);
                        if (!mController.isAdjusting() && mStatus <= CameraGlobalType.IDLE) {
                            mController.newShowRemainText(false);
                        } else {
                            mController.newHideRemainText(false, true);
                        }
                    }
                    break;

                case CameraGlobalType.UPDATE_FOCUSVIEW:
                    if (!mController.isAdjusting() && mStatus <= CameraGlobalType.IDLE) {
                        mController.newShowRemainText(false);
                    } else {
                        mController.newHideRemainText(false, true);
                    }
                    break;

                case CameraGlobalType.UPDATE_LOCATION:
                    mController.updateLocationText();
                    break;

                case CameraGlobalType.UPDATE_FLASH:
                    if (mCameraDevice != null) {
                        updateTorch();
                    }
                    break;
                case CameraGlobalType.TO_GALLERY:
                    mController.showRecordingTime(false);
                    mController.newHideRemainText(false, true);
                    if (!CameraGlobalTools.launchGallery(CamcorderActivity.this)) {
                        Log.e("MotoCamcorder", "launchGallery() - couldn't launch gallery, activity doesn't exist");
                        showToast(getString(R.string.toast_LaunchGalleryFailed));
                    }
                    break;

                case CameraGlobalType.UPDATE_THUMBNAIL:
                    mController.updateThumbnail(mThumbnailBitmap, mThumbnailOrientation);
                    break;

                case CameraGlobalType.UPDATE_RECORD_TIME:
                    if (mStatus == CameraGlobalType.VIDEO_IN_CAPTURE) {
                        long now = SystemClock.uptimeMillis();
                        long delta = now - mRecordingStartTime;
                        long delta_second = delta / 1000;
                        mCamSetting.getCurrentCameraMode();
                        updateRecordTime();
                    }
                    break;

                case CameraGlobalType.RELEASE_RECORDER:
                    releaseMediaRecorder();
                    break;
                // Same pattern for the general camera parameters: release the recorder, lock,
                // apply, unlock, then rebuild the recorder through message INIT_RECORDER.
                case CameraGlobalType.CAMERA_PARAMETER_CHANGE: {
                    releaseMediaRecorder();
                    if (mCameraDevice != null) {
                        mCameraDevice.lock();
                        setCameraParameters();
                        mCameraDevice.unlock();
                    }
                    mController.updateController();
                    mHandler.sendEmptyMessage(CameraGlobalType.INIT_RECORDER);
                    break;
                }
                case CameraGlobalType.INIT_RECORDER:
                    // Initialize the recorder off the UI thread.
                    mRecInitThread = new Thread(new Runnable() {
                        public void run() {
                            initializeRecorder();
                        }
                    });
                    mRecInitThread.start();
                    break;
                case CameraGlobalType.TO_CAMERA:
                    launchCamera();
                    break;
                case CameraGlobalType.SHOW_VIDEO_ERROR_TOAST:
                    mVToast = Toast.makeText(getApplicationContext(),
                            getString(R.string.video_camera_default), Toast.LENGTH_SHORT);
                    mVToast.show();
                    break;
                case CameraGlobalType.SCENE_CANNOT_ADJUST:
                    showToast(getString(R.string.toast_sceneNotAllowed));
                    break;
                case CameraGlobalType.CANNOT_MODIFYMODES:
                    showToast(getString(R.string.cannotmodifymodes));
                    break;
                case CameraGlobalType.CANNOT_MODIFYSETTINGS:
                    showToast(getString(R.string.cannotmodifysettings));
                    break;
                case CameraGlobalType.EFFECTS_CANNOT_ADJUST:
                    showToast(getString(R.string.toast_EffectsNotAllowed));
                    break;
                case CameraGlobalType.CANNOT_MODIFYBRIGHTNESS:
                    showToast(getString(R.string.cannotmodifybrightness));
                    break;
                case CameraGlobalType.CHANGE_BRIGHTNESS:
                    if (mCameraDevice != null && mMediaRecorder == null && msg.obj != null) {
                        int exposureVal = (Integer) msg.obj;
                        android.hardware.Camera.Parameters mCamera_Parameters = mCameraDevice.getParameters();
                        mCamera_Parameters.setExposureCompensation(exposureVal);
                        mCameraDevice.setParameters(mCamera_Parameters);
                        mCamSetting.setCurrentExpValue(new Integer(exposureVal).toString());
                    }
                    break;
                case CameraGlobalType.WIND_ICON_TIMER:
                    ImageView windImg =  (ImageView) findViewById(R.id.wind_detect);
                    windImg.setVisibility(View.INVISIBLE);
                    break;
                case CameraGlobalType.SDM_DISABLE_CAMERA:
                    DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            closeCamera();
                            finish();
                        }
                    };
                    AlertDialog.Builder alert = new AlertDialog.Builder(CamcorderActivity.this);
                    alert.setMessage(R.string.camera_disabled);
                    alert.setCancelable(false);
                    alert.setPositiveButton(android.R.string.ok, okButtonListener);
                    alert.show();

                    break;

                case CameraGlobalType.ENABLE_FRONT_CAMERA:
                case CameraGlobalType.ENABLE_BACK_CAMERA:
                    toggleCamera();
                    break;
                default:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "MainHandler:handleMessage:Unhandled message: " + msg.what);
                    }
                    break;
            }
        }
	}

    private final class UpdateThumbnailRunnable extends Thread
    {
        private Bitmap data;
        private boolean genVideoThumbnail;
        public boolean mDone;
        BitmapFactory.Options options = new BitmapFactory.Options();
        Matrix rotationMatrix= null;

        public UpdateThumbnailRunnable(Bitmap data, boolean genVideoThumbnail)
        {
            this.data = data;
            this.genVideoThumbnail = genVideoThumbnail;
        }
        
        public void run()
        {
            Bitmap bitmap = null;
            boolean threadInterrupted = false;
            
            if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread - Running...");
            options.inSampleSize = 1;
            
            if (data == null && !genVideoThumbnail)
            {               
                // No bitmap given: look up the last captured still picture or video thumbnail
                Cursor imageCursor = null;
                Cursor videoCursor = null;
                
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread - no data passed in, trying to get from DB");
                try {
                    imageCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                    .appendQueryParameter("limit","1").build(), 
                                    new String[] {MediaStore.Images.ImageColumns._ID ,MediaStore.Images.ImageColumns.DATE_TAKEN ,MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC},  
                                    MediaStore.MediaColumns.DATA + CameraGlobalType.CAPTURED_FILE_SEARCH 
                                                    + " OR " + MediaStore.MediaColumns.DATA + CameraGlobalType.CAPTURED_FILE_SEARCH_EXT
                                , null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
                    videoCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                    .appendQueryParameter("limit","1").build(), 
                                    new String[] {MediaStore.Images.ImageColumns._ID ,MediaStore.Images.ImageColumns.DATE_TAKEN },  
                                    MediaStore.MediaColumns.DATA + CameraGlobalType.CAPTURED_FILE_SEARCH
                                                    + " OR " + MediaStore.MediaColumns.DATA + CameraGlobalType.CAPTURED_FILE_SEARCH_EXT
                                , null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
                } catch (SQLiteDiskIOException ex) {
                    if (imageCursor != null) {
                        imageCursor.close();
                        imageCursor = null;
                    }
                    if (videoCursor != null) {
                        videoCursor.close();
                        videoCursor = null;
                    }
                    Log.v("MotoCamcorder", ex.toString());
                } catch (Exception ex) { 
                    
                    if (imageCursor != null) {
                        imageCursor.close();
                        imageCursor = null;
                    }
                    if (videoCursor != null) {
                        videoCursor.close();
                        videoCursor = null;
                    }
                    Log.v("MotoCamcorder", ex.toString());
                }
                
                if (imageCursor != null && videoCursor != null)
                {
                    String filename;
                    int dateTakenColumnIndex;
                    int displayNameIndex;
                    int orientationIndex;
                    int minithumbIndex;
                    
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - Both cursors are valid");
                    imageCursor.moveToFirst();
                    videoCursor.moveToFirst();

                    dateTakenColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                    displayNameIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    orientationIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                    minithumbIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC);
                    
                    if ((imageCursor.getCount() == 0) && (videoCursor.getCount() == 0))
                    {
                        // Both image and video are empty
                        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - both cursors empty");
                        if ((mThumbnailBitmap != null) && (!mThumbnailBitmap.isRecycled()))
                            mThumbnailBitmap.recycle();
                        mThumbnailBitmap = null;
                        bitmap = null;
                    } 
                    else if ((imageCursor.getCount() != 0) && (videoCursor.getCount() == 0))
                    {
                        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - imageCursor has elements");
                        // imageCursor has elements.
                        filename = imageCursor.getString(displayNameIndex);
                        Long miniThumbID = imageCursor.getLong(minithumbIndex);
                        if (miniThumbID != 0) 
                        {
                            options.inSampleSize = 1;
                            bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, Integer.parseInt(filename), MediaStore.Images.Thumbnails.MICRO_KIND, options);
                        }
                        else
                        {
                            options.inSampleSize = 16;
                            Uri mUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,Integer.parseInt(filename));
                            try {
                                InputStream inputStream = mContentResolver.openInputStream(mUri);
                                if (inputStream != null) {
                                    Bitmap tBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                                    try { inputStream.close(); } catch (IOException e) { }
                                    if (tBitmap != null) {
                                         bitmap = ThumbnailUtils.extractThumbnail(tBitmap, 96, 96);
                                         tBitmap.recycle();
                                    }
                                }
                            } 
                            catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        mThumbnailOrientation = imageCursor.getInt(orientationIndex);
                    } 
                    else if ((imageCursor.getCount() == 0) && (videoCursor.getCount() != 0))
                    {
                        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - videoCursor has elements");
                        // videoCursor has elements.
                        options.inSampleSize = 1;
                        filename = videoCursor.getString(displayNameIndex);
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, Integer.parseInt(filename), MediaStore.Video.Thumbnails.MICRO_KIND, options);
                    }
                    else
                    {
                        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - both cursors have elements");
                        // Get the last taken date for this image and video file
                        long imageDateTaken = imageCursor.getLong(dateTakenColumnIndex);
                        long videoDateTaken = videoCursor.getLong(dateTakenColumnIndex);
                        
                        if (imageDateTaken > videoDateTaken)
                        {
                            if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - image was last taken");
                            filename = imageCursor.getString(displayNameIndex);
                            Long miniThumbID = imageCursor.getLong(minithumbIndex);
                            if (miniThumbID != 0)
                            {
                                options.inSampleSize = 1;
                                bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, Integer.parseInt(filename), MediaStore.Images.Thumbnails.MICRO_KIND, options);
                            }
                            else
                            {
                                Uri mUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,Integer.parseInt(filename));
                                try {
                                    options.inSampleSize = 16;
                                    InputStream inputStream = mContentResolver.openInputStream(mUri);
                                    if (inputStream != null ){
                                        Bitmap tBitmap = BitmapFactory.decodeStream (inputStream, null, options);
                                        try { inputStream.close(); } catch (IOException e) { }
                                        if (tBitmap != null) {
                                            bitmap = ThumbnailUtils.extractThumbnail(tBitmap, 96, 96);
                                            tBitmap.recycle();
                                        }
                                    }
                                } 
                                catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            try { 
                                mThumbnailOrientation = imageCursor.getInt(orientationIndex);
                            } catch(Exception ex){ 
                                Log.d("MotoCamcorder", "UpdateThumbnailThread() - imageCursor.getInt failed");
                            }
                        } 
                        else 
                        {
                            options.inSampleSize = 1;
                            if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - video was last taken");
                            filename = videoCursor.getString(displayNameIndex);
                            bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, Integer.parseInt(filename), MediaStore.Video.Thumbnails.MICRO_KIND, options);
                        }
                    }
                    imageCursor.close();
                    videoCursor.close();
                } else {
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - one of the cursors is invalid");
                    if (videoCursor != null) videoCursor.close();
                    if (imageCursor != null) imageCursor.close();
                }
            }
            else
            {
                if (genVideoThumbnail)
                {
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailRunnable - review time = 0, create the video thumbnail first, and set bitmap");
                    // Should delete the video thumbnail bitmap.
                    recycleVideoFrameBitmap();
                    try {
                        mVideoFrameBitmap = ThumbnailUtils.createVideoThumbnail(mLastValidFileName, MediaStore.Video.Thumbnails.MINI_KIND);
                    } catch(OutOfMemoryError e) {
                        mVideoFrameBitmap = null;
                        e.printStackTrace();
                    }
                    data = mVideoFrameBitmap;
                }
                
                if (data == null) { // create video thumbnail failed for some reason.
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailRunnable - create video thumbnail failed. ");
                    return;
                }
                options.inSampleSize = 16;
                mThumbnailOrientation = 0;                
                
                ImageButton tempImageView = mController.getThumbImageView();
                int width = tempImageView.getMeasuredWidth();
                int height = tempImageView.getMeasuredHeight();
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailRunnable - tempImageView measured width x height = "+width+"x"+height); 
                synchronized(UpdateThumbnailRunnable.this)         
                {
                    threadInterrupted = isInterrupted();
                    if (!threadInterrupted)
                    {
                        if (width != 0 && height != 0)
                        {
                            try {
                                // Take out the padding
                                bitmap = ThumbnailUtils.extractThumbnail(data, width - 6, height - 6, 0);
                            } 
                            catch (OutOfMemoryError e) {
                                bitmap = null;
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            bitmap = null;
                        }
                    }
                }
            }

            synchronized(UpdateThumbnailRunnable.this)
            {
                if (threadInterrupted || isInterrupted()) 
                {
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread interrupted");
                    // Recycle the thumbnail bitmap here
                    if (bitmap != null) bitmap.recycle();
                } 
                else 
                {
                    // A null result replaces the current thumbnail only when there is none. A
                    // failed decode therefore keeps the last good thumbnail. The both-empty branch
                    // clears mThumbnailBitmap first, so a null is still published there. The old
                    // bitmap is recycled before it is replaced, and message UPDATE_THUMBNAIL is
                    // posted and mDone set only on this path.
                    if (bitmap != null || mThumbnailBitmap == null)
                    {
                        // Recycle the previous bitmap if a new one is valid
                        if ((mThumbnailBitmap != null) && (!mThumbnailBitmap.isRecycled()))
                        {
                            mThumbnailBitmap.recycle();
                        }
                        
                        mThumbnailBitmap = bitmap;

                        // Indicate the status that the thumbnail thread is done
                        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - send UPDATE_THUMBNAIL message");
                        mHandler.sendEmptyMessage(CameraGlobalType.UPDATE_THUMBNAIL);

                        mDone = true;                       
                    }
                }
            }
        }
    }
}
