package com.motorola.Camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CameraContentView;
import com.motorola.Camera.View.CameraView;
import com.motorola.Camera.View.Control.OnScreenController;
import com.motorola.Camera.View.PanoramaIndicatorView;
import com.motorola.android.camera.Panorama;
import java.io.File;
import java.util.ArrayList;

/**
 * Activity for still, panorama and multishot capture; it receives surface, click and sensor
 * callbacks.
 */
public class CameraActivity extends Activity implements android.view.SurfaceHolder.Callback, android.view.View.OnClickListener, android.hardware.SensorEventListener{

	// 1 = idle, 2 = showing freeze frame, 3 = image capture
	private int mStatus = 1;
	// Camera variables
	private android.hardware.Camera mCameraDevice;
	private CommonCamSetting mCamSetting; 

	// Main display containing SurfaceView and indicators
	private CameraContentView mMain;


	public boolean mPausing;
	public boolean mPreviewing;

	//Panorama
	private PanoramaIndicatorView mPanoramaIndicator = null;

	// Location and Account Manager
	private LocUtility mLocUtil = null;

	private ContentResolver mContentResolver;
	public boolean mIsRotatorClosed = false;
	public static ArrayList<Uri> mMultishotUriList = new ArrayList<Uri>();
	public ImageCapture mImageCapture = null;
	public int mPicturesRemaining;
	public long mCaptureStartTime = 0;	
	public static int mBurstCaptureId = 0;

	private Bitmap mBmpPostView;

	// On-Screen Controller
	public OnScreenController mController = null;

	// Camera view
	private CameraView mCameraView;	
	private RelativeLayout mMultishotLayout;

	private boolean mLockRightSet = false;
	int mLastOrientation = -1; // degree of OrientationEventListener
	private Handler mHandler = new MainHandler();
	private MotoCameraShutterCallback mShutterCallback = new MotoCameraShutterCallback();
	private android.hardware.Camera.Parameters mParameters = null;

	//Panorama
	private Panorama mPanoramaObj = null;
	private PanoramaShutterCallback mPanoramaShutterCallback = new PanoramaShutterCallback();
	private PanoramaPostviewCallback mPanoramaPostviewCallback = new PanoramaPostviewCallback();
	private PanoramaViewfinderInfoCallback mPanoramaViewfinderInfoCallback = new PanoramaViewfinderInfoCallback();
	private PanoramaDirectionInfoCallback mPanoramaDirectionInfoCallback = new PanoramaDirectionInfoCallback();

	private Thread mStoreThread;
	private AudioManager mAudioMgr = null;

	private CameraUtility mCamUtil = null;

	private LinearLayout mPostPicturePanel = null;


	private boolean mThumbnailDecoded = false;
	private boolean mPostView = false;
	private int mMultishotCurrentCount = 0;


	/**
	 * Handler for the activity's messages; the activity reference is set only through the setter.
	 */
	private class MainHandler extends Handler {

		private Activity mActivityReference = null;

		public void setActivityReference(Activity activity) {
			mActivityReference = activity;
		}
	} 

	/**
	 * Runs one JPEG store off the calling thread and drops its reference to the data once the
	 * store returns.
	 */
	private final class storageRunnable implements Runnable {
		byte[] copy;
		String mFileName;
		final Location mLocation;

		public storageRunnable(byte[] jpeg, android.hardware.Camera camera, Location loc, String FileName) {
			mFileName = FileName;
			mLocation = loc;
			copy = jpeg;
		}

		public void run() {

			mImageCapture.storeImage(copy, mLocation);
			copy = null;

		}
	}

	interface Capturer {
		public void setDone(boolean isCancel);
		public void onSnap();
		public void cancelAutoDismiss();
		public void dismissFreezeFrame();
		public Uri getLastCaptureUri();
		public void cancelSave();
	}

	/**
	 * Drives a single capture, from onSnap through taking the picture to storing the JPEG.
	 */
	private class ImageCapture implements Capturer {      
		private long mThreadTimeStart;
		private long mThreadTimeEnd;
		private long mWallTimeStart;
		private long mWallTimeEnd;

		private boolean mCancel = false;
		private boolean mCapturing = false;
		private ImageManager.IAddImage_cancelable mAddImageCancelable;
		private Uri mLastContentUri;

		private String mNewFileName;  

		Bitmap mCaptureOnlyBitmap; 


		public ImageCapture() {

		}

		/**
		 * Recycles and then nulls the bitmap, so a second call does not recycle it again.
		 */
		public void clearLastData() {
			if(mCaptureOnlyBitmap != null) {
				mCaptureOnlyBitmap.recycle();
				mCaptureOnlyBitmap = null;
			}
		}

