/*
 * Finds the most recent photo or video in the camera's storage buckets on a background thread. It
 * returns that item as a CameraData, or null when nothing is found or the task is cancelled. The
 * image and video tables are queried one after the other with the same projection and bucket
 * filter, each limited to its newest row, and the two candidates are compared by date taken.
 * Cancellation is checked between steps, so a cancelled task skips the remaining queries.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.motorola.camera.CameraData;
import com.motorola.camera.Util;
import com.motorola.camera.saving.Storage;

/**
 * Queries the content provider and tries to locate the last used piece of media file so it can be
 * used in the thumbnail of the widget.
 */
public class QueryLastCaptureTask extends AsyncTask<Void, Void, CameraData> {

    private final static String TAG = QueryLastCaptureTask.class.getSimpleName();

    /**
     * Only id, date taken and file path are read; this projection, built from image columns, is
     * reused for the video query.
     */
    private static final String[] PROJECTION =
            new String[] {Media._ID, Media.DATE_TAKEN, Media.DATA};
    private static final String SELECTION =
            Media.BUCKET_ID + " = ? ";
    private static final String OR =
            " OR ";
    private static final String[] SELECTION_ARGS =
            new String[] {Storage.BUCKET_ID};


    private final Context mContext;

    public QueryLastCaptureTask(Context context){
        mContext = context;
    }

    @Override
    protected CameraData doInBackground(Void... params) {

        if(Util.DEBUG) Log.d(TAG, "doInBackground");

        CameraData ret = null;
        Cursor c = null;

        ContentResolver resolver = mContext.getContentResolver();

        //Construct selection args.
        String selection = SELECTION;
        String[] selectionArgs = SELECTION_ARGS;
        // With external storage mounted, the filter matches either of two bucket ids,
        // Storage.BUCKET_ID and the SD card bucket id, each bound to one of the two placeholders.
        if(Storage.isExternalMounted()){ //If we have an sdcard, change the selection and the selection args
            selection += OR + SELECTION;
            selectionArgs = new String[]{Storage.BUCKET_ID, Storage.getSDCardBucketId()};
            if(Util.VERBOSE) Log.v(TAG, "storage:" + Storage.getSDCardBucketId());
        }

        // Cancellation is checked before, between and after the two queries, so a cancelled task
        // does no further provider work.
        if(isCancelled()){
            return null;
        }

        CameraData image = null;
        try {
            // LIMIT 1 is appended to the sort order so that only the newest row comes back; ties
            // on date taken go to the higher _ID.
            c = resolver.query(
                    Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    selection,
                    selectionArgs,
                    Media.DATE_TAKEN + " DESC, " + Media._ID + " DESC"+
                    " LIMIT 1");
            if (c == null || !c.moveToNext()) {
                image = null;
            } else {
                int thumbnailId = c.getColumnIndexOrThrow(Media._ID);
                int thumbnailDataColumn = c.getColumnIndexOrThrow(Media.DATA);
                int dateTakenColumn = c.getColumnIndexOrThrow(Media.DATE_TAKEN);
                // The trailing 0 marks this CameraData as an image; ThumbnailManager and
                // LaunchGalleryTask branch on that data type.
                image =
                        new CameraData(
                                ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI,
                                        c.getInt(thumbnailId)),
                                c.getString(thumbnailDataColumn),
                                c.getLong(dateTakenColumn),
                                0);
            }
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        if (isCancelled()) {
            return null;
        }

        CameraData video = null;
        try {
            c = resolver.query(
                    Video.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    selection,
                    selectionArgs,
                    Video.Media.DATE_TAKEN + " DESC, " + Video.Media._ID + " DESC"+
                    " LIMIT 1");
            if (c == null || !c.moveToNext()) {
                video = null;
            } else {
                int thumbnailId = c.getColumnIndexOrThrow(Video.Media._ID);
                int thumbnailDataColumn = c.getColumnIndexOrThrow(Video.Media.DATA);
                int dateTakenColumn = c.getColumnIndexOrThrow(Video.Media.DATE_TAKEN);
                // Data type 1 marks the result as a video.
                video =
                        new CameraData(
                                ContentUris.withAppendedId(Video.Media.EXTERNAL_CONTENT_URI,
                                        c.getInt(thumbnailId)),
                                c.getString(thumbnailDataColumn),
                                c.getLong(dateTakenColumn),
                                1);
            }
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        if (isCancelled()) {
            return null;
        }

        // An image wins only if it is strictly newer than the video or there is no video. Equal
        // dates go to the video: if both were taken at 1000, the video is returned. With neither
        // found, ret stays null.
        if(image != null && video != null && image.getDateTaken() > video.getDateTaken() ||
                image != null && video == null){
            ret = image;
        } else if (image != null && image.getDateTaken() <= video.getDateTaken() ||
            image == null && video != null) {
            ret = video;
        }

        return ret;
    }
}
