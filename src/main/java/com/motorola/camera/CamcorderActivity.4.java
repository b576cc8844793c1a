package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CAFocusView;
import com.motorola.Camera.View.CameraView;
import com.motorola.Camera.View.Control.OnScreenController;

import java.io.File;
import java.io.IOException;

public class CamcorderActivity extends Activity implements View.OnClickListener,
		MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
		SurfaceHolder.Callback {

	/**
	 * Read once when the class loads; defaults to false if the property is unset.
	 */
	static final boolean mIsRotator = SystemProperties
			.getBoolean("ro.hw.rotator", false);
	SurfaceHolder mSurfaceHolder = null;

	private OnScreenController mController;

	private CommonCamSetting mCamSetting;
	private android.hardware.Camera mCameraDevice;

	// Recording state: 1 preview, 4 recording, 5 blocked, 6 post view
	private int mStatus = 0;

	private LocUtility mLocUtil;

	CameraView mVideoPreview;
	private ContentResolver mContentResolver;
	ToggleButton mMute;

	// We need to check whether the application is paused before a long
	// operation. Note that
	// it does not need to be synchronized. The variable is only updated in the
	// main thread.
	// But when a thread is created in onPause(). Be sure to set this.
	boolean mPausing = false;

	/**
	 * True only while both mReceiver and windReceiver are registered.
	 */
	boolean mDidRegister = false;
	private Uri mLastValidUri = null;

	private String mLastValidFileName;
	/**
	 * Zero or less blocks starting a recording.
	 */
	private long mVideoRemainingSecond;
	/**
	 * Start time in uptime ms, used for the one-second minimum before a stop.
	 */
	private long mRecordingStartTime;
	/**
	 * Uptime ms reference; recording cannot start within 1000 ms after it.
	 */
	private long mTime2Idle;

	private Handler mHandler = new MainHandler();
	Toast mToast;
	Toast mVToast;
	ImageView mVideoFrame;
	RelativeLayout mPostPanel;
	private TextView mPostText;

	private boolean mIsVideoCaptureIntent;
	private AlertDialog deleteDialog = null;
	private AlertDialog mAlertDialog = null;
	private CAFocusView mDrawCAFocusView;
	private View mSavingVideo = null;
	private boolean mIsFocusing = false;
	public Thread mStopRecordingThread;
	private int mCurrentOrientation = Configuration.ORIENTATION_UNDEFINED;
	private AlertDialog mStorageLocationAlert;

	private String mCurrentVideoFilename;

	/**
	 * Reuses one Toast, so a new caption replaces the one showing instead of stacking. A null
	 * caption shows nothing.
	 */
	private void showToast(String caption) {
		if (caption != null) {
			if (mToast == null) {
				mToast = Toast.makeText(this, caption, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(caption);
				mToast.setDuration(Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
	}

	/**
	 * Same as above but with a caller-chosen duration.
	 */
	private void showToast(String caption, int duration) {
		if (caption != null) {
			if (mToast == null) {
				mToast = Toast.makeText(this, caption, duration);
			} else {
				mToast.setText(caption);
				mToast.setDuration(duration);
			}
			mToast.show();
		}
	}

	/**
	 * Nulling the toast makes the next showToast build a fresh one.
	 */
	private void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onPause() - Enter");
		}
		super.onPause();
		mPausing = true;

		if (mAlertDialog != null) {
			if (mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
			}
			mAlertDialog = null;
		}

		if (mCamSetting.isLocationOn() && (mLocUtil != null)) {
			mLocUtil.stopReceivingLocationUpdates();
		}

		// Stopping here, then joining any stop thread, means recording has fully ended before the
		// recorder is released and the camera closed below. The join blocks the main thread until
		// that thread finishes.
		if (mStatus == 4) {
			stopVideoRecording();
			mVideoPreview.setVisibility(View.INVISIBLE);
		}
		if ((mStopRecordingThread != null) && mStopRecordingThread.isAlive()) {
			try {
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamcorder", "onPause() - Waiting for recording to stop");
				}
				mStopRecordingThread.join();
			} catch (java.lang.InterruptedException e) {
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamcorder",
							"thread join interrupted for mStopRecording thread");
				}
				e.printStackTrace();
			}
		}
		if ((mSavingVideo != null) && (mSavingVideo.getVisibility() == View.VISIBLE)) {
			mSavingVideo.setVisibility(View.INVISIBLE);
		}
		// 22: pending video post view
		if (mHandler.hasMessages(22)) {
			if (CameraGlobalType.cameraDebug) {
				Log.d("MotoCamcorder", "onPause(): Pending DISPLAY_VIDEO_POSTVIEW");
			}
			mHandler.removeMessages(22);
			if(mCurrentVideoFilename != null) {
				Uri broadUri = Uri.fromFile(new File(mCurrentVideoFilename));
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						broadUri));
			} else if (CameraGlobalType.cameraDebug) {
				Log.d("MotoCamcorder", "onPause: video path is null, will not send the URI to scanner ");
			}
		}
		releaseMediaRecorder();
		// Post view (6) survives a pause; every other state, including a stopped recording, comes
		// back as preview (1).
		if (mStatus != 6) {
			mStatus = 1;
		}
		closeCamera();

		// Unregistering a receiver that is not registered throws, so the flag guards a second
		// pause and is cleared here.
		if (mDidRegister) {
			unregisterReceiver(mReceiver);
			unregisterReceiver(windReceiver);
			mDidRegister = false;
		}
		cancelToast();
		if ((deleteDialog != null) && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
		mController.hideSceneDialog();
		mController.resetFilter();
		if (mController != null) {
			mCamSetting.setToolbarOpenStatus(mController.getToolbarOpenState());
		}
		if (!mCamSetting.isInServiceMode()) {
			mCamSetting.save();
		}
		interruptThumbnailThread();
		// Drops every listed queued message so none of them runs after the camera is closed.
		clearMessageQueue();
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onPause() - Exit");
		}
	}

	@Override
	protected void onDestroy() {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onDestroy() - Enter");
		}
		mLocUtil = null;
		mCamSetting.resetContext(this);
		if (mMute != null) {
			mMute.setOnClickListener(null);
		}
		if (mVToast != null) {
			mVToast.cancel();
		}
		if (mStorageLocationAlert != null) {
			mStorageLocationAlert.dismiss();
			mStorageLocationAlert = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onKeyDown: + keyCode" + keyCode + "mStatus = "
					+ mStatus);
		}
		// While blocked (5), every key is consumed and ignored.
		if (mStatus == 5) {
			return true;
		}
		// With no camera open, keys get the default handling only.
		if (mCameraDevice == null) {
			return super.onKeyDown(keyCode, event);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN: // zoom in
			if (mCamSetting.isZoomSupported() && mCamSetting.isCamcorderZoomSupported()) {
				Log.d("MotoCamcorder", "onKey Volume down -- zoom in");

				mController.updateZoom(0);
				mHandler.sendEmptyMessage(KeyEvent.KEYCODE_VOLUME_DOWN);
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP: // zoom out
			if (mCamSetting.isZoomSupported() && mCamSetting.isCamcorderZoomSupported()) {
				Log.d("MotoCamcorder", "onKey Volume up -- zoom out");
				mController.updateZoom(1);
				mHandler.sendEmptyMessage(KeyEvent.KEYCODE_VOLUME_UP);
			}
			return true;
		case KeyEvent.KEYCODE_CAMERA:
			// Only the first event of a held key counts, so holding it does not start and stop
			// recording over and over.
			if (event.getRepeatCount() == 0) {
				if (mStatus == 1) {
					// With no recording time left, recording never starts and a toast is shown
					// instead.
					if (mVideoRemainingSecond <= 0) {
						showToast(getString(R.string.video_no_space));
					} else {
						mController.rightSetFadeOut();
						startVideoRecording();
					}
				} else if (mStatus == 4) {
					stopVideoRecordingAndDisplayDialog();
				} else if (mStatus == 6) {
					mHandler.sendEmptyMessage(2);
				}
			}
			return true;
		case KeyEvent.KEYCODE_BACK:
			if (mController.isPopupDialogOpen()) {
				mController.closePopupDialog(true, true);
				mController.setDialogStatus(0);
				return true;
			}
			if (mStatus == 6) {
				if (!mIsVideoCaptureIntent) {
					hideVideoFrameAndStartPreview(true);
				} else {
					// For a capture intent with no output URI from the caller, the clip is deleted
					// from disk and from the content provider before returning. A failure of
					// either delete is only logged.
					if (getCaptureVideoUriFromIntent() == null) {
						File f = new File(mLastValidFileName);
						try {
							f.delete();
						} catch (SecurityException e) {
							Log
									.e("MotoCamcorder",
											"Security exception deleting file!");
						}
						try {
							mContentResolver.delete(mLastValidUri, null, null);
						} catch (Exception ex) {
							Log	.e("MotoCamcorder","Camcorder:onClick Back: file Delete failed");
						}

					}
					doReturnToCaller(false);
				}
				return true;
			}
			if (mController.isAdjusting()) {
				mController.hideStatusSet(false);
				mVideoPreview.requestLayout();
				mController.newShowRemainText(false);
				return true;
			}
			if (mStatus == 1) {
				// The preview display is detached and the preview stopped before finishing; an
				// IOException from detaching is ignored.
				if ((mCameraDevice != null)) {
					try {
						mCameraDevice.setPreviewDisplay(null);
					} catch (IOException e) {
					}
					mCameraDevice.stopPreview();
					finish();
					return true;
				}
			}
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (event.getRepeatCount() == 0) {
				if (mStatus == 1) {
					if (mVideoRemainingSecond <= 0) {
						showToast(getString(R.string.video_no_space));
					} else {
						// Presses within 1000 ms of mTime2Idle are ignored. For example, with
						// mTime2Idle at 5000, presses before uptime 6000 do nothing.
						if (SystemClock.uptimeMillis() < mTime2Idle + 1000) {
							return true;
						}
						mController.rightSetFadeOut();
						mController.showTopStatusSet();
						startVideoRecording();
					}
				} else if (mStatus == 4) {
					// Recording cannot be stopped in its first second. Started at 20000 ms, a
					// press before 21000 is swallowed.
					if (SystemClock.uptimeMillis() < mRecordingStartTime + 1000) {
						return true;
					} else {
						stopVideoRecordingAndDisplayDialog();
				}
				}
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return super.onKeyDown(keyCode, event);
		// Default sits before the MENU case, but Java matches by label, so MENU still reaches its
		// own case.
		default:
			// Keep the backlight on when other keys are pressed.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			return true;
		case KeyEvent.KEYCODE_MENU:
			if (mStatus == 1) {
				mController.setMenuPress();
			}
			// Long presses of MENU are consumed here.
			if (event.isLongPress()) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onKeyUp: + keyCode" + keyCode);
		}
		// Timeouts and keep-screen-on are refreshed only while the camera is open. Both volume
		// keys send message 110 on release.
		if (mCameraDevice != null) {
			CameraGlobalTools.resetScreenTimeout(mHandler);
			CameraGlobalTools.resetCameraTimeout(mHandler);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN: // zoom in
			case KeyEvent.KEYCODE_VOLUME_UP: // zoom out
				if (mCamSetting.isCamcorderZoomSupported()) {
					Log.d("MotoCamcorder", "onKey up -- stop zoom");
							mHandler.sendEmptyMessage(110);
				}
				return true;
			default:
				break;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "Camcorder:onTouchEvent:START");
		}

		CameraGlobalTools.resetScreenTimeout(mHandler);
		CameraGlobalTools.resetCameraTimeout(mHandler);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Float x = event.getX();
		Float y = event.getY();
		RectF focusRegion = null;
		if (mDrawCAFocusView != null) {
			focusRegion = mDrawCAFocusView.getFocusRegion();
		}
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onTouchEvent(): focusRegion" + focusRegion);
		}

		// In preview, a down touch only toggles the media controls and is consumed; the focus and
		// post view checks below are skipped.
		if (mStatus == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
			mController.toggleMediaControlsVisibility();
			return true;
		}
		// Touch inside the focus area while recording
		if (mCamSetting.isAutoFocusSupported() && (focusRegion != null)
				&& focusRegion.contains(x, y)
				&& (mStatus == 4)) {

			if ((event.getAction() == MotionEvent.ACTION_UP) && !mIsFocusing) {
				mDrawCAFocusView.updateFocusArea(false, false, false);
				mDrawCAFocusView.setVisibility(View.VISIBLE);
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamcorder", "onTouchEvent: Calling autoFocus");
				}
				autoFocus();
			}
		} else if (mStatus == 6) {
			// Touch in post view shows the post panel
			if ((mVideoFrame.getVisibility() == View.VISIBLE)
					&& !isPostPanelVisible()) {
				mPostPanel.setVisibility(View.VISIBLE);
				mPostText.setVisibility(View.INVISIBLE);
				// Removes any queued message 2, the same message the camera key sends in post
				// view.
				mHandler.removeMessages(2);
			}
		}
		return super.onTouchEvent(event);
	}

	public boolean onTrackballEvent(MotionEvent event) {
		CameraGlobalTools.resetScreenTimeout(mHandler);
		CameraGlobalTools.resetCameraTimeout(mHandler);
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Trackball input cancels the restart-preview timeout.
		cancelRestartPreviewTimeout();
		return super.onTrackballEvent(event);
	}

	private void clearMessageQueue() {
		mHandler.removeMessages(21);
		mHandler.removeMessages(106);
		mHandler.removeMessages(51);
		mHandler.removeMessages(23);
		mHandler.removeMessages(3);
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
		mHandler.removeMessages(44);
		mHandler.removeMessages(37);
		mHandler.removeMessages(26);
		mHandler.removeMessages(27);
		mHandler.removeMessages(57);
		mHandler.removeMessages(2);
		mHandler.removeMessages(43);
		mHandler.removeMessages(105);
		mHandler.removeMessages(104);
		mHandler.removeMessages(56);
		mHandler.removeMessages(62);
		mHandler.removeMessages(31);
		mHandler.removeMessages(13);
		mHandler.removeMessages(15);
		mHandler.removeMessages(41);
		mHandler.removeMessages(18);
		mHandler.removeMessages(11);
		mHandler.removeMessages(24);
		mHandler.removeMessages(25);
		mHandler.removeMessages(63);
		mHandler.removeMessages(72);
		mHandler.removeMessages(126);
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		mCamSetting.setCurrentAppMode(this, 1);
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder",
					"onConfigurationChanged() - hardKeyboardHidden is "
							+ newConfig.hardKeyboardHidden);
		}
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "onConfigurationChanged() - Keyboard is "
					+ newConfig.keyboard);
		}
		// Without a hardware keyboard, nothing is done. Otherwise the toast appears only on
		// rotator hardware with the keyboard hidden.
		if ((newConfig.keyboard == Configuration.KEYBOARD_NOKEYS)
				|| (newConfig.keyboard == Configuration.KEYBOARD_UNDEFINED)) {
			// No hardware keyboard: nothing to do.
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
				&& mIsRotator) {
			showToast(getString(R.string.toast_open_phone));
		}

		// Preview is restarted only for a change to landscape; a change to portrait leaves it
		// alone.
		if (mCurrentOrientation != newConfig.orientation) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamcorder",
							"onConfigurationChanged() - Restart Preview if the orientation has changed to landscape");
				}
				releaseMediaRecorder();
				startPreview();
				mHandler.removeMessages(52);
				mHandler.sendEmptyMessage(52);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "surfaceChanged() - Enter (" + w + "x" + h + ")");
		}
		if (holder.getSurface() == null) {
			Log.e("MotoCamcorder", "surfaceChanged() - getSurface() returned null");
			return;
		}
		// onPause sets mPausing, so surface changes during a pause are ignored.
		if (mPausing) {
			return;
		}
		if (mCameraDevice == null) {
			Log.e("MotoCamcorder", "surfaceChanged() - mCameraDevice == null");
			return;
		}
		// Any surface change ends an active recording first.
		if (mStatus == 4) {
			stopVideoRecording();
		}
		// On the first change after creation, only the display is attached and the camera
		// unlocked, which lets MediaRecorder take it. Later changes release the recorder and
		// restart the preview.
		if (holder.isCreating()) {
			setPreviewDisplay(holder);
			if (mCameraDevice != null) {
				mCameraDevice.unlock();
			}
		} else {
			releaseMediaRecorder();
			startPreview();
		}
		// Removing message 52 first keeps only one copy of it queued.
		mHandler.removeMessages(52);
		mHandler.sendEmptyMessage(52);
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "surfaceChanged() - Exit");
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "surfaceCreated() - Enter");
		}
		mSurfaceHolder = holder;
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "surfaceCreated() - Enter");
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "surfaceDestroyed() - Enter");
		}
		mSurfaceHolder = null;
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamcorder", "surfaceDestroyed() - Enter");
		}
	}
}
