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

public class CamcorderActivity extends Activity implements View.OnClickListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, SurfaceHolder.Callback {

    private static final String TAG = "MotoCamcorder";

    private static final MotoCamcorderProfile mMotoCamcorderProfile = new MotoCamcorderProfile();

    private CommonCamSetting mCamSetting;
    // The Intent action used to stop sound recording.
    private static final String COMMAND_STOP_RECORDING = "com.motorola.soundrecorder.stoprecordingcommand";

    private final class MotoCameraOnZoomChangeListener implements android.hardware.Camera.OnZoomChangeListener {

        @Override
        public void onZoomChange(int zoomValue, boolean stopped, android.hardware.Camera camera) {
            if(CameraGlobalType.cameraDebug){
            	Log.d(TAG, "onZoomChange: zoom value="+zoomValue+" stopped= "+stopped);
            }
            mParameters.setZoom(zoomValue);
            // Smooth zoom reports every step, but the recorder is rebuilt only on the final step,
            // and not while camera settings are changing.
            if (stopped) {
                mZoomAdjusting = false;
                if (!mCamSettingsChanging) {
                    if (mCameraDevice != null) {
                        // The camera is unlocked first so that the MediaRecorder can take it in
                        // initializeRecorder.
                        mCameraDevice.unlock();
                    }
                    initializeRecorder();
                }
            }
        }
    }

    /**
     * Read once when the class loads; false if the property is absent.
     */
    static final boolean mIsRotator = SystemProperties.getBoolean("ro.hw.rotator", false);

    private static final String sCamcorderDefaultProfile = "3gp,h264,15,128000,amrnb,12200,8000,1";

    private boolean mIsVideoCaptureIntent;
    private android.hardware.Camera mCameraDevice;
    private android.hardware.Camera.Parameters mParameters;
    CameraView mVideoPreview;
    SurfaceHolder mSurfaceHolder = null;
    ImageView mBlackout = null;
    Bitmap mThumbnailBitmap;
    private int mThumbnailOrientation = 0;

    private int mStatus = 0;
    public Thread mRecInitThread;
    public Thread mStopRecordingThread;
    private boolean mMediaRecorderStopped;

    // Audio Manager
    private AudioManager mAudioMgr = null;

    private CamcorderProfile mCamcorderProfile;

    private MediaRecorder mMediaRecorder;
    boolean mPausing = false;
    private boolean mZoomAdjusting = false;
    private boolean mCamSettingsChanging = false;
    private final MotoCameraOnZoomChangeListener mZoomChangeListener = new MotoCameraOnZoomChangeListener();

    private String mFileFormat;
    private String mCodec;
    private CameraContentView mMain;
    private OnScreenController mController;

    private ContentResolver mContentResolver;

    boolean mDidRegister = false;
    private LocUtility mLocUtil;

    private ContentValues mCurrentVideoValues;

    private CameraGlobalType.CamSize mResolutionInService = null;

    // The video file that has already been recorded, and that is being
    // examined by the user.
    private String mCurrentVideoFilename;

    private int mTimeLimitMs = 0;

    ArrayList<MenuItem> mGalleryItems = new ArrayList<MenuItem>();

    LocationManager mLocationManager = null;

    private Handler mHandler = new MainHandler();
    private boolean mPreviewing = false;

    private AlertDialog deleteDialog = null;
    private AlertDialog mAlertDialog = null;
    private AlertDialog mStorageLocationAlert;
    public boolean mFailSafe = false;
    Toast mVToast;
    Toast mToast;

    private long mRecordingStartTime;

    private static final String WIND_NOISE = new String("com.motorola.Camera.CamcorderActivity.WIND_NOISE");
    private long mrecordingElapsedTimeSeconds = 0;

    private boolean mIsInternalSD = true;
    private boolean mNeedCheckStorage = true;
    private Uri mLastValidUri;
    private static final int FOCUS_DONE = 1;
    private String mLastValidFileName;
    private Integer mLastValidMediaID;
    private ProgressBar mSavingProgress;
    private int maxMMSSize;
    private int errorCase = 4;

