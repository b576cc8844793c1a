/*
 * Registers the single-shot capture states with the camera state machine and supplies their entry
 * and exit callbacks as inner classes that share state through the outer instance. The precapture
 * setup callback creates the capture record, and its seq ID in mForegroundSeqId is what every
 * later getCaptureRecord lookup uses. Focus areas, metering areas and the HDR mode are snapshotted
 * before capture and written back during cleanup or ROI restore. In image service mode, the JPEG
 * callback stores the image and its media data, and the review and approval callbacks consume and
 * clear them. Callbacks move the machine on only by sending events, often from asynchronous camera
 * listeners.
 */
package com.motorola.camera.fsm.actions;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Event;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.CaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecordDefault;
import com.motorola.camera.fsm.actions.callbacks.FaceDetectionOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FocusOnEntry;
import com.motorola.camera.fsm.actions.callbacks.MemoryAvailableOnEntry;
import com.motorola.camera.fsm.actions.callbacks.PreCaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.RecordKpiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StartPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.CaptureIntentSetting;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.HdrSetting;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.Setting;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Child class of the CaptureActions class which provides actions that are unique to the
 * single shot capture cycle.
 *
 */
public class SingleShotActions extends CaptureActions {
    private static final String TAG = SingleShotActions.class.getSimpleName();

    /**
     * Built in onJpegCallback only in image service mode; SvcReviewApprovedOnEntry saves it, and
     * both that callback and StartPreviewOnEntryExt set it back to null.
     */
    private CapturedImageMediaData mMediaData;

    // Scratch space to store it's mCapturedImage data between states
    public ByteBuffer mCapturedImage;

    // Region of Interest management
    protected List<Camera.Area> mStoredFocusAreas;
    /**
     * Null means nothing is pending; restoreRoi writes a list back only when it is non-null and
     * then nulls it, so a second restore does nothing until storeRoi runs again.
     */
    protected List<Camera.Area> mStoredMeteringAreas;

    // HDR mode stored before capture
    protected String mStoredHdrMode;

    // Seq ID of the foreground shot
    protected int mForegroundSeqId;

    /**
     * Creates an instance of SingleShotActions.
     *
     * @param fsm A reference to the CameraFSM.
     */
    public SingleShotActions(CameraFSM fsm) {
        super(fsm);
    }

