package com.motorola.Camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.Control.OnScreenController;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CamcorderActivity extends Activity implements View.OnClickListener,
		MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,SurfaceHolder.Callback  {
	// media recorder
	private MediaRecorder mMediaRecorder;
	private boolean mMediaRecorderStopped;
	private String mCurrentVideoFilename;
	private android.hardware.Camera.Parameters mParameters;
	private android.hardware.Camera mCameraDevice;
	private CommonCamSetting mCamSetting;
	private boolean mIsVideoCaptureIntent;
	public Thread mRecInitThread;
	private OnScreenController mController;
	SurfaceHolder mSurfaceHolder = null;
	private AudioManager mAudioMgr=null;
	private static final MotoCamcorderProfile mMotoCamcorderProfile = new MotoCamcorderProfile();
	boolean mPausing=false;

	private long mFilesize;
	private int mTimeLimitMs=0;
	// handler
	private Handler mHandler = new MainHandler();	
	private boolean mIsInternalSD=true;

	/**
	 * Does nothing if the external storage was badly removed, a recorder already exists, the
	 * activity is pausing, camera or surface is missing, or there is no storage. The calls follow
	 * MediaRecorder's required order: camera and sources first, then output format, then encoders,
	 * sizes and file, and prepare last.
	 */
	private synchronized void initializeRecorder() {

		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "initializeRecorder() - Enter");

		String state = Environment.getExternalStorageState();
		// add check for bad removal of the external storage
		if (Environment.MEDIA_BAD_REMOVAL.equals(state)) {
			Log
					.e(
							"MotoCamcorder",
							"initializeRecorder() - bad removal of SD card, skip setting up recorder");
			return;
		}
		// verify that storage exists before setting up the recorder
		if (mMediaRecorder == null && !mPausing && mCameraDevice != null
				&& mSurfaceHolder != null && CameraGlobalTools.hasStorage(mIsInternalSD)){
			createVideoPath();

			if (mCurrentVideoFilename == null) {
				if (CameraGlobalType.cameraDebug)
					Log
							.d("MotoCamcorder",
									"initializeRecorder() - Could not create videofile");
				mHandler.sendEmptyMessage(56);
			} else {
				// The flag stays true while the recorder is being configured. It is cleared after
				// prepare whether or not prepare threw; that failure is reported only through
				// message 57.
				mMediaRecorderStopped = true;
				mMediaRecorderStopped = true;

				if (CameraGlobalType.cameraDebug)
					Log
							.d("MotoCamcorder",
									"initializeRecorder() - Creating new MediaRecorder");

				mMediaRecorder = new MediaRecorder();
				int currentVideoMode = mCamSetting.getCurrentCameraMode();
				// The camera must be locked to change its parameters and unlocked again before
				// setCamera hands it to MediaRecorder. Modes other than 7 to 10 leave "video-mode"
				// unchanged.
				if (currentVideoMode == 9) {
					mCameraDevice.lock();
					android.hardware.Camera.Parameters camparams = mCameraDevice
							.getCustomParameters();
					camparams.set("video-mode",
							CameraGlobalType.videoModeSetting[1]);
					mCameraDevice.setCustomParameters(camparams);
					mCameraDevice.unlock();
				} else if (currentVideoMode == 10) {
					mCameraDevice.lock();
					android.hardware.Camera.Parameters camparams = mCameraDevice
							.getCustomParameters();
					camparams.set("video-mode",
							CameraGlobalType.videoModeSetting[2]);
					mCameraDevice.setCustomParameters(camparams);
					mCameraDevice.unlock();
				} else if (currentVideoMode == 7
						|| currentVideoMode == 8) {
					mCameraDevice.lock();
					android.hardware.Camera.Parameters camparams = mCameraDevice
							.getCustomParameters();
					camparams.set("video-mode",
							CameraGlobalType.videoModeSetting[0]);
					mCameraDevice.setCustomParameters(camparams);
					mCameraDevice.unlock();
				}
				mMediaRecorder.setCamera(mCameraDevice);

				synchronized (mCamSetting) {
					boolean isMuteAudioOn = mCamSetting.isAudioMuted();
					// Modes 9 and 10 and muted audio record without sound. The audio source must
					// be set before the output format.
					if (!isMuteAudioOn
							&& (currentVideoMode != 9)
							&& (currentVideoMode != 10)) {
						mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
					}
					mMediaRecorder
							.setVideoSource(MediaRecorder.VideoSource.CAMERA);

					mMediaRecorder
							.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);

					String videoResforProfile = mCamSetting
							.getVideoResolution();
					Log.v("MotoCamcorder", "videoResforProfile:"+videoResforProfile);
					// A capture intent at QVGA, or mode 8, reads its audio and video settings from
					// the "MMS" profile entry.
					if ((mIsVideoCaptureIntent && videoResforProfile
									.equals("QVGA"))
							|| currentVideoMode == 8) {
						videoResforProfile = "MMS";
					}
					mMediaRecorder.setVideoEncodingBitRate(mCamSetting
							.getVideoBitrate());
					// This must match the audio source condition above, so audio rate, channels
					// and encoder are set only when an audio source exists.
					if (!isMuteAudioOn
							&& (currentVideoMode != 9)
							&& (currentVideoMode != 10)) {

						int samplingRate;
						// A NullPointerException here means the profile has no entry, so the fixed
						// MMS rate is used.
						try {
							samplingRate = mMotoCamcorderProfile.getAudioSamplingRate(videoResforProfile);
						} catch (NullPointerException e) {
							if (CameraGlobalType.cameraDebug)
								Log.d("MotoCamcorder","initializeRecorder() - Camcorder Profile not set. Defaulting sampling rate");
							samplingRate = CameraGlobalType.MMS_VIDEO_CAPTURE_AUDIO_SAMPLINGRATE;
						}
						// without audio scene support, use the default
						// value of 2 channels
						int numChannelsforAudioScenes = 2;
						if (mCamSetting.isAudioScenesSupported()) {
							numChannelsforAudioScenes = readChannelsforAudioScenes();
						}
						// use the smaller of the profile and audio scene
						// channel counts
						int numChannelsfromProfile = mMotoCamcorderProfile.getAudioChannels(videoResforProfile);
						int numChannels;

						// Uses the smaller channel count. For example, profile 1 and scene 2 gives
						// 1.
						if (numChannelsfromProfile >= numChannelsforAudioScenes) {
							numChannels = numChannelsforAudioScenes;
						} else {
							numChannels = numChannelsfromProfile;
						}

						mMediaRecorder.setAudioSamplingRate(samplingRate);
						mMediaRecorder.setAudioEncodingBitRate(mCamSetting
								.getAudioBitrate());
						mMediaRecorder.setAudioChannels(numChannels);
						// A NullPointerException falls back to AMR_NB. Any encoder name not listed
						// here falls back to AAC.
						try {
							if (mMotoCamcorderProfile.getAudioEncoder(videoResforProfile).equals("amrwb")) {
								if (CameraGlobalType.cameraDebug)
									Log
											.d("MotoCamcorder",
													"initializeRecorder() - audio encoder = AMRWB");
								mMediaRecorder
										.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
							} else if (mMotoCamcorderProfile.getAudioEncoder(videoResforProfile).equals("amrnb")) {
								if (CameraGlobalType.cameraDebug)
									Log
											.d("MotoCamcorder",
													"initializeRecorder() - audio encoder = AMRNB");
								mMediaRecorder
										.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
							} else if (mMotoCamcorderProfile.getAudioEncoder(videoResforProfile).equals("aacplus")) {
								if (CameraGlobalType.cameraDebug)
									Log
											.d("MotoCamcorder",
													"initializeRecorder() - audio encoder = AACP");
								mMediaRecorder
										.setAudioEncoder(4);
							} else if (mMotoCamcorderProfile.getAudioEncoder(videoResforProfile).equals("qcelp")) {
								if (CameraGlobalType.cameraDebug)
									Log
											.d("MotoCamcorder",
													"initializeRecorder() - audio encoder = QCELP");
								mMediaRecorder
										.setAudioEncoder(6);
							} else {
								if (CameraGlobalType.cameraDebug)
									Log
											.d("MotoCamcorder",
													"initializeRecorder() - audio encoder = AAC");
								mMediaRecorder
										.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
							}
						} catch (NullPointerException e) {
							if (CameraGlobalType.cameraDebug)
								Log
										.d("MotoCamcorder",
												"initializeRecorder() - Camcorder profiles not set up. defaulting to audio encoder = AMR_NB");
							mMediaRecorder
									.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						}
					}

					Log.d("MotoCamcorder",
							"initializeRecorder() - set output file = "
									+ mCurrentVideoFilename);
					mMediaRecorder.setOutputFile(mCurrentVideoFilename);
          // Normal recording is capped only by file size. A capture intent or mode 8 applies the
          // duration limit only when it is positive, and the file size limit only when positive,
          // else the same fixed cap.
          if(!mIsVideoCaptureIntent && currentVideoMode != 8){
        	    // Set maximum file size signaling when reached
            	mMediaRecorder.setMaxFileSize(2040109465L);
          } else {

            	Log.d("MotoCamcorder","InitializeRecorder mTimeLimitMs"+mTimeLimitMs);
            	if(mTimeLimitMs > 0) {
              		mMediaRecorder.setMaxDuration(mTimeLimitMs);
              	}
              	if(mFilesize > 0)  {
              		mMediaRecorder.setMaxFileSize(mFilesize);
              	}

              else {
            	    // Set maximum file size signaling when reached
                	mMediaRecorder.setMaxFileSize(2040109465L);
              		}
              }


					// A missing profile entry falls back to the fixed MMS frame rate.
					try {
						mMediaRecorder.setVideoFrameRate(mMotoCamcorderProfile.getVideoFps(videoResforProfile));
						if (CameraGlobalType.cameraDebug) {
							Log.d("MotoCamcorder","video fps in initialize recorder"+mMotoCamcorderProfile.getVideoFps(videoResforProfile));
						}
					} catch (NullPointerException e) {
						if (CameraGlobalType.cameraDebug)
							Log.d("MotoCamcorder","initializeRecorder() - Camcorder Profile not set. Defaulting framerate");
						mMediaRecorder.setVideoFrameRate(CameraGlobalType.MMS_VIDEO_CAPTURE_FRAMERATE);
					}
					// The recorded size is taken from the current preview size, so the video
					// matches the preview.
					android.hardware.Camera.Size s = mParameters.getPreviewSize();
					if (CameraGlobalType.cameraDebug)
						Log.d("MotoCamcorder",
								"initializeRecorder() - Setting Video Size to {" + s.width
										+ "," + s.height + "}");
					mMediaRecorder.setVideoSize(s.width, s.height);
					// An encoder name matching none of these sets no video encoder. A missing
					// profile entry falls back to H264.
					try {
						if (mMotoCamcorderProfile.getVideoEncoder(videoResforProfile).equals("m4v")) {
							if (CameraGlobalType.cameraDebug)
								Log
										.d("MotoCamcorder",
												"initializeRecorder() - video encoder = MPEG_4");
							mMediaRecorder
									.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
						} else if (mMotoCamcorderProfile.getVideoEncoder(videoResforProfile).equals("h263")){
							mMediaRecorder
									.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
							if (CameraGlobalType.cameraDebug)
								Log.d("MotoCamcorder","initializeRecorder() - video encoder = H263");
						} else
							if (mMotoCamcorderProfile.getVideoEncoder(videoResforProfile).equals("h264")) {
								mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
								if (CameraGlobalType.cameraDebug)
									Log.d("MotoCamcorder","initializeRecorder() - video encoder = H264");
							}
					} catch (NullPointerException e) {
						try {
							if (CameraGlobalType.cameraDebug)
								Log
										.d("MotoCamcorder",
												"initializeRecorder() - video encoder = MPEG_4");
							mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
						} catch (Exception ex) {
							Log.e("MotoCamcorder", "initializeRecorder() - setVideoEncoder failed");
						}
					} catch (Exception e) {
						Log
								.e("MotoCamcorder",
										"initializeRecorder() - setVideoEncoder failed");
					}
				}

				// Only the info listener is registered here; no error listener is set on the
				// recorder.
				mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
				mMediaRecorder.setOnInfoListener(this);
				try {
					mMediaRecorder.prepare();
				} catch (IOException e) {
					Log.e("MotoCamcorder",
							"initializeRecorder() - prepare failed");
					mHandler.sendEmptyMessage(57);
				}
				mMediaRecorderStopped = false;
				if (CameraGlobalType.cameraDebug)
					Log.d("MotoCamcorder", "initializeRecorder() - Exit");
			}
		}
	}

	/**
	 * Asks the audio service for "<scene>Channels" and expects a "key=value" reply. For example,
	 * "key=1" gives 1. A null or empty reply, or one with no '=', keeps the default of 2. A value
	 * that is not a number throws NumberFormatException.
	 */
	private int readChannelsforAudioScenes() {
		if (mAudioMgr == null)
			mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int numChannels = 2;
		int curr = mCamSetting.getCurrentScene();
		List<String> asv = mCamSetting.getAudioScenesValues();
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "AudioSceneValues" + asv);
		// The current scene index must lie within the audio scene list.
		String param =mAudioMgr.getParameters((String) asv.get(curr)+ "Channels");
		if (param != null && param.length() > 0) {
			String[] temp;
			temp = param.split("=");
			if (temp != null && temp.length > 1) {
				numChannels = Integer.parseInt(temp[1]);
			}
		}
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "Num of Channels from AudioScene"+ numChannels);
		return numChannels;
	}
	/**
	 * Deletes the file only if it is empty. The name is cleared only when the delete succeeds, so
	 * a missing file, whose length reads as 0 and delete fails, keeps its name.
	 */
	private void cleanupEmptyFile() {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "cleanupEmptyFile() - Enter");

		if (mCurrentVideoFilename != null) {
			File f = new File(mCurrentVideoFilename);
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamcorder", "cleanupEmptyFile() file length "
						+ f.length());
			if (f.length() == 0 && f.delete()) {
				if (CameraGlobalType.cameraDebug)
					Log.d("MotoCamcorder",
							"cleanupEmptyFile() - Empty video file deleted: "
									+ mCurrentVideoFilename);
				mCurrentVideoFilename = null;
			}
		}
	}
	/** release and uninitialize MediaRecorder resource */
	private void releaseMediaRecorder() {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "releaseMediaRecorder() - Enter");
		// Waits for any recorder setup thread so release cannot run while setup is still in
		// progress. The thread reference is dropped even if the wait is interrupted.
		if (mRecInitThread != null && mRecInitThread.isAlive()) {
			try {
				if (CameraGlobalType.cameraDebug)
					Log
					.d("MotoCamcorder",
							"releaseMediaRecorder() - Waiting for MediaRecorder to init");

				mRecInitThread.join();
			} catch (InterruptedException e) {
				if (CameraGlobalType.cameraDebug)
					Log.d("MotoCamcorder",
							"thread join interrupted for mRecInitThread thread");
				e.printStackTrace();
			} finally {
				mRecInitThread = null;
			}
		}
		if (mMediaRecorder != null) {
			Log.v("MotoCamcorder", "Media recorder is not null!!!");
			// add check for bad removal of the external storage
			String state = Environment.getExternalStorageState();
			// The file is not touched after a bad removal of the media.
			if (!Environment.MEDIA_BAD_REMOVAL.equals(state)) {
				Log.d("MotoCamcorder", "releaseMediaRecorder() - Not called in bad removal state of media, ok to call empty file cleanup");
				cleanupEmptyFile();
			}
			else {
				Log.e("MotoCamcorder", "releaseMediaRecorder() - Bad removal of media, skipping file cleanup");
			}
			try {
				// If reset or release throws, the field stays non-null and the next call tries
				// again.
				mMediaRecorderStopped = true;
				mMediaRecorder.reset();
				mMediaRecorder.release();

				mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder = null;
			} catch (RuntimeException e) {
				Log.e("MotoCamcorder", "releaseMediaRecorder() - reset failed");
			}
		}
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "releaseMediaRecorder() - Exit");
	}

	private void updateScenesEffects() {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "updateScenesEffects() - Enter");

		// update scene
		int sceneMode = mCamSetting.getCurrentScene();
		// The camera scene is written only when audio scenes are unsupported. Parameters are then
		// read back from the device so effects are applied to its current state.
		if(!mCamSetting.isAudioScenesSupported()) {
			  if (!mParameters.getSceneMode().equals(CameraGlobalType.sceneSettingV[sceneMode])) {
	                mParameters.setSceneMode(CameraGlobalType.sceneSettingV[sceneMode]);
			  }
	                // update parameters
	                mCameraDevice.setCustomParameters(mParameters);
			}

				mParameters = mCameraDevice.getCustomParameters();
				// update effects
				updateEffects();
				mCameraDevice.setCustomParameters(mParameters);


		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "updateScenesEffects() - Exit");
	}

	public void updateEffects() {
		int colorEffect = mCamSetting.getCurrentEffect();

		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "updateEffects() - ColorEffect is "
					+ colorEffect);

		// An effect index outside the supported list is ignored. The effect is sent only when it
		// differs from the current one.
		if (colorEffect < mCamSetting.getSupportEffectsValues().size()) {
			if (!((String)mCamSetting.getSupportEffectsValues().get(colorEffect)).equals(mParameters.getColorEffect())) {
				if (CameraGlobalType.cameraDebug)
					Log.d("MotoCamcorder",
							"updateEffects() - ColorEffect is sent to engine");
				mParameters.setColorEffect((String)mCamSetting.getSupportEffectsValues().get(colorEffect));
			}

		}
	}

	private void resetZoom() {
		if (mCamSetting != null) {
			mCamSetting.setDefaultZoomValue();
		}
		if (mController != null) {
			mController.updateZoom(-1);
		}
	}

	public void setAudioZoomParameter(String camMode) {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "setAudioZoomParameter() - Enter");

		String param = "motoVideoRecAudioSceneConfig";
		if (mAudioMgr == null) {
			mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		if (mAudioMgr != null) {
			mAudioMgr.setParameters(param + '=' + camMode);
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamcorder",
						"setAudioZoomParameter Mode : Updating.. " + param + '='
								+ camMode);
		}
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "setAudioZoomParameter() - Exit");
	}

	/**
	 * Thresholds are strict. For example, 2.5 gives MicZoom3, and exactly 2.0 gives MicZoom2.
	 */
	public void updateAudioZoom() {
		float curZoom = mCamSetting.getZoomNum();
		if (curZoom > 3.0)
			setAudioZoomParameter("MicZoom4");
		else if (curZoom > 2.0)
			setAudioZoomParameter("MicZoom3");
		else if (curZoom > 1.0)
			setAudioZoomParameter("MicZoom2");
		else
			setAudioZoomParameter("MicZoom1");
	}

	public void setAudioSceneParameter() {
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "setAudioSceneParameter() - Enter");
		String param = "motoVideoRecAudioSceneConfig";
		if (mAudioMgr == null)
			mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		String camMode = null;
		int currScene = mCamSetting.getCurrentScene();
		List<String> asv;
		asv = mCamSetting.getAudioScenesValues();
		camMode = (String) asv.get(currScene);
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamcorder", "AudioSceneValues" + camMode);
		// dont need to change audio scene if in video capture intent
		if (mAudioMgr != null && camMode != null
				&& mCamSetting.getCurrentCameraMode() != 8
				&& !mIsVideoCaptureIntent) {
			mAudioMgr.setParameters(param + '=' + camMode);
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamcorder", "Audio Scene Modes : Updating.. " + param
						+ '=' + camMode);
		}

	}

	/**
	 * Launches the camera activity.
	 */
	public void launchCamera() {
		// Camtype is 2 for premium and 1 otherwise. CameraSensor is true when the front camera is
		// in use. This activity finishes after the hand-off.
		Intent i = new Intent(this, CameraActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (CameraGlobalType.camPremium)
			i.putExtra("Camtype", 2);
		else
			i.putExtra("Camtype", 1);
		i.putExtra("CameraSensor", !mCamSetting.isBackCamera());
		startActivity(i);
		finish();
	}


	/**
	 * Launches the camera activity in the given mode.
	 */
	public void launchCameraInMode(int ActivityMode) {
		Intent i = new Intent(this, CameraActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (CameraGlobalType.camPremium)
			i.putExtra("Camtype", 2);
		else
			i.putExtra("Camtype", 1);
		i.putExtra("CameraSensor", !mCamSetting.isBackCamera());
		i.putExtra("Mode", ActivityMode);
		startActivity(i);
		finish();
	}

	/**
	 * Returning false keeps the search key from opening search here.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}


}
