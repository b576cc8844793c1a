package com.motorola.Camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CameraShutterRender;
import com.motorola.Camera.View.Control.OnScreenController;
import com.motorola.Camera.View.FaceTrackingView;
import com.motorola.kpi.KpiExtraLogs;
import com.motorola.kpi.KpiLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class CameraActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener, SensorEventListener {
	private CommonCamSetting mCamSetting;
	private android.hardware.Camera mCameraDevice;
	public boolean mPausing;
	private String mImageResolution;
	private int mFocusValue = 0;
	private int mFocusState = 0;
	public ImageCapture mImageCapture = null;
	public OnScreenController mController = null;
	private CameraShutterRender mRender;
	private int mStatus = 1;
	private boolean mIsFocusing = false;
	private boolean mIsFocused = false;
	private boolean mCaptureOnFocus = false;
	private boolean mIsFocusButtonPressed = false;
	private boolean mIsFocusFail = false;
	private boolean mCaptureOnFaceDetect = false;
	private FaceTrackingView mFaceTracker;
	private int pictureWidth;
	private int pictureHeight;
	private int picturePixelFormat;
	// kpi
	private long mKpiS2STimer;

	private Bitmap mThumbnailBitmap;
	private View mCaptureProcessingView;
	private View mSaveImageProcessingView;
	private boolean mCaptureOnShortPress = false;
	private ToneGenerator mFocusToneGenerator;
	/**
	 * Shared by every burst worker across instances; appends are made under this list's own lock.
	 */
	public static ArrayList<Uri> mMultishotUriList = new ArrayList<Uri>();
	private Handler mHandler = new MainHandler();
	private int mAutoTimerCount;
	private int mMultishotCurrentCount = 0;
	public static int mBurstCaptureId = 0;
	private TextView mPostText;

	private AudioManager mAudioMgr = null;
	private boolean mAnimationRunning = false;
	private boolean mThumbnailDecoded = false;

	private boolean mPostView = false;
	private boolean mPostViewReceived = false;
	private static ExecutorService mBurstThreadPool;

	private Thread mThumbThread;
	private Bitmap mImageToThumbBitmap;
	private UpdateThumbnailRunnable updateThumbnailThread;

	private final class MotoCameraErrorCallback implements
			android.hardware.Camera.ErrorCallback {

		/**
		 * Only server-died and unknown errors release the device and finish; any other error code
		 * is ignored.
		 */
		public void onError(int error, android.hardware.Camera camera) {
			Log.d("MotoCamera", "MotoCameraErrorCallback mStatus is : " + mStatus);
			// While pausing or finishing, the device is neither released nor the activity finished
			// here.
			if (mPausing || CameraActivity.this.isFinishing()) {
				Log.d("MotoCamera", "Activity is already pausing/finishing");
				return;
			}
			if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED
					|| error == android.hardware.Camera.CAMERA_ERROR_UNKNOWN) {
				if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
					Log.e("MotoCamera", "ERROR: MediaServer Crashed. exiting APP");
				} else {
					Log.e("MotoCamera", "ERROR: unknown error from camera h/w. exiting APP");
				}
				if (mCameraDevice != null) {
					mCameraDevice.release();
					mCameraDevice = null;
				}
				CameraActivity.this.finish();
			}
		}
	}

	private final class MotoCameraAutoFocusCallback implements
			android.hardware.Camera.AutoFocusCallback {

		public void onAutoFocus(boolean focused, android.hardware.Camera camera) {
			Log.d("MotoCamera", "MotoCameraAutoFocusCallback - onAutoFocus() - Enter");
			// Message 21 is dropped as soon as a focus result arrives, even when the result is
			// then ignored for pausing.
			mHandler.removeMessages(21);
			if (mPausing || CameraActivity.this.isFinishing()) {
				Log.d("MotoCamera", "MotoCameraAutoFocusCallback - onAutoFocus() - Exit");
				return;
			}
			if (!mIsFocusButtonPressed && !mCaptureOnFocus && mFocusValue != 0) {
				if (mStatus == 1 && mCaptureOnFocus && !mIsFocusButtonPressed) {
					mController.showCameraCaptureControl(true);
				}
			} else {
				// mIsFocusFail is only set here, never cleared, so one failed focus stays
				// recorded.
				mIsFocused = focused;
				if (!mIsFocused) {
					mIsFocusFail = true;
				}
				updateFocusIndicator();
				if (mCaptureOnFocus && mImageCapture != null) {
					mImageCapture.onSnap();
				} else if (!mCamSetting.isInfiniteFocus() && mFocusValue != 0) {
					ToneGenerator tg = mFocusToneGenerator;
					if (tg != null) {
						tg.startTone(28);
					}
				}
			}
			// These flags are reset on every result except the pausing path, which returns with
			// them unchanged.
			mIsFocusing = false;
			mCaptureOnFocus = false;
			mCaptureOnShortPress = false;
			Log.d("MotoCamera", "MotoCameraAutoFocusCallback - onAutoFocus() - Exit");
		}
	}

	private final class PostViewPictureCallback implements
			android.hardware.Camera.PictureCallback {

		public void onPictureTaken(final byte[] rawData, android.hardware.Camera camera) {
			mAutoTimerCount = 0;
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamera", "PostViewPictureCallback:  onPictureTaken() - Enter");
			// Only the first postview frame of a capture is handled; the flag is set at the end,
			// and the pausing path returns before it is set.
			if (mPostViewReceived) {
				if (CameraGlobalType.cameraDebug)
					Log.e("MotoCamera",
							"PostViewPictureCallback:  onPictureTaken() - PostView has been received. ignor it.");
				return;
			}
			mPostView = true;
			if (CameraGlobalType.OPENGL_ON
					&& mCamSetting.getShutterAnimation()) {
				mRender.openShutter();
			}
			if (mCaptureProcessingView != null
					&& mCaptureProcessingView.getVisibility() == View.VISIBLE) {
				mCaptureProcessingView.setVisibility(View.INVISIBLE);
			}
			if (mPausing || CameraActivity.this.isFinishing()) {
				if (CameraGlobalType.cameraDebug)
					Log.d("MotoCamera",
							"PostViewPictureCallback() - Exiting because we are pausing or finishing the activity");
				return;
			}
			// Review time is setting seconds times 1000, for example "3" gives 3000 ms; parseInt
			// throws NumberFormatException on a non-numeric setting.
			long reviewTime = Integer.parseInt(mCamSetting.getReviewTime())
					* 1000;
			// The previous decode is recycled before a new capture decodes into the same field.
			if (mImageToThumbBitmap != null) {
				if (!mImageToThumbBitmap.isRecycled()) {
					mImageToThumbBitmap.recycle();
				}
				mImageToThumbBitmap = null;
			}
			// Decode the postview frame into the thumbnail bitmap on a worker thread
			if (rawData != null && !mCamSetting.isInServiceMode()) {
				mThumbThread = new Thread(new Runnable() {
					public void run() {
						mThumbnailDecoded = false;
						mAnimationRunning = true;

						if (CameraGlobalType.cameraDebug) {
							Log.d("MotoCamera", "YUV Image Width:" + pictureWidth
									+ " Height: " + pictureHeight
									+ "pixel format" + picturePixelFormat);
						}

						// The frame must be in a YuvImage format such as NV21 or YUY2 and match
						// pictureWidth and pictureHeight, or the constructor throws
						// IllegalArgumentException.
						YuvImage NewImage = new YuvImage(rawData,
								picturePixelFormat, pictureWidth,
								pictureHeight, null);
						ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
						if (NewImage != null) {
							mThumbnailDecoded = true;
							// Quality 50 is enough here because the result is only cut down to a
							// 96 by 96 thumbnail.
							NewImage.compressToJpeg(new Rect(0, 0,
									pictureWidth, pictureHeight), 50,
									jpegStream);
							if (jpegStream != null) {
								ByteArrayInputStream inpStream = new ByteArrayInputStream(
										jpegStream.toByteArray());
								try {
									// On OutOfMemoryError the source stays null, and
									// extractThumbnail then returns null, so mThumbnailBitmap ends
									// up null rather than stale.
									mImageToThumbBitmap = BitmapFactory
											.decodeStream(inpStream);
								} catch (OutOfMemoryError e) {
									mImageToThumbBitmap = null;
									e.printStackTrace();
								}
								if (mThumbnailBitmap != null
										&& !mThumbnailBitmap.isRecycled()) {
									mThumbnailBitmap.recycle();
								}
								mThumbnailBitmap = ThumbnailUtils
										.extractThumbnail(mImageToThumbBitmap,
												96, 96);

								if (mCamSetting.isInServiceMode()) {
									mHandler.sendEmptyMessage(77);
									mThumbnailDecoded = false;
									mAnimationRunning = false;
								}

							} else {
								mThumbnailDecoded = false;
								mAnimationRunning = false;
							}
						} else {
							mThumbnailDecoded = false;
							mAnimationRunning = false;
						}
					}
				});
				mThumbThread.start();
			}
			// Capture controls, location tags, remaining text and face tracking are hidden for a
			// review period or in service mode.
			if (reviewTime != 0 || mCamSetting.isInServiceMode()) {
				mController.showCameraCaptureControl(false);
				mController.hideLocationTags(false, true);
				mController.newHideRemainText(false, true);
				if (mFaceTracker != null)
					mFaceTracker.setVisibility(View.INVISIBLE);

				if (mSaveImageProcessingView != null) {
					mSaveImageProcessingView.setVisibility(View.VISIBLE);
				}
			}

			mPostViewReceived = true;
		}
	}

	/**
	 * Carries one JPEG with its camera and location to storeImage on a separate thread.
	 */
	private final class storeImageRunnable implements Runnable {
		byte[] data;
		final Location mLocation;
		final android.hardware.Camera cam;

		public storeImageRunnable(byte[] d, android.hardware.Camera c, Location l) {
			data = d;
			cam = c;
			mLocation = l;
		}

		public void run() {
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamera",
						"storeImageRunnable() - storing image on thread");

			mImageCapture.storeImage(data, cam, mLocation);
		}
	}

	private final class JpegPictureCallback implements
			android.hardware.Camera.PictureCallback {
		Location mLocation;

		public JpegPictureCallback(Location loc) {
			mLocation = loc;
		}

		public void onPictureTaken(final byte[] jpegData, final android.hardware.Camera camera) {
			if (CameraGlobalType.cameraDebug)
                  Log.d("MotoCamera", "JpegPictureCallback:  onPictureTaken() - Enter");

		    if (mCaptureProcessingView != null
		        && (mCaptureProcessingView.getVisibility() == View.VISIBLE)) {
		        mCaptureProcessingView.setVisibility(View.INVISIBLE);
		    }
		    if (mSaveImageProcessingView != null
		            && (mSaveImageProcessingView.getVisibility() == View.VISIBLE)) {
                mSaveImageProcessingView.setVisibility(View.INVISIBLE);
            }
		    long reviewTime = Integer.parseInt(mCamSetting.getReviewTime())
		        * 1000;

		    if (mFocusValue != 0
		        || mFocusState == 1) {
		        clearFocus();
		    }

		    if (mPausing || CameraActivity.this.isFinishing()) {
		        Log.e("MotoCamera",
		                "JpegPictureCallback:  onPictureTaken, paused, so return");
		        // when pause occurs, set the flag value back
		        if (!mCamSetting.getShutterToneOn()) {
		            if (mAudioMgr == null) {
		                mAudioMgr = (AudioManager) CameraActivity.this
		                        .getSystemService(Context.AUDIO_SERVICE);
		            }
		            mAudioMgr.setStreamMute(7, false);
		        }
		        return;
		    }
		    mHandler.removeMessages(20);
		    if (mCaptureOnFaceDetect) {
		        mCaptureOnFaceDetect = false;
		    }

		    // Status 3 is set only after the pausing check, so a paused capture keeps its earlier
		    // status.
		    mStatus = 3;
		    if (jpegData != null) {
              	if (!mCamSetting.isInServiceMode()) {
					// With no review time, message 74 goes out if a postview thumbnail thread was
					// started and message 2 if not; otherwise message 2 is delayed by the review
					// time in milliseconds.
					if (reviewTime == 0) {
						if (mThumbThread != null) {
							mHandler.sendEmptyMessage(74);
						} else {
							mHandler.sendEmptyMessage(2);
						}
					} else if (reviewTime != 0) {
						mPostText.setVisibility(View.VISIBLE);
						mController.showCameraCaptureControl(false);
						mController.hideLocationTags(false, true);
						mController.newHideRemainText(false, true);
						if (mFaceTracker != null)
							mFaceTracker.setVisibility(View.INVISIBLE);

						mHandler.sendEmptyMessageDelayed(2,
								reviewTime);
					}
				}
              	if (CameraGlobalType.cameraDebug)
              		Log.d("MotoCamera",
              				"JpegPictureCallback:  onPictureTaken() - spawning thread to save image");
              	// Storing runs on its own thread so the camera callback returns without waiting on
              	// the write.
              	Thread t = new Thread(new storeImageRunnable(jpegData, camera,
              			mLocation));
              	t.start();

              	// The thumbnail is rebuilt from the JPEG whenever no postview arrived or its
              	// decode never started; any earlier thumbnail worker is interrupted first.
              	if (!mPostView || !mThumbnailDecoded) {
              		interruptThumbnailThread();
              		updateThumbnailThread =
              				new UpdateThumbnailRunnable(jpegData);
              		updateThumbnailThread.start();
              	}
              }
            else {
            	// With no JPEG data nothing is stored and no thumbnail is made; message 74 is sent
            	// instead.
            	Log.e("MotoCamera",
				"onPictureTaken() - JPEG data is NULL!  Restarting viewfinder to recover");
            	mHandler.sendEmptyMessage(74);
            }
		    // Unmutes stream 7 whether or not JPEG data arrived, when the shutter tone setting is
		    // off.
		    if(!mCamSetting.getShutterToneOn()) {
                if(mAudioMgr == null)
                {
                    mAudioMgr = (AudioManager)CameraActivity.this.getSystemService(Context.AUDIO_SERVICE);
                }
                mAudioMgr.setStreamMute(7, false);
            }
		    // Shot-to-shot duration in milliseconds since mKpiS2STimer, logged with the image
		    // resolution.
		    String time = String.valueOf(System.currentTimeMillis() - mKpiS2STimer);
		    KpiLogger.Prod(1, "CAM", "S2S", new KpiExtraLogs[] {
                    new KpiExtraLogs("dur", time),
                    new KpiExtraLogs("res", mImageResolution) });
		}
	}
	private final class BurstJpegPictureCallback implements
			android.hardware.Camera.PictureCallback {
		Location mLocation;
		private Thread mBurstSaveThread;

		public BurstJpegPictureCallback(Location loc) {
			mLocation = loc;
		}

		public void onPictureTaken(final byte[] jpegData, android.hardware.Camera camera) {
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamera", "BurstJpegPictureCallback: onPictureTaken() - Enter");
			// Focus is cleared on every burst frame, including the pausing path.
			clearFocus();

			if (mPausing) {
				// when pause occurs, set the flag value back
				if(!mCamSetting.getShutterToneOn()) {
					if(mAudioMgr == null)
					{
						mAudioMgr = (AudioManager)CameraActivity.this.getSystemService(Context.AUDIO_SERVICE);
					}
					mAudioMgr.setStreamMute(7, false);
				}
				return;
			}
				// The capture id is taken when the save is queued, not when it runs, so a later
				// change to mBurstCaptureId marks this save as stale.
				final class BurstSaveThread implements Runnable {
					private int burstCaptureId;

					public BurstSaveThread(int captureId) {
						burstCaptureId = captureId;
					}

				public void run() {
					// Holding the mImageCapture lock across storeImage and getLastCaptureUri keeps
					// another burst worker from storing in between, so the URI added to the list
					// is the one this worker just stored.
					synchronized (mImageCapture) {
						mImageCapture.storeImage(jpegData, mLocation);
						synchronized (mMultishotUriList) {
							// Only saves whose id matches the current mBurstCaptureId are listed,
							// so a worker left over from an earlier burst still stores its image
							// but neither adds its URI nor bumps the count.
							if (burstCaptureId == mBurstCaptureId) {
								mMultishotUriList.add(mImageCapture.getLastCaptureUri());

								++mMultishotCurrentCount;
								if (CameraGlobalType.cameraDebug) {
									Log.d("MotoCamera", "Burst Thread # " + mMultishotCurrentCount + " finished storing its image..");
								}
							}
						}
					}

					// The list is checked against 6 after the lock is released; once it holds 6
					// URIs, message 106 is dropped and message 124 is sent.
					if (mMultishotUriList.size() >= 6)
					{
						if (CameraGlobalType.cameraDebug)
							Log.d("MotoCamera", "BurstJpegPictureCallback: onPictureTaken() - Got all images");
						mHandler.removeMessages(106);
                         mHandler.sendEmptyMessage(124);
					}
				}
			}
			mBurstThreadPool.execute(new BurstSaveThread(mBurstCaptureId));
		}
	}
}
