package com.motorola.Camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores captured pictures: addImage makes the media-store record for a file of the given name in
 * the given directory's folder, storeImage writes the JPEG through the record, into the file the
 * media store named.
 */
public class ImageManager {
    private static final String TAG = "ImageManager";

    public static final String CAMERA_IMAGE_BUCKET_NAME =
            Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";

    private static ImageManager sInstance = null;

    /** A JPEG write in progress: get() waits for it, cancel() drops it. */
    public interface IAddImage_cancelable {
        public void get();

        public boolean cancel();
    }

    public static synchronized ImageManager instance() {
        if (sInstance == null) {
            sInstance = new ImageManager();
        }
        return sInstance;
    }

    /** Rounds an orientation in degrees to the nearest of 0, 90, 180, 270. */
    public static int roundOrientation(int orientation) {
        return ((orientation + 45) / 90 * 90) % 360;
    }

    public Uri addImage(Context ctx, ContentResolver cr, String title, String description, long dateTaken,
            Location location, int orientation, String directory, String filename) {
        // the media store names the file itself, from its name and the directory's folder in DCIM
        ContentValues values = new ContentValues();
        values.put(Images.Media.TITLE, title);
        values.put(Images.Media.DISPLAY_NAME, filename);
        values.put(Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + new File(directory).getName() + "/");
        values.put(Images.Media.DESCRIPTION, description);
        values.put(Images.Media.DATE_TAKEN, dateTaken);
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.ORIENTATION, orientation);
        if (location != null) {
            values.put(Images.Media.LATITUDE, location.getLatitude());
            values.put(Images.Media.LONGITUDE, location.getLongitude());
        }
        return cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public IAddImage_cancelable storeImage(final Uri uri, final ContentResolver cr, final byte[] jpeg, Bitmap bitmap) {
        return new IAddImage_cancelable() {
            private boolean mCancelled = false;
            private boolean mDone = false;

            public synchronized void get() {
                if (mCancelled || mDone || jpeg == null) {
                    return;
                }
                try {
                    OutputStream out = cr.openOutputStream(uri);
                    try {
                        out.write(jpeg);
                    } finally {
                        out.close();
                    }
                    ContentValues values = new ContentValues();
                    values.put(Images.Media.SIZE, jpeg.length);
                    cr.update(uri, values, null, null);
                } catch (IOException ex) {
                    Log.e(TAG, "cannot write " + uri, ex);
                    cr.delete(uri, null, null);
                }
                mDone = true;
            }

            public synchronized boolean cancel() {
                if (mDone) {
                    return false;
                }
                mCancelled = true;
                return true;
            }
        };
    }
}
