package com.motorola.Camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CAFocusView;
import com.motorola.Camera.View.Control.OnScreenController;
import com.motorola.android.provider.MediaStoreExt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class CamcorderActivity extends Activity implements View.OnClickListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, SurfaceHolder.Callback
{
	private static final MotoCamcorderProfile mMotoCamcorderProfile = new MotoCamcorderProfile();

	private AudioManager mAudioMgr = null;
	private MediaRecorder mMediaRecorder;
	private android.hardware.Camera.Parameters mParameters;

	private OnScreenController mController;
	private String mCurrentVideoFilename;
	private ContentValues mCurrentVideoValues;
	private String mLastValidFileName;
	private ContentResolver mContentResolver;
	private CommonCamSetting mCamSetting;
	private android.hardware.Camera mCameraDevice;
	private boolean mIsVideoCaptureIntent;
	private int mStatus = 0;

	//Variable to track if MediaRecorder is Stopped
	private boolean mMediaRecorderStopped;
	public Thread mRecInitThread;
	public Thread mStopRecordingThread;

	private Handler mHandler = new MainHandler();

	private long mRecordingStartTime;
	private long mrecordingElapsedTimeSeconds = 0;

	ToggleButton mMute;

	// RelativeLayout object for post recording options
	RelativeLayout mPostPanel;
	private TextView mPostText;
	ImageView mVideoFrame;
	private View mSavingVideo = null;
	Bitmap mVideoFrameBitmap;

	private UpdateThumbnailRunnable updateThumbnailThread;
	private CAFocusView mDrawCAFocusView;

	private void createVideoPath()
	{
		String FileName;
		long dateTaken = System.currentTimeMillis();
		String title = CameraGlobalTools.createName(dateTaken);
		int currentVideoMode = mCamSetting.getCurrentCameraMode();

		String vidResForProfile = mCamSetting.getVideoResolution();

		// For a capture intent, QVGA uses the "MMS" profile when looking up the output format;
		// camera mode 8 always does.
		if (mIsVideoCaptureIntent)
		{
			if (vidResForProfile.equals("QVGA"))
			{
				vidResForProfile = "MMS";
			}
		}

		if (currentVideoMode == 8)
		{
			vidResForProfile = "MMS";
		}

		// ".3gp" stays in place if the profile lookup throws NullPointerException. If the lookup
		// returns "mp4", the file becomes title + ".mp4".
		FileName = ".3gp";
		try
		{
			FileName = "." + mMotoCamcorderProfile.getOutputFormat(vidResForProfile);
		}
		catch (NullPointerException ex)
		{
			//keeping the default format as 3gp
			FileName = ".3gp";
		}

		FileName = title + FileName; // file name

		String currentStorage = mCamSetting.getCurrentStorageDirectory();
		//directory name
		String directoryName = currentStorage + "/dcim/Camera";

		// Try to create the directory if it doesn't already exist.
		File f = new File(directoryName);
		// A false return from mkdirs is ignored; only SecurityException is caught and logged.
		try
		{
			f.mkdirs();
		}
		catch (SecurityException e)
		{
			if (CameraGlobalType.cameraDebug)
			{
				Log.e("MotoCamcorder", "createVideoPath() - Failed to create camera directory");
			}
		}

		String filename = currentStorage + "/dcim/Camera" + "/" + FileName;

		ContentValues values = new ContentValues(8);
		values.put(VideoColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, FileName);
		values.put(VideoColumns.DATE_TAKEN, dateTaken);
		// The MIME type is "video/3gpp" whatever extension was chosen above.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "video/3gpp");
		values.put(MediaStore.MediaColumns.DATA, filename);
		mCurrentVideoFilename = filename;
		mCurrentVideoValues = values;

		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "createVideoPath() - mCurrentVideoFilename : " + mCurrentVideoFilename);
		}
	}

	/**
	 * For each tag, the tag's _id is looked up by _data, the tag is inserted and queried again if
	 * absent, and the tag is then linked to mediaId with media_type 2. A null or empty list does
	 * nothing. A failed tag insert abandons the remaining tags; a failed link is only logged.
	 */
	private void writeTagToDB(Integer mediaId)
	{
		List<String> mTags = mCamSetting.getTagsListForDB();
		if (mTags != null)
		{
			int i;
			int mTagsSize = mTags.size();
			Cursor cursor;
			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "mTags size is " + mTagsSize + " Media ID is " + mediaId);
			}
			if (mTagsSize != 0)
			{
				for (i = 0; i < mTagsSize; i++)
				{
					cursor = mContentResolver.query(MediaStoreExt.Tag.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data" + " = ?", new String[] { mTags.get(i) }, null);
					int count;
					if (cursor != null)
					{
						count = cursor.getCount();
						if (count <= 0)
						{
							// The empty cursor is closed before the re-query replaces it.
							cursor.close();
							ContentValues mValues = new ContentValues(1);
							mValues.put("_data", mTags.get(i));
							try
							{
								mContentResolver.insert(MediaStoreExt.Tag.EXTERNAL_CONTENT_URI, mValues);
							}
							catch (Exception e)
							{
								Log.e("MotoCamcorder", "writeTagToDB:insert failed");
								return;
							}
							mContentResolver.notifyChange(MediaStoreExt.Tag.EXTERNAL_CONTENT_URI, null);
							cursor = mContentResolver.query(MediaStoreExt.Tag.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data" + " = ?", new String[] { mTags.get(i) }, null);
						}
					}
					if (cursor != null)
					{
						count = cursor.getCount();
						if (count > 0 && cursor.moveToFirst())
						{
							ContentValues uriValues = new ContentValues(3);
							uriValues.put("media_type", 2);
							uriValues.put("media_id", mediaId);
							uriValues.put("keyword_id", cursor.getInt(0));
							try
							{
								mContentResolver.insert(MediaStoreExt.Association.EXTERNAL_CONTENT_URI, uriValues);
							}
							catch (Exception e)
							{
								Log.e("MotoCamcorder", "writeTagToDB:insert to Association db failed");
							}
							mContentResolver.notifyChange(MediaStoreExt.Association.EXTERNAL_CONTENT_URI, null);
						}
					}
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
		}
	}

	/**
	 * Nothing happens without a camera, parameters or smooth zoom support. While a recorder
	 * exists, zoom goes through it, and is skipped once stopping has begun. Otherwise the camera
	 * is locked only around the zoom call and unlocked again.
	 */
	private void zoomTo(int zoomLevel)
	{
		if (mCameraDevice == null || mParameters == null || !mCamSetting.isZoomSupported() || !CameraGlobalType.smoothZoomSupported)
			return;

		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "startSmoothZoom() - zoom = " + zoomLevel);
		}

		if (mMediaRecorder != null)
		{
			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "starting zoom through mediarecorder.........");
			}
			if (!mMediaRecorderStopped)
				mMediaRecorder.startSmoothZoom(zoomLevel);
		} else
		{
			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "starting zoom using mCameraDevice directly.......");
			}
			mCameraDevice.lock();
			mCameraDevice.startSmoothZoom(zoomLevel);
			mCameraDevice.unlock();
		}

		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "startSmoothZoom() exit");
		}
		return;
	}

	private void startVideoRecording()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "startVideoRecording() - Enter");
		}

		// Starting only happens from state 1, which hideVideoFrameAndStartPreview sets; any other
		// state makes this call a no-op.
		if (mStatus == 1)
		{
			mController.hideSceneDialog();
			if (mCamSetting.isAudioScenesSupported())
			{
				setAudioSceneParameter();
			}
			// If intent is capture intent update codec and file format from the
			// intent
			updateCodecAndFileFormatFromIntent();

			// The recorder is released and rebuilt synchronously when none exists.
			if (mMediaRecorder == null)
			{
				Log.e("MotoCamcorder", "startVideoRecording() - Media recorder was never initialized... Trying to init now");
				releaseMediaRecorder();
				initializeRecorder();
			}

			// This blocks the caller until background recorder setup ends, so start() is not
			// called on a half-built recorder. An interrupt is logged and start goes ahead anyway.
			if (mRecInitThread != null && mRecInitThread.isAlive())
			{
				try
				{
					if (CameraGlobalType.cameraDebug)
					{
						Log.d("MotoCamcorder", "startVideoRecording() - Waiting for recorder to initialize");
					}
					mRecInitThread.join();

				} catch (InterruptedException e)
				{
					if (CameraGlobalType.cameraDebug)
					{
						Log.d("MotoCamcorder", "thread join interrupted for mRecInitThread thread");
					}
					e.printStackTrace();
				}
			}

			// Ask the music player to pause
			Context context = getApplicationContext();
			// Asks the music service to pause before recording begins.
			Intent intent = new Intent("com.android.music.musicservicecommand");
			intent.putExtra("command", "pause");
			context.sendBroadcast(intent);

			try
			{
				// Stream 7 is muted only when the shutter tone is off.
				if (!mCamSetting.getShutterToneOn())
				{
					if (mAudioMgr == null)
						mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioMgr.setStreamMute(7, true);
				}

				mMediaRecorder.setOnErrorListener(this);
				mMediaRecorder.setOnInfoListener(this);
				mMediaRecorder.start();
				mMediaRecorderStopped = false; //Indicates MediaRecorder has been started

				if (CameraGlobalType.CAMCORDER_MUTE)
				{
					if (mCamSetting.getCurrentCameraMode() != 10 && mCamSetting.getCurrentCameraMode() != 9)
						// Show the mute button
						mMute.setVisibility(View.VISIBLE);

				}
			} catch (RuntimeException e)
			{
				// Any RuntimeException from setup or start() resets mStatus to 0 and closes the
				// activity.
				Log.e("MotoCamcorder", "startVideoRecording() - Could not start media recorder. ", e);
				mStatus = 0;
				finish();
				return;
			}

			if (mCamSetting.isAudioZoomOn())
			{
				setAudioZoomParameter("MicZoomON");
			} else
			{
				setAudioZoomParameter("MicZoomOFF");
			}
			mCamSetting.getCurrentScene();

			mController.setRecordButton(true);

			if (mCamSetting.isCamcorderZoomSupported())
			{
				mController.showZoomControlSet();
			}
			mController.hideRightSet();

			// uptimeMillis does not follow wall-clock changes; the keep-screen-on flag set below
			// keeps the device awake while recording.
			mRecordingStartTime = SystemClock.uptimeMillis();

			//Show Time and hide remaining time
			mController.newHideRemainText(false, true);
			mrecordingElapsedTimeSeconds = 0;
			mController.setRecordingTime(mrecordingElapsedTimeSeconds, -1);
			mController.showRecordingTime(true);

			// State 4 is reached only after start() succeeded; stopVideoRecordingAndDisplayDialog
			// acts only in this state.
			mStatus = 4;

			// Keep screen on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			//Start updating the recording time
			mHandler.sendEmptyMessageDelayed(41, 1000);

			mHandler.removeMessages(3);
		}
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "startVideoRecording() - Exit");
		}
	}

	private void stopVideoRecordingAndDisplayDialog()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "Camcorder:stopVideoRecordingAndDisplayDialog:stopVideoRecordingAndDisplayDialog");
		}
		if (mStatus == 4)
		{
			mController.hideLocationTags(false, true);
			mController.newHideRemainText(false, true);
			mController.setShowRemainTime(false);

			mController.setRecordingTime(mrecordingElapsedTimeSeconds, -1);
			mController.showCameraCaptureControl(false);

			stopVideoRecording();
		}
	}

	private void showPostRecordingAlert()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "Camcorder:showPostRecordingAlert:showPostRecordingAlert");
		}
		cancelRestartPreviewTimeout();

		// Review time is in seconds: "3" gives a 3000 ms delay before message 2. "0" shows nothing
		// and sends message 2 at once. A non-integer setting throws NumberFormatException.
		if (Integer.parseInt(mCamSetting.getReviewTime()) * 1000 != 0)
		{
			mPostText.setVisibility(View.VISIBLE);
			mController.showCameraCaptureControl(false);
		}
		mHandler.sendEmptyMessageDelayed(2, Integer.parseInt(mCamSetting.getReviewTime()) * 1000);
		return;
	}

	private void hidePostPanel()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "Camcorder:hidePostPanel:hidePostPanel");
		}
		cancelRestartPreviewTimeout();
		mPostPanel.setVisibility(View.INVISIBLE);
	}

	private void cancelRestartPreviewTimeout()
	{
		// Removing message 2 cancels the pending review timeout.
		mHandler.removeMessages(2);
	}

	private boolean isDocked()
	{
		boolean docked = false;
		try
		{
			// Docked only on an exact "RM_SM_DOCKED" match; a SecurityException leaves the result
			// false.
			String mode = SystemProperties.get("sys.SystemMode");
			if (mode != null && mode.equals("RM_SM_DOCKED"))
			{
				docked = true;
			} else
			{
				docked = false;
			}
		} catch (SecurityException e)
		{
			Log.e("MotoCamcorder", "Not able to access sys.SystemMode" + e);
		}
		Log.d("MotoCamcorder", "isDocked: " + docked);
		return docked;
	}

	private boolean isPostPanelVisible()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "Camcorder:isPostPanelVisible:isPostPanelVisible");
		}
		return mPostPanel.getVisibility() == View.VISIBLE;
	}

	private void stopVideoRecording()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "stopVideoRecording() - Enter");
			Log.d("MotoCamcorder", "stopVideoRecording() - mMediaRecorder :" + mMediaRecorder);
			Log.d("MotoCamcorder", "stopVideoRecording() - mStatus :" + mStatus);
		}

		// This is set first so zoomTo stops forwarding zoom to the recorder being stopped. The
		// block below also runs outside state 4 whenever a recorder exists.
		mMediaRecorderStopped = true;
		//Stop only while recording or when a recorder exists
		if (mStatus == 4 || mMediaRecorder != null)
		{
			if (mMute.getVisibility() == View.VISIBLE)
			{
				mMute.setVisibility(View.INVISIBLE);
				mMute.setChecked(false);
			}
			camcordermuteonoff(false);
			// Turn off CAF target box
			if (mDrawCAFocusView != null)
				mDrawCAFocusView.setVisibility(View.INVISIBLE);

			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "stopVideoRecording() - starting mStopRecordingThread");
			}
			//Start the thread here for recording stopping
			{
				// stop() and registerVideo() run off the calling thread. Listeners are cleared
				// first so no error or info callbacks arrive during or after stop(). A failing
				// stop() is only logged, and the file is still registered. Message 22 is posted
				// once registration returns.
				mStopRecordingThread = new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							mMediaRecorder.setOnErrorListener(null);
							mMediaRecorder.setOnInfoListener(null);
							mMediaRecorder.stop();
						} catch (RuntimeException e)
						{
							Log.e("MotoCamcorder", "stopVideoRecording() - stop() failure: " + e.getMessage());
						}

						if (mCurrentVideoFilename != null)
						{
							mLastValidFileName = mCurrentVideoFilename;
						}

						registerVideo();

						if (CameraGlobalType.cameraDebug)
						{
							Log.d("MotoCamcorder", "stopVideoRecording() - mCurrentVideoFilename" + mCurrentVideoFilename);
						}

						mHandler.sendEmptyMessage(22);

						// This matches the mute in startVideoRecording: stream 7 is unmuted only
						// under the same shutter-tone-off condition.
						if (!mCamSetting.getShutterToneOn())
						{
							if (mAudioMgr == null)
								mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
							mAudioMgr.setStreamMute(7, false);
						}

						return;
					}
				});
				mStopRecordingThread.start();
				// Cancels the pending message 41 that startVideoRecording scheduled one second
				// after start.
				mHandler.removeMessages(41);
				mController.setRecordButton(false);
				//If Encryption is enabled, start a thread to monitor file status.
				if (mCamSetting.isSDEncryptionEnabled())
				{
					// This thread runs only with SD encryption on. It reads mCurrentVideoFilename;
					// if that file cannot be opened, the exception is printed and no polling
					// happens.
					new Thread(new Runnable()
					{
						public void run()
						{
							byte mFileSize = 0;
							RandomAccessFile mRandomAccess = null;

							try
							{
								mRandomAccess = new RandomAccessFile(new File(mCurrentVideoFilename), "r");
							}
							catch (java.io.FileNotFoundException e)
							{
								e.printStackTrace();
							}

							if (mRandomAccess != null)
							{
								try
								{
									//pointing RandomAccessFile to 0th offset of the file
									mRandomAccess.seek(0);

									mFileSize = mRandomAccess.readByte();

									// The first loop spins until the file's first byte is nonzero
									// or the stop thread ends. The second loop then posts that
									// byte as message 126 every 500 ms for as long as the stop
									// thread runs. Reading past the end throws EOFException, an
									// IOException, which ends polling and closes the file.
									while ((mFileSize == 0) && (mStopRecordingThread.isAlive()))
									{
										mRandomAccess.seek(0);

										mFileSize = mRandomAccess.readByte();
									}
									while ((mFileSize != 0) && mStopRecordingThread.isAlive())
									{
										mRandomAccess.seek(0);

										mFileSize = mRandomAccess.readByte();

										Message m = mHandler.obtainMessage(126, mFileSize, 0);
										mHandler.sendMessage(m);

										Thread.sleep(500);
									}
								}
								catch (FileNotFoundException e)
								{
									e.printStackTrace();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
								finally
								{
									try
									{
										mRandomAccess.close();
									}
									catch (IOException e)
									{
										if (CameraGlobalType.cameraDebug)
										{
											Log.d("MotoCamcorder", "Failed to Close File");
										}
										e.printStackTrace();
									}
									if (CameraGlobalType.cameraDebug)
									{
										Log.d("MotoCamcorder", "Closing File Handle");
									}
								}
							}
						}
					}).start();
				}
			}
			// mStatus becomes 5 as soon as the stop thread starts, not when it finishes.
			mStatus = 5;
		}
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "stopVideoRecording() - Exit");
		}
	}

	private void hideVideoFrameAndStartPreview(boolean showPreview)
	{
		// State 1 is set even without preview, so a later start request is accepted.
		mStatus = 1;
		mPostText.setVisibility(View.INVISIBLE);
		hidePostPanel();
		hideVideoFrame();

		if (showPreview)
		{
			mStatus = 1;
			// The order is: release the old recorder, start preview, then build the new recorder.
			releaseMediaRecorder();
			startPreview();
			initializeRecorder();

			updateRemainCount();
			mController.updateController();

			mController.setVisibility(View.VISIBLE);
			mController.showTopStatusSet();
			mController.toggleMediaControlsVisibility();
			mController.showCameraCaptureControl(true);

			if (mController != null)
			{
				if (mCamSetting.isCamcorderZoomSupported())
				{
					mController.showZoomControlSet();
				} else
					mController.hideZoomControlSet();
			}
		}
	}

	private void acquireAndShowVideoFrame()
	{
		if (CameraGlobalType.cameraDebug)
		{
			Log.d("MotoCamcorder", "acquireAndShowVideoFrame : Enter");
		}
		// Pending progress messages are dropped so no saving progress shows after this point.
		if (mHandler.hasMessages(126))
		{
			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "acquireAndShowVideoFrame() - Removing show progress message");
			}
			mHandler.removeMessages(126);
		}
		if (mSavingVideo != null && mSavingVideo.getVisibility() == View.VISIBLE)
			mSavingVideo.setVisibility(View.INVISIBLE);
		// With zero review time outside a capture intent, no new thumbnail is made; the thread
		// gets the current bitmap with the flag set to true.
		if ((Integer.parseInt(mCamSetting.getReviewTime()) * 1000 == 0) && (!mIsVideoCaptureIntent))
		{
			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "acquireAndShowVideoFrame : ReviewTime is Zero");
			}

			interruptThumbnailThread();
			updateThumbnailThread = new UpdateThumbnailRunnable(mVideoFrameBitmap, true);
			updateThumbnailThread.start();
		} else
		{
			// Check to see if a previous video frame bitmap object is stored, and if so, recycle it for garbage collection
			recycleVideoFrameBitmap();

			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "acquireAndShowVideoFrame : calling createVideoThumbnail");
			}
			// This may return null, in which case the frame view is left as it was.
			mVideoFrameBitmap = ThumbnailUtils.createVideoThumbnail(mLastValidFileName, MediaStore.Video.Thumbnails.MINI_KIND);
			interruptThumbnailThread();
			updateThumbnailThread = new UpdateThumbnailRunnable(mVideoFrameBitmap, false);
			updateThumbnailThread.start();
			if (CameraGlobalType.cameraDebug)
			{
				Log.d("MotoCamcorder", "acquireAndShowVideoFrame : createVideoThumbnail returned");
			}
			if (mVideoFrameBitmap != null)
			{
				mVideoFrame.setImageBitmap(mVideoFrameBitmap);
				mVideoFrame.setVisibility(View.VISIBLE);
			}
			Log.d("MotoCamcorder", "acquireAndShowVideoFrame : Exit");
		}
	}

	private void hideVideoFrame()
	{
		// Check to see if a previous video frame bitmap object is stored, and if so, recycle it for garbage collection
		recycleVideoFrameBitmap();

		mVideoFrame.setVisibility(View.GONE);
	}

}
