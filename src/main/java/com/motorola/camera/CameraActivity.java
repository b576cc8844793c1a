package com.motorola.Camera;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CameraView;
import java.util.List;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.motorola.Camera.View.CAFocusView;
import com.motorola.Camera.View.CameraContentView;
import com.motorola.Camera.View.CameraShutterRender;
import com.motorola.Camera.View.Control.OnScreenController;
import com.motorola.Camera.View.Control.OnScreenControllerOpengl;
import com.motorola.Camera.View.FaceTrackingView;
import com.motorola.Camera.View.FocusView;
import com.motorola.Camera.View.PanoramaIndicatorView;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.motorola.kpi.KpiExtraLogs;
import com.motorola.kpi.KpiLogger;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Message;
import com.motorola.android.camera.Panorama;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.telephony.TelephonyManager;
import com.motorola.android.provider.MediaStoreExt;
import com.motorola.blur.util.location.GeoTaggingUtils;
import android.app.Dialog;
import android.graphics.PointF;
import com.motorola.android.hardware.CameraExt;
import com.motorola.android.hardware.CameraExt.ContAfCallback;
import android.hardware.SensorEvent;
import android.graphics.BitmapFactory;
import android.graphics.YuvImage;
import android.location.Location;
import android.media.ThumbnailUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import android.content.ContentUris;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Debug;

