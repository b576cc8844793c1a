package com.motorola.Camera;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CAFocusView;
import com.motorola.Camera.View.Control.OnScreenController;
import com.motorola.Camera.View.FaceTrackingView;
import com.motorola.Camera.View.FocusView;
import com.motorola.Camera.View.PanoramaIndicatorView;
import com.motorola.android.camera.Panorama;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, SensorEventListener
{
    public OnScreenController mController = null; /* control the on screen icons and perform the corresponding actions*/

    private FocusView mDrawFocusView;//indicate focus status, including focusing, success and fail.
    private CAFocusView mDrawCAFocusView;
    private FaceTrackingView mFaceTracker;  /* Face Tracker */
    public int mPicturesRemaining;
    public int prevFlash = 0; /* prevFlash holds the previous flash setting, restored when leaving a mode that turns the flash off */

    public static ArrayList<Uri> mMultishotUriList= new ArrayList<Uri>();     /* Stores MultiShot Uri list */
    private boolean mIsSpeakerOn;                 /* Whether Speaker is ON */
    
    private MediaPlayer mPanBeepSound;

    private Drawable mBlackoutBackground;
    private CommonCamSetting mCamSetting;
    private android.hardware.Camera mCameraDevice;
    private ImageView mFocusView;
    public boolean mPausing;
    public boolean mPreviewing;
    private int mFocusValue = 0;
    private int mFocusState = 0;
    private boolean mIsFocusing = false;
    private boolean mIsFocused = false;
    private boolean mIsFocusButtonPressed = false;
    private boolean mIsFocusFail = false;
    private SurfaceHolder mSurfaceHolder = null;
    private Handler mHandler = new MainHandler();
    private android.hardware.Camera.Parameters mParameters = null;
    private Panorama mPanoramaObj = null;
    private Panorama.Parameters mParameters_pan = null;
    private boolean mIsStitching = false;
    private AudioManager mAudioMgr = null;
    private CameraUtility mCamUtil = null;
    private ImageView mBlackout = null;
    private PanoramaIndicatorView mPanoramaIndicator = null;
    private boolean mFaceTracking = false;
    private int mPanoramaMaxShot = 0;
    private int mPanoramaShotTaken = 0;
    private ProgressBar mStitchingProgress = null;
    private TextView mStitchingMsgText = null;
    private AssetFileDescriptor mPanBeepAFD = null;
    private List<android.hardware.Camera.Size> mSupportedPictureSizes = null;

    /**
     * Forwards panorama engine errors to the main handler as message 101, with the error code in
     * arg1. Errors arriving after the mode has been left are dropped.
     */
    private final class PanoramaErrorCallback implements Panorama.ErrorCallback
    {
        public void onError(int error, Panorama pan)
        {
            if (isPanoramaMode())
            {
                // Only codes below 100 are reported; 100 and above are ignored.
                if (error < 100)
                {
                    if (CameraGlobalType.cameraDebug)
                    {
                        Log.d("MotoCamera", "PanoramaErrorCallback, error : " + error);
                    }

                    Message msg = mHandler.obtainMessage(101, error, 0);
                    mHandler.sendMessage(msg);
                }
                else //sub error codes from 100 on are not used here, do nothing.
                {
                    return;
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "surfaceDestroyed() - Enter");
        }

        // SurfaceView stops Preview here.
        stopPreview();
        // Cleared after the preview stops, so nothing later uses a destroyed surface.
        mSurfaceHolder = null;

        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "surfaceDestroyed() - Exit");
        }
    }

    /* Stops currently running preview. */
    private void stopPreview()
    {
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "stopPreview() - Enter");
        }

        // mPreviewing is cleared even without a device, so a second call does nothing further.
        if (mCameraDevice != null && mPreviewing == true) {
            if (CameraGlobalType.cameraDebug)
            {
                Log.d("MotoCamera", "stopPreview() - we are previewing and need to stop, call cameradevice.stopPreview()");
            }
            mCameraDevice.stopPreview();
        }
        mPreviewing = false;

        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "stopPreview() - Exit");
        }
    }

    /* Resumes the Preview using startPreview() */
    private void restartPreview()
    {
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "restartPreview() - Enter");
        }

        startPreview();

        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "restartPreview() - Exit");
        }
    }

    /**
     * Tear-down order: release the panorama engine and reconnect the device it was built on,
     * switch off face detection, drop callbacks, stop preview, then release. A failed reconnect is
     * only logged and closing continues.
     */
    private void closeCamera()
    {
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "closeCamera() - Enter");
        }

        if (mPanoramaObj != null)
        {
            mPanoramaObj.setErrorCallback(null);
            mPanoramaObj.release();
            if (mCameraDevice != null)
            {
                try
                {
                    // Panorama.init takes this device, so the device is reconnected once the
                    // engine is released.
                    mCameraDevice.reconnect();
                }
                catch (IOException e)
                {
                    Log.e("MotoCamera", "closeCamera : reconnect failed");
                }
            }
        }
        mPanoramaObj = null;
        mParameters_pan = null;

        if (mCameraDevice != null)
        {
            // Mode 3 or face tracking is the only case where face detection was switched on, so
            // only then are its parameters removed.
            if (mCamSetting.getCurrentCameraMode() == 3 || mCamSetting.isFaceTrackingOn())
            {
                mCameraDevice.setFaceDetectCallback(null);
                //disable FD api
                mParameters.set("face-track-mode", "off");
                mParameters.remove("face-detect-areas");
                mParameters.remove("mot-face-detect-areas");
                mCameraDevice.setCustomParameters(mParameters);
            }
            mCameraDevice.setContAfCallback(null);
            unregisterAccelerometer();
            Log.v("MotoCamera", "closeCamera - mCameraDevice.stopPreview");
            if (mPreviewing)
            {
                mCameraDevice.stopPreview();
            }
            Log.v("MotoCamera", "closeCamera - mCameraDevice.stopPreview returned");
            mCameraDevice.setErrorCallback(null);
            if (mCamSetting.isZoomSupported())
            {
                mCameraDevice.setZoomChangeListener(null);
            }
            mCameraDevice.release();
            // Device and focus flags are reset together so a later open starts with no stale focus
            // state.
            mCameraDevice = null;
            mPreviewing = false;
            mIsFocused = false;
            mIsFocusing = false;
            mIsFocusFail = false;
            mIsFocusButtonPressed = false;
        }

        // Zoom is reset even when no device was open.
        resetZoom();

        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "closeCamera() - Exit");
        }
    }


    //Enable Single Shot Mode
    private void enableSingleShot()
    {
        /* Leave the current mode first */
        disableCurrentMode(mCamSetting.getCurrentCameraMode());

        mCamSetting.setCurrentMode(0);
        if (mCamSetting.getFlashModes() != null)
        {
            mCamSetting.setCurrentFlash(prevFlash); /* Enable Flash from the previous */
            mCamUtil.setFlash(mParameters);
        }

        mController.updateController();

        mHandler.sendEmptyMessage(51);
        restartPreview();

        mController.showCameraCaptureControl(true);
        mController.showTopStatusSet();
        updateRemainCount();
    }
    private void enableHDR()
    {
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "enableHDR() - Enter");
        }
        disableCurrentMode(mCamSetting.getCurrentCameraMode());
        mCamSetting.setCurrentMode(4);
        if (mCamSetting.getFlashModes() != null)
        {
            mCamSetting.setCurrentFlash(prevFlash); /* Enable Flash from the previous */
            mCamUtil.setFlash(mParameters);
        }

        mController.updateController();
        restartPreview();

        mController.showCameraCaptureControl(true);
        mController.showTopStatusSet();
        updateRemainCount();
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "enableHDR() - Exit");
        }
    }

    private void enableMultiShot()
    {
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "enableMultiShot() - Enter");
        }

        // Mode, flash and prevFlash change together under the settings lock.
        synchronized(mCamSetting)
        {
            // prevFlash is saved only when leaving single shot. Moving from panorama to multishot
            // keeps the earlier value instead of the forced 0.
            if (mCamSetting.getCurrentCameraMode() == 0)
            {
                prevFlash = mCamSetting.getCurrentFlash();
            }
            disableCurrentMode(mCamSetting.getCurrentCameraMode());
            disableFaceTracking();

            mCamSetting.setCurrentMode(2);
            if (mCamSetting.getFlashModes() != null)
            {
                // Multishot always runs with flash setting 0; single shot and HDR restore
                // prevFlash.
                mCamSetting.setCurrentFlash(0);
                mCamUtil.setFlash(mParameters);
            }
        }

        mController.updateController();
        mController.showCameraCaptureControl(true);
        mController.showTopStatusSet();
        updateRemainCount();
        // Fewer than 6 pictures left raises the storage warning, but the mode is still entered.
        if (mPicturesRemaining < 6)
        {
            showStorageToast();
        }
        // The URI list is static, so it is shared by every instance and emptied on each entry.
        mMultishotUriList.clear();
        mMultishotUriList.trimToSize();

        restartPreview();
        updateFocusIndicator();

        if(CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "enableMultiShot() - Exit");
        }
    }

    private void enableFaceTracking()
    {
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "enableFaceTracking() - Enter");
        }

        mFaceTracking = true;
        mFaceTracker.setVisibility(View.VISIBLE);
        mFaceTracker.updateFocusAreas(mIsFocused);
        if (mCamSetting.isDynamicFocusSupported())
        {
            mDrawFocusView.setVisibility(View.GONE);
            mDrawCAFocusView.setVisibility(View.GONE);
        }
        else if (mCamSetting.isAutoFocusSupported())
        {
            mFocusView.setVisibility(View.INVISIBLE);
        }
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "enableFaceTracking() - Exit");
        }
    }

    private void enableAutoTimerCapture(int item)
    {
        mController.onAutoTimerItemSelected();
        mCamSetting.setCurrentAutoTimer(item);

        // Mode 5 is already active, so only the controls are refreshed.
        if (mCamSetting.getCurrentCameraMode() == 5) //2nd selection or higher selections
        {
            mController.updateController();
        }
        else if (mCamSetting.getCurrentCameraMode() != 0) //modes other than SingleShot
        {
            disableCurrentMode(mCamSetting.getCurrentCameraMode());
            mCamSetting.setCurrentMode(5);
            mController.updateController();
            restartPreview();
            mController.showCameraCaptureControl(true);
            updateRemainCount();
        }
        else
        {
            mCamSetting.setCurrentMode(5);
            mController.updateController();
        }
    }

    private void disablePanorama()
    {

        // The engine is released before the device is reconnected, as in closeCamera.
        if (mPanoramaObj != null)
        {
            mPanoramaObj.setErrorCallback(null);
            mPanoramaObj.release();
        }
        mPanoramaObj = null;
        mParameters_pan = null;

        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "disablePanorama() - Enter");
        }

        /* Restore face tracking if it is switched on */
        if (mCamSetting.isFaceTrackingOn() && CameraGlobalType.camPremium)
        {
            enableFaceTracking();
        }
        mHandler.sendEmptyMessage(37);

        try
        {
            /* Reconnect the camera after the panorama engine has been released */
            mCameraDevice.reconnect();
        }
        catch (Exception e)
        {
            Log.e("MotoCamera", "disablePanorama : reconnect failed");
            closeCamera();
        }

        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "disablePanorama() - Exit");
        }
    }

    private void disableFaceTracking()
    {
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "disableFaceTracking() - Enter");
        }

        // A queued message 103 is dropped so none is handled after tracking is off.
        mHandler.removeMessages(103);
        mFaceTracking = false;
        /* Hide the Face tracking indicator */
        mFaceTracker.setVisibility(View.INVISIBLE);

        /* Show the focus view that matches the current focus mode */
        if (mCamSetting.isDynamicFocusSupported())
        {
            // Focus value 3 hides both focus views. Value 1, or value 0 with state 1, shows
            // FocusView; anything else shows the CA view.
            if (mFocusValue == 3)
            {
                mDrawFocusView.setVisibility(View.GONE);
                mDrawCAFocusView.setVisibility(View.GONE);
            }
            else if (mFocusValue == 1 || (mFocusValue == 0 && mFocusState == 1))
            {
                mDrawFocusView.setVisibility(View.VISIBLE);
                mDrawCAFocusView.setVisibility(View.GONE);
            }
            else
            {
                mDrawCAFocusView.setVisibility(View.VISIBLE);
                mDrawFocusView.setVisibility(View.GONE);
            }
        }
        else if (mCamSetting.isAutoFocusSupported())
        {
            if (mFocusValue == 3)
            {
                mFocusView.setVisibility(View.GONE);
            }
            else
            {
                mFocusView.setVisibility(View.VISIBLE);
            }
        }

        // mController may still be null here, so it is checked before use.
        if(mCamSetting.getCurrentCameraMode() == 0 && mController != null && CameraGlobalType.camPremium)
        {
            mController.updateController();
        }

        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "disableFaceTracking() - Exit");
        }
    }

    private void enablePanorama(boolean setMode)
    {
        // Read into a shared static on every call, so the engine type follows the current resource
        // value.
        CameraGlobalType.PANORAMA_TYPE_SWEEP = getResources().getBoolean(R.bool.MOTOCAMSETTING_PANORAMA_TYPE_SWEEP);

        if (mCameraDevice != null)
        {
            synchronized(mCamSetting)
            {
                // Service mode returns before any engine is created.
                if (mCamSetting.isInServiceMode())
                {
                    if(CameraGlobalType.cameraDebug)
                    {
                        Log.d("MotoCamera", "enablePanorama() - Service Mode; Panorama unavailable");
                    }
                    return;
                }


                // The engine is created once and reused while mPanoramaObj is kept, so repeated
                // calls keep the first engine type.
                if (mPanoramaObj == null)
                {
                    if(!CameraGlobalType.PANORAMA_TYPE_SWEEP)
                    {
                        mPanoramaObj = Panorama.init(mCameraDevice);
                    }
                    else
                    {
                        mPanoramaObj = Panorama.init(mCameraDevice, "sweep");
                    }
                    mParameters_pan = mPanoramaObj.getParameters();
                    mPanoramaObj.setErrorCallback(new PanoramaErrorCallback());
                }
                if(CameraGlobalType.cameraDebug)
                {
                    Log.d("MotoCamera", "enablePanorama() - Enter ; mParameters_pan is "+ mParameters_pan);
                }

                // The previous mode is left only on first entry, so re-entering panorama does not
                // overwrite prevFlash.
                if (isPanoramaMode() == false && CameraGlobalType.camPremium)
                {
                    if (mCamSetting.getCurrentCameraMode() == 0)
                    {
                        prevFlash = mCamSetting.getCurrentFlash();
                    }
                    disableCurrentMode(mCamSetting.getCurrentCameraMode());
                    disableFaceTracking();
                }

                if (mCamSetting.getZoomNum() != 0)
                {
                    if (CameraGlobalType.cameraDebug)
                    {
                        Log.d("MotoCamera", "enablePanorama() - Reset zoom since entering panoramic mode");
                    }
                    // Zoom is reset first, and the value read back after the reset is pushed to
                    // the device.
                    resetZoom();
                    if (mParameters != null && mCameraDevice != null)
                    {
                        mParameters.setZoom(mCamSetting.getZoomNum());
                        mCameraDevice.setCustomParameters(mParameters);
                    }
                }


                /* Enable Panoramic mode */
                mCamSetting.setCurrentMode(1);
                if (mCamSetting.getFlashModes() != null)
                {
                    mCamSetting.setCurrentFlash(0);
                    mCamUtil.setFlash(mParameters);
                }

                mController.updateController();

                String stitchMode = "auto-detection";
                CameraGlobalTools.calculatePicturesRemaining(mCamSetting.getPanoramaResolutionValue(), true);
                int remainCount = mParameters_pan.getMaxShotNumber();

                if (remainCount > mParameters_pan.getMaxShotNumber())
                {
                    remainCount = mParameters_pan.getMaxShotNumber();
                }

                mPanoramaMaxShot = remainCount;
                mPanoramaShotTaken = 0;

                try
                {
                    mPanBeepSound = new MediaPlayer();
                    if (null != mPanBeepSound)
                    {
                        mPanBeepAFD = getResources().openRawResourceFd(R.raw.pan_beep);
                        mPanBeepSound.setDataSource(mPanBeepAFD.getFileDescriptor(), mPanBeepAFD.getStartOffset(),
                                mPanBeepAFD.getLength());
                        mPanBeepSound.setAudioStreamType(7);
                        mPanBeepSound.prepare();
                        // Plays on stream 7. When playback ends, solo and speakerphone are
                        // restored once, and mAudioMgr is cleared so later completions do nothing.
                        mPanBeepSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {

                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                if (mAudioMgr != null)
                                {
                                    mAudioMgr.setStreamSolo(7, false);
                                    mAudioMgr.setSpeakerphoneOn(mIsSpeakerOn);
                                    mAudioMgr = null;
                                }
                            }
                        });
                    }
                } catch (IOException e)
                {
                    Log.e("MotoCamera", "enablePanorama() - failed to load audio for pan beep");
                }

                // With no shot possible the mode falls back to single shot, which first leaves
                // panorama through disableCurrentMode.
                if (remainCount < 1 )
                {
                    showStorageToast();
                    /* If there is no memory for minimal, disable Panorama mode */
                    enableSingleShot();
                }
                else
                {

                    //Extract device supported resolution from build.prop
                    String panRes = SystemProperties.get("ro.media.panorama.defres");
                    String[] temp;
                    String pictureSize = "2048x1536";
                    // The property must be WIDTHxHEIGHT in decimal digits, or parseInt or temp[1]
                    // throws. It is used only if non-empty, not the default, and equal in width
                    // and height to a supported picture size. For example, 3264x2448 is taken only
                    // if that size is listed; otherwise 2048x1536 stays.
                    if ((panRes != null) && (panRes.length() > 0) && (panRes.compareTo("2048x1536") != 0))
                    {
                        temp = panRes.split("x"); //parsing
                        for (int i = mSupportedPictureSizes.size() - 1; i >= 0; i--)
                        {
                            if (mSupportedPictureSizes.get(i).width == Integer.parseInt(temp[0]))
                            {
                                if (mSupportedPictureSizes.get(i).height == Integer.parseInt(temp[1]))
                                {
                                    pictureSize = panRes;
                                }
                            }
                        }
                    }
                    mCamSetting.setMaxPanResDimension(pictureSize);
                    mCamSetting.setCurrentPanResDimension(pictureSize); //initial value

                    // temp now holds the chosen picture size. The sweep branch replaces it with
                    // the frame size.
                    temp = pictureSize.split("x");
                    updateRemainCount();

                    if (CameraGlobalType.cameraDebug)
                    {
                        Log.d("MotoCamera", "enablePanorama, stitchMode is "+ stitchMode+", maxShotNum: "+mPanoramaMaxShot);
                    }

                    mParameters_pan.setPanoramaMode(stitchMode);
                    mParameters_pan.setShotNumber(mPanoramaMaxShot);

                    if (!CameraGlobalType.PANORAMA_TYPE_SWEEP)
                    {

                        mParameters_pan.setPanoramaResolution(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
                    }
                    else
                    {
                        String panVFRes = SystemProperties.get("ro.media.panorama.frameres");
                        // The frame property is used unless it is empty or already 1280x720. It
                        // must also be WIDTHxHEIGHT, or parsing throws.
                        if((panVFRes != null) && (panVFRes.length() > 0) && (panVFRes.compareTo("1280x720") != 0))
                        {
                            temp = panVFRes.split("x");
                            mParameters_pan.setPanoramaResolution(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
                        }
                        else
                        {
                            temp = "1280x720".split("x");
                            mParameters_pan.setPanoramaResolution(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
                        }
                    }
                    // Applies whatever temp holds last: the picture size, or the frame size in
                    // sweep.
                    mParameters_pan.setPanoramaResolution(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
                    try
                    {
                        // On failure the mode falls back to single shot and returns before the
                        // capture controls and message 36.
                        mPanoramaObj.setParameters(mParameters_pan);
                    }
                    catch(Exception e)
                    {
                        Log.e("MotoCamera", "enterPanoramaMode() - failed to set panoramic parameters");
                        showToast(getString(R.string.toast_PanoramaMemoryError));
                        enableSingleShot();
                        return;
                    }

                    mController.showCameraCaptureControl(true);
                    mController.showTopStatusSet();
                    // Message 36 carries the maximum shot count in arg1.
                    Message msg = mHandler.obtainMessage(36, mPanoramaMaxShot, 0);
                    mHandler.sendMessage(msg);
                    // The preview is restarted only when the caller asks for it.
                    if (setMode)
                    {
                        restartPreview();
                        updateFocusIndicator();
                    }
                }
            }


            if (CameraGlobalType.cameraDebug)
            {
                Log.d("MotoCamera", "enablePanorama() - Exit");
            }
        }    //End of if mCameraDevice
    }

    /**
     * Cancels without stitching. Unlike stopPanoramaCapture, the preview is not stopped and no
     * timeout is started.
     */
    private void cancelPanoramaCapture()
    {
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "cancelPanoramaCapture() - Enter");
        }

        mController.updatePanoramaCaptureStatus(false);
        if(mPanoramaObj != null)
        {
            mPanoramaObj.cancelCapture();
        }
        mController.setRecordButton(false);
        mIsStitching = false;
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "cancelPanoramaCapture() - Exit");
        }
    }

    /**
     * Ends capture and starts stitching. The preview stops first, then a timeout is armed, then
     * the engine is told to stop.
     */
    private void stopPanoramaCapture()
    {
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "stopPanoramaCapture() - Enter");
        }

        mController.updatePanoramaCaptureStatus(false);
        stopPreview();

        // No timeout and no overlay while pausing, though mIsStitching is still set.
        if (!mPausing)
        {
            if (CameraGlobalType.cameraDebug)
            {
                Log.d("MotoCamera", "start timeout timer for PANORAMA_PICTURE_CALLBACK");
            }
            // Message 20 fires after 60000 ms (60 s) if not removed first. It is queued before
            // stopCapture is called.
            mHandler.sendEmptyMessageDelayed(20, 60000L);
        }
        if(mPanoramaObj != null)
        {
            mPanoramaObj.stopCapture();
        }
        // Marks every shot as taken, so the count shows complete.
        mPanoramaShotTaken = mPanoramaMaxShot;
        mPanoramaIndicator.reset();
        mPanoramaIndicator.setVisibility(View.INVISIBLE);
        mController.hideControllerPanel(false);
        mController.changeCaptureResource(0);
        if (!mPausing)
        {
            try
            {
                // The gray background is loaded once and cached. After OutOfMemoryError it stays
                // null, and the overlay is shown with no background.
                if (mBlackoutBackground == null) {
                    mBlackoutBackground = getResources().getDrawable(R.drawable.viewfinder_gray_background);
                }
            }
            catch (OutOfMemoryError ex)
            {
                mBlackoutBackground = null;
                ex.printStackTrace();
            }
            mBlackout.setBackgroundDrawable(mBlackoutBackground);
            mBlackout.setVisibility(View.VISIBLE);
            mStitchingProgress.setVisibility(View.VISIBLE);
            mStitchingMsgText.setVisibility(View.VISIBLE);
        }
        mIsStitching = true;
        if (CameraGlobalType.cameraDebug)
        {
            Log.d("MotoCamera", "stopPanoramaCapture() - Exit");
        }
    }
}
