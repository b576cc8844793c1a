/*
 * Tracks one camera capture request and turns its callbacks into saved images, UI notifications
 * and state-machine events. Regular captures arrive through onJpegCallback, which removes the
 * record from the FSM queue after one JPEG (or after two when the HDR original is also saved),
 * starts the save and posts JPEG_COMPLETE. Background-processed captures collect one JPEG buffer
 * per SnapType in mBgJpegData. processReceivedData then saves them once both the background
 * shutter and done callbacks have arrived, or at once on cancel. For non-MULTI shots,
 * createJsFiles opens a video file and a metadata file whose descriptors the getters hand out, and
 * any of these files that never got an update callback is deleted when processing ends.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.content.ContentResolver;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.OrientationEvent;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.device.listeners.BgProcessCallbackListener.Data;
import com.motorola.camera.device.listeners.BgProcessCallbackListener.SnapType;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.actions.CaptureActions;
import com.motorola.camera.saving.Storage;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.HdrSaveOriginalSetting;
import com.motorola.camera.settings.HdrSetting;
import com.motorola.camera.settings.LocationSetting;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class CaptureRecordDefault extends CaptureRecord {
    private static final String TAG =
            CaptureRecordDefault.class.getSimpleName();

    /**
     * Bundle keys for the POSTVIEW notification built in sendPostViewNotify.
     */
    public static final String SEQ_ID = "SEQ_ID";
    public static final String DATA = "DATA";
    public static final String BEST_SHOT = "BEST_SHOT";

    /**
     * Slots in mConditions; background results are processed only once both slots are true.
     */
    private static final int SHUTTER_RX_IDX = 0;
    private static final int DONE_RX_IDX = 1;

    /**
     * Write-only mode passed to ContentResolver.openFileDescriptor.
     */
    private static final String MODE_W = "w";

    private static final String ALTERNATE_FOLDER = "Alternate";

    private final CameraFSM mCameraFsm;
    private final CaptureActions mActions;

    protected BgProcFile mJSVideoFile;
    protected BgProcFile mJSMetaFile;
    /**
     * Counts JPEG callbacks for this record; when mSaveEv0 is set, the second JPEG is the one that
     * completes the capture.
     */
    int mJpegCount = 0;
    /**
     * Computed once in the first constructor from the HDR settings, so it fixes how many JPEGs
     * onJpegCallback waits for.
     */
    boolean mSaveEv0;

    /**
     * Shutter-received and done-received flags for background processing; they arrive in any
     * order.
     */
    private boolean[] mConditions = new boolean[2];

    /**
     * Holds one buffer per SnapType until processReceivedData runs; a repeated type replaces the
     * earlier buffer, and iteration follows SnapType declaration order.
     */
    protected EnumMap<SnapType, ByteBuffer> mBgJpegData =
            new EnumMap<SnapType, ByteBuffer>(SnapType.class);

    public CaptureRecordDefault(int seqId, boolean exitBeforeDone,
            CameraFSM cameraFsm, CaptureActions actions) {
        super(seqId, exitBeforeDone);
        mCameraFsm = cameraFsm;
        mSaveEv0 = isSaveEv0();
        mActions = actions;
        // Must come after mActions is assigned, because getShotType reads it.
        mShotType = getShotType();
    }

    /**
     * Used for burst NORMAL frames so the copy's file location can be changed without touching
     * this record; only mJpegCount and the two collaborators are copied here, and the JS files,
     * mBgJpegData and mConditions start fresh in the copy.
     */
    public CaptureRecordDefault(CaptureRecordDefault captureRecord) {
        super(captureRecord);
        mJpegCount = captureRecord.mJpegCount;
        mCameraFsm = captureRecord.mCameraFsm;
        mActions = captureRecord.mActions;
    }

    public void createJsFiles() {
        // MULTI shots get no JS files, so the close and descriptor methods below also return early
        // for them.
        if (ShotType.MULTI.equals(mShotType)) {
            return;
        }
        // Both names are built from the same storage location and capture time.
        Uri videoPath = Storage.createFileName(
                     Storage.STORAGE_TYPE.JS_VIDEO, mStorageLocation, mCaptureTime);
        Uri metaDataPath = Storage.createFileName(
                Storage.STORAGE_TYPE.JS_METADATA, mStorageLocation, mCaptureTime);


        mJSVideoFile = new BgProcFile(videoPath);
        mJSMetaFile = new BgProcFile(metaDataPath);
        // An open failure is only logged inside BgProcFile and leaves its descriptor null, so the
        // descriptor getters then return null instead of throwing.
        mJSVideoFile.open();
        mJSMetaFile.open();
    }

    public void closeJsFiles() {
        if (ShotType.MULTI.equals(mShotType)) {
            return;
        }
        // For non-MULTI shots this needs createJsFiles to have run first, since the files are only
        // created there.
        mJSVideoFile.close();
        mJSMetaFile.close();
    }

    public FileDescriptor getJsVideoFileDescriptor() {
        if (ShotType.MULTI.equals(mShotType)) {
            return null;
        }
        return mJSVideoFile.getFileDescriptor();
    }

    public FileDescriptor getJsMetaFileDescriptor() {
        if (ShotType.MULTI.equals(mShotType)) {
            return null;
        }
        return mJSMetaFile.getFileDescriptor();
    }

    @Override
    public String toString() {
        return (super.toString()
                + ", mBgJpegData=" + mBgJpegData.size());
    }

    @Override
    protected ShotType getCaptureType() {
        return mShotType;
    }

    @Override
    protected Location getGpsLocation() {
        LocationSetting locationSetting =
                CameraApp.getInstance().getSettings().getLocationSetting();
        // Returns a location only when the location setting is enabled, otherwise null.
        if (locationSetting.getValue()) {
            return locationSetting.getLocation();
        } else {
            return null;
        }
    }

    @Override
    protected int getOrientation() {
        CameraApp app = CameraApp.getInstance();
        int cameraFacingId = app.getSettings().getCameraFacingSetting().getValue();
        // Converts the device orientation into one relative to the mounting orientation of the
        // currently selected camera's sensor.
        return Util.correctOrientationRelativeToSensor(OrientationEvent.getOrientation(),
                 cameraFacingId, app.getCameraInfo(cameraFacingId).orientation);
    }

    @Override
    protected Uri getStoragePath() {
        return CameraApp.getInstance().getSaveHelper().getStoragePath();
    }

    protected ShotType getShotType() {
        return mActions.getShotType();
    }

    @Override
    protected void onPostViewCallback(ByteBuffer data) {
        if (Util.DEBUG) {
            Log.d(TAG, "POSTVIEW callback data: " + data);
        }
        sendPostViewNotify(data, false);
    }

    @Override
    protected void onRawCallback(ByteBuffer data) {
        if (Util.DEBUG) {
            Log.d(TAG, "RAW callback data: " + data);
        }
    }

    @Override
    protected void onJpegCallback(ByteBuffer data) {

        if (Util.DEBUG) {
            Log.d(TAG, "JPEG callback data: " + data);
            Log.d(TAG, this.toString());
        }
        boolean eventJpegComplete = false;
        mJpegCount += 1;
        try {
            // Example: with mSaveEv0 true, the first JPEG (count 1) is saved but the record stays
            // queued, and the second (count 2) removes it and fires JPEG_COMPLETE; with mSaveEv0
            // false every JPEG tries the removal.
            if (mJpegCount == 2 || ! mSaveEv0) {
                mCameraFsm.getFsmData().removeCaptureRecord(mSeqId);
                eventJpegComplete = true;
            }
        } catch (NoSuchElementException e) {
            Log.w(TAG, "Received JPEG capture without capture record in queue!");
            mActions.sendMessage(IState.EVENTS.ERROR);
            return;
        }

        // A backing array of one byte or less counts as an empty capture and is not saved.
        if (data.array().length > 1) {
            // A burst is logged once, when it ends (with its count), not per shot
            mAnalyticsLog = !ShotType.MULTI.equals(mShotType);
            CapturedImageMediaData image = new CapturedImageMediaData(data, this, null);
            CameraApp.getInstance().getSaveHelper().saveImage(image, true);
        } else {
            Log.w(TAG, "Capture JPEG is empty!");
        }

        // Sent only after saveImage has been called, so completion follows the hand-off of the
        // last JPEG.
        if (eventJpegComplete) {
            mActions.sendMessage(IState.EVENTS.JPEG_COMPLETE);
        }
    }

    @Override
    protected void onShutterCallback() {
        if (Util.DEBUG) {
            Log.d(TAG, "SHUTTER callback");
        }

        Notifier.getInstance().postNotify(Notifier.TYPE.SHUTTER, null);
    }

    @Override
    protected void onBgShutterCallback() {
        if (Util.DEBUG) {
            Log.d(TAG, "BG SHUTTER callback");
        }

        Notifier.getInstance().postNotify(Notifier.TYPE.SHUTTER, null);
        // Unlike a regular capture, a background capture reports JPEG_COMPLETE at its shutter,
        // before any processed JPEG arrives; saving happens later in processReceivedData.
        mActions.sendMessage(IState.EVENTS.JPEG_COMPLETE);
        // Whichever of shutter and done arrives second triggers processReceivedData.
        mConditions[SHUTTER_RX_IDX] = true;
        if (areConditionsMet(mConditions)) {
            processReceivedData();
        }
    }

    @Override
    protected void onBgJpegCallback(Data data) {
        if (Util.DEBUG) {
            Log.d(TAG, "BG JPEG callback data: " + data);
        }

        // Nothing is saved here; buffers wait in the map until all background data is in.
        mBgJpegData.put(data.mSnapType, data.mData);
        if (SnapType.BEST_SHOT == data.mSnapType) {
            // Set in the shared metadata bundle as soon as any BEST_SHOT buffer arrives.
            mMetaData.putBoolean("JS_BEST_SHOT", true);
        }
    }

    @Override
    protected void onBgPostViewCallback(Data data) {
        if (Util.DEBUG) {
            Log.d(TAG, "BG POSTVIEW callback data: " + data);
        }

        boolean bestShot = (SnapType.BEST_SHOT == data.mSnapType);
        sendPostViewNotify(data.mData, bestShot);
    }

    @Override
    protected void onBgVideoCallback(Data data) {
        if (Util.DEBUG) {
            Log.d(TAG, "BG VIDEO callback");
        }

        // Only non-MULTI records have this file; marking it updated keeps it from being deleted
        // when processing ends.
        if (mJSVideoFile != null) {
            mJSVideoFile.setUpdateRx(true);
            mMetaData.putBoolean("JS_VIDEO", true);
        }
    }

    @Override
    protected void onBgMetaDataCallback(Data data) {
        if (Util.DEBUG) {
            Log.d(TAG, "BG METADATA callback");
        }

        if (mJSMetaFile != null) {
            mJSMetaFile.setUpdateRx(true);
        }
    }

    @Override
    protected void onBgDoneCallback(Data data) {
        if (Util.DEBUG) {
            Log.d(TAG, "BG DONE callback data: " + data);
        }

        mConditions[DONE_RX_IDX] = true;
        if (areConditionsMet(mConditions)) {
            processReceivedData();
        }
    }

    @Override
    protected void onBgCancelCapture() {
        // A cancel skips the wait on shutter and done and processes whatever has been collected so
        // far, without updating mConditions.
        processReceivedData();
    }

    protected void processReceivedData() {
        try {
            // Removing the record here rather than per JPEG keeps it queued until all background
            // data has arrived.
            mCameraFsm.getFsmData().removeCaptureRecord(mSeqId);
        } catch (NoSuchElementException e) {
            Log.w(TAG, "Received JPEG capture without capture record in queue!");
            mActions.sendMessage(IState.EVENTS.ERROR);
            return;
        }

        // A BEST_SHOT entry makes the whole set a burst. Example: {NORMAL, BEST_SHOT} saves NORMAL
        // through a copy in the Alternate folder with analytics off, and saves BEST_SHOT with this
        // record with analytics on; a lone NORMAL is saved with this record and logged.
        boolean isBurst = mBgJpegData.containsKey(SnapType.BEST_SHOT);
        for (Map.Entry<SnapType, ByteBuffer> entry : mBgJpegData.entrySet()) {
            ByteBuffer data = entry.getValue();
            boolean isBestShot = (SnapType.BEST_SHOT == entry.getKey());
            boolean isNormal = (SnapType.NORMAL == entry.getKey());

            // A null value means a callback stored a type without data; an ERROR is sent and the
            // other entries are still saved.
            if (data == null) {
                Log.e(TAG, "BG processing done but NO JPEG was received!");
                mActions.sendMessage(IState.EVENTS.ERROR);
            } else if (data.array().length > 1) {
                CaptureRecord capInfo;
                if (isBurst && isNormal) {
                    // this is a burst shot, save to alternate folder
                    capInfo = new CaptureRecordDefault(this);
                    Uri alternateFolder = Uri.withAppendedPath(getStoragePath(),
                            ALTERNATE_FOLDER);
                    capInfo.mFileLocation = Storage.createFileName(mShotType.getStorageType(),
                            alternateFolder, capInfo.mCaptureTime);
                } else {
                    capInfo = this;
                }
                capInfo.mAnalyticsLog = (isBurst && isBestShot) || (!isBurst);
                CapturedImageMediaData image =
                        new CapturedImageMediaData(data, capInfo, null, entry.getKey());
                CameraApp.getInstance().getSaveHelper().saveImage(image, true);
            } else {
                Log.w(TAG, "Capture JPEG is empty!");
            }
        }

        // When nothing was collected and the record was built with exitBeforeDone, these shot
        // types still get a post-capture analytics entry with null image data.
        if (mBgJpegData.isEmpty() && mExitBeforeDone) {
            if (ShotType.SINGLE == mShotType || ShotType.MULTI == mShotType ||
                    ShotType.PANORAMA == mShotType) {
                mAnalyticsLog = true;
                CapturedImageMediaData image =
                        new CapturedImageMediaData(null, this, null, SnapType.NORMAL);
                CameraApp.getInstance().getAnalytics().logPostCapture(image);
            }
        }

        if (mJSVideoFile != null) {
            // Only a video that received an update callback is handed to the media scanner;
            // deleteIfNoUpdate then removes a video that received none.
            if (mJSVideoFile.mUpdateRx) {
                mJSVideoFile.mediaScan();
            }
            mJSVideoFile.deleteIfNoUpdate();
        }

        if (mJSMetaFile != null) {
            // The metadata file is never scanned; it is only kept or deleted.
            mJSMetaFile.deleteIfNoUpdate();
        }
    }

    /**
     * True only when HDR is on or auto, saving the original is on, and the capture intent is not
     * in image service mode; then each capture yields two JPEGs.
     */
    protected static boolean isSaveEv0() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        HdrSetting hdrSettings = settings.getHdrSetting();
        HdrSaveOriginalSetting saveEv0Settings = settings.getHdrSaveOriginalSetting();
        return (("on".equals(hdrSettings.getValue()) ||
                "auto".equals(hdrSettings.getValue())) &&
                "on".equals(saveEv0Settings.getValue()) &&
                !(CameraApp.getInstance().getSettings().getCaptureIntentSetting()
                        .isImageServiceMode()));
    }

    /**
     * Logical AND over all entries; an empty array yields true.
     */
    protected static boolean areConditionsMet(boolean[] condArray) {
        boolean conditionMet = true;
        for (boolean i : condArray) {
            conditionMet &= i;
        }
        return conditionMet;
    }

    protected void sendPostViewNotify(ByteBuffer buffer, boolean bestShot) {
        Bundle bundle = new Bundle();
        bundle.putInt(SEQ_ID, mSeqId);
        // Sends the whole backing array, whatever the buffer's position or limit.
        bundle.putByteArray(DATA, buffer.array());
        bundle.putBoolean(BEST_SHOT, bestShot);
        Notifier.getInstance().postNotify(Notifier.TYPE.POSTVIEW, bundle);
    }

    /**
     * Pairs a file path with a write descriptor and a flag that a background callback sets when
     * data for that file arrived.
     */
    private static class BgProcFile {
        public File mFile;
        public ParcelFileDescriptor mFd;
        private boolean mUpdateRx;

        public BgProcFile(Uri filePath) {
            mFile = new File(filePath.getPath());
        }

        /**
         * Creates missing parent directories; a failure is only logged, so the later open fails
         * and is caught there.
         */
        private void ensureDirectoryExists(Uri filePath) {
            File file = new File(filePath.getPath());
            file = new File(file.getParent());
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.e(TAG, "Unable to create storage path");
                }
            }
        }

        public void open() {
            try {
                Uri uri = Uri.fromFile(mFile);
                ensureDirectoryExists(uri);
                ContentResolver resolver = CameraApp.getInstance().getContentResolver();
                // The descriptor is opened through the content resolver, and writers reach it
                // through getFileDescriptor.
                mFd = resolver.openFileDescriptor(uri, MODE_W);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Unable to open: " + mFile, e);
                close();
            }
        }

        public FileDescriptor getFileDescriptor() {
            if (mFd == null) {
                return null;
            }
            return mFd.getFileDescriptor();
        }

        public void setUpdateRx(boolean updateRx) {
            mUpdateRx = updateRx;
        }

        /**
         * The file survives only if setUpdateRx(true) was called; a failed delete is logged in
         * debug builds only.
         */
        public void deleteIfNoUpdate() {
            if (!mUpdateRx) {
                if (mFile.delete()) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "File deleted:" + mFile);
                    }
                } else {
                    if (Util.DEBUG) {
                        Log.e(TAG, "Unable to delete file:" + mFile);
                    }
                }
            }
        }

        public void close() {
            if (mFd != null) {
                try {
                    // Closing does not delete the file or clear mFd.
                    mFd.close();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to close: " + mFile);
                }
            }
        }

        public void mediaScan() {
            // Asks the media scanner to index the file, with no MIME type and no completion
            // callback.
            MediaScannerConnection.scanFile(CameraApp.getInstance(),
                    new String[] {mFile.getPath() }, null, null);
        }
    }
};
