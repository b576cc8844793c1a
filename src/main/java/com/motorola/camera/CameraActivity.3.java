package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.Control.OnScreenController;
import com.motorola.kpi.KpiExtraLogs;
import com.motorola.kpi.KpiLogger;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, SensorEventListener {
	// System values
	private android.hardware.Camera mCameraDevice;
	public boolean mPausing;
	public boolean mPreviewing;
	private boolean mIsImageCaptureIntent;
	private int mCurrentOrientation = 0;
	private long mKpiStartTimer;

	private LocUtility mLocUtil;
	/**
	 * This is read once, when the class loads.
	 */
	static final boolean mIsRotator = SystemProperties.getBoolean("ro.hw.rotator", false);
	public boolean mIsRotatorClosed = false;

	private AlertDialog mAlertDialog = null;

	private SoundPool mSoundPool;
	private int autoTimerSoundId;
	private int mAutoTimerCount;
	private CameraDialog mAutoTimerDialog;
	private ImageView mAutotimerCountImg;
	private CommonCamSetting mCamSetting;
	private OrientationEventListener mOrientationListener;

	private ImageView mBlackout = null;

	// multi-shot mode
	private RelativeLayout mMultishotLayout;

	public static ArrayList<Uri> mMultishotUriList = new ArrayList<Uri>();

	// post-capture
	private UpdateThumbnailRunnable updateThumbnailThread;
	private TextView mPostText;
	private LinearLayout mPostPicturePanel = null;

	AlertDialog mStorageLocationAlert = null;
	private boolean mFirstTimeInitialized = false;

	private boolean mZoomAdjusting = false;

	public ImageCapture mImageCapture = null;

	public OnScreenController mController = null;

	private AlertDialog mDeleteDialog = null;

	private int mStatus = 1;
	private boolean mDidRegister = false;

	private boolean mIsFocusing = false;
	private boolean mMenuOpened = false;
	/**
	 * These defaults apply until surfaceChanged() reports the real size.
	 */
	private float mSurfaceWidth = 640;
	private float mSurfaceHeight = 320;

	private SurfaceHolder mSurfaceHolder = null;
	private Handler mHandler = new MainHandler();
	private ToneGenerator mFocusToneGenerator;

	private static ExecutorService mBurstThreadPool;

	private boolean mIsStitching = false;
	private int mPanoramaMaxShot = 0;
	private int mPanoramaShotTaken = 0;
	private ProgressBar mStitchingProgress = null;
	private TextView mStitchingMsgText = null;

	private boolean mAnimationRunning = false;
	private boolean mThumbnailDecoded = false;
	private boolean mIsInternalSD = true;
	private boolean mNeedCheckStorage = true;
	private boolean mStartLogger = true;

	@Override
	public void onResume() {
		super.onResume();

		if (isDocked()) {
			showToast(getString(R.string.exit_due_to_webtop), Toast.LENGTH_LONG);
			finish();
		}
		mIsFocusing = false;
		mAnimationRunning = false;
		mThumbnailDecoded = false;
		mAutoTimerCount = 0;
		if (mMultishotLayout != null) {
			mMultishotLayout.setVisibility(View.INVISIBLE);
		}
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "onResume() - Enter");
		}
		final Configuration conf = getResources().getConfiguration();
		mCurrentOrientation = conf.orientation;
		CameraGlobalTools.resetCameraTimeout(mHandler);
		// mCamSetting must be set before onResume, or synchronizing on it throws
		// NullPointerException.
		synchronized (mCamSetting) {
			mCamSetting.setCurrentAppMode(this, 0);
			mCamSetting.setDefaultZoomValue();
			mIsImageCaptureIntent = isImageCaptureIntent();
			mCamSetting.setServiceMode(mIsImageCaptureIntent);
		}
		mPausing = false;
		mZoomAdjusting = false;
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (isMultishotMode()) {
			// The list is static and shared by all instances, so a fresh multishot session starts
			// empty.
			mMultishotUriList.clear();
		}
		if (isPanoramaMode() && mIsStitching) {
			// Display waiting screen
			if (CameraGlobalType.cameraDebug) {
				Log.d("MotoCamera", "----OnResume, still stitching panorama-----");
			}
			mBlackout.setVisibility(View.VISIBLE);
			mStitchingProgress.setVisibility(View.VISIBLE);
			mStitchingMsgText.setVisibility(View.VISIBLE);
			// Message 20 fires after 60000 ms, or 60 s, while the stitching screen stays up.
			// clearMessageQueue() removes it if the activity pauses first.
			mHandler.sendEmptyMessageDelayed(20, 60000L);
		} else {
			if (mPostText != null) {
				mPostText.setVisibility(View.INVISIBLE);
			}
			if (mBlackout != null) {
				mBlackout.setImageBitmap(null);
				mBlackout.setVisibility(View.INVISIBLE);
			}
			if (mPostPicturePanel != null) {
				mPostPicturePanel.setVisibility(View.GONE);
			}
			if (mStitchingProgress != null) {
				mStitchingProgress.setVisibility(View.GONE);
			}
			if (mStitchingMsgText != null) {
				mStitchingMsgText.setVisibility(View.GONE);
			}
			if (mImageCapture != null) {
				mImageCapture.clearLastData();
				// Each resume gets a new ImageCapture after the previous one drops its last data.
				mImageCapture = null;
			}
			mImageCapture = new ImageCapture();
			if (!mPreviewing) {
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamera", "onResume() - preview not running, call startPreview()");
				}
				startPreview();
			}
			// A null device after startPreview() means the camera could not be opened. The
			// activity finishes, and none of the controller or storage setup below runs.
			if (mCameraDevice == null) {
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamera", "onResume() - startPreview failed, just return");
				}
				showToast(getString(R.string.open_camera_fail));
				finish();
				return;
			}
			if (CommonCamSetting.mFeatureDualVol) {
				// Any storage location other than 1 counts as internal.
				mIsInternalSD = mCamSetting.getCurrentStorageLocation() != 1;
				if (mCamSetting.getSDPlug() == false) {
					checkExternalSDCardFirstTime();
				}
			}
			if (CameraGlobalType.cameraDebug) {
				Log.d("MotoCamera", "onResume() - valid surfaceholder");
			}
			mStatus = 1;
			if (CameraGlobalType.cameraDebug) {
				Log.d("MotoCamera", "w20919 onResume() - Enter 111" + mPreviewing);
			}
			// Init shutter view if needed
			if (CameraGlobalType.OPENGL_ON && true == mCamSetting.getShutterAnimation()) {
				if (mPreviewing) {
					initShutterView();
				} else {
					stopShutterAnim();
				}
			}
			// The first pass runs full initialization and later passes the lighter one.
			// surfaceChanged() follows the same rule.
			if (mFirstTimeInitialized == false) {
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamera",
							"onResume() - we haven't initialized before, call firstTimeInit()");
				}
				initializeFirstTime();
			} else {
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamera", "onResume() - we have already init'ed, call secondTimeInit()");
				}
				initializeSecondTime();
				if (isPanoramaMode()) {
					if (CameraGlobalType.cameraDebug) {
						Log.d("MotoCamera", "On Resume(); Enable Panorama");
					}
					enablePanorama(false);
				}
			}
			mController.updateController();
			mController.showRightSet();
			mController.showTopStatusSet();
			mController.showCameraCaptureControl(true);
			mController.showCaptureCluster();
			mController.newShowRemainText(false);
			mNeedCheckStorage = true;
			final Configuration config = getResources().getConfiguration();
			if (CameraGlobalType.cameraDebug) {
				Log.d("MotoCamera", "onResume() - hardKeyboardHidden is " + config.hardKeyboardHidden);
				Log.d("MotoCamera", "onResume() - Keyboard is " + config.keyboard);
			}
			// The rotator counts as closed when a hardware keyboard exists and is hidden
			if (config.keyboard != Configuration.KEYBOARD_NOKEYS
					&& config.keyboard != Configuration.KEYBOARD_UNDEFINED
					&& config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
					&& mIsRotator) {
				mIsRotatorClosed = true;
				if (isPanoramaMode()) {
					showToast(getString(R.string.toast_open_phone_pan));
				}
			} else {
				mIsRotatorClosed = false;
			}
		}
		// This replaces the service mode set from isImageCaptureIntent() above. From here on the
		// mode follows isPickIntent().
		synchronized (mCamSetting) {

			mCamSetting.setServiceMode(isPickIntent());
			// Face tracking is only changed outside service mode, on premium builds, and not in
			// panorama or multishot mode. Camera mode 3 turns it on even when the preference is
			// off.
			if (!mCamSetting.isInServiceMode() && true == CameraGlobalType.camPremium
					&& !isPanoramaMode() && !isMultishotMode()) {
				if (true == mCamSetting.isFaceTrackingOn()
						|| mCamSetting.getCurrentCameraMode() == 3) {
					if (CameraGlobalType.cameraDebug) {
						Log.d("MotoCamera", "OnResume Face Tracking pref is ON");
					}
					enableFaceTracking();
				} else {
					if (CameraGlobalType.cameraDebug) {
						Log.d("MotoCamera", "OnResume Face Tracking pref is OFF");
					}
					disableFaceTracking();
				}
			}
		}
		// The previous thumbnail thread is stopped first, so only one runs at a time.
		interruptThumbnailThread();
		updateThumbnailThread = new UpdateThumbnailRunnable();
		updateThumbnailThread.start();

		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "onResume() - Exit");
		}
	}

	@Override
	protected void onPause() {

		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "onPause() - Enter");
		}
		CameraGlobalTools.resetCameraTimeout(mHandler);
		if (CameraGlobalType.OPENGL_ON && mCamSetting.getShutterAnimation()) {
			removeShutterView();
		}

		// Set before the teardown below so code checking mPausing sees the pause early.
		mPausing = true;
		clearFocus();
		if (mAutoTimerDialog != null) {
			mAutoTimerDialog.dismiss();
		}
		if (mAlertDialog != null) {
			if (mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
			}
			mAlertDialog = null;
		}

		if (mCamSetting.isLocationOn() && mLocUtil != null) {
			mLocUtil.stopReceivingLocationUpdates();
		}

		if (mCameraDevice != null) {
			// Detaching the preview display is skipped once a panorama shot has been taken, so an
			// unfinished panorama keeps its surface. The condition reduces to "not panorama, or no
			// shot taken yet".
			if (!isPanoramaMode() || (isPanoramaMode() && mPanoramaShotTaken == 0)) {
				try {
					mCameraDevice.setPreviewDisplay(null);
				} catch (IOException ex) {
				}
			}
		}

		stopPreview();
		unregisterAccelerometer();

		if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
			mDeleteDialog.dismiss();
			mDeleteDialog = null;
		}
		mController.hideSceneDialog();
		mController.resetFilter();

		if (mFirstTimeInitialized) {
			mOrientationListener.disable();
		}
		// A panorama in status 2 never reaches closeCamera() here. An incomplete session is
		// stopped, but a complete one leaves the camera open through this pause. Every other case
		// closes the camera.
		if (isPanoramaMode() && mStatus == 2) {
			if (mPanoramaShotTaken < mPanoramaMaxShot) {
				// If the capture session is incomplete then terminate the session.
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamera",
							"Camera:onPause:PanoramaMode calling stopPanoramaCapture");
				}
				stopPanoramaCapture();
				mController.setCaptureClusterCameraMode(0);
			}
		} else {
			closeCamera();
		}

		// The guard avoids unregistering a receiver that was never registered, which Android
		// rejects with an exception.
		if (mDidRegister) {
			unregisterReceiver(mReceiver);
			mDidRegister = false;
		}
		if (mFocusToneGenerator != null) {
			mFocusToneGenerator.release();
			mFocusToneGenerator = null;
		}
		if (mController != null) {
			mCamSetting.setToolbarOpenStatus(mController.getToolbarOpenState());
		}
		cancelStorageToast();

		// Settings are saved only outside service mode, so a capture requested by another app does
		// not change stored preferences.
		synchronized (mCamSetting) {
			if (!mCamSetting.isInServiceMode()) {
				mCamSetting.save();
			}
		}

		interruptThumbnailThread();

		// In status 7 the pending message 80 is removed and the count image hidden, so no
		// countdown continues after the pause.
		if (mStatus == 7) {
			mHandler.removeMessages(80);
			if (mAutotimerCountImg != null) {
				mAutotimerCountImg.setVisibility(View.INVISIBLE);
			}
		}
		mAutoTimerCount = 0;

		// Pending handler messages are removed before super.onPause(), so none run against the
		// released camera.
		clearMessageQueue();
		super.onPause();

		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "onPause() - Exit");
		}
	}

	@Override
	public void onStop() {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "onStop() - Enter");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "onDestroy() - Enter");
		mLocUtil = null;
		if (mSoundPool != null) {
			mSoundPool.unload(autoTimerSoundId);
			mSoundPool.release();
			mSoundPool = null;
		}
		if (mStorageLocationAlert != null) {
			mStorageLocationAlert.dismiss();
			mStorageLocationAlert = null;
		}
		closeCamera();
		shutdown(mBurstThreadPool);
		mCamSetting.resetContext(this);
		super.onDestroy();
	}

	private void shutdown(ExecutorService pool) {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "pool shutdown initiated");
		if (pool != null) {
			pool.shutdown();
			try {
				// This waits up to 7 s for queued burst work to finish, then cancels it and waits
				// 2 s more, so onDestroy can block for about 9 s. The pool is static, so this
				// shuts it down for every instance of the activity.
				if (!pool.awaitTermination(7, TimeUnit.SECONDS)) {
					pool.shutdownNow();
					if (!pool.awaitTermination(2, TimeUnit.SECONDS)) {
						Log.e("MotoCamera", "shutdown: Pool did not terminate");
					}
				}
			} catch (Exception e) {
				pool.shutdownNow();
			}
		}
	}

	public void onDialogDismiss() {
		if (CameraGlobalType.cameraDebug) {
			Log.v("MotoCamera", "onDialogDismiss");
		}
		mMenuOpened = false;
	}

	public void onDialogCreate() {
		if (CameraGlobalType.cameraDebug) {
			Log.v("MotoCamera", "onDialogCreate");
		}
		mMenuOpened = true;
	}

	private boolean isPanoramaMode() {
		return mCamSetting.getCurrentCameraMode() == 1;
	}

	private boolean isMultishotMode() {
		return mCamSetting.getCurrentCameraMode() == 2;
	}

	/**
	 * Removes every listed message type that could otherwise fire after the pause.
	 */
	private void clearMessageQueue() {
		mHandler.removeMessages(21);
		mHandler.removeMessages(106);
		mHandler.removeMessages(51);
		mHandler.removeMessages(23);
		mHandler.removeMessages(22);
		mHandler.removeMessages(40);
		mHandler.removeMessages(33);
		mHandler.removeMessages(46);
		mHandler.removeMessages(35);
		mHandler.removeMessages(6);
		mHandler.removeMessages(103);
		mHandler.removeMessages(102);
		mHandler.removeMessages(8);
		mHandler.removeMessages(50);
		mHandler.removeMessages(12);
		mHandler.removeMessages(53);
		mHandler.removeMessages(52);
		mHandler.removeMessages(48);
		mHandler.removeMessages(20);
		mHandler.removeMessages(100);
		mHandler.removeMessages(101);
		mHandler.removeMessages(44);
		mHandler.removeMessages(37);
		mHandler.removeMessages(26);
		mHandler.removeMessages(27);
		mHandler.removeMessages(2);
		mHandler.removeMessages(43);
		mHandler.removeMessages(105);
		mHandler.removeMessages(30);
		mHandler.removeMessages(29);
		mHandler.removeMessages(28);
		mHandler.removeMessages(28);
		mHandler.removeMessages(42);
		mHandler.removeMessages(56);
		mHandler.removeMessages(62);
		mHandler.removeMessages(31);
		mHandler.removeMessages(13);
		mHandler.removeMessages(15);
		mHandler.removeMessages(41);
		mHandler.removeMessages(72);
		mHandler.removeMessages(124);
		mHandler.removeMessages(80);
		mHandler.removeMessages(77);
	}

	private void setPostOptionsOnClickListener() {
		// These are the same buttons wired in the non-service branch of initPostPanel().
		if (mCamSetting.isInServiceMode() != true) {
			Button takeAgainButton = (Button) findViewById(R.id.webupload);
			takeAgainButton.setOnClickListener(this);
			Button cancelButton = (Button) findViewById(R.id.delete);
			cancelButton.setOnClickListener(this);
		}
	}

	private void initPostPanel() {

		final LayoutInflater inflate;
		inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mPostPicturePanel = (LinearLayout) this.findViewById(R.id.post_picture_panel);

		if (mCamSetting.isInServiceMode() == true) {
			// With a non-null root, inflate() attaches the layout to that root and returns the
			// root. mPostPicturePanel therefore still refers to post_picture_panel.
			mPostPicturePanel = (LinearLayout) inflate.inflate(
					R.layout.picture_post_panel_service, mPostPicturePanel);

			Button selectButton = (Button) findViewById(R.id.selectphoto);
			selectButton.setOnClickListener(this);
			Button takeAgainButton = (Button) findViewById(R.id.takenewphoto);
			takeAgainButton.setOnClickListener(this);
			Button cancelButton = (Button) findViewById(R.id.cancelphoto);
			cancelButton.setOnClickListener(this);
		} else {
			mPostPicturePanel = (LinearLayout) inflate.inflate(R.layout.picture_post_panel,
					mPostPicturePanel);

			if (checkForKodakPerfectTouch() == true) {
				Button selectButton = (Button) findViewById(R.id.take);
				selectButton.setOnClickListener(this);
			} else {
				// The take button and its divider are hidden together, so no divider is left
				// beside a missing button.
				View selectButton = (View) findViewById(R.id.take);
				selectButton.setVisibility(View.GONE);
				View divider = (View) findViewById(R.id.postCaptureVerticalDivider1);
				divider.setVisibility(View.GONE);
			}

			Button backButton = (Button) findViewById(R.id.share);
			backButton.setOnClickListener(this);
			Button cancelButton = (Button) findViewById(R.id.setas);
			cancelButton.setOnClickListener(this);
			Button takeAgainButton = (Button) findViewById(R.id.webupload);
			takeAgainButton.setOnClickListener(this);
			Button deleteButton = (Button) findViewById(R.id.delete);
			deleteButton.setOnClickListener(this);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mCamSetting.setCurrentAppMode(this, 0);

		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera",
					"onConfigurationChanged() - hardKeyboardHidden is "
							+ newConfig.hardKeyboardHidden);
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "onConfigurationChanged() - Keyboard is " + newConfig.keyboard);
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "onConfigurationChanged() - orientation is " + newConfig.orientation);
		// The rotator counts as closed when a hardware keyboard exists and is hidden
		if (newConfig.keyboard != Configuration.KEYBOARD_NOKEYS
				&& newConfig.keyboard != Configuration.KEYBOARD_UNDEFINED
				&& newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
				&& mIsRotator) {
			// Closing the rotator during an unfinished panorama capture stops the capture. Pending
			// message 44 is dropped first so it cannot act on the stopped session. Otherwise a
			// toast asks the user to open the phone.
			if (isPanoramaMode() && !mIsRotatorClosed) {
				if (mStatus == 2 && mPanoramaShotTaken < mPanoramaMaxShot) {
					mHandler.removeMessages(44);
					stopPanoramaCapture();
				} else {
					showToast(getString(R.string.toast_open_phone));
				}
			}
			mIsRotatorClosed = true;
		} else {
			// Reopening the rotator mid-capture also ends the session, but only if it was recorded
			// as closed.
			if (isPanoramaMode() && mIsRotatorClosed && mStatus == 2
					&& mPanoramaShotTaken < mPanoramaMaxShot) {
				mHandler.removeMessages(44);
				stopPanoramaCapture();
			}
			mIsRotatorClosed = false;
		}
		// The preview restarts only on a change into landscape, compared with the orientation
		// recorded in onResume().
		if (mCurrentOrientation != newConfig.orientation
				&& newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (CameraGlobalType.cameraDebug) {
				Log.d("MotoCamera", "onConfigurationChanged() - Restart Preview if the orientation has changed to landscape");
			}
			restartPreview();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "surfaceChanged() - Enter - " + width + "x" + height);
		if (holder.getSurface() == null) {
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamera", "surfaceChanged() - getSurface = null!");
		} else {
			mSurfaceHolder = holder;
			mSurfaceWidth = width;
			mSurfaceHeight = height;

			if (mCameraDevice == null) {
				if (CameraGlobalType.cameraDebug)
					Log.d("MotoCamera", "surfaceChanged() - mCameraDevice = null");
			} else {
				// A surface that is still being created while preview runs only needs the display
				// attached. Any other change restarts preview to pick up the new size.
				if (mPreviewing && holder.isCreating()) {
					if (CameraGlobalType.cameraDebug)
						Log.d("MotoCamera",
								"surfaceChanged() - isCreating, calling setpreviewdisplay()");
					setPreviewDisplay(holder);
				} else {
					restartPreview();
				}

				if (mFirstTimeInitialized == false) {
					initializeFirstTime();
				} else {
					initializeSecondTime();
				}

				// Log the startup duration once
				if (mStartLogger) {
					String time = String.valueOf(System.currentTimeMillis() - mKpiStartTimer);
					int type = 1;
					String appName = "CAM";
					String eventName = "STP";
					KpiExtraLogs[] element = {
							new KpiExtraLogs("dur", time),

					};
					KpiLogger.Prod(type, appName, eventName, element);
					mStartLogger = false;
				}
				if (CameraGlobalType.cameraDebug)
					Log.d("MotoCamera", "surfaceChanged() - Exit");
			}
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "surfaceCreated() - Enter");

		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "surfaceCreated() - Exit");
	}

}
