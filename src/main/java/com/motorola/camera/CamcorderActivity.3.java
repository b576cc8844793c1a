package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.motorola.Camera.View.Control.OnScreenControllerOpengl;

import java.io.File;

public class CamcorderActivity extends Activity implements
        View.OnClickListener, MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener, SurfaceHolder.Callback  {

    private static final String WIND_NOISE =
        new String("com.motorola.Camera.CamcorderActivity.WIND_NOISE");
    /**
     * Read once when the class loads. Devices without the property count as non-rotators.
     */
    static final boolean mIsRotator = SystemProperties.getBoolean("ro.hw.rotator", false);
    /**
     * mStatus is 1 after onCreate. Recorder focus events are handled only while it is 4, and
     * onResume skips the controller reset while it is 6.
     */
    private int mStatus = 0;
    ImageView mVideoFrame;
    boolean mPausing = false;
    private CameraContentView mMain;
    private ProgressBar mSavingProgress;
    private boolean mCamSettingsChanging = false;
    boolean mDidRegister = false;
    private Handler mHandler = new MainHandler();
    private android.hardware.Camera mCameraDevice;
    private android.hardware.Camera.Parameters mParameters;
    private AlertDialog mAlertDialog = null;
    private View mSavingVideo = null;
    private TextView mSavingVideoText = null;
    private boolean mIsFocusing = false;
    private ContentResolver mContentResolver;
    private Uri mLastValidUri;
    private String mLastValidFileName;
    private long mVideoRemainingSecond;
    private boolean mIsVideoCaptureIntent;

    private int mCurrentOrientation = 0;
    private LocUtility mLocUtil;

    private CommonCamSetting mCamSetting;
    private OnScreenController mController;
    private CAFocusView mDrawCAFocusView;
    private boolean mMediaRecorderStopped;
    ToggleButton mMute;
    RelativeLayout mPostPanel;
    private TextView mPostText;
    CameraView mVideoPreview;
    private UpdateThumbnailRunnable updateThumbnailThread;
    SurfaceHolder mSurfaceHolder = null;
    ImageView mBlackout = null;
    private boolean mZoomAdjusting = false;
    LocationManager mLocationManager = null;
    private boolean mPreviewing = false;
    private boolean mIsInternalSD = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onCreateOptionsMenu() - Enter");
        super.onCreateOptionsMenu(menu);
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onPrepareOptionsMenu() - Enter");
        // Returning false here keeps the menu hidden on every later menu press.
        return false;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onCreate() - Enter");

        ((MainHandler) mHandler).setActivityReference(this);
        mCamSetting = CommonCamSetting.getInstance(this);

        // select the camera setting from the "CameraSensor" extra
        Intent whichCam = getIntent();
        if (null != whichCam) {
            Bundle extra = whichCam.getExtras();
            if (null != extra) {
                // Bundle.getBoolean gives false when the key is absent, so a missing extra selects
                // setting 1 just like an explicit false. Only true selects 2.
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
        mCamSetting.setCurrentAppMode(this, 1);
        mIsVideoCaptureIntent = isVideoCaptureIntent();
        mCamSetting.setServiceMode(mIsVideoCaptureIntent);

        // The camera is opened on a worker thread so it overlaps with the layout inflation below.
        // Every path out of onCreate joins this thread before it checks mCameraDevice or finishes.
        Thread startPreviewThread = new Thread(new Runnable() {
            public void run() {
                startPreview();
            }
        });

        startPreviewThread.start();

        mContentResolver = getContentResolver();
        SurfaceHolder holder = mVideoPreview.getHolder();
        holder.addCallback(this);
        // Push-buffer surfaces are the type the platform camera preview draws into on the API
        // levels this class uses.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mVideoFrame = (ImageView) findViewById(R.id.video_frame);

        mCamSetting.setCurrentMode(7);

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onCreate() - mIsVideoCaptureIntent is "
                    + mIsVideoCaptureIntent);

        LayoutInflater inflater = getLayoutInflater();
        mMain = (CameraContentView) findViewById(R.id.main);
        CameraContentView main = mMain;
        mStatus = 1;

        // Video Controller
        Log.d("MotoCamcorder", "onCreate about to inflate controller");

        try {
            main = (CameraContentView) inflater.inflate(
                    R.layout.onscreencontrol_gl, main);
            // The controller layout is attached to main, so the controller is looked up inside it.
            // A failed inflate leaves mController null, which is why that path must finish.
            mController = (OnScreenControllerOpengl) main.findViewById(R.id.control);
        } catch (InflateException e) {
            Log.e("MotoCamcorder", "onCreate() - InflateException!");
            e.printStackTrace();
            showToast(getString(R.string.inflate_fail));
            try {
                // Wait for startPreview to return before finishing, so the worker is not still
                // opening the camera while the activity winds down. Every outcome of the join ends
                // in finish().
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

        // Capture-intent mode gets attach, cancel and retake, and normal mode gets discard, share
        // and take. Each branch wires only the buttons of the layout it inflated.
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
            // The EULA dialog is shown before location updates start and is handed mLocUtil and
            // the location setting.
            mAlertDialog = CameraUtility.getInstance(this).showEulaMessage(this, mAlertDialog,
                    mLocUtil, mController, locOn);
        }

        if (locOn) {
            mLocUtil.startReceivingLocationUpdates(mHandler);
        }

        mController.setParams(mHandler);
        mController.showCameraCaptureControl(true);
        if (mCamSetting.isCamcorderZoomSupported()) {
            mController.showZoomControlSet();
        } else {
            mController.hideZoomControlSet();
        }

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "About to join startpreview thread");

        try {
            // An interrupted join is only logged. The null check below then decides whether the
            // camera came up.
            startPreviewThread.join();
        } catch (InterruptedException ex) {
            Log.e("MotoCamcorder",
                    "onCreate() - failed to join preview thread, ignoring...");
        }

        // A null camera after the join means startPreview could not open the device, so the
        // activity closes rather than run with no preview.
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

    private void notifySoundRecorderStopRecording() {
        // Sent on every resume, before the call check and before the camera is opened.
        Intent i = new Intent("com.motorola.soundrecorder.stoprecordingcommand");
        if (i != null) {
            sendBroadcast(i);
        }
    }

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

        // Any non-idle call state, ringing or off-hook, cancels the launch. This returns before
        // the receivers are registered or the camera is opened.
        if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            Toast.makeText(this, getString(R.string.start_camcorder_in_call_state),
                    Toast.LENGTH_SHORT).show();

            if (CameraGlobalType.cameraDebug)
                Log.e("MotoCamcorder",
                    "onResume() - In call, cancelling launch of Camcorder");
            finish();
            return;
        }

        mVideoPreview.setVisibility(View.VISIBLE);
        setupFocusView();
        mCamSetting.setDefaultZoomValue();
        mPausing = false;
        mZoomAdjusting = false;
        mCamSettingsChanging = false;
        // Resume starts from an idle state: not pausing, no zoom or setting change in progress,
        // and the recorder counted as stopped.
        mMediaRecorderStopped = true;
        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CameraGlobalTools.resetScreenTimeout(mHandler);
        CameraGlobalTools.resetCameraTimeout(mHandler);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiver, intentFilter);
        IntentFilter WindIntent = new IntentFilter(WIND_NOISE);
        WindIntent.addAction(WIND_NOISE);
        registerReceiver(windReceiver, WindIntent);
        // Marks that both receivers above are registered.
        mDidRegister = true;
        mCamSetting.setServiceMode(isVideoCaptureIntent());

        // The camera may still be open from onCreate, so preview is started only when it is not
        // already running.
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

        if (mSurfaceHolder != null) {
            // Dropping any pending 52 first keeps at most one such message queued when resume
            // repeats.
            mHandler.removeMessages(52);
            mHandler.sendEmptyMessage(52);
        }

        if (CommonCamSetting.mFeatureDualVol) {
            int mLocation = mCamSetting.getCurrentStorageLocation();
            // Any storage location other than 1 counts as internal.
            mIsInternalSD = (mLocation != 1);

            if (!mCamSetting.getSDPlug()) {
                checkExternalSDCardFirstTime();
            }
        }

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onResume() - mStatus is " + mStatus);

        // While mStatus is 6 the controller keeps its current state instead of being reset for a
        // new capture.
        if (mStatus != 6) {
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

        // The previous thumbnail worker is interrupted before a new one starts, so only one
        // updates the thumbnail at a time.
        interruptThumbnailThread();
        updateThumbnailThread = this.new UpdateThumbnailRunnable(null, false);
        updateThumbnailThread.start();

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "onResume() - Exit");

    }

    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.take:
                mHandler.sendEmptyMessage(2);
                break;
            case R.id.share:
                Intent share = new Intent();
                share.setAction("android.intent.action.SEND");
                 share.setType("video/3gpp");
                share.putExtra(Intent.EXTRA_STREAM, mLastValidUri);
                try {
                    startActivity(Intent.createChooser(share, getText(R.string.video_share)));
                } catch (android.content.ActivityNotFoundException ex) {
                    showToast(getString(R.string.no_way_to_share_video));
                }
                break;
            case R.id.mute:
                if (mMute.isChecked()) {
                    camcordermuteonoff(true);
                } else {
                    camcordermuteonoff(false);
                }
                break;
            case R.id.discard: {
                DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The file and the media store row are removed in separate try blocks, so
                        // a failure on one still lets the other run. The preview and thumbnail are
                        // refreshed either way.
                        File f = new File(mLastValidFileName);
                        try {
                            f.delete();
                        } catch (SecurityException ex) {
                            Log.e("MotoCamcorder",
                                    "SecurityException trying to delete file!");
                        }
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
                    mHandler.sendEmptyMessage(2);
                } else {
                    hideVideoFrameAndStartPreview(false);
                }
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
                // Returns to the caller with a false result in both modes. The mode check above
                // only affects logging.
                doReturnToCaller(false);
                break;
            default:
                break;
        }
    }

    /**
     * Recorder errors are only logged here, and no state is changed.
     */
    public void onError(MediaRecorder mr, int what, int extra) {
        if (CameraGlobalType.cameraDebug) {
            Log.d("MotoCamcorder",
                "Got Error callback from  MediaRecorder Error code: "
                    + what);
        }
    }

    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Hitting either the duration limit or the file size limit ends recording the same way.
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
            // mParameters and the common setting get the same zoom value, so both stay in step
            // while a zoom is in progress.
            mParameters.setZoom(extra);
            // set it to Common setting too
            mCamSetting.setZoomNum(extra);

        } else if (what == 1601) {
            // zoom ended
            Log.d("MotoCamcorder", "onZoomChange: zoom value=" + extra
                    + " stopped= true");

            // The final zoom value is stored in both places before zoom input is accepted again.
            mParameters.setZoom(extra);
            // set it to Common setting too
            mCamSetting.setZoomNum(extra);

            // allow zoom now...
            mZoomAdjusting = false;
        } else if (what == 1602) {
            // auto focus done while recording
            if (mStatus == 4) {
                // A focus result has arrived, so the pending 21 message is dropped.
                mHandler.removeMessages(21);
                
                if (CameraGlobalType.cameraDebug) 
                    Log.d("MotoCamcorder",
                       "onInfo:MEDIA_RECORDER_INFO_AUTO_FOCUS_DONE:" + extra);
                // An extra of 1 means focused. Any other value draws the focus area as failed.
                final boolean mFocusd = extra == 1;
                mDrawCAFocusView.updateFocusArea(mFocusd, false, !mFocusd);
                // 129 is sent one second later, so the focus result stays on screen for that long.
                mHandler.sendEmptyMessageDelayed(129, 1000);
                mIsFocusing = false;
            }
        }
    }

    private void showStorageToast() {

        int remaining = (int) mVideoRemainingSecond;
        String noStorageText = null;

        // -1 selects the no-storage text, and 0 or any other value below 1 selects the
        // not-enough-space text. For 1 or more, noStorageText stays null and showToast receives
        // null.
        if (remaining == -1) {
            noStorageText = getString(R.string.no_storage);
        } else if (remaining < 1) {
            noStorageText = getString(R.string.not_enough_space);
        }
        showToast(noStorageText);
    }

}
