package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;

import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CAFocusView;
import com.motorola.Camera.View.Control.OnScreenController;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The camcorder screen handles clicks, MediaRecorder error and info events, and preview surface
 * callbacks.
 */
public class CamcorderActivity extends Activity implements View.OnClickListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, SurfaceHolder.Callback
{
    private CommonCamSetting mCamSetting;
    private android.hardware.Camera mCameraDevice;
    private ContentResolver mContentResolver;
    private OnScreenController mController;
    private CAFocusView mDrawCAFocusView;
    private String mLastValidFileName;
    private MediaRecorder mMediaRecorder;
    private android.hardware.Camera.Parameters mParameters;
    private AlertDialog mStorageLocationAlert;
    Bitmap mThumbnailBitmap;
    Bitmap mVideoFrameBitmap;
    private long mVideoRemainingSecond;
    private int mThumbnailOrientation = 0;
    private int mStatus = 0;
    boolean mPausing = false;
    private boolean mZoomAdjusting = false;
    private boolean mCamSettingsChanging = false;
    private Handler mHandler = new MainHandler();
    /**
     * This flag starts true and is cleared only when the user switches recording to the external
     * card.
     */
    private boolean mIsInternalSD = true;
    /**
     * This flag is cleared while the storage-location dialog is showing.
     */
    private boolean mNeedCheckStorage = true;
    private boolean mIsFocusing = false;

    /**
     * A negative remaining time means no external card, and the method returns without marking the
     * card plugged. The dialog appears only when the internal card is in use and the external card
     * has time left. mNeedCheckStorage stays false while the dialog is open. Every way out of the
     * dialog sets it back to true.
     */
    private void checkExternalSDCardFirstTime()
    {
        // Get available free storage space
        final int externalVideoRemainTime = CameraGlobalTools.calcVideoTimeRemaining(false);
        DialogInterface.OnClickListener m4rsdOkButtonListener;
        DialogInterface.OnClickListener m4rsdCancelButtonListener;
        DialogInterface.OnCancelListener m4rsdCancelListener;

        // Check if there is an external SD card present.
        if (externalVideoRemainTime < 0)
            return;

        mCamSetting.setSDPlug(true);
        if (mIsInternalSD && externalVideoRemainTime > 0)
        {
            // Internal SD card is in use and the external SD card has space left
            mNeedCheckStorage = false;
            // Switching to storage location 1 sets the remaining seconds before updateRemainCount
            // reads them. The old recorder is released, and message 52 is posted 100 ms later.
            m4rsdOkButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mNeedCheckStorage = true;
                    mCamSetting.setCurrentStorageLocation(1);
                    mVideoRemainingSecond = externalVideoRemainTime;
                    mIsInternalSD = false;
                    releaseMediaRecorder();
                    mHandler.sendEmptyMessageDelayed(52, 100);  
                    updateRemainCount();
                }
            };
        
