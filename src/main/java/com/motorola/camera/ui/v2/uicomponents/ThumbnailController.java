/*
 * Finds the newest camera-roll item and turns it into a thumbnail bitmap for one listener. Data
 * comes from two sources: CameraRoll reloads call onUpdateData, and finished saves call
 * onSaveComplete. Each starts an UpdateLastThumbnail AsyncTask that decodes in the background and
 * reports on the UI thread. destroy releases the roll and clears the listener, so results that
 * arrive afterwards are dropped.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.motorola.camera.CameraRoll;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.saving.SaveHelper;

import java.util.ArrayList;

public class ThumbnailController implements CameraRoll.CameraRollUpdate, SaveHelper.SavingCompleteNotifier {

    private static final String TAG = "ThumbnailController";

    private CameraRoll mCameraRoll;

    private Application mApplication;

    private UpdateLastThumbnail mUpdateThumbnailTask;

    private LastThumbnailListener mLastThumbnailListener;

    /**
     * Pixel size passed to Util.getThumbnail, read from R.dimen.thumbnail_side_length.
     */
    private int mThumbnailSize = 0;

    public interface LastThumbnailListener {
        public void onUpdateThumbnail(Bitmap bitmap, String filePath, boolean type, long id, boolean secureContent);
    }

    public ThumbnailController(Application application) {
        mUpdateThumbnailTask = null;
        mApplication = application;
        mThumbnailSize = mApplication.getResources().getDimensionPixelSize(R.dimen.thumbnail_side_length);

    }

    public void setLastThumbnailListener(LastThumbnailListener listener) {
        // The CameraRoll and save listener are set up only on the first call. After destroy clears
        // the listener, a later call sets them up again.
        if (mLastThumbnailListener == null) { // first init only
            mLastThumbnailListener = listener;
            mCameraRoll = new CameraRoll(mApplication, 1);
            mCameraRoll.setUpdateListener(this);
            mCameraRoll.reload();
            SaveHelper.getInstance().addSaveListener(this);
        }
    }

    private boolean isKeyguardLocked() {
        KeyguardManager keyguard = (KeyguardManager) mApplication.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard result decides whether the listener shows the lock icon instead of the
        // picture.
        return keyguard.inKeyguardRestrictedInputMode();
    }

    @Override
    public void onUpdateData(ArrayList<CameraRoll.CameraData> cameraData) {
        // An empty roll is reported directly with a null bitmap and id -1, with no background
        // task. The non-empty check also guarantees that the task's list has at least one entry.
        if (cameraData == null || cameraData.size() == 0) {
            if(mLastThumbnailListener != null)
                mLastThumbnailListener.onUpdateThumbnail(null, null, false, -1, isKeyguardLocked());
            return;
        }
        mUpdateThumbnailTask = new UpdateLastThumbnail(cameraData, isKeyguardLocked());
        mUpdateThumbnailTask.execute();
    }

    @Override
    public void onSaveError(com.motorola.camera.CameraData cameraData) {
    }

    public void reload() {
        if (mCameraRoll != null) {
            mCameraRoll.reload();
        }
    }

    public void destroy() {
        if (mCameraRoll != null) {
            mCameraRoll.destroy();
            mCameraRoll = null;
        }
        mLastThumbnailListener = null;
        SaveHelper.getInstance().removeSaveListener(this);
    }

    @Override
    public void onSaveComplete(com.motorola.camera.CameraData savedData) {
        // A one-item list built from the saved file shows it at once, without waiting for a roll
        // reload.
        CameraRoll.CameraData cameraData = new CameraRoll.CameraData(savedData.getUri(),
                savedData.getFileName(), savedData.getDataType());
        ArrayList<CameraRoll.CameraData> camData = new ArrayList<CameraRoll.CameraData>();
        camData.add(cameraData); // add the saved camera data
        if (mUpdateThumbnailTask != null) {
            // Cancelling the previous task stops its stale result from arriving; AsyncTask skips
            // onPostExecute for a cancelled task.
            mUpdateThumbnailTask.cancel(true);
        }
        // Keyguard is passed as false, so freshly saved content is never reported as secure here.
        mUpdateThumbnailTask = new UpdateLastThumbnail(camData, false);
        mUpdateThumbnailTask.execute();
    }

    private class UpdateLastThumbnail extends AsyncTask<Void, Void, Bitmap> {
        private ArrayList<CameraRoll.CameraData> mCameraData;

        private String mFilePath = null;

        private boolean mType = true; // image

        private long mId = -1;

        private boolean mKeyguardLocked = false;

        public UpdateLastThumbnail(ArrayList<CameraRoll.CameraData> cameraData, boolean keygurdLocked) {
            mCameraData = cameraData;
            mKeyguardLocked = keygurdLocked;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            int i = 0;
            ArrayList<CameraRoll.CameraData> camData = mCameraData;
            // Entries are tried in order until one yields a bitmap. Example: with three entries
            // where the first fails and the second succeeds, the loop exits with i = 2, so i-1
            // points at the second entry.
            for (i = 0; bitmap == null && i < camData.size(); i++) {
                CameraRoll.CameraData lastData = camData.get(i);
                bitmap = Util.getThumbnail(mApplication.getContentResolver(),
                        lastData.getId(), lastData.getFileName(),
                        lastData.getDataType() == CameraRoll.TYPE_IMAGE,
                        mThumbnailSize);
                if (Util.DEBUG) {
                    Log.d(TAG, "bitmap: " + bitmap + " orientation: " + lastData.getOrientation());
                }
            }
            // set file path and mid from the one we displayed
            mFilePath = camData.get(i-1).getFileName(); // be sure to set file path about file displayed
            mType = camData.get(i-1).getDataType() == CameraRoll.TYPE_IMAGE;
            mId = camData.get(i-1).getId();
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (Util.DEBUG) {
                Log.d(TAG, "onPostExecute");
            }

            // A null listener means destroy has run, so the result is discarded.
            if (mLastThumbnailListener != null) {
                mLastThumbnailListener.onUpdateThumbnail(result, mFilePath, mType, mId, mKeyguardLocked);
            }
        }
    }
}
