package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.Control.OnScreenController;
import com.motorola.android.provider.MediaStoreExt;
import com.motorola.blur.util.location.GeoTaggingUtils;
import java.io.IOException;
import java.util.List;

/**
 * Activity that serves as surface holder callback, click listener and sensor listener for still
 * capture. Storage counts and the post-picture panel buttons are handled here.
 */
public class CameraActivity extends Activity
    implements SurfaceHolder.Callback, View.OnClickListener, SensorEventListener  {
	private static final String LOG_TAG = "MotoCamera";
	private static final int INTENT_LAUNCH_ONLINE_ALBUM_UPLOADER = 4;
	private static final int INTENT_LAUNCH_KPT = 5;
	private static final int CAP_CLUST_CAM_MODE_STILL = 0;

	private Toast mCallToast;
	private CommonCamSetting mCamSetting;
	private android.hardware.Camera mCameraDevice;
	public int mPicturesRemaining;
	public boolean mPreviewing;
	private UpdateThumbnailRunnable updateThumbnailThread;
	public int mImageCount = 0;
	public  OnScreenController mController = null;

	private AlertDialog mDeleteDialog = null;

	private int mStatus = 1;
	private boolean mKeepAndRestartPreview = true;

	private Handler mHandler = new MainHandler();

	private static final int UPDATE_THUMBNAIL = 2;

	private android.hardware.Camera.Parameters mParameters = null;
	private LinearLayout mPostPicturePanel = null;

	private static final int CAMERA_PARM_ERROR = 3;
	private static final int INTERNAL_SD_FULL  = 2;
	private static final int EXT_SD_FULL       = 1;
	private static final int BOTH_SD_OK        = 4;
	private static final int ZERO = 0;

    public int errorCase = CAMERA_PARM_ERROR;
	public  int internalPicturesRemaining = ZERO;
	public  int externalPicturesRemaining = ZERO;
	private boolean mIsInternalSD = true;
	private boolean mNeedCheckStorage = true;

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
            mCameraDevice.setCustomParameters(mParameters);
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

    private Thread mStoreThread;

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

    public ImageCapture mImageCapture = null;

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
				|| (mStatus > 1)) {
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

    private ContentResolver mContentResolver;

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

}