/**
 * The Camera activity which previews and takes pictures.
 * 
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
		SensorEventListener {
	private CameraView mCameraView = null;

	private android.hardware.Camera mCameraDevice = null;

	private int mDisplayHeight = 0;

	// Default preview width and height, updated with the real preview size in setCameraParameters().
	private float mPreviewWidth = 640.0F;
	private float mPreviewHeight = 320.0F;
	private String mImageResolution;

	private boolean					mIsImageCaptureIntent		= false;

	private int pictureWidth, pictureHeight;

	private int picturePixelFormat;

	private CommonCamSetting mCamSetting;

	private Handler mHandler = new MainHandler();

	private MotoCameraFaceDetectCallback mFaceDetectCallback = new MotoCameraFaceDetectCallback();

	private final MotoCameraOnZoomChangeListener mZoomChangeListener = new MotoCameraOnZoomChangeListener();

	private android.hardware.Camera.Parameters mParameters = null;

	// all the common functionalities
	private CameraUtility mCamUtil = null;

	// index of the applied focus mode in CameraGlobalType.focusSetting
	private int mFocusMode = 0;

	private List<android.hardware.Camera.Size> mSupportedPictureSizes = null;

	private int mMultishotWidth = 0;

	private int mMultishotHeight = 0;

	private String getMinPictureResolution() {
		String resolution = null;
		if (mSupportedPictureSizes != null) {
			// The first supported size is taken as the minimum. It is accepted only when wider
			// than 640, otherwise "OneMP" is used. An empty list throws.
			android.hardware.Camera.Size minSize = mSupportedPictureSizes.get(0);
			if (minSize.width > 640) {
				resolution = minSize.width + "x" + minSize.height;
				resolution = CameraGlobalTools.convertInternalResolutionToDimensions(resolution);
			}
		}
		if (resolution == null) {
			// unexpected case: even the smallest resolution is not wider than 640.
			// set resolution to 1MP.
			Log.e("MotoCamera", "getMinPictureResolution: ERROR no min resolution");
			resolution = "OneMP";
		}

		return resolution;
	}

	/**
	 * This function is used to check if the resolution passed up is
	 * supported by HAL. If not, null is returned.
	 * 
	 * @param origRes
	 *            e.g: "FiveMP"/"1280x720"
	 * @return the converted resolution if it is supported, otherwise null
	 */
	private String checkResolutionAndConvert(String origRes) {
		// Returns null until setCameraParameters has filled the supported list, and also when a
		// name has no known dimension or no supported size matches. A dimension without 'x'
		// between two integers throws here.
		if (mSupportedPictureSizes == null) {
			return null;
		}

		boolean hasError = false;
		String resolutionName = origRes;

		if (resolutionName.indexOf('x') != -1) {
			// the input is already a dimension such as "1280x720"
			hasError = true;
		} else {
			// convert a resolution name such as "FiveMP" to its dimension
			resolutionName = CameraGlobalTools.convertInternalResolutionToDimensions(origRes);
			if (resolutionName == null) {
				return null;
			}
		}
		String[] temp = resolutionName.split("x");
		int iWidth = Integer.parseInt(temp[0]);
		int iHeight = Integer.parseInt(temp[1]);

		for (int listIndex = mSupportedPictureSizes.size() - 1; listIndex >= 0; listIndex = listIndex - 1) {
			if (mSupportedPictureSizes.get(listIndex).width == iWidth
					&& mSupportedPictureSizes.get(listIndex).height == iHeight) {
				// A name input such as "FiveMP" is returned unchanged on a match. An input already
				// in "WxH" form is passed through convertInternalResolutionToDimensions instead.
				return hasError == true ? CameraGlobalTools.convertInternalResolutionToDimensions(origRes) : origRes;
			}
		}

		return null;
	}

	/**
	 * Read the camera capabilities and apply all camera parameters
	 */
	private void setCameraParameters() {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "setCameraParameters() - Enter");
		}
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "Back Camera:" + mCamSetting.isBackCamera());
		}
		mParameters = mCameraDevice.getParameters();
		// Every fetch of the custom parameters drops these two keys, so neither is sent back by a
		// later setCustomParameters.
		mParameters.remove("face-detect-areas");
		mParameters.remove("mot-face-detect-areas");

		// All reads and writes of the shared setting happen under its lock.
		synchronized (mCamSetting) {
			// Set AES parameter before any other parameters in set()
			mCamSetting.setCamcorderAESProps((SystemProperties.getInt("persist.sys.mot.encrypt.mmc", 0)) == 1);

			// should read hal or not
			boolean shouldReadHal = mCamSetting.isBackCamera() ? CameraGlobalType.mShouldReadBackParams
					: CameraGlobalType.mShouldReadFrontParams;
			// HAL capabilities are read once per camera side, or again when no max resolution is
			// known yet. Clearing the flag makes later calls skip the read.
			if (shouldReadHal || (mCamSetting.getMaxPicResolution() == null)) {
				mCamUtil.getCameraCapabilities(this, mParameters);
				if (mCamSetting.isBackCamera()) {
					CameraGlobalType.mShouldReadBackParams = false;
				} else {
					CameraGlobalType.mShouldReadFrontParams = false;
				}
			}
			mCamSetting.loadAutoDetectValues();

			Log.v("MotoCamera", "Current focus supports " + mCamSetting.getFocusModes());

			CameraGlobalType.ZOOM_MAX_VALUE = mParameters.getMaxZoom();
			CameraGlobalType.smoothZoomSupported = mParameters.isSmoothZoomSupported();
			if (mCamSetting.isZoomSupported()) {
				mCameraDevice.setZoomChangeListener(mZoomChangeListener);

			}
			if (CameraGlobalType.cameraDebug) {
				Log.d("MotoCamera", "setCameraParameters() - max zoom is " + CameraGlobalType.ZOOM_MAX_VALUE);
				Log.d("MotoCamera",
						"setCameraParameters() - SmoothZoomSupported is " + CameraGlobalType.smoothZoomSupported);
			}

			int mode = mCamSetting.getCurrentCameraMode();

			// set picture resolution.
			mSupportedPictureSizes = mParameters.getSupportedPictureSizes();
			// The intent resolution must be stored before the single-shot branch below, which
			// reads it back in service mode.
			if (mIsImageCaptureIntent) {
				mCamSetting.setServiceModeResolution(getResolutionFromIntent());
			}

			// Only mode 0 uses "high-quality"; every other mode uses "high-quality-nonzsl".
			if (mode == CameraGlobalType.CAM_MODE_SINGLE_SHOT) {
				mParameters.set("mode", "high-quality");
			} else {
				mParameters.set("mode", "high-quality-nonzsl");
			}
			// these modes use the single shot resolution
			if ((mode == CameraGlobalType.CAM_MODE_SINGLE_SHOT) || (mode == CameraGlobalType.CAM_MODE_SELF_SHOT)
					|| (mode == CameraGlobalType.CAM_MODE_AUTOTIMER) || mCamSetting.isInServiceMode()
					|| (mode == CameraGlobalType.CAM_MODE_HDR) || !mCamSetting.isBackCamera()) {
				String resolution = mCamSetting.getCurrentSingleShotResDimension();

				// With no chosen resolution, the back camera takes the first supported size and
				// the front camera the last.
				if (resolution == null) {
					if (mCamSetting.isBackCamera()) {
						mParameters.setPictureSize(mSupportedPictureSizes.get(0).width,
								mSupportedPictureSizes.get(0).height);
					} else {
						mParameters.setPictureSize(
								mSupportedPictureSizes.get(mSupportedPictureSizes.size() - 1).width,
								mSupportedPictureSizes.get(mSupportedPictureSizes.size() - 1).height);
					}
				} else {
					String[] temp = resolution.split("x");

					// search for primary/preferred resolution if there is
					if (mCamSetting.getCurrentSingleShotRes().equals("FiveMP")
							|| mCamSetting.getCurrentSingleShotRes().equals("EightMPW")
							|| mCamSetting.getCurrentSingleShotRes().equals("FiveMPW")) {
						for (int listIndex = mSupportedPictureSizes.size() - 1; listIndex >= 0; listIndex = listIndex - 1) {
							int tmp_width = mSupportedPictureSizes.get(listIndex).width;
							int tmp_height = mSupportedPictureSizes.get(listIndex).height;
							if ((mCamSetting.getCurrentSingleShotRes().equals("FiveMP")
									&& (tmp_width == 2592) && ((tmp_height == 1936)
									|| (tmp_height) == 1944))
									|| (mCamSetting.getCurrentSingleShotRes().equals("EightMPW")
											&& (tmp_width == 3264) && ((tmp_height) == 1840 || (tmp_height) == 1836))
									|| (mCamSetting.getCurrentSingleShotRes().equals("FiveMPW")
											&& (tmp_width == 2592) && ((tmp_height) == 1456 || (tmp_height) == 1458))) {
								mParameters.setPictureSize(mSupportedPictureSizes.get(listIndex).width,
										mSupportedPictureSizes.get(listIndex).height);
								break;
							}
						}
					} else {
						mParameters.setPictureSize(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
					}
				}
				mImageResolution = mCamSetting.getCurrentSingleShotRes();
			}

			if (mode == CameraGlobalType.CAM_MODE_PANORAMA) {
				// 2048x1536 is the default. The property replaces it only when that exact size is
				// in the supported list.
				String resolution = "2048x1536";
				String panoDefRes = SystemProperties.get("ro.media.panorama.defres");
				if ((panoDefRes != null) && (panoDefRes.length() > 0) && (panoDefRes.compareTo(resolution) != 0)) {
					String[] temp = panoDefRes.split("x");
					for (int listIndex = mSupportedPictureSizes.size() - 1; listIndex >= 0; listIndex = listIndex - 1) {
						if ((mSupportedPictureSizes.get(listIndex).width == Integer.parseInt(temp[0]))
								&& (mSupportedPictureSizes.get(listIndex).height == Integer.parseInt(temp[1]))) {
							resolution = panoDefRes;
						}
					}
				}
				mCamSetting.setMaxPanResDimension(resolution);
				mCamSetting.setCurrentPanResDimension(resolution);
				String[] temp = resolution.split("x");
				mParameters.setPictureSize(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
				mImageResolution = mCamSetting.getCurrentPanResDimension();
			}
			if (mode == CameraGlobalType.CAM_MODE_MULTI_SHOT && mCamSetting.isMultishotEnable()) {
				// Burst uses a count of 6. On the back camera the HAL's mot-max-burst-size wins
				// over the user's resolution, and both are kept in mMultishotWidth/Height.
				mCamUtil.setBurstCaptureCount(mParameters, 6);
				if (mCamSetting.isBackCamera()) {
					// set the picture resolution from options
					mImageResolution = mCamSetting.getCurrentSingleShotResDimension();
					String burstSize = mParameters
							.get("mot-max-burst-size");
					if (burstSize != null && burstSize.length() > 0) {
						Log.d("MotoCamera", "burst max size from hal in setCameraParameters()" + burstSize);
						int newWidth = Integer.parseInt(burstSize.split("x")[0]);
						int newHeight = Integer.parseInt(burstSize.split("x")[1]);
						mParameters.setPictureSize(newWidth, newHeight);
						mMultishotWidth = newWidth;
						mMultishotHeight = newHeight;
					} else {
						int newWidth = Integer.parseInt(mImageResolution.split("x")[0]);
						int newHeight = Integer.parseInt(mImageResolution.split("x")[1]);
						// use current selected resolution as max for burst
						mParameters.setPictureSize(newWidth, newHeight);
						mMultishotWidth = newWidth;
						mMultishotHeight = newHeight;
					}
					mImageResolution = CameraGlobalTools.convertInternalResolutionToDimensions(mImageResolution);
				}
			}

			// This must follow every setPictureSize above, because the view aspect ratio and the
			// thumbnail follow the final picture size.
			android.hardware.Camera.Size curSize = mParameters.getPictureSize();
			mCameraView.setAspectRatio(curSize.width, curSize.height);
			setJpegThumbnailSize(curSize.width, curSize.height);

			// Set the mPreviewWidth, mPreviewHeight and PreviewSize in the
			// setCameraParameters function
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			String pr = SystemProperties.get("ro.media.camerapreview.reg");
			String pw = SystemProperties.get("ro.media.camerapreview.wide");
			String temp = null;
			String[] tmp = null;
			if (mode == CameraGlobalType.CAM_MODE_PANORAMA) {
				String panoVFRes = SystemProperties.get("ro.media.panorama.frameres");
				// A non-empty frame resolution property overrides the 1280x720 panorama preview.
				if ((panoVFRes != null) && (panoVFRes.length() > 0) && (panoVFRes.compareTo("1280x720") != 0)) {
					temp = panoVFRes;
					tmp = temp.split("x");
					mParameters.setPreviewSize(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]));
				} else {
					temp = "1280x720";
					// Use setPreviewSize(1280, 720) to select a 16:9 resolution
					tmp = temp.split("x");
					mParameters.setPreviewSize(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]));
				}
			} else if (pr.trim().length() != 0 && pw.trim().length() != 0) {
				int pwidth, pheight;
				try {
					// Ratios above 1.34 count as wide, so 4:3 (1.333) uses the regular property
					// and 16:9 uses the wide one. For example, 3264x1840 gives 1.774 and picks
					// ro.media.camerapreview.wide.
					if ((float) curSize.width / (float) curSize.height > 1.34F) {
						pwidth = Integer.parseInt((pw.split("x")[0]));
						pheight = Integer.parseInt((pw.split("x")[1]));
					} else {
						pwidth = Integer.parseInt((pr.split("x")[0]));
						pheight = Integer.parseInt((pr.split("x")[1]));
					}
				} catch (NumberFormatException nfe) {
					// 640x480 is used only when a property number does not parse.
					pwidth = 640;
					pheight = 480;
				}
				mParameters.setPreviewSize(pwidth, pheight);
				mPreviewWidth = pwidth;
				mPreviewHeight = pheight;
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamera", "Preview set from Camera media Profiles " + "pw: " + pwidth + "pr: "
							+ pheight);
				}
			} else {
				Display display = getWindowManager().getDefaultDisplay();
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamera",
						"setCameraParameters() - Display size is " 
							+ display.getWidth() + "x" + display.getHeight());
				}

				mDisplayHeight = display.getHeight();
				// If no optimal size is found, the preview size and the mPreview fields keep their
				// previous values (640x320 initially).
				List<android.hardware.Camera.Size> lv = mParameters.getSupportedPreviewSizes();
				android.hardware.Camera.Size optimalSize = CameraGlobalTools.getOptimalPreviewSize(lv,
						(double) curSize.width / curSize.height, display.getWidth(), display.getHeight());
				if (optimalSize != null) {
					mParameters.setPreviewSize(optimalSize.width, optimalSize.height);
					mPreviewWidth = optimalSize.width;
					mPreviewHeight = optimalSize.height;
				}
			}
			
			if (mIsImageCaptureIntent) {
				mParameters.setPreviewFrameRate(CameraGlobalType.MMS_VIDEO_CAPTURE_FRAMERATE);
			} else {
				// A property value of 0 means unset. The highest supported rate up to 30 is then
				// chosen, so {15, 24, 30, 60} gives 30. If none qualifies, no rate is set.
				int maxFrameRate = SystemProperties.getInt("ro.media.capture.prevfps", 0);
				if (maxFrameRate != 0) {
 					mParameters.setPreviewFrameRate(maxFrameRate);
 					if (CameraGlobalType.cameraDebug) {
 						Log.d("MotoCamera",
 							"setCameraParameters() - from system property maxFrameRate is " 
 								+ maxFrameRate);
 					}
				} else {
					List<Integer> frameRates = mParameters.getSupportedPreviewFrameRates();
					if (frameRates != null) {
						for (int frameRate : frameRates) { 
							// search max frame rate between 0 and 30
 							if ((frameRate > maxFrameRate) && (frameRate <= 30))
								maxFrameRate = frameRate;
						}
						if (maxFrameRate != 0) {
							mParameters.setPreviewFrameRate(maxFrameRate);
						}
						if (CameraGlobalType.cameraDebug) {
 							Log.d("MotoCamera",
 								"setCameraParameters() - maxFrameRate is " 
 									+ maxFrameRate);
						}
					}
				}
			}
			
			mParameters.setJpegQuality(95);

			if (mCamSetting.getSupportedScenes() != null) {
				int scenemode = mCamSetting.getCurrentScene();
				// Panorama and multishot force scene index 2 and focus index 2, each only when
				// supported.
				if (isPanoramaMode() || isMultishotMode()) {
					if (mParameters.getSupportedSceneModes().contains(CameraGlobalType.sceneSetting[2])) {
						mParameters.setSceneMode(CameraGlobalType.sceneSetting[2]);
					}
					if (mCamSetting.getFocusModes().contains(CameraGlobalType.focusSetting[2])) {
						mParameters.setFocusMode(CameraGlobalType.focusSetting[2]);
						mFocusMode = 2;
					}
				} else if (scenemode < CameraGlobalType.sceneSetting.length) {
					// Scene index 6 is applied as scene 0 with focus index 1.
					if (scenemode == 6) {
						mParameters.setSceneMode(CameraGlobalType.sceneSetting[0]);
						if (mCamSetting.getFocusModes().contains(CameraGlobalType.focusSetting[1])) {
							mParameters.setFocusMode(CameraGlobalType.focusSetting[1]);
							mFocusMode = 1;
						}
					} else {
						// When leaving a non-default focus mode, scene 0 and focus 0 are pushed to
						// the device first, and only then is the requested scene set on the same
						// parameters. Keep this order.
						if (mFocusMode != 0) {
							mParameters.setSceneMode(CameraGlobalType.sceneSetting[0]);
							mParameters.setFocusMode(CameraGlobalType.focusSetting[0]);
							mCameraDevice.setParameters(mParameters);
							mParameters.setSceneMode(CameraGlobalType.sceneSetting[scenemode]);
							mFocusMode = 0;
						} else {
							mParameters.setSceneMode(CameraGlobalType.sceneSetting[scenemode]);
						}
					}
				}
			}

			if (mCamSetting.getFlashModes() != null) {
				mCamUtil.setFlash(mParameters);
			}

			// Commit, then re-read, so the settings below start from the values the device
			// accepted.
			mCameraDevice.setParameters(mParameters);
			mParameters = mCameraDevice.getParameters();
			mParameters.remove("face-detect-areas");
			mParameters.remove("mot-face-detect-areas");

			if (null != mCamSetting.getSupportedEffects() && mCamSetting.getSupportedEffects().length() > 0) {
				updateEffects();
			}
			// White balance is set after the re-read, so it is sent in the final commit.
			mParameters.setWhiteBalance("auto");

			// Set Face Track parameters when not in service mode, on a premium
			// camera and not in panorama or multishot mode
			if (!mCamSetting.isInServiceMode() && true == CameraGlobalType.camPremium && !isPanoramaMode()
					&& !isMultishotMode()) {
				// Check if Face Tracking is enabled in preferences
				if (!mCamSetting.isFaceTrackingOn() && mCamSetting.getCurrentCameraMode() != CameraGlobalType.CAM_MODE_SELF_SHOT) {
					if (CameraGlobalType.cameraDebug) {
						Log.d("MotoCamera", "setCameraParameters() Face Tracking pref is OFF");
					}
					// if set by setting in FT preference, then face track mode
					// set to off here.
					mParameters.set("face-track-mode", "off");
					CameraExt.setFaceDetectCallback(mCameraDevice, null);
				} else {
					if (CameraGlobalType.cameraDebug) {
						Log.d("MotoCamera", "setCameraParameters() Face Tracking pref is ON");
					}
					mParameters.set("face-detect-num-faces",
							"6");
					// set corresponding face detection frame skip
					mParameters.set("face-track-frame-skip", "60");

					mParameters.set("face-track-mode", "on");
					CameraExt.setFaceDetectCallback(mCameraDevice, mFaceDetectCallback);
				}
			}
			if (CameraGlobalType.SHOW_ISO_SETTING) {
				mParameters.set("mot-picture-iso", mCamSetting.getCurrentIsoValue());
			}

			// Exposure compensation setting
			if ((mCamSetting.getMaxExpCompensationIndex() != 0) || (mCamSetting.getMinExpCompensationIndex() != 0)) {
				int nCurExpIndex = Integer.parseInt(mCamSetting.getCurrentExpValue());
				mParameters.setExposureCompensation(nCurExpIndex);
			}

			if (mode == CameraGlobalType.CAM_MODE_HDR) {
				mParameters.set("mot-hdr-mode", "on");
			} else {
				mParameters.set("mot-hdr-mode", "off");
			}
			
			updateFocusValue();

			// These fields hold the preview size and format, read after all preview changes above.
			pictureWidth = mParameters.getPreviewSize().width;
			pictureHeight = mParameters.getPreviewSize().height;
			picturePixelFormat = mParameters.getPreviewFormat();
			// set all default parameters.
			mCameraDevice.setParameters(mParameters);
		}
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "setCameraParameters() - Exit");
		}
	}
	
	/**
	 * Picks the supported thumbnail whose aspect ratio is closest to the picture's. Because of <=,
	 * a tie goes to the later entry. For example, 2592x1944 (1.333) matches 320x240 exactly. With
	 * no supported list, the thumbnail size is left unchanged.
	 */
	private void setJpegThumbnailSize(int pictureWidth, int pictureHeight) {
		double currentAspectRatio = (double)pictureWidth / pictureHeight;
		List<android.hardware.Camera.Size> supportedThumbnailSizes = mParameters.getSupportedJpegThumbnailSizes();
		if (supportedThumbnailSizes != null) {
			android.hardware.Camera.Size minDiffSize = null;
			double minDiff = Double.MAX_VALUE;
			for (android.hardware.Camera.Size s : supportedThumbnailSizes) {
				double supportedAspectRatio = (double)s.width / s.height; 
				double diff = Math.abs(supportedAspectRatio - currentAspectRatio);
				if (diff <= minDiff) {
					minDiff = diff;
					minDiffSize = s;
				}
			}
			if (minDiffSize != null) {
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamera", "Setting the Jpeg Thumbnail size as \"" + minDiffSize.width + " x " 
														+ minDiffSize.height + "\"");
				}
				mParameters.setJpegThumbnailSize(minDiffSize.width, minDiffSize.height);
			}
		}
	}

	/**
	 * Set surface view to the camera
	 * 
	 * @param surfaceHolder
	 */
	private void setPreviewDisplay(SurfaceHolder surfaceHolder) {
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "setPreviewDisplay() - Enter");
		}
		try {
			if (CameraGlobalType.cameraDebug) {
				Log.d("MotoCamera", "setPreviewDisplay() - calling " + "mCameraDevice.setPreviewDisplay()");
			}
			mCameraDevice.setPreviewDisplay(surfaceHolder);
		} catch (Throwable ex) {
			Log.e("MotoCamera", "error setting preview display, closing camera");
			closeCamera();
			mHandler.sendEmptyMessage(CameraGlobalType.SHOW_TOAST_AND_EXIT_CAMERA);
		}
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "setPreviewDisplay() - Exit");
		}
	}
	private static ExecutorService	mBurstThreadPool			= null;
	private CameraContentView		mMain						= null;
	private View					mCaptureProcessingView		= null;
	private View					mSaveImageProcessingView	= null;
	private RelativeLayout			mMultishotLayout			= null;

	private SensorManager			mSensorManager;
	private Sensor					mAccSensor					= null;

	private int						mFocusValue					= 0;
	private Point3F[]				mFocusPoints				= new Point3F[2];
	private Point3F[]				mStabilityMatrix			= new Point3F[2];

	private boolean					mFirstTimeInitialized		= false;

	public OnScreenController		mController					= null;
	private ContentResolver			mContentResolver;

	private boolean					mDidRegister				= false;

	private ImageView				mFocusView					= null;

	private FocusView				mDrawFocusView				= null;	
	private CAFocusView				mDrawCAFocusView			= null;	
	
	private TextView				mPostText					= null;

	private LocUtility				mLocUtil					= null;
	private LocationManager			mLocationManager			= null;

	private Point3F					mDisengagePoint				= null;
	private long					mDisengageTime;
	private Point3F					mEngagePoint				= null;
	private long					mEngageTime;
	private long					mEngageDelay;

	private AlertDialog				mAlertDialog				= null;

	private OrientationEventListener	mOrientationListener;
	/**
	 * Stays -1 until the listener reports a known orientation.
	 */
	int									mLastOrientation = -1;
	
	private AudioManager			mAudioMgr					= null;
	private ToneGenerator			mFocusToneGenerator			= null;

	private ImageView				mBlackout					= null;

	private GLSurfaceView			mGLSurfaceView				= null;
	private CameraShutterRender		mRender						= null;

	private boolean					bGLSurfaceViewPlaying		= false;

	private PanoramaIndicatorView	mPanoramaIndicator			= null;

	private ProgressBar			mStitchingProgress				= null;
	private TextView			mStitchingMsgText				= null;

	// AutoTimer Countdown
	private ImageView				mAutotimerCountImg			= null;
	private SoundPool				mSoundPool					= null;
	private int						autoTimerSoundId;
	private int[]					ResAutoTimerDigitImg		= new int[10];

	private long					mKpiStartTimer;
	
	private FaceTrackingView		mFaceTracker				= null;	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView below, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mKpiStartTimer = System.currentTimeMillis(); 
		
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "onCreate() - Enter");

		((MainHandler) mHandler).setActivityReference(this);

		mCamSetting = CommonCamSetting.getInstance(this);
		// mCamSetting is a shared instance, so mode, handler and service mode are all set under
		// its lock as one step.
		synchronized (mCamSetting)
		{
			Intent intent = getIntent();
			if ( intent != null )
			{
				Bundle bd = intent.getExtras();
				if ( bd != null )
				{
					// A true "CameraSensor" extra selects setting 2. A missing intent, missing
					// extras or a false value all select setting 1.
					if (bd.getBoolean("CameraSensor"))
						mCamSetting.setSpecificCamSetting(2);
					else
						mCamSetting.setSpecificCamSetting(1);
				}
				else
					mCamSetting.setSpecificCamSetting(1);
			}
			else
				mCamSetting.setSpecificCamSetting(1);

			setContentView(R.layout.picture_camera);
			mCameraView = (CameraView) findViewById(R.id.camera_preview);

			mCamUtil = CameraUtility.getInstance(this);
			mAudioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

			mIsImageCaptureIntent = isImageCaptureIntent();
			mCamSetting.setHandler(mHandler);
			mCamSetting.setCurrentAppMode(this, 0);
			mCamSetting.setServiceMode(mIsImageCaptureIntent);

			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

			List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

			if ( list.size() > 0 )
			{
				// Without an accelerometer, mAccSensor stays null.
				mAccSensor = list.get(0);
			}

			Bundle mode = getIntent().getExtras();
			if ( mode != null )
			{
				// getInt returns 0 when "Mode" is absent, so a bundle without it gives the same
				// mode as having no extras.
				int modeType = mode.getInt("Mode");
				mCamSetting.setCurrentMode(modeType);
			}
			else
				mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_SINGLE_SHOT);
		}
		
		// A single worker thread, so burst tasks run one at a time in submission order.
		mBurstThreadPool = Executors.newFixedThreadPool(1);
		
		// start preview on a separate thread and join it later
		Thread startPreviewThread = new Thread(new Runnable()
		{
			public void run()
			{
				startPreview();
			}
		});
		// From here on, every exit path joins this thread before calling finish(), so startPreview
		// has returned by the time the activity tears down.
		startPreviewThread.start();

		SurfaceHolder holder = mCameraView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// camera onscreen controller related
		LayoutInflater inflater = getLayoutInflater();

		CameraContentView bgView = null;
		mMain = (CameraContentView) findViewById(R.id.main);
		bgView = mMain;
		try
		{
			// With a non-null root, inflate attaches the layout to mMain and returns that root, so
			// bgView stays mMain and the cast holds.
			bgView = (CameraContentView) inflater.inflate(R.layout.onscreencontrol_gl, bgView);
			mController = (OnScreenControllerOpengl) bgView.findViewById(R.id.control);
		}
		catch (InflateException e)
		{
			Log.e("MotoCamera", "onCreate() - InflateException!");
			e.printStackTrace();
			showToast(getString(R.string.inflate_fail));
			try
			{
				startPreviewThread.join();
			}
			catch (InterruptedException ie)
			{
			}
			catch (Throwable t)
			{
			}
			finish();
			return;
		}

		// A NullPointerException here means the control view was not found in the inflated layout.
		// It is handled the same way as an inflate failure.
		try
		{
			mController.setParams(mHandler);
			mController.showCameraCaptureControl(true);
			if ( !isPanoramaMode() )
				mController.showZoomControlSet();
			else
				mController.hideZoomControlSet();
		}
		catch (NullPointerException ne)
		{
			Log.e("MotoCamera", "onCreate() - InflateException!");
			ne.printStackTrace();
			showToast(getString(R.string.inflate_fail));
			try
			{
				startPreviewThread.join();
			}
			catch (InterruptedException ie)
			{
			}
			catch (Throwable t)
			{
			}
			finish();
			return;
		}
		
		try
		{
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamera", "onCreate() - joining startPreviewThread");
			// The join also makes the mCameraDevice value written by startPreview visible here. If
			// the join is interrupted the preview thread may still be running, and mCameraDevice
			// may still be null below.
			startPreviewThread.join();
		}
		catch (InterruptedException e)
		{
			Log.e("MotoCamera", "onCreate() - failed to join startPreviewThread");
		}

		// can't connect to camera, just return
		if (mCameraDevice == null)
		{
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamera", "onCreate() - startPreview failed, just return");
			showToast(getString(R.string.open_camera_fail));
			finish();
			return;
		}

		mController.updateController();

		// Both arrays are filled here so later code never sees a null entry.
		for (int i = 0; i < 2; i++)
		{
			mFocusPoints[i] = new Point3F(0, 0, 0);
		}

		for (int i = 0; i < 2; i++)
		{
			mStabilityMatrix[i] = new Point3F(0, 0, 0);
		}

		mDisengagePoint = mCamSetting.getDisengageFocus();
		mDisengageTime = mCamSetting.getDisengageTime();
		mEngagePoint = mCamSetting.getEngageFocus();
		mEngageTime = mCamSetting.getEngageTime();
		// Divides by 1,000,000, so a disengage time of 2,000,000,000 gives a delay of 2000.
		mEngageDelay = mCamSetting.getDisengageTime() / 1000000L;

		// Allows up to 3 simultaneous streams on AudioManager.STREAM_MUSIC.
		mSoundPool=new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		autoTimerSoundId=mSoundPool.load(this, R.raw.ui_camera_self_timer_beep, 1);
		// The AutoTimerCountImg array must hold at least 10 names. getIdentifier returns 0 for a
		// name with no matching drawable.
		for ( int idx = 0; idx < 10; idx ++ )
			ResAutoTimerDigitImg[idx]=this.getResources().getIdentifier(getResources().getStringArray(R.array.AutoTimerCountImg)[idx], "drawable", "com.motorola.camera");
		
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "onCreate() - Exit");
	}

	/**
	 * A null action compares unequal to the constant, so it yields false.
	 */
	private boolean isImageCaptureIntent()
	{
		String action = getIntent().getAction();
		return (MediaStore.ACTION_IMAGE_CAPTURE.equals(action));
	}

	/**
	 * All six buttons must exist in the current layout, or the cast call throws.
	 */
	private void setOrientationIndicator(int degree)
	{
		((RotateImageView) findViewById(R.id.btnSettings)).setDegree(degree);
		((RotateImageView) findViewById(R.id.btnEffects)).setDegree(degree);
		((RotateImageView) findViewById(R.id.btnScenes)).setDegree(degree);
		((RotateImageView) findViewById(R.id.btnModes)).setDegree(degree);
		((RotateImageView) findViewById(R.id.btnBrightness)).setDegree(degree);
		((RotateImageView) findViewById(R.id.btnFlash)).setDegree(degree);
	}

	@Override
	public void onStart()
	{
		super.onStart();


		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "onStart() - Enter");

		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "onStart() - Exit");
	}

	private void initializeFirstTime()
	{
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "initializeFirstTime() - Enter");

		// Create orientation listener.
		
		if (!mFirstTimeInitialized)
		{
			mOrientationListener = new OrientationEventListener(this)
			{
				@Override
				public void onOrientationChanged(int orientation)
				{
					// We keep the last known orientation. So if the user first orient
					// the camera then point the camera to floor or sky, we still have
					// the correct orientation.
					if (orientation != ORIENTATION_UNKNOWN)
						mLastOrientation = orientation;
					ImageManager.roundOrientation(orientation);
				}
			};
			mOrientationListener.enable();

			// Initialize location services.
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mLocUtil = new LocUtility(this, mLocationManager);

			mContentResolver = getContentResolver();

			initViews();

			checkStorage();
			installIntentFilter();
			initializeFocusTone();

			// The mode is read and disabled before it is reset to 0. Swapping these two lines
			// would disable mode 0 instead.
			disableCurrentMode(mCamSetting.getCurrentCameraMode());
			mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_SINGLE_SHOT);

			mFirstTimeInitialized = true;

			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamera", "initializeFirstTime() - Exit");
		}
	}

	private void installIntentFilter()
	{
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "installIntentFilter() - Enter");

		// install an intent filter to receive SD card related events.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		intentFilter.addAction("android.mot.intent.action.WEBTOP_MODE_CHANGED");
		// Media broadcasts carry a file: URI, and a filter that declares no data scheme does not
		// match intents that have data.
		intentFilter.addDataScheme("file");
		registerReceiver(mReceiver, intentFilter);
		// Records that the receiver is registered, so it is only unregistered after a matching
		// register.
		mDidRegister = true;

		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "installIntentFilter() - Exit");
	}

	private void initViews()
	{
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "initViews() - Enter");

		mCaptureProcessingView = findViewById(R.id.process_indicator);
		mSaveImageProcessingView = findViewById(R.id.save_image_indicator);
		mMultishotLayout = (RelativeLayout) findViewById(R.id.multishotPostViewCamera);

		// A capture intent hides the remaining-shots text instead of showing it.
		if ( !mIsImageCaptureIntent )
			mController.newShowRemainText(false);
		else
			mController.newHideRemainText(false, true);

		mFocusView = (ImageView) findViewById(R.id.focusView);
		mDrawFocusView = (FocusView) findViewById(R.id.draw_focus_view);
		mDrawCAFocusView = (CAFocusView) findViewById(R.id.draw_cafocus_view);

		setupFocusViews();

		
		mPostText = (TextView) findViewById(R.id.post_toast);
		mPostText.setText(R.string.postTouch);
		mPostText.setVisibility(View.INVISIBLE);

		mBlackout = (ImageView) findViewById(R.id.blackout);
		
		mStitchingProgress = (ProgressBar) findViewById(R.id.progress_bar_stitching);
		mStitchingMsgText = (TextView) findViewById(R.id.stitching_text);
		mPanoramaIndicator = (PanoramaIndicatorView) findViewById(R.id.panorama_indicator);

		mFaceTracker = (FaceTrackingView) findViewById(R.id.face_tracker);
		mFaceTracker.setVisibility(View.INVISIBLE);
		
		mAutotimerCountImg = (ImageView) findViewById(R.id.autotimer_count);
		
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "initViews() - Exit");
	}

	private void setupFocusViews()
	{
		if ( mCamSetting.isDynamicFocusSupported() )
		{
			mFocusView.setVisibility(View.GONE);

			// Each view is initialized at most once, but its focus area is reset on every call.
			if ( mDrawFocusView.isInitialized() == false )
			{
				mDrawFocusView.initFocusView();
			}

			mDrawFocusView.resetFocusArea();

			if ( mDrawCAFocusView.isInitialized() == false )
			{
				mDrawCAFocusView.initFocusView();
			}
			
			mDrawCAFocusView.resetFocusArea();

			// A focus value of 3 hides both drawn views, 0 keeps only the CA view, and any other
			// value keeps only the plain focus view.
			if ( mFocusValue == 3)
			{
				mDrawFocusView.setVisibility(View.GONE);
				mDrawCAFocusView.setVisibility(View.GONE);
			}
			else if ( mFocusValue == 0)
			{
				mDrawFocusView.setVisibility(View.GONE);
			}
			else
			{
				mDrawCAFocusView.setVisibility(View.GONE);
			}
				
			updateFocusIndicator();
		}
		else if ( mCamSetting.isAutoFocusSupported() )
		{
			mDrawFocusView.setVisibility(View.GONE);

			if ( mFocusValue == 3)
			{
				mFocusView.setVisibility(View.GONE);
			}
		}
		else
		{
			mDrawFocusView.setVisibility(View.GONE);
			mFocusView.setVisibility(View.GONE);
		}
	}
	
	private void initShutterView()
	{
		mGLSurfaceView = new GLSurfaceView(this);
		// Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil. Together with
		// the translucent format and top Z order, this lets the preview show through.
		mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mRender = new CameraShutterRender(this);
		mRender.SetCallBackHandle( mHandler );
		mGLSurfaceView.setRenderer(mRender);
		mGLSurfaceView.setZOrderOnTop(true);
		mMain = (CameraContentView) findViewById(R.id.main);
		mMain.addView(mGLSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		mGLSurfaceView.setVisibility(View.INVISIBLE);
	}

	private void removeShutterView()
	{
		mMain = (CameraContentView) findViewById(R.id.main);
		if ( mMain != null && mGLSurfaceView != null )
			mMain.removeView(mGLSurfaceView);
	}

	private void startShutterAnim()
	{
		if ( !isPanoramaMode() && ! isMultishotMode() && mGLSurfaceView != null )
		{
			// The flag keeps a running animation from being restarted; stopShutterAnim clears it.
			if ( !bGLSurfaceViewPlaying )
			{
				mGLSurfaceView.setZOrderOnTop(true);
				mGLSurfaceView.setVisibility(View.VISIBLE);

				bGLSurfaceViewPlaying = true;
				mRender.SetRunning(true);
				mGLSurfaceView.requestRender();
				mGLSurfaceView.onResume();
				Log.d("MotoCamera", "startShutterAnim");
			}
		}
	}

	private void stopShutterAnim()
	{
		// Uses the same mode conditions as startShutterAnim, so in panorama or multishot mode
		// nothing is started and nothing is stopped.
		if ( !isPanoramaMode() && !isMultishotMode() )
		{
			Log.d("MotoCamera", "devuser stopShutterAnim");
			if ( mGLSurfaceView != null )
			{
				mGLSurfaceView.setVisibility(View.INVISIBLE);
				mGLSurfaceView.onPause();
				bGLSurfaceViewPlaying = false;
				Log.d("MotoCamera", "devuser openGL pause");
			}
		}
	}
	
	private void initializeSecondTime()
	{
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "initializeSecondTime() - Enter");

		initializeFocusTone();

		mOrientationListener.enable();

		boolean recordLocation = mCamSetting.isLocationOn();
		// The returned dialog is stored so the same reference is passed in on the next call.
		if ( !mCamSetting.isEulaShown() )
			mAlertDialog = mCamUtil.showEulaMessage(this, mAlertDialog, mLocUtil, mController, recordLocation);
		
		// mLocUtil stays null until initializeFirstTime has run, hence the null check.
		if ( recordLocation && mLocUtil != null )
			mLocUtil.startReceivingLocationUpdates(mHandler);

		installIntentFilter();

		initializeFocusTone();
		
		updateFocusIndicator();
		checkStorage();
		
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "initializeSecondTime() - Exit");
		
	}

	private void initializeFocusTone()
	{
		if ( CameraGlobalType.cameraDebug )
			Log.d("MotoCamera", "initializeFocusTone() - Enter");

		if ( mFocusToneGenerator != null )
		{
			mFocusToneGenerator.release();
			mFocusToneGenerator = null;
		}

		try
		{
			// The tone generator exists only when the shutter tone is on. Construction can throw,
			// and then the field falls back to null, so users must check it for null.
			mFocusToneGenerator = mCamSetting.getShutterToneOn() ? new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME) : null;
		}
		catch (RuntimeException e)
		{
			Log.e("MotoCamera", "initializeFocusTone() - failed to initialize tone");
			mFocusToneGenerator = null;
		}

		if ( CameraGlobalType.cameraDebug )
			Log.d("MotoCamera", "initializeFocusTone() - Exit");
	}

	private void resetZoom()
	{
		// Both fields are null-checked, so this can run before they are set.
		if ( mCamSetting != null )
			mCamSetting.setDefaultZoomValue();
		if ( mController != null )
			mController.updateZoom(-1);
	}

	private boolean isDocked()
	{
		boolean isDocked = false;
		try
		{
			// Only the exact value "RM_SM_DOCKED" counts as docked. A SecurityException leaves the
			// result false.
			String sysValue = SystemProperties.get("sys.SystemMode");
			if ( sysValue != null && sysValue.equals("RM_SM_DOCKED") )
				isDocked = true;
			else
				isDocked = false;
		}
		catch (SecurityException e)
		{
			Log.e("MotoCamera", "Not able to access sys.SystemMode" + e);
		}
		Log.d("MotoCamera", "isDocked: "+isDocked);
		return isDocked;
	}
	public boolean mPausing;
	public boolean mPreviewing;
	private int mCurrentOrientation = 0;
	/**
	 * This is read once, when the class loads.
	 */
	static final boolean mIsRotator = SystemProperties.getBoolean("ro.hw.rotator", false);
	public boolean mIsRotatorClosed = false;
	private int mAutoTimerCount;
	private CameraDialog mAutoTimerDialog;

	public static ArrayList<Uri> mMultishotUriList = new ArrayList<Uri>();

	// post-capture
	private UpdateThumbnailRunnable updateThumbnailThread;
	private LinearLayout mPostPicturePanel = null;

	AlertDialog mStorageLocationAlert = null;

	private boolean mZoomAdjusting = false;

	public ImageCapture mImageCapture = null;

	private AlertDialog mDeleteDialog = null;

	private int mStatus = CameraGlobalType.IDLE;

	private boolean mIsFocusing = false;
	private boolean mMenuOpened = false;
	/**
	 * These defaults apply until surfaceChanged() reports the real size.
	 */
	private float mSurfaceWidth = 640;
	private float mSurfaceHeight = 320;

	private SurfaceHolder mSurfaceHolder = null;

	private boolean mIsStitching = false;
	private int mPanoramaMaxShot = 0;
	private int mPanoramaShotTaken = 0;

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
			// Message JPEG_PICTURE_CALLBACK_TIMEOUT fires after 60000 ms, or 60 s, while the
			// stitching screen stays up. clearMessageQueue() removes it if the activity pauses
			// first.
			mHandler.sendEmptyMessageDelayed(CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT,
					CameraGlobalType.PANORAMA_PICTURE_CALLBACK_TIMEOUT_THRESHOLD);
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
			mStatus = CameraGlobalType.IDLE;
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
						|| mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_SELF_SHOT) {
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
		// A panorama in SNAPSHOT_IN_PROGRESS never reaches closeCamera() here. An incomplete
		// session is stopped, but a complete one leaves the camera open through this pause. Every
		// other case closes the camera.
		if (isPanoramaMode() && mStatus == CameraGlobalType.SNAPSHOT_IN_PROGRESS) {
			if (mPanoramaShotTaken < mPanoramaMaxShot) {
				// If the capture session is incomplete then terminate the session.
				if (CameraGlobalType.cameraDebug) {
					Log.d("MotoCamera",
							"Camera:onPause:PanoramaMode calling stopPanoramaCapture");
				}
				stopPanoramaCapture();
				mController.setCaptureClusterCameraMode(CAP_CLUST_CAM_MODE_STILL);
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

		// In AUTOTIMER_COUNTDOWN_IN_PROGRESS the pending message AUTOTIMER_COUNT is removed and
		// the count image hidden, so no countdown continues after the pause.
		if (mStatus == CameraGlobalType.AUTOTIMER_COUNTDOWN_IN_PROGRESS) {
			mHandler.removeMessages(CameraGlobalType.AUTOTIMER_COUNT);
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
		return mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_PANORAMA;
	}

	private boolean isMultishotMode() {
		return mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_MULTI_SHOT;
	}

	/**
	 * Removes every listed message type that could otherwise fire after the pause.
	 */
	private void clearMessageQueue() {
		mHandler.removeMessages(CameraGlobalType.AUTO_FOCUS_CALLBACK_TIMEOUT);
		mHandler.removeMessages(CameraGlobalType.BURST_JPEG_PICTURE_CALLBACK_TIMEOUT);
		mHandler.removeMessages(CameraGlobalType.CAMERA_PARAMETER_CHANGE);
		mHandler.removeMessages(CameraGlobalType.CAPTURE);
		mHandler.removeMessages(CameraGlobalType.DISPLAY_VIDEO_POSTVIEW);
		mHandler.removeMessages(CameraGlobalType.ENABLE_MULTISHOT);
		mHandler.removeMessages(CameraGlobalType.ENABLE_PANORAMA);
		mHandler.removeMessages(CameraGlobalType.ENABLE_SCENES_SET_ROTATION);
		mHandler.removeMessages(CameraGlobalType.ENABLE_SINGLE_SHOT);
		mHandler.removeMessages(CameraGlobalType.EXIT_CAMERA);
		mHandler.removeMessages(CameraGlobalType.FACE_TRACK_CALLBACK_TIMER);
		mHandler.removeMessages(CameraGlobalType.FACE_TRACK_CALLBACK_TIMEOUT);
		mHandler.removeMessages(CameraGlobalType.FADE_OUT);
		mHandler.removeMessages(CameraGlobalType.FIRST_TIME_INIT);
		mHandler.removeMessages(CameraGlobalType.FLASH_CANNOT_ADJUST_SCENE);
		mHandler.removeMessages(CameraGlobalType.FLASH_CANNOT_ADJUST_VIDEO);
		mHandler.removeMessages(CameraGlobalType.INIT_RECORDER);
		mHandler.removeMessages(CameraGlobalType.INACTIVITY_TIMEOUT);
		mHandler.removeMessages(CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT);
		mHandler.removeMessages(CameraGlobalType.PANORAMA_ANIMATION_END);
		mHandler.removeMessages(CameraGlobalType.PANORAMA_ERROR);
		mHandler.removeMessages(CameraGlobalType.PANORAMA_VF_MATCH_TIMEOUT);
		mHandler.removeMessages(CameraGlobalType.QUIT_PANORAMA_MODE);
		mHandler.removeMessages(CameraGlobalType.RECORD_START);
		mHandler.removeMessages(CameraGlobalType.RECORD_STOP);
		mHandler.removeMessages(CameraGlobalType.RESTART_PREVIEW);
		mHandler.removeMessages(CameraGlobalType.SCENE_CANNOT_ADJUST);
		mHandler.removeMessages(CameraGlobalType.SELF_SHOT_DETECT_TIMER);
		mHandler.removeMessages(CameraGlobalType.SHOW_CAMERA_FLASH_DIALOG);
		mHandler.removeMessages(CameraGlobalType.SHOW_CAMERA_LIGHT_DIALOG);
		mHandler.removeMessages(CameraGlobalType.SHOW_CAMERA_MODE_DIALOG);
		mHandler.removeMessages(CameraGlobalType.SHOW_VIDEO_MODE_DIALOG);
		mHandler.removeMessages(CameraGlobalType.SHOW_PANORAMA_MODE_DIALOG);
		mHandler.removeMessages(CameraGlobalType.SHOW_TOAST_AND_EXIT_CAMERA);
		mHandler.removeMessages(CameraGlobalType.SDM_DISABLE_CAMERA);
		mHandler.removeMessages(CameraGlobalType.TO_CAMCORDER);
		mHandler.removeMessages(CameraGlobalType.UPDATE_FOCUSVIEW);
		mHandler.removeMessages(CameraGlobalType.UPDATE_LOCATION);
		mHandler.removeMessages(CameraGlobalType.UPDATE_RECORD_TIME);
		mHandler.removeMessages(CameraGlobalType.UPDATE_THUMBNAIL);
		mHandler.removeMessages(CameraGlobalType.START_MULTISHOT_POSTVIEW);
		mHandler.removeMessages(CameraGlobalType.AUTOTIMER_COUNT);
		mHandler.removeMessages(CameraGlobalType.SHOW_POST_VIEW);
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
				View selectButton = findViewById(R.id.take);
				selectButton.setVisibility(View.GONE);
				View divider = findViewById(R.id.postCaptureVerticalDivider1);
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
			// message PANORAMA_VF_MATCH_TIMEOUT is dropped first so it cannot act on the stopped
			// session. Otherwise a toast asks the user to open the phone.
			if (isPanoramaMode() && !mIsRotatorClosed) {
				if (mStatus == CameraGlobalType.SNAPSHOT_IN_PROGRESS && mPanoramaShotTaken < mPanoramaMaxShot) {
					mHandler.removeMessages(CameraGlobalType.PANORAMA_VF_MATCH_TIMEOUT);
					stopPanoramaCapture();
				} else {
					showToast(getString(R.string.toast_open_phone));
				}
			}
			mIsRotatorClosed = true;
		} else {
			// Reopening the rotator mid-capture also ends the session, but only if it was recorded
			// as closed.
			if (isPanoramaMode() && mIsRotatorClosed && mStatus == CameraGlobalType.SNAPSHOT_IN_PROGRESS
					&& mPanoramaShotTaken < mPanoramaMaxShot) {
				mHandler.removeMessages(CameraGlobalType.PANORAMA_VF_MATCH_TIMEOUT);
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
	}  /* Face Tracker */
    public int mPicturesRemaining;
    public int prevFlash = 0;     /* Stores MultiShot Uri list */
    private boolean mIsSpeakerOn;                 /* Whether Speaker is ON */
    
    private MediaPlayer mPanBeepSound;

    private Drawable mBlackoutBackground;
    private int mFocusState = 0;
    private boolean mIsFocused = false;
    private boolean mIsFocusButtonPressed = false;
    private boolean mIsFocusFail = false;
    private Panorama mPanoramaObj = null;
    private Panorama.Parameters mParameters_pan = null;
    private boolean mFaceTracking = false;
    private AssetFileDescriptor mPanBeepAFD = null;

    /**
     * Forwards panorama engine errors to the main handler as message PANORAMA_ERROR, with the error
     * code in arg1. Errors arriving after the mode has been left are dropped.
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

                    Message msg = mHandler.obtainMessage(CameraGlobalType.PANORAMA_ERROR, error, 0);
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
            if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_SELF_SHOT || mCamSetting.isFaceTrackingOn())
            {
                CameraExt.setFaceDetectCallback(mCameraDevice, null);
                //disable FD api
                mParameters.set("face-track-mode", "off");
                mParameters.remove("face-detect-areas");
                mParameters.remove("mot-face-detect-areas");
                mCameraDevice.setParameters(mParameters);
            }
            CameraExt.setContAfCallback(mCameraDevice, null);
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

        mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_SINGLE_SHOT);
        if (mCamSetting.getFlashModes() != null)
        {
            mCamSetting.setCurrentFlash(prevFlash); /* Enable Flash from the previous */
            mCamUtil.setFlash(mParameters);
        }

        mController.updateController();

        mHandler.sendEmptyMessage(CameraGlobalType.CAMERA_PARAMETER_CHANGE);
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
        mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_HDR);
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
            if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_SINGLE_SHOT)
            {
                prevFlash = mCamSetting.getCurrentFlash();
            }
            disableCurrentMode(mCamSetting.getCurrentCameraMode());
            disableFaceTracking();

            mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_MULTI_SHOT);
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
        if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_AUTOTIMER) //2nd selection or higher selections
        {
            mController.updateController();
        }
        else if (mCamSetting.getCurrentCameraMode() != CameraGlobalType.CAM_MODE_SINGLE_SHOT) //modes other than SingleShot
        {
            disableCurrentMode(mCamSetting.getCurrentCameraMode());
            mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_AUTOTIMER);
            mController.updateController();
            restartPreview();
            mController.showCameraCaptureControl(true);
            updateRemainCount();
        }
        else
        {
            mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_AUTOTIMER);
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
        mHandler.sendEmptyMessage(CameraGlobalType.QUIT_PANORAMA_MODE);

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

        // A queued message FACE_TRACK_CALLBACK_TIMER is dropped so none is handled after tracking
        // is off.
        mHandler.removeMessages(CameraGlobalType.FACE_TRACK_CALLBACK_TIMER);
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
        if(mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_SINGLE_SHOT && mController != null && CameraGlobalType.camPremium)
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
                    if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_SINGLE_SHOT)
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
                        mCameraDevice.setParameters(mParameters);
                    }
                }


                /* Enable Panoramic mode */
                mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_PANORAMA);
                if (mCamSetting.getFlashModes() != null)
                {
                    mCamSetting.setCurrentFlash(0);
                    mCamUtil.setFlash(mParameters);
                }

                mController.updateController();

                String stitchMode = "auto-detection";
                int remainCount = CameraGlobalTools.calculatePicturesRemaining(mCamSetting.getPanoramaResolutionValue(), true);

                if (remainCount > mParameters_pan.getMaxShotNumber())
                {
                    remainCount = mParameters_pan.getMaxShotNumber();
                }

                mPanoramaMaxShot = remainCount;
                mPanoramaShotTaken = 0;

                try
                {
                    if (mPanBeepSound != null)
                    {
                        mPanBeepSound.release();
                        mPanBeepSound = null;
                    }
                    if (mPanBeepAFD != null)
                    {
                        mPanBeepAFD.close();
                        mPanBeepAFD = null;
                    }
                    mPanBeepSound = new MediaPlayer();
                    if (null != mPanBeepSound)
                    {
                        mPanBeepAFD = getResources().openRawResourceFd(R.raw.pan_beep);
                        mPanBeepSound.setDataSource(mPanBeepAFD.getFileDescriptor(), mPanBeepAFD.getStartOffset(),
                                mPanBeepAFD.getLength());
                        mPanBeepSound.setAudioStreamType(AudioManager.STREAM_SYSTEM_ENFORCED);
                        mPanBeepSound.prepare();
                        // Plays on STREAM_SYSTEM_ENFORCED. When playback ends, solo and
                        // speakerphone are restored once, and mAudioMgr is cleared so later
                        // completions do nothing.
                        mPanBeepSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {

                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                if (mAudioMgr != null)
                                {
                                    mAudioMgr.setStreamSolo(AudioManager.STREAM_SYSTEM_ENFORCED, false);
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
                        // capture controls and message ENTER_PANORAMA_MODE.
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
                    // Message ENTER_PANORAMA_MODE carries the maximum shot count in arg1.
                    Message msg = mHandler.obtainMessage(CameraGlobalType.ENTER_PANORAMA_MODE, mPanoramaMaxShot, 0);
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
            // Message JPEG_PICTURE_CALLBACK_TIMEOUT fires after 60000 ms (60 s) if not removed
            // first. It is queued before stopCapture is called.
            mHandler.sendEmptyMessageDelayed(CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT,
                    CameraGlobalType.PANORAMA_PICTURE_CALLBACK_TIMEOUT_THRESHOLD);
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
    private int mLockedFocusScore = 0;

    private boolean mCaptureOnFocus = false;
    private boolean mCaptureOnShortPress = false;

    private Drawable mFocus;
    private Drawable mFocusd;

    private MotoCameraAutoFocusCallback mAutoFocusCallback = new MotoCameraAutoFocusCallback();

    private long mKpiS2STimer;

    private boolean useHpDefaultFocusConfiguration = true;

    private boolean focusViewSelected = false;
    private void enableSmileSelfPortrait() {
        if (mCameraDevice != null) {
            // The mode-3 guard makes repeated calls do nothing. It also keeps disableCurrentMode
            // from reaching disableSmileSelfPortrait here.
            if (mCamSetting.getCurrentCameraMode() != CameraGlobalType.CAM_MODE_SELF_SHOT) {
                // The old mode is disabled before the mode is set to 3, so its teardown still sees
                // its own mode value. The parameters are pushed before restartPreview() so the new
                // preview starts with face tracking on.
                synchronized (mCamSetting) {
                    disableCurrentMode(mCamSetting.getCurrentCameraMode());
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "Since already tracking just disable face track timer");
                    mHandler.removeMessages(CameraGlobalType.FACE_TRACK_CALLBACK_TIMER);
                    mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_SELF_SHOT);
                    mParameters.set("face-detect-num-faces", "6");
                    mParameters.set("face-track-frame-skip", "60");
                    mParameters.set("face-track-mode", "on");
                    CameraExt.setFaceDetectCallback(mCameraDevice, mFaceDetectCallback);
                    mCameraDevice.setParameters(mParameters);
                    mController.updateController();
                    mController.showCameraCaptureControl(true);
                    mController.showTopStatusSet();
                }
                restartPreview();
                enableFaceTracking();
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "SELF enable selfPortrait timer");
                // Message SELF_SHOT_DETECT_TIMER is queued 1000 ms after entry.
                // disableSmileSelfPortrait removes it.
                mHandler.sendEmptyMessageDelayed(CameraGlobalType.SELF_SHOT_DETECT_TIMER, 1000L);
            }
        }
    }

    public void disableSmileSelfPortrait() {
        // Java monitors are reentrant, so this lock can also be taken when the call comes through
        // disableCurrentMode from toggleCamera, which already holds mCamSetting.
        synchronized (mCamSetting) {
            if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_SELF_SHOT) {
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "disable selfPortrait timer");
                mHandler.removeMessages(CameraGlobalType.SELF_SHOT_DETECT_TIMER);

                // The mode is reset to 0 before face tracking is restored, so the restore follows
                // the user preference rather than mode 3.
                mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_SINGLE_SHOT);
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
        case CameraGlobalType.CAM_MODE_PANORAMA:
            disablePanorama();
            break;
        case CameraGlobalType.CAM_MODE_MULTI_SHOT:
            disableMultishot();
            break;
        case CameraGlobalType.CAM_MODE_SELF_SHOT:
            disableSmileSelfPortrait();
            break;
        case CameraGlobalType.CAM_MODE_FACE_TRACK:
            disableFaceTracking();
            break;
        case CameraGlobalType.CAM_MODE_NORMAL_VIDEO_MODE:
            Log.d("MotoCamera", "Disabling NORMAL VIDEO MODE");
            break;
        case CameraGlobalType.CAM_MODE_SLOW_MOTION:
            Log.d("MotoCamera", "Disabling SLOW MOTION MODE");
            break;
        case CameraGlobalType.CAM_MODE_FAST_MOTION:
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
            mCameraDevice.setParameters(mParameters);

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
                    mCameraDevice.setParameters(mParameters);
                }
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "autoFocus, use HP manual region focus");
            }

            if (mCameraDevice != null) {
                mCameraDevice.autoFocus(mAutoFocusCallback);
                // Message AUTO_FOCUS_CALLBACK_TIMEOUT is queued 4000 ms after each autofocus start.
                // clearFocus() removes it.
                mHandler.sendEmptyMessageDelayed(CameraGlobalType.AUTO_FOCUS_CALLBACK_TIMEOUT,
                        CameraGlobalType.AUTO_FOCUS_CALLBACK_TIMEOUT_THRESHOLD);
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
        mHandler.removeMessages(CameraGlobalType.AUTO_FOCUS_CALLBACK_TIMEOUT);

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
            // Status above IDLE, an adjustment in progress, infinite focus, panorama or multishot
            // hides both drawn focus views.
            if ((mStatus > CameraGlobalType.IDLE || (mController != null && mController.isAdjusting()))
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

                if ((mStatus > CameraGlobalType.IDLE)
                        || mCamSetting.isInfiniteFocus() || isPanoramaMode() || mFaceTracking
                        || (mController != null && mController.isAdjusting()) || isMultishotMode()) {
                    mFocusView.setVisibility(View.INVISIBLE);
                } else {
                    if (mCamSetting.isFaceTrackingOn() || mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_SELF_SHOT) {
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

        // In mode 5, a press while status is IDLE starts the countdown instead of capturing. Once
        // startAutoTimer has moved status away from IDLE, later presses fall through to the normal
        // focus-and-snap path.
        if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_AUTOTIMER
                && mStatus == CameraGlobalType.IDLE) {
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
        // AUTOTIMER_COUNTDOWN_IN_PROGRESS is above IDLE, so updateFocusIndicator hides the focus
        // views while the timer runs, and a second press no longer matches the mode-5 check in
        // checkAndSnap.
        mStatus = CameraGlobalType.AUTOTIMER_COUNTDOWN_IN_PROGRESS;
        mAutoTimerCount = 1;
        mHandler.sendEmptyMessageDelayed(CameraGlobalType.AUTOTIMER_COUNT, 1000L);
        mController.hideCaptureCluster();
        // The digit image index is getCurrentAutoTimer() - 1 into a 10-entry array, so the setting
        // must be 1 to 10; 0 or anything above 10 throws ArrayIndexOutOfBoundsException.
        mAutotimerCountImg.setImageResource(ResAutoTimerDigitImg[mCamSetting.getCurrentAutoTimer() - 1]);
        mAutotimerCountImg.setVisibility(View.VISIBLE);
        if (mAudioMgr == null) {
            mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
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

    public boolean isPostCaptureAnimationEnabled()
    {
        return false;
    }

    private void toggleCamera() {
        mIsFocusing = false;
        synchronized (mCamSetting) {
            // Teardown order matters: stop preview, cancel any panorama capture in progress
            // (SNAPSHOT_IN_PROGRESS), disable the current mode, reset it to 0, and only then close
            // the camera.
            stopPreview();
            if (isPanoramaMode() && (mStatus == CameraGlobalType.SNAPSHOT_IN_PROGRESS)) {
                mHandler.removeMessages(CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT);
                // Cancel PanoramaCapture
                cancelPanoramaCapture();
            }
            disableCurrentMode(mCamSetting.getCurrentCameraMode());
            mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_SINGLE_SHOT);
            closeCamera();
            if (mCamSetting.toggleCamSetting()) {
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "Camera settings toggled");

                startPreview();
                setupFocusViews();
                // startPreview is expected to open the new camera. If no device exists afterwards,
                // message SHOW_TOAST_AND_EXIT_CAMERA is sent and the remaining UI setup is skipped.
                if (mCameraDevice == null) {
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamera", "toggleCamera() - startPreview failed, just return");
                    mHandler.sendEmptyMessage(CameraGlobalType.SHOW_TOAST_AND_EXIT_CAMERA);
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

	private int mThumbnailOrientation = 0;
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
						mCameraDevice.setParameters(mParameters);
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
			mCameraDevice.setParameters(mParameters);

			mParameters = mCameraDevice.getParameters();
			updateFocusValue();
			// Clean up face detection.
			mParameters.remove("face-detect-areas");
			mParameters.remove("mot-face-detect-areas");
			updateEffects();
			mCameraDevice.setParameters(mParameters);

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
			CameraExt.setContAfCallback(mCameraDevice, mFocusInfoCallback);
			if (mAccRegistered == false) {
				registerAccelerometer();
			}
		} else {
			unregisterAccelerometer();
			if (!focus.equals("auto")) {
				mFocusValue = 2;
			}
			mParameters.set("focus-mode", focus);
			CameraExt.setContAfCallback(mCameraDevice, null);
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
						CameraGlobalTools.copyStream(inputStream, outputStream);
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
							Context.MODE_PRIVATE);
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
   private long mTime2Idle;
   private boolean mCaptureOnFaceDetect = false;
   private long firstDownTime = 0;
   private long secondDownTime = 0;
   private Thread mStoreThread;   
   
   /**
    * This clears the blackout image, reports RESULT_CANCELED and finishes. It always returns true.
    */
   private boolean cancelPhoto() {
      mBlackout.setImageBitmap(null);
      mBlackout.setVisibility(View.INVISIBLE);
      setResult(RESULT_CANCELED);
      finish();  
      return true;
   }

   /**
    * While finishing, no key-up is handled. Otherwise every key-up restarts both timeouts and
    * keeps the screen on.
    */
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      if (isFinishing()) {
         return false;
      }
      CameraGlobalTools.resetScreenTimeout(mHandler);
      CameraGlobalTools.resetCameraTimeout(mHandler);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
      if (CameraGlobalType.cameraDebug) {
         Log.d("MotoCamera", "Camera:onKeyUp: + keyCode " + keyCode);
      }
      if (mCameraDevice != null) {
         switch (keyCode) {
         case KeyEvent.KEYCODE_DPAD_CENTER:
         case KeyEvent.KEYCODE_FOCUS:
            // Releasing the center or focus key does nothing when mFocusValue is 0.
            if (mFocusValue != 0) {
               onScreenCaptureUp();    
            }
            break;
         case KeyEvent.KEYCODE_VOLUME_DOWN:
         case KeyEvent.KEYCODE_VOLUME_UP:
            if (CameraGlobalType.smoothZoomSupported) {
               // Smooth zoom is only stopped in status IDLE while previewing.
               if (mStatus != CameraGlobalType.IDLE || !mPreviewing) {
                  break;
               }
               mCameraDevice.stopSmoothZoom();
            }
            break;
         }
      }
      return super.onKeyUp(keyCode, event);
   }
   
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (CameraGlobalType.cameraDebug) { 
         Log.d("MotoCamera", "onKeyDown() - Enter keyCode " + keyCode + " isFinshing(): " +
            isFinishing() + " mstatus: " + mStatus);
      }
      if (isFinishing()) {
         return false;
      }
      CameraGlobalTools.resetScreenTimeout(mHandler);
      CameraGlobalTools.resetCameraTimeout(mHandler);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
      if (mCameraDevice == null) {
         return super.onKeyDown(keyCode, event);
      }
      // Any key is held back until mStoreThread has finished, so a key never acts while it is
      // still running. An interrupt is only printed, and key handling then goes on.
      if (mStoreThread != null) {
         if (mStoreThread.isAlive()) {
            try {
               mStoreThread.join();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }  
      switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
         {
            // Auto-repeat is swallowed so that holding Back acts only once.
            if (event.getRepeatCount() > 0) {
               return true;
            }
            if (CameraGlobalType.OPENGL_ON
               && mCamSetting.getShutterAnimation()) {
               stopShutterAnim();
            }
            if (mStatus == CameraGlobalType.SNAPSHOT_IN_PROGRESS) {
               return true;
            }           
            if (mController.isPopupDialogOpen()) {
               mController.closePopupDialog(true, true);
               mController.setDialogStatus(0);
               return true;
            } 
            // Integer.parseInt throws NumberFormatException if the review time is not a decimal
            // integer. Removing message RESTART_PREVIEW before sending it again leaves exactly one
            // pending.
            if ((mStatus == CameraGlobalType.SNAPSHOT_COMPLETED)
               && (!mCamSetting.isInServiceMode())
               && Integer.parseInt(mCamSetting.getReviewTime()) != 0) {
               if (mPostPicturePanel != null) {
                  mPostPicturePanel.setVisibility(View.GONE);
               }
               mHandler.removeMessages(CameraGlobalType.RESTART_PREVIEW);
               mHandler.sendEmptyMessage(CameraGlobalType.RESTART_PREVIEW);
               return true;
            }            
            if (mController.isAdjusting()) {
               mController.hideStatusSet(false);              
               if (mCamSetting.isInServiceMode()) {
                  mController.newHideRemainText(false, true);
               } else {
                  mController.newShowRemainText(false);
               } 
               updateFocusIndicator();
               return true;
            }
            // The preview display is detached before stopPreview, and an IOException from
            // detaching is ignored. If no branch returns, the key falls through to
            // super.onKeyDown.
            if (mStatus == CameraGlobalType.IDLE) {
               clearFocus();                 
               if (mCameraDevice != null) {
                  try {
                     mCameraDevice.setPreviewDisplay(null);
                  } catch (IOException e) {
                     // do nothing
                  }
                  mCameraDevice.stopPreview();
                  mPreviewing = false;
                  finish();
                  return true;
               }
            }
         }
         break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
         if (event.getRepeatCount() == 0 && mStatus == CameraGlobalType.IDLE) {
            if (mPicturesRemaining < 1) {
               showStorageToast();
               return true;
            }
            // ignore the key shortly after returning to idle
            if (SystemClock.uptimeMillis() < mTime2Idle + 1000L) {
               return true;
            }
            mController.hideControllerPanel(true);
            checkAndSnap(keyCode);
         }
         return true;
      case KeyEvent.KEYCODE_VOLUME_UP:
         if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_AUTOTIMER && mStatus == CameraGlobalType.AUTOTIMER_COUNTDOWN_IN_PROGRESS) {
            return true;
         }
         if (isPanoramaMode()) {
            return true;
         } else {
            // On a rotator device the volume keys zoom in the opposite direction.
            if (mIsRotator) {
                changeZoom(false);
                mController.updateZoom(0);
            } else {
                changeZoom(true);
                mController.updateZoom(1);
            }
            return true;
         }
      case KeyEvent.KEYCODE_VOLUME_DOWN:
         if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_AUTOTIMER && mStatus == CameraGlobalType.AUTOTIMER_COUNTDOWN_IN_PROGRESS) {
            return true;
         }
         if (isPanoramaMode()) {
            return true;
         } else {
            if (mIsRotator) {
                changeZoom(true);
                mController.updateZoom(1);
            } else {
                changeZoom(false);
                mController.updateZoom(0);
            }          
            return true;
         }
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
         return super.onKeyDown(keyCode, event);
      case KeyEvent.KEYCODE_CAMERA:
         if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_AUTOTIMER && mStatus == CameraGlobalType.AUTOTIMER_COUNTDOWN_IN_PROGRESS) {
            return true;
         }
         if (event.getRepeatCount() > 0) {
            return true;
         }
         onScreenCaptureDown();
         return true;
      case KeyEvent.KEYCODE_FOCUS:
         if (CameraGlobalType.cameraDebug) {
            Log.d("MotoCamera", "onKeyDown() - keycode_focus event.getRepeatCount() "
               + event.getRepeatCount());
         }         
         if (event.getRepeatCount() > 0) {
            return true;
         }
         if (CameraGlobalType.cameraDebug) {
            Log.d("MotoCamera", "onKeyDown() - keycode_focus mstatus = " + mStatus);
         }
         if (mStatus != CameraGlobalType.SNAPSHOT_IN_PROGRESS) {
            mController.hideControllerPanel(true);
         }                  
         // With mFocusValue 0 and focus already reached, the focus key captures straight away
         // instead of focusing again.
         if (mFocusValue == 0 && mIsFocused == true) {
           onScreenCaptureDown();           
         } else {
           onScreenCaptureFocus();           
         }
         return true;     
      case KeyEvent.KEYCODE_MENU:
         if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_AUTOTIMER && mStatus == CameraGlobalType.AUTOTIMER_COUNTDOWN_IN_PROGRESS) {
            return true;
         }
         if (mStatus == CameraGlobalType.IDLE) {
            mController.setMenuPress();
         }         
         if (event.isLongPress()) {
            return true;
         }
         return super.onKeyDown(keyCode, event);
      // Every key not listed above is consumed here and never reaches the superclass. Only Back
      // can fall through to the super call below.
      default:
         return true; 
      }
      return super.onKeyDown(keyCode, event);
   }   
   
   public void onScreenCaptureUp() {
      // Nothing is released here if the capture came from face detection or a short press, or if
      // the status is not 1.
      if (mStatus == CameraGlobalType.IDLE && !mCaptureOnFaceDetect && !mCaptureOnShortPress) {
         if (CameraGlobalType.cameraDebug) {
            Log.d("MotoCamera", "----Camera:onKeyUp: clearFocus----");
         }
         clearFocus();
         updateFocusIndicator();
         if (!mIsFocused && !mCamSetting.isInServiceMode()) {
            mController.newShowRemainText(false);
         }
         if (!mCaptureOnFocus) {
            mController.showCameraCaptureControl(true);
         }
      }
   }
   
   public void onScreenCaptureDown() {
      if (mStatus == CameraGlobalType.IDLE) {
         if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_AUTOTIMER && mStatus == CameraGlobalType.AUTOTIMER_COUNTDOWN_IN_PROGRESS) {
            return;
         }
         // Multishot needs at least 6 free pictures, so with 5 remaining only the storage toast is
         // shown.
         if (mPicturesRemaining < 1 || (isMultishotMode() && mPicturesRemaining < 6)) {
            if (CameraGlobalType.cameraDebug) {
               Log.d("MotoCamera", "onSnap() - SD Card Full");
            }
            showStorageToast();
            if (isPanoramaMode()) {
               mController.setCaptureClusterCameraMode(CAP_CLUST_CAM_MODE_STILL);
            }
         } else {
             // A capture that comes while the focus button is held is marked as a short press.
             // This makes onScreenCaptureUp leave the focus state alone.
             if (mIsFocusButtonPressed) {
                mCaptureOnShortPress = true;
             }
            mController.hideControllerPanel(true);
            // Both branches snap with KEYCODE_CAMERA. Only mode 3 also sets mCaptureOnFaceDetect,
            // which later suppresses the focus clearing on key up.
            if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_SELF_SHOT) {
               mCaptureOnFaceDetect = true;
               checkAndSnap(KeyEvent.KEYCODE_CAMERA);
            } else {
               if (CameraGlobalType.cameraDebug) {
                  Log.d("MotoCamera", "onKeyDown() - calling checkAndSnap()");
               }
               checkAndSnap(KeyEvent.KEYCODE_CAMERA);
            }
         }
      } else if (mStatus == CameraGlobalType.SNAPSHOT_COMPLETED && Integer.parseInt(mCamSetting.getReviewTime()) != 0) {
         if (mPostPicturePanel != null) {
            mPostPicturePanel.setVisibility(View.GONE);
         }                     
         mHandler.removeMessages(CameraGlobalType.RESTART_PREVIEW);
         mHandler.sendEmptyMessage(CameraGlobalType.RESTART_PREVIEW);
      } else if (isPanoramaMode() && mStatus == CameraGlobalType.SNAPSHOT_IN_PROGRESS
         && mPanoramaShotTaken < mPanoramaMaxShot) {
            // The pending message PANORAMA_VF_MATCH_TIMEOUT is removed before stopping, so it
            // cannot fire after the panorama capture has ended.
            mHandler.removeMessages(CameraGlobalType.PANORAMA_VF_MATCH_TIMEOUT);
            stopPanoramaCapture();
      }
   }
   
   public void onScreenCaptureFocus() {
      if (mStatus == CameraGlobalType.IDLE && !mIsFocusing) {
         if (mPicturesRemaining < 1) {
            showStorageToast();
         } else if (mFocusValue == 0) {
            mIsFocusButtonPressed = true;           
         } else {
            if (!isPanoramaMode() && !isMultishotMode()) {
               if (!mCamSetting.isAutoFocusSupported()) {
                  if (CameraGlobalType.cameraDebug) {                  
                     Log.d("MotoCamera",
                     "onScreenCaptureFocus() - auto Focus not supported on this device");
                  }
               } else {
                  mIsFocusButtonPressed = true;
                  // mCaptureOnFocus is kept only in mode 3.
                  if (mCamSetting.getCurrentCameraMode() != CameraGlobalType.CAM_MODE_SELF_SHOT) {
                     mCaptureOnFocus = false;
                  }
                  // The pressed flag is set even when not previewing, but autoFocus runs only
                  // during preview.
                  if (mPreviewing) { 
                     if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera", "onScreenCaptureFocus() - start autoFocus()");
                     }
                     autoFocus();
                  }
               }
            } else {
               if (CameraGlobalType.cameraDebug) {
                  Log.d("MotoCamera",
                  "onScreenCaptureFocus() - auto focus not supported in panoramic or multishot mode");
               }
            }
         }
      } else if (mStatus == CameraGlobalType.SNAPSHOT_COMPLETED && Integer.parseInt(mCamSetting.getReviewTime()) != 0) {
         if (mPostPicturePanel != null) {
            mPostPicturePanel.setVisibility(View.GONE);
         }                    
         mHandler.removeMessages(CameraGlobalType.RESTART_PREVIEW);
         mHandler.sendEmptyMessage(CameraGlobalType.RESTART_PREVIEW);
      }    
   }

   public boolean onTouchEvent(MotionEvent event) {
      if(CameraGlobalType.cameraDebug) {
         Log.d("MotoCamera", "Camera:onTouchEvent:touch event"); 
      }
      CameraGlobalTools.resetScreenTimeout(mHandler);
      CameraGlobalTools.resetCameraTimeout(mHandler);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      int action = event.getAction();
      // This check runs before the camera null check, so mode 5 in
      // AUTOTIMER_COUNTDOWN_IN_PROGRESS swallows touches even without a camera.
      if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_AUTOTIMER && mStatus == CameraGlobalType.AUTOTIMER_COUNTDOWN_IN_PROGRESS) {
         return true;
      }
      if (mCameraDevice == null) {
         return super.onTouchEvent(event);
      }
      if (mCamSetting.isDynamicFocusSupported() && mStatus == CameraGlobalType.IDLE &&
         ((mDrawFocusView.getVisibility() == View.VISIBLE) || (mDrawCAFocusView.getVisibility() == View.VISIBLE))) {
         RectF viewrect;
         float x = event.getX();
         float y = event.getY();
         // The hit test uses mDrawFocusView's area when mFocusValue is 1, or when it is 0 and
         // mFocusState is 1. Otherwise it uses mDrawCAFocusView's area. The same rule is repeated
         // for ACTION_DOWN and ACTION_MOVE below, and all three must stay in step.
         if(mFocusValue == 1 ||
               ((mFocusValue == 0) && (mFocusState == 1))) {
            viewrect = mDrawFocusView.getFocusArea();
         } else {
            viewrect = mDrawCAFocusView.getFocusArea();
         }
         // Taps only count toward a double tap inside the focus area and while the focus button is
         // not held.
         if (viewrect.contains(x, y) && !mIsFocusButtonPressed) {
            if (action == MotionEvent.ACTION_DOWN) {
               // The last two ACTION_DOWN times inside the focus area are kept as a sliding pair.
               // For downs at 100, 600 and 1400 ms the pair goes (100, 0), then (100, 600), then
               // (600, 1400).
               if (firstDownTime == 0) {
                  firstDownTime = SystemClock.elapsedRealtime();
               }
               else if (secondDownTime == 0) {
                  secondDownTime = SystemClock.elapsedRealtime();
               }else {
                  firstDownTime = secondDownTime;
                  secondDownTime = SystemClock.elapsedRealtime();
               }
               if(CameraGlobalType.cameraDebug) {
                  Log.d("MotoCamera", "---checking double tapping 1 ----"
                     + ", firstDownTime = " + firstDownTime + " secondDownTime = "
                     + secondDownTime
                     + " 2 down duration = " + (secondDownTime - firstDownTime));
               } 
            }
            // A double tap needs two downs less than 900 ms apart, and the second up less than 900
            // ms after the second down. Neither time is cleared after a reset, so the next down
            // shifts the pair as usual.
            if ((action == MotionEvent.ACTION_UP) && (firstDownTime != 0)
               && (secondDownTime != 0)
               && (secondDownTime - firstDownTime) < 900L ) {
               long secondUpTime = SystemClock.elapsedRealtime();
               if(CameraGlobalType.cameraDebug) {
                  Log.d("MotoCamera", "---checking double tapping 2----"
                     + ", secondDownTime = " + secondDownTime + " secondUpTime = "
                     + secondUpTime
                     + " 1 down 1 up duration = " + (secondUpTime - secondDownTime));
               }
               // double tap on the focus area resets it
               if (secondUpTime - secondDownTime < 900L) {
                  mDrawFocusView.resetFocusArea();
                  mDrawCAFocusView.resetFocusArea();
                  focusViewSelected = false;
                  if (CameraGlobalType.cameraDebug) {
                     Log.d("MotoCamera", "in updateFocusIndicator, mIsFocused = " + mIsFocused
                     + " focusViewSelected = " + focusViewSelected);
                  }
                  mDrawFocusView.updateFocusArea(mIsFocused ,focusViewSelected ,mIsFocusFail);
                  if (mIsFocusing) {
                     clearFocus();
                  }
                  if(mCamSetting.isContinuousFocusSupported() &&
                        mCamSetting.isContinuousFocusEnabled()) {
                     autoFocus();
                  }
                  if (CameraGlobalType.cameraDebug) {
                     Log.d("MotoCamera", "in updateFocusIndicator, mIsFocused = " + mIsFocused
                     + " focusViewSelected = " + focusViewSelected);
                  }
                  useHpDefaultFocusConfiguration = true;
                  return true;
               }
            }
         } 
      }     
      // Tapping while the post text is shown, outside service mode and not previewing, cancels the
      // pending message RESTART_PREVIEW instead of letting it fire.
      if ((action == MotionEvent.ACTION_DOWN)) {
          if (mPostText.getVisibility() == View.VISIBLE && !mCamSetting.isInServiceMode()
                  && !mPreviewing) {
              mHandler.removeMessages(CameraGlobalType.RESTART_PREVIEW);
              // The post-picture panel is built on the first such tap. Later taps only reattach
              // its click listeners.
              if (mPostPicturePanel == null) {
                  initPostPanel();
              } else {
                  setPostOptionsOnClickListener();
              }
              // This only ever makes the panel visible. A tap while it is already shown is
              // consumed without change.
              if (mPostPicturePanel.getVisibility() != View.VISIBLE) {
                  mPostPicturePanel.setVisibility(View.VISIBLE);
                  mPostText.setVisibility(View.INVISIBLE);
              }
              return true;
          } else if (mStatus == CameraGlobalType.IDLE && !mIsFocusButtonPressed &&
          		!mCaptureOnFocus && (mController != null)) {          	  
             if (mCamSetting.isDynamicFocusSupported() && ((mDrawFocusView.getVisibility() == View.VISIBLE)
                || (mDrawCAFocusView.getVisibility() == View.VISIBLE))) {
                RectF viewrect;
                float x = event.getX();
                float y = event.getY();
                if(mFocusValue == 1
                      || ((mFocusValue == 0)
                            && (mFocusState == 1))) {
                   viewrect = mDrawFocusView.getFocusArea();
                } else {
                   viewrect = mDrawCAFocusView.getFocusArea();
                }
                // A down inside the focus area selects it so that a later ACTION_MOVE can drag it.
                // A down outside only toggles the media controls.
                if(viewrect.contains(x, y)) {
                   if (mController.getVisibility() == View.VISIBLE) {
                      mController.rightSetFadeOut();
                   }      
                   focusViewSelected = true;
                   if (CameraGlobalType.cameraDebug) {
                      Log.d("MotoCamera", "in updateFocusIndicator, mIsFocused = "
                      + mIsFocused
                      + " focusViewSelected = " + focusViewSelected);
                   }
                   mDrawFocusView.updateFocusArea(mIsFocused, focusViewSelected, mIsFocusFail);
                   mDrawCAFocusView.updateFocusArea(mIsFocused, focusViewSelected, mIsFocusFail);
                } else {
                   mController.toggleMediaControlsVisibility(); 
                }
             } else {                
                mController.toggleMediaControlsVisibility(); 
             } 
             return true;            
          } else if (mStatus == CameraGlobalType.IDLE){
             return true;
         }
      }
      if (mCamSetting.isDynamicFocusSupported() &&
         ((mDrawFocusView.getVisibility() == View.VISIBLE)
            || (mDrawCAFocusView.getVisibility() == View.VISIBLE))){
         RectF viewrect;
         float x = event.getX();
         float y = event.getY();
         if(mFocusValue == 1 ||
               ((mFocusValue == 0) && (mFocusState == 1))) {
            viewrect = mDrawFocusView.getFocusArea();
         } else {
            viewrect = mDrawCAFocusView.getFocusArea();
         }
         if((action == MotionEvent.ACTION_MOVE) && focusViewSelected &&
            !mIsFocusButtonPressed) {
            if (mController.getVisibility() == View.VISIBLE) {
               mController.rightSetFadeOut();
            }     
            if(CameraGlobalType.cameraDebug) {
               Log.d("MotoCamera", "-----0-----x = " + x
               + " y = " + y + " FocusView.FOCUS_VIEW_WIDTH = "
               + mCamSetting.getFocusViewWidth() +
               " FocusView.FOCUS_VIEW_HEIGHT = " +
               mCamSetting.getFocusViewHeight() );
            }
            // center the focus area on the touch point
            viewrect.left = x - (mCamSetting.getFocusViewWidth()/2.0f );
            // Worked example: width 100, height 80 and a touch at (300, 200) give left 250, top
            // 160, right 350, bottom 240.
            viewrect.top = y - (mCamSetting.getFocusViewHeight()/2.0f );
            viewrect.right = viewrect.left + mCamSetting.getFocusViewWidth();
            viewrect.bottom = viewrect.top + mCamSetting.getFocusViewHeight();
            if(CameraGlobalType.cameraDebug) {
               Log.d("MotoCamera", "-----1-----focusRect.left = " + viewrect.left +
               " focusRect.top = " + viewrect.top + " focusRect.right = " + viewrect.right +
               " focusRect.bottom = " + viewrect.bottom );
            }
            mDrawFocusView.setFocusArea(viewrect);
            mDrawCAFocusView.setFocusArea(viewrect);
            // The continuous AF callback is detached while dragging. It is only reattached on
            // ACTION_UP inside the area, when continuous focus is both supported and enabled.
            CameraExt.setContAfCallback(mCameraDevice, null);
            focusViewSelected = true;
            mIsFocused = false;
            if (mIsFocusing) {
               clearFocus();
            }
            mDrawFocusView.updateFocusArea(mIsFocused ,focusViewSelected ,mIsFocusFail);
            mDrawCAFocusView.updateFocusArea(mIsFocused ,focusViewSelected, mIsFocusFail);
            // A drag turns this flag off. Only a double tap on the focus area turns it back on.
            useHpDefaultFocusConfiguration = false;
            mController.showCameraCaptureControl(true);                      
            mController.updateController();
            mController.rightSetFadeOut();
            return true;
         } else if(action == MotionEvent.ACTION_UP) {
            // Any ACTION_UP ends the drag selection, whether or not it lands inside the area.
            focusViewSelected = false;
            // Releasing inside the area drops both the focused and the failed state before drawing
            // and refocusing.
            if ((viewrect.contains(x , y))) {
               if (mIsFocusing) {
                  clearFocus();
               }
               mIsFocused = false;
               mIsFocusFail = false;
               mDrawFocusView.updateFocusArea(mIsFocused, focusViewSelected , mIsFocusFail);
               mDrawCAFocusView.updateFocusArea(mIsFocused , focusViewSelected , mIsFocusFail);
               if(mCamSetting.isContinuousFocusSupported() &&
                     mCamSetting.isContinuousFocusEnabled()) {
                  CameraExt.setContAfCallback(mCameraDevice, mFocusInfoCallback);
                  autoFocus();
               }
            } else {
               mDrawFocusView.updateFocusArea(mIsFocused, focusViewSelected , mIsFocusFail);
               mDrawCAFocusView.updateFocusArea(mIsFocused, focusViewSelected , mIsFocusFail);
            }
            if(CameraGlobalType.cameraDebug) {
               Log.d("MotoCamera", "updateFocusIndicator ACTION_UP, mIsFocused = "
               + mIsFocused + " focusViewSelected = " + focusViewSelected);
            }
         }
      }
      return super.onTouchEvent(event);
   }
	private static final String LOG_TAG = "MotoCamera";
	private static final int INTENT_LAUNCH_ONLINE_ALBUM_UPLOADER = 4;
	private static final int INTENT_LAUNCH_KPT = 5;
	private static final int CAP_CLUST_CAM_MODE_STILL = 0;

	private Toast mCallToast;
	public int mImageCount = 0;
	private boolean mKeepAndRestartPreview = true;

	private static final int UPDATE_THUMBNAIL = 2;

	private static final int CAMERA_PARM_ERROR = 3;
	private static final int INTERNAL_SD_FULL  = 2;
	private static final int EXT_SD_FULL       = 1;
	private static final int BOTH_SD_OK        = 4;
	private static final int ZERO = 0;

    public int errorCase = CAMERA_PARM_ERROR;
	public  int internalPicturesRemaining = ZERO;
	public  int externalPicturesRemaining = ZERO;

	/**
	 * Returns silently when zoom is unsupported. In smooth mode it also returns silently with no
	 * camera device or no running preview. In direct mode it returns silently when mParameters is
	 * still null. The value is passed to the device unchanged, so callers keep it in the supported
	 * range.
	 */
	private void zoomTo(int zoom) {
	    if (!mCamSetting.isZoomSupported())
	        return;

	    // Smooth zoom is dropped, not queued, while the preview is stopped.
	    if (CameraGlobalType.smoothZoomSupported) {
	        if (mCameraDevice != null && mPreviewing) {
	            mCameraDevice.startSmoothZoom(zoom);
	        }
	    } else {
            if (mCameraDevice == null) return;
            if (mParameters == null) return;
            if (!mCamSetting.isZoomSupported()) return;

            // Only the cached mParameters object is changed, so it has to stay the one last
            // applied to the device.
            mParameters.setZoom(zoom);
            mCameraDevice.setParameters(mParameters);
	    }
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Both timeouts restart on any trackball movement, as the screen flag below does.
		CameraGlobalTools.resetScreenTimeout(mHandler);
		CameraGlobalTools.resetCameraTimeout(mHandler);
	    // Keep the screen on while the user is interacting
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	    return super.onTrackballEvent(event);
	}

    @Override
    public void onClick(View v) {
        // Wait for a pending picture store to finish before handling the click.
        if(mStoreThread != null && mStoreThread.isAlive()){
            try {
                mStoreThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        switch (v.getId()) {
            case R.id.take:
                // The URI may be null. It is passed as the intent data unchecked.
                Uri u = mImageCapture.getLastCaptureUri();
                try {
                    Intent intent1 = new Intent("com.kodak.kpt.ACTION_KPT", u);
                    // Without a handler for this action the failure is only logged.
                    // checkForKodakPerfectTouch can test for the package first.
                    startActivityForResult(intent1, INTENT_LAUNCH_KPT);
                } catch (ActivityNotFoundException e) {
                    Log.e(LOG_TAG, e.toString());
                }
                break;
            case R.id.share: {
            	mPostPicturePanel.setVisibility(LinearLayout.GONE);
                // The panel is hidden now, but the chooser starts only after this click returns,
                // from the handler queue.
                postAfterKeep(new Runnable() {
                    public void run() {
                    	Uri u = mImageCapture.getLastCaptureUri();
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        try {
                        	// An unknown URI is shared unchanged. An IOException abandons the
                        	// share with only a log line.
                        	u = GeoTaggingUtils.getLocInfoRemovedUri(CameraActivity.this, u);
        				} catch (IllegalArgumentException ex) {
        					Log.e(LOG_TAG, "unknown uri. Ex = " + ex);
        				} catch (IOException ex) {
        					Log.e(LOG_TAG, "OutofMemory exception. Ex = " + ex);
        					return;
        				}
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                        try {
                            startActivity(Intent.createChooser(intent, getText(R.string.sendImage)));
                        } catch (ActivityNotFoundException e) {
                            showToast(getString(R.string.no_way_to_share_image));
                        }
                    }
                });
                break;
            }
            case R.id.setas: {
            	mPostPicturePanel.setVisibility(LinearLayout.GONE);
                postAfterKeep(new Runnable() {
                    public void run() {
                        Uri u = mImageCapture.getLastCaptureUri();
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA, u);
                        try {
                            startActivity(Intent.createChooser(intent, getText(R.string.setImage)));
                        } catch (ActivityNotFoundException e) {
                            showToast(getString(R.string.no_way_to_share_image));
                        }
                    }
                });
                break;
            }
            case R.id.webupload: {
            	// On IOException the break skips the upload, and the button keeps no listener.
            	v.setOnClickListener(null); // block the user from clicking multiple times and
            								// launching more than one intent.
        		u = mImageCapture.getLastCaptureUri();
        		try {
        			u = GeoTaggingUtils.getLocInfoRemovedUri(this, u);
        		} catch (IllegalArgumentException ex) {
        			Log.e(LOG_TAG, "unknown uri. Ex = " + ex);
        		} catch (IOException ex) {
        			Log.e(LOG_TAG, "OutofMemory exception. Ex = " + ex);
        			break;
        		}

            	final Intent uploadIntent = new Intent("com.motorola.Camera.ONLINE_ALBUM_UPLOAD");
            	uploadIntent.setDataAndType(u, "image/*");
            	startActivityForResult(uploadIntent,INTENT_LAUNCH_ONLINE_ALBUM_UPLOADER);
            	break;
            }
            case R.id.delete: {
            	// The listener is restored only by the dialog's Cancel button. After OK the button
            	// stays inactive.
            	v.setOnClickListener(null);
            	final View deleteButton = v;
            	final DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface arg0, int arg1) {
            			// resolve the event Ok here
            			if (mImageCapture != null) {
            				// Pending saving is cancelled before the last capture's row is
            				// deleted. A failed delete is only logged, and the panel is still
            				// hidden.
            				mImageCapture.cancelSave();
            				Uri uri = mImageCapture.getLastCaptureUri();
            				if (uri != null) {
            					try {
            						mContentResolver.delete(uri, null, null);
            					} catch(Exception e) {
            						Log.e(LOG_TAG, "Camera:onClick: file delete failed");
            					}
            				}
            			}

            			mPostPicturePanel.setVisibility(LinearLayout.GONE);
            			if (CameraGlobalType.cameraDebug) {
            				Log.d(LOG_TAG, "Camera:onClick:postpicturepanel invisible");
            			}
            			// The previous thumbnail thread is stopped before a new one starts, so
            			// only one runs at a time.
            			interruptThumbnailThread();
            			updateThumbnailThread = new UpdateThumbnailRunnable(null);
            			updateThumbnailThread.start();

            			mHandler.sendEmptyMessage(UPDATE_THUMBNAIL);
            		}
            	};

    	    final DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface arg0, int arg1) {
    	            // resolve the event Cancel here
    	        	deleteButton.setOnClickListener(CameraActivity.this);
    	        }
    	    };

    	    // A new dialog is built on every delete click and kept in mDeleteDialog.
    	    mDeleteDialog = new AlertDialog.Builder(this).create();
    	    mDeleteDialog.setIcon(android.R.drawable.ic_menu_delete);
    	    mDeleteDialog.setTitle(getResources().getString(R.string.delete));
    	    mDeleteDialog.setMessage(getResources().getString(R.string.deleteWarning));
    	    mDeleteDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.cancel), cancelButtonListener);
    	    mDeleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), okButtonListener);
    	    mDeleteDialog.show();
                break;
            }
            case R.id.takenewphoto: {
            	mPostPicturePanel.setVisibility(LinearLayout.GONE);
            	mHandler.sendEmptyMessage(UPDATE_THUMBNAIL);
                break;
            }
            case R.id.selectphoto: {
            	selectPhoto();
                break;
            }
            case R.id.cancelphoto: {
            	mPostPicturePanel.setVisibility(LinearLayout.GONE);
            	cancelPhoto();
                break;
            }
        }
    }

	/**
	 * Returns true only when the package is installed. packageInfo is read only for the debug log.
	 */
	private boolean checkForKodakPerfectTouch() {
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo("com.kodak.kpt",
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		if (CameraGlobalType.cameraDebug)
			Log.d(LOG_TAG, "checkForKodakPerfectTouch() - packageInfo : " + packageInfo);
		return true;
	}

	/**
	 * During an active call the camcorder does not start. The toast is shown and the capture
	 * cluster is put back in still mode. Otherwise CamcorderActivity starts in a new task and this
	 * activity finishes.
	 */
	private void launchCamcorder() {

		TelephonyManager tManager = (TelephonyManager) this.getSystemService
			      (Context.TELEPHONY_SERVICE);
		int callState = tManager.getCallState();

		if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
			// The toast is reused. Cancel, then show, restarts it rather than stacking a second
			// one.
			if (mCallToast != null) {
				mCallToast.cancel();
				mCallToast.show();
			} else {
				mCallToast = Toast.makeText(this, getString(R.string.start_camcorder_in_call_state), Toast.LENGTH_SHORT);
				mCallToast.show();
			}

			mController.setCaptureClusterCameraMode(CAP_CLUST_CAM_MODE_STILL);
			if (CameraGlobalType.cameraDebug)
				Log.e(LOG_TAG, "launchCamcorder() - In call, cancelling launch of Camcorder");
    } else {
        Intent videoCameraIntent = new Intent(this, CamcorderActivity.class);

        videoCameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
               | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        if (CameraGlobalType.camPremium) {
            // Camtype is 2 for premium builds and 1 otherwise.
            videoCameraIntent.putExtra("Camtype", 2);
        } else {
            videoCameraIntent.putExtra("Camtype", 1);
        }
        // True for the front camera, false for the back one.
        videoCameraIntent.putExtra("CameraSensor", !mCamSetting.isBackCamera());
        startActivity(videoCameraIntent);
        finish();
    	}
	}

    /**
     * Sets mKeepAndRestartPreview before posting, so the flag is already set when r runs.
     */
    private void postAfterKeep(Runnable r) {
        mKeepAndRestartPreview = true;
        mHandler.post(r);
    }

    /**
     * Counts remaining pictures, picks the storage volume and updates the remain text. A count of
     * -1 means the volume is missing, and a count below 1 means it is full. mNeedCheckStorage is
     * cleared first and set again only on the dual-volume path, or on a bad removal with one
     * volume.
     */
    private void updateRemainCount() {
        if (CameraGlobalType.cameraDebug) {
            Log.d(LOG_TAG, "updateRemainCount() - Enter");
        }
	mNeedCheckStorage = false;

	//get both internal & external SD's remain counts, and set error case.
	String errorMessage = null;
	// Runs under the mCamSetting lock, so setting changes on other threads wait for the count to
	// finish.
	synchronized (mCamSetting) {
		if (mCamSetting.isInServiceMode()
				|| (mStatus > CameraGlobalType.IDLE)) {
			mController.newHideRemainText(false, true);
		} else {
			mController.newShowRemainText(false);
		}

		if (isPanoramaMode()) {
			mPicturesRemaining = CameraGlobalTools.
					calculatePicturesRemaining(mCamSetting.getPanoramaResolutionValue(), true);
		} else {
			// On the dual-volume path this value is replaced by the active volume's count.
			mPicturesRemaining = CameraGlobalTools.
					calculatePicturesRemaining(mCamSetting.getCurrentSingleShotRes(), true);
		}

		// errorCase 0 means neither volume is usable. INTERNAL_SD_FULL moves saving to external,
		// and EXT_SD_FULL moves it to internal. BOTH_SD_OK keeps the current volume.
		if (CommonCamSetting.mFeatureDualVol ) {
			errorCase = BOTH_SD_OK;

			if (mIsInternalSD) {
				internalPicturesRemaining = CameraGlobalTools.
				calculatePicturesRemaining(mCamSetting.getCurrentSingleShotRes(), true);
				if (CameraGlobalType.cameraDebug) {
					Log.d(LOG_TAG, "updateRemainCount internalPicturesRemaining=" + internalPicturesRemaining);
				}
				mPicturesRemaining = internalPicturesRemaining;
				externalPicturesRemaining = CameraGlobalTools.
				calculatePicturesRemaining(mCamSetting.getCurrentSingleShotRes(), false);
				if (CameraGlobalType.cameraDebug) {
					Log.d(LOG_TAG, "updateRemainCount externalPicturesRemaining=" + externalPicturesRemaining);
				}
				// The storage state describes only the volume not in use.
				if (externalPicturesRemaining == -1 || externalPicturesRemaining < 1) {
					CameraGlobalTools.setStorageState(EXT_SD_FULL);
				} else {
					CameraGlobalTools.setStorageState(BOTH_SD_OK);
				}

				if ( internalPicturesRemaining == -1) { // should never -1, unless sd removed just now.
					if (externalPicturesRemaining == -1) { // internal and external SD missing
						// errorCase 0 falls to the default branch below, so the storage location
						// is not switched.
						errorCase = 0;
						errorMessage = getResources().getString(R.string.bothSDMissing);
						// The count becomes -1 only when both volumes are missing. Other errorCase
						// 0 results keep the active volume's count, even when it is 0 or below.
						mPicturesRemaining = -1;
					} else if (externalPicturesRemaining < 1) { // internal SD missing and external No space.
						errorCase = 0;
						errorMessage =getResources().getString(R.string.bothSDFull);
					} else { // internal missing and external SD is ok.
						// An example: internal count 0 and external count 120 give
						// INTERNAL_SD_FULL. The location becomes 1, the count becomes 120 and
						// mIsInternalSD becomes false.
						errorCase = INTERNAL_SD_FULL;
						errorMessage = getResources().getString(R.string.internalSDFull);
					}
				} else if (internalPicturesRemaining < 1) { //internal SD is ok but without space
					if (CameraGlobalType.cameraDebug) {
						Log.d(LOG_TAG, "updateRemainCount externalPicturesRemaining=" + externalPicturesRemaining);
					}
					if (externalPicturesRemaining == -1) { // internal without space and external SD missing.
						errorCase = 0;
						errorMessage = getResources().getString(R.string.internalFullNoExternal);
					} else if (externalPicturesRemaining < 1) { // internal without space and external SD is ok but also without space
						errorCase = 0;
						errorMessage = getResources().getString(R.string.bothSDFull);
					} else { // internal without space and external SD has space
						errorCase = INTERNAL_SD_FULL;
						errorMessage = getResources().getString(R.string.internalSDFull);
					}
				}
				if (CameraGlobalType.cameraDebug) {
					Log.d(LOG_TAG, "updateRemainCount() errorCase =" + errorCase);
				}
			} else { //use external SD
				externalPicturesRemaining = CameraGlobalTools.
						calculatePicturesRemaining(mCamSetting.getCurrentSingleShotRes(), false);
				mPicturesRemaining = externalPicturesRemaining;
				internalPicturesRemaining = CameraGlobalTools.
						calculatePicturesRemaining(mCamSetting.getCurrentSingleShotRes(), true);
				if (internalPicturesRemaining == -1 || internalPicturesRemaining < 1) {
					CameraGlobalTools.setStorageState(INTERNAL_SD_FULL);
				} else {
					CameraGlobalTools.setStorageState(BOTH_SD_OK);
				}
				if (CameraGlobalType.cameraDebug) {
					Log.d(LOG_TAG, "external externalPicturesRemaining=" + externalPicturesRemaining);
				}
				if (externalPicturesRemaining == -1){ // external SD missing.
					if (internalPicturesRemaining == -1) { //  internal SD missing
						errorCase = 0;
						errorMessage = getResources().getString(R.string.bothSDMissing);
						mPicturesRemaining = -1;
					} else if (internalPicturesRemaining < 1){ // internal without space
						errorCase = 0;
						errorMessage = getResources().getString(R.string.internalFullNoExternal);
					} else { // external SD missing.
						errorCase = EXT_SD_FULL;
						errorMessage = getResources().getString(R.string.externalSDMissing);
					}
				} else if (externalPicturesRemaining < 1){ //external SD is ok but no space
					if (CameraGlobalType.cameraDebug) {
						Log.d(LOG_TAG, "updateRemainCount() internalPicturesRemaining=" + internalPicturesRemaining);
					}
					if (internalPicturesRemaining == -1) { // internal SD is missing
						errorCase = 0;
						errorMessage = getResources().getString(R.string.bothSDFull);
					} else if(internalPicturesRemaining < 1) { //internal SD is ok but also without space.
						errorCase = 0;
						errorMessage = getResources().getString(R.string.bothSDFull);
					} else {
						errorCase = EXT_SD_FULL;
						errorMessage = getResources().getString(R.string.externalSDFull);
					}
				}

				if (CameraGlobalType.cameraDebug) {
					Log.d(LOG_TAG, "updateRemainCount() internalPicturesRemaining=" + internalPicturesRemaining);
				}
				if (CameraGlobalType.cameraDebug) {
					Log.d(LOG_TAG, "updateRemainCount() errorCase =" + errorCase);
				}
			}
			switch (errorCase) {
			case INTERNAL_SD_FULL:
				// Location 1 is external and location 0 is internal. mIsInternalSD is kept in step
				// with it for the next call.
				mCamSetting.setCurrentStorageLocation(1);
				mPicturesRemaining = externalPicturesRemaining;
				mIsInternalSD = false;
				break;
			case EXT_SD_FULL:
				mCamSetting.setCurrentStorageLocation(0);
				mPicturesRemaining = internalPicturesRemaining;
				mIsInternalSD = true;
				break;
			default:
				break;
			}
			showToast(errorMessage);

			// This text is overwritten below, once the image counter preference is read.
			mController.updateRemainText(Integer.toString(mPicturesRemaining), false);
			mNeedCheckStorage = true;
		} else {//single sd card case
			String status = Environment.getExternalStorageState();
			// With one volume, only a -1 count during a bad removal shows the storage toast.
			if ((mPicturesRemaining == -1) && (Environment.MEDIA_BAD_REMOVAL.equals(status))) {
				showStorageToast();
				mNeedCheckStorage = true;
			}
		}

		SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
		int toShowCounter = pref.getInt("camera_image_counter", 0);

		// A nonzero preference shows "taken / remaining", for example 12 taken and 340 left gives
		// "12 / 340".
		if (toShowCounter != 0) {
			mImageCount = CameraGlobalTools.getImageCount(getApplicationContext(), mIsInternalSD);
			mController.updateRemainText(
					Integer.toString(mImageCount) + " / " +
							Integer.toString(mPicturesRemaining), false);
		} else {
			mController.updateRemainText(Integer.toString(mPicturesRemaining), false);
		}
	}

        if (CameraGlobalType.cameraDebug) {
            Log.d(LOG_TAG, "updateRemainCount() - Exit");
        }

    }

    /**
     * For each tag, the keyword row with that _data value is found or inserted. Then a row is
     * added linking it to mediaID with media_type 1. A null or empty tag list does nothing. A
     * failed keyword insert stops the remaining tags. A failed association insert is only logged.
     */
    private void writeTagToDB(Integer mediaID)  {

        List<String>  mTags = mCamSetting.getTagsListForDB();

        if (mTags == null) {
             return;
        } else {

            if (CameraGlobalType.cameraDebug) {
                 int size = mTags.size();
                 Log.d(LOG_TAG, "mTags size is" + size);
            }
        }

        int tagListSize = mTags.size();
        if (tagListSize == 0) {
            return;
        }

        for (int index = 0; index < tagListSize; index ++) {
                int mKeyWordID = 0;

                // The Video constants are used only for their _id and _data column names. The
                // query itself goes to the tag table.
                String[] TAGS_PROJECTION = new String[] { MediaStore.Video.Media._ID };
                final String TAGS_WHERE = MediaStore.Video.Media.DATA+" = ?";

                Cursor mTagKeyCursor = mContentResolver.query(
                    MediaStoreExt.Tag.EXTERNAL_CONTENT_URI,
                    TAGS_PROJECTION, TAGS_WHERE, new String[] {mTags.get(index) }, null);

                //If the keyword is not there in the keyword table. It will insert a new keyword in the table
                if (mTagKeyCursor != null && mTagKeyCursor.getCount() <=0) {
                     // Closed before the requery replaces it, so only the new cursor is open
                     // afterwards.
                     mTagKeyCursor.close();
                     ContentValues valuesTags = new ContentValues(1);
                     //Insert the keyword in the table AND notify the content resolver AND get the KeyWordID
                     valuesTags.put("_data", mTags.get(index));

                     //Inserting
                     try {
                    	 mContentResolver.insert(MediaStoreExt.Tag.EXTERNAL_CONTENT_URI, valuesTags);
                     } catch (Exception e) {
                      Log.e(LOG_TAG, "writeTagToDB:insert failed; return");
                      return;
                     }
                    mContentResolver.notifyChange(MediaStoreExt.Tag.EXTERNAL_CONTENT_URI, null);
                // Requeried to read the id of the keyword just inserted. If this returns null, the
                // tag gets no association.
                mTagKeyCursor = mContentResolver.query(
                        MediaStoreExt.Tag.EXTERNAL_CONTENT_URI,
                        TAGS_PROJECTION, TAGS_WHERE, new String[] {mTags.get(index) }, null);
                }

                if (mTagKeyCursor != null && mTagKeyCursor.getCount() > 0) {
                    if (mTagKeyCursor.moveToFirst()) {
                         mKeyWordID = mTagKeyCursor.getInt(0);
                        ContentValues values1 = new ContentValues(3);
                        // Associate the tag with the media item.
                        values1.put("media_type", 1);
                        values1.put("media_id", mediaID);
                        values1.put("keyword_id", mKeyWordID);

                        try {
                          mContentResolver.insert(MediaStoreExt.Association.EXTERNAL_CONTENT_URI, values1);
                        } catch (Exception e) {
                          Log.e(LOG_TAG, "writeTagToDB:insert to Association db failed");
                        }
              mContentResolver.notifyChange(MediaStoreExt.Association.EXTERNAL_CONTENT_URI, null);

    }
	}
                if (mTagKeyCursor != null) {
                mTagKeyCursor.close();
                }
        }
	}

    /**
     * With EXTRA_OUTPUT set, the "Image.Resolution" extra is used if checkResolutionAndConvert
     * accepts it, else the maximum resolution. Without EXTRA_OUTPUT, the back camera gets the
     * minimum resolution and the front camera the maximum.
     */
    private String getResolutionFromIntent() {
        String intentRes = null;

        Bundle myExtras = getIntent().getExtras();
        if (myExtras != null && myExtras.getParcelable(MediaStore.EXTRA_OUTPUT) != null) {
                // Image is sent via Uri: use the requested resolution, else the maximum one
                intentRes = myExtras.getString("Image.Resolution");
                if (intentRes != null) {
                    intentRes = checkResolutionAndConvert(intentRes);
                }
                if (intentRes == null){
                    intentRes = getMaxPictureResolution();
                    if (CameraGlobalType.cameraDebug) {
                        Log.d(LOG_TAG, "getResolutionFromIntent: sent via URI, use max resolution " + intentRes);
                    }
                }

	    } else {
	            // Use the min resolution for the back camera, the max one for the front camera
                if (mCamSetting.isBackCamera()) {
                    intentRes = getMinPictureResolution();
                } else {
            intentRes = getMaxPictureResolution();
        }
                if (CameraGlobalType.cameraDebug) {
                    Log.d(LOG_TAG, "getResolutionFromIntent: sent image via intent, use min resolution " + intentRes);
                }
	}
        return intentRes;
    }
    private long[] mStabilityTime = new long[2];
    private long mFocusReqTime = 0;
    private Bitmap mThumbnailBitmap;
    private boolean mFirstStableRead = false;
    private boolean mCafStable = false;
    private long mAccelRegisterTime = 0;

    private ArrayList<Rect> getFaceDetectAreas() {
        if (mCameraDevice == null) {
            Log.i("MotoCamera", "Camera no ready yet");
            return null;
        }
        String facedetectareas = mCameraDevice.getParameters().get("face-detect-areas");
        ArrayList<Rect> mFaceRects = new ArrayList<Rect>(6);
        mFaceRects.clear();
        if (facedetectareas != null) {
            Log.i("MotoCamera", "FACE_DETECTED areas" + facedetectareas);
            String[] faceareas = facedetectareas.split(",");
            Log.v("MotoCamera", "facedetectareas: " + facedetectareas);
            if (faceareas.length == 0) return null;
            // The string holds a count and then top, left, width, height for each face. For
            // "2,10,20,30,40" there are (5 - 1) / 4 = 1 coordinate set, so the count is clamped to
            // 1. A non-numeric field makes parseInt or parseFloat throw.
            int mNumFaces = Integer.parseInt(faceareas[0]);
            Log.v("MotoCamera", "face-detect-areas reports " + mNumFaces
                  + " faces but contains only " + ((faceareas.length - 1) / 4)
                  + " set(s) of coordinates.");
            mNumFaces = Math.min(mNumFaces, ((faceareas.length - 1) / 4));
            if (mNumFaces > 0) {
                // Top and height are scaled by the height ratio, left and width by the width
                // ratio. With a 1280-wide surface and a 640-wide preview, left 20 becomes 40.
                float RATE2 = mSurfaceWidth / mPreviewWidth;
                float RATE = mSurfaceHeight / mPreviewHeight;
                for (int i = 1; i <= mNumFaces; i++) {
                    Rect faceRect = new Rect();
                    float top = Float.parseFloat(faceareas[(i-1)*4+1]) * RATE;
                    float left = Float.parseFloat(faceareas[(i-1)*4+2]) * RATE2;
                    float width = Float.parseFloat(faceareas[(i-1)*4+3]) * RATE2;
                    float height = Float.parseFloat(faceareas[(i-1)*4+4]) * RATE;
                    faceRect.top = (int)top;
                    faceRect.left = (int)left;
                    faceRect.bottom = faceRect.top + (int)height;
                    faceRect.right = faceRect.left + (int)width;
                    mFaceRects.add(i-1, faceRect);
                }
            }
        } else {
            Log.i("MotoCamera", "no faces detected");
            return null;
        }
        return mFaceRects;
    }

    private void interruptThumbnailThread() {
        if (null != updateThumbnailThread) {
            // This locks on the thread object. Pending message UPDATE_THUMBNAIL is dropped and the
            // bitmap recycled before the thread is interrupted.
            synchronized(updateThumbnailThread) {
                if (CameraGlobalType.cameraDebug) {
                    Log.d("MotoCamera", "interruptThumbnailThread");
                }
                mHandler.removeMessages(CameraGlobalType.UPDATE_THUMBNAIL);
                if (null != mThumbnailBitmap && !mThumbnailBitmap.isRecycled()) {
                    mThumbnailBitmap.recycle();
                    mThumbnailBitmap = null;
                }

                try {
                    if (updateThumbnailThread.isAlive()) {
                        updateThumbnailThread.interrupt();
                    }
                }
                catch (SecurityException e) {
                    //do nothing
                }

            }
            // The field is cleared so a second call does nothing.
            updateThumbnailThread = null;
        }
    }

    private void changeZoom(Boolean zoom)
    {

        // A focus in progress or held is ended first so that zooming does not leave a stale focus.
        if((true == mIsFocusing) || (true == mIsFocused) || (true == mIsFocusButtonPressed)){
            Log.d("MotoCamera",
                    "Focus is in progress, mIsFocusing = " + mIsFocusing + "mIsFocused = " + mIsFocused + "mIsFocusButtonPressed = "+mIsFocusButtonPressed);
            onScreenCaptureUp();
        }

        if (mCameraDevice == null|| mParameters == null || !mCamSetting.isZoomSupported()) {
            return;
        }
        mDrawFocusView.setVisibility(View.GONE);
        mDrawCAFocusView.setVisibility(View.GONE);

        // Only one zoom step runs at a time. With smooth zoom, mZoomAdjusting stays true until
        // onZoomChange reports the zoom stopped.
        if(mStatus != CameraGlobalType.IDLE || mController.isAdjusting() || mZoomAdjusting == true) {
            return;
        }


        mHandler.removeMessages(CameraGlobalType.FADE_OUT);

        synchronized (mCamSetting) {
            int zoomValue = mCamSetting.getZoomNum();
            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamera", "CURRENT ZOOM:" + zoomValue);
            if (zoom) {
                if (zoomValue < CameraGlobalType.ZOOM_MAX_VALUE) {
                    mZoomAdjusting = true;
                    if (CameraGlobalType.smoothZoomSupported) {
                        zoomTo(zoomValue + CameraGlobalType.ZOOM_STEP);
                    } else {
                        zoomTo(zoomValue + CameraGlobalType.ZOOM_STEP);
                        // The stored zoom is clamped to 0..ZOOM_MAX_VALUE. With smooth zoom, the
                        // stored value is instead updated by onZoomChange.
                        mCamSetting.setZoomNum(Math.min(zoomValue + CameraGlobalType.ZOOM_STEP, CameraGlobalType.ZOOM_MAX_VALUE));
                    }
                }
            } else {
                if (zoomValue > 0) {
                    mZoomAdjusting = true;
                    if (CameraGlobalType.smoothZoomSupported) {
                        zoomTo(zoomValue - CameraGlobalType.ZOOM_STEP);
                    } else {
                        zoomTo(zoomValue - CameraGlobalType.ZOOM_STEP);
                        mCamSetting.setZoomNum(Math.max(zoomValue - CameraGlobalType.ZOOM_STEP, 0));
                    }

                }
            }
            if(!CameraGlobalType.smoothZoomSupported) {
                mZoomAdjusting = false;
            }
        }
    }

    //Accelerometer callback
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void disengageCAF() {
        if (null != mCameraDevice) {
            if (CameraGlobalType.cameraDebug) {
                Log.v("MotoCameraCaf", "disengageCAF");
            }
            // This drops the face areas and the CAF callback and returns focus-mode to auto. The
            // flag reset below runs even with no camera, leaving mFocusState at 0.
            mParameters = mCameraDevice.getParameters();
            mParameters.remove("face-detect-areas");
            mParameters.remove("mot-face-detect-areas");
            CameraExt.setContAfCallback(mCameraDevice, null);
            mParameters.set("focus-mode", "auto");
            mCameraDevice.setParameters(mParameters);
        }

        mHandler.removeMessages(CameraGlobalType.AUTO_FOCUS_CALLBACK_TIMEOUT);
        mIsFocusing = false;
        mCaptureOnFocus = false;
        mCaptureOnShortPress = false;
        mIsFocused = false;
        mIsFocusButtonPressed = false;
        mIsFocusFail = false;
        mDrawCAFocusView.updateFocusArea(false, false, false);
        mFocusState = 0;
    }

    private void engageCAF(){
        if (null != mCameraDevice) {
            if (CameraGlobalType.cameraDebug) {
                Log.v("MotoCameraCaf", "engageCAF");
            }
            mParameters = mCameraDevice.getParameters();
            mParameters.remove("face-detect-areas");
            mParameters.remove("mot-face-detect-areas");
            mParameters.set("focus-mode", "continuous");
            // The callback is set before continuous mode is pushed, so it is in place when the
            // mode takes effect.
            CameraExt.setContAfCallback(mCameraDevice, mFocusInfoCallback);
            mCameraDevice.setParameters(mParameters);
        }
    }

    private boolean registerAccelerometer() {
        synchronized(mSensorManager) {
            if (null != mAccSensor) {
                mFirstStableRead = false;
                int sensorMode = mCamSetting.getSensorMode();
                if (CameraGlobalType.cameraDebug) {
                    Log.v("MotoCamera", "accelerometer mode: " + sensorMode);
                }
                // The listener is posted on mHandler, so sensor callbacks run on that handler's
                // thread. With no sensor, the previous registration result is returned unchanged.
                mAccRegistered = mSensorManager.registerListener(this, mAccSensor, sensorMode, mHandler);
                // The registration time serves as the stability baseline for focus requests that
                // arrive before any sensor reading.
                mAccelRegisterTime = System.nanoTime();
                mCafStable = false;
            }
        }
        return mAccRegistered;
    }

    private void unregisterAccelerometer() {
        synchronized(mSensorManager) {
            // Unregistering only happens when a listener is held, so repeated calls are harmless.
            if (null != mAccSensor && mAccRegistered) {
                mSensorManager.unregisterListener(this);
                mAccRegistered = false;
                mFirstStableRead = false;
                mAccelRegisterTime = 0;
            }
        }
    }

    public void onSensorChanged(SensorEvent event) {
        // Sensor events are ignored while mStatus is SNAPSHOT_IN_PROGRESS and while pausing or
        // finishing.
        if ( mStatus == CameraGlobalType.SNAPSHOT_IN_PROGRESS ) {
            return;
        } else if ( mPausing || isFinishing() ) {
            if ( CameraGlobalType.cameraDebug ) {
                Log.d("MotoCamera", "onSensorChanged() - Exiting because we are pausing or finishing the activity");
            }
            return;
        }
        // While a focus view is selected, only the latest reading is updated and the baseline is
        // left alone, so CAF is neither engaged nor disengaged.
        if ( focusViewSelected ) {
            mStabilityMatrix[1].set(event.values[0], event.values[1], event.values[2]);
            mStabilityTime[1] = event.timestamp;
        } else {
            if (mFirstStableRead == false) {
                // First stable state
                mFirstStableRead = true;
                if (CameraGlobalType.cameraDebug) {
                    Log.v("MotoCamera", "First stability sensor readout.");
                }
                mStabilityMatrix[0].set(event.values[0], event.values[1], event.values[2]);
                mStabilityTime[0] = event.timestamp;
                mStabilityMatrix[1].set(event.values[0], event.values[1], event.values[2]);
                mStabilityTime[1] = event.timestamp;
            } else {
                mStabilityMatrix[1].set(event.values[0], event.values[1], event.values[2]);
                mStabilityTime[1] = event.timestamp;
                // engage caf
                if (mCafStable == false) {
                    // Index 0 holds the baseline and index 1 the latest reading. The baseline is
                    // reset whenever a reading leaves the engage window, so the engage timer
                    // restarts on every movement.
                    if (mStabilityMatrix[1].withinThreshold(mStabilityMatrix[0], mEngagePoint)) {
                        // Sensor timestamps are in nanoseconds, so mEngageTime and mDisengageTime
                        // are compared in nanoseconds too.
                        if ((mStabilityTime[1] - mStabilityTime[0]) > mEngageTime) {
                            mStabilityMatrix[0].set(event.values[0], event.values[1], event.values[2]);
                            mStabilityTime[0] = event.timestamp;
                            mCafStable = true;
                            if (CameraGlobalType.cameraDebug) {
                                Log.v("MotoCameraCaf", "Stability achieved");
                            }
                            engageCAF();
                            // A focus request is pending, start focusing now
                            if (mFocusState == 3) {
                                autoFocus();
                            }
                        }
                    } else {
                        mStabilityMatrix[0].set(event.values[0], event.values[1], event.values[2]);
                        mStabilityTime[0] = event.timestamp;
                    }
                } else {
                    // Monitor for movement to disengage CAF
                    if(mStabilityMatrix[1].withinThreshold(mStabilityMatrix[0], mDisengagePoint)) {
                        // If the camera is stable, update its location
                        // so we compare it to its last location
                        mStabilityMatrix[0].set(event.values[0], event.values[1], event.values[2]);
                        mStabilityTime[0] = event.timestamp;
                    } else {
                        // If the movement has lasted longer than the disengage time, disengage
                        if ((mStabilityTime[1] - mStabilityTime[0]) > mDisengageTime) {
                            mStabilityMatrix[0].set(event.values[0], event.values[1], event.values[2]);
                            mStabilityTime[0] = event.timestamp;
                            mCafStable = false;
                            // Stability is always dropped here, but focus state is only torn down
                            // if a focus was held or running.
                            if (mIsFocused || mIsFocusing) {
                                if ( mCaptureOnFocus && null != mController) {
                                    mController.showCameraCaptureControl(true);
                                }
                                if ( mIsFocusing )
                                    clearFocus();
                                disengageCAF();
                                mDrawCAFocusView.enableAnimation(false);
                                mDrawCAFocusView.resetFrame();
                                updateFocusIndicator();
                                if (CameraGlobalType.cameraDebug) {
                                    Log.v("MotoCameraCaf", "Focused Cleared");
                                }
                            }
                            if (CameraGlobalType.cameraDebug) {
                                Log.v("MotoCameraCaf", "Stability lost");
                            }
                        }
                    }
                }
            }
        }

    }

    private final class MotoCAFInfoCallback implements ContAfCallback {
        //Camera CAF callback
        public void onContAfEvent(Integer cafEvent, Integer evData, android.hardware.Camera c) {
            if (CameraGlobalType.cameraDebug) {
                Log.v("MotoCamera", "onContAfEvent Event: " +
                     cafEvent + " Data: " + evData);
            }
            if ( mPausing || isFinishing() ) {
                    if ( CameraGlobalType.cameraDebug ) {
                        Log.d("MotoCamera", "MotoCAFInfoCallback() - Exiting because we are pausing or finishing the activity");
                     }
            }
            else
            {
                // Event 3 is logged as a CAF focus request. mFocusState takes the event value, and
                // onSensorChanged tests for 3 as a pending request.
                if (cafEvent == 3) {
                    if (CameraGlobalType.cameraDebug) {
                        Log.v("MotoCamera", "onContAfEvent CAF_MSG_FOCUS_REQ");
                    }
                    // The pause branch unregistered the accelerometer, so a focus request after a
                    // pause registers it again. Registering resets stability, and the registration
                    // time becomes the baseline below.
                    if (mFocusState == 1) {
                        registerAccelerometer();
                    }
                    mFocusState = cafEvent;
                    mIsFocused = false;
                    updateFocusIndicator();
                    if (mCafStable) {
                        autoFocus();
                    } else  {
                        //Reset the focus timer
                        mFocusReqTime = System.nanoTime();
                        // The baseline is the last still sensor reading, or the registration time
                        // if no reading has come yet. If it is older than mEngageTime, focus
                        // starts at once. Otherwise mFocusState stays 3 and onSensorChanged starts
                        // autofocus once stability is reached.
                        if (mFirstStableRead) {
                            if (mFocusReqTime - mStabilityTime[0] > mEngageTime) {
                                mCafStable = true;
                                autoFocus();
                            }
                        } else {
                            if (mFocusReqTime - mAccelRegisterTime > mEngageTime) {
                                mCafStable = true;
                                autoFocus();
                            }
                        }
                    }
                } else if (cafEvent == 1) {
                    if (CameraGlobalType.cameraDebug) {
                        Log.v("MotoCamera", "onContAfEvent CAF_MSG_PAUSED");
                    }
                    mFocusState = cafEvent;
                    mIsFocused = false;
                    mIsFocusFail = false;
                    mCaptureOnFocus = false;
                    updateFocusIndicator();
                    unregisterAccelerometer();
                }
            }
        }
    }

    private final class MotoCameraOnZoomChangeListener implements android.hardware.Camera.OnZoomChangeListener {
        public void onZoomChange(int zoomValue, boolean stopped, android.hardware.Camera camera) {
            if (CameraGlobalType.cameraDebug) {
                Log.d( "MotoCamera", "onZoomChange: zoom value=" + zoomValue + " stopped= " + stopped );
            }
            // This keeps the cached parameters in step with the zoom the camera reports.
            mParameters.setZoom(zoomValue);
            mCamSetting.setZoomNum(zoomValue);

            // Clearing the flag only when stopped lets changeZoom accept the next step once the
            // smooth zoom has finished.
            if (stopped) {
                mZoomAdjusting = false;
            }
        }
    }

    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case CameraDialog.DIALOG_AUTOTIMER_MODE:
            mAutoTimerDialog = new CameraDialog(this, CameraDialog.DIALOG_AUTOTIMER_MODE);
            return mAutoTimerDialog;
        }
        return null;
    }

    public class CameraDialog extends AlertDialog implements View.OnClickListener {
        private int currentDialog = 0;
        public static final int DIALOG_AUTOTIMER_MODE = 0;
        public static final int DIALOG_MODE_MAX = DIALOG_AUTOTIMER_MODE;

        protected CameraDialog(Context context, int dialogID) {
            super(context);
            // IDs above DIALOG_MODE_MAX keep the default of 0, the auto-timer dialog.
            if (dialogID <= DIALOG_MODE_MAX) currentDialog = dialogID;
        }

        @Override
        protected void onCreate(Bundle savedInstance) {
            super.onCreate(savedInstance);
            switch (currentDialog) {
            case DIALOG_AUTOTIMER_MODE:
                setContentView(R.layout.camera_autotimer_pick_mode);
                initAutoTimerModeButtons();
                break;
            default:
                break;
            }
        }

        private void initAutoTimerModeButtons() {
            Button button;
            button = (Button) findViewById(R.id.btn_autotimer3s);
            if (null != button) {
                button.setOnClickListener(this);
            }
            button = (Button) findViewById(R.id.btn_autotimer5s);
            if (null != button) {
                button.setOnClickListener(this);
            }
            button = (Button) findViewById(R.id.btn_autotimer10s);
            if (null != button) {
                button.setOnClickListener(this);
            }
        }

        public void onClick(View v) {
            switch ( v.getId() ) {
                case R.id.btn_autotimer3s:
                    // Each button sets its delay in seconds and then closes the dialog.
                    enableAutoTimerCapture(3);
                    dismiss();
                    break;
                case R.id.btn_autotimer5s:
                    enableAutoTimerCapture(5);
                    dismiss();
                    break;
                case R.id.btn_autotimer10s:
                    enableAutoTimerCapture(10);
                    dismiss();
                    break;
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean result;

            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The controller is told of the cancel before the default Back handling closes the
                // dialog.
                mController.onAutoTimerItemCanceled();
                result = super.onKeyDown(keyCode, event);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
            }
            return result;
        }

    }

    public static class Point3F extends PointF
    {
        float z;
        public Point3F(float x, float y, float z)
        {
            super(x, y);
            this.z = z;
        }

        public void set(float x, float y, float z)
        {
            set(x, y);
            this.z = z;
        }

        @Override
        public String toString()
        {
            return "X: " + x + " Y: " + y + " Z: " + z;
        }

        /**
         * A point is beyond when any single axis exceeds the threshold. withinThreshold needs all
         * axes under it.
         */
        public boolean beyondThreshold(Point3F dst, float threshold) {
            boolean ret = (Math.abs(x - dst.x) > threshold) ||
                                   (Math.abs(y - dst.y) > threshold) ||
                                   (Math.abs(z - dst.z) > threshold);
            if (CameraGlobalType.cameraDebug) {
                Log.v("MotoCameraCaf", "beyondThreshold: " + ret);
            }
            return ret;
        }
        public boolean beyondThreshold(Point3F dst, Point3F threshold) {
            boolean ret =  (Math.abs(x - dst.x) > threshold.x) ||
                                   (Math.abs(y - dst.y) > threshold.y) ||
                                   (Math.abs(z - dst.z) > threshold.z);
            if (CameraGlobalType.cameraDebug) {
                Log.v("MotoCameraCaf", "beyondThreshold: " + ret);
            }
            return ret;
        }

        /**
         * Both tests are strict. With threshold.x 0.5, a difference of exactly 0.5 is neither
         * within nor beyond, so these two methods are not complements.
         */
        public boolean withinThreshold(Point3F dst, Point3F threshold)
        {
            boolean ret = (Math.abs(x - dst.x) < threshold.x) &&
                                   (Math.abs(y - dst.y) < threshold.y) &&
                                   (Math.abs(z - dst.z) < threshold.z);
            if (CameraGlobalType.cameraDebug) {
               Log.v("MotoCameraCaf", "withinThreshold: " + ret);
            }
            return ret;
        }
    }
	private int mMultishotCurrentCount = 0;
	public static int mBurstCaptureId = 0;

	private boolean mPostView = false;
	private boolean mPostViewReceived = false;

	private Thread mThumbThread;

    private Bitmap mImageToThumbBitmap = null;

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
			// Message AUTO_FOCUS_CALLBACK_TIMEOUT is dropped as soon as a focus result arrives,
			// even when the result is then ignored for pausing.
			mHandler.removeMessages(CameraGlobalType.AUTO_FOCUS_CALLBACK_TIMEOUT);
			if (mPausing || CameraActivity.this.isFinishing()) {
				Log.d("MotoCamera", "MotoCameraAutoFocusCallback - onAutoFocus() - Exit");
				return;
			}
			if (!mIsFocusButtonPressed && !mCaptureOnFocus && mFocusValue != 0) {
				if (mStatus == CameraGlobalType.IDLE && mCaptureOnFocus && !mIsFocusButtonPressed) {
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
						tg.startTone(ToneGenerator.TONE_PROP_BEEP2);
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
									mHandler.sendEmptyMessage(CameraGlobalType.SHOW_POST_VIEW);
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
		            mAudioMgr.setStreamMute(AudioManager.STREAM_SYSTEM_ENFORCED, false);
		        }
		        return;
		    }
		    mHandler.removeMessages(CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT);
		    if (mCaptureOnFaceDetect) {
		        mCaptureOnFaceDetect = false;
		    }

		    // SNAPSHOT_COMPLETED is set only after the pausing check, so a paused capture keeps its
		    // earlier status.
		    mStatus = CameraGlobalType.SNAPSHOT_COMPLETED;
		    if (jpegData != null) {
              	if (!mCamSetting.isInServiceMode()) {
					// With no review time, message POST_VIEW_DECODE goes out if a postview
					// thumbnail thread was started and message RESTART_PREVIEW if not; otherwise
					// message RESTART_PREVIEW is delayed by the review time in milliseconds.
					if (reviewTime == 0) {
						if (mThumbThread != null) {
							mHandler.sendEmptyMessage(CameraGlobalType.POST_VIEW_DECODE);
						} else {
							mHandler.sendEmptyMessage(CameraGlobalType.RESTART_PREVIEW);
						}
					} else if (reviewTime != 0) {
						mPostText.setVisibility(View.VISIBLE);
						mController.showCameraCaptureControl(false);
						mController.hideLocationTags(false, true);
						mController.newHideRemainText(false, true);
						if (mFaceTracker != null)
							mFaceTracker.setVisibility(View.INVISIBLE);

						mHandler.sendEmptyMessageDelayed(CameraGlobalType.RESTART_PREVIEW,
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
            	// With no JPEG data nothing is stored and no thumbnail is made; message
            	// POST_VIEW_DECODE is sent instead.
            	Log.e("MotoCamera",
				"onPictureTaken() - JPEG data is NULL!  Restarting viewfinder to recover");
            	mHandler.sendEmptyMessage(CameraGlobalType.POST_VIEW_DECODE);
            }
		    // Unmutes STREAM_SYSTEM_ENFORCED whether or not JPEG data arrived, when the shutter
		    // tone setting is off.
		    if(!mCamSetting.getShutterToneOn()) {
                if(mAudioMgr == null)
                {
                    mAudioMgr = (AudioManager)CameraActivity.this.getSystemService(Context.AUDIO_SERVICE);
                }
                mAudioMgr.setStreamMute(AudioManager.STREAM_SYSTEM_ENFORCED, false);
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
					mAudioMgr.setStreamMute(AudioManager.STREAM_SYSTEM_ENFORCED, false);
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
					// URIs, message BURST_JPEG_PICTURE_CALLBACK_TIMEOUT is dropped and message
					// START_MULTISHOT_POSTVIEW is sent.
					if (mMultishotUriList.size() >= 6)
					{
						if (CameraGlobalType.cameraDebug)
							Log.d("MotoCamera", "BurstJpegPictureCallback: onPictureTaken() - Got all images");
						mHandler.removeMessages(CameraGlobalType.BURST_JPEG_PICTURE_CALLBACK_TIMEOUT);
                         mHandler.sendEmptyMessage(CameraGlobalType.START_MULTISHOT_POSTVIEW);
					}
				}
			}
			mBurstThreadPool.execute(new BurstSaveThread(mBurstCaptureId));
		}
	}

    public long mCaptureStartTime = 0;
    public long mShutterCallbackTime = 0;
    public long mShutterLag = 0;
    private Bitmap mBmpPostView;
    ArrayList<Rect> mDetectedFaces = null;
    private Bitmap mPanoramaPostView;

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
            // Cancels the message JPEG_PICTURE_CALLBACK_TIMEOUT timeout armed after a viewfinder
            // match or at the last shot, so it cannot fire after the picture has arrived.
            mHandler.removeMessages(CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT);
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
                mStatus = CameraGlobalType.SNAPSHOT_COMPLETED;
                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamera",
                            "PanoramaPictureCallback, Paused, release camera");
                closeCamera();
                // STREAM_SYSTEM_ENFORCED is unmuted on both paths only when the shutter tone is
                // off. This mirrors the mute for the same setting.
                if (mCamSetting.getShutterToneOn() == false) {
                    if (mAudioMgr == null) {
                        mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    mAudioMgr.setStreamMute(AudioManager.STREAM_SYSTEM_ENFORCED, false);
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
                            mStatus = CameraGlobalType.SNAPSHOT_COMPLETED;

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
                                // With a review time of 0, message RESTART_PREVIEW is sent with no
                                // delay.
                                mHandler.sendEmptyMessageDelayed(
                                        CameraGlobalType.RESTART_PREVIEW, reviewtime);

                            }

                            mPanoramaIndicator
                                    .setVisibility(View.INVISIBLE);
                        }
                    });

                } else {
                    // No image came back, so capture controls return straight to the ready state
                    // without any review.
                    mStatus = CameraGlobalType.IDLE;
                    mController.showCameraCaptureControl(true);
                    mImageCapture.dismissFreezeFrame();
                }
                if (mCamSetting.getShutterToneOn() == false) {
                    if (mAudioMgr == null) {
                        mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    mAudioMgr.setStreamMute(AudioManager.STREAM_SYSTEM_ENFORCED, false);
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
                            mAudioMgr.setStreamSolo(AudioManager.STREAM_SYSTEM_ENFORCED,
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
                    // Cancels the 300000 ms (5 minute) message PANORAMA_VF_MATCH_TIMEOUT timer
                    // armed by the last accepted postview.
                    mHandler.removeMessages(CameraGlobalType.PANORAMA_VF_MATCH_TIMEOUT);

                    if (CameraGlobalType.cameraDebug)
                        Log.d("MotoCamera",
                                "PanoramaViewfinderInfoCallback matched start timeout timer for JPEG_PICTURE_CALLBACK");

                    // Only non-sweep panoramas arm the 20000 ms wait for the picture callback.
                    if (!CameraGlobalType.PANORAMA_TYPE_SWEEP) {
                        mHandler.sendEmptyMessageDelayed(
                                CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT,
                                CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT_THRESHOLD);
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
                            CameraGlobalType.PANORAMA_VF_MATCH_TIMEOUT,
                            CameraGlobalType.PANORAMA_VF_MATCH_TIMEOUT_THRESHOLD);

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
                                    direction = CameraGlobalType.PANORAMA_DIRECTION_LEFT_RIGHT;
                                } else if (sDirection
                                        .equals("right-left")) {
                                    direction = CameraGlobalType.PANORAMA_DIRECTION_RIGHT_LEFT;
                                } else if (sDirection
                                        .equals("up-down")) {
                                    direction = CameraGlobalType.PANORAMA_DIRECTION_UP_DOWN;
                                } else if (sDirection
                                        .equals("down-up")) {
                                    direction = CameraGlobalType.PANORAMA_DIRECTION_DOWN_UP;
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
                        // A postview that cannot be decoded is reported as message
                        // PANORAMA_ANIMATION_END.
                        mHandler.sendEmptyMessage(CameraGlobalType.PANORAMA_ANIMATION_END);
                    }
                    mBlackout
                            .setVisibility(View.INVISIBLE);

                    // At the last shot, preview stops, stitching starts and message
                    // JPEG_PICTURE_CALLBACK_TIMEOUT is armed for 60000 ms as the limit on waiting
                    // for the picture.
                    if (mPanoramaShotTaken == mPanoramaMaxShot) {
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera",
                                    "In PanoramaPostviewCallback, all shots done, start stitch");
                        mPanoramaIndicator.setText(getString(R.string.panorama_done));
                        mIsStitching = true;
                        stopPreview();
                        mHandler.sendEmptyMessageDelayed(
                                CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT,
                                CameraGlobalType.PANORAMA_PICTURE_CALLBACK_TIMEOUT_THRESHOLD);
                        mController.setCaptureClusterCameraMode(CAP_CLUST_CAM_MODE_STILL);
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
          if((mCaptureProcessingView != null && mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_MULTI_SHOT)){
             mCaptureProcessingView.setVisibility(View.VISIBLE);
             mCaptureProcessingView.bringToFront();
          }
       }
    }

    private final class MotoCameraFaceDetectCallback implements
            CameraExt.FaceDetectCallback {
        public void onFaceDetectUpdate(android.hardware.Camera camera) {
            int offsetX = 0;
            int offsetY = 0;
            // Face updates are ignored while a capture is being handled (mStatus above IDLE).
            if (mStatus > CameraGlobalType.IDLE) {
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
                    if (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_SELF_SHOT) {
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

    /**
     * Builds a 96x96 thumbnail on its own thread, either from the JPEG bytes it is given or, when
     * data is null, from the newest captured image or video in MediaStore. The result replaces
     * mThumbnailBitmap only if the thread was not interrupted.
     */
    private final class UpdateThumbnailRunnable extends Thread {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Matrix rotationMatrix = null;
        private byte[] data;

        public UpdateThumbnailRunnable(byte[] data) {
            this.data = data;
        }

        /** No data: the newest picture or video is read from the media store. */
        public UpdateThumbnailRunnable() {
            this(null);
        }

        public void run() {
            Bitmap bitMap = null;
            boolean interrupted = false;
            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamera", "UpdateThumbnailThread - Running...");

            // One Options object is reused by every decode below, so each branch sets inSampleSize
            // itself right before decoding. Otherwise a value left by an earlier branch would
            // carry over.
            options.inSampleSize = 1;
            if (data == null) {
                if (CameraGlobalType.cameraDebug)
                    Log.d("MotoCamera", "UpdateThumbnailThread - no data passed in, trying to get from DB");

                // get latest picture or videos...
                Cursor imageCursor = null;
                Cursor videoCursor = null;
                try {
                    // The limit parameter plus DATE_TAKEN DESC keeps only the newest matching row.
                    // Both queries share one try, so if the video query throws, the image cursor
                    // is closed as well.
                    imageCursor = mContentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter(
                                    "limit", "1").build(), new String[] {
                            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.ORIENTATION,
                            MediaStore.Images.Media.MINI_THUMB_MAGIC
                    }, "_data" + CameraGlobalType.CAPTURED_FILE_SEARCH + " OR _data"
                    + CameraGlobalType.CAPTURED_FILE_SEARCH_EXT, null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");

                    videoCursor = mContentResolver.query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter(
                                    "limit", "1").build(), new String[] {
                            MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATE_TAKEN
                    }, "_data" + CameraGlobalType.CAPTURED_FILE_SEARCH + " OR _data"
                    + CameraGlobalType.CAPTURED_FILE_SEARCH_EXT,
                    null, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
                } catch (SQLiteDiskIOException ex) {
                    if (imageCursor != null) {
                        imageCursor.close();
                        imageCursor = null;
                    }
                    if (videoCursor != null) {
                        videoCursor.close();
                        videoCursor = null;
                    }
                    Log.v("MotoCamera", ex.toString());
                } catch (Exception ex) {
                    if (imageCursor != null) {
                        imageCursor.close();
                        imageCursor = null;
                    }
                    if (videoCursor != null) {
                        videoCursor.close();
                        videoCursor = null;
                    }
                    Log.v("MotoCamera", ex.toString());
                }

                // a query failed, so there is nothing to show
                if (imageCursor == null || videoCursor == null) {
                    if (CameraGlobalType.cameraDebug)
                        Log.d("MotoCamera", "UpdateThumbnailThread() - one of the cursors is invalid");
                    if (videoCursor != null) {
                        videoCursor.close();
                    }
                    if (imageCursor != null) {
                        imageCursor.close();
                    }

                } else {
                    if (CameraGlobalType.cameraDebug)
                        Log.d("MotoCamera", "UpdateThumbnailThread() - valid cursors");
                    // moveToFirst() on an empty cursor leaves it without a row. The getCount()
                    // checks below ensure that only a non-empty cursor is read.
                    imageCursor.moveToFirst();
                    videoCursor.moveToFirst();

                    // both projections start with _id, datetaken, so these indexes fit the video cursor too
                    int colidx_date_taken = imageCursor
                    .getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                    int colidx_image = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int colidx_rotation = imageCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                    int colidx_mini_thumb_magic = imageCursor
                    .getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC);

                    // Both cursors are empty
                    if (imageCursor.getCount() == 0 && videoCursor.getCount() == 0) {
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera", "UpdateThumbnailThread() - both cursors empty");
                        if ((mThumbnailBitmap != null) && (!mThumbnailBitmap.isRecycled()))
                            mThumbnailBitmap.recycle();
                        mThumbnailBitmap = null;
                    }
                    // Image Cursor has elements
                    else if (imageCursor.getCount() != 0 && videoCursor.getCount() == 0) {
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera", "UpdateThumbnailThread() - imageCursor has elements");
                        // The id is read as text and parsed with Integer.parseInt, so it must fit
                        // in an int.
                        String refFile = imageCursor.getString(colidx_image);

                        Long magic = imageCursor.getLong(colidx_mini_thumb_magic);
                        // MediaStore already has a thumbnail for this image
                        if (magic != 0) {
                            options.inSampleSize = 1;
                            bitMap = MediaStore.Images.Thumbnails.getThumbnail(
                                                    mContentResolver,
                                                    Integer.parseInt(refFile),
                                                    MediaStore.Images.Thumbnails.MICRO_KIND,
                                                    options);

                        } else {
                            // decode a downsampled copy of the image itself
                            options.inSampleSize = 16;
                            Uri uri = ContentUris.withAppendedId(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer
                                    .parseInt(refFile));
                            try {
                                InputStream input = mContentResolver.openInputStream(uri);
                                if (input != null) {
                                    Bitmap tBitMap = BitmapFactory.decodeStream(input, null, options);
                                    input.close();
                                    if (tBitMap != null) {
                                        bitMap = ThumbnailUtils.extractThumbnail(tBitMap, 96, 96);
                                        tBitMap.recycle();
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                        // Orientation is set only when an image is chosen. A video result leaves
                        // mThumbnailOrientation at its previous value.
                        mThumbnailOrientation = imageCursor.getInt(colidx_rotation);
                    }
                    // Video Cursor has elements
                    else if (imageCursor.getCount() == 0 && videoCursor.getCount() != 0) {
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera", "UpdateThumbnailThread() - videoCursor has elements");
                        options.inSampleSize = 1;
                        String refFile = videoCursor.getString(colidx_image);

                        bitMap = MediaStore.Video.Thumbnails.getThumbnail(mContentResolver,
                        Integer.parseInt(refFile), MediaStore.Video.Thumbnails.MICRO_KIND,
                        options);
                    }
                    // both Cursors have elements
                    else {
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera", "UpdateThumbnailThread() - both cursors have elements");
                        long imageTakeIndex = imageCursor.getLong(colidx_date_taken);
                        long videoTakeIndex = videoCursor.getLong(colidx_date_taken);

                        // On equal DATE_TAKEN values the video wins, because only a strictly newer
                        // image takes this branch.
                        if (imageTakeIndex > videoTakeIndex){
                            if (CameraGlobalType.cameraDebug)
                                Log.d("MotoCamera", "UpdateThumbnailThread() - image was last taken");
                            String refFile = imageCursor.getString(colidx_image);
                            Long magic = imageCursor.getLong(colidx_mini_thumb_magic);
                            if (magic != 0) // MediaStore already has a thumbnail for this image
                            {
                                options.inSampleSize = 1;
                                bitMap = MediaStore.Images.Thumbnails.getThumbnail(
                                                        mContentResolver,
                                                        Integer.parseInt(refFile),
                                                        MediaStore.Images.Thumbnails.MICRO_KIND,
                                                        options);

                            }
                            else
                            {
                                // decode a downsampled copy of the image itself
                                Uri uri = ContentUris.withAppendedId(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer
                                        .parseInt(refFile));
                                try {
                                    options.inSampleSize = 16;
                                    InputStream input = mContentResolver.openInputStream(uri);
                                    if (input != null) {
                                        Bitmap tBitMap = BitmapFactory.decodeStream(input, null,
                                        options);
                                        input.close();
                                        if (tBitMap != null) {
                                            bitMap = ThumbnailUtils
                                                    .extractThumbnail(tBitMap, 96, 96);
                                            tBitMap.recycle();
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A failed orientation read is logged and ignored. The image thumbnail
                            // is still published with the previous orientation.
                            try {
                                mThumbnailOrientation = imageCursor.getInt(colidx_rotation);
                            } catch (Exception e) {
                                Log.d("MotoCamera", "UpdateThumbnailThread() - imageCursor.getInt failed");
                            }
                        } else {  // video is last taken
                            options.inSampleSize = 1;
                            if (CameraGlobalType.cameraDebug)
                                Log.d("MotoCamera", "UpdateThumbnailThread() - video was last taken");
                            String refFile = videoCursor.getString(colidx_image);

                            bitMap = MediaStore.Video.Thumbnails.getThumbnail(mContentResolver,
                            Integer.parseInt(refFile), MediaStore.Video.Thumbnails.MICRO_KIND,
                            options);
                        }
                    }
                    // Both cursors are non-null on this path and are closed after every branch.
                    // The failure path above closes them separately.
                    imageCursor.close();
                    videoCursor.close();
                }
            } else {
                // The passed-in bytes are a full capture, so they are downsampled by 16 before
                // cropping to 96x96, as in the MediaStore fallback.
                options.inSampleSize = 16;
                rotateCurrentThumbnail();
                synchronized (this) {
                    // The interrupt flag is checked before the costly decode so that an
                    // interrupted thread skips it. It is checked again at publish time because an
                    // interrupt can arrive during the decode.
                    interrupted = isInterrupted();
                    if (!interrupted)
                        bitMap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeByteArray(data,
                                0, data.length, options), 96, 96);
                }
            }

            // publish the new thumbnail unless this thread was interrupted
            synchronized (this) {

                // An interrupted run never touches mThumbnailBitmap. Any bitmap it built is
                // recycled here because nothing else holds it.
                if (interrupted || isInterrupted()) {
                    if (CameraGlobalType.cameraDebug)
                        Log.d("MotoCamera", "UpdateThumbnailThread interrupted");
                    if (bitMap != null) {
                        bitMap.recycle();
                    }
                } else if (bitMap == null && mThumbnailBitmap != null) {
                    // use the previous (old) thumbnail
                } else {
                    // The old bitmap is recycled before the reference is replaced, since no other
                    // reference to it is kept here.
                    if ((mThumbnailBitmap != null) && (!mThumbnailBitmap.isRecycled()))
                        mThumbnailBitmap.recycle();

                    mThumbnailBitmap = bitMap;
                    mThumbnailDecoded = true;

                    // Because && binds tighter than ||, this reads (mode != 0 && mode != 3) ||
                    // service mode. Only modes 0 and 3 outside service mode depend on the
                    // animation state.
                    if (mCamSetting.getCurrentCameraMode() != CameraGlobalType.CAM_MODE_SINGLE_SHOT
                            && mCamSetting.getCurrentCameraMode() != CameraGlobalType.CAM_MODE_SELF_SHOT
                            || mCamSetting.isInServiceMode()) {
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera", "Updating thumbnail based on independent of animation");
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera", "UpdateThumbnailThread() - send UPDATE_THUMBNAIL message");
                        mHandler.sendEmptyMessage(CameraGlobalType.UPDATE_THUMBNAIL);
                    } else {
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera", "Updating thumbnail based on whether animation is running or not");
                        // While the animation runs, no message is sent. The new bitmap and
                        // mThumbnailDecoded = true are the only record of the result.
                        if (!mAnimationRunning)
                        {
                            Log.d("MotoCamera", "UpdateThumbnailRunnable() Animation is not running update the thumbnail");
                            mHandler.sendEmptyMessage(CameraGlobalType.UPDATE_THUMBNAIL);
                        }
                    }
                }
            }
        }
    }

	private boolean mLockRightSet = false;
	private MotoCameraShutterCallback mShutterCallback = new MotoCameraShutterCallback();
	private PanoramaShutterCallback mPanoramaShutterCallback = new PanoramaShutterCallback();
	private PanoramaPostviewCallback mPanoramaPostviewCallback = new PanoramaPostviewCallback();
	private PanoramaViewfinderInfoCallback mPanoramaViewfinderInfoCallback = new PanoramaViewfinderInfoCallback();
	private PanoramaDirectionInfoCallback mPanoramaDirectionInfoCallback = new PanoramaDirectionInfoCallback();


	/**
	 * Handler for the activity's messages; the activity reference is set only through the setter.
	 */
	private class MainHandler extends Handler {

		private Activity mActivityReference = null;

		public void setActivityReference(Activity activity) {
			mActivityReference = activity;
		}

        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped while pausing, including timeouts. The self-re-posting loops
            // (FACE_TRACK_CALLBACK_TIMER, SELF_SHOT_DETECT_TIMER, AUTOTIMER_COUNT) end here,
            // because they only re-post from inside their own case.
            if(mPausing){
                return;
            }

            switch(msg.what) {
                // Returns mStatus to IDLE and hands the burst's URIs and frame size to the post
                // view.
                case CameraGlobalType.START_MULTISHOT_POSTVIEW:
                    // multishot finished: show the post view of the captured images
                    mStatus = CameraGlobalType.IDLE;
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
                    // STREAM_SYSTEM_ENFORCED is unmuted only when the shutter tone setting is off.
                    if (!mCamSetting.getShutterToneOn()) {
                        if(mAudioMgr == null) {
                            mAudioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                        }
                        mAudioMgr.setStreamMute(AudioManager.STREAM_SYSTEM_ENFORCED, false);

                    }
                    break;
                case CameraGlobalType.THUMBNAIL_ANIMATION_FINISH:
                    if(CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera", "Post View Thumbnail Animation finish");
                    }

                    mAnimationRunning = false;
                    // The flag is cleared before use, so a decoded thumbnail is rotated and shown
                    // once even if this message arrives again.
                    if (mThumbnailDecoded) {
                        mThumbnailDecoded = false;

                        rotateCurrentThumbnail();
                        mHandler.sendEmptyMessage(CameraGlobalType.UPDATE_THUMBNAIL);
                        mStatus = CameraGlobalType.IDLE;

                    }

                    break;
                case CameraGlobalType.UPDATE_THUMBNAIL:
                    // show the new thumbnail
                    mController.updateThumbnail(mThumbnailBitmap, mThumbnailOrientation);
                    mController.hideAnimatedThumbnail();
                    break;
                case CameraGlobalType.AUTO_FOCUS_CALLBACK_TIMEOUT:
                    if(CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera","AUTO_FOCUS_CALLBACK_TIMEOUT occurs!");
                    }
                    // Only an autofocus that was in progress, or a non-zero focus value, is
                    // cancelled here; otherwise the continuous-focus view is just hidden. A
                    // capture waiting on this focus is dropped, and the capture control comes back
                    // only when mStatus is IDLE.
                    if(mFocusValue != 0 ||
                            mIsFocusing == true) {
                        mIsFocusing = false;

                        if(mStatus == CameraGlobalType.IDLE &&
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
                case CameraGlobalType.PANORAMA_VF_MATCH_TIMEOUT:
                    if(CameraGlobalType.cameraDebug) {
                        Log.e("MotoCamera","PANORAMA_VF_MATCH_TIMEOUT occurs!");
                    }

                    mStatus = CameraGlobalType.IDLE;

                    // mStatus is reset first; the capture is stopped only if still in panorama
                    // mode.
                    if(isPanoramaMode()) {
                       if(CameraGlobalType.cameraDebug) {
                           Log.d("MotoCamera", "PANORAMA_VF_MATCH_TIMEOUT : Stop Capture!");
                       }
                       stopPanoramaCapture();
                    }

                    break;
                case CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT:
                    if(CameraGlobalType.cameraDebug) {
                        Log.e("MotoCamera","JPEG_PICTURE_CALLBACK_TIMEOUT occurs!");
                    }

                    // mStatus is reset before the camera is closed. Whatever the mode was, the
                    // activity drops back to single shot; panorama additionally clears its
                    // stitching UI and indicator.
                    mStatus = CameraGlobalType.IDLE;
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
                case CameraGlobalType.PANORAMA_ERROR:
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
                         case Panorama.PANORAMA_ERROR_OUT_OF_MEMORY:
                         {
                             if(CameraGlobalType.cameraDebug) {
                                 Log.d("MotoCamera","PANORAMA_ERROR_OUT_OF_MEMORY occurs!");
                             }
                             showToast(getString(R.string.toast_PanoramaMemoryError));
                             break;
                         }
                         case Panorama.PANORAMA_ERROR_STITCH_ENGINE_FAIL:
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
                     mStatus = CameraGlobalType.IDLE;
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
                case CameraGlobalType.SHOW_TOAST_AND_EXIT_CAMERA:
                {
                    if(CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera","SHOW_TOAST_AND_EXIT_CAMERA occurs!");
                    }
                    showToast(getString(R.string.open_camera_fail));
                    // finish() runs 500 ms later through message EXIT_CAMERA, so the toast is
                    // posted before the activity ends.
                    mHandler.sendEmptyMessageDelayed(CameraGlobalType.EXIT_CAMERA, 500);
                    break;
                }

                case CameraGlobalType.FACE_TRACK_CALLBACK_TIMEOUT:
                {
                    Log.i("MotoCamera", "FACE_TRACK timeout arrived NO faces found");
                    if(mDetectedFaces != null) {
                        mDetectedFaces.clear();
                    }
                    mFaceTracker.clearFocusAreas();
                    mFaceTracker.updateFocusAreas(mIsFocused);
                    break;
                }
                case CameraGlobalType.FACE_TRACK_CALLBACK_TIMER:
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
                         // With no faces, message FACE_TRACK_CALLBACK_TIMEOUT clears the drawn
                         // areas 500 ms later. The next FACE_TRACK_CALLBACK_TIMER still runs 1000
                         // ms from now.
                         mHandler.sendEmptyMessageDelayed(CameraGlobalType.FACE_TRACK_CALLBACK_TIMEOUT, 500);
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
                    // Only a removal of message FACE_TRACK_CALLBACK_TIMER elsewhere, or pausing,
                    // ends the loop.
                    mHandler.sendEmptyMessageDelayed(CameraGlobalType.FACE_TRACK_CALLBACK_TIMER, 1000);
                    break;
                }
                case CameraGlobalType.SELF_SHOT_DETECT_TIMER:
                {
                    // update face registration to engine.

                    mDetectedFaces = getFaceDetectAreas();
                    Log.i("MotoCamera", "SELF_SHOT_DETECT timer expired getting faces:");
                    if(mDetectedFaces != null) {
                        Log.i("MotoCamera", "SELF SHOT timer found faces:" + mDetectedFaces.size());
					    mFaceTracker.setFocusAreas(mDetectedFaces);
					    mFaceTracker.updateFocusAreas(mIsFocused);
                        // Once faces are found while mCaptureOnFaceDetect is set, queued
                        // SELF_SHOT_DETECT_TIMER messages are removed and the break skips the
                        // re-post at the end, so the detect loop stops. The shot then goes through
                        // autofocus, or straight to the focus indicator when autofocus is
                        // unsupported.
                        if(mCaptureOnFaceDetect &&
                           (mDetectedFaces.size() != 0)) {
                            if(CameraGlobalType.cameraDebug) {
                                Log.d("MotoCamera", "mCaptureonFaceDetect triggering autofocus::"+mDetectedFaces.toString());
                            }
                            // trigger single shot again.
                            mHandler.removeMessages(CameraGlobalType.SELF_SHOT_DETECT_TIMER);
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
                    mHandler.sendEmptyMessageDelayed(CameraGlobalType.SELF_SHOT_DETECT_TIMER, 1000);
                    break;
                }
                case CameraGlobalType.BURST_JPEG_PICTURE_CALLBACK_TIMEOUT:
                {
                    Log.e("MotoCamera", "BURST_JPEG_PICTURE_CALLBACK_TIMEOUT occurs!");
                    mStatus = CameraGlobalType.IDLE;
                    // The camera is closed between switching to single shot and leaving panorama.
                    // The capture control comes back in every mode.
                    if(isPanoramaMode()) {
                        enableSingleShot();
                    }
                    closeCamera();
                    if(isMultishotMode()) {
                        restartPreview();
                    }
                    if(mController != null) {
                        mController.showCameraCaptureControl(true);
                    }
                    if(isPanoramaMode()) {
                        enablePanorama(false);
                    }
                    break;
                }
                case CameraGlobalType.ENABLE_FACE_TRACKING:
                    enableFaceTracking();
                    break;
                case CameraGlobalType.ENABLE_MULTISHOT:
                    enableMultiShot();
                    if(mController != null ) {
                        mController.showCameraCaptureControl(true);
                    }
                    break;
                case CameraGlobalType.ENABLE_SMILE_SHOT:
                case CameraGlobalType.ENABLE_SELF_PORTRAIT:
                    enableSmileSelfPortrait();
                    if(mController != null ) {
                        mController.showCameraCaptureControl(true);

                    }
                    break;
                case CameraGlobalType.ENABLE_PANORAMA:
                    enablePanorama(true);
                    if(mController != null ) {
                        mController.showCameraCaptureControl(true);
                    }
                    if(mIsRotatorClosed && isPanoramaMode()) {
                        showToast(getString(R.string.toast_open_phone_pan));
                    }
                    break;
                case CameraGlobalType.ENABLE_SINGLE_SHOT:
                    enableSingleShot();
                    if(mController != null ) {
                        mController.showCameraCaptureControl(true);
                    }
                    break;
                // panorama indicator
                case CameraGlobalType.ENTER_PANORAMA_MODE:
                    // arg1 is the number of shots in this panorama. The stitch direction string
                    // maps to 0 through 3; any other value maps to 4.
                    mPanoramaMaxShot = msg.arg1;
                    mPanoramaShotTaken = 0;
                    String mode = mCamSetting.getStitchMode();
                    if(mode.equals("left-right")){
                        mCurrentStitchMode = CameraGlobalType.PANORAMA_DIRECTION_LEFT_RIGHT;
                    } else if(mode.equals("right-left")){
                        mCurrentStitchMode = CameraGlobalType.PANORAMA_DIRECTION_RIGHT_LEFT;
                    } else if(mode.equals("up-down")){
                        mCurrentStitchMode = CameraGlobalType.PANORAMA_DIRECTION_UP_DOWN;
                    } else if(mode.equals("down-up")){
                        mCurrentStitchMode = CameraGlobalType.PANORAMA_DIRECTION_DOWN_UP;
                    } else {
                        mCurrentStitchMode = 4;
                    }
                    mStitchingProgress.setVisibility(View.GONE);
                    mStitchingMsgText.setVisibility(View.GONE);
                    mPanoramaIndicator.init(mCurrentStitchMode, mHandler, mLastOrientation, mDisplayHeight);
                    mController.updateController();
                    mIsStitching = false;
                    break;
                case CameraGlobalType.QUIT_PANORAMA_MODE:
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
                case CameraGlobalType.PANORAMA_ANIMATION_END:
                    // The last shot hides the indicator. The gray blackout and stitching progress
                    // appear only when mStatus is not IDLE. The views are looked up lazily, as
                    // earlier cases may have left them null.
                    if(mPanoramaShotTaken == mPanoramaMaxShot) {
                        mPanoramaIndicator.reset();
                        mPanoramaIndicator.setVisibility(View.INVISIBLE);
                        mController.hideControllerPanel(false);
                        // show the blackout
                        if(mStatus != CameraGlobalType.IDLE) {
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
                case CameraGlobalType.TO_CAMCORDER:
                    mCamSetting.setLastCameraMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_NORMAL_VIDEO_MODE);
                    if(!mCamSetting.isCameraLaunchedFromCamcorder()) {
                        mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_NORMAL_VIDEO_MODE);
                    }else {
                        mCamSetting.setCameraLaunchFromCamcorderFlag(false);
                    }

                    launchCamcorder();
                    break;
                case CameraGlobalType.ENABLE_MMS_MODE:
                    mCamSetting.setLastCameraMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_MMS);
                    launchCamcorder();
                    break;
                case CameraGlobalType.ENABLE_FAST_MOTION:
                    mCamSetting.setLastCameraMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_FAST_MOTION);

                    launchCamcorder();
                    break;
                case CameraGlobalType.ENABLE_SLOW_MOTION:
                    mCamSetting.setLastCameraMode(mCamSetting.getCurrentCameraMode());
                    mCamSetting.setCurrentMode(CameraGlobalType.CAM_MODE_SLOW_MOTION);
                    launchCamcorder();
                    break;
                case CameraGlobalType.SHOW_POST_VIEW:
                    if( ! (mImageToThumbBitmap == null) && !(mImageToThumbBitmap.isRecycled()))
                     if(mCamSetting.isInServiceMode()){

                        mBlackout.setImageBitmap(mImageToThumbBitmap);
                        mBlackout.setVisibility(View.VISIBLE);

                    }
                    break;
                case CameraGlobalType.UPDATE_LOCATION_SETTING:
                    // start or stop location updates according to the setting
                    if(mCamSetting.isLocationOn() && mLocUtil != null) {
                        mLocUtil.startReceivingLocationUpdates(mHandler);
                    } else {
                        if(!mCamSetting.isLocationOn() && mLocUtil != null) {
                            mLocUtil.stopReceivingLocationUpdates();
                        }
                    }


                   break;
                case CameraGlobalType.HIDE_STATUSSET:
                    if(mController != null) {
                        mController.hideStatusSet(true);
                        // The remaining-count text is hidden while the controller is adjusting,
                        // when not previewing, once focused, when mStatus is not IDLE, or in service
                        // mode; otherwise it is shown. Message HIDE_STATUSSET also hides the status
                        // set; UPDATE_FOCUSVIEW does not.
                        if (mController.isAdjusting() || !mPreviewing ||
                            mIsFocused || mStatus != CameraGlobalType.IDLE || mCamSetting.isInServiceMode()) {
                            mController.newHideRemainText(false, true);
                        } else {
                            mController.newShowRemainText(false);
                        }
                        updateFocusIndicator();
                    }
                    break;
                case CameraGlobalType.UPDATE_FOCUSVIEW:
                    if(mController != null) {
                        if (mController.isAdjusting() || !mPreviewing ||
                            mIsFocused || mStatus != CameraGlobalType.IDLE || mCamSetting.isInServiceMode()) {
                            mController.newHideRemainText(false, true);
                        } else {
                            mController.newShowRemainText(false);
                        }
                        updateFocusIndicator();
                    }
                    break;
                case CameraGlobalType.FADE_OUT:
                    if(mController != null) {
                        mController.rightSetFadeOut();
                    }
                    break;
                case CameraGlobalType.CHANGE_BRIGHTNESS:
                    // apply a new exposure compensation value
                    if(mCameraDevice != null && msg.obj != null) {
                        // msg.obj must be an Integer. The value is applied to the device first,
                        // then stored in the settings as a string.
                        int exposure = (Integer)msg.obj;
                        android.hardware.Camera.Parameters params = mCameraDevice.getParameters();
                        params.setExposureCompensation(exposure);
                        mCameraDevice.setParameters(params);
                        mCamSetting.setCurrentExpValue(Integer.toString(exposure));
                    }
                    break;
                case CameraGlobalType.SDM_DISABLE_CAMERA:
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
                case CameraGlobalType.ZOOM_TO:
                    {
                        int zoomToValue = msg.arg1;
                        // mZoomAdjusting is set before the zoom starts. arg1 is the zoom step,
                        // which is also saved as the current zoom number.
                        mZoomAdjusting = true;
                        zoomTo(zoomToValue);
                        mCamSetting.setZoomNum(zoomToValue);
                    }
                    break;
                case CameraGlobalType.LAUNCH_SETTINGS:
                    break;
                case CameraGlobalType.STOP_SMOOTH_ZOOM:
                    if(mPreviewing){
                        mCameraDevice.stopSmoothZoom();
                    }
                    break;
                case CameraGlobalType.EXIT_CAMERA:
                    if(CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera","EXIT_CAMERA occurs!");
                    }
                    finish();
                    break;
                case CameraGlobalType.INACTIVITY_TIMEOUT:
                    // close the camera on timeout only when it is idle or focusing
                    if(mStatus != CameraGlobalType.IDLE && mStatus != CameraGlobalType.SNAPSHOT_COMPLETED) {
                       CameraGlobalTools.resetCameraTimeout(mHandler);
                    }else {
                       mActivityReference.finish();
                    }
                    break;
                case CameraGlobalType.CAMERA_FINISH:
                    finish();
                    break;
                case CameraGlobalType.CAPTURE:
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
                        // While a panorama is in progress (SNAPSHOT_IN_PROGRESS) with shots still
                        // to take, this press ends the sequence instead of snapping. The viewfinder-match
                        // timeout (PANORAMA_VF_MATCH_TIMEOUT) is removed first so it cannot fire
                        // after the stop.
                        if(isPanoramaMode() && mStatus == CameraGlobalType.SNAPSHOT_IN_PROGRESS &&
                                mPanoramaShotTaken < mPanoramaMaxShot) {
                            if(CameraGlobalType.cameraDebug) {
                                Log.d("MotoCamera","clear Vf match JPEG_PICTURE_CALLBACK_TIMEOUT in CameraGlobalType.CAPTURE");
                            }

                            mHandler.removeMessages(CameraGlobalType.PANORAMA_VF_MATCH_TIMEOUT);

                            stopPanoramaCapture();
                        }
                        else {
                            if(mImageCapture != null) {
                                mImageCapture.onSnap();
                            }
                        }
                    }
                   break;
                case CameraGlobalType.FLASH_CANNOT_ADJUST_SCENE:
                    showToast(getString(R.string.toast_flashNotAllowed));
                    break;
                case CameraGlobalType.FLASH_CANNOT_ADJUST_VIDEO:
                    showToast(getString(R.string.toast_flashNotAllowed2));
                    break;

                case CameraGlobalType.SCENE_CANNOT_ADJUST:
                    if (mCamSetting.getSupportedScenes() == null) {
                        Toast.makeText(CameraActivity.this, R.string.toast_scenesDisabled, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(CameraActivity.this, R.string.toast_sceneNotAllowed, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case CameraGlobalType.CANNOT_MODIFYBRIGHTNESS:
                    showToast(getString(R.string.cannotmodifybrightness));
                    break;
                case CameraGlobalType.EFFECTS_CANNOT_ADJUST:
                    showToast(getString(R.string.toast_EffectsNotAllowed));
                    break;
                case CameraGlobalType.CANNOT_MODIFYSETTINGS:
                    showToast(getString(R.string.cannotmodifysettings));
                    break;
                case CameraGlobalType.CANNOT_MODIFYMODES:
                    if(mIsImageCaptureIntent) {
                        showToast(getString(R.string.cannotmodifymodes));
                    } else {
                        showToast(getString(R.string.toast_cannotmodifymodesfront));
                    }
                    break;
                case CameraGlobalType.RESTART_PREVIEW:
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
                                mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_SELF_SHOT)) {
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
                    // animation-finished message (THUMBNAIL_ANIMATION_FINISH) sets it to 1 once the
                    // decoded thumbnail is shown.
                    if(!mAnimationRunning) {
                        mStatus = CameraGlobalType.IDLE;
                    }

                    mController.showCameraCaptureControl(true);
                    mController.showTopStatusSet();
                    updateRemainCount();
                    updateFocusIndicator();
                    break;
                }
                case CameraGlobalType.TAG_FILE:
                    writeTagToDB(msg.arg1);
                    break;
                case CameraGlobalType.ON_SCREEN_CAPTURE_DOWN:
                {
                    onScreenCaptureDown();
                    break;
                }
                case CameraGlobalType.FOCUS:
                {
                    onScreenCaptureFocus();
                    break;
                }
                case CameraGlobalType.ON_SCREEN_CAPTURE_UP:
                {
                    onScreenCaptureUp();
                    break;
                }
                case CameraGlobalType.MSG_SHUTTER_CLOSED:
                    if(CameraGlobalType.OPENGL_ON && mCamSetting.getShutterAnimation()) {
                        stopShutterAnim();
                    }
                    // Removing queued copies after handling makes a burst of these requests run
                    // the stop once.
                    mHandler.removeMessages(CameraGlobalType.MSG_SHUTTER_CLOSED);
                    break;
                case CameraGlobalType.MSG_SHUTTER_Begin:
                    if(CameraGlobalType.OPENGL_ON && mCamSetting.getShutterAnimation()) {
                        startShutterAnim();
                    }
                    // Removing queued copies after handling makes a burst of these requests run
                    // the start once.
                    mHandler.removeMessages(CameraGlobalType.MSG_SHUTTER_Begin);
                    break;
                case CameraGlobalType.AUTOTIMER_COUNT:
                    // auto timer countdown, one tick per second
                    if(mStatus != CameraGlobalType.SNAPSHOT_IN_PROGRESS) {
                        int autoTimerValue = mCamSetting.getCurrentAutoTimer();
                        if(autoTimerValue != 0) {
                            if(mAutoTimerCount < autoTimerValue && mStatus == CameraGlobalType.AUTOTIMER_COUNTDOWN_IN_PROGRESS) {
                                if(mAudioMgr == null) {
                                    mAudioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                                }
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
                                mHandler.sendEmptyMessageDelayed(CameraGlobalType.AUTOTIMER_COUNT, 1000);
                                break;
                            }
                            if(mAutoTimerCount == autoTimerValue) {
                                mAutotimerCountImg.setVisibility(View.INVISIBLE);
                                checkAndSnap(KeyEvent.KEYCODE_CAMERA);
                                mHandler.removeMessages(CameraGlobalType.AUTOTIMER_COUNT);
                            }
                        }
                    }
                    break;
                case CameraGlobalType.TO_GALLERY:
                {
                    if(CameraGlobalTools.launchGallery(CameraActivity.this) == false) {
                        Log.e("MotoCamera", "launchGallery() - couldn't launch gallery, activity doesn't exist");
                        showToast(getString(R.string.toast_LaunchGalleryFailed));
                    }
                    break;
                }
                case CameraGlobalType.POST_VIEW_DECODE: {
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
                            // RESTART_PREVIEW) from setting mStatus back to IDLE. Message
                            // THUMBNAIL_ANIMATION_FINISH, sent when the animation ends, does that
                            // instead.
                            if(isPostCaptureAnimationEnabled()) {// setting on
                                mController.thumbAnimation(mImageToThumbBitmap,mCameraView.getWidth(),mCameraView.getHeight(), mCameraView.getLeft());
                                mAnimationRunning = true;
                            } else { // setting off
                                 mHandler.sendEmptyMessage(CameraGlobalType.THUMBNAIL_ANIMATION_FINISH);
                            }
                      }
                    // Any restart already queued is removed first, so exactly one preview restart
                    // follows this decode.
                    mHandler.removeMessages(CameraGlobalType.RESTART_PREVIEW);
                    mHandler.sendEmptyMessage(CameraGlobalType.RESTART_PREVIEW);
                    break;
                }
                case CameraGlobalType.UPDATE_EFFECTS:
                {
                    if(mCameraDevice != null) {
                        updateEffects();
                        mCameraDevice.setParameters(mParameters);
                        mController.updateController();
                    }
                    break;
                }
                case CameraGlobalType.UPDATE_LOCATION:
                    if(mController != null) {
                        mController.updateLocationText();
                    }
                    break;
                 case CameraGlobalType.UPDATE_SCENES_EFFECTS:
                    if(mCameraDevice != null) {
                        updateScenesEffects();
                    }
                    // update the controller
                    mController.updateController();
                    break;
                 case CameraGlobalType.UPDATE_REMAIN_VALUE:
                    // Only storage location 1 counts as not internal; the remaining count is
                    // refreshed for the new location.
                    mIsInternalSD = (mCamSetting.getCurrentStorageLocation() != 1);
                    updateRemainCount();
                    break;
                case CameraGlobalType.UPDATE_FLASH:
                    if(mCameraDevice != null) {
                        // have to set the parameters
                        mCamUtil.setFlash(mParameters);
                        mCameraDevice.setParameters(mParameters);
                        // prevFlash records the flash setting only in camera mode 0.
                        if(mCamSetting != null &&
                           (mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_SINGLE_SHOT)){
                           prevFlash = mCamSetting.getCurrentFlash();
                        }
                        mController.updateController();
                    }
                    break;
                case CameraGlobalType.CAMERA_PARAMETER_CHANGE:
                {
                    if(mCameraDevice != null) {
                        setCameraParameters();
                    }
                    break;
                }
                case CameraGlobalType.FIRST_TIME_INIT:
                    initializeFirstTime();
                    break;
                case CameraGlobalType.ENABLE_FRONT_CAMERA:
                case CameraGlobalType.ENABLE_BACK_CAMERA:
                    toggleCamera();
                    break;
                case CameraGlobalType.SWITCH_MODE:
                    // switch to the capture mode given in arg1
                    switch(msg.arg1) {
                        case CameraGlobalType.CAM_MODE_SINGLE_SHOT:
                            enableSingleShot();
                            break;
                        case CameraGlobalType.CAM_MODE_PANORAMA:
                            enablePanorama(true);
                            // The open-phone hint appears only when panorama actually took effect
                            // while the rotator is closed.
                            if(mIsRotatorClosed && isPanoramaMode()) {
                                showToast(getString(R.string.toast_open_phone_pan));
                            }
                            break;
                        case CameraGlobalType.CAM_MODE_MULTI_SHOT:
                            enableMultiShot();
                            break;
                        case CameraGlobalType.CAM_MODE_SELF_SHOT:
                            enableSmileSelfPortrait();
                            break;
                        case CameraGlobalType.CAM_MODE_HDR:
                            enableHDR();
                            break;
                        case CameraGlobalType.CAM_MODE_AUTOTIMER:
                            showDialog(CameraDialog.DIALOG_AUTOTIMER_MODE);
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
			if(mStatus == CameraGlobalType.SNAPSHOT_IN_PROGRESS) {
				mHandler.sendEmptyMessage(CameraGlobalType.RESTART_PREVIEW);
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
				Message msg = mHandler.obtainMessage(CameraGlobalType.TAG_FILE, id, 0);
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
			mCameraDevice.setParameters(mParameters);

			if (!mCamSetting.getShutterToneOn()) {
				if (mAudioMgr == null) {
					mAudioMgr = (AudioManager) CameraActivity.this.getSystemService(Context.AUDIO_SERVICE);
				}
				// This applies only when the shutter tone setting is off.
				mAudioMgr.setStreamMute(AudioManager.STREAM_SYSTEM_ENFORCED, true);
			}

			if (isPanoramaMode() && (!mCamSetting.isInServiceMode()) ) {
				mPanoramaIndicator.setScreenSize(mCameraView.getWidth(), mCameraView.getHeight());
				if (!CameraGlobalType.PANORAMA_TYPE_SWEEP) {
					// The delayed timeout is scheduled only for panorama types other than sweep.
					mHandler.sendEmptyMessageDelayed(CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT,
							CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT_THRESHOLD);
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
					mHandler.removeMessages(CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT);
					mHandler.sendEmptyMessage(CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT);
				}
			} else if (isMultishotMode() && (!mCamSetting.isInServiceMode())) {
				mHandler.sendEmptyMessageDelayed(CameraGlobalType.BURST_JPEG_PICTURE_CALLBACK_TIMEOUT,
						CameraGlobalType.BURST_JPEG_PICTURE_CALLBACK_TIMEOUT_THRESHOLD);
				// The list is cleared so that it holds only this burst's URIs.
				mMultishotUriList.clear();
				try {
					mCameraDevice.takePicture(mShutterCallback, null, new BurstJpegPictureCallback(loc));
					mController.showCameraCaptureControl(false);
					mController.hideLocationTags(false, true);
					mController.newHideRemainText(false, true);
				} catch (RuntimeException e) {
					Log.e("MotoCamera", "Burst Capture : take picture failed!");
					mHandler.removeMessages(CameraGlobalType.BURST_JPEG_PICTURE_CALLBACK_TIMEOUT);
					mHandler.sendEmptyMessage(CameraGlobalType.BURST_JPEG_PICTURE_CALLBACK_TIMEOUT);
				}
				// Wraps from 0 to 99; after 99 it goes back to 0.
				mBurstCaptureId = (mBurstCaptureId +1) % 100;
			} else {
				mHandler.sendEmptyMessageDelayed(CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT,
						CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT_THRESHOLD);
				Log.d("MotoCamera","Flash value before taking picture" + mParameters.getFlashMode());
				try {
					mCameraDevice.takePicture(mShutterCallback, null,
							new PostViewPictureCallback(), new JpegPictureCallback(loc));
					mController.showCameraCaptureControl(false);
					mController.hideLocationTags(false, true);
					mController.newHideRemainText(false, true);

				} catch (RuntimeException e) {
					Log.e("MotoCamera", "take picture failed!");
					mHandler.removeMessages(CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT);
					mHandler.sendEmptyMessage(CameraGlobalType.JPEG_PICTURE_CALLBACK_TIMEOUT);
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
			if ((mStatus == CameraGlobalType.SNAPSHOT_IN_PROGRESS) || (mStatus == CameraGlobalType.SNAPSHOT_COMPLETED) || (mPausing == true) ) {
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
			mStatus = CameraGlobalType.SNAPSHOT_IN_PROGRESS; 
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
    private int mCurrentStitchMode = 0;

	/** The Uris of the last multishot burst, by position, for the post-multishot screen. */
	public static Uri[] tmpuri = new Uri[6];

	private String getMaxPictureResolution() {
		String resolution = null;
		if (mSupportedPictureSizes != null) {
			// The last supported size is taken as the maximum.
			android.hardware.Camera.Size maxSize = mSupportedPictureSizes.get(mSupportedPictureSizes.size() - 1);
			resolution = maxSize.width + "x" + maxSize.height;
			resolution = CameraGlobalTools.convertInternalResolutionToDimensions(resolution);
		}
		if (resolution == null) {
			Log.e("MotoCamera", "getMaxPictureResolution: ERROR no max resolution");
			resolution = CameraGlobalTools.DEFAULT_RESOLUTION;
		}

		return resolution;
	}

	/**
	 * Opens the camera if needed, sets the display, orientation and parameters, and starts the
	 * preview. On failure the camera is closed (mCameraDevice stays null) and message
	 * SHOW_TOAST_AND_EXIT_CAMERA is sent.
	 */
	private void startPreview() {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "startPreview() - Enter");

		if (mCameraDevice == null) {
			try {
				mCameraDevice = android.hardware.Camera.open(mCamSetting.isBackCamera()
						? android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK
						: android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
			} catch (RuntimeException e) {
				Log.e("MotoCamera", "startPreview() - failed to open camera");
				mHandler.sendEmptyMessage(CameraGlobalType.SHOW_TOAST_AND_EXIT_CAMERA);
				return;
			}
		}
		if (mPreviewing) {
			mCameraDevice.stopPreview();
			mPreviewing = false;
		}
		mCameraDevice.setErrorCallback(new MotoCameraErrorCallback());
		setPreviewDisplay(mSurfaceHolder);
		if (mCameraDevice == null) {
			return;
		}
		CameraUtility.getInstance(this).setCameraDisplayOrientation(mCamSetting.isBackCamera()
				? android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK
				: android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT, mCameraDevice);
		setCameraParameters();
		mCamSetting.loadSliderData();
		try {
			mCameraDevice.startPreview();
			mPreviewing = true;
		} catch (Throwable e) {
			Log.e("MotoCamera", "startPreview() - failed to start preview");
			closeCamera();
			mHandler.sendEmptyMessage(CameraGlobalType.SHOW_TOAST_AND_EXIT_CAMERA);
			return;
		}
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "startPreview() - Exit");
	}

	/** SD card and webtop events: reload the thumbnail after a scan, recheck storage otherwise. */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isFinishing()) {
				return;
			}
			if (CameraGlobalType.INTENT_WEBTOP_CHANGED.equals(action)) {
				finish();
				return;
			}
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				interruptThumbnailThread();
				updateThumbnailThread = new UpdateThumbnailRunnable();
				updateThumbnailThread.start();
			}
			checkStorage();
		}
	};
}
