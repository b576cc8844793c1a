package com.motorola.Camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CameraActivity extends Activity implements
SurfaceHolder.Callback, View.OnClickListener,
SensorEventListener {

    private CommonCamSetting mCamSetting;
    private ContentResolver mContentResolver;
    private Bitmap mThumbnailBitmap;
    public ImageCapture mImageCapture = null;
    private int mThumbnailOrientation = 0;
    private Handler mHandler = new MainHandler();
    private boolean mAnimationRunning = false;
    private boolean mThumbnailDecoded = false;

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
                                    if (tBitMap != null) {
                                        bitMap = ThumbnailUtils.extractThumbnail(tBitMap, 96, 96);
                                        tBitMap.recycle();
                                    }
                                }
                            } catch (FileNotFoundException e) {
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
                                        if (tBitMap != null) {
                                            bitMap = ThumbnailUtils
                                                    .extractThumbnail(tBitMap, 96, 96);
                                            tBitMap.recycle();
                                        }
                                    }
                                } catch (FileNotFoundException e) {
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
                    if (mCamSetting.getCurrentCameraMode() != 0
                            && mCamSetting.getCurrentCameraMode() != 3
                            || mCamSetting.isInServiceMode()) {
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera", "Updating thumbnail based on independent of animation");
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera", "UpdateThumbnailThread() - send UPDATE_THUMBNAIL message");
                        // Message 72 is the UPDATE_THUMBNAIL message named in the log line above.
                        mHandler.sendEmptyMessage(72);
                    } else {
                        if (CameraGlobalType.cameraDebug)
                            Log.d("MotoCamera", "Updating thumbnail based on whether animation is running or not");
                        // While the animation runs, no message is sent. The new bitmap and
                        // mThumbnailDecoded = true are the only record of the result.
                        if (!mAnimationRunning)
                        {
                            Log.d("MotoCamera", "UpdateThumbnailRunnable() Animation is not running update the thumbnail");
                            mHandler.sendEmptyMessage(72);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs ImageCapture.storeImage() for one captured picture, for use on a
     * worker thread.
     */
    private final class storeImageRunnable implements Runnable {
        byte[] data;
        final android.hardware.Camera cam;
        final Location mLocation;

        public storeImageRunnable(byte[] bData, android.hardware.Camera camera, Location loc) {
            data = bData;
            cam = camera;
            mLocation = loc;
        }

        public void run() {
            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamera", "storeImageRunnable() - storing image on thread");
            // Runs on whatever thread executes this Runnable. mImageCapture is read when run()
            // executes, not when the Runnable is built.
            mImageCapture.storeImage(data, cam, mLocation);
        }
    }

}