		public void setCapturingLocked(boolean val) {
			mCapturing = val;
		}

		@Override
		public void setDone(boolean isCancel) {
		}

		@Override
		public void cancelAutoDismiss() {
		}

		public void dismissFreezeFrame() {

			// In freeze-frame state, dismissal goes through the handler; in any other state,
			// preview restarts directly.
			if(mStatus == 2) {
				mHandler.sendEmptyMessage(2);
			}
			else {
				restartPreview();
				mController.showTopStatusSet();
				updateRemainCount();
			}
		}

		private void startTiming() {
			mWallTimeStart = SystemClock.elapsedRealtime();
			mThreadTimeStart = Debug.threadCpuTimeNanos();
		}

		private void stopTiming() {
			mThreadTimeEnd = Debug.threadCpuTimeNanos();
			mWallTimeEnd = SystemClock.elapsedRealtime();
		}

		/**
		 * Inserts the image record, writes the JPEG and returns the row id, or 0 if no row was
		 * found or an exception was thrown.
		 */
		private Integer storeImage(byte[] jpegData, Location loc) {
			Integer id = 0;
			Uri uri;
			String storagedir ;
			try {
				// Locking on mImageCapture makes concurrent store threads write one at a time.
				synchronized (mImageCapture) {
					if (CameraGlobalType.cameraDebug)
						startTiming();
					long dateTaken = System.currentTimeMillis();
					String title = CameraGlobalTools.createName(dateTaken);
					mNewFileName = title +".jpg";
					if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "ImageCapture:storeImage:newFileName="+mNewFileName);
					// Get camera orientation to roundOrientation
					// Rotator changes orientation by 90deg
					int orientation = mLastOrientation;
					orientation = ImageManager.roundOrientation(orientation);
					if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", " ImageCapture:storeImage - orientation is : " +orientation);
					// Examples: 0 becomes 90 and 180 becomes 270; with the rotator closed, 180
					// goes to 270 and then to 0.
					if (mIsRotatorClosed) {
						orientation = orientation + 90;
					}

					if (orientation == 270) {
						orientation = 0;
					} else {
						orientation = orientation + 90;
					}
					storagedir = mCamSetting.getCurrentStorageDirectory();
					if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "ImageCapture:storeImage:storageDirectory="+storagedir);
					mLastContentUri =
							ImageManager.instance().addImage(CameraActivity.this, mContentResolver,
									title, "", dateTaken, loc, orientation, storagedir +"/dcim/Camera", mNewFileName );
					// A null record URI marks the capture as cancelled, so no JPEG data is
					// written.
					if (mLastContentUri == null) {
						mCancel = true;
					}
					if (!mCancel) {
						CameraGlobalTools.resetCameraTimeout(mHandler);
						mAddImageCancelable =
								ImageManager.instance().storeImage(mLastContentUri, mContentResolver, jpegData, mBmpPostView);
						// Blocks until the write finishes or cancelSave cancels it.
						mAddImageCancelable.get();
						mAddImageCancelable = null;
						Cursor c = mContentResolver.query(mLastContentUri, new String[] {"_id"}, null, null, null);

						if (c != null && c.getCount() > 0 && c.moveToFirst()) {
							id = c.getInt(0);
						}
						if (c != null)
							c.close();
					}

					if (CameraGlobalType.cameraDebug) {
						stopTiming();
						if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "ImageCapture:storeImage:Storing image took "
								+ (mWallTimeEnd - mWallTimeStart) + " ms. Thread time was "
								+ (mThreadTimeEnd - mThreadTimeStart) / 1000000 + " ms.");
					}

				}
			} catch (Exception e) {
				Log.e("MotoCamera", "ImageCapture:storeImage:Exception while compressing image.",e);
			}
			// The scan broadcast is sent even when the store failed or was cancelled.
			storagedir = mCamSetting.getCurrentStorageDirectory();
			if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "ImageCapture:storeImage:storageDirectory="+storagedir);
			uri = Uri.fromFile(new File(storagedir +"/dcim/Camera" +"/"+mNewFileName));             
			if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "ImageCapture:storeImage: send pic file broadcast ACTION_MEDIA_SCANNER_SCAN_FILE with uri "+uri);
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			// The delayed message carries the row id and is posted only when a row was found.
			if (id > 0) {
				Message msg = mHandler.obtainMessage(49, id, 0);
				mHandler.sendMessageDelayed(msg, 1000L);
			}
			return id;
		}

		public void storeImage(final byte[] data, android.hardware.Camera camera, Location loc) {

			// The store runs on its own thread so this call can return before the JPEG is written.
			mStoreThread = new Thread(new storageRunnable(data, camera, loc, mNewFileName));
			mStoreThread.start();

			// In multishot mode, waiting for the thread keeps burst images stored one after
			// another.
			if (isMultishotMode()){
				try {
					mStoreThread.join(); 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (CameraGlobalType.cameraDebug) startTiming();
			// This shares the postview bitmap, so clearLastData recycles that same bitmap.
			mCaptureOnlyBitmap = mBmpPostView;  

			// Panel creation and visibility changes run on the handler's thread, not on the
			// caller's.
			mHandler.post(new Runnable(){

				public void run() {
					if (mPostPicturePanel == null) {
						initPostPanel();
					}
					if (mCamSetting.isInServiceMode()) {
						if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "storeImage: Service mode, show postview");
						mPostPicturePanel.setVisibility(View.VISIBLE);
					}
				}
			});
			mCapturing = false;
		}

		public void cancelSave() {
			// Cancelling has effect only while a capture is in progress.
			if (mCapturing) {
				mCancel = true;
				if (mAddImageCancelable != null)
					mAddImageCancelable.cancel();
				dismissFreezeFrame();
			}
		}

		public void initiate(boolean captureOnly) {

			if (mCameraDevice == null) {  
				Log.e("MotoCamera", "initiate() - tried to capture when camera device is null!");
				return;
			}            
			// Flags are reset for every capture; mCapturing stays true until the JPEG store has
			// been handed off.
			mCancel = false;
			mCapturing = true;
			capture(captureOnly);
			return;
		}

		public Uri getLastCaptureUri() {
			return mLastContentUri;
		}

		public Bitmap getLastBitmap() {
			return mCaptureOnlyBitmap;			
		}

		private void capture(boolean captureOnly) {
			if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "capture() - Enter");

			if (mCameraDevice == null) {
				if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "ERROR camera isn't opened");
				return;
			}

			//set mPreviewing value before taking picture
			mPreviewing = false;
			mCaptureOnlyBitmap = null;

			// Get camera orientation to roundOrientation 
			// Rotator changes orientation by 90deg
			int orientation = mLastOrientation;
			orientation = ImageManager.roundOrientation(orientation);

			if (mIsRotatorClosed) {
				orientation = orientation + 90;
			}

			if (mCamSetting.isBackCamera()) {
				// Back camera example: 90 with an imager orientation of 90 gives 180. Front
				// camera: an imager of 270 with 90 gives (270-90+360)%360 = 180.
				orientation = (orientation + mCamSetting.getImagerOrientation()) % 360;
			} else {
				orientation = (mCamSetting.getImagerOrientation() - orientation + 360) % 360;
			}

			if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "mLastOrientation = " + mLastOrientation+ " roundOrientation = "+ orientation
					+ " mCamSetting.getImageOrientation() = " + mCamSetting.getImagerOrientation());


			mCamUtil.setPictureRotation(mParameters, orientation);
			// Clearing GPS first keeps an earlier fix out of a shot taken with location off or
			// unavailable.
			mParameters.removeGpsData();
			Location loc = null;

			Boolean recordLocation = mCamSetting.isLocationOn();
			if (recordLocation) {
				loc = mLocUtil.getCurrentLocation();
			}
			if (loc != null) {
				mParameters.setGpsLatitude(loc.getLatitude());
				mParameters.setGpsLongitude(loc.getLongitude());
				if (loc.hasAltitude()) {
					mParameters.setGpsAltitude(loc.getAltitude());
				} else {
					// Without an altitude fix, 0 is written.
					mParameters.setGpsAltitude(0);
				}
				// Location time is in milliseconds and the parameter takes seconds, so 1500 ms
				// becomes 1.
				long utcTimeSeconds = loc.getTime()/1000 ;
				mParameters.setGpsTimestamp(utcTimeSeconds);
				mParameters.set("gps-processing-method","Unknown");
				mParameters.set("mot-gps-map-datum", "Unknown");
			}
			// Face detection areas are not sent with the snapshot
			mParameters.remove("face-detect-areas");
			mParameters.remove("mot-face-detect-areas");
			mCameraDevice.setCustomParameters(mParameters);

			if (!mCamSetting.getShutterToneOn()) {
				if (mAudioMgr == null) {
					mAudioMgr = (AudioManager) CameraActivity.this.getSystemService(Context.AUDIO_SERVICE);
				}
				// This applies only when the shutter tone setting is off.
				mAudioMgr.setStreamMute(7, true);
			}

			if (isPanoramaMode() && (!mCamSetting.isInServiceMode()) ) {
				mPanoramaIndicator.setScreenSize(mCameraView.getWidth(), mCameraView.getHeight());
				if (!CameraGlobalType.PANORAMA_TYPE_SWEEP) {
					// The delayed timeout is scheduled only for panorama types other than sweep.
					mHandler.sendEmptyMessageDelayed(20, 20000L);
				}
				mController.setRecordButton(true);
				try {
					mPanoramaObj.takePicture(mPanoramaShutterCallback, 
							new PanoramaPictureCallback(loc), mPanoramaPostviewCallback, 
							mPanoramaViewfinderInfoCallback, 
							mPanoramaDirectionInfoCallback);
					mController.showCameraCaptureControl(false);
					mController.hideLocationTags(false, true);
					mController.newHideRemainText(false, true);
				} catch (Exception e) {
					Log.e("MotoCamera", "Panorama - take picture failed!");
					// On failure, the pending timeout is replaced by an immediate message, so
					// recovery runs without waiting 20 s.
					mHandler.removeMessages(20);
					mHandler.sendEmptyMessage(20);
				}
			} else if (isMultishotMode() && (!mCamSetting.isInServiceMode())) {
				mHandler.sendEmptyMessageDelayed(106, 60000L);
				// The list is cleared so that it holds only this burst's URIs.
				mMultishotUriList.clear();
				try {
					mCameraDevice.takePicture(mShutterCallback, null, new BurstJpegPictureCallback(loc));
					mController.showCameraCaptureControl(false);
					mController.hideLocationTags(false, true);
					mController.newHideRemainText(false, true);
				} catch (RuntimeException e) {
					Log.e("MotoCamera", "Burst Capture : take picture failed!");
					mHandler.removeMessages(106);
					mHandler.sendEmptyMessage(106);
				}
				// Wraps from 0 to 99; after 99 it goes back to 0.
				mBurstCaptureId = (mBurstCaptureId +1) % 100;
			} else {
				mHandler.sendEmptyMessageDelayed(20, 20000L);
				Log.d("MotoCamera","Flash value before taking picture" + mParameters.getFlashMode());
				try {
					mCameraDevice.takePicture(mShutterCallback, null,
							new PostViewPictureCallback(), new JpegPictureCallback(loc));
					mController.showCameraCaptureControl(false);
					mController.hideLocationTags(false, true);
					mController.newHideRemainText(false, true);

				} catch (RuntimeException e) {
					Log.e("MotoCamera", "take picture failed!");
					mHandler.removeMessages(20);
					mHandler.sendEmptyMessage(20);
				}
			}
			mPreviewing = false;
		}

		@Override
		public void onSnap() {
			// Per-capture flags are cleared before the state checks.
			mPostView = false;
			mThumbnailDecoded = false;
			// While a capture is in progress or the activity is pausing, a second snap is ignored.
			if ((mStatus == 2) || (mStatus == 3) || (mPausing == true) ) {
				if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "onSnap() - Tried to take picture in wrong state");
				return;
			}

			// Multishot needs at least 6 free pictures, so 5 remaining is rejected.
			if (mPicturesRemaining < 1 || (isMultishotMode() && mPicturesRemaining < 6) ) {
				if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "onSnap() - SD Card Full");
				showStorageToast();
				return;
			} 

			// The state is set before initiate, so repeated taps return early at the check above.
			mStatus = 2; 
			if (isPanoramaMode()) {
				mController.updatePanoramaCaptureStatus(true);
				mPanoramaIndicator.setVisibility(View.VISIBLE);
			}

			mCaptureStartTime = System.currentTimeMillis();
			if (CameraGlobalType.OPENGL_ON) {
				if (mCamSetting.getShutterAnimation()) {
					//Start shutter closing animation
					startShutterAnim();
				}
			}

			mController.hideRightSet(); 
			if(mController != null)
			{
				mController.hideZoomControlSet(); 
				mController.hideToolBar(true);
			}
			mController.hideStatusSet(false); 

			updateFocusIndicator();


			if (isMultishotMode()) {
				// The burst counter restarts for each multishot capture.
				mMultishotCurrentCount = 0;
				mController.hideCaptureCluster();
				mMultishotLayout.setVisibility(View.VISIBLE);
			}

			if (mCamSetting.isInServiceMode()) {
				// Service mode asks for capture only.
				mImageCapture.initiate(true);
			} else {
				mImageCapture.initiate(false);
			}

			if(mLockRightSet) {
				mMain.centerVFNow();
			}
		} 

	} 

}
