package com.motorola.camera.fsm.actions.callbacks;

import android.graphics.PointF;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.BgProcessCallbackListener.Data;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.saving.Storage;
import com.motorola.camera.settings.AppSettings;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * This class holds information about an individual captured image and is also
 * used by the CaptureFSMActionListener to perform any capture specific operations,
 * such as logging, in response to camera callback events without having to
 * differentiate individual generated events in each capture FSM action.
 */
public abstract class CaptureRecord {

    public static final String SNAPSHOT_COUNT = "SNAPSHOT_COUNT";
    public static final String MULTI_SHOT_COUNT = "MULTI_SHOT_COUNT";
    public static final String TOUCH_LOCATION = "TOUCH_LOCATION";
    public static final String CAPTURE_TRIGGER = "CAPTURE_TRIGGER";
    public static final String CAPTURE_TRIGGER_CHECKIN = "CAPTURE_TRIGGER_CHECKIN";
    public static final String TIMER_CHECKIN = "TIMER_CHECKIN";
    public static final String PRESS_DURATION = "PRESS_DURATION";
    public static final String ROI_TOUCH_RECT = "ROI_TOUCH_RECT";
    public static final String SHUTTER_CB_TIME = "SHUTTER_CB_TIME";
    public static final String JPEG_CB_TIME = "JPEG_CB_TIME";
    public static final String PANO_IMAGE_WIDTH = "PANO_IMAGE_WIDTH";
    public static final String PANO_IMAGE_HEIGHT = "PANO_IMAGE_HEIGHT";
    public static final String PANO_CANCELED = "PANO_CANCELED";
    public static final String PANO_FAILURE = "PANO_FAILURE";
    public static final String JS_BEST_SHOT = "JS_BEST_SHOT";
    public static final String FOCUS_AREAS_SUPPORTED = "FOCUS_AREAS_SUPPORTED";
    public static final String FOCUS_TIME = "FOCUS_TIME";
    public static final String FOCUS_SUCCESS = "FOCUS_SUCCESS";
    public static final String DURATION = "DURATION";
    public static final String SAVE_TIME = "SAVE_TIME";
    public static final String JS_VIDEO = "JS_VIDEO";
    public static final String CAF_SUPPORTED = "CAF_SUPPORTED";
    /** An empty capture record */
    public static final CaptureRecord EMPTY = new CaptureRecord(0,false) {
        @Override
        protected Location getGpsLocation() {
            return null;
        }
        @Override
        protected Uri getStoragePath() {
            return null;
        }
        @Override
        protected ShotType getCaptureType() {
            return ShotType.SINGLE;
        }
        @Override
        protected int getOrientation() {
            return 0;
        }
    };

    /** Sequence number used to generate new id in getSequenceId() */
    private static int mSequence;

    /** The id of the session in progress */
    public final int mSessionId;
    /** Whether extended information is recorded for this capture */
    public final boolean mRecordExtendedInfo;
    /** Sequence identifier for this capture record */
    public int mSeqId;
    /** Any additional data to pass along with the capture */
    public Bundle mMetaData;
    /** The identifier of the camera being used */
    public int mCameraId;
    /** Log tag, the simple class name */
    protected final String TAG = getClass().getSimpleName();
    /** Whether or not to log analytics for this capture */
    public boolean mAnalyticsLog;
    /** The capture start time as realtime in milliseconds since boot */
    public long mElapsedIntervalStart;
    /** The type of shot taken */
    public ShotType mShotType;
    /** The time this image was captured */
    public long mCaptureTime;
    /** The location to persist the image captured */
    public Uri mStorageLocation;
    /** The name to persist the image captured */
    public Uri mFileLocation;
    /** The GPS information at capture time */
    public Location mGpsLocation;
    /** The image orientation at capture time */
    public int mOrientation;
    /** Set when the activity exits before this capture is done */
    public boolean mExitBeforeDone;
    /** A snapshot of current settings at capture time */
    public Map<AppSettings.SETTING,String> mSettingValues = Collections.emptyMap();

