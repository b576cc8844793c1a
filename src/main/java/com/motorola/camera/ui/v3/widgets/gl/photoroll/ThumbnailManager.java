/*
 * Loads thumbnail bitmaps for iThumbnail items through one shared instance, running one background
 * task per content URI and delivering each decoded bitmap back to its thumbnail on the main
 * thread. A map of in-flight tasks keyed by URI blocks duplicate loads and serves as the handle
 * for cancellation; each task removes its own entry when it finishes or is cancelled. Photos try
 * the EXIF thumbnail first, rotated to its EXIF orientation, and fall back to the media store mini
 * thumbnail; videos use the media store video thumbnail.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailManager {

    private static final boolean USE_EXIF_INTERFACE = true;

    private final static String TAG = ThumbnailManager.class.getSimpleName();
    private static final ThumbnailManager sInstance = new ThumbnailManager();

    /**
     * The map is not synchronized. Entries are removed in onPostExecute and onCancelled, which
     * AsyncTask runs on the main thread, so getBitmap and the cancel methods must be called on
     * that thread too.
     */
    private Map<Uri, GetPhotoBitmap> mGetPhotoBitmapTaskMap =
            new HashMap<Uri, GetPhotoBitmap>();

    private ThumbnailManager() {
    }

    public static ThumbnailManager getInstance() {
        return sInstance;
    }

    /**
     * A request for a URI that already has a pending task returns at once, even when it comes from
     * a different iThumbnail object, which then gets no bitmap from this call.
     */
    public void getBitmap(iThumbnail thumb) {
        if (mGetPhotoBitmapTaskMap.containsKey(thumb.getCameraData().getUri())) {
            return;
        }

        if(Util.DEBUG) Log.d(TAG, "getBitmap: "+thumb.getCameraData().getUri());
        GetPhotoBitmap task = new GetPhotoBitmap(thumb);
        // The thread pool executor lets several thumbnails decode in parallel instead of queuing
        // behind AsyncTask's serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        mGetPhotoBitmapTaskMap.put(thumb.getCameraData().getUri(), task);
    }

    public void cancelThumbnail(iThumbnail thumb) {
        GetPhotoBitmap task = mGetPhotoBitmapTaskMap.get(thumb.getCameraData().getUri());
        if (task != null) {
            // cancel(false) does not interrupt a decode in progress; the task then ends in
            // onCancelled, which drops its map entry, and no bitmap is set.
            task.cancel(false);
        }
    }

    public void cancelThumbnailTasks() {
        if(Util.DEBUG) Log.d(TAG, "cancelThumbnailTasks");
        // Entries stay in the map until each task's onCancelled runs, so getBitmap for the same
        // URI keeps returning early until then.
        for (GetPhotoBitmap task : mGetPhotoBitmapTaskMap.values()) {
            task.cancel(false);
        }
    }

    private class GetPhotoBitmap extends AsyncTask<Void, Void, Bitmap> {

        private final iThumbnail mThumbnail;

        public GetPhotoBitmap(iThumbnail thumb) {
            mThumbnail = thumb;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap;
            long startTimeMs = SystemClock.uptimeMillis();
            if (Util.DEBUG) Log.d(TAG, "GetPhotoBitmap.doInBackground");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Data type 0 is handled as a photo and 1 as a video; any other value yields no
            // bitmap.
            if (mThumbnail.getCameraData().getDataType() == 0) {
                // Prefer the EXIF thumbnail, fall back to the media store thumbnail.
                bitmap = getThumbnailFromExif();
                if (bitmap == null) {
                    bitmap = Images.Thumbnails.getThumbnail(
                            CameraApp.getInstance().getContentResolver(),
                            mThumbnail.getCameraData().getId(),
                            Images.Thumbnails.MINI_KIND,
                            options);
                }
            } else if (mThumbnail.getCameraData().getDataType() == 1) {
                bitmap = Video.Thumbnails.getThumbnail(
                        CameraApp.getInstance().getContentResolver(),
                        mThumbnail.getCameraData().getId(),
                        Video.Thumbnails.MINI_KIND,
                        options);
            } else {
                bitmap = null;
            }

            long durationMs = SystemClock.uptimeMillis() - startTimeMs;
            if (Util.DEBUG) Log.d(TAG, "GetPhotoBitmap.doInBackground dur(" + durationMs + ")");
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (Util.DEBUG) Log.d(TAG, "GetPhotoBitmap.onPostExecute: "+mThumbnail.getCameraData().getUri());
            // The entry is removed before the null check, so a failed load can be retried by a
            // later getBitmap.
            mGetPhotoBitmapTaskMap.remove(mThumbnail.getCameraData().getUri());
            if (bitmap == null || isCancelled()) return;
            if (Util.DEBUG) {
                Log.d(
                        TAG,
                        "GetPhotoBitmap.onPostExecute bitmap "
                                + bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            ThumbnailType type = mThumbnail.getCameraData().getDataType() == 0
                    ? ThumbnailType.PHOTO : ThumbnailType.VIDEO;
            mThumbnail.setBitmap(bitmap, type);
        }

        @Override
        protected void onCancelled(Bitmap result) {
            if (Util.DEBUG) Log.d(TAG, "GetPhotoBitmap.onCancelled: "+mThumbnail.getCameraData().getUri());
            mGetPhotoBitmapTaskMap.remove(mThumbnail.getCameraData().getUri());
        }

        /**
         * An IOException from opening the file leaves bitmap null, so the caller falls back to the
         * media store thumbnail.
         */
        private Bitmap getThumbnailFromExif() {
            Bitmap bitmap = null;
            try {
                ExifInterface exif = new ExifInterface(mThumbnail.getCameraData().getFileName());
                byte[] data = exif.getThumbnail();
                bitmap =
                        data != null
                                ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;

                if (bitmap == null) {
                    return null;
                }

                int orienExif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                if (Util.DEBUG) Log.d(TAG, "exif orien:" + orienExif);

                // Rotate 90, 180 and 270 map to those angles, and every other non-normal value,
                // such as a flip or transpose, maps to 0, which still copies the bitmap. For
                // example, a 160x120 thumbnail tagged rotate 90 becomes 120x160.
                if (ExifInterface.ORIENTATION_NORMAL != orienExif) {
                    float orienDegree = ExifInterface.ORIENTATION_ROTATE_90 == orienExif
                            ? 90
                            : (ExifInterface.ORIENTATION_ROTATE_180 == orienExif
                            ? 180
                            : (ExifInterface.ORIENTATION_ROTATE_270 == orienExif
                            ? 270
                            : 0));

                    Matrix matrix = new Matrix();
                    matrix.postRotate(orienDegree);
                    bitmap = Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.getWidth(),
                            bitmap.getHeight(),
                            matrix,
                            true);

                }
            } catch (IOException ex) {
                Log.w(TAG, "GetPhotoBitmap - Thumbnail not available from exif");
            }

            return bitmap;
        }
    }

}
