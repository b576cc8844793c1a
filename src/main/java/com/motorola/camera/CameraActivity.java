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

	private boolean mIsImageCaptureIntent;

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
		mParameters = mCameraDevice.getCustomParameters();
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
			if (mode == 0) {
				mParameters.set("mode", "high-quality");
			} else {
				mParameters.set("mode", "high-quality-nonzsl");
			}
			// these modes use the single shot resolution
			if ((mode == 0) || (mode == 3)
					|| (mode == 5) || mCamSetting.isInServiceMode()
					|| (mode == 4) || !mCamSetting.isBackCamera()) {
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

			if (mode == 1) {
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
			if (mode == 2 && mCamSetting.isMultishotEnable()) {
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
			if (mode == 1) {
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
							mCameraDevice.setCustomParameters(mParameters);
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
			mCameraDevice.setCustomParameters(mParameters);
			mParameters = mCameraDevice.getCustomParameters();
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
				if (!mCamSetting.isFaceTrackingOn() && mCamSetting.getCurrentCameraMode() != 3) {
					if (CameraGlobalType.cameraDebug) {
						Log.d("MotoCamera", "setCameraParameters() Face Tracking pref is OFF");
					}
					// if set by setting in FT preference, then face track mode
					// set to off here.
					mParameters.set("face-track-mode", "off");
					mCameraDevice.setFaceDetectCallback(null);
				} else {
					if (CameraGlobalType.cameraDebug) {
						Log.d("MotoCamera", "setCameraParameters() Face Tracking pref is ON");
					}
					mParameters.set("face-detect-num-faces",
							"6");
					// set corresponding face detection frame skip
					mParameters.set("face-track-frame-skip", "60");

					mParameters.set("face-track-mode", "on");
					mCameraDevice.setFaceDetectCallback(mFaceDetectCallback);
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

			if (mode == 4) {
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
			mCameraDevice.setCustomParameters(mParameters);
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
			mHandler.sendEmptyMessage(56);
		}
		if (CameraGlobalType.cameraDebug) {
			Log.d("MotoCamera", "setPreviewDisplay() - Exit");
		}
	}
}