    /**
     * CaptureRecord constructor.
     * @param sessionId Session generation ID.
     * @param extendedInfo If extended info is to be recorded with the capture.
     */
    public CaptureRecord(final int sessionId, final boolean extendedInfo) {
        // Only the metadata bundle is created here. File, location and shot fields stay unset
        // until populateCaptureRecord().
        mMetaData = new Bundle();
        // Every new record draws the next id from the static counter.
        mSeqId = getSequenceId();
        mSessionId = sessionId;
        mRecordExtendedInfo = extendedInfo;
    }
    /**
     * Copy constructor, copies everything but eagerly populated fields from the passed
     * in object to a new object.
     * @param recToCopy The original object to copy from.
     */
    public CaptureRecord(CaptureRecord recToCopy) {
        // The copy keeps the source's sequence id instead of drawing a new one from
        // getSequenceId(), so both records share one id.
        mSeqId = recToCopy.mSeqId;
        mSessionId = recToCopy.mSessionId;
        // mElapsedIntervalStart and mAnalyticsLog are not copied and start at 0 and false. Call
        // markCaptureStart() on the copy before its callbacks measure times.
        mCaptureTime = recToCopy.mCaptureTime;
        mStorageLocation = recToCopy.mStorageLocation;
        // The source must already have mFileLocation set (for example by populateCaptureRecord),
        // because toString() is called on it here. Reparsing gives the copy its own Uri instance
        // with the same text.
        mFileLocation = Uri.parse(recToCopy.mFileLocation.toString());
        // The Location copy constructor keeps later changes to the copy from reaching the source's
        // location.
        mGpsLocation = recToCopy.mGpsLocation != null ? new Location(recToCopy.mGpsLocation) : null;
        mOrientation = recToCopy.mOrientation;
        mShotType = recToCopy.mShotType;
        mCameraId = recToCopy.mCameraId;
        mRecordExtendedInfo = recToCopy.mRecordExtendedInfo;
        mExitBeforeDone = recToCopy.mExitBeforeDone;
        // A fresh HashMap is used because the source may still hold the immutable
        // Collections.emptyMap(), and the copy's map must not be shared with the source's.
        mSettingValues = new HashMap<>();
        mSettingValues.putAll(recToCopy.mSettingValues);
        // Bundle.putAll copies the mappings only, so values such as the touch PointF are shared
        // with the source.
        mMetaData = new Bundle();
        mMetaData.putAll(recToCopy.mMetaData);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Only the number of snapshotted settings is printed, not their values.
        return "CaptureRecord:" + "mSeqId:"+ mSeqId
                + ", mCameraId="+ mCameraId
                + ", mShotType="+ mShotType
                + ", mCaptureTime=" + mCaptureTime
                + ", mFileLocation=" + mFileLocation
                + ", mGpsLocation=" + mGpsLocation
                + ", mOrientation=" + mOrientation
                + ", mExitBeforeDone=" + mExitBeforeDone
                + ", mMetaData="+ mMetaData
                + ", mSettingValues=" + mSettingValues.size();
    }
    /**
     * Get the action to invoke on image Jpeg callback
     * @param data The image data of the captured frame
     */
    void handleJpegCallback(ByteBuffer data) {
        // The value is milliseconds since markCaptureStart(). For a start at 10000 and a callback
        // at 10850, 850 is stored. Without markCaptureStart() the start is 0 and the value is the
        // whole uptime. The Bg JPEG path writes the same key, and the later write wins.
        mMetaData.putLong(JPEG_CB_TIME, SystemClock.elapsedRealtime() - mElapsedIntervalStart );
        onJpegCallback(data);
    }
    /**
     * Get the action to invoke on image Raw callback
     * @param data The image data of the captured frame
     */
    void handleRawCallback(ByteBuffer data) {
        onRawCallback(data);
    }
    /**
     * Get the action to invoke on image PostView callback
     * @param data The image data of the captured frame
     */
    void handlePostViewCallback(ByteBuffer data) {
        onPostViewCallback(data);
    }
    /**
     * Get the action to invoke on Camera shutter callback
     */
    void handleShutterCallback() {
        // The shutter delay uses the same base and key as the Bg shutter path, so the later of the
        // two overwrites the earlier.
        mMetaData.putLong(SHUTTER_CB_TIME, SystemClock.elapsedRealtime() - mElapsedIntervalStart );
        onShutterCallback();
    }
    /**
     * Get the action to invoke on BgProcessing Thread, receiving an image Jpeg
     * @param data Bg callback data of the captured frame
     */
    void handleBgJpegCallback(Data data) {
        mMetaData.putLong(JPEG_CB_TIME, SystemClock.elapsedRealtime() - mElapsedIntervalStart );
        onBgJpegCallback(data);
    }
    /**
     * Get the action to invoke on BgProcessing Thread, receiving an image PostView
     * @param data Bg callback data of the captured frame
     */
    void handleBgPostViewCallback(Data data) {
        onBgPostViewCallback(data);
    }
    /**
     * Get the action to invoke on BgProcessing Thread, receiving an image Shutter event
     */
    void handleBgShutterCallback() {
        mMetaData.putLong(SHUTTER_CB_TIME, SystemClock.elapsedRealtime() - mElapsedIntervalStart );
        onBgShutterCallback();
    }
    /**
     * Get the action to invoke on BgProcessing Thread, receiving an image Video buffer
     * @param data Bg callback data of the captured frame
     */
    void handleBgVideoCallback(Data data) {
        onBgVideoCallback(data);
    }
    /**
     * Get the action to invoke on BgProcessing Thread, receiving an image Meta Data
     * @param data Bg callback data of the captured frame
     */
    void handleBgMetaDataCallback(Data data) {
        onBgMetaDataCallback(data);
    }
    /**
     * Get the action to invoke on BgProcessing Thread, receiving an image capture complete event.
     * @param data Bg callback data of the captured frame
     */
    void handleBgDoneCallback(Data data) {
        onBgDoneCallback(data);
    }
    /**
     * Get the action to invoke on Camera Jpeg callback
     */
    protected void onJpegCallback(ByteBuffer data) {}
    /**
     * Get the action to invoke on Camera Raw callback
     */
    protected void onRawCallback(ByteBuffer data) {}
    /**
     * Get the action to invoke on Camera PostView callback
     */
    protected void onPostViewCallback(ByteBuffer data) {}
    /**
     * Get the action to invoke on Camera Shutter callback
     */
    protected void onShutterCallback() {}
    /**
     * Get the action to invoke on BgProcessing Thread receiving a PostView callback
     */
    protected void onBgPostViewCallback(Data data) {}
    /**
     * Get the action to invoke on BgProcessing Thread receiving a Jpeg callback
     */
    protected void onBgJpegCallback(Data data) {}
    /**
     * Get the action to invoke on BgProcessing Thread receiving a Video callback
     */
    protected void onBgVideoCallback(Data data) {}
    /**
     * Get the action to invoke on BgProcessing Thread receiving a Meta Data callback
     */
    protected void onBgMetaDataCallback(Data data) {}
    /**
     * Get the action to invoke on BgProcessing Thread receiving a capture complete callback
     */
    protected void onBgDoneCallback(Data data) {}
    /**
     * Get the action to invoke on BgProcessing Thread receiving a Shutter callback
     */
    protected void onBgShutterCallback() {}
    /**
     * Get the action to invoke when cancel capture for BgProcessing queue is requested
     */
    protected void onBgCancelCapture() {}
    /**
     * Override to return the image orientation at capture time
     * @return The image orientation at capture time
     */
    protected abstract int getOrientation();
    /**
     * Override to return the type of shot taken
     * @return Type of shot taken
     */
    protected abstract ShotType getCaptureType();
    /**
     * Override to return the GPS information at capture time
     * @return The GPS information at capture time
     */
    protected abstract Location getGpsLocation();
    /**
     * Override to return the location to persist the image captured
     * @return The location to persist the image captured
     */
    protected abstract Uri getStoragePath();
    /**
     * Called to set up the basic fields of this capture record.
     */
    public void populateCaptureRecord() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        // getCaptureType() must not return null, because the file name below is built from
        // mShotType.getStorageType().
        mShotType = getCaptureType();
        mCameraId = settings.getCameraFacingSetting().getValue();
        // One wall-clock timestamp feeds the file name and the location setting, so both carry the
        // same capture time.
        mCaptureTime = System.currentTimeMillis();
        mStorageLocation = getStoragePath();
        // This needs mShotType, mStorageLocation and mCaptureTime, so it must stay after the three
        // lines that set them.
        mFileLocation = Storage.createFileName(mShotType.getStorageType(),
                                               mStorageLocation, mCaptureTime);
        // The capture time is handed to the location setting before getGpsLocation() is queried.
        settings.getLocationSetting().setLocationTime(mCaptureTime);
        mGpsLocation = getGpsLocation();
        mOrientation = getOrientation();
        // This writes the orientation into the shared rotation setting, so it changes app state,
        // not only this record.
        settings.getRotationSetting().setValue(mOrientation);

    }
    /**
     * Records extended capture information when enabled
     */
    public void populateExtendedInfo() {
        // When extended info is off, none of these keys are set and mSettingValues stays the
        // immutable empty map.
        if (mRecordExtendedInfo) {
            AppSettings settings = CameraApp.getInstance().getSettings();
            // A maximum of 0 focus areas is recorded as unsupported.
            mMetaData.putBoolean(FOCUS_AREAS_SUPPORTED, (settings.getFocusAreasSetting().getMaxFocusAreas() > 0));
            mMetaData.putBoolean(CAF_SUPPORTED, settings.getFocusModeSetting().getSupportedValues()
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE));
            // By default this is PointF(0,0) with a press duration of 0, unless a subclass
            // overrides the getters.
            mMetaData.putParcelable(TOUCH_LOCATION,  getTouchLocation());
            mMetaData.putLong(PRESS_DURATION, getTouchDuration());
            mMetaData.putParcelable(ROI_TOUCH_RECT, settings.getMeteringAreasSetting().getTouchRect());
            mMetaData.putSerializable(CAPTURE_TRIGGER, getCaptureTrigger());
            mMetaData.putString(CAPTURE_TRIGGER_CHECKIN, getCaptureTriggerCheckin());
            mMetaData.putInt(TIMER_CHECKIN, getCaptureTimerCheckin());
            // snapshot the current settings values
            mSettingValues = settings.pullSettingsForCheck();
        }
    }
    /**
     * Marks the time the capture requests was made
     */
    public void markCaptureStart() {
        // elapsedRealtime() keeps counting during deep sleep and is unaffected by wall-clock
        // changes, so the callback intervals stay consistent.
        mElapsedIntervalStart = SystemClock.elapsedRealtime();
    }
    /**
     * Cancels a capture request that is before capture start
     */
    public void cancelBgCapture() {
        // The record is logged before the subclass cancel hook runs, since that hook may complete
        // and remove the capture.
        if (Util.DEBUG) {
            Log.d(TAG, "cancelBgCapture " + this);
        }
        onBgCancelCapture();
    }
    /**
     * Cancels all capture request that are before capture start
     * in the queue.
     * @param fsm CameraFSM
     */
    public static void cancelCapturesInBgQueue(final CameraFSM fsm) {
        if (Util.DEBUG) {
            Log.d(CaptureRecord.class.getSimpleName(), "cancelCapturesInBgQueue");
        }
        CameraFSM.FsmData fsmData = fsm.getFsmData();
        Set<Integer> outstandingCaptures =  fsmData.getOutstandingCaptureRecords();
        /*
         * Get the outstanding queue into a Hashset, the onBgCancelCapture
         * might be successful which results in the caller of
         * markCaptureOutstanding to  markCaptureComplete, which results
         * in a ConcurrentException or some other error from side effect
         * of running cancelBgCapture while traversing the outstanding list.
         * So make a copy of this list so we can safely iterate over it.
         */
        HashSet<Integer> hsOutstandingCaptures = new HashSet<Integer>();
        hsOutstandingCaptures.addAll(outstandingCaptures);
        for (Integer sessionId : hsOutstandingCaptures) {
            // This is reset on each pass, so a failed lookup cannot cancel the previous record
            // again.
            CaptureRecord inProgressCaptureRecord = null;
            try {
                inProgressCaptureRecord = fsmData.getCaptureRecord(sessionId);
                inProgressCaptureRecord.cancelBgCapture();
            } catch (NoSuchElementException nsee) {
                // the record had already been serviced
            }
        }
    }
    /**
     * Get the touched screen location for ROI
     */
    protected PointF getTouchLocation() {
        // The default values below are what populateExtendedInfo records for subclasses that do
        // not override them.
        return new PointF();
    }
    /**
     * Get the length of the ROI/touch event
     */
    protected long getTouchDuration() {
        return 0L;
    }
    /**
     * Get the trigger type for this capture
     * @return {@link Event.TriggerType}
     */
    protected Event.TriggerType getCaptureTrigger() {
        return Event.TriggerType.UNKNOWN;
    }
    /**
     * Get the trigger string for this capture for analytics
     */
    protected String getCaptureTriggerCheckin() {
        // This is the analytics counterpart of Event.TriggerType.UNKNOWN from getCaptureTrigger().
        return "UNKNOWN";
    }
    /**
     * Get the timer value for this capture for analytics
     */
    protected int getCaptureTimerCheckin() {
        return 0;
    }
    /**
     * Return the next unique sequence identifier for capture records
     * @return Next unique sequence identifier
     */
    private static int getSequenceId() {
        // The counter is not bounds-checked. After 2147483647 it wraps to -2147483648, so ids can
        // be negative before they climb back towards 0.
        mSequence++;
        // wrap cycles through 0 on purpose, skip it
        if (mSequence == 0){
            mSequence++;
        }
        return mSequence;
    }
}
