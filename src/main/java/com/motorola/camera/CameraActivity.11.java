package com.motorola.Camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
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
import java.util.ArrayList;

/**
 * Main camera screen. It owns the preview surface and the sensor listener, and it holds the
 * panorama, face-detect, shutter and storage callbacks that drive capture state on the shared
 * handler.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback,
        View.OnClickListener, SensorEventListener {

    private int mFocusValue = 0;

    public ImageCapture mImageCapture = null;

    public long mCaptureStartTime = 0;
    public long mShutterCallbackTime = 0;
    public long mShutterLag = 0;

    private CommonCamSetting mCamSetting;
    public OnScreenController mController = null;

    public boolean mPreviewing;
    public boolean mPausing;

    /**
     * Capture state. Panorama and face callbacks set 1 when the camera is ready again and 3 once a
     * picture is handled. Face updates are acted on only while it is 1 or lower.
     */
    private int mStatus = 1;

    private boolean mIsFocused = false;
    private boolean mCaptureOnFocus = false;
    private ImageView mFocusView;
    private FocusView mDrawFocusView;
    private CAFocusView mDrawCAFocusView;
    private Bitmap mBmpPostView;
    private boolean mMenuOpened = false;
    /**
     * When false, message 2 is never scheduled after a panorama review.
     */
    private boolean mKeepAndRestartPreview = true;
    private View mCaptureProcessingView;
    private Handler mHandler = new MainHandler();
    ArrayList<Rect> mDetectedFaces = null;
    private TextView mPostText;
    private FaceTrackingView mFaceTracker;
    private MediaPlayer mPanBeepSound;
    private boolean mIsSpeakerOn;
    private Bitmap mPanoramaPostView;
    private Panorama mPanoramaObj = null;
    private Panorama.Parameters mParameters_pan = null;

    private UpdateThumbnailRunnable updateThumbnailThread;

    /**
     * Set when the last panorama shot is taken and cleared in onPictureTaken. While it is set,
     * postview frames are dropped.
     */
    private boolean mIsStitching = false;
    private AudioManager mAudioMgr = null;
    private ImageView mBlackout = null;
    private Drawable mBlackoutBackground;
    private PanoramaIndicatorView mPanoramaIndicator = null;
    /**
     * Number of shots that ends a panorama session. Once mPanoramaShotTaken reaches it, stitching
     * starts.
     */
    private int mPanoramaMaxShot = 0;
    /**
     * Counts accepted panorama postviews. It goes back to 0 when the stitched picture arrives.
     */
    private int mPanoramaShotTaken = 0;
    private ProgressBar mStitchingProgress = null;
    private TextView mStitchingMsgText = null;

    private final class PanoramaDirectionInfoCallback implements
            Panorama.CameraDirectionInfoCallback {
        /**
         * Forwards the library's direction code to the indicator unchanged.
         */
        public void onDirectionInfo(int direction, Panorama pan) {
            mPanoramaIndicator.updateDirection(direction);
        }
    }

    private final class PanoramaPictureCallback implements
            Panorama.PictureCallback {
        Location mLocation;

        public PanoramaPictureCallback(Location loc) {
            mLocation = loc;
        }

        /**
         * Receives the stitched panorama. This ends the session, so the counter, the stitching
         * flag and the capture resource are all reset here before anything else.
         */
        public void onPictureTaken(final byte[] jpegData, Panorama pan) {
            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamera", "PanoramaPictureCallback, Enter");
            mPanoramaIndicator.finishCurrentSession();
            // Cancels the message 20 timeout armed after a viewfinder match or at the last shot,
            // so it cannot fire after the picture has arrived.
            mHandler.removeMessages(20);
            mPanoramaShotTaken = 0;
            int capturestage = 0;

            mController.changeCaptureResource(capturestage);
            mIsStitching = false;

            mController.setRecordButton(false);

            // When paused, the image is still saved, but no review UI is built and the camera is
            // released at once.
            if (mPausing) {
                if (jpegData != null) {
                    mImageCapture.storeImage(jpegData, null, mLocation);
                }
                mStatus = 3;
                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamera",
                            "PanoramaPictureCallback, Paused, release camera");
                closeCamera();
                // Stream 7 is unmuted on both paths only when the shutter tone is off. This
                // mirrors the mute for the same setting.
                if (mCamSetting.getShutterToneOn() == false) {
                    if (mAudioMgr == null) {
                        mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    mAudioMgr.setStreamMute(7, false);
                }

            } else {
                if (jpegData != null) {
                    if (CameraGlobalType.cameraDebug)
                        Log.d("MotoCamera",
                                "PanoramaPictureCallback, Valid jpegData");
                    if (mBmpPostView == null) {
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        option.inSampleSize = 4;
                        option.inDither = true;
                        try {
                            mBmpPostView = BitmapFactory.decodeByteArray(
                                    jpegData, 0, jpegData.length, option);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                    mImageCapture.storeImage(jpegData, null, mLocation);

                    // Stops any running thumbnail thread before starting a new one, so only one
                    // thread works on the thumbnail at a time.
                    interruptThumbnailThread();
                    updateThumbnailThread = new UpdateThumbnailRunnable(jpegData);
                    updateThumbnailThread.start();

                    // UI changes run through mHandler, on the thread that created it, and not on
                    // the callback's thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mStatus = 3;

                            mStitchingProgress
                                    .setVisibility(View.INVISIBLE);
                            mStitchingMsgText
                                    .setVisibility(View.INVISIBLE);
                            mPostText.setText(R.string.postTouch);
                            mPanoramaShotTaken = 0;
                            mController
                                    .updatePanoramaCaptureStatus(false);

                            long reviewtime;
                            // The review time setting is in seconds and becomes milliseconds here:
                            // "3" gives 3000. A value that is not a number throws
                            // NumberFormatException. The product is computed as an int before it
                            // is widened to long.
                            reviewtime = Integer.parseInt(mCamSetting
                                    .getReviewTime()) * 1000;

                            if ((mCamSetting.isInServiceMode() == false)
                                    && (reviewtime != 0)) {
                                if (CameraGlobalType.cameraDebug)
                                    Log.d("MotoCamera",
                                            "PanoramaPictureCallback:onPictureTaken:Toast shown");
                                mPostText.setVisibility(View.VISIBLE);
                                mController.showCameraCaptureControl(false);
                                mController.hideLocationTags(false, true);
                                mController.newHideRemainText(false, true);
                            }
                            // Replaces the blackout with the gray background. If loading it runs
                            // out of memory, the background is set to null.
                            if (mBlackout.getVisibility() == View.VISIBLE) {
                                mBlackout.setVisibility(View.INVISIBLE);

                                try {
                                    if (mBlackoutBackground == null) {
                                        mBlackoutBackground = getResources()
                                                .getDrawable(
                                                        R.drawable.viewfinder_gray_background);
                                    }
                                } catch (OutOfMemoryError e) {
                                    mBlackoutBackground = null;
                                    e.printStackTrace();
                                }
                                mBlackout.setBackgroundDrawable(mBlackoutBackground);

                            }
                            // The review image appears only if decoding worked and the review time
                            // is not 0.
                            if (mBmpPostView != null && (reviewtime != 0)) {
                                mBlackout
                                        .setImageBitmap(mBmpPostView);
                                mBlackout
                                        .setVisibility(View.VISIBLE);
                            }

                            if (mKeepAndRestartPreview) {
                                if (CameraGlobalType.cameraDebug)
                                    Log.d("MotoCamera",
                                            "PanoramaPictureCallback:onPictureTaken:ReviewTime:"
                                                    + reviewtime);
                                // With a review time of 0, message 2 is sent with no delay.
                                mHandler.sendEmptyMessageDelayed(
                                        2, reviewtime);

                            }

                            mPanoramaIndicator
                                    .setVisibility(View.INVISIBLE);
                        }
                    });

                } else {
                    // No image came back, so capture controls return straight to the ready state
                    // without any review.
                    mStatus = 1;
                    mController.showCameraCaptureControl(true);
                    mImageCapture.dismissFreezeFrame();
                }
                if (mCamSetting.getShutterToneOn() == false) {
                    if (mAudioMgr == null) {
                        mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    mAudioMgr.setStreamMute(7, false);
                }
            }

        }
    }

    private final class PanoramaViewfinderInfoCallback implements
            Panorama.ViewfinderInfoWithDirCallback {
        public void onViewfinderInfo(int overlapPercent, boolean matched,
                String vfdir, Panorama pan) {

            if (!mPausing) {

                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamera",
                            "PanoramaViewfinderInfoCallback overlapPercent = "
                                    + overlapPercent + "matched = " + matched);
                // A beep and the timeout happen on a match. Before the first shot they also happen
                // on a non-match with 0 overlap, which starts the session.
                if (matched
                        || (!matched && overlapPercent == 0 && mPanoramaShotTaken < 1)) {
                    if (mCamSetting.getShutterToneOn()) {
                        // The audio manager is fetched lazily. The prior speakerphone state is
                        // saved and speaker and solo are forced only on that first fetch. If
                        // mAudioMgr already exists, neither is changed.
                        if (mAudioMgr == null) {
                            mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            mIsSpeakerOn = mAudioMgr.isSpeakerphoneOn();
                            mAudioMgr
                                    .setSpeakerphoneOn(true);
                            mAudioMgr.setStreamSolo(7,
                                    true);
                        }

                        if (mPanBeepSound != null) {
                            try {
                                // Rewinds first so every trigger plays the beep from the start.
                                mPanBeepSound.seekTo(0);
                                mPanBeepSound.start();
                            } catch (Exception ex) {
                                Log.e("MotoCamera",
                                        "PanoramaViewfinderInfoCallback : Failed to play the sound!"
                                                + ex.toString());
                            }
                        }
                    }

                    if (CameraGlobalType.cameraDebug)
                        Log.d("MotoCamera",
                                "clear vf PANORAMA_VF_MATCH_TIMEOUT in PanoramaPostviewCallback");
                    // Cancels the 300000 ms (5 minute) message 44 timer armed by the last accepted
                    // postview.
                    mHandler.removeMessages(44);

                    if (CameraGlobalType.cameraDebug)
                        Log.d("MotoCamera",
                                "PanoramaViewfinderInfoCallback matched start timeout timer for JPEG_PICTURE_CALLBACK");

                    // Only non-sweep panoramas arm the 20000 ms wait for the picture callback.
                    if (!CameraGlobalType.PANORAMA_TYPE_SWEEP) {
                        mHandler.sendEmptyMessageDelayed(
                                20,
                                20000L);
                    }

                }
                // The indicator is updated only on a match or when overlap is positive. vfdir must
                // parse as an int, otherwise NumberFormatException is thrown.
                if (matched || (overlapPercent > 0))
                    mPanoramaIndicator.onViewfinderInfo(overlapPercent,
                            matched, Integer.parseInt(vfdir));
            }
        }
    }

    private final class PanoramaPostviewCallback implements
            Panorama.PostviewCallback {
        public void onPostviewTaken(byte[] data, int resolution, int format,
                Panorama pan) {
            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamera",
                        "clear JPEG_PICTURE_CALLBACK_TIMEOUT in PanoramaPostviewCallback...mPanoramaShotTaken:"
                                + mPanoramaShotTaken);

            if (data != null) {

                // Postviews are ignored while paused or once stitching has started.
                if (mPausing || mIsStitching)
                    return;

                // Counts the shot. When the count is already at or above the maximum, the else
                // branch shows the frame at full size.
                if (mPanoramaShotTaken < mPanoramaMaxShot) {
                    mPanoramaShotTaken++;
                    // The capture resource changes only on the first shot. onPictureTaken sets it
                    // back with 0.
                    if (mPanoramaShotTaken == 1) {
                        mController.changeCaptureResource(mPanoramaShotTaken);
                    }

                    if (CameraGlobalType.cameraDebug)
                        Log.d("MotoCamera",
                                "PanoramaPostviewCallback: start viewfinder match timeout timer for PANORAMA_PICTURE_CALLBACK_TIMEOUT_THRESHOLD");
                    mHandler.sendEmptyMessageDelayed(
                            44,
                            300000L);

                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // An inSampleSize of 8 keeps one pixel in 64, so 1600x1200 decodes to 200x150.
                    option.inSampleSize = 8;
                    option.inDither = true;
                    mPanoramaPostView = BitmapFactory.decodeByteArray(data, 0,
                            data.length, option);
                    if (mPanoramaPostView != null) {
                        int direction = -1;
                        String sDirection = null;
                        mPanoramaIndicator
                                .setVisibility(View.VISIBLE);
                        // The stitch direction is read only at the second shot. Every other shot
                        // passes -1. The mapping is left-right 0, right-left 1, up-down 2, down-up
                        // 3, and any other string 5.
                        if (mPanoramaShotTaken == 2) {
                            mParameters_pan = mPanoramaObj.getParameters();
                            sDirection = mParameters_pan.getPanoramaMode();
                            if (CameraGlobalType.cameraDebug)
                                Log.d("MotoCamera",
                                        "onPostviewTaken current stitch mode = "
                                                + sDirection);
                            if (sDirection != null) {
                                if (sDirection
                                        .equals("left-right")) {
                                    direction = 0;
                                } else if (sDirection
                                        .equals("right-left")) {
                                    direction = 1;
                                } else if (sDirection
                                        .equals("up-down")) {
                                    direction = 2;
                                } else if (sDirection
                                        .equals("down-up")) {
                                    direction = 3;
                                } else {
                                    direction = 5;
                                }
                            }
                        }

                        // The final shot is not passed to the indicator. It shows the "done" text
                        // instead.
                        if (mPanoramaShotTaken < mPanoramaMaxShot) {
                            mPanoramaIndicator.onNewPictureTaken(
                                    direction, mPanoramaShotTaken,
                                    mPanoramaPostView);
                        }

                    } else {
                        // A postview that cannot be decoded is reported as message 100.
                        mHandler.sendEmptyMessage(100);
                    }
                    mBlackout
                            .setVisibility(View.INVISIBLE);

                    // At the last shot, preview stops, stitching starts and message 20 is armed
                    // for 60000 ms as the limit on waiting for the picture.
                    if (mPanoramaShotTaken == mPanoramaMaxShot) {
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera",
                                    "In PanoramaPostviewCallback, all shots done, start stitch");
                        mPanoramaIndicator.setText(getString(R.string.panorama_done));
                        mIsStitching = true;
                        stopPreview();
                        mHandler.sendEmptyMessageDelayed(
                                20,
                                60000L);
                        mController.setCaptureClusterCameraMode(0);
                    }
                } else {

                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // Full resolution. The previous bitmap is detached from the view and recycled
                    // before being replaced, so only one is ever held.
                    option.inSampleSize = 1;
                    option.inDither = true;
                    if (mBmpPostView != null) {
                        mBlackout
                                .setImageBitmap(null);
                        mBmpPostView.recycle();
                        mBmpPostView = null;
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera",
                                    "PanoramaPostviewCallback, Recycling mBmpPostView");
                    }

                    try {
                        mBmpPostView = BitmapFactory.decodeByteArray(data, 0,
                                data.length, option);

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                    if (mBmpPostView != null) {
                        mStitchingProgress
                                .setVisibility(View.INVISIBLE);
                        mStitchingMsgText
                                .setVisibility(View.INVISIBLE);
                        mBlackout
                                .setImageBitmap(mBmpPostView);
                        mBlackout
                                .setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private final class PanoramaShutterCallback implements
            Panorama.ShutterCallback {
        public void onShutter() {
            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamera", "PanoramaShutterCallback::OnShutter()");
            if (!mPausing)
                mBlackout.setVisibility(View.VISIBLE);
        }
    }

    private final class PanoramaErrorCallback implements
            Panorama.ErrorCallback {
        public void onError(int error, Panorama pan) {
            // Only error codes below 100, and only in panorama mode, are forwarded, as message 101
            // with the code in arg1.
            if (isPanoramaMode() && (error < 100)) {
                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamera", "PanoramaErrorCallback, error : " + error);
                Message msg = null;
                msg = mHandler.obtainMessage(101, error, 0);
                mHandler.sendMessage(msg);
            }
        }
    }

      private final class MotoCameraShutterCallback implements android.hardware.Camera.ShutterCallback {
        public void onShutter() {
              // Lag is the shutter time minus mCaptureStartTime in ms. A start at 1000 and a
              // shutter at 1250 gives 250. The value is meaningful only if mCaptureStartTime was
              // set just before capture.
              mShutterCallbackTime = System.currentTimeMillis();
              mShutterLag = mShutterCallbackTime - mCaptureStartTime;

            if(CameraGlobalType.cameraDebug){
                          Log.d("MotoCamera", "mShutterLag = " + mShutterLag + "ms");
                    }

          // The processing view is shown only in camera mode 2.
          if((mCaptureProcessingView != null && mCamSetting.getCurrentCameraMode() == 2)){
             mCaptureProcessingView.setVisibility(View.VISIBLE);
             mCaptureProcessingView.bringToFront();
          }
       }
    }

    private final class MotoCameraFaceDetectCallback implements
            android.hardware.Camera.FaceDetectCallback {
        public void onFaceDetectUpdate(android.hardware.Camera camera) {
            int offsetX = 0;
            int offsetY = 0;
            // Face updates are ignored while a capture is being handled (mStatus above 1).
            if (mStatus > 1) {
                return;
            }

            mDetectedFaces = getFaceDetectAreas();
            Log.i("MotoCamera", "FaceDetectCallback getting faces:");
            if (mDetectedFaces != null) {
                // Face rectangles are shifted by the top-left of the active focus region.
                // mFocusValue 1 uses mDrawFocusView and 0 uses mDrawCAFocusView. Any other value
                // leaves the offset at (0, 0).
                if (mFocusValue == 1) {
                    if (mDrawFocusView != null) {
                        RectF drawFocusRect = mDrawFocusView.getFocusRegion();
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera", "FaceDetectCallback getFocusRegion:"
                                    + drawFocusRect);
                        offsetX = (int) drawFocusRect.left;
                        offsetY = (int) drawFocusRect.top;
                    }
                } else if (mFocusValue == 0) {
                    if (mDrawCAFocusView != null) {
                        RectF drawFocusRect = mDrawCAFocusView.getFocusRegion();
                        offsetX = (int) drawFocusRect.left;
                        offsetY = (int) drawFocusRect.top;
                    }
                }

                if (mDetectedFaces.size() == 0) {
                    Log.i("MotoCamera", "FaceDetectCallback callback NO faces found");
                    mDetectedFaces.clear();
                    mFaceTracker.clearFocusAreas();
                    mFaceTracker.updateFocusAreas(mIsFocused);
                } else {
                    Log.i("MotoCamera", "FaceDetectCallback found faces:" + mDetectedFaces.toString());
                    Log.i("MotoCamera", "FaceDetectCallback offsets:" + offsetX + "," + offsetY);
                    mFaceTracker.setOffset(offsetX, offsetY);
                    mFaceTracker.setFocusAreas(mDetectedFaces);
                    mFaceTracker.updateFocusAreas(mIsFocused);
                    // In camera mode 3, a detected face triggers a capture
                    if (mCamSetting.getCurrentCameraMode() == 3) {
                        // With autofocus, capture is deferred until focus completes through
                        // mCaptureOnFocus, and only while previewing. Without autofocus, it snaps
                        // at once.
                        if (!mMenuOpened && !mController.isAdjusting()) {
                            if (mCamSetting.isAutoFocusSupported()) {
                                if (mPreviewing) {
                                    mCaptureOnFocus = true;
                                    autoFocus();
                                }
                            } else {
                                if (mImageCapture != null) {
                                    mImageCapture.onSnap();
                                }
                            }

                        }

                    }
                }
            }
            // Focus indicators are hidden after every update, including one with no face list.
            if (mCamSetting.isAutoFocusSupported()) {
                mFocusView.setVisibility(View.INVISIBLE);
            }
            if (mCamSetting.isDynamicFocusSupported()) {
                mDrawFocusView.setVisibility(View.INVISIBLE);
                mDrawCAFocusView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Task for saving images
     */
    private final class storageRunnable implements Runnable {
        String mFileName;
        final Location mLocation;
        byte[] copy;

        public storageRunnable(byte[] dat, android.hardware.Camera c,
                               Location loc, String fn) {
            mFileName = fn;
            mLocation = loc;
            copy = dat;
        }

        @Override
        public void run() {
            mImageCapture.storeImage(copy, mLocation);
            // Drops the image reference once stored, so the bytes can be freed even while the
            // runnable is still referenced.
            copy = null;
        }
    }
}