            m4rsdCancelButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mNeedCheckStorage = true;
                    updateRemainCount();
                }
            };

            m4rsdCancelListener = new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (CameraGlobalType.cameraDebug)  Log.d("MotoCamcorder", "OnCancelListener() - Enter");
                    mNeedCheckStorage = true;
                    updateRemainCount();
                }
            };

            // Only one storage dialog is kept. The previous one is dismissed before the field is
            // reused.
            if (mStorageLocationAlert != null)
                mStorageLocationAlert.dismiss();

            // Start the alert dialog to ask the user to switch the storage location
            AlertDialog.Builder m4rsdAlertBuilder = new AlertDialog.Builder(this);

            m4rsdAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            m4rsdAlertBuilder.setTitle(getResources().getString(R.string.switchStorageLocation));
            m4rsdAlertBuilder.setMessage(R.string.sdcardFound);
            m4rsdAlertBuilder.setNeutralButton(getResources().getString(R.string.keepSetting), m4rsdCancelButtonListener);
            m4rsdAlertBuilder.setPositiveButton(getResources().getString(R.string.switchSD), m4rsdOkButtonListener);
            m4rsdAlertBuilder.setOnCancelListener(m4rsdCancelListener);
            mStorageLocationAlert = m4rsdAlertBuilder.create();
            mStorageLocationAlert.show();
        }
    }
    
    /**
     * Nothing happens without a recorder. Message 21 is posted after 4000 ms as a fallback in case
     * no focus callback arrives.
     */
    private void autoFocus() {
        if (mMediaRecorder != null) {
            if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "autoFocus() - Enter");
            // Set the flag to indicate the app is in the focusing state now
            mIsFocusing = true;

            // Reset the focus frame and 
            // enable the focus animation indicator
            mDrawCAFocusView.resetFrame();
            mDrawCAFocusView.enableAnimation(true);

            // Send the auto focus request
            mMediaRecorder.cameraAutoFocus();

            // Send a timer message, in case there is no callback.
            mHandler.sendEmptyMessageDelayed(21, 4000L);
        }

        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "autoFocus() - Exit");
    }

    private void setupFocusView() {
        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "setupFocusView() - Enter");

        mDrawCAFocusView = (CAFocusView)findViewById(R.id.draw_cafocus_view);

        // The focus view is initialized only once. The focus area is reset and the view hidden on
        // every call.
        if (!mDrawCAFocusView.isInitialized())
            mDrawCAFocusView.initFocusView();
        mDrawCAFocusView.resetFocusArea();
        mDrawCAFocusView.setVisibility(View.INVISIBLE);

        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "setupFocusView() - Exit");
    }

    /**
     * This callback finishes the activity on fatal camera errors.
     */
    private final class MotoCameraErrorCallback implements
            android.hardware.Camera.ErrorCallback {

        /**
         * Errors are ignored once the activity is pausing or finishing. Only SERVER_DIED and
         * UNKNOWN close the app. Any other error code is logged and otherwise ignored.
         */
        public void onError(int error, android.hardware.Camera camera) {
            Log.d("MotoCamcorder", "MotoCameraErrorCallback mStatus is : " + mStatus);

            // Check whether the activity is finishing.  If it is, ignore the error callback as nothing else matters.
            if (isFinishing() || mPausing)
            {
                Log.d("MotoCamcorder", "Activity is already pausing/finishing");
                return;
            }
            
            if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED || error == android.hardware.Camera.CAMERA_ERROR_UNKNOWN)
            {
                if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) // if media server died
                {
                    // we can't continue using the media recorder
                    Log.e("MotoCamcorder", "ERROR: MediaServer Crashed. exiting APP");
                }
                else
                {
                    // CAMERA_ERROR_UNKNOWN
                    Log.e("MotoCamcorder", "ERROR: unknown error from camera h/w. exiting APP");
                }
                
                // Finish the Camera APP
                finish();
                return;
            }
        }
    }
    
    /**
     * This listener copies zoom steps into the cached parameters.
     */
    private final class MotoCameraOnZoomChangeListener implements android.hardware.Camera.OnZoomChangeListener
    {
        // Stores the zoom value; once zooming stops, the recorder is re-initialized.
        public void onZoomChange(int value, boolean stopped, android.hardware.Camera camera)
        {
            if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "onZoomChange: zoom value=" + value + " stopped= " + stopped);                
            // Every zoom step is stored in mParameters, including intermediate ones. The recorder
            // is rebuilt only once zooming stops. The rebuild is skipped while a settings change
            // is already in progress.
            mParameters.setZoom(value);
            if (stopped == true) {
                mZoomAdjusting = false;
                // we dont want to send settings, if they are already being sent.
                if (!mCamSettingsChanging) {                
                    // The camera must be unlocked before initializeRecorder so that MediaRecorder
                    // can take it over.
                    if (mCameraDevice != null)
                        mCameraDevice.unlock();
                    initializeRecorder();
                }                	                        
            }
        } 
    }    
    
    /**
     * This handler carries an optional activity reference set through setActivityReference.
     */
    private class MainHandler extends Handler 
    {
    	private Activity mActivityReference = null;
    	public void setActivityReference(Activity activity) {
    		mActivityReference = activity;
    	}
    }

    /**
     * This background thread builds the thumbnail in one of two ways. With no bitmap and no video
     * request, it looks up the newest captured image or video in MediaStore. Otherwise it scales
     * the given bitmap or a frame grabbed from the last recorded file.
     */
    private final class UpdateThumbnailRunnable extends Thread
    {
        private Bitmap data;
        private boolean genVideoThumbnail;
        public boolean mDone;
        BitmapFactory.Options options = new BitmapFactory.Options();
        Matrix rotationMatrix= null;

        public UpdateThumbnailRunnable(Bitmap data, boolean genVideoThumbnail)
        {
            this.data = data;
            this.genVideoThumbnail = genVideoThumbnail;
        }
        
        public void run()
        {
            Bitmap bitmap = null;
            boolean threadInterrupted = false;
            
            if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread - Running...");
            options.inSampleSize = 1;
            
            if (data == null && !genVideoThumbnail)
            {               
                // No bitmap given: look up the last captured still picture or video thumbnail
                Cursor imageCursor = null;
                Cursor videoCursor = null;
                
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread - no data passed in, trying to get from DB");
                try {
                    // Each query returns at most one row: the newest captured file by DATE_TAKEN,
                    // limited to paths matching the capture search patterns.
                    imageCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                    .appendQueryParameter("limit","1").build(), 
                                    new String[] {MediaStore.Images.ImageColumns._ID ,MediaStore.Images.ImageColumns.DATE_TAKEN ,MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC},  
                                    MediaStore.MediaColumns.DATA + CameraGlobalType.CAPTURED_FILE_SEARCH 
                                                    + " OR " + MediaStore.MediaColumns.DATA + CameraGlobalType.CAPTURED_FILE_SEARCH_EXT
                                , null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
                    videoCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                    .appendQueryParameter("limit","1").build(), 
                                    new String[] {MediaStore.Images.ImageColumns._ID ,MediaStore.Images.ImageColumns.DATE_TAKEN },  
                                    MediaStore.MediaColumns.DATA + CameraGlobalType.CAPTURED_FILE_SEARCH
                                                    + " OR " + MediaStore.MediaColumns.DATA + CameraGlobalType.CAPTURED_FILE_SEARCH_EXT
                                , null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
                } catch (SQLiteDiskIOException ex) {
                    if (imageCursor != null) {
                        imageCursor.close();
                        imageCursor = null;
                    }
                    if (videoCursor != null) {
                        videoCursor.close();
                        videoCursor = null;
                    }
                    Log.v("MotoCamcorder", ex.toString());
                } catch (Exception ex) { 
                    
                    if (imageCursor != null) {
                        imageCursor.close();
                        imageCursor = null;
                    }
                    if (videoCursor != null) {
                        videoCursor.close();
                        videoCursor = null;
                    }
                    Log.v("MotoCamcorder", ex.toString());
                }
                
                // Both cursors must be non-null. If either query failed, no thumbnail is looked up
                // and whichever cursor exists is closed.
                if (imageCursor != null && videoCursor != null)
                {
                    String filename;
                    int dateTakenColumnIndex;
                    int displayNameIndex;
                    int orientationIndex;
                    int minithumbIndex;
                    
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - Both cursors are valid");
                    imageCursor.moveToFirst();
                    videoCursor.moveToFirst();

                    // The video cursor is read with these image-cursor indexes. That works only
                    // because both projections list _ID and DATE_TAKEN first and in the same
                    // order. Keep the two projections aligned, or the video lookups read the wrong
                    // column.
                    dateTakenColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                    displayNameIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    orientationIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                    minithumbIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC);
                    
                    // If neither table has a capture, the current thumbnail is recycled and
                    // cleared. A null is then published.
                    if ((imageCursor.getCount() == 0) && (videoCursor.getCount() == 0))
                    {
                        // Both image and video are empty
                        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - both cursors empty");
                        if ((mThumbnailBitmap != null) && (!mThumbnailBitmap.isRecycled()))
                            mThumbnailBitmap.recycle();
                        mThumbnailBitmap = null;
                        bitmap = null;
                    } 
                    else if ((imageCursor.getCount() != 0) && (videoCursor.getCount() == 0))
                    {
                        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - imageCursor has elements");
                        // imageCursor has elements.
                        filename = imageCursor.getString(displayNameIndex);
                        Long miniThumbID = imageCursor.getLong(minithumbIndex);
                        // A nonzero MINI_THUMB_MAGIC takes the stored MICRO_KIND thumbnail.
                        // Otherwise the full image is decoded at 1/16 scale and cropped to 96x96.
                        // For example, a 3264x2448 image decodes to about 204x153 before the crop.
                        if (miniThumbID != 0) 
                        {
                            options.inSampleSize = 1;
                            bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, Integer.parseInt(filename), MediaStore.Images.Thumbnails.MICRO_KIND, options);
                        }
                        else
                        {
                            options.inSampleSize = 16;
                            Uri mUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,Integer.parseInt(filename));
                            try {
                                InputStream inputStream = mContentResolver.openInputStream(mUri);
                                if (inputStream != null) {
                                    Bitmap tBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                                    if (tBitmap != null) {
                                         bitmap = ThumbnailUtils.extractThumbnail(tBitmap, 96, 96);
                                         tBitmap.recycle();
                                    }
                                }
                            } 
                            catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only images set the orientation. The video branches leave
                        // mThumbnailOrientation as it was.
                        mThumbnailOrientation = imageCursor.getInt(orientationIndex);
                    } 
                    else if ((imageCursor.getCount() == 0) && (videoCursor.getCount() != 0))
                    {
                        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - videoCursor has elements");
                        // videoCursor has elements.
                        options.inSampleSize = 1;
                        filename = videoCursor.getString(displayNameIndex);
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, Integer.parseInt(filename), MediaStore.Video.Thumbnails.MICRO_KIND, options);
                    }
                    else
                    {
                        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - both cursors have elements");
                        // Get the last taken date for this image and video file
                        long imageDateTaken = imageCursor.getLong(dateTakenColumnIndex);
                        long videoDateTaken = videoCursor.getLong(dateTakenColumnIndex);
                        
                        // On equal DATE_TAKEN values the video wins, because the comparison is
                        // strict.
                        if (imageDateTaken > videoDateTaken)
                        {
                            if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - image was last taken");
                            filename = imageCursor.getString(displayNameIndex);
                            Long miniThumbID = imageCursor.getLong(minithumbIndex);
                            if (miniThumbID != 0)
                            {
                                options.inSampleSize = 1;
                                bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, Integer.parseInt(filename), MediaStore.Images.Thumbnails.MICRO_KIND, options);
                            }
                            else
                            {
                                Uri mUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,Integer.parseInt(filename));
                                try {
                                    options.inSampleSize = 16;
                                    InputStream inputStream = mContentResolver.openInputStream(mUri);
                                    if (inputStream != null ){
                                        Bitmap tBitmap = BitmapFactory.decodeStream (inputStream, null, options);
                                        if (tBitmap != null) {
                                            bitmap = ThumbnailUtils.extractThumbnail(tBitmap, 96, 96);
                                            tBitmap.recycle();
                                        }
                                    }
                                } 
                                catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            try { 
                                mThumbnailOrientation = imageCursor.getInt(orientationIndex);
                            } catch(Exception ex){ 
                                Log.d("MotoCamcorder", "UpdateThumbnailThread() - imageCursor.getInt failed");
                            }
                        } 
                        else 
                        {
                            options.inSampleSize = 1;
                            if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - video was last taken");
                            filename = videoCursor.getString(displayNameIndex);
                            bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, Integer.parseInt(filename), MediaStore.Video.Thumbnails.MICRO_KIND, options);
                        }
                    }
                    imageCursor.close();
                    videoCursor.close();
                } else {
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - one of the cursors is invalid");
                    if (videoCursor != null) videoCursor.close();
                    if (imageCursor != null) imageCursor.close();
                }
            }
            else
            {
                // The previous video frame is recycled first, then a MINI_KIND frame is pulled
                // from mLastValidFileName. An OutOfMemoryError leaves it null.
                if (genVideoThumbnail)
                {
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailRunnable - review time = 0, create the video thumbnail first, and set bitmap");
                    // Should delete the video thumbnail bitmap.
                    recycleVideoFrameBitmap();
                    try {
                        mVideoFrameBitmap = ThumbnailUtils.createVideoThumbnail(mLastValidFileName, MediaStore.Video.Thumbnails.MINI_KIND);
                    } catch(OutOfMemoryError e) {
                        mVideoFrameBitmap = null;
                        e.printStackTrace();
                    }
                    data = mVideoFrameBitmap;
                }
                
                // A missing frame ends the thread without publishing. No message is sent and mDone
                // stays false.
                if (data == null) { // create video thumbnail failed for some reason.
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailRunnable - create video thumbnail failed. ");
                    return;
                }
                options.inSampleSize = 16;
                mThumbnailOrientation = 0;                
                
                // The thumbnail is fitted to the button's measured size minus 6 px on each axis.
                // For example, 100x80 gives 94x74. A button that is not measured yet (size 0)
                // yields no bitmap, so the existing thumbnail is kept.
                ImageButton tempImageView = mController.getThumbImageView();
                int width = tempImageView.getMeasuredWidth();
                int height = tempImageView.getMeasuredHeight();
                if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailRunnable - tempImageView measured width x height = "+width+"x"+height); 
                synchronized(UpdateThumbnailRunnable.this)         
                {
                    threadInterrupted = isInterrupted();
                    if (!threadInterrupted)
                    {
                        if (width != 0 && height != 0)
                        {
                            try {
                                // Take out the padding
                                bitmap = ThumbnailUtils.extractThumbnail(data, width - 6, height - 6, 0);
                            } 
                            catch (OutOfMemoryError e) {
                                bitmap = null;
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            bitmap = null;
                        }
                    }
                }
            }

            synchronized(UpdateThumbnailRunnable.this)
            {
                // An interrupted run recycles its own result and publishes nothing, so mDone stays
                // false. This check and the one above hold the same lock on this thread object.
                if (threadInterrupted || isInterrupted()) 
                {
                    if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread interrupted");
                    // Recycle the thumbnail bitmap here
                    if (bitmap != null) bitmap.recycle();
                } 
                else 
                {
                    // A null result replaces the current thumbnail only when there is none. A
                    // failed decode therefore keeps the last good thumbnail. The both-empty branch
                    // clears mThumbnailBitmap first, so a null is still published there. The old
                    // bitmap is recycled before it is replaced, and message 72 is posted and mDone
                    // set only on this path.
                    if (bitmap != null || mThumbnailBitmap == null)
                    {
                        // Recycle the previous bitmap if a new one is valid
                        if ((mThumbnailBitmap != null) && (!mThumbnailBitmap.isRecycled()))
                        {
                            mThumbnailBitmap.recycle();
                        }
                        
                        mThumbnailBitmap = bitmap;

                        // Indicate the status that the thumbnail thread is done
                        if (CameraGlobalType.cameraDebug) Log.d("MotoCamcorder", "UpdateThumbnailThread() - send UPDATE_THUMBNAIL message");
                        mHandler.sendEmptyMessage(72);

                        mDone = true;                       
                    }
                }
            }
        }
    }
}
