package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CAFocusView;
import com.motorola.Camera.View.CameraView;
import com.motorola.Camera.View.Control.OnScreenController;
import com.motorola.Camera.View.FaceTrackingView;
import com.motorola.Camera.View.FocusView;
import com.motorola.Camera.View.PanoramaIndicatorView;
import java.util.ArrayList;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, SensorEventListener {
    interface Capturer {
        public void onSnap();
        public Uri getLastCaptureUri();
        public void dismissFreezeFrame();
        public void cancelSave();
        public void setDone(boolean flag);
        public void cancelAutoDismiss();

    }
    /**
     * Static, so the list is shared by every instance of this activity. It is cleared after the
     * multishot post view starts and on a preview restart in multishot mode.
     */
    public static ArrayList<Uri> mMultishotUriList = new ArrayList<Uri>();
    public boolean mIsRotatorClosed = false;
    private boolean mIsImageCaptureIntent;
    private int mFocusValue = 0;
    private int mFocusState = 0;
    private boolean mZoomAdjusting = false;

    private android.hardware.Camera mCameraDevice;
    private CameraView mCameraView;
    public ImageCapture mImageCapture = null;
    private ImageView mFocusView;
    private FocusView mDrawFocusView;
    private CAFocusView mDrawCAFocusView;
    private FaceTrackingView mFaceTracker;
    public OnScreenController mController = null;
    public boolean mPausing;
    public boolean mPreviewing;
    public int prevFlash = 0;

    private CommonCamSetting mCamSetting;

    /**
     * Starts at 1. The handler resets it to 1 after captures, timeouts and errors.
     */
    private int mStatus = 1;

    private boolean mIsFocusing        = false ;
    private boolean mIsFocused       = false ;

    private boolean mCaptureOnFocus        = false;
    private boolean mCaptureOnFaceDetect = false ;
    private boolean mCaptureOnShortPress = false;
    private android.hardware.Camera.Parameters mParameters = null;

    private TextView mPostText;
    private Bitmap mThumbnailBitmap;
    private int mThumbnailOrientation = 0;
    private int mDisplayHeight = 0 ;

    int mLastOrientation = -1;

    private LocUtility mLocUtil;
    private Handler mHandler  = new MainHandler();

    ArrayList<Rect> mDetectedFaces = null;

    private AudioManager mAudioMgr = null;

    private CameraUtility mCamUtil = null;
    private ImageView mBlackout = null;
    private PanoramaIndicatorView mPanoramaIndicator = null;
    private Drawable mBlackoutBackground;
    private int mCurrentStitchMode = 0;
    private int mPanoramaMaxShot = 0;
    private int mPanoramaShotTaken = 0;
    private ProgressBar mStitchingProgress = null;
    private TextView mStitchingMsgText = null;

    private Bitmap mImageToThumbBitmap = null;
    private int autoTimerSoundId;
    private SoundPool mSoundPool;
    private boolean mAnimationRunning = false;
    private Thread mThumbThread;

    private boolean mThumbnailDecoded = false;
    private int mMultishotCurrentCount = 0;
    private int mMultishotWidth = 0;
    private int mMultishotHeight = 0;

    private boolean mIsInternalSD = true;

    private int mAutoTimerCount ;
    private ImageView mAutotimerCountImg ;
    /**
     * Digit images indexed by seconds remaining; ten entries, so indices 0 to 9.
     */
    private int[] ResAutoTimerDigitImg = new int[10];


    private boolean mIsStitching = false;

    private class MainHandler extends Handler {
    	private Activity mActivityReference = null;

        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped while pausing, including timeouts. The self-re-posting
            // loops (103, 105, 80) end here, because they only re-post from inside their own case.
            if(mPausing){
                return;
            }

            switch(msg.what) {
                // Returns mStatus to 1 and hands the burst's URIs and frame size to the post view.
                case 124:
                    // multishot finished: show the post view of the captured images
                    mStatus = 1;
                    Intent intent = new Intent();
                    intent.setClass(CameraActivity.this, MultishotPostView.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putParcelableArrayListExtra("com.motorola.Camera.MultishotPostViewList", mMultishotUriList);
                    intent.putExtra("width", mMultishotWidth);
                    intent.putExtra("height", mMultishotHeight);
                    startActivity(intent);
                    // The shared static list is cleared and the count reset once the post view has
                    // been started, so the next burst starts empty.
                    mMultishotUriList.clear();
                    mMultishotCurrentCount = 0;
                    // Stream 7 is unmuted only when the shutter tone setting is off.
                    if (!mCamSetting.getShutterToneOn()) {
                        if(mAudioMgr == null) {
                            mAudioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                        }
                        mAudioMgr.setStreamMute(7, false);

                    }
                    break;
                case 75:
                    if(CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera", "Post View Thumbnail Animation finish");
                    }

                    mAnimationRunning = false;
                    // The flag is cleared before use, so a decoded thumbnail is rotated and shown
                    // once even if this message arrives again.
                    if (mThumbnailDecoded) {
                        mThumbnailDecoded = false;

                        rotateCurrentThumbnail();
                        mHandler.sendEmptyMessage(72);
                        mStatus = 1;

                    }

                    break;
                case 72:
                    // show the new thumbnail
                    mController.updateThumbnail(mThumbnailBitmap, mThumbnailOrientation);
                    mController.hideAnimatedThumbnail();
                    break;
                case 21:
                    if(CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera","AUTO_FOCUS_CALLBACK_TIMEOUT occurs!");
                    }
                    // Only an autofocus that was in progress, or a non-zero focus value, is
                    // cancelled here; otherwise the continuous-focus view is just hidden. A
                    // capture waiting on this focus is dropped, and the capture control comes back
                    // only when mStatus is 1.
                    if(mFocusValue != 0 ||
                            mIsFocusing == true) {
                        mIsFocusing = false;

                        if(mStatus == 1 &&
                                mCaptureOnFocus &&
                                mController != null) {
                            mController.showCameraCaptureControl(true);
                         }
                         mCaptureOnFocus = false;
                         mCaptureOnShortPress = false;
                     }else {
                         mDrawCAFocusView.setVisibility(View.INVISIBLE);
                     }
                     break;
                case 44:
                    if(CameraGlobalType.cameraDebug) {
                        Log.e("MotoCamera","PANORAMA_VF_MATCH_TIMEOUT occurs!");
                    }

                    mStatus = 1;

                    // mStatus is reset first; the capture is stopped only if still in panorama
                    // mode.
                    if(isPanoramaMode()) {
                       if(CameraGlobalType.cameraDebug) {
                           Log.d("MotoCamera", "PANORAMA_VF_MATCH_TIMEOUT : Stop Capture!");
                       }
                       stopPanoramaCapture();
                    }

                    break;
                case 20:
                    if(CameraGlobalType.cameraDebug) {
                        Log.e("MotoCamera","JPEG_PICTURE_CALLBACK_TIMEOUT occurs!");
                    }

                    // mStatus is reset before the camera is closed. Whatever the mode was, the
                    // activity drops back to single shot; panorama additionally clears its
                    // stitching UI and indicator.
                    mStatus = 1;
                    if(isPanoramaMode()) {
                        // show error toast
                        showToast(getString(R.string.toast_PanoramaError));

                        mController.changeCaptureResource(0);

                        if(mStitchingProgress != null) {
                            mStitchingProgress.setVisibility(View.GONE);
                         }
                         if(mStitchingMsgText != null) {
                             mStitchingMsgText.setVisibility(View.GONE);
                         }
                         if(mBlackout != null) {
                             mBlackout.setImageBitmap(null);
                             mBlackout.setVisibility(View.INVISIBLE);
                         }
                         mPanoramaIndicator.setVisibility(View.INVISIBLE);
                    }
                    closeCamera();
                    enableSingleShot();
                    if(mController != null) {
                        mController.showCameraCaptureControl(true);
                    }

                    mImageCapture.dismissFreezeFrame();
                    break;
                case 101:
                {
                    if(CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera","PANORAMA_ERROR!");
                    }

                    if(mStitchingProgress != null) {
                        mStitchingProgress.setVisibility(View.GONE);
                     }
                     if(mStitchingMsgText != null) {
                         mStitchingMsgText.setVisibility(View.GONE);
                     }
                     if(mBlackout != null) {
                         mBlackout.setImageBitmap(null);
                         mBlackout.setVisibility(View.INVISIBLE);
                     }

                     // arg1 carries the panorama error reason. Only reasons 2 and 4 have their own
                     // toasts, and only 4 resets the capture button resource; every other value
                     // gets the generic error.
                     int panoramaErrorReason = msg.arg1;
                     // show error toast
                     switch(panoramaErrorReason){
                         case 2:
                         {
                             if(CameraGlobalType.cameraDebug) {
                                 Log.d("MotoCamera","PANORAMA_ERROR_OUT_OF_MEMORY occurs!");
                             }
                             showToast(getString(R.string.toast_PanoramaMemoryError));
                             break;
                         }
                         case 4:
                         {
                             if(CameraGlobalType.cameraDebug) {
                                 Log.d("MotoCamera","PANORAMA_ERROR_STITCH_ENGINE_FAIL occurs!");
                             }
                             showToast(getString(R.string.toast_PanoramaStitchError));

                             mController.changeCaptureResource(0);
                             break;
                         }
                         default:
                         {
                             if(CameraGlobalType.cameraDebug) {
                                 Log.d("MotoCamera","PANORAMA_ERROR_OCCUR occurs!");
                             }
                             showToast(getString(R.string.toast_PanoramaError));
                             break;
                         }
                     }//switch
                     // After any panorama error the stitching state and shot count are reset and
                     // the camera is closed, so the next capture starts a fresh sequence in single
                     // shot.
                     mStatus = 1;
                     mIsStitching = false;
                     mPanoramaShotTaken = 0;
                     closeCamera();
                     enableSingleShot();
                     if(mController != null) {
                         mController.showCameraCaptureControl(true);
                     }
                     mController.showTopStatusSet();
                     updateRemainCount();

                     break;
                }
                case 56:
                {
                    if(CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera","SHOW_TOAST_AND_EXIT_CAMERA occurs!");
                    }
                    showToast(getString(R.string.open_camera_fail));
                    // finish() runs 500 ms later through message 6, so the toast is posted before
                    // the activity ends.
                    mHandler.sendEmptyMessageDelayed(6, 500);
                    break;
                }

                case 102:
                {
                    Log.i("MotoCamera", "FACE_TRACK timeout arrived NO faces found");
                    if(mDetectedFaces != null) {
                        mDetectedFaces.clear();
                    }
                    mFaceTracker.clearFocusAreas();
                    mFaceTracker.updateFocusAreas(mIsFocused);
                    break;
                }
                case 103:
                {
                    // update face registration to engine.

                    if(mCamUtil != null) {
                        mDetectedFaces = getFaceDetectAreas();
                    }
                    Log.i("MotoCamera", "FACE_TRACK timer expired getting faces:");
                    if((mDetectedFaces != null) &&
                       (mDetectedFaces.size() != 0)) {
                       Log.i("MotoCamera", "FACE_TRACK_FOUND timer found faces:"+mDetectedFaces.toString());
                       mIsFocused = true;
					   mFaceTracker.setFocusAreas(mDetectedFaces);
					   mFaceTracker.updateFocusAreas(mIsFocused);
                    } else {
                         Log.i("MotoCamera", "FACE_TRACK timeout NO faces found");
                         // With no faces, message 102 clears the drawn areas 500 ms later. The
                         // next 103 still runs 1000 ms from now.
                         mHandler.sendEmptyMessageDelayed(102, 500);
                    }
                    if(CameraGlobalType.cameraDebug){
                        Log.d("MotoCamera", "resetting FaceTracking timer");
                    }
					if(mCamSetting.isAutoFocusSupported()) {
						mFocusView.setVisibility(View.INVISIBLE);
					}
					if (mCamSetting.isDynamicFocusSupported()) {
					    mDrawFocusView.setVisibility(View.INVISIBLE);
					    mDrawCAFocusView.setVisibility(View.INVISIBLE);
					}

                    // This check re-posts itself every 1000 ms whether or not faces were found.
                    // Only a removal of message 103 elsewhere, or pausing, ends the loop.
                    mHandler.sendEmptyMessageDelayed(103, 1000);
                    break;
                }
                case 105:
                {
                    // update face registration to engine.

                    mDetectedFaces = getFaceDetectAreas();
                    Log.i("MotoCamera", "SELF_SHOT_DETECT timer expired getting faces:");
                    if(mDetectedFaces != null) {
                        Log.i("MotoCamera", "SELF SHOT timer found faces:" + mDetectedFaces.size());
					    mFaceTracker.setFocusAreas(mDetectedFaces);
					    mFaceTracker.updateFocusAreas(mIsFocused);
                        // Once faces are found while mCaptureOnFaceDetect is set, queued 105
                        // messages are removed and the break skips the re-post at the end, so the
                        // detect loop stops. The shot then goes through autofocus, or straight to
                        // the focus indicator when autofocus is unsupported.
                        if(mCaptureOnFaceDetect &&
                           (mDetectedFaces.size() != 0)) {
                            if(CameraGlobalType.cameraDebug) {
                                Log.d("MotoCamera", "mCaptureonFaceDetect triggering autofocus::"+mDetectedFaces.toString());
                            }
                            // trigger single shot again.
                            mHandler.removeMessages(105);
                            if(mCamSetting.isAutoFocusSupported()) {
                                // Autofocus starts only while previewing; otherwise the detect
                                // loop has already stopped and no shot is taken.
                                if(mPreviewing) {
                                    mCaptureOnFocus = true;
                                    autoFocus();
                                }
                            } else {
                            	clearFocus();
                            	updateFocusIndicator();
                            }
                            break;
                        }
                    }

					if(mCamSetting.isAutoFocusSupported()) {
						mFocusView.setVisibility(View.INVISIBLE);
					}
					if (mCamSetting.isDynamicFocusSupported()) {
					    mDrawFocusView.setVisibility(View.INVISIBLE);
					    mDrawCAFocusView.setVisibility(View.INVISIBLE);
					}
                    if(CameraGlobalType.cameraDebug){
                        Log.d("MotoCamera", "resetting SELF_SHOT timer");
                    }
                    mHandler.sendEmptyMessageDelayed(105, 1000);
                    break;
                }
                case 106:
                {
                    Log.e("MotoCamera", "BURST_JPEG_PICTURE_CALLBACK_TIMEOUT occurs!");
                    mStatus = 1;
                    // The camera is closed between switching to single shot and leaving panorama.
                    // The capture control comes back in every mode.
                    if(isPanoramaMode()) {
                        enableSingleShot();
                    }
                    closeCamera();
                    if(mController != null) {
                        mController.showCameraCaptureControl(true);
                    }
                    if(isPanoramaMode()) {
                        enablePanorama(false);
                    }
                    break;
                }
                case 32:
                    enableFaceTracking();
                    break;
                case 40:
                    enableMultiShot();
                    if(mController != null ) {
                        mController.showCameraCaptureControl(true);
                    }
                    break;
                case 34:
                case 39:
                    enableSmileSelfPortrait();
                    if(mController != null ) {
                        mController.showCameraCaptureControl(true);

                    }
                    break;
                case 33:
                    enablePanorama(true);
                    if(mController != null ) {
                        mController.showCameraCaptureControl(true);
                    }
                    if(mIsRotatorClosed && isPanoramaMode()) {
                        showToast(getString(R.string.toast_open_phone_pan));
                    }
                    break;
                case 35:
                    enableSingleShot();
                    if(mController != null ) {
                        mController.showCameraCaptureControl(true);
                    }
                    break;
                // panorama indicator
                case 36:
                    // arg1 is the number of shots in this panorama. The stitch direction string
                    // maps to 0 through 3; any other value maps to 4.
                    mPanoramaMaxShot = msg.arg1;
                    mPanoramaShotTaken = 0;
                    String mode = mCamSetting.getStitchMode();
                    if(mode.equals("left-right")){
                        mCurrentStitchMode = 0;
                    } else if(mode.equals("right-left")){
                        mCurrentStitchMode = 1;
                    } else if(mode.equals("up-down")){
                        mCurrentStitchMode = 2;
                    } else if(mode.equals("down-up")){
                        mCurrentStitchMode = 3;
                    } else {
                        mCurrentStitchMode = 4;
                    }
                    mStitchingProgress.setVisibility(View.GONE);
                    mStitchingMsgText.setVisibility(View.GONE);
                    mPanoramaIndicator.init(mCurrentStitchMode, mHandler, mLastOrientation, mDisplayHeight);
                    mController.updateController();
                    mIsStitching = false;
                    break;
                case 37:
                    mPanoramaMaxShot = 0;
                    mPanoramaShotTaken = 0;
                    updateFocusIndicator();
                    if(mStitchingProgress != null) {
                       mStitchingProgress.setVisibility(View.GONE);
                    }
                    if(mStitchingMsgText != null) {
                        mStitchingMsgText.setVisibility(View.GONE);
                    }
                    if(mPanoramaIndicator != null) {
                        mPanoramaIndicator.setVisibility(View.INVISIBLE);
                    }
                    mController.updateController();
                    break;
                case 100:
                    // The last shot hides the indicator. The gray blackout and stitching progress
                    // appear only when mStatus is not 1. The views are looked up lazily, as
                    // earlier cases may have left them null.
                    if(mPanoramaShotTaken == mPanoramaMaxShot) {
                        mPanoramaIndicator.reset();
                        mPanoramaIndicator.setVisibility(View.INVISIBLE);
                        mController.hideControllerPanel(false);
                        // show the blackout
                        if(mStatus != 1) {
                            try {
                                // The background is loaded once and reused. If loading runs out of
                                // memory it stays null, and the blackout is shown with no
                                // background.
                                if(mBlackoutBackground == null) {
                                    mBlackoutBackground = getResources().getDrawable(R.drawable.viewfinder_gray_background);
                                }
                            }catch(OutOfMemoryError e) {
                                mBlackoutBackground = null;
                                e.printStackTrace();
                            }
                            mBlackout.setBackgroundDrawable(mBlackoutBackground);
                            mBlackout.setVisibility(View.VISIBLE);

                            if(mStitchingProgress == null) {
                                mStitchingProgress = (ProgressBar)findViewById(R.id.progress_bar_stitching);
                            }
                            if(mStitchingMsgText == null) {
                                mStitchingMsgText = (TextView)findViewById(R.id.stitching_text);
                            }
                            mStitchingProgress.setVisibility(View.VISIBLE);
                            mStitchingMsgText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                         // The move-to-auto-capture hint is shown only after the first shot of the
                         // sequence.
                         if(mPanoramaShotTaken == 1) {
                            showToast(getString(R.string.toast_move_to_auto_capture));
                        }

                        // Non-premium builds bring the capture control back after each
                        // intermediate shot.
                        if(!CameraGlobalType.camPremium && (mController != null)) {
                            mController.showCameraCaptureControl(true);
                        }
                    }
                    break;
                // camera mode switch
                case 31:
                    mCamSetting.setLastCameraMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCurrentMode(7);
                    if(!mCamSetting.isCameraLaunchedFromCamcorder()) {
                        mCamSetting.setCurrentMode(7);
                    }else {
                        mCamSetting.setCameraLaunchFromCamcorderFlag(false);
                    }

                    launchCamcorder();
                    break;
                case 59:
                    mCamSetting.setLastCameraMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCurrentMode(8);
                    launchCamcorder();
                    break;
                case 60:
                    mCamSetting.setLastCameraMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCurrentMode(9);

                    launchCamcorder();
                    break;
                case 61:
                    mCamSetting.setLastCameraMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCurrentMode(10);
                    launchCamcorder();
                    break;
                case 77:
                    if( ! (mImageToThumbBitmap == null) && !(mImageToThumbBitmap.isRecycled()))
                     if(mCamSetting.isInServiceMode()){

                        mBlackout.setImageBitmap(mImageToThumbBitmap);
                        mBlackout.setVisibility(View.VISIBLE);

                    }
                    break;
                case 68:
                    // start or stop location updates according to the setting
                    if(mCamSetting.isLocationOn() && mLocUtil != null) {
                        mLocUtil.startReceivingLocationUpdates(mHandler);
                    } else {
                        if(!mCamSetting.isLocationOn() && mLocUtil != null) {
                            mLocUtil.stopReceivingLocationUpdates();
                        }
                    }


                   break;
                case 10:
                    if(mController != null) {
                        mController.hideStatusSet(true);
                        // The remaining-count text is hidden while the controller is adjusting,
                        // when not previewing, once focused, when mStatus is not 1, or in service
                        // mode; otherwise it is shown. Message 10 also hides the status set; 13
                        // does not.
                        if (mController.isAdjusting() || !mPreviewing ||
                            mIsFocused || mStatus != 1 || mCamSetting.isInServiceMode()) {
                            mController.newHideRemainText(false, true);
                        } else {
                            mController.newShowRemainText(false);
                        }
                        updateFocusIndicator();
                    }
                    break;
                case 13:
                    if(mController != null) {
                        if (mController.isAdjusting() || !mPreviewing ||
                            mIsFocused || mStatus != 1 || mCamSetting.isInServiceMode()) {
                            mController.newHideRemainText(false, true);
                        } else {
                            mController.newShowRemainText(false);
                        }
                        updateFocusIndicator();
                    }
                    break;
                case 8:
                    if(mController != null) {
                        mController.rightSetFadeOut();
                    }
                    break;
                case 120:
                    // apply a new exposure compensation value
                    if(mCameraDevice != null && msg.obj != null) {
                        // msg.obj must be an Integer. The value is applied to the device first,
                        // then stored in the settings as a string.
                        int exposure = (Integer)msg.obj;
                        android.hardware.Camera.Parameters params = mCameraDevice.getCustomParameters();
                        params.setExposureCompensation(exposure);
                        mCameraDevice.setCustomParameters(params);
                        mCamSetting.setCurrentExpValue(Integer.toString(exposure));
                    }
                    break;
                case 62:
                    {
                        DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeCamera();
                                finish();
                            }
                        };
                        AlertDialog.Builder alert = new AlertDialog.Builder(CameraActivity.this);
                        alert.setMessage(R.string.camera_disabled);
                        alert.setCancelable(false);
                        alert.setPositiveButton(android.R.string.ok, okButtonListener);
                        alert.show();
                    }
                    break;
                case 64:
                    {
                        int zoomToValue = msg.arg1;
                        // mZoomAdjusting is set before the zoom starts. arg1 is the zoom step,
                        // which is also saved as the current zoom number.
                        mZoomAdjusting = true;
                        zoomTo(zoomToValue);
                        mCamSetting.setZoomNum(zoomToValue);
                    }
                    break;
                case 117:
                    break;
                case 110:
                    if(mPreviewing){
                        mCameraDevice.stopSmoothZoom();
                    }
                    break;
                case 6:
                    if(CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera","EXIT_CAMERA occurs!");
                    }
                    finish();
                    break;
                case 48:
                    // close the camera on timeout only when it is idle or focusing
                    if(mStatus != 1 && mStatus != 3) {
                       CameraGlobalTools.resetCameraTimeout(mHandler);
                    }else {
                       mActivityReference.finish();
                    }
                    break;
                case 55:
                    finish();
                    break;
                case 23:
                    if(CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera","Capture");
                    }
                    // Without an open camera device the capture request is ignored.
                    if(mCameraDevice == null) break;
                    // focus first when the lens is not settled yet
                    if(mCamSetting.isAutoFocusSupported() && !isPanoramaMode() && !isMultishotMode() &&
                       ((mFocusValue == 1) ||
                       (mFocusState == 1) ||
                       ((mFocusValue == 0) && !mIsFocused))) {
                               if(mPreviewing) {
                                   mCaptureOnFocus = true;
                                   autoFocus();
                               }

                    }else {
                        // While a panorama is in progress (mStatus 2) with shots still to take,
                        // this press ends the sequence instead of snapping. The viewfinder-match
                        // timeout (44) is removed first so it cannot fire after the stop.
                        if(isPanoramaMode() && mStatus == 2 &&
                                mPanoramaShotTaken < mPanoramaMaxShot) {
                            if(CameraGlobalType.cameraDebug) {
                                Log.d("MotoCamera","clear Vf match JPEG_PICTURE_CALLBACK_TIMEOUT in CameraGlobalType.CAPTURE");
                            }

                            mHandler.removeMessages(44);

                            stopPanoramaCapture();
                        }
                        else {
                            if(mImageCapture != null) {
                                mImageCapture.onSnap();
                            }
                        }
                    }
                   break;
                case 12:
                    showToast(getString(R.string.toast_flashNotAllowed));
                    break;
                case 53:
                    showToast(getString(R.string.toast_flashNotAllowed2));
                    break;

                case 43:
                    if (mCamSetting.getSupportedScenes() == null) {
                        Toast.makeText(CameraActivity.this, R.string.toast_scenesDisabled, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(CameraActivity.this, R.string.toast_sceneNotAllowed, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case 128:
                    showToast(getString(R.string.cannotmodifybrightness));
                    break;
                case 125:
                    showToast(getString(R.string.toast_EffectsNotAllowed));
                    break;
                case 118:
                    showToast(getString(R.string.cannotmodifysettings));
                    break;
                case 119:
                    if(mIsImageCaptureIntent) {
                        showToast(getString(R.string.cannotmodifymodes));
                    } else {
                        showToast(getString(R.string.toast_cannotmodifymodesfront));
                    }
                    break;
                case 2:
                {
                    if(CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera", "RESTART_PREVIEW Message - Enter");
                    }

                    mPostText.setVisibility(View.INVISIBLE);

                    mBlackout.setImageBitmap(null);
                    mBlackout.setVisibility(View.INVISIBLE);

                    // show the capture contrl
                    mController.showCaptureCluster();
                    restartPreview();

                    // The three branches are exclusive: multishot only clears the shared URI list,
                    // panorama only leaves panorama, and face tracking is set up only outside both
                    // modes, outside service mode and on premium builds.
                    synchronized (mCamSetting) {
                        if(isMultishotMode()){
                            mMultishotUriList.clear();
                            mMultishotUriList.trimToSize();
                        }else if(isPanoramaMode()) {
                            enablePanorama(false);
                        }//Panorama

                        else if(!mCamSetting.isInServiceMode() && CameraGlobalType.camPremium == true) {
                            // Premium specific features

                            // start facetracking
                            if((mCamSetting.isFaceTrackingOn() ||
                                mCamSetting.getCurrentCameraMode() == 3)) {
                                if(CameraGlobalType.cameraDebug) {
                                    Log.d("MotoCamera","RESTART_PREVIEW Face Tracking pref is ON");
                                }
                                enableFaceTracking();
                            } else {
                                if(CameraGlobalType.cameraDebug) {
                                    Log.d("MotoCamera","RESTART_PREVIEW Face Tracking pref is OFF");
                                }
                                disableFaceTracking();
                            }
                        }


                    }//synchronized

                    // While the post-capture animation runs, mStatus stays as it is. The
                    // animation-finished message (75) sets it to 1 once the decoded thumbnail is
                    // shown.
                    if(!mAnimationRunning) {
                        mStatus = 1;
                    }

                    mController.showCameraCaptureControl(true);
                    mController.showTopStatusSet();
                    updateRemainCount();
                    updateFocusIndicator();
                    break;
                }
                case 49:
                    writeTagToDB(msg.arg1);
                    break;
                case 66:
                {
                    onScreenCaptureDown();
                    break;
                }
                case 65:
                {
                    onScreenCaptureFocus();
                    break;
                }
                case 67:
                {
                    onScreenCaptureUp();
                    break;
                }
                case 70:
                    if(CameraGlobalType.OPENGL_ON && mCamSetting.getShutterAnimation()) {
                        stopShutterAnim();
                    }
                    // Removing queued copies after handling makes a burst of these requests run
                    // the stop once.
                    mHandler.removeMessages(70);
                    break;
                case 71:
                    if(CameraGlobalType.OPENGL_ON && mCamSetting.getShutterAnimation()) {
                        startShutterAnim();
                    }
                    // Removing queued copies after handling makes a burst of these requests run
                    // the start once.
                    mHandler.removeMessages(71);
                    break;
                case 80:
                    // auto timer countdown, one tick per second
                    if(mStatus != 2) {
                        int autoTimerValue = mCamSetting.getCurrentAutoTimer();
                        if(autoTimerValue != 0) {
                            if(mAutoTimerCount < autoTimerValue && mStatus == 7) {
                                // The tick sound plays only when the ringer is neither silent nor
                                // vibrate; the count still advances either way.
                                if(mAudioMgr.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE &&
                                   mAudioMgr.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                                    mSoundPool.play(autoTimerSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                                }
                                mAutoTimerCount++;
                                mAutotimerCountImg.setImageResource(
                                        ResAutoTimerDigitImg[mCamSetting.getCurrentAutoTimer() - mAutoTimerCount]);
                                mAutotimerCountImg.setVisibility(View.VISIBLE);
                                mHandler.sendEmptyMessageDelayed(80, 1000);
                                break;
                            }
                            if(mAutoTimerCount == autoTimerValue) {
                                mAutotimerCountImg.setVisibility(View.INVISIBLE);
                                checkAndSnap(27);
                                mHandler.removeMessages(80);
                            }
                        }
                    }
                    break;
                case 4:
                {
                    if(CameraGlobalTools.launchGallery(CameraActivity.this) == false) {
                        Log.e("MotoCamera", "launchGallery() - couldn't launch gallery, activity doesn't exist");
                        showToast(getString(R.string.toast_LaunchGalleryFailed));
                    }
                    break;
                }
                case 74: {
                     // Blocks until mThumbThread has ended before mImageToThumbBitmap is read. If
                     // interrupted, the trace is printed and the case goes on with whatever the
                     // field holds.
                     try {
                         mThumbThread.join();
                     } catch (InterruptedException e) {
                         e.printStackTrace();
                     }
                     if(CameraGlobalType.cameraDebug) {
                         Log.d("MotoCamera", " POST_VIEW_DECODE: In Message ");
                     }
                     if(mImageToThumbBitmap != null)
                     {//image byte received
                            // With the animation on, mAnimationRunning keeps the restart (message
                            // 2) from setting mStatus back to 1. Message 75, sent when the
                            // animation ends, does that instead.
                            if(isPostCaptureAnimationEnabled()) {// setting on
                                mController.thumbAnimation(mImageToThumbBitmap,mCameraView.getWidth(),mCameraView.getHeight(), mCameraView.getLeft());
                                mAnimationRunning = true;
                            } else { // setting off
                                 mHandler.sendEmptyMessage(75);
                            }
                      }
                    // Any restart already queued is removed first, so exactly one preview restart
                    // follows this decode.
                    mHandler.removeMessages(2);
                    mHandler.sendEmptyMessage(2);
                    break;
                }
                case 113:
                {
                    if(mCameraDevice != null) {
                        updateEffects();
                        mCameraDevice.setCustomParameters(mParameters);
                        mController.updateController();
                    }
                    break;
                }
                case 15:
                    if(mController != null) {
                        mController.updateLocationText();
                    }
                    break;
                 case 58:
                    if(mCameraDevice != null) {
                        updateScenesEffects();
                    }
                    // update the controller
                    mController.updateController();
                    break;
                 case 127:
                    // Only storage location 1 counts as not internal; the remaining count is
                    // refreshed for the new location.
                    mIsInternalSD = (mCamSetting.getCurrentStorageLocation() != 1);
                    updateRemainCount();
                    break;
                case 109:
                    if(mCameraDevice != null) {
                        // have to set the parameters
                        mCamUtil.setFlash(mParameters);
                        mCameraDevice.setCustomParameters(mParameters);
                        // prevFlash records the flash setting only in camera mode 0.
                        if(mCamSetting != null &&
                           (mCamSetting.getCurrentCameraMode() == 0)){
                           prevFlash = mCamSetting.getCurrentFlash();
                        }
                        mController.updateController();
                    }
                    break;
                case 51:
                {
                    if(mCameraDevice != null) {
                        setCameraParameters();
                    }
                    break;
                }
                case 50:
                    initializeFirstTime();
                    break;
                case 114:
                case 115:
                    toggleCamera();
                    break;
                case 116:
                    // switch to the capture mode given in arg1
                    switch(msg.arg1) {
                        case 0:
                            enableSingleShot();
                            break;
                        case 1:
                            enablePanorama(true);
                            // The open-phone hint appears only when panorama actually took effect
                            // while the rotator is closed.
                            if(mIsRotatorClosed && isPanoramaMode()) {
                                showToast(getString(R.string.toast_open_phone_pan));
                            }
                            break;
                        case 2:
                            enableMultiShot();
                            break;
                        case 3:
                            enableSmileSelfPortrait();
                            break;
                        case 4:
                            enableHDR();
                            break;
                        case 5:
                            showDialog(0);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    if(CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera", "MainHandler:handleMessage:Receive illegal message " + msg.what);
                    }
                    break;
            }
        }
    }

}
