package com.motorola.Camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CameraView;
import com.motorola.android.provider.MotorolaSettings;

import java.io.File;
import java.util.List;

public class CamcorderActivity 
        extends Activity
        implements View.OnClickListener,
        SurfaceHolder.Callback,
        MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener
{

    private Handler mHandler = new MainHandler();

    private final MotoCameraOnZoomChangeListener mZoomChangeListener = new MotoCameraOnZoomChangeListener();

    // Recording time related member data
    private int mTimeLimitMs = 0;

    /**
     * The size limit in bytes used to derive mTimeLimitMs.
     */
    private long mFilesize;
    private int maxMMSSize;

    /**
     * This profile is shared by all instances of the activity.
     */
    private static final MotoCamcorderProfile mMotoCamcorderProfile = new MotoCamcorderProfile();

    private boolean mPreviewing = false;

    SurfaceHolder mSurfaceHolder = null;

    CameraView mVideoPreview;

    /**
     * Set while the camcorder profile cannot be read and the 320x240 fallback table is in use.
     */
    public boolean mFailSafe = false;

    // Camera config setting
    private CommonCamSetting mCamSetting;

    private android.hardware.Camera mCameraDevice;
    private android.hardware.Camera.Parameters mParameters;
    private ContentResolver mContentResolver;
    private ContentValues mCurrentVideoValues;
    private boolean mIsVideoCaptureIntent;
    private String mLastValidFileName;
    private Integer mLastValidMediaID;
    private Uri mLastValidUri;
    private LocUtility mLocUtil;

    /**
     * Handles errors reported by the camera device. A dead media server or an unknown error ends
     * the activity. Other error codes are ignored.
     */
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

    /**
     * Opens the camera for the current facing if needed, applies the parameters and starts the
     * preview. When opening or starting fails, it posts a message to mHandler and returns with the
     * camera closed.
     */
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
                mHandler.sendEmptyMessage(56);
                return;
            }

        }
        // A running preview is stopped before it is reconfigured. The device is locked around the
        // call and unlocked again afterwards.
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

            // The error callback is installed each time the preview starts. closeCamera() clears
            // it again.
            mCameraDevice.setErrorCallback(new MotoCameraErrorCallback());

            if (mCamSetting.isZoomSupported())
            {
                // Setup the zoom capabilities
                mCameraDevice.setZoomChangeListener(mZoomChangeListener);
            }

            setPreviewDisplay(mSurfaceHolder);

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

            // This is applied to a freshly read parameter set after setCameraParameters(), so it
            // is the last change before startPreview().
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
                // The parameters must be read before closeCamera(), because closeCamera() releases
                // the device and sets mCameraDevice to null.
                mParameters = mCameraDevice.getCustomParameters();
                String sdmStatus = mParameters.get("mot-camera-sdm-disabled");

                closeCamera();

                if (sdmStatus != null && sdmStatus.equals("true"))
                {
                    Log.e("MotoCamcorder", "startPreview() - sdm enabled");
                    mHandler.sendEmptyMessage(62);
                }
                else
                {
                    mHandler.sendEmptyMessage(56);
                }
                return;

            }
        }

        // unlock() hands the camera to the media process so a MediaRecorder can use it. It only
        // happens once a surface holder exists; otherwise the camera stays locked to this
        // activity.
        if (mSurfaceHolder != null)
        {
            mCameraDevice.unlock();
        }

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "startPreview() - Exit");
    }

    /**
     * If setting the display fails, the camera is closed and message 56 is posted.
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
            mHandler.sendEmptyMessage(56);
            return;
        }

        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "setPreviewDisplay() - Exit");
    }

    /**
     * Builds the video parameter set from mCamSetting and the camcorder profile. It also computes
     * the recording limits for capture intents and mode 8.
     */
    private void setCameraParameters()
    {
        if (CameraGlobalType.cameraDebug)
            Log.d("MotoCamcorder", "setCameraParameters() - Enter");

        int currentVideoMode = mCamSetting.getCurrentCameraMode();

        mParameters = mCameraDevice.getCustomParameters();

        // All reads and writes of mCamSetting in this block hold its lock. The front-camera
        // readout setting and the final push happen outside it.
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
            // Capabilities are read from the HAL once per camera facing. They are read again only
            // if a flag is set or the maximum picture resolution is still unknown.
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
                // The message is sent only on the first failure in a row. mFailSafe stays true
                // until a later profile read succeeds and resets it.
                if (mFailSafe == false)
                {
                    mHandler.sendEmptyMessage(112);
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

                // The profile is static, so this default table applies to every instance of the
                // activity, not just this one.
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

            // Modes 10 and 8 always record at 320x240, whatever resolution is stored.
            if (mCamSetting.getCurrentCameraMode() == 10)
            {
                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamcorder", "setCameraParameters() - setting our resolution to 320x240");
                mVideoPreview.setAspectRatio(320, 240);
                mParameters.setPreviewSize(320, 240);
                mParameters.set("video-size", "320x240");
                mCamSetting.setCurrentVideoRes("320x240");
            }
            else if (mCamSetting.getCurrentCameraMode() == 8)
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
                // With no stored resolution, the first entry of the supported preview size list is
                // used.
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
                // The internal resolution name is turned into a "WxH" string. Width and height are
                // parsed from the two parts.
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
                if (mIsVideoCaptureIntent && "QVGA".equals(resolution) || currentVideoMode == 8)
                {
                    tempvidRes = "MMS";
                }
                if (mCamSetting.isAudioMuted() || currentVideoMode == 10
                        || currentVideoMode == 9)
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

            // A recording time limit is computed only for capture intents and mode 8. It is
            // derived from the bitrates chosen above, and an audio bitrate of 0 gives a longer
            // limit.
            if (mIsVideoCaptureIntent || currentVideoMode == 8)
            {
                calculateServiceModeTimeandSize(mAudioBitRate, mVideoBitRate);
            }

            mParameters.setWhiteBalance("auto");

            //ISO Setting
            if (CameraGlobalType.SHOW_ISO_SETTING == true)
            {
                mParameters.set("mot-picture-iso", mCamSetting.getCurrentIsoValue());
            }

            // Exposure is set only when the device reports a range other than 0 to 0.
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
                        // The scene index is bounds-checked against sceneSettingV. The mode is set
                        // only when it differs from the current one.
                        if (s < CameraGlobalType.sceneSettingV.length)
                        {
                            if (mParameters.getSceneMode().equals(CameraGlobalType.sceneSettingV[s]) == false)
                                mParameters.setSceneMode(CameraGlobalType.sceneSettingV[s]);
                        }
                    }
                    mCameraDevice.setCustomParameters(mParameters);
                    // The parameters are pushed and then read back, so mParameters holds what the
                    // device accepted. That copy is what the later effect and front-camera changes
                    // build on.
                    android.hardware.Camera.Size s4 = mParameters.getPreviewSize();
                    if (CameraGlobalType.cameraDebug)
                        Log.d("MotoCamcorder", "4 - initializeRecorder() - Setting Video Size to {" + s4.width + ","
                                + s4.height + "}");

                    mParameters = mCameraDevice.getCustomParameters();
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

        // The finished parameter set is sent to the device in one final call.
        mCameraDevice.setCustomParameters(mParameters);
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

        // Shifting right by 3 divides by 8 and turns bits per second into bytes per second. For
        // example, 12200 + 128000 = 140200 bits/s becomes 17525 bytes/s.
        movieSizeBitsPerSecond = movieSizeBitsPerSecond >> 3; // Convert bits/s to
                                                              // bytes/s

        if (mIsVideoCaptureIntent)
        {
            mFilesize = getFileSizeFromIntent();
        }

        if (mCamSetting.getCurrentCameraMode() == 8)
        {
            // In mode 8 this replaces any size taken from the intent. With the default 300 * 1024
            // = 307200, the size is 307200 - 17600 = 289600 bytes.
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
            // Integer division rounds down. For example, 289600 / 17525 = 16.5, which gives 16 s,
            // so mTimeLimitMs is 16000.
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
            // The device is locked before it is released. Callbacks are cleared so none arrive for
            // a released device.
            mCameraDevice.lock();
            mCameraDevice.setErrorCallback(null);
            mCameraDevice.setZoomChangeListener(null);

            // A torch left on is switched off before release.
            if (mCamSetting.isTorchSupported() && mCamSetting.getCurrentFlash() == 1)
            {
                mParameters.set("flash", "off");
                mCameraDevice.setCustomParameters(mParameters);
            }

            mCameraDevice.release();
            mCameraDevice = null;
            // The preview flag and zoom are reset, so the next startPreview() opens the device
            // fresh.
            mPreviewing = false;
            resetZoom();

            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamcorder", "closeCamera() - Exit");
        }
    }

    /**
     * Inserts the last recording into the media store and then schedules tagging by its media id.
     * Each failure logs and returns without inserting.
     */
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
                // A null mLastValidFileName throws a NullPointerException here, and the
                // registration is abandoned.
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

            // Location tags are added only when location is on and a fix is available.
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
                    // The insert URI carries the no_thumb=true query parameter.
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
                            "_id"
                        }, null, null, null);

                // The id is read only if the query returned at least one row.
                if (c != null && c.getCount() > 0 && c.moveToFirst())
                {
                    mLastValidMediaID = c.getInt(0);
                }

                if (c != null)
                {
                    c.close();
                }

                if (mLastValidMediaID != null)
                {
                    // Tag the new video after a short delay
                    Message msg = mHandler.obtainMessage(49, mLastValidMediaID, 0);
                    mHandler.sendMessageDelayed(msg, 1000);
                }
                else
                {
                    if (CameraGlobalType.cameraDebug)
                        Log.e("MotoCamcorder", "registerVideo() - mLastValidMediaID == null, aborting tagging");
                }

                // The values are cleared so the same recording is never inserted twice. A second
                // call without new values only logs.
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

}
