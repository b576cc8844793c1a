/*
 * Keeps a newest-first list of camera photos and videos read from the media store and reports it
 * to one listener. reload runs an AsyncTask that re-queries both kinds and hands the sorted result
 * over on the main thread. Messages handled on a background HandlerThread re-query one kind, skip
 * the update when its paths are unchanged, rebuild the combined list and post it to a main-thread
 * handler for the listener. Queries cover only files under the storage roots from SaveHelper,
 * optionally capped per query. destroy stops the background thread and drops the listener.
 */
package com.motorola.camera;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.motorola.camera.saving.SaveHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CameraRoll {
    private static final String TAG = "CameraRoll";
    
    // Column indexes in the cursors created in this class.
    private static final int INDEX_ID = 0;
    /**
     * Positions of the projection columns; they must stay in step with the cols arrays in
     * getImageData and getVideoData, and videos never read INDEX_ORIENTATION.
     */
    private static final int INDEX_DATE = 1;
    private static final int INDEX_DATA = 2;
    private static final int INDEX_ORIENTATION = 3;
    
    /**
     * UPDATE_MESSAGE goes to the main handler; the other two codes go to the data handler to
     * choose which media kind to re-query.
     */
    private static final int UPDATE_MESSAGE = 2;
    private static final int UPDATE_DATA_VIDEO = 0;
    private static final int UPDATE_DATA_IMAGE = 1;
    private static final String SDCARD = "sdcard";
    private static final String CAMERA = "Camera";
    private static final String DCIM = "dcim";
    /**
     * Images and videos as last queried, plus their merge sorted newest first.
     */
    private ArrayList<CameraData> mCombinedData = new ArrayList<CameraData>();
    private ArrayList<CameraData> mImageData = new ArrayList<CameraData>();
    private ArrayList<CameraData> mVideoData = new ArrayList<CameraData>();

    private Application mApplication;
    private CameraRollUpdate mListener;

    private static final Uri IMAGE_URI = Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEO_URI = Video.Media.EXTERNAL_CONTENT_URI;

    private HandlerThread mDataThread;
    private Handler mMainHandler;
    private Handler mDataHandler;
    /**
     * Per-query row cap; -1 or any value up to zero means no cap. Images and videos are queried
     * separately, so a limit of 20 can yield up to 40 combined entries.
     */
    private int mRequestLimit = -1;
    
    /**
     * Looked up from SaveHelper on first query and then cached; a null internal root makes both
     * queries return empty lists.
     */
    private String mInternalPath = null;
    private String mExternalPath = null;

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    public static class CameraData implements Cloneable {
        private Uri uri;
        private String fileName;
        private long dateTaken;
        private long _id;
        private int dataType;
        private int orientation;
        
        private CameraData() {
            
        }
        
        /**
         * The id is parsed from the URI's last path segment, so the URI must end in a numeric id;
         * dateTaken and orientation stay 0.
         */
        public CameraData(Uri mediaUri, String filePath, int type) {
            fileName = filePath;
            uri = mediaUri;
            _id = ContentUris.parseId(uri);
            dataType = type;
        }

        public int getDataType() {
            return dataType;
        }
        
        public long getId() {
            return _id;
        }
        
        public String getFileName() {
            return fileName;
        }
        
        public long getDateTaken() {
            return dateTaken;
        }
        
        public int getOrientation() {
            return orientation;
        }

        public Uri getUri() {
            return uri;
        }
        @Override
        public boolean equals(Object b) {
            // Equality and hashCode use only the file path, so list equality in the update methods
            // means the same paths in the same order, regardless of dates or orientation.
            if (b instanceof CameraData) {
                return fileName.equals(((CameraData) b).fileName);
            }
            return false;
        }
        public int hashCode() {
            return (fileName != null) ? fileName.hashCode() : 0;
        }

        protected Object clone() throws CloneNotSupportedException {
            CameraData copy = new CameraData();
            copy.dataType = this.dataType;
            copy._id = this._id;
            copy.fileName = this.fileName;
            copy.dataType = this.dataType;
            copy.orientation = this.orientation;
            
            return copy;
        }
    }

    /**
     * Orders by dateTaken descending: for dates 100 and 200 it returns 1, putting the 200 entry
     * first; equal dates return 0 and, since Collections.sort is stable, keep their prior order.
     */
    private class SortComparator implements Comparator<CameraData> {
        @Override
        public int compare(CameraData object1, CameraData object2) {
            int outcome = 0;
            if (object1.dateTaken < object2.dateTaken) {
                outcome = 1;
            } else if (object1.dateTaken > object2.dateTaken) {
                outcome = -1;
            }
            return outcome;
        }
    }
    
    public interface CameraRollUpdate {
        public void onUpdateData(ArrayList<CameraData> combinedData);
    }

    /**
     * Full refresh: both kinds are re-queried off the main thread on every call, without the
     * unchanged check the message paths use.
     */
    private class UpdateCombinedTask extends AsyncTask<Void, Void, ArrayList<CameraData>> {
        @Override
        protected ArrayList<CameraData> doInBackground(Void... params) {
            ArrayList<CameraData> comboList = new ArrayList<CameraData>();
            synchronized(mImageData) {
                mImageData = getImageData();
            }

            synchronized(mVideoData) {
                mVideoData = getVideoData();
            }
            synchronized(mCombinedData) {
                // Images are added before videos, so an image and a video with equal dates keep
                // the image first.
                comboList.addAll(mImageData);
                comboList.addAll(mVideoData);
                Collections.sort(comboList, new SortComparator());
            }

            return comboList;
        }

        @Override
        protected void onPostExecute(ArrayList<CameraData> result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the stored list and the listener call both happen there.
            mCombinedData = result;
            if (mListener != null)
                mListener.onUpdateData(result);
        }
    }

    public CameraRoll(Application app, int requestLimit) {
        this(app);
        mRequestLimit = requestLimit;
    }
    
    public CameraRoll(Application app) {
        mApplication = app;
        // Delivers posted combined lists to the listener on the main thread; if the listener was
        // cleared meanwhile, the update is dropped.
        mMainHandler = new Handler(app.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case UPDATE_MESSAGE:
                    if (mListener != null) {
                        if (Util.DEBUG) {
                            Log.d(TAG, "onUpdate data sent to the listener");
                        }
                        mListener.onUpdateData((ArrayList<CameraData>) msg.obj);
                    }
                    break;
                }
            }

        };

        mDataThread = new HandlerThread("DataThread",
                Process.THREAD_PRIORITY_BACKGROUND);

        mDataThread.start();

        Looper looper = mDataThread.getLooper();

        if (looper != null) {
            mDataHandler = new Handler(looper) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Message newMsg;
                    switch (msg.what) {
                    case UPDATE_DATA_VIDEO:
                        // A false result means nothing changed or a cache was missing, and nothing
                        // is posted.
                        if (updateVideoData()) {
                            newMsg = new Message();
                            newMsg.obj = mCombinedData;
                            newMsg.what = UPDATE_MESSAGE;
                            mMainHandler.sendMessage(newMsg);
                        }
                        break;
                    case UPDATE_DATA_IMAGE:
                        if (updateImageData()) {
                            newMsg = new Message();
                            newMsg.obj = mCombinedData;
                            newMsg.what = UPDATE_MESSAGE;
                            mMainHandler.sendMessage(newMsg);
                        }
                        break;
                    }
                }

            };
        }
    }
      
    public void setUpdateListener(CameraRollUpdate listener) {
        mListener = listener;
    }

    public void reload() {
        new UpdateCombinedTask().execute();
    }
    
    /**
     * Re-queries images and returns false when the paths match the cached list. Otherwise newData
     * is cloned into mImageData and then reused as the new combined list.
     */
    private synchronized boolean updateImageData() {
        boolean outcome = false;
        ArrayList<CameraData> newData = getImageData();
        // Nothing is updated unless the new query and all three caches are non-null.
        if (newData != null && mImageData != null && mVideoData != null && mCombinedData != null) {
            synchronized (mImageData) {
                // Check for no change in the image data
                if (newData != null && newData.equals(mImageData)) {
                    if (Util.DEBUG) {
                        Log.d(TAG, " no update");
                    }
                    return false;
                }
                mImageData = null;
                // The cache gets a copy so the videos added to newData next stay out of it;
                // newData itself becomes the combined list.
                mImageData = (ArrayList<CameraData>) newData.clone();
            }
            synchronized (mVideoData) {
                newData.addAll(mVideoData);
            }
            synchronized (mCombinedData) {
                mCombinedData = newData;
                // Example: images dated 300 and 100 plus a video dated 200 sort to 300, 200, 100.
                Collections.sort(mCombinedData, new SortComparator());
                outcome = true;
            }
        }
        return outcome;
    }

    private synchronized boolean updateVideoData() {
        boolean outcome = false;
        // Same steps as updateImageData with videos and images swapped; here the list is sorted
        // after it is stored, through the same reference.
        ArrayList<CameraData> newData = getVideoData();
        if (newData != null && mVideoData != null && mImageData != null && mCombinedData != null) {
            synchronized (mVideoData) {
                // Check for no change in the video data
                if (newData != null && newData.equals(mVideoData))
                    return false;
                mVideoData = null;
                mVideoData = (ArrayList<CameraData>) newData.clone();
            }
            synchronized (mImageData) {
                newData.addAll(mImageData);
            } 
            synchronized (mCombinedData) {
                mCombinedData = newData;
                Collections.sort(newData, new SortComparator());
                outcome = true;
            }
        }
        return outcome;
    }
    
    private ArrayList<CameraData> getImageData() {
        ArrayList<CameraData> updateData = new ArrayList<CameraData>();
        String cols[] =
        {
                Images.Media._ID,
                Images.Media.DATE_TAKEN,
                Images.Media.DATA,
                Images.ImageColumns.ORIENTATION
        };

        // Images are limited to JPEG; the path condition appended below matches any row whose DATA
        // path starts with a storage root, e.g. root /x gives LIKE '/x%'.
        String where = "mime_type='image/jpeg' AND ";
        if (mExternalPath == null) {
            mExternalPath = SaveHelper.getInstance().getStorageLocation("external");
        }
        String external = mExternalPath;
        if (mInternalPath == null) {
            mInternalPath = SaveHelper.getInstance().getStorageLocation("internal");            
        }
        String internal = mInternalPath;
        if (internal == null) {
            return updateData;
        }
        
        // Newest first, with the row id breaking ties between equal dates; the in-memory sort uses
        // the date only.
        String sortBy = Images.Media.DATE_TAKEN + " DESC," + Images.Media._ID
                + " DESC";
        if (external == null) {
            where += Images.Media.DATA + " LIKE '" + internal + "%'";
        } else {
            // Grouped so the mime type filter applies to both locations
            where +=  "( ( " + Images.Media.DATA + " LIKE '" + external + "%' )" +
                       " OR ( " + Images.Media.DATA + " LIKE '" + internal + "%' ) )";
        }
        Uri query = IMAGE_URI;
        // The cap travels as a limit query parameter on the content URI, so a limit of 20 appends
        // limit=20.
        if (mRequestLimit > 0) {
            query = query.buildUpon()
                    .appendQueryParameter("limit", String.valueOf(mRequestLimit)).build();
        }
        Cursor cursor = mApplication.getContentResolver().query(query,
                cols, where, null, sortBy);

        // A null cursor or empty result leaves the list empty; any returned cursor is closed
        // below.
        if (cursor != null && cursor.moveToFirst()) {
            CameraData data;
            int id;
            String fileName;
            long dateTaken;
            int orientation;
            do {
                data = new CameraData();
                id = cursor.getInt(INDEX_ID);
                fileName = cursor.getString(INDEX_DATA);
                dateTaken = cursor.getLong(INDEX_DATE);
                orientation = cursor.getInt(INDEX_ORIENTATION);
                data._id = id;
                data.dataType = TYPE_IMAGE;
                // Item URIs are built from the base image URI and row id, not from the limited
                // query URI.
                data.uri = ContentUris.withAppendedId(IMAGE_URI, id);
                data.fileName = fileName;
                data.dateTaken = dateTaken;
                data.orientation = orientation;
                updateData.add(data);
            } while (cursor.moveToNext());
        }
        if(cursor != null) {
            cursor.close();
        }

        return updateData;            
    }    

    private ArrayList<CameraData> getVideoData() {
        ArrayList<CameraData> updateData = new ArrayList<CameraData>();
        String cols[] =
        {
                Video.Media._ID,
                Video.Media.DATE_TAKEN,
                Video.Media.DATA
        };

        if (mExternalPath == null) {
            mExternalPath = SaveHelper.getInstance().getStorageLocation("external");
        }
        String external = mExternalPath;
        if (mInternalPath == null) {
            mInternalPath = SaveHelper.getInstance().getStorageLocation("internal");            
        }
        String internal = mInternalPath;
        if (internal == null) {
            return updateData;
        }
        
        String sortBy = Video.Media.DATE_TAKEN + " DESC," + Video.Media._ID
                + " DESC";

        String where;
        // No mime type filter applies here, so any video row under either storage root is
        // returned.
        if (external == null) {
            where = Video.Media.DATA + " LIKE '" + internal + "%'";
        } else {
            where = "( " + Video.Media.DATA + " LIKE '" + external + "%' )" +
                     " OR ( " + Video.Media.DATA + " LIKE '" + internal + "%' )";
        }

        Uri query = VIDEO_URI;
        if (mRequestLimit > 0) {
            query = query.buildUpon()
                    .appendQueryParameter("limit", String.valueOf(mRequestLimit)).build();
        }
        Cursor cursor = mApplication.getContentResolver().query(query,
                cols, where, null, sortBy);

        if (cursor != null && cursor.moveToFirst()) {
            CameraData data;
            long id;
            long dateTaken;
            String fileName;
            do {
                data = new CameraData();
                id =  cursor.getInt(INDEX_ID);
                data._id = id;
                fileName = cursor.getString(INDEX_DATA);
                dateTaken = cursor.getLong(INDEX_DATE);

                data.dataType = TYPE_VIDEO;
                data.uri = ContentUris.withAppendedId(VIDEO_URI, id);
                data.fileName = fileName;
                data.dateTaken = dateTaken;
                // Video rows carry no orientation column, so orientation is fixed at 0.
                data.orientation = 0;

                updateData.add(data);
            } while (cursor.moveToNext());
        }
        if(cursor != null) {
            cursor.close();
        }
        return updateData;
    }

    public void destroy() {
        // Pending re-query messages are cleared first, then the listener is dropped so in-flight
        // results are not delivered, and finally the data thread's looper quits.
        mDataHandler.removeCallbacksAndMessages(null);
        mListener = null;
        if (mDataThread != null) {
            mDataThread.getLooper().quit();
            mDataThread = null;
        }
    }
}
