/*
 * Deletes the content-provider row behind a CameraData's URI on a background thread. The Boolean
 * result says whether exactly one row was removed, and onPostExecute only logs that outcome, so
 * callers learn nothing back from this task.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.Util;

/**
 * Deletes a photo.
 */
public class DeletePhotoTask extends AsyncTask<Void, Void, Boolean>{

    private static final String TAG = DeletePhotoTask.class.getSimpleName();

    private final CameraData mData;

    public DeletePhotoTask(CameraData data){
        mData = data;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (Util.DEBUG) {
            Log.d(TAG, "delete photo: " + mData.getUri());
        }
        ContentResolver resolver = CameraApp.getInstance().getContentResolver();
        int rows = resolver.delete(mData.getUri(), null, null);
        // Zero rows deleted, or more than one, both count as failure.
        if (rows != 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (Util.DEBUG) {
            Log.d(TAG, "deleted photo: " + result);
        }
    }
}
