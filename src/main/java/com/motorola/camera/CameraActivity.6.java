package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.Control.OnScreenController;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener, SensorEventListener {

	public boolean mIsRotatorClosed = false;

	// Focus mode value
	// mFocusValue = 0 for continuous focus
	// mFocusValue = 1 by default
	// mFocusValue = 2 for a focus mode other than auto
	// mFocusValue = 3 for infinite focus, panorama or multishot mode
	private int mFocusValue = 0;

	private android.hardware.Camera mCameraDevice;
	private ContentResolver mContentResolver;

	AlertDialog mStorageLocationAlert = null;

	public ImageCapture mImageCapture = null;
	public OnScreenController mController = null;

	private int mThumbnailOrientation = 0;
	int mLastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	private CommonCamSetting mCamSetting;
	private android.hardware.Camera.Parameters mParameters = null;

	private CameraUtility mCamUtil = null;

	private int mFocusMode = 0;

	// Tells us if last check appears we are using internal SD card
	private boolean mIsInternalSD = true;
	// Tells us if we need to check storage
	private boolean mNeedCheckStorage = true;
	// Shows remaining number of pictures can be captured
	public int mPicturesRemaining;
	private Toast mToast;
	private boolean mAccRegistered;

	private MotoCAFInfoCallback mFocusInfoCallback = new MotoCAFInfoCallback();

	private void updateScenesEffects() {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "updateScenesEffects() - Enter");
		}
		synchronized (mCamSetting) {
			int sceneMode = mCamSetting.getCurrentScene();
			if (sceneMode < CameraGlobalType.sceneSetting.length) {
				if (sceneMode == 6) {
					mParameters
							.setSceneMode(CameraGlobalType.sceneSetting[0]);
					mParameters
							.setFocusMode(CameraGlobalType.focusSetting[1]);
					mFocusMode = 1;
				} else {
					if (mFocusMode != 0) {
						mParameters
								.setSceneMode(CameraGlobalType.sceneSetting[0]);
						mParameters
								.setFocusMode(CameraGlobalType.focusSetting[0]);
						mCameraDevice.setCustomParameters(mParameters);
						mParameters
								.setSceneMode(CameraGlobalType.sceneSetting[sceneMode]);
						mFocusMode = 0;
					} else {
						mParameters
								.setSceneMode(CameraGlobalType.sceneSetting[sceneMode]);
					}
				}
			}
			mParameters.remove("face-detect-areas");
			mParameters.remove("mot-face-detect-areas");
			if (mCamSetting.getFlashModes() != null) {

				if (isMultishotMode() || isPanoramaMode()) {
					mCamSetting.setCurrentFlash(0);
				} else if (sceneMode == 3
						|| sceneMode == 2
						|| sceneMode == 5
						|| sceneMode == 6) {
					mCamSetting.setCurrentFlash(0);
				} else if (sceneMode == 4) {
					mCamSetting.setCurrentFlash(1);
				} else {
					mCamSetting.setCurrentFlash(2);
				}
				mCamUtil.setFlash(mParameters);
			}

			int value;

			// Set exposure compensation
			value = Integer.parseInt(mCamSetting.getCurrentExpValue());
			mParameters.setExposureCompensation(value);
			mCameraDevice.setCustomParameters(mParameters);

			mParameters = mCameraDevice.getCustomParameters();
			updateFocusValue();
			// Clean up face detection.
			mParameters.remove("face-detect-areas");
			mParameters.remove("mot-face-detect-areas");
			updateEffects();
			mCameraDevice.setCustomParameters(mParameters);

		}
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "updateScenesEffects() - Exit");
		}
	}

	private void updateFocusValue() {
		if (!mCamSetting.isContinuousFocusSupported()) {
			mCamSetting.setCurrentFocusOption("auto");
		}
		String focus = mCamSetting.getFocusOption();

		mFocusValue = 1;

		// Focus mode is left untouched in these cases.
		if (mCamSetting.isInfiniteFocus() || isPanoramaMode()
				|| isMultishotMode()) {
			mFocusValue = 3;
		} else if (focus.equals("continuous")) {
			mFocusValue = 0;
			mParameters.set("focus-mode", "continuous");
			mCameraDevice.setContAfCallback(mFocusInfoCallback);
			if (mAccRegistered == false) {
				registerAccelerometer();
			}
		} else {
			unregisterAccelerometer();
			if (!focus.equals("auto")) {
				mFocusValue = 2;
			}
			mParameters.set("focus-mode", focus);
			mCameraDevice.setContAfCallback(null);
		}
	}

	/**
	 * Computes the rotation of the current thumbnail from the last device
	 * orientation.
	 */
	public void rotateCurrentThumbnail() {

		mThumbnailOrientation = mLastOrientation;

		// Round the orientation.
		mThumbnailOrientation = ImageManager.roundOrientation(
				mThumbnailOrientation);

		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "UpdateThumbnailThread - orientation is : "
					+ mThumbnailOrientation);
		}

		if (mIsRotatorClosed) {
			mThumbnailOrientation = mThumbnailOrientation + 90;
		}

		synchronized (mCamSetting) {
			// We adjust the rotate value based on where the camera imager is
			// mounted
			if (mCamSetting.isBackCamera()) {
				mThumbnailOrientation = (mThumbnailOrientation + mCamSetting
						.getImagerOrientation()) % 360;
			} else {
				mThumbnailOrientation = (mCamSetting.getImagerOrientation()
						- mThumbnailOrientation + 360) % 360;
			}
			if (CameraGlobalType.cameraDebug) {
				Log.d("MotoCamera",
						"UpdateThumbnailThread - mLastOrientation : "
								+ mLastOrientation
								+ "mThumbnailOrientation : "
								+ mThumbnailOrientation
								+ "mCamSetting.getImagerOrientation() "
								+ mCamSetting.getImagerOrientation());
			}
		}
	}

	private void showStorageToast() {
		String noStorageText = null;
		if (mPicturesRemaining == -1) {
			noStorageText = getString(R.string.no_storage);
		} else {
			noStorageText = getString(R.string.not_enough_space);
		}
		showToast(noStorageText);
	}

	private void showToast(String msg) {
		if (msg != null) {
			if (mToast == null) {
				mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(msg);
				mToast.setDuration(Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
	}

	private void showToast(String msg, int duration) {
		if (msg != null) {
			if (mToast == null) {
				mToast = Toast.makeText(this, msg, duration);
			} else {
				mToast.setText(msg);
				mToast.setDuration(duration);
			}
			mToast.show();
		}
	}

	private void cancelStorageToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	private boolean isPickIntent() {
		String action = (getIntent()).getAction();
		return (Intent.ACTION_PICK.equals(action) ||
			MediaStore.ACTION_IMAGE_CAPTURE.equals(action));
	}

	private void checkExternalSDCardFirstTime() {
		final int externalPicturesRemaining = CameraGlobalTools
				.calculatePicturesRemaining(mCamSetting.getCurrentSingleShotRes(),
						false);
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera",
					"checkExternalSDCardFirstTime() - externalRem="
							+ externalPicturesRemaining + " res="
							+ mCamSetting.getCurrentSingleShotRes());
		}
		// Is external SD card present?
		if (externalPicturesRemaining >= 0) {
			mCamSetting.setSDPlug(true);
			// check if external SD card has space for the current resolution
			if (mIsInternalSD && externalPicturesRemaining > 0) {
				mNeedCheckStorage = false;
				// User has option to switch or cancel as default is internal SD
				// card
				DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						if (CameraGlobalType.cameraDebug) {
							Log.d("MotoCamera",
									"okButtonListener - Enter");
						}
						mNeedCheckStorage = true;
						mCamSetting
								.setCurrentStorageLocation(1);
						mPicturesRemaining = externalPicturesRemaining;
						mIsInternalSD = false;
						mController.updateRemainText(Integer.toString(mPicturesRemaining), false);
					}
				};
				DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						if (CameraGlobalType.cameraDebug) {
							Log.d("MotoCamera",
									"cancelButtonListener - Enter");
						}
						mNeedCheckStorage = true;
						checkStorage();
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						if (CameraGlobalType.cameraDebug) {
							Log.d("MotoCamera", "OnCancelListener() - Enter");
						}
						mNeedCheckStorage = true;
						checkStorage();
					}
				};

				if (mStorageLocationAlert != null) {
					mStorageLocationAlert.dismiss();
				}
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				alertBuilder.setTitle(getResources().getString(
						R.string.switchStorageLocation));
				alertBuilder.setMessage(R.string.sdcardFound);
				alertBuilder.setNeutralButton(
						getResources().getString(R.string.keepSetting),
						cancelButtonListener);
				alertBuilder.setPositiveButton(
						getResources().getString(R.string.switchSD),
						okButtonListener);
				alertBuilder.setOnCancelListener(cancelListener);
				mStorageLocationAlert = alertBuilder.create();
				mStorageLocationAlert.show();
			}
		}
	}

	private void checkStorage() {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "checkStorage() - Enter");
		}
		// storage may have changed so also need to update picture count
		if (mNeedCheckStorage) {
			updateRemainCount();
		}

		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "checkStorage() - Exit");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		mCamSetting.setCurrentAppMode(this, 0);
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "onActivityResult() - Enter.  requestCode = "
					+ Integer.toString(requestCode) + " : resultCode = "
					+ Integer.toString(resultCode));
		}
		switch (requestCode) {
		case 0:
			Intent intent = new Intent();
			if (data != null) {
				Bundle newExtras = data.getExtras();
				if (newExtras != null) {
					intent.putExtras(newExtras);
				}
			}
			setResult(resultCode, intent);
			finish();
			final File tempFile = getFileStreamPath("crop-temp");
			try {
				tempFile.delete();
			} catch (SecurityException e) {
				Log.e("MotoCamera", "Security exception deleting file!");
			}
			break;
		default:
			break;
		}
	}

	private boolean selectPhoto() {
		Uri uri;
		synchronized (mImageCapture) {
			uri = mImageCapture.getLastCaptureUri();
		}

		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "selectPhoto uri is " + uri);

		mImageCapture.setDone(true);

		if (uri == null) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			String cropValue = null;
			Uri saveUri = null;
			// check for the presence of an incoming extras bundle
			Bundle myExtras = getIntent().getExtras();
			if (myExtras != null) {
				saveUri = (Uri) myExtras
						.getParcelable(MediaStore.EXTRA_OUTPUT);
				cropValue = myExtras.getString("crop");
				if (CameraGlobalType.cameraDebug)
					Log.d("MotoCamera", "selectPhoto myExtras :  saveUri "
							+ saveUri + ", cropValue " + cropValue);
			}

			if (cropValue == null) {
				// copy the captured image to the caller's output uri
				if (saveUri != null) {
					InputStream inputStream = null;
					OutputStream outputStream = null;
					try {
						inputStream = mContentResolver.openInputStream(uri);
						Log.d("MotoCamera",
								"selectPhoto - inputStream.available() "
										+ inputStream.available());
						outputStream = mContentResolver
								.openOutputStream(saveUri);
						if (outputStream == null) {
							Log.e("MotoCamera",
									"selectPhoto - save to uri " + saveUri);
							setResult(Activity.RESULT_CANCELED);
							finish();
							return true;
						}
						byte[] buffer = new byte[inputStream.available()];
						inputStream.read(buffer);
						outputStream.write(buffer);
						inputStream.close();
						outputStream.close();
					} catch (java.io.IOException e) {
						Log.e("MotoCamera",
								"selectPhoto - IOException save to uri "
										+ saveUri);
						setResult(Activity.RESULT_CANCELED);
						finish();
						return true;
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								Log.e("MotoCamera",
										"selectPhoto - IOException Ignore close exception for inputStream");
							}
						}
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
								Log.e("MotoCamera",
										"selectPhoto - IOException Ignore close exception for outputStream");
							}
						}
					}
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					// Well, we need to return bitmap, then.
					Bitmap bitmap;
					try {
						bitmap = MediaStore.Images.Media.getBitmap(
								mContentResolver, uri);
					} catch (java.io.IOException e) {
						Log.e("MotoCamera",
								"selectPhoto - IOException read from uri " + uri);
						setResult(Activity.RESULT_CANCELED);
						finish();
						return true;
					}

					if (CameraGlobalType.cameraDebug)
						Log.d("MotoCamera",
								"selectPhoto returning bitmap to app w="
										+ bitmap.getWidth() + " h="
										+ bitmap.getHeight());

					int orientation = mLastOrientation;
					int orientation2 = ImageManager.roundOrientation(orientation);

					if (CameraGlobalType.cameraDebug) {
						Log.d("MotoCamera",
								" ImageCapture:storeImage - orientation is : "
										+ orientation2);
					}

					if (mIsRotatorClosed) {
						orientation2 = orientation2 + 90;
					}

					if (orientation2 == 270) {
						orientation2 = 0;
					} else {
						orientation2 = orientation2 + 90;
					}
					Matrix bmpRotMtx = new Matrix();
					bmpRotMtx.postRotate((float)orientation2);
					Bitmap retBmp = null;
					if (bitmap != null) {
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						int bigger_width = 320;
						int bigger_height = 240;
						// bigger than 320x240?
						boolean scaled = width * height > bigger_width * bigger_height;
						if (scaled) {
							if (width < height) { // portrait target size
								bigger_width = 240;
								bigger_height = 320;
							}
							bmpRotMtx
									.postScale((float) bigger_width / width,
											(float) bigger_height / height);
							if (CameraGlobalType.cameraDebug) {
								Log.d("MotoCamera",
										"selectPhoto scaling scalew="
												+ (bigger_width / width)
												+ " scaleh="
												+ (bigger_height / height));
							}
							retBmp = Bitmap.createBitmap(bitmap, 0, 0, width,
									height, bmpRotMtx, true);
						} else {
							retBmp = Bitmap.createBitmap(bitmap, 0, 0, width,
									height, bmpRotMtx, true);
						}
					}
					if (retBmp != null) {
						if (CameraGlobalType.cameraDebug)
							Log.d("MotoCamera",
									"selectPhoto return bitmap: w="
											+ retBmp.getWidth() + " h="
											+ retBmp.getHeight());
						setResult(Activity.RESULT_OK, new Intent(
								"inline-data").putExtra(
								"data", retBmp));
					} else {
						Log.e("MotoCamera", "selectPhoto ERROR: bitmap too big");
						setResult(Activity.RESULT_CANCELED);
					}
					finish();
				}
			} else {
				// Do the crop
				FileOutputStream tempOutStream = null;
				InputStream inputStream = null;
				try {
					final File tempFile = getFileStreamPath("crop-temp");
					try {
						tempFile.delete();
					} catch (SecurityException e) {
						Log.e("MotoCamera", "Security exception deleting file!");
					}
					tempOutStream = openFileOutput("crop-temp",
							Context.MODE_WORLD_READABLE);
					inputStream = mContentResolver.openInputStream(uri);
					Log.d("MotoCamera",
							"selectPhoto - inputStream.available() "
									+ inputStream.available());
					byte[] buffer = new byte[inputStream.available()];
					inputStream.read(buffer);
					tempOutStream.write(buffer);
					inputStream.close();
					tempOutStream.close();
					final Uri tempStreamUri = Uri.fromFile(tempFile);
					Bundle myExtras1 = new Bundle();
					if (cropValue.equals("circle")) {
						myExtras1
								.putString(
										"circleCrop",
										"true");
					}
					if (saveUri != null) {
						myExtras1.putParcelable(MediaStore.EXTRA_OUTPUT,
								saveUri);
					} else {
						myExtras1
								.putBoolean(
										"return-data",
										true);
					}
					String action = "com.android.camera.action.CROP";
					Intent tempIntent = new Intent();
					tempIntent.setAction(action);
					tempIntent.setDataAndType(tempStreamUri,
							"image/jpeg");
					tempIntent.putExtras(myExtras1);
					startActivityForResult(
							tempIntent,
							0);
				} catch (FileNotFoundException e) {
					setResult(Activity.RESULT_CANCELED);
					finish();
					return true;
				} catch (IOException e) {
					setResult(Activity.RESULT_CANCELED);
					finish();
					return true;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							Log.e("MotoCamera",
									"selectPhoto - IOException Ignore close exception for inputStream");
						}
					}
					if (tempOutStream != null) {
						try {
							tempOutStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return true;
	}
}
