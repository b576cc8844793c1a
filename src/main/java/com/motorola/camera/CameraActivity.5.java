package com.motorola.Camera;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CAFocusView;
import com.motorola.Camera.View.Control.OnScreenController;
import com.motorola.Camera.View.FaceTrackingView;
import com.motorola.Camera.View.FocusView;
import java.util.ArrayList;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, SensorEventListener {

    public boolean mPreviewing;

    public ImageCapture mImageCapture = null;
    public OnScreenController mController = null;

    private int mFocusValue = 0;
    private int mFocusState = 0;
    private ImageView mFocusView;
    private int mLockedFocusScore = 0;
    private FocusView mDrawFocusView;
    private CAFocusView mDrawCAFocusView;
    private FaceTrackingView mFaceTracker;

    private CommonCamSetting mCamSetting;

    private int mStatus = 1;

    private android.hardware.Camera mCameraDevice;

    private boolean mIsFocusing = false;
    private boolean mIsFocused = false;

    private boolean mCaptureOnFocus = false;
    private boolean mIsFocusButtonPressed = false;

    private boolean mIsFocusFail = false;
    private boolean mCaptureOnShortPress = false;

    private boolean mDidRegister = false;

    private Drawable mFocus;
    private Drawable mFocusd;

    private Handler mHandler = new MainHandler();

    private MotoCameraAutoFocusCallback mAutoFocusCallback = new MotoCameraAutoFocusCallback();
    private MotoCameraFaceDetectCallback mFaceDetectCallback = new MotoCameraFaceDetectCallback();

    private ToneGenerator mFocusToneGenerator;

    private android.hardware.Camera.Parameters mParameters = null;

    private AudioManager mAudioMgr = null;
    private SoundPool mSoundPool;
    private int autoTimerSoundId;

    private int mAutoTimerCount;
    private ImageView mAutotimerCountImg;
    private int[] ResAutoTimerDigitImg = new int[10];

    private long mKpiS2STimer;

    private boolean useHpDefaultFocusConfiguration = true;

    private boolean focusViewSelected = false;

    private boolean mFaceTracking = false;
    private void enableSmileSelfPortrait() {
        if (mCameraDevice != null) {
            // The mode-3 guard makes repeated calls do nothing. It also keeps disableCurrentMode
            // from reaching disableSmileSelfPortrait here.
            if (mCamSetting.getCurrentCameraMode() != 3) {
                // The old mode is disabled before the mode is set to 3, so its teardown still sees
                // its own mode value. The parameters are pushed before restartPreview() so the new
                // preview starts with face tracking on.
                synchronized (mCamSetting) {
                    disableCurrentMode(mCamSetting.getCurrentCameraMode());
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "Since already tracking just disable face track timer");
                    mHandler.removeMessages(103);
                    mCamSetting.setCurrentMode(3);
                    mParameters.set("face-detect-num-faces", "6");
                    mParameters.set("face-track-frame-skip", "60");
                    mParameters.set("face-track-mode", "on");
                    mCameraDevice.setFaceDetectCallback(mFaceDetectCallback);
                    mCameraDevice.setCustomParameters(mParameters);
                    mController.updateController();
                    mController.showCameraCaptureControl(true);
                    mController.showTopStatusSet();
                }
                restartPreview();
                enableFaceTracking();
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "SELF enable selfPortrait timer");
                // Message 105 is queued 1000 ms after entry. disableSmileSelfPortrait removes it.
                mHandler.sendEmptyMessageDelayed(105, 1000L);
            }
        }
    }

    public void disableSmileSelfPortrait() {
        // Java monitors are reentrant, so this lock can also be taken when the call comes through
        // disableCurrentMode from toggleCamera, which already holds mCamSetting.
        synchronized (mCamSetting) {
            if (mCamSetting.getCurrentCameraMode() == 3) {
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "disable selfPortrait timer");
                mHandler.removeMessages(105);

                // The mode is reset to 0 before face tracking is restored, so the restore follows
                // the user preference rather than mode 3.
                mCamSetting.setCurrentMode(0);
                if (mCamSetting.isFaceTrackingOn()){
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "DisableSmileSelfPortrait Face Tracking pref is ON");
                    enableFaceTracking();
                } else {
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "DisableSmileSelfPortrait Face Tracking pref is OFF");
                    disableFaceTracking();
                }
                if (mCamUtil != null) {
                    if (!mCamSetting.isFaceTrackingOn()) {
                        // This chooses the focus views with the same rules updateFocusIndicator
                        // uses, so leaving self-portrait shows the indicator that fits the current
                        // focus value and state.
                        if (mCamSetting.isDynamicFocusSupported()) {
                            if (mFocusValue == 3) {
                                mDrawCAFocusView.setVisibility(View.GONE);
                                mDrawFocusView.setVisibility(View.GONE);
                            } else if (mFocusValue == 1
                                    || (mFocusValue == 0 && mFocusState == 1)) {
                                mDrawCAFocusView.setVisibility(View.GONE);
                                mDrawFocusView.setVisibility(View.VISIBLE);
                            } else {
                                mDrawFocusView.setVisibility(View.GONE);
                                mDrawCAFocusView.setVisibility(View.VISIBLE);
                            }
                        } else if (mCamSetting.isAutoFocusSupported()) {
                            if (mFocusValue == 3) {
                                mFocusView.setVisibility(View.GONE);
                            } else {
                                mFocusView.setVisibility(View.VISIBLE);
                            }
                        }
                        mFaceTracker.setVisibility(View.INVISIBLE);
                    }
                }
                mController.updateController();
            }
        }
    }

    private void disableCurrentMode(int mode) {
        // The filter is reset for every mode, including modes that only log or match no case.
        mController.resetFilter();
        switch (mode) {
        case 1:
            disablePanorama();
            break;
        case 2:
            disableMultishot();
            break;
        case 3:
            disableSmileSelfPortrait();
            break;
        case 6:
            disableFaceTracking();
            break;
        case 7:
            Log.d("MotoCamera", "Disabling NORMAL VIDEO MODE");
            break;
        case 10:
            Log.d("MotoCamera", "Disabling SLOW MOTION MODE");
            break;
        case 9:
            Log.d("MotoCamera", "Disabling FAST MOTION MODE");
            break;
        default:
            break;
        }
    }

    private void disableMultishot() {
        if (mCameraDevice != null) {
            // Face areas are removed and the burst count set to 0 before the single push, so the
            // next capture is a single shot without the multishot areas.
            mParameters.remove("face-detect-areas");
            mParameters.remove("mot-face-detect-areas");
            mCamUtil.setBurstCaptureCount(mParameters, 0);
            mCameraDevice.setCustomParameters(mParameters);

            // Face tracking comes back only when the preference is on and the premium flag is set.
            if (mCamSetting.isFaceTrackingOn() && CameraGlobalType.camPremium) {
                enableFaceTracking();
            }
        }
    }

    private void autoFocus() {

        if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "autoFocus() - Enter  mIsFocusing is = " + mIsFocusing);

        if (!mCamSetting.isDynamicFocusSupported() && !mCamSetting.isAutoFocusSupported()) {
            if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "autoFocus() not valid - this is fixed focus camera");
        } else if (mFocusValue == 3) {
            if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "The current Focus mode is infinite focus, shouldn't call autofocus..");

        } else if (!mIsFocusing) {
            // This flag blocks a second autoFocus() call while one is outstanding. clearFocus() is
            // what resets it.
            mIsFocusing = true;

            mIsFocusFail = false;
            mLockedFocusScore = 0;
            if (mFocusValue == 0 && mFocusState != 1) {
                 mDrawCAFocusView.resetFrame();
                 mDrawCAFocusView.enableAnimation(true);
            }
            updateFocusIndicator();

            // Hand the region of the visible focus view to the HAL.
            if (mCamSetting.isDynamicFocusSupported() && !useHpDefaultFocusConfiguration) {
                if (mFocusValue == 1
                        || (mFocusValue == 0 && mFocusState == 1)) {
                    mCamUtil.setFocusArea(mParameters, mDrawFocusView.getFocusAreaForHal());
                } else if (mFocusValue == 0) {
                    mCamUtil.setFocusArea(mParameters, mDrawCAFocusView.getFocusAreaForHal());
                }
                if (mCameraDevice != null) {
                    mCameraDevice.setCustomParameters(mParameters);
                }
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "autoFocus, use HP manual region focus");
            }

            if (mCameraDevice != null) {
                mCameraDevice.autoFocus(mAutoFocusCallback);
                // Message 21 is queued 4000 ms after each autofocus start. clearFocus() removes
                // it.
                mHandler.sendEmptyMessageDelayed(21, 4000L);
            } else {
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "autoFocus() - Invalid camera!!!!!!!!!");
            }
        }

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamera", "autoFocus() - Exit");
    }

    private void clearFocus() {
        Log.v("MotoCamera", "clearFocus");
        if (mCameraDevice != null) {
            // cancelAutoFocus is sent only for focus values 0 and 1, the values autoFocus() can
            // start a focus for.
            if ((mFocusValue == 1
                    || mFocusValue == 0))
                mCameraDevice.cancelAutoFocus();
        }
        mHandler.removeMessages(21);

        // All focus and capture flags are reset together, so the next shutter press starts from an
        // unfocused state and triggers a new autofocus.
        mIsFocusing = false;
        mCaptureOnFocus = false;
        mCaptureOnShortPress = false;
        mIsFocused = false;
        mIsFocusButtonPressed = false;
        mIsFocusFail = false;
        if (mCamSetting.isFaceTrackingOn() && mFaceTracker != null) {
            mFaceTracker.clearFocusAreas();
        }
    }

    private void updateFocusIndicator() {

        if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "updateFocusIndicator() - Enter");

        if (mCamSetting.isDynamicFocusSupported()) {
            mFocusView.setVisibility(View.GONE);
            if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "updateFocusIndicator() - DYNAMIC_REGION_FOCUS");
 
            if (mDrawFocusView == null) {
                Log.e("MotoCamera", "mDrawFocusView: " + mDrawFocusView);
                return;
            }
            // Status above 1, an adjustment in progress, infinite focus, panorama or multishot
            // hides both drawn focus views.
            if ((mStatus > 1 || (mController != null && mController.isAdjusting()))
                    || mCamSetting.isInfiniteFocus() || isPanoramaMode() || isMultishotMode()) {
                mDrawFocusView.setVisibility(View.INVISIBLE);
                mDrawCAFocusView.setVisibility(View.INVISIBLE);
            } else {
                if (mFaceTracking) {
                    if (mFaceTracker == null) {
                        Log.e("MotoCamera", "mFaceTracker: " + mFaceTracker);
                        return;
                    }
                    final ArrayList<Rect> foundFaces = getFaceDetectAreas();
                    Log.i("MotoCamera", "FACE_TRACK mode getting faces: " + mIsFocused);
                    if (foundFaces != null) {
                       mFaceTracker.setFocusAreas(foundFaces);
                       mFaceTracker.updateFocusAreas(mIsFocused);
                    }
                } else {
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "in updateFocusIndicator, mDrawFocusView = " + mDrawFocusView);
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "in updateFocusIndicator, mIsFocused = " + mIsFocused + " focusViewSelected = " + focusViewSelected);
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "in updateFocusIndicator, mIsFocusFail = " + mIsFocusFail);
                    if (mFocusValue == 1 || mIsFocusButtonPressed
                            || (mFocusValue == 0 && (mFocusState == 1
                                    || mFocusState == 0))) {
                        mDrawCAFocusView.setVisibility(View.GONE);
                        mDrawFocusView.setVisibility(View.VISIBLE);

                        mDrawFocusView.updateFocusArea(mIsFocused, focusViewSelected, mIsFocusFail);
                    } else if (mFocusValue == 0) {
                        mDrawFocusView.setVisibility(View.GONE);
                        mDrawCAFocusView.setVisibility(View.VISIBLE);
                        mDrawCAFocusView.updateFocusArea(mIsFocused, focusViewSelected, mIsFocusFail);
                    }
                }
            }
        } else if (mCamSetting.isAutoFocusSupported()) {
            mDrawFocusView.setVisibility(View.GONE);
            synchronized (mCamSetting) {
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "updateFocusIndicator() - AUTOFOCUS " + mStatus + " mIsFocused: " + mIsFocused);

                if (mFocusView == null) {
                    Log.e("MotoCamera", "mFocusView: " + mFocusView);
                    return;
                }

                if ((mStatus > 1)
                        || mCamSetting.isInfiniteFocus() || isPanoramaMode() || mFaceTracking
                        || (mController != null && mController.isAdjusting()) || isMultishotMode()) {
                    mFocusView.setVisibility(View.INVISIBLE);
                } else {
                    if (mCamSetting.isFaceTrackingOn() || mCamSetting.getCurrentCameraMode() == 3) {
                        if (mFaceTracker == null) {
                            Log.e("MotoCamera", "mFaceTracker: " + mFaceTracker);
                            return;
                        }
                        final ArrayList<Rect> foundFaces = getFaceDetectAreas();
                        Log.i("MotoCamera", "FACE_TRACK mode getting faces:");
                        if (foundFaces != null) {
                           mFaceTracker.setFocusAreas(foundFaces);
                           mFaceTracker.updateFocusAreas(mIsFocused);
                           // The plain indicator is hidden only when faces were returned. With a
                           // null face list it keeps its previous visibility.
                           mFocusView.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        // Both drawables are loaded once on first use and then reused on later
                        // updates.
                        if (mIsFocused) {
                            if (mFocusd == null)
                                mFocusd = getResources().getDrawable(
                                        R.drawable.ic_focus_indicator_active);
                            mFocusView.setImageDrawable(mFocusd);
                        } else {
                            if (mFocus == null) {
                                mFocus = getResources().getDrawable(
                                        R.drawable.ic_focus_indicator_normal);
                            }
                            mFocusView.setImageDrawable(mFocus);
                        }
                        mFocusView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "updateFocusIndicator() - FIXED FOCUS");
            if (mFocusView != null) {
                mFocusView.setVisibility(View.GONE);
            }
            if (mDrawFocusView != null) {
                mDrawFocusView.setVisibility(View.GONE);
            }
            if (mDrawCAFocusView != null) {
                mDrawCAFocusView.setVisibility(View.GONE);
            }
        }

        
        if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "updateFocusIndicator() - Exit");

    }

    private void checkAndSnap(int pressKeyCode) {
        if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "checkAndSnap() - Enter");

        // In mode 5, a press while status is 1 starts the countdown instead of capturing. Once
        // startAutoTimer has moved status away from 1, later presses fall through to the normal
        // focus-and-snap path.
        if (mCamSetting.getCurrentCameraMode() == 5
                && mStatus == 1) {
            //Shutter Pressed while timer is on
            startAutoTimer();
        } else {
            mKpiS2STimer = System.currentTimeMillis();
            if (mFocusValue == 0) {
                if (mFocusState == 1)
                    mIsFocused = false;
                mIsFocusFail = false;
            }
            if (!mIsFocused && !mIsFocusFail
                    && mPreviewing
                    && !isPanoramaMode() && !isMultishotMode()
                    && (mCamSetting.isAutoFocusSupported())
                    && !(mFocusValue == 0 && mIsFocused)
                    && mFocusValue != 3) {

                if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "checkAndSnap() - autofocus if not already ongoing");
                // Only the center and camera keys start focus-then-capture here. Any other key
                // code in this unfocused state neither focuses nor snaps.
                if (pressKeyCode == KeyEvent.KEYCODE_DPAD_CENTER || pressKeyCode == KeyEvent.KEYCODE_CAMERA) {
                    // While the focus button is held, a focus is already pending, so the press
                    // only sets mCaptureOnFocus and leaves the capture to the focus result.
                    if (mIsFocusButtonPressed && (mFocusValue != 0)) {
                        mCaptureOnFocus = true;
                    } else {
                        if (mPreviewing) {
                            mCaptureOnFocus = true;
                            autoFocus();
                        }
                    }
                }
            } else {
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "checkAndSnap() - mIsFocused: " + mIsFocused + "mIsFocusFail: " + mIsFocusFail
                    + "mPreviewing: " + mPreviewing + "mCamSetting.isAutoFocusSupported()" + mCamSetting.isAutoFocusSupported());
                 // This branch captures at once. It is reached when focus is already locked or has
                 // failed, when preview is not running, in panorama or multishot, or when
                 // autofocus is unsupported.
                 if (mImageCapture!= null) {
                    mImageCapture.onSnap();
                 }
            }

            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamera", "checkAndSnap() - Exit");
        }
    }

    private void startAutoTimer() {
        // Status 7 is above 1, so updateFocusIndicator hides the focus views while the timer runs,
        // and a second press no longer matches the mode-5 check in checkAndSnap.
        mStatus = 7;
        mAutoTimerCount = 1;
        mHandler.sendEmptyMessageDelayed(80, 1000L);
        mController.hideCaptureCluster();
        // The digit image index is getCurrentAutoTimer() - 1 into a 10-entry array, so the setting
        // must be 1 to 10; 0 or anything above 10 throws ArrayIndexOutOfBoundsException.
        mAutotimerCountImg.setImageResource(ResAutoTimerDigitImg[mCamSetting.getCurrentAutoTimer() - 1]);
        mAutotimerCountImg.setVisibility(View.VISIBLE);
        if (mAudioMgr.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE
                && mAudioMgr.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            mSoundPool.play(autoTimerSoundId, 1, 1, 0, 0, 1);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("MotoCamera", "onLowMemory() Called!");
    }

    private CameraUtility mCamUtil = null;

    public boolean isPostCaptureAnimationEnabled()
    {
        return false;
    }

    private void toggleCamera() {
        mIsFocusing = false;
        synchronized (mCamSetting) {
            // Teardown order matters: stop preview, cancel any panorama capture in progress
            // (status 2), disable the current mode, reset it to 0, and only then close the camera.
            stopPreview();
            if (isPanoramaMode() && (mStatus == 2)) {
                mHandler.removeMessages(20);
                // Cancel PanoramaCapture
                cancelPanoramaCapture();
            }
            disableCurrentMode(mCamSetting.getCurrentCameraMode());
            mCamSetting.setCurrentMode(0);
            closeCamera();
            if (mCamSetting.toggleCamSetting()) {
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "Camera settings toggled");

                startPreview();
                setupFocusViews();
                // startPreview is expected to open the new camera. If no device exists afterwards,
                // message 56 is sent and the remaining UI setup is skipped.
                if (mCameraDevice == null) {
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "toggleCamera() - startPreview failed, just return");
                    mHandler.sendEmptyMessage(56);
                    return;
                }
                // The intent filter is registered only once. mDidRegister guards against a second
                // registration on every switch.
                if (!mDidRegister)
                    installIntentFilter();

                if (mFocusToneGenerator == null)
                    initializeFocusTone();

                updateFocusIndicator();
                checkStorage();
                mController.updateController();
                mController.showRightSet();
                mController.showTopStatusSet();
                mController.showCameraCaptureControl(true);
                mController.setDialogStatus(0);
                mController.updateSwitchCameraUI(mCamSetting.isBackCamera());
            }
        }
    }

    public void updateEffects() {
        int colorEffect = mCamSetting.getCurrentEffect();
        if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "updateEffects() - ColorEffect is " + colorEffect);

        // Only indexes below the list size are applied; larger ones are ignored. The value is
        // written only when it differs. This changes mParameters alone; nothing here sends them to
        // the camera.
        if (colorEffect < mCamSetting.getSupportEffectsValues().size()) {
            if (!(mCamSetting.getSupportEffectsValues().get(colorEffect).equals(mParameters.getColorEffect()))) {
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "updateEffects() - ColorEffect is sent to engine");
                mParameters.setColorEffect(mCamSetting.getSupportEffectsValues().get(colorEffect));
            }
        }
    }
}
