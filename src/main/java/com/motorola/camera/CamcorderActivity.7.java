package com.motorola.Camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.Control.OnScreenController;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Video recording screen: computes remaining recording time per storage volume, drives the
 * recording timer, and returns results to capture-intent callers.
 */
public class CamcorderActivity extends Activity
    implements
        View.OnClickListener,
        MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener,
        SurfaceHolder.Callback {

	private boolean mIsVideoCaptureIntent;
    private CommonCamSetting mCamSetting;
    private AudioManager     mAudioMgr = null;
    private UpdateThumbnailRunnable updateThumbnailThread;
    Bitmap mVideoFrameBitmap;
    Bitmap mThumbnailBitmap;
    private OnScreenController  mController;
    /**
     * Only values above 0 are applied as a limit; 0 means none.
     */
    private int mTimeLimitMs = 0;
    private String  mCodec;
    private String  mFileFormat;
    private long    mRecordingStartTime;
    private long mVideoRemainingSecond;
    private Handler  mHandler = new MainHandler();
    private long mrecordingElapsedTimeSeconds = 0;

    ImageView mVideoFrame;
    private Uri mLastValidUri;
    private ContentResolver mContentResolver;
    private boolean mIsInternalSD = true;
    /**
     * 4 is the neutral value: no storage switch.
     */
    private int errorCase = 4;
    private int internalVideolengthRemaining = 0;
    private int externalVideolengthRemaining = 0;

	private void recycleVideoFrameBitmap() {
		Log.d("MotoCamcorder","recycleVideoFrameBitmap : Enter");
		if (mVideoFrameBitmap != null) {
    		// The view is detached from the bitmap before it is recycled so it never draws a
    		// recycled bitmap.
    		synchronized(mVideoFrameBitmap)
			{
    			mVideoFrame.setImageDrawable(null);
    			// Rechecked under the lock because another holder may have recycled it.
    			if(mVideoFrameBitmap != null && !mVideoFrameBitmap.isRecycled()){
                    mVideoFrameBitmap.recycle();
                }
			}
    		mVideoFrameBitmap = null;
        }
		Log.d("MotoCamcorder","recycleVideoFrameBitmap : Exit");
	}

	private void updateRemainCount(){
  	  String storageString = null;
  	  mController.showRecordingTime(false);
  	  if(CommonCamSetting.mFeatureDualVol){
  		  internalVideolengthRemaining = CameraGlobalTools.calcVideoTimeRemaining(true);
  		  externalVideolengthRemaining = CameraGlobalTools.calcVideoTimeRemaining(false);
	  	  // Storage state is 1 when external is missing or full, 2 when only internal is missing
	  	  // or full, and 4 when both have room.
	  	  if(externalVideolengthRemaining == -1 || externalVideolengthRemaining <1){
	  	 	  CameraGlobalTools.setStorageState(1);
	  	  }else{
	  		  if(internalVideolengthRemaining == -1 || internalVideolengthRemaining <1){
	  			  CameraGlobalTools.setStorageState(2);
	  		  }else{
	  			  CameraGlobalTools.setStorageState(4);
	  		  }
	  	  }
	  	  // errorCase 4 leaves the storage location alone; 0 means neither volume can record; 1
	  	  // and 2 switch to internal or external below.
	  	  errorCase = 4;
  		  if(mIsInternalSD){
  			  mVideoRemainingSecond = internalVideolengthRemaining;
  			  if(internalVideolengthRemaining == -1){
  				  //internal sdcard is missing.
  				  if(externalVideolengthRemaining == -1){
  					  //both sdcard are missing
	            		  storageString = getResources().getString(R.string.bothSDMissing_video);
	            		  errorCase = 0;
	            		  mVideoRemainingSecond = -1;
  				  }else{
  					if(externalVideolengthRemaining < 1){
  						storageString = getResources().getString(R.string.bothSDFull_video);
  						errorCase = 0;
  					}else{
  						storageString = getResources().getString(R.string.internalSDFull_video);
		            		errorCase = 2;
  					}
  				  }
  			  }else if(internalVideolengthRemaining <1){
  				  //internal is full
  				if(externalVideolengthRemaining == -1){
  					storageString = getResources().getString(R.string.internalFullNoExternal_video);
  					errorCase = 0;
  				}else{
  					if(externalVideolengthRemaining < 1){
  						storageString = getResources().getString(R.string.bothSDFull_video);
  						errorCase = 0;
  					}else{
  						storageString = getResources().getString(R.string.internalSDFull_video);
		            		errorCase = 2;
  					}
  				}
  			  }
  		  }else{
  			  //external
  			  mVideoRemainingSecond = externalVideolengthRemaining;
  			  if(CameraGlobalType.cameraDebug) Log.d("MotoCamcorder","external externalVideolengthRemaining="+externalVideolengthRemaining);
  			  if(externalVideolengthRemaining == -1){
					  if(internalVideolengthRemaining == -1){
						  //both missing;
						  storageString = getResources().getString(R.string.bothSDMissing_video);
	            		  errorCase = 0;
	            		  mVideoRemainingSecond = -1;
					  }else{
						  if(internalVideolengthRemaining < 1){
							  storageString = getResources().getString(R.string.internalFullNoExternal_video);
		            			  errorCase = 0;
						  }else{
							  storageString = getResources().getString(R.string.externalSDMissing_video);
		            			  errorCase = 1;
						  }
					  }
				  }else if(externalVideolengthRemaining <1){
					  if(CameraGlobalType.cameraDebug) Log.d("MotoCamcorder","external internalPicturesRemaining="+internalVideolengthRemaining);
					  if(internalVideolengthRemaining != -1){
						  if(internalVideolengthRemaining < 1){
		            			  storageString = getResources().getString(R.string.bothSDFull_video);
		            			  errorCase = 0;
						  }else{
							  storageString = getResources().getString(R.string.externalSDFull_video);
		            			  errorCase = 1;
						  }
					  }
				  }
				  if(CameraGlobalType.cameraDebug) Log.d("MotoCamcorder","internalVideolengthRemaining="+internalVideolengthRemaining);
				  if(CameraGlobalType.cameraDebug) Log.d("MotoCamcorder","errorCase ="+errorCase );
  		  }
  		  // 1: switch to internal storage, 2: switch to external storage
  		  switch(errorCase){
  		  	case 1:
  		  		mCamSetting.setCurrentStorageLocation(0);
  		  		mVideoRemainingSecond = internalVideolengthRemaining;
  		  		mIsInternalSD = true;
  		  		break;
  		  	case 2:
  		  		mCamSetting.setCurrentStorageLocation(1);
  		  		mVideoRemainingSecond = externalVideolengthRemaining;
  		  		mIsInternalSD = false;
  		  		break;
  		  	default:
  		  		break;
  		  }
  		  showToast(storageString);
        }else{
      	  mVideoRemainingSecond = CameraGlobalTools.calcVideoTimeRemaining(true);
        }
		// In mode 8 or for a capture intent, the remaining time shows only with VIDEO_CAM_DELTA,
		// capped by any intent time limit.
		int currentVideoMode = mCamSetting.getCurrentCameraMode();
		if(!mIsVideoCaptureIntent && currentVideoMode != 8 ){
		if (mCamSetting.isSDEncryptionEnabled()) {
			long EncryptionEnabledTime = 600;
			mController.showRemainText();
			mController.updateRemainText(Integer.toString((int)(mVideoRemainingSecond > EncryptionEnabledTime?EncryptionEnabledTime:mVideoRemainingSecond)),true);
		} else {
			mController.newShowRemainText(false);
			mController.updateRemainText(
	                     Integer.toString((int) mVideoRemainingSecond), true);
		}
        }else{
        if(CameraGlobalType.VIDEO_CAM_DELTA){
				long serviceModeLimitSec =  mVideoRemainingSecond;
				if(mTimeLimitMs > 0){
				serviceModeLimitSec =  (long)(mTimeLimitMs / 1000);
				}
				mController.newShowRemainText(false);
				mController.updateRemainText(Integer
				.toString((int) (mVideoRemainingSecond > serviceModeLimitSec?serviceModeLimitSec:mVideoRemainingSecond)), true);
				}else{
         mController.newHideRemainText(false,true);
        	}
        }
    }

	private void interruptThumbnailThread() {
		if(updateThumbnailThread != null){
			synchronized(updateThumbnailThread){
				if(CameraGlobalType.cameraDebug) Log.d("MotoCamcorder","interruptThumbnailThread");
				// Pending message 72 is dropped before the bitmap is recycled, so a queued update
				// cannot use it afterwards.
				mHandler.removeMessages(72);
				if(mThumbnailBitmap != null && !mThumbnailBitmap.isRecycled()){
                    mThumbnailBitmap.recycle();
                    mThumbnailBitmap = null;
                }
				
				try{
				if(updateThumbnailThread.isAlive()){
					updateThumbnailThread.interrupt();
				}
				}catch(SecurityException ex){
					
				}
			}
			// Cleared outside the lock since the lock object is the thread itself.
			updateThumbnailThread = null;
		}
	}
	private boolean isVideoCaptureIntent() {
	    String action = getIntent().getAction();
	    return (MediaStore.ACTION_VIDEO_CAPTURE.equals(action));
	}


	private void doReturnToCaller(boolean valid) {
	    Intent resultIntent = new Intent();
	    int resultCode;
	    if (valid) {
	        resultCode = RESULT_OK;
	        if(CameraGlobalType.cameraDebug)Log.d("MotoCamcorder","Camcorder:doReturnToCaller: success uri =" +mLastValidUri);
	        // A success with no recorded URI is still reported to the caller as cancelled.
	        if(mLastValidUri ==null){
	        	resultCode = RESULT_CANCELED;
	        	if(CameraGlobalType.cameraDebug)Log.d("MotoCamcorder","doReturnToCaller - mLastValidUri is null.");
	        	setResult(resultCode, resultIntent);
	        	finish();
	        	return;
	        }
	        Uri captureVideoUri = getCaptureVideoUriFromIntent();

	        // Without EXTRA_OUTPUT the caller gets the media URI; with it, the recording is copied
	        // to the caller's URI and that URI is returned.
	        if (captureVideoUri == null) {
	            resultIntent.setData(mLastValidUri);
	        } else {
	        	InputStream inputStream = null;
	        	OutputStream outputStream =null;
	            try {
	            	inputStream = mContentResolver.openInputStream(mLastValidUri);
	            	if(CameraGlobalType.cameraDebug)Log.d("MotoCamcorder","doReturnToCaller - inputStream.available() " +inputStream.available());
	            	outputStream = mContentResolver.openOutputStream(captureVideoUri);
	            	if(outputStream == null){
	            		resultCode = RESULT_CANCELED;
	                	if(CameraGlobalType.cameraDebug)Log.d("MotoCamcorder","doReturnToCaller - outputStream is null.");
	                	setResult(resultCode, resultIntent);
	                	finish();
	                	return;
	            	}
	            	byte[] buffer = new byte[inputStream.available()];
	            	inputStream.read(buffer);
	            	outputStream.write(buffer);
	            	inputStream.close();
	            	outputStream.close();
	                resultIntent.setData(captureVideoUri);
	            } catch (IOException ex) {
	            	Log.e("MotoCamcorder", "doReturnToCaller - IOException: " + ex + " when saving to uri=" + captureVideoUri);
	            	resultCode = RESULT_CANCELED;
	            } finally {
	                if (inputStream != null) {
	                    try {
	                    	inputStream.close();
	                    } catch (IOException ex) {
	                        if(CameraGlobalType.cameraDebug) Log.e("MotoCamcorder", "doReturnToCaller - Exception Ignore close exception for inputStream");
	                    }
	                }
	                if (outputStream != null) {
	                    try {
	                    	outputStream.close();
	                    } catch (IOException ex) {
	                    	if(CameraGlobalType.cameraDebug) Log.e("MotoCamcorder", "doReturnToCaller - Exception Ignore close exception for outputStream");
	                    }
	                }
	            }
	        }
	    } else {
	        resultCode = RESULT_CANCELED;
	        if(CameraGlobalType.cameraDebug)Log.d("MotoCamcorder","Camcorder:doReturnToCaller: cancel");
	    }
	    setResult(resultCode, resultIntent);
	    finish();
	}

	private long getFileSizeFromIntent() {
		Intent intent = getIntent();
		long filesize=0;

         if ( intent.hasExtra("max_recording_size") )
         {
        	 filesize = intent.getLongExtra("max_recording_size",0);
         }
         if ( CameraGlobalType.cameraDebug )
         Log.d("MotoCamcorder","Camcorder:getFileSizeFromIntent:client set file size to " + filesize);

         // EXTRA_SIZE_LIMIT wins over "max_recording_size" when both are present; with neither,
         // the result is 0.
         if ( intent.hasExtra(MediaStore.EXTRA_SIZE_LIMIT) )
         {
        	 filesize = intent.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT,0);
         }
         if ( CameraGlobalType.cameraDebug )
         Log.d("MotoCamcorder","Camcorder:getFileSizeFromIntent:client set file size to " + filesize);
		return filesize;
	}

	private int getDurationFromIntent() {
		Intent intent = getIntent();
		int duration=0;

         if ( intent.hasExtra(MediaStore.EXTRA_DURATION_LIMIT) )
         {
            duration = intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0);
         }
		return duration;
	}

	private String getResolutionFromIntent() {
	       Intent intent = getIntent();
	        String resolution = "320x240";
	        String [] t = mCamSetting.getSensorVidResList().split(",");

	        // Quality 1 picks the first entry of the sensor's video resolution list; any other
	        // value, or no extra, gives 320x240.
	        if (intent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
	            if (intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0) == 1) {
	                resolution = t [0];
	            } else {
	                resolution = "320x240";
	            }
	        }
	    return resolution;
	}

	private Uri getCaptureVideoUriFromIntent() {
	    Intent intent = getIntent();
	    Uri out = null;

	    Bundle myExtras = intent.getExtras();
	    if (myExtras != null) {
	        out = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
	    }
	    return out;
	}

	private void updateCodecAndFileFormatFromIntent () {
		Intent intent = getIntent();
		if ( intent.hasExtra("Codec") )
		{
			mCodec = intent.getStringExtra("Codec");
	        if ( CameraGlobalType.cameraDebug )
			Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:client set codec, codec = " + mCodec);
	        // Only these three codec strings are kept; anything else becomes AMR/MPEG4.
	        if ( !mCodec .equals("AMR/MPEG4") &&
	        	 !mCodec .equals("AAC/MPEG4") &&
	        	 !mCodec .equals("QCELP/MPEG4")
	        ) {
		        if ( CameraGlobalType.cameraDebug )
				Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:client not set a valid codec, use default");
		        mCodec = "AMR/MPEG4";
		        }
		}
		else
		{
			if ( CameraGlobalType.cameraDebug )
			Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:client not set codec, use default");
			mCodec = "AMR/MPEG4";
		}
		if ( intent.hasExtra("File.Format") )
		{
			mFileFormat = intent.getStringExtra("File.Format");
	        if ( CameraGlobalType.cameraDebug )
			Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:client set file format, file format =" + mFileFormat);
	        // The literal comes first, so a null format from the intent falls through to the 3gp
	        // default.
	        if ( !"3gp".equals(mFileFormat) &&
	           	 !"mp4".equals(mFileFormat) &&
	           	 !"3g2".equals(mFileFormat)
	        ) {
		        if ( CameraGlobalType.cameraDebug )
				Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:client not set a valid codec, use default");
		        mFileFormat = "3gp";
		        }
		}
		else
		{
			if ( CameraGlobalType.cameraDebug )
				Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:client not set file format, use default");
			mFileFormat = "3gp";
		}
	    // QCELP always forces 3g2, overriding any file format the client asked for.
	    if(mCodec.equals("QCELP/MPEG4"))
			mFileFormat = "3g2";
        if ( CameraGlobalType.cameraDebug )
		Log.d("MotoCamcorder","Camcorder:updateCodecAndFileFormatFromIntent:final:codec =" + mCodec + " file format =" + mFileFormat);

	}
    private void updateRecordTime() {

        // Uptime is used, so mRecordingStartTime must come from SystemClock.uptimeMillis() too, or
        // delta is meaningless.
        long now = SystemClock.uptimeMillis();
        long delta = now - mRecordingStartTime;
        int showColor;
        long remainseconds;
        int currentVideoMode = mCamSetting.getCurrentCameraMode();
        long EncryptionEnabledTime = 600;
        // With SD encryption on, the remaining time is capped at 600 seconds: 1500 gives 600, 200
        // stays 200.
        long Encryptionmodemax = (mVideoRemainingSecond > EncryptionEnabledTime?EncryptionEnabledTime:mVideoRemainingSecond);
        long serviceModeMaxSeconds = mVideoRemainingSecond;
        if(currentVideoMode == 10){
            // The frame-rate ratio is an integer division done before multiplying, so it is
            // truncated; at 120 and 30 fps it is 4, and a delta of 5000 ms gives 20000, then 20
            // seconds.
            mrecordingElapsedTimeSeconds = (CameraGlobalType.VIDEO_CAPTURE_SLOW_MOTION_FRAMERATE.intValue()/CameraGlobalType.VIDEO_CAPTURE_FRAMERATE.intValue())*delta;
            mrecordingElapsedTimeSeconds = mrecordingElapsedTimeSeconds/1000;
            if (mCamSetting.isSDEncryptionEnabled()) {
				remainseconds = Encryptionmodemax - mrecordingElapsedTimeSeconds;
			} else {
				remainseconds = mVideoRemainingSecond - mrecordingElapsedTimeSeconds;
			}
          if(remainseconds  <= 30){
              showColor = 0xffff0000;
          }else{
              showColor = 0xffffffff;
          }

        }else if (currentVideoMode == 9) {
        	// Mode 9 counts elapsed time at a quarter of wall time: 8000 ms of recording shows as
        	// 2 seconds.
        	mrecordingElapsedTimeSeconds = delta/4;
        	mrecordingElapsedTimeSeconds = mrecordingElapsedTimeSeconds/1000;
        	if (mCamSetting.isSDEncryptionEnabled()) {
				remainseconds = Encryptionmodemax - mrecordingElapsedTimeSeconds;
			} else {
				remainseconds = mVideoRemainingSecond - mrecordingElapsedTimeSeconds;
			}
        	if(remainseconds  <= 3) {
        		showColor = 0xffff0000;
			} else {
				showColor = 0xffffffff;
			}
        }else if(!(mIsVideoCaptureIntent) && currentVideoMode != 8){
        mrecordingElapsedTimeSeconds = delta/1000;
        if (mCamSetting.isSDEncryptionEnabled()) {
			remainseconds = Encryptionmodemax - mrecordingElapsedTimeSeconds;
		} else {
			remainseconds = mVideoRemainingSecond - mrecordingElapsedTimeSeconds;
		}
        if(remainseconds  <= 10){
            showColor = 0xffff0000;
        }else{
            showColor = 0xffffffff;
        }
        }else{
        	mrecordingElapsedTimeSeconds = delta/1000;
        	if(mTimeLimitMs > 0){
        		// The intent's time limit is truncated to whole seconds (15500 ms gives 15) and
        		// only applies when it is below the storage estimate.
        		if(mVideoRemainingSecond > ((long)(mTimeLimitMs/ 1000))){
        			serviceModeMaxSeconds = (long)(mTimeLimitMs/ 1000);
        		}else{
        			serviceModeMaxSeconds = mVideoRemainingSecond;
        		}
        	}
    		remainseconds = serviceModeMaxSeconds - mrecordingElapsedTimeSeconds;
        	if(remainseconds  <= 10){
                showColor = 0xffff0000;
            }else{
                showColor = 0xffffffff;
            }
        }

        // The colour always follows the remaining time, even when the elapsed time is what is
        // shown.
        if(mController.showRemainTime()){
            mController.setRecordingTime(remainseconds, showColor);
        }else{
            mController.setRecordingTime(mrecordingElapsedTimeSeconds, showColor);
        }
        // Rescheduling stops once the countdown reaches zero; otherwise message 41 fires again in
        // one second and calls back here.
        if (remainseconds <= 0) {
            stopVideoRecordingAndDisplayDialog();
        } else {
            mHandler.sendEmptyMessageDelayed(41, 1000);
        }
    }

    void camcordermuteonoff(final boolean muteOn){
        Log.v("MotoCamcorder", "camcordermuteonoff:called");
        if(mAudioMgr == null){
            mAudioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        }
        // The AudioManager is fetched once and reused on later calls.
        if((muteOn) ){
            mAudioMgr.setParameter("MUTE", "on");
        }else if((!muteOn)){
            mAudioMgr.setParameter("MUTE", "off");
        }
    }

}