    /**
     * True only when the touch-to-focus setting is on and the focus areas setting reports at least
     * one area; with the setting on but a maximum of 0, it returns false.
     */
    public boolean touchToFocusEnabled() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        return settings.getTouchToFocusSetting().getValue() ?
                settings.getFocusAreasSetting().getMaxFocusAreas() > 0 : false;
    }

    /**
     * The literal comes first, so a null setting value yields false rather than an exception.
     */
    public boolean resetRoiOnCapture() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        return "on".equals(settings.getResetRoiSetting().getValue());
    }

    /**
     * Looks the record up by mForegroundSeqId and throws when no record has that ID, for example
     * before precapture setup has run or after onJpegCallback removed it in image service mode.
     */
    protected CaptureRecord getCaptureRecord() throws NoSuchElementException {
        return mCameraFSM.getFsmData().getCaptureRecord(mForegroundSeqId);
    }

    /**
     * The method that will populate the FSM with it's specific actions
     */
    @Override
    public void loadActions() {
        // Only SS_REVIEW gets an exit callback; the auto-focus and cancel states share
        // FocusOnEntryExt with enable true and false, and the pre and post KPI states share
        // RecordKpiOnEntry with true and false for the same KPI.
        mCameraFSM.addStateCallbacks(States.SS_PRE_KPI, new RecordKpiOnEntry(
                mCameraFSM, States.SS_PRE_KPI, this, true, CameraKpi.KPI.SHOT_TO_SHOT_O),null);
        mCameraFSM.addStateCallbacks(States.SS_WAIT_FOR_MEMORY, new MemoryAvailableOnEntry(
                mCameraFSM, States.SS_WAIT_FOR_MEMORY, this), null);
        mCameraFSM.addStateCallbacks(States.SS_PRECAPTURE_SETUP, new PreCaptureSetupOnEntry(
                mCameraFSM, States.SS_PRECAPTURE_SETUP), null);
        mCameraFSM.addStateCallbacks(States.SS_AUTO_FOCUS, new FocusOnEntryExt(
                mCameraFSM, States.SS_AUTO_FOCUS, true, this), null);
        mCameraFSM.addStateCallbacks(States.SS_PRE_UPDATE_PARAMS, new UpdateParametersOnEntry(
                mCameraFSM, States.SS_PRE_UPDATE_PARAMS, this), null);
        mCameraFSM.addStateCallbacks(States.SS_CAPTURE, new CaptureOnEntryExt(
                mCameraFSM, States.SS_CAPTURE), null);
        mCameraFSM.addStateCallbacks(States.SS_REVIEW, new SvcReviewOnEntry(
                mCameraFSM, States.SS_REVIEW), new SvcReviewOnExit(
                        mCameraFSM, States.SS_REVIEW));
        mCameraFSM.addStateCallbacks(States.SS_REVIEW_APPROVED, new SvcReviewApprovedOnEntry(
                mCameraFSM, States.SS_REVIEW_APPROVED), null);
        mCameraFSM.addStateCallbacks(States.SS_START_PREVIEW, new StartPreviewOnEntryExt(
                mCameraFSM, States.SS_START_PREVIEW, this), null);
        mCameraFSM.addStateCallbacks(States.SS_POSTCAPTURE_CLEANUP, new PostCaptureCleanupOnEntry(
                mCameraFSM, States.SS_POSTCAPTURE_CLEANUP), null);
        mCameraFSM.addStateCallbacks(States.SS_CANCEL_AUTO_FOCUS, new FocusOnEntryExt(
                mCameraFSM, States.SS_CANCEL_AUTO_FOCUS, false, this), null);
        mCameraFSM.addStateCallbacks(States.SS_START_FACE_DETECT, new FaceDetectionOnEntry(
                mCameraFSM, States.SS_START_FACE_DETECT, true, this), null);
        mCameraFSM.addStateCallbacks(States.SS_RESTORE_ROI, new RestoreRoiOnEntry(
                mCameraFSM, States.SS_RESTORE_ROI), null);
        mCameraFSM.addStateCallbacks(States.SS_POST_KPI, new RecordKpiOnEntry(
                mCameraFSM, States.SS_POST_KPI, this, false, CameraKpi.KPI.SHOT_TO_SHOT_O),null);
    }

    /**
     * Gets the tag that can be used for logging.
     *
     * @return The tag to be used for logging.
     */
    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Return the shot type
     * @return The shot type
     */
    @Override
    public ShotType getShotType() {
        return ShotType.SINGLE;
    }

    /**
     * Gets the touch location
     */
    protected PointF getTouchLocation() {
        // This and the following getters read the Bundle stored as SS_PRECAPTURE_SETUP state data,
        // so they expect that data to be a non-null Bundle.
        return (PointF) ((Bundle)States.SS_PRECAPTURE_SETUP.getStateData()).getParcelable("location");
    }

    protected long getTouchDuration() {
        // A missing touch_duration reads as 0.
        return ((Bundle)States.SS_PRECAPTURE_SETUP.getStateData()).getLong("touch_duration", 0);
    }

    protected Event.TriggerType getCaptureTrigger(){
        return (Event.TriggerType) ((Bundle) States.SS_PRECAPTURE_SETUP.getStateData()).getSerializable("capture_trigger");
    }

    protected String getCaptureTriggerCheckin(){
        return ((Bundle) States.SS_PRECAPTURE_SETUP.getStateData()).getString("checkin_capture_trigger");
    }

    protected int getTimerCheckin(){
        // A missing timer key reads as 0 because Bundle.getInt defaults to 0.
        return ((Bundle) States.SS_PRECAPTURE_SETUP.getStateData()).getInt("timer");
    }

    /**
     * Runs only from precapture setup when touch-to-focus is enabled, snapshotting the current
     * focus and metering areas via cloneCameraAreaList.
     */
    protected void storeRoi() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        MeteringAreasSetting meteringAreas = settings.getMeteringAreasSetting();
        FocusAreasSetting focusAreas = settings.getFocusAreasSetting();

        mStoredFocusAreas = Setting.cloneCameraAreaList(focusAreas.getValue());
        mStoredMeteringAreas = Setting.cloneCameraAreaList(meteringAreas.getValue());
    }

    protected void restoreRoi() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        MeteringAreasSetting meteringAreas = settings.getMeteringAreasSetting();
        FocusAreasSetting focusAreas = settings.getFocusAreasSetting();

        if (mStoredMeteringAreas != null) {
            meteringAreas.setValue(mStoredMeteringAreas);
            mStoredMeteringAreas = null;
        }

        if (mStoredFocusAreas != null) {
            focusAreas.setValue(mStoredFocusAreas);
            mStoredFocusAreas = null;
        }
    }

    /**
     * Entry callback for SS_CAPTURE that always asks for a parameter write and resolves the record
     * through the foreground seq ID.
     */
    protected class CaptureOnEntryExt extends CaptureOnEntry {

        public CaptureOnEntryExt(CameraFSM fsm, States states) {
            super(fsm, states, SingleShotActions.this);
        }

        @Override
        protected boolean isSetParamsNeeded() {
            // Single shot cam needs to set params for operations such zsl_marker
            return true;
        }

        @Override
        protected CaptureRecord getCaptureRecord() throws NoSuchElementException {
            return SingleShotActions.this.getCaptureRecord();
        }
    }

    /**
     * Capture record for single shot mode; handles the JPEG data returned
     * from the capture.
     *
     */
    protected class CaptureRecordSingleShot extends CaptureRecordDefault {
        /**
         * Default contructor for the single shot capture record.
         *
         * @param seqId The sequential ID of this CaptureRecord.
         */
        public CaptureRecordSingleShot(int seqId) {
            super(seqId, true, SingleShotActions.this.mCameraFSM, SingleShotActions.this);
        }

        /**
         * Gets the touch location
         */
        @Override
        protected PointF getTouchLocation() {
            return SingleShotActions.this.getTouchLocation();
        }

        @Override
        protected long getTouchDuration() {
            return SingleShotActions.this.getTouchDuration();
        }

        @Override
        protected Event.TriggerType getCaptureTrigger(){
            return SingleShotActions.this.getCaptureTrigger();
        }

        @Override
        protected String getCaptureTriggerCheckin(){
            return SingleShotActions.this.getCaptureTriggerCheckin();
        }

        @Override
        protected int getCaptureTimerCheckin() {
            return SingleShotActions.this.getTimerCheckin();
        }

        /**
         * For single shot mode, we need to save the returned image, if in
         * image capture mode, to an appropriate location.
         *
         * @param jpeg The completed image.
         */
        @Override
        protected void onJpegCallback(ByteBuffer jpeg) {
            // In image service mode, removes the record from the queue, keeps the buffer, resolves
            // an output URI, builds the media data and EXIF, and then sends JPEG_COMPLETE; in
            // other modes, the base class handles the JPEG.
            AppSettings settings = CameraApp.getInstance().getSettings();

            if (settings.getCaptureIntentSetting().isImageServiceMode()) {
                try {
                    // A missing record ends the callback with an ERROR event before the image is
                    // stored.
                    SingleShotActions.this.mCameraFSM.getFsmData().removeCaptureRecord(mSeqId);
                } catch (NoSuchElementException e) {
                    Log.w(SingleShotActions.TAG, "Received JPEG capture without capture record in queue!");
                    // No capture record for this shot in the queue - send an ERROR
                    SingleShotActions.this.sendMessage(IState.EVENTS.ERROR);
                    return;
                }

                // Store the data
                SingleShotActions.this.mCapturedImage = jpeg;
                // Output uri requested by the capture intent, if any
                Uri uri = null;
                CaptureIntentSetting setting = CameraApp.getInstance().getSettings().getCaptureIntentSetting();
                // The URI comes first from the intent's first ClipData item, then from the
                // EXTRA_OUTPUT extra; if neither is present, it stays null.
                if (setting.isImageServiceMode()
                        && setting.getValue() != null) {
                    ClipData clipData = setting.getValue().getClipData();
                    if (clipData != null && clipData.getItemCount() > 0) {
                        uri = clipData.getItemAt(0).getUri();
                    }
                    if (uri == null) {
                        uri = setting.getExtras().getParcelable(
                                android.provider.MediaStore.EXTRA_OUTPUT);
                    }
                }
                // A null URI here leads SvcReviewApprovedOnEntry to return an inline bitmap
                // instead of relying on an output location.
                SingleShotActions.this.mMediaData = new CapturedImageMediaData(SingleShotActions.this.mCapturedImage, this, uri);

                // generate JPEG data that we'll need for our overlay and for saving
                SingleShotActions.this.mMediaData.processExif();
                
                CameraApp.getInstance().getAnalytics().logPostCapture(SingleShotActions.this.mMediaData);
                
                // Sent only after processExif and the analytics call, so states reached by
                // JPEG_COMPLETE find mMediaData fully populated.
                SingleShotActions.this.sendMessage(IState.EVENTS.JPEG_COMPLETE);
            }
            else {
                super.onJpegCallback(jpeg);
            }
        }
    }

    protected class FocusOnEntryExt extends FocusOnEntry {

        public FocusOnEntryExt(CameraFSM fsm, States states, boolean enable, BaseActions actions) {
            super(fsm, states, enable, actions);
        }

        @Override
        public void onFocusComplete(boolean focusSuccess) {
            // Only the SS_AUTO_FOCUS instance (enable true) writes the focus result and time into
            // the record's metadata; a missing record is logged and otherwise ignored.
            if (mEnable) {
                try {
                    CaptureRecord record = SingleShotActions.this.getCaptureRecord();
                    record.mMetaData.putBoolean("FOCUS_SUCCESS", focusSuccess);
                    record.mMetaData.putLong("FOCUS_TIME",
                                getFocusTime());
                } catch (NoSuchElementException e) {
                    Log.w(SingleShotActions.TAG, e.getMessage());
                }
            }
        }
    }

    protected class PreCaptureSetupOnEntry extends PreCaptureOnEntry {

        public PreCaptureSetupOnEntry(CameraFSM fsm, States states) {
            super(fsm, states, SingleShotActions.this);
        }

        @Override
        public void performAction() {
            super.performAction();
            AppSettings settings = CameraApp.getInstance().getSettings();

            // Stores the ROI under the same touch-to-focus check that restoreRoi's callers use, so
            // any stored areas match a later restore.
            if (touchToFocusEnabled()) {
                storeRoi();
            }

            // check HDR conflict
            HdrSetting hdrSetting = settings.getHdrSetting();
            // Saved even when HDR is not forced off, because cleanup compares the current value
            // with it and writes it back only if the two differ.
            mStoredHdrMode = hdrSetting.getValue();
            // HDR is forced off only when it has a value and either the ROI is set without DTFE
            // support or exposure compensation is set without exposure compensation support.
            if ((mStoredHdrMode != null) && (
                (!hdrSetting.supportsDtfe() && hasRoiBeenSet())
                ||
                (!hdrSetting.supportsExposureComp() &&
                        hasExposureCompensationBeenSet()))) {
                hdrSetting.setValueWithoutBehavior("off");
            }

            // Get the zsl_marker value
            long onDown = ((Bundle)States.SS_PRECAPTURE_SETUP.getStateData()).getLong("on_down");
            long now = SystemClock.uptimeMillis();
            settings.getZslMarkerSetting().setValue(now - onDown, now);

            // Set capture times on capture record
            try {
                // A missing record sends ERROR for this state and returns before
                // PRECAPTURE_SETUP_COMPLETE, so the capture never proceeds.
                SingleShotActions.this.getCaptureRecord().populateExtendedInfo();
            } catch (NoSuchElementException e) {
                Log.e(SingleShotActions.TAG, e.getMessage());
                SingleShotActions.this.sendMessage(IState.EVENTS.ERROR, mState);
                return;
            }

            Bundle bundle = (Bundle) mState.getStateData();
            // With FRONT_FLASH set, the software flash is turned on only when both the software
            // flash and background processing settings allow it, and the completion event is
            // delayed by 1000 ms through mHandler.
            if ((bundle != null) && (bundle.getBoolean("FRONT_FLASH", false))) {

                if (settings.getMotSwFlashSetting().getValue() && "on".equals(settings.getBackgroundProcessingSetting().getValue())) {
                    CameraService.swflashControl(true, null);
                }

                // Add LED flash delay
                SingleShotActions.this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        SingleShotActions.this.sendMessage(IState.EVENTS.PRECAPTURE_SETUP_COMPLETE);
                    }
                }, 1000);
            } else {
                // Send "Setup complete" event
                SingleShotActions.this.sendMessage(IState.EVENTS.PRECAPTURE_SETUP_COMPLETE);
            }
        }

        @Override
        protected CaptureRecord getNewCaptureRecord(int seqId) {
            CaptureRecord captureRecord = new CaptureRecordSingleShot(seqId);
            // Records the new record's seq ID as the foreground shot, which every later
            // getCaptureRecord call on this instance depends on.
            mForegroundSeqId = captureRecord.mSeqId;
            return captureRecord;
        }
    }

    protected class RestoreRoiOnEntry extends CameraStateOnEntryCallback implements CameraListener {

        public RestoreRoiOnEntry(CameraFSM fsm, States states) {
            super(fsm, states);
        }

        @Override
        public void performAction() {
            super.performAction();
            // Restores and pushes parameters only when both reset-on-capture and touch-to-focus
            // are enabled; either way WRITE_PARAMS_COMPLETE follows, directly or from onComplete.
            if (resetRoiOnCapture() && touchToFocusEnabled()) {
                restoreRoi();
                CameraService.updateParameters(this, false);
            } else {
                SingleShotActions.this.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        @Override
        public void onComplete(Void param) {
            SingleShotActions.this.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            SingleShotActions.this.sendMessage(IState.EVENTS.ERROR, mState);
        }

    }

    protected class PostCaptureCleanupOnEntry extends CameraStateOnEntryCallback implements CameraListener {

        public PostCaptureCleanupOnEntry(CameraFSM fsm, States states) {
            super(fsm, states);
        }

        @Override
        public void performAction() {
            super.performAction();

            AppSettings settings = CameraApp.getInstance().getSettings();

            // Turn off flash on the Front Camera
            Bundle bundle = (Bundle) States.SS_PRECAPTURE_SETUP.getStateData();
            // A null Bundle is treated as no front flash, and the software flash is turned off
            // under the same setting checks used to turn it on.
            boolean frontFlash = bundle != null ? bundle.getBoolean("FRONT_FLASH", false) : false;
            if (frontFlash && settings.getMotSwFlashSetting().getValue() && "on".equals(settings.getBackgroundProcessingSetting().getValue())) {
                CameraService.swflashControl(false, null);
            }

            // Stays true unless the HDR restore or the ROI reset changes a setting; only then are
            // parameters pushed to the camera before POSTCAPTURE_CLEANUP_COMPLETE.
            boolean skip = true;
            // For example, HDR stored as "on" but forced "off" during precapture is written back
            // here, and skip becomes false.
            if (mStoredHdrMode != null && !mStoredHdrMode.equals(settings.getHdrSetting().getValue())) {
                settings.getHdrSetting().setValueWithoutBehavior(mStoredHdrMode);
                skip = false;
            }

            // Clearing both area lists and returning to continuous-picture focus undoes a
            // touch-to-focus region after the shot.
            if (touchToFocusEnabled() && resetRoiOnCapture()) {
                // we need to reset continuous-picture if touch to focus has been used
                settings.getMeteringAreasSetting().setValue(null);
                settings.getFocusAreasSetting().setValue(null);
                settings.getFocusModeSetting().setValue(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                skip = false;
            }

            if (skip) {
                SingleShotActions.this.sendMessage(IState.EVENTS.POSTCAPTURE_CLEANUP_COMPLETE);
            } else {
                CameraService.updateParameters(this);
            }
        }

        @Override
        public void onComplete(Void param) {
            SingleShotActions.this.sendMessage(IState.EVENTS.POSTCAPTURE_CLEANUP_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            SingleShotActions.this.sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

    protected class SvcReviewOnEntry extends CameraStateOnEntryCallback {

        public SvcReviewOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            // saved the received image data to the ReviewState
            mState.setStateData(mCapturedImage);

            super.performAction();
        }
    }


    protected class StartPreviewOnEntryExt extends StartPreviewOnEntry {

        public StartPreviewOnEntryExt(CameraFSM fsm, States states, BaseActions actions) {
            super(fsm, states, actions);
        }

        @Override
        public void performAction() {
            // Nuke the scratch space
            mCapturedImage = null;
            mMediaData = null;

            super.performAction();
        }
    }

    protected class SvcReviewOnExit extends CameraStateOnExitCallback {
        public SvcReviewOnExit(CameraFSM fsm, States states) {
            super(fsm, states);
        }

        @Override
        public void performAction() {
            // throw away the stored review image data
            super.performAction();
            // The review data is cleared after the base exit handling, so the JPEG reference does
            // not outlive the review state.
            mState.setStateData(null);
        }
    }

    protected class SvcReviewApprovedOnEntry extends CameraStateOnEntryCallback {
        public SvcReviewApprovedOnEntry(CameraFSM fsm, States states) {
            super(fsm, states);
        }

        @Override
        public void performAction() {
            super.performAction();
            Util.ReturnResult returnResult = new Util.ReturnResult();

            // save the image
            CameraApp.getInstance().getSaveHelper().saveImage(mMediaData, false);
            Uri outputUri = mMediaData.getExtraOutputUri();

            mMediaData = null;

            if (outputUri == null) {
                // load the resultBitmap with raw image data limited to 50k
                Bitmap result = Util.createBitmap(mCapturedImage, 50 * 1024);
                if (result != null) {
                    Intent resultData = new Intent("inline-data").putExtra("data", result);
                    returnResult.setResultData(resultData);
                }
            }

            returnResult.setResult(Activity.RESULT_OK);
            CameraApp.getInstance().setReturnResult(returnResult);

            // now clean up the captured image
            mCapturedImage = null;

            // send the REVIEW_COMPLETE event to notify the main state machine
            SingleShotActions.this.sendMessage(IState.EVENTS.REVIEW_COMPLETE);
        }
    }
}