    private long mFilesize;
    private int internalVideolengthRemaining = 0;
    private int externalVideolengthRemaining = 0;
    /** SAVING TEXTVIEW **/
    private View mSavingVideo = null;
    private TextView mSavingVideoText = null;

    private long mVideoRemainingSecond;

    ImageView mVideoFrame;
    Bitmap mVideoFrameBitmap;

    private long mTime2Idle;

    ToggleButton mMute;
    RelativeLayout mPostPanel;
    private TextView mPostText;
    private CAFocusView mDrawCAFocusView;
    CameraGlobalType.CamSize mResolution;
    private boolean mIsFocusing = false;
    private int mCurrentOrientation = 0;

    private UpdateThumbnailRunnable updateThumbnailThread;

    /**
     * Wind reports count only in scene 1. The global wind flag is stored for every report, but the
     * icon is shown only while status is 4.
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
                    CameraGlobalType.windDetected = intent.getBooleanExtra(
                            "value", false);
                    if (CameraGlobalType.windDetected) {
                        Log.d(TAG, "Wind noise received TRUE");
                        // Status 4: recording
                        if (mStatus == 4) {
                            // Removing the pending hide message restarts the 2-second timer, so
                            // the icon stays up until 2 s after the latest detection.
                            mHandler.removeMessages(63);

                            // Display the wind detection icon
                            ImageView i = (ImageView) findViewById(
                                    R.id.wind_detect);
                            i.setVisibility(View.VISIBLE);

                            // Send delayed msg to hide it again
                            mHandler.sendEmptyMessageDelayed(63, 2000L);
                        }
                    } else {
                        Log.d(TAG, "Wind noise received FALSE");
                    }
                    // Premium builds refresh the status icons on every wind report, true or false.
                    if (CameraGlobalType.camPremium) {
                        mController.updateStatusIcons();
                    }

                }
            }

        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Uri uri = intent.getData();
            boolean isSDEvent = false;

            Log.i(TAG,"Receive a broadcast with action " + action);
            // Broadcasts that arrive while the activity is finishing are dropped.
            if (isFinishing()) {
                return;
            }
            if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            	Log.d(TAG, "onReceive - Scanner finished running, load thumbnail");
            	// Any earlier thumbnail load is interrupted so that only the newest one runs after
            	// a scan.
            	interruptThumbnailThread();
                updateThumbnailThread = new UpdateThumbnailRunnable(null, false);
                updateThumbnailThread.start();
            }
            // Only file URIs on or under external storage count as SD events; other URIs leave
            // isSDEvent false.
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
            // Eject and unmount handling depends on status. With status 6 the recorder is released
            // and message 2 is sent. With status 4 recording is stopped and the activity finishes.
            // In any other status the recorder is released and message 52 is posted after 100 ms.
            if (action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                if (mStatus == 6) {
                    releaseMediaRecorder();
                    mHandler.sendEmptyMessage(2);
                } else if (mStatus == 4) {
                    // UNMOUNT case while recording
                    stopVideoRecording();

                    if (isSDEvent) {
                        internalVideolengthRemaining = CameraGlobalTools
                                .calcVideoTimeRemaining(true);

                        if (CameraGlobalType.cameraDebug) {
                        	Log.d(TAG, "onReceive - isSDEvent internalVideolengthRemaining=" + internalVideolengthRemaining);
                        }
                        // If the lost volume was the SD card and internal storage still has time
                        // left, storage location 0 is stored for later use before finishing.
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
                    releaseMediaRecorder();
                    mHandler.sendEmptyMessageDelayed(52, 100);
                    updateRemainCount();
                }
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // Support Dual Volume for SD card INSERT
                if (CommonCamSetting.mFeatureDualVol && !mCamSetting.getSDPlug() && isSDEvent) {

                	// A card inserted during recording is ignored here, and this also skips the
                	// remaining-count update and message 52.
                	if (mStatus == 4) {
	                    return;
	                }

                    checkExternalSDCardFirstTime();
                }
                updateRemainCount();
                mHandler.sendEmptyMessageDelayed(52, 100);
            }
        }
    };

    /**
     * Changing flash mode while recording is set up needs this order: release the recorder, lock
     * the camera back to this process, set "flash-mode" to "torch" for flash setting 1 and "off"
     * otherwise, unlock it for the recorder again, then rebuild the recorder.
     */
    private void updateTorch() {
        if (mCamSetting.isTorchSupported()) {

            releaseMediaRecorder();

            mCameraDevice.lock();

            mParameters = mCameraDevice.getCustomParameters();

            if (mCamSetting.getCurrentFlash() == 1) {
                Log.d(TAG, "updateTorch() turning torch On");
                mParameters.set("flash-mode", "torch");
            } else {
                Log.d(TAG, "updateTorch() turning torch Off");
                mParameters.set("flash-mode", "off");
            }

            mCameraDevice.setCustomParameters(mParameters);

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

        // Waits for a stop still in progress so that releasing the recorder and closing the camera
        // cannot overlap it. An interrupted wait is only logged, and the toggle goes on.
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

        // Status 1 is set before the camera is closed.
        mStatus = 1;

        closeCamera();

        // Mode, zoom, preview and controls are reset only when the settings toggle reports
        // success.
        if (mCamSetting.toggleCamSetting()) {
            if (CameraGlobalType.cameraDebug) {
            	Log.d(TAG, "Came settings toggled");
            }

            synchronized(mCamSetting) {
                mCamSetting.setCurrentMode(7);
            }

            mZoomAdjusting = false;

            mVideoPreview.setVisibility(View.VISIBLE); // reset
            startPreview();

            // Message 52 is queued only once a surface exists; any pending copy is removed first
            // so that it runs once.
            if (mSurfaceHolder != null) {
                mHandler.removeMessages(52);
                mHandler.sendEmptyMessage(52);
            }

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
     * Fast motion uses mode 9. The mode and resolution are set under the mCamSetting lock so that
     * both change together.
     */
    private void enableFastMotion() {
        releaseMediaRecorder();
        synchronized(mCamSetting) {
            mCamSetting.setCurrentMode(9);

            // Use the first field in sensor supported video resolution list as default resolution
            String temp = mCamSetting.getSensorVidResList();
            // The first listed resolution is the default, but 1280x720 wins whenever it appears
            // anywhere in the list. For example, "640x480,1280x720" gives 1280x720 and
            // "640x480,320x240" gives 640x480.
            String newVidResolution = temp.split(",")[0];
            if (temp.contains("1280x720")) {
                newVidResolution = "1280x720";
            }

            mCamSetting.setCurrentVideoRes(newVidResolution);
        }

        // The camera is closed and the preview restarted so that the new mode and resolution take
        // effect.
        closeCamera();
        hideVideoFrameAndStartPreview(true);
    }

    /**
     * Slow motion uses mode 10 with a fixed 320x240 resolution.
     */
    private void enableSlowMotion() {
        releaseMediaRecorder();
        mCamSetting.setCurrentMode(10);
        mCamSetting.setCurrentVideoRes("320x240");

        closeCamera();
        hideVideoFrameAndStartPreview(true);
    }


    /**
     * MMS mode uses mode 8 with a fixed 320x240 resolution.
     */
    private void enableMMSMode() {
        releaseMediaRecorder();

        mCamSetting.setCurrentMode(8);
        mCamSetting.setCurrentVideoRes("320x240");

        closeCamera();
        hideVideoFrameAndStartPreview(true);

    }

    // Switch to normal video mode
    private void enableNormalVideoMode() {
        releaseMediaRecorder();

        synchronized(mCamSetting) {
            mCamSetting.setCurrentMode(7);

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
}
