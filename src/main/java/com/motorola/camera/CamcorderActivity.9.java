package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CAFocusView;
import com.motorola.Camera.View.Control.OnScreenController;

import java.io.File;
import java.io.IOException;

/**
 * Video recording screen. mStatus 1 is ready to record, 4 is recording, and 6 is after recording.
 */
public class CamcorderActivity extends Activity implements View.OnClickListener,
        MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, SurfaceHolder.Callback {
    // Camera Parameters
    private android.hardware.Camera.Parameters mParameters;

    private android.hardware.Camera mCameraDevice;

    private OnScreenController mController;

    /* Current recording state. */
    private int mStatus = 0;
    RelativeLayout mPostPanel;
    Toast mVToast;
    private MediaRecorder mMediaRecorder;
    /**
     * Prevents stopSmoothZoom from being called on a recorder that has already been stopped.
     */
    private boolean mMediaRecorderStopped;
    private String mCurrentVideoFilename;
    private boolean mIsVideoCaptureIntent;
    public Thread mRecInitThread;
    boolean mPausing = false;
    /**
     * True between the camera being locked for a settings change (code 121) and the release (code
     * 122).
     */
    private boolean mCamSettingsChanging = false;

    // Camera Setting
    private CommonCamSetting mCamSetting;


    // recording UI
    private long mVideoRemainingSecond;

    private long mRecordingStartTime;

    /**
     * While true, the release message (code 122) skips initializing the recorder.
     */
    private boolean mZoomAdjusting = false;

    private View mSavingVideo = null;

    private TextView mSavingVideoText = null;

    private ProgressBar mSavingProgress;

    private CAFocusView mDrawCAFocusView;

    Bitmap mThumbnailBitmap;

    private int mThumbnailOrientation = 0;

    /* This Handler is used to receive message to change UI. */
    private Handler mHandler = new MainHandler();

    /**
     * Dispatches UI and camera messages by their numeric code. It is created with the activity, so
     * it handles messages on the thread that constructed the activity, which is where callers
     * expect the views to be touched.
     */
    private class MainHandler extends Handler {
        private Activity mActivityReference = null;

        @Override
        public void handleMessage(Message msg) {
            int msgArg = msg.arg1;
            // Messages that arrive while the activity is paused are ignored.
            if (mPausing) {
                return;
            }
            switch (msg.what) {
                // The exit (code 6) follows 500 ms later, so the toast is shown before finish()
                // runs.
                case 56:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "SHOW_TOAST_AND_EXIT_CAMERA occurs!");
                    }
                    showToast(getString(R.string.open_video_camera_fail));
                    mHandler.sendEmptyMessageDelayed(6, 500);
                    break;

                case 8:
                    mController.rightSetFadeOut();
                    break;

                case 6:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "EXIT_CAMERA occurs!");
                    }
                    finish();
                    break;

                case 2: {
                    hideVideoFrameAndStartPreview(true);
                } break;

                // Gives the camera back to the recorder once settings are done. While a zoom is
                // still adjusting, this returns with the camera left locked and no recorder
                // created.
                case 122: {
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
                        // The camera is unlocked before the recorder is built, because
                        // MediaRecorder can only use a camera that this process has unlocked.
                        mCameraDevice.unlock();
                        initializeRecorder();
                    }
                } break;

                // Takes the camera back from the recorder so settings can change. The recorder is
                // released first, and an IOException from reconnect is ignored, so lock() is still
                // attempted. mCamSettingsChanging stays true until code 122 arrives.
                case 121: {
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

                // arg1 is the target zoom level, which is applied to the device and stored in the
                // settings. Without smooth zoom the change finishes in this one step, so the
                // adjusting flag is cleared here. With smooth zoom it is left set.
                case 64:
                    int zoomToValue = msg.arg1;
                    zoomTo(zoomToValue);
                    mCamSetting.setZoomNum(zoomToValue);
                    if (mCamSetting.isZoomSupported() && !CameraGlobalType.smoothZoomSupported) {
                        mZoomAdjusting = false;
                    }
                    break;

                // Recording starts only from status 1. If no seconds remain, a toast is shown
                // instead.
                case 26:
                    if (mStatus == 1) {
                        if (mVideoRemainingSecond <= 0) {
                            showToast(getString(R.string.video_no_space));
                        } else {
                            startVideoRecording();
                        }
                    }
                    break;
                // Stopping applies only while recording, which is status 4.
                case 27:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "Camcorder:handleMessage:RECORD_STOP");
                    }
                    if (mStatus == 4) {
                        stopVideoRecordingAndDisplayDialog();
                    }
                    break;

                // A smooth zoom is stopped only while a recorder exists and has not been stopped,
                // and only when the on-screen control is not being adjusted.
                case 110:
                    if (mStatus == 1
                            || mStatus == 4) {
                        if (!mController.isAdjusting()) {
                            if (mZoomAdjusting && mMediaRecorder != null && !mMediaRecorderStopped) {
                                mMediaRecorder.stopSmoothZoom();
                            }
                        }
                    }
                    break;

                // These codes are consumed with no action, so, unlike unknown codes, they are not
                // logged.
                case 3:
                case 117:

                    break;

                case 24:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "mController.isAdjusting():" + mController.isAdjusting());
                        Log.d("MotoCamcorder", "mZoomAdjusting:" + mZoomAdjusting);
                    }
                    if (mController.isAdjusting()) {
                        break;
                    }
                    // Cancels a pending fade-out of the right-hand controls, so they stay up while
                    // the zoom changes.
                    mHandler.removeMessages(8);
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
                        // level moves by 1 right away. Otherwise a code 64 is queued for current
                        // plus ZOOM_STEP.
                        if (mCamSetting.isZoomSupported() && currentZoom < CameraGlobalType.ZOOM_MAX_VALUE) {
                            mZoomAdjusting = true;
                            if (CameraGlobalType.smoothZoomSupported) {
                                currentZoom +=1;
                                zoomTo(currentZoom);
                                mCamSetting.setZoomNum(currentZoom);
                            } else {
                                Message zoomMsg = mHandler.obtainMessage(64, currentZoom + CameraGlobalType.ZOOM_STEP, 0);
                                mHandler.sendMessage(zoomMsg);
                            }
                        }
                        updateAudioZoom();
                    }
                    break;

                case 25:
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
                        // Zoom out stops at 0. It is the mirror of zoom in, queuing current minus
                        // ZOOM_STEP when smooth zoom is unsupported.
                        if (mCamSetting.isZoomSupported() && currentZoom > 0) {
                            mZoomAdjusting = true;
                            if (CameraGlobalType.smoothZoomSupported) {
                                currentZoom -=1;
                                zoomTo(currentZoom);
                                mCamSetting.setZoomNum(currentZoom);
                            } else {
                                Message zoomMsg = mHandler.obtainMessage(64, currentZoom - CameraGlobalType.ZOOM_STEP, 0);
                                mHandler.sendMessage(zoomMsg);
                            }
                        }
                        updateAudioZoom();
                    }
                    break;

                // Post-recording step. The recorder is released before the last frame is shown.
                // The file is passed to the media scanner so it appears in the media store.
                // Pending record-time updates (code 41) are cancelled, and the status becomes 6.
                case 22:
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
                    mHandler.removeMessages(41);
                    if (mIsVideoCaptureIntent) {
                        mController.hideZoomControlSet();
                        mController.hideCaptureCluster();
                        mPostPanel.setVisibility(View.VISIBLE);
                    } else {
                        showPostRecordingAlert();
                    }
                    mStatus = 6;
                    break;

                // Before switching to the still camera, the current mode is saved as the last
                // camcorder mode and the launch-from-camcorder flag is set. Codes 33 to 40 below
                // do the same with other target modes.
                case 32:
                    mCamSetting.setLastCamcorderMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCameraLaunchFromCamcorderFlag(true);
                    launchCameraInMode(6);
                    break;

                case 33:
                case 42:
                    mCamSetting.setLastCamcorderMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCameraLaunchFromCamcorderFlag(true);
                    launchCameraInMode(1);
                    break;

                case 34:
                    mCamSetting.setLastCamcorderMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCameraLaunchFromCamcorderFlag(true);
                    launchCameraInMode(3);
                    break;

                case 35:
                    mCamSetting.setLastCamcorderMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCameraLaunchFromCamcorderFlag(true);
                    launchCameraInMode(0);
                    break;

                case 40:
                    mCamSetting.setLastCamcorderMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCameraLaunchFromCamcorderFlag(true);
                    launchCameraInMode(2);
                    break;

                // Unlike the cases above, this launch does not record the camcorder mode or set
                // the flag.
                case 39:
                    launchCameraInMode(39);
                    break;

                // The order matters: the recorder is released before the camera closes, and
                // preview restarts before a new recorder is initialized. The remaining count is
                // recomputed last, for the new settings.
                case 123:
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

                case 53:
                    showToast(getString(R.string.toast_lightNotAllowed2));
                    break;

                // The camera is locked only around the parameter change and unlocked again for the
                // recorder. Code 52 then rebuilds the recorder that was released above.
                case 58: {
                    releaseMediaRecorder();
                    if (mCameraDevice != null) {
                        mCameraDevice.lock();
                        updateScenesEffects();
                        mCameraDevice.unlock();
                    }
                    mController.updateController();
                    mHandler.sendEmptyMessage(52);
                    break;
                }

                // Same lock, apply, unlock pattern as code 58, but the parameters are pushed to
                // the device here before unlocking.
                case 113: {
                    releaseMediaRecorder();
                    if (mCameraDevice != null) {
                        mCameraDevice.lock();
                        updateEffects();
                        mCameraDevice.setCustomParameters(mParameters);
                        mCameraDevice.unlock();
                    }
                    mHandler.sendEmptyMessage(52);
                    break;
                }

                case 49: {
                    writeTagToDB(msg.arg1);
                    break;
                }
                // Any storage location other than 1 counts as internal. The recorder is rebuilt so
                // it picks up the new location and remaining count.
                case 127: {
                    mIsInternalSD = (mCamSetting.getCurrentStorageLocation()
                            != 1);
                    releaseMediaRecorder();
                    updateRemainCount();
                    initializeRecorder();
                    break;
                }

                // arg1 counts down, so the shown value is its complement. For example, arg1 = 30
                // shows "70%" and a progress of 70. This only shows after recording has started,
                // when the status is above 1.
                case 126: {
                    int percentage = msg.arg1;
                    if (mStatus > 1) {
                        if (mSavingProgress != null && mSavingVideoText != null) {
                            mSavingVideoText.setText((100 - percentage) + "%");
                            mSavingProgress.setProgress(100 - percentage);
                        }
                        if (mSavingVideo != null) {
                            mSavingVideo.setVisibility(View.VISIBLE);
                        }
                    }
                } break;
                // The focus area is drawn as timed out and stays visible for 1000 ms before code
                // 129 hides it.
                case 21:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "MainHandler:handleMessage:AUTO_FOCUS_CALLBACK_TIMEOUT");
                    }
                    mDrawCAFocusView.updateFocusArea(false, false, true);
                    mHandler.sendEmptyMessageDelayed(129, 1000);
                    mIsFocusing = false;
                    break;
                case 129:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "MainHandler:handleMessage:VIDEO_FOCUS_FADE_OUT");
                    }
                    mDrawCAFocusView.enableAnimation(false);
                    mDrawCAFocusView.resetFrame();
                    mDrawCAFocusView.setVisibility(View.INVISIBLE);
                    break;
                // On inactivity, the activity closes only while idle (1) or after recording (6).
                // During other states the timeout is restarted instead.
                case 48:
                    if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamcorder", "Camcorder:handleMessage:INACTIVITY_TIMEOUT");
                    }
                    if (mStatus == 1
                            || mStatus == 6) {
                        (mActivityReference != null ? mActivityReference : CamcorderActivity.this).finish();
                    } else {
                        CameraGlobalTools.resetCameraTimeout(mHandler);
                    }
                    break;
                // arg1 selects the video mode, from 7 to 10. Any other value is ignored.
                case 116: {
                    switch (msgArg) {
                        case 7:
                            enableNormalVideoMode();
                            break;
                        case 8:
                            enableMMSMode();
                            break;
                        case 9:
                            enableFastMotion();
                            break;
                        case 10:
                            enableSlowMotion();
                            break;
                    }
                    break;
                }
                case 31:
                    Log.d("MotoCamcorder", "Normal Video pressed in video mode");
                    enableNormalVideoMode();
                    break;
                case 59:
                    Log.d("MotoCamcorder", "MMS mode pressed in video mode");
                    enableMMSMode();
                    break;
                case 61:
                    Log.d("MotoCamcorder", "Slow Motion mode pressed in video mode");
                    enableSlowMotion();
                    break;
                case 60:
                    Log.d("MotoCamcorder", "Fast Motion mode pressed in video mode");
                    enableFastMotion();
                    break;

                // The remaining-time text is shown only while idle (status 1 or below) and when no
                // control is being adjusted. Otherwise it is hidden.
                case 10:
                    if (mController != null) {
                        mController.hideStatusSet(true);
                        if (!mController.isAdjusting() && mStatus <= 1) {
                            mController.newShowRemainText(false);
                        } else {
                            mController.newHideRemainText(false, true);
                        }
                    }
                    break;

                case 13:
                    if (!mController.isAdjusting() && mStatus <= 1) {
                        mController.newShowRemainText(false);
                    } else {
                        mController.newHideRemainText(false, true);
                    }
                    break;

                case 15:
                    mController.updateLocationText();
                    break;

                case 109:
                    if (mCameraDevice != null) {
                        updateTorch();
                    }
                    break;
                case 4:
                    mController.showRecordingTime(false);
                    mController.newHideRemainText(false, true);
                    if (!CameraGlobalTools.launchGallery(CamcorderActivity.this)) {
                        Log.e("MotoCamcorder", "launchGallery() - couldn't launch gallery, activity doesn't exist");
                        showToast(getString(R.string.toast_LaunchGalleryFailed));
                    }
                    break;

                case 72:
                    mController.updateThumbnail(mThumbnailBitmap, mThumbnailOrientation);
                    break;

                // The recording time is refreshed only while recording.
                case 41:
                    if (mStatus == 4) {
                        long now = SystemClock.uptimeMillis();
                        long delta = now - mRecordingStartTime;
                        long delta_second = delta / 1000;
                        mCamSetting.getCurrentCameraMode();
                        updateRecordTime();
                    }
                    break;

                case 57:
                    releaseMediaRecorder();
                    break;
                // Same pattern for the general camera parameters: release the recorder, lock,
                // apply, unlock, then rebuild the recorder through code 52.
                case 51: {
                    releaseMediaRecorder();
                    if (mCameraDevice != null) {
                        mCameraDevice.lock();
                        setCameraParameters();
                        mCameraDevice.unlock();
                    }
                    mController.updateController();
                    mHandler.sendEmptyMessage(52);
                    break;
                }
                case 52:
                    // Initialize the recorder off the UI thread.
                    mRecInitThread = new Thread(new Runnable() {
                        public void run() {
                            initializeRecorder();
                        }
                    });
                    mRecInitThread.start();
                    break;
                case 73:
                    launchCamera();
                    break;
                case 112:
                    mVToast = Toast.makeText(getApplicationContext(),
                            getString(R.string.video_camera_default), Toast.LENGTH_SHORT);
                    mVToast.show();
                    break;
                case 43:
                    showToast(getString(R.string.toast_sceneNotAllowed));
                    break;
                case 119:
                    showToast(getString(R.string.cannotmodifymodes));
                    break;
                case 118:
                    showToast(getString(R.string.cannotmodifysettings));
                    break;
                case 125:
                    showToast(getString(R.string.toast_EffectsNotAllowed));
                    break;
                case 128:
                    showToast(getString(R.string.cannotmodifybrightness));
                    break;
                // Exposure can change only while no recorder holds the camera. msg.obj must be an
                // Integer, and the value is also saved as a string in the settings.
                case 120:
                    if (mCameraDevice != null && mMediaRecorder == null && msg.obj != null) {
                        int exposureVal = (Integer) msg.obj;
                        android.hardware.Camera.Parameters mCamera_Parameters = mCameraDevice.getCustomParameters();
                        mCamera_Parameters.setExposureCompensation(exposureVal);
                        mCameraDevice.setCustomParameters(mCamera_Parameters);
                        mCamSetting.setCurrentExpValue(new Integer(exposureVal).toString());
                    }
                    break;
                case 63:
                    ImageView windImg =  (ImageView) findViewById(R.id.wind_detect);
                    windImg.setVisibility(View.INVISIBLE);
                    break;
                // The dialog cannot be cancelled, so OK is the only way out. It closes the camera
                // before finishing.
                case 62:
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

                case 114:
                case 115:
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

    private boolean mIsInternalSD = true;

    private boolean mIsFocusing = false;
}
