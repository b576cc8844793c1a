/*
 * Runs the multi-shot (burst) capture sequence of the camera state machine. loadActions attaches
 * on-entry callbacks to the MS_ states, and these run as the machine checks preconditions, stops
 * and starts preview, locks focus and exposure, captures repeatedly, and cleans up. The outer
 * class's fields carry state between callbacks: PreCaptureSetupOnEntry saves the user's flash,
 * HDR, WNR, ALTM, ZSL and ROI values before forcing burst values, and PostCaptureCleanupOnEntry
 * writes them back. Callbacks that write camera parameters move the machine on only from their
 * CameraListener onComplete or onError.
 */
package com.motorola.camera.fsm.actions;

import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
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
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.CaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecordDefault;
import com.motorola.camera.fsm.actions.callbacks.FaceDetectionOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FocusOnEntry;
import com.motorola.camera.fsm.actions.callbacks.LockExposureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.MemoryAvailableOnEntry;
import com.motorola.camera.fsm.actions.callbacks.PreCaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StartPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StopPreviewOnEntry;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.AltmSetting;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.AutoExposureLockSetting;
import com.motorola.camera.settings.AutoWhiteBalanceLockSetting;
import com.motorola.camera.settings.BurstStatusSetting;
import com.motorola.camera.settings.FlashSetting;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.HdrSaveOriginalSetting;
import com.motorola.camera.settings.HdrSetting;
import com.motorola.camera.settings.LocationSetting;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.QcZslSetting;
import com.motorola.camera.settings.RecMultiShotModeSetting;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.WnrSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Actions used for the Multi Shot state machine.
 */
public class MultiShotActions extends CaptureActions {

    private static final String TAG = MultiShotActions.class.getSimpleName();
    /**
     * Focus and metering areas saved by storeRoi during precapture setup when touch-to-focus is
     * on; restoreRoi writes them back and nulls them, so a second restore changes nothing.
     */
    protected List<Camera.Area> mStoredFocusAreas;
    protected List<Camera.Area> mStoredMeteringAreas;
    /**
     * Setting values from before precapture setup forced burst values; cleanup restores each one
     * only when it is non-null.
     */
    private String mStoredHdrMode;
    private String mStoredWnrMode;
    private String mStoredAltm;
    /**
     * Set only in multi-shot mode 1, where ZSL is switched on; in other modes it keeps whatever it
     * held before.
     */
    private String mStoredQcZsl;
    private String mStoredFlashMode;
    /**
     * Record of the latest shot after the first; stays null until the second capture, so
     * getCaptureRecord falls back to mFirstCaptureRecord.
     */
    private CaptureRecord mLastCaptureRecord;
    private CaptureRecord mFirstCaptureRecord;
    /**
     * System.nanoTime of the last shot let through the throttle; 0 means no shot yet in this
     * burst, which skips both the wait and the timing for the first shot.
     */
    private long mShotToShotTime;
    /**
     * True from precapture setup until the first capture, so that capture reuses
     * mFirstCaptureRecord instead of creating a new record.
     */
    private boolean mFirstShot;
    private String mStoredHdrSaveOriginal;
    /**
     * Shot-to-shot intervals in milliseconds, filled only when Util.KPI is set and averaged at
     * cleanup.
     */
    private ArrayList<Long> mCaptureShotToShot = new ArrayList<Long>();
    /**
     * Captures started in this burst; saved as MULTI_SHOT_COUNT metadata and as a KPI.
     */
    private int mShotCount;

    public MultiShotActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * True only when touch-to-focus is on and the camera reports at least one focus area; it
     * decides whether ROI is saved, reset and restored.
     */
    public boolean touchToFocusEnabled() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        boolean touchToFocus =
                settings.getTouchToFocusSetting().getValue().booleanValue();
        return touchToFocus && settings.getFocusAreasSetting().getMaxFocusAreas() > 0;
    }

    /**
     * Compares the reset-ROI setting with the exact string "on"; any other value, null included,
     * gives false.
     */
    public boolean resetRoiOnCapture() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        return "on".equals(settings.getResetRoiSetting().getValue());
    }

    /**
     * Only modes 1 and 3 really stop and restart preview around a burst; in other modes the
     * preview callbacks post their completion events at once.
     */
    public boolean needsPreviewRestart() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        String msMode = settings.getRecMultiShotModeSetting().getValue();
        return RecMultiShotModeSetting.PARAM_MODE_1.equals(msMode) ||
             RecMultiShotModeSetting.PARAM_MODE_3.equals(msMode);
    }

    /**
     * Each state gets one on-entry callback and a null second argument. The same classes serve
     * both halves of the burst: MsStopPreviewOnEntry and MsStartPreviewOnEntry for the PRE_ and
     * POST_ preview states, and FocusOnEntryExt with true to focus and false to cancel focus.
     */
    @Override
    public void loadActions() {
        mCameraFSM.addStateCallbacks(States.MS_CHECK_PRECONDITIONS,
            new MemoryAvailableOnEntry(mCameraFSM, States.MS_CHECK_PRECONDITIONS, this), null);
        mCameraFSM.addStateCallbacks(States.MS_STOP_FACE_DETECT,
                new FaceDetectionOnEntry(mCameraFSM, States.MS_STOP_FACE_DETECT, false, this), null);
        mCameraFSM.addStateCallbacks(States.MS_PRE_STOP_PREVIEW,
            new MsStopPreviewOnEntry(mCameraFSM, States.MS_PRE_STOP_PREVIEW, this), null);
        mCameraFSM.addStateCallbacks(States.MS_PRECAPTURE_SETUP,
            new PreCaptureSetupOnEntry(mCameraFSM, States.MS_PRECAPTURE_SETUP), null);
        mCameraFSM.addStateCallbacks(States.MS_PRE_START_PREVIEW,
            new MsStartPreviewOnEntry(mCameraFSM, States.MS_PRE_START_PREVIEW, this), null);
        mCameraFSM.addStateCallbacks(States.MS_AUTO_FOCUS,
            new FocusOnEntryExt(mCameraFSM, States.MS_AUTO_FOCUS, true, this), null);
        mCameraFSM.addStateCallbacks(States.MS_LOCK_EXPOSURE,
                new LockExposureOnEntry(mCameraFSM, States.MS_LOCK_EXPOSURE, true, this), null);
        // The wait-for-memory state uses CheckCaptureConditionsOnEntry, which adds the shot-rate
        // throttle on top of the memory check.
        mCameraFSM.addStateCallbacks(States.MS_WAIT_FOR_MEMORY,
                new CheckCaptureConditionsOnEntry(mCameraFSM, States.MS_WAIT_FOR_MEMORY, this),
                null);
        mCameraFSM.addStateCallbacks(States.MS_CAPTURE,
                new CaptureOnEntryExt(mCameraFSM, States.MS_CAPTURE), null);
        mCameraFSM.addStateCallbacks(States.MS_START_PREVIEW,
                new StartPreviewOnEntry(mCameraFSM, States.MS_START_PREVIEW, this), null);
        mCameraFSM.addStateCallbacks(States.MS_START_PREVIEW_NO_MEMORY,
                new StartPreviewOnEntry(mCameraFSM, States.MS_START_PREVIEW_NO_MEMORY, this), null);
        mCameraFSM.addStateCallbacks(States.MS_CAPTURE_COMPLETE,
                new MsPostCaptureCompleteOnEntry(mCameraFSM, States.MS_CAPTURE_COMPLETE), null);
        mCameraFSM.addStateCallbacks(States.MS_CANCEL_AUTO_FOCUS,
            new FocusOnEntryExt(mCameraFSM, States.MS_CANCEL_AUTO_FOCUS, false, this), null);
        mCameraFSM.addStateCallbacks(States.MS_POST_STOP_PREVIEW,
            new MsStopPreviewOnEntry(mCameraFSM, States.MS_POST_STOP_PREVIEW, this), null);
        mCameraFSM.addStateCallbacks(States.MS_POSTCAPTURE_CLEANUP,
            new PostCaptureCleanupOnEntry(mCameraFSM, States.MS_POSTCAPTURE_CLEANUP), null);
        mCameraFSM.addStateCallbacks(States.MS_POST_START_PREVIEW,
            new MsStartPreviewOnEntry(mCameraFSM, States.MS_POST_START_PREVIEW, this), null);
        mCameraFSM.addStateCallbacks(States.MS_START_FACE_DETECT,
                new FaceDetectionOnEntry(mCameraFSM, States.MS_START_FACE_DETECT, true, this), null);
        mCameraFSM.addStateCallbacks(States.MS_RESTORE_ROI,
            new RestoreRoiOnEntry(mCameraFSM, States.MS_RESTORE_ROI), null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public ShotType getShotType() {
        return ShotType.MULTI;
    }

    /**
     * Capture callback that gives each shot after the first its own record in the same session.
     */
    protected class CaptureOnEntryExt extends CaptureOnEntry {

        public CaptureOnEntryExt(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state, MultiShotActions.this);
        }

        /**
         * Records made here pass false for isFirst; only precapture setup makes the first record.
         */
        protected CaptureRecord getNewCaptureRecord(int sessionId) {
            return new CaptureRecordMultiShot(sessionId, false);
        }

        /**
         * Parameters are rewritten before a shot only when location tagging is on, a location is
         * known and fast capture is off.
         */
        @Override
        public boolean isSetParamsNeeded() {
            AppSettings settings = CameraApp.getInstance().getSettings();
            LocationSetting locationSetting = settings.getLocationSetting();
            return locationSetting.getValue().booleanValue()
                    && locationSetting.getLocation() != null && !isFastCaptureEnabled();
        }

        /**
         * Returns the record of the current shot: the latest per-shot record, or the first record
         * until a second shot has made one.
         */
        @Override
        protected CaptureRecord getCaptureRecord() {
            return mLastCaptureRecord != null ? mLastCaptureRecord : mFirstCaptureRecord;
        }

        /**
         * Trace: on the first entry after setup, mFirstShot is true, so no record is made,
         * mShotCount becomes 1 and the shot uses mFirstCaptureRecord. On the second entry a new
         * record is made, added to the FSM data and counted as 2. The record is stored before
         * super.performAction, so any getCaptureRecord call during this shot returns it.
         */
        @Override
        public void performAction() {
            if (!mFirstShot) {
                // Every shot after the first gets its own record in the same session
                mLastCaptureRecord = getNewCaptureRecord(mFirstCaptureRecord.mSessionId);
                mLastCaptureRecord.populateCaptureRecord();
                mCameraFSM.getFsmData().addCaptureRecord(mLastCaptureRecord);
            }
            mFirstShot = false;
            mShotCount++;
            super.performAction();
        }
    }

    /**
     * Memory check that, when background processing is on, also limits how fast shots follow each
     * other.
     */
    protected class CheckCaptureConditionsOnEntry extends MemoryAvailableOnEntry {
        private static final int SDCARD_FRAME_RATE = 30; // in Hz
        /**
         * Handler() binds to the looper of the thread that builds this callback, so delayed shots
         * run on that thread.
         */
        Handler mHandler = new Handler();

        public CheckCaptureConditionsOnEntry(CameraFSM cameraFSM, States state,
            CaptureActions captureActions) {
            super(cameraFSM, state, captureActions);
        }

        @Override
        public void performAction() {
            AppSettings settings = CameraApp.getInstance().getSettings();
            String bgCapture = settings.getBackgroundProcessingSetting().getValue();
            // In this branch mShotToShotTime is never set, so no interval timing or KPI is
            // recorded.
            if ("off".equals(bgCapture)) {
                // Without background processing no additional logic is needed
                super.performAction();
            } else {
                if (mShotToShotTime == 0) {
                    // first shot, pass-through
                    callSuperPerformAction();
                } else {
                    // Throttle shots to the multi-shot rate; external storage uses a fixed rate
                    int baseRate = "external".equals(
                            settings.getStorageSetting().getValue()) ?
                            SDCARD_FRAME_RATE
                            : CameraApp.getInstance().getSettings().getMultiShotRateSetting()
                                    .getValue().intValue();
                    // When the feature limiter restricts the multi-shot rate, the rate is halved
                    // with integer division, for example 30 becomes 15 and 15 becomes 7.
                    int rate = (FeatureLimiter.isFeatureLimited(
                            FeatureLimiter.FeatureType.MULTI_SHOT_RATE)) ?
                            (baseRate / 2)
                            : (baseRate);
                    // Shot period in nanoseconds, computed as 10000000000 divided by the rate: a
                    // rate of 30 gives 333,333,333 ns (about 333 ms), and a rate of 15 gives
                    // 666,666,666 ns.
                    long shotPeriod = 10000000000L / rate;
                    // Time still to wait: the period minus the time since the last shot was let
                    // through. With a 333,333,333 ns period and 100 ms elapsed this is about
                    // 233,333,333 ns, which is posted as a 233 ms delay.
                    long capToCap = shotPeriod - (System.nanoTime() - mShotToShotTime);

                    // When the period has already passed, capToCap is zero or negative and the
                    // shot goes ahead at once.
                    if (capToCap > 0) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callSuperPerformAction();
                            }
                        }, capToCap / 1000000);
                    } else {
                        callSuperPerformAction();
                    }
                }
            }
        }

        /**
         * Records the interval since the previous shot and then runs the memory check.
         * mShotToShotTime is taken when a shot is let through, not when it finishes, so a measured
         * interval includes any throttle delay.
         */
        private void callSuperPerformAction() {
            long currentTime = System.nanoTime();
            if (mShotToShotTime != 0) {
                // Interval in whole milliseconds by integer division, for example 45,900,000 ns
                // gives 45.
                Long shotToshot = (currentTime - mShotToShotTime) / 1000000;
                Log.i(MultiShotActions.TAG, "multi shot-to-shot time: " + shotToshot + " ms");
                if (Util.KPI) {
                    mCaptureShotToShot.add(shotToshot);
                    CameraApp.getInstance().getCameraKpi()
                            .commitKpiRecord(CameraKpi.KPI.MULTI_SHOT_TO_SHOT, shotToshot);
                }
            }
            mShotToShotTime = currentTime;
            super.performAction();
        }
    }

    /**
     * Per-shot record whose touch location, touch duration and trigger come from the outer class,
     * which reads them from the MS_START_PREVIEW state data.
     */
    protected class CaptureRecordMultiShot extends CaptureRecordDefault {

        public CaptureRecordMultiShot(int sessionId, boolean isFirst) {
            super(sessionId, isFirst, MultiShotActions.this.mCameraFSM, MultiShotActions.this);
        }

        @Override
        protected PointF getTouchLocation() {
            return MultiShotActions.this.getTouchLocation();
        }

        @Override
        protected long getTouchDuration() {
            return MultiShotActions.this.getTouchDuration();
        }

        @Override
        protected Event.TriggerType getCaptureTrigger() {
            return MultiShotActions.this.getCaptureTrigger();
        }

        @Override
        protected String getCaptureTriggerCheckin() {
            return MultiShotActions.this.getCaptureTriggerCheckin();
        }

        /**
         * When background capture is cancelled before any JPEG data arrived and the session exited
         * early, a record with no settings gets the first record's settings and metadata, plus the
         * shot count and press duration. The base handler then runs in every case.
         */
        @Override
        protected void onBgCancelCapture() {
            if (mBgJpegData.isEmpty() && mExitBeforeDone) {
                // set settings to what would have been set for single shot
                if (mSettingValues.isEmpty()) {
                    mSettingValues = new HashMap<>();
                    mSettingValues.putAll(mFirstCaptureRecord.mSettingValues);
                    mMetaData.putAll(mFirstCaptureRecord.mMetaData);
                    // and set metadata that only applies to MS to be saved
                    mMetaData.putInt("MULTI_SHOT_COUNT", mShotCount);
                    mMetaData.putLong("PRESS_DURATION", getTouchDuration());
                }
            }
            super.onBgCancelCapture();
        }
    }

    /**
     * Precapture setup: makes the first record, saves the user's settings, forces burst values,
     * resets per-burst counters and writes the parameters.
     */
    private class PreCaptureSetupOnEntry extends PreCaptureOnEntry
            implements CameraListener {

        public PreCaptureSetupOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state, MultiShotActions.this);
        }

        /**
         * The record is also kept in mFirstCaptureRecord; later shots take their session id from
         * it, focus results go into it, and cleanup logs it.
         */
        @Override
        protected CaptureRecord getNewCaptureRecord(int sessionId) {
            mFirstCaptureRecord = new CaptureRecordMultiShot(sessionId, true);
            return mFirstCaptureRecord;
        }

        @Override
        public void performAction() {
            // super.performAction runs first, and mFirstCaptureRecord must be set through
            // getNewCaptureRecord by the time populateExtendedInfo is called below.
            super.performAction();
            AppSettings settings = CameraApp.getInstance().getSettings();
            FlashSetting flashSetting = settings.getFlashSetting();
            HdrSetting hdrSetting = settings.getHdrSetting();
            WnrSetting wnrSetting = settings.getWnrSetting();
            HdrSaveOriginalSetting hdrSaveOriginalSetting =
                    settings.getHdrSaveOriginalSetting();
            AltmSetting altmSetting = settings.getAltmSetting();
            // Flash is saved and then turned off for the burst; a null flash value is neither
            // changed nor restored later.
            mStoredFlashMode = flashSetting.getValue();
            if (mStoredFlashMode != null) {
                flashSetting.setValueWithoutBehavior("off");
            }
            mStoredHdrMode = hdrSetting.getValue();
            mStoredHdrSaveOriginal = hdrSaveOriginalSetting.getValue();
            boolean hdrSupportsContinuousCapture=hdrSetting.supportsContinuousCapture();
            // HDR is turned off when it cannot do continuous capture, or when ROI or exposure
            // compensation has been set. Example: HDR on with continuous support but a touched ROI
            // still turns HDR off.
            if( (mStoredHdrMode != null) && (!hdrSupportsContinuousCapture||hasRoiBeenSet()||hasExposureCompensationBeenSet())){
                hdrSetting.setValueWithoutBehavior("off");
            }
            if ((mStoredHdrSaveOriginal != null)&& (!hdrSupportsContinuousCapture)) {
                // HDR save-original is turned off when HDR lacks continuous capture
                hdrSaveOriginalSetting.setValueWithoutBehavior("off");
            }
            mStoredWnrMode = wnrSetting.getValue();
            // The WNR value is always saved, then switched to "cbcr" only when the camera lists
            // that value.
            if (wnrSetting.getSupportedValues().contains("cbcr")) {
                wnrSetting.setValueWithoutBehavior("cbcr");
            }
            mStoredAltm = altmSetting.getValue();
            if (mStoredAltm != null) {
                altmSetting.setValueWithoutBehavior("off");
            }
            if (touchToFocusEnabled()) {
                storeRoi();
            }
            // Mode 1 turns on ZSL and denoise-off where supported; mode 2 only turns on
            // denoise-off; mode 3 puts back the ALTM value that was forced off above.
            String msMode = settings.getRecMultiShotModeSetting().getValue();
            if (RecMultiShotModeSetting.PARAM_MODE_1.equals(msMode)) {
                QcZslSetting qcZslSetting = settings.getQcZslSetting();
                mStoredQcZsl = qcZslSetting.getValue();
                if (qcZslSetting.getSupportedValues().contains("on")) {
                    qcZslSetting.setValue("on");
                }
                if (wnrSetting.getSupportedValues().contains("denoise-off")) {
                    wnrSetting.setValueWithoutBehavior("denoise-off");
                }
            } else if (RecMultiShotModeSetting.PARAM_MODE_2.equals(msMode)) {
                if (wnrSetting.getSupportedValues().contains("denoise-off")) {
                    wnrSetting.setValueWithoutBehavior("denoise-off");
                }
            } else if (RecMultiShotModeSetting.PARAM_MODE_3.equals(msMode)) {
                altmSetting.setValueWithoutBehavior(mStoredAltm);
            }
            // Enable burst status when supported
            BurstStatusSetting burstStatus = settings.getBurstStatusSetting();
            if (burstStatus.getSupportedValues().contains("on")) {
                burstStatus.setValue("on");
            }
            // Per-burst state is reset here, so each burst starts with a zero count, no previous
            // timestamp, no intervals and no per-shot record.
            mFirstShot = true;
            mShotToShotTime = 0;
            mShotCount = 0;
            mCaptureShotToShot.clear();
            mFirstCaptureRecord.populateExtendedInfo();
            mLastCaptureRecord = null;
            // onComplete sends PRECAPTURE_SETUP_COMPLETE once the parameters are written. In mode
            // 3 the long shot is started only after this call.
            CameraService.updateParameters(this);
            // Note start long shot after params have been set
            if (RecMultiShotModeSetting.PARAM_MODE_3.equals(msMode)) {
                CameraService.longShot(true);
            }
        }

        @Override
        public void onComplete(Void result) {
            MultiShotActions.this.sendMessage(IState.EVENTS.PRECAPTURE_SETUP_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            // Reports the error together with the state it came from, so the machine knows which
            // step failed.
            MultiShotActions.this.sendMessage(IState.EVENTS.ERROR, States.MS_PRECAPTURE_SETUP);
        }
    }

    /**
     * Each touch and trigger getter casts the MS_START_PREVIEW state data to a Bundle and reads
     * one key from it, so that data must be a Bundle before capture records query it.
     */
    protected PointF getTouchLocation() {
        Bundle bundle = (Bundle)States.MS_START_PREVIEW.getStateData();
        return bundle.getParcelable("location");
    }

    protected long getTouchDuration() {
        Bundle bundle = (Bundle)States.MS_START_PREVIEW.getStateData();
        return bundle.getLong("touch_duration");
    }

    protected Event.TriggerType getCaptureTrigger() {
        Bundle bundle = (Bundle)States.MS_START_PREVIEW.getStateData();
        return (Event.TriggerType)bundle.getSerializable("capture_trigger");
    }

    protected String getCaptureTriggerCheckin() {
        Bundle bundle = (Bundle)States.MS_START_PREVIEW.getStateData();
        return bundle.getString("checkin_capture_trigger");
    }

    /**
     * Saves the current focus and metering areas through Setting.cloneCameraAreaList; this is
     * called only from precapture setup, and only with touch-to-focus on.
     */
    protected void storeRoi() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        MeteringAreasSetting msSetting = settings.getMeteringAreasSetting();
        mStoredFocusAreas = Setting.cloneCameraAreaList(settings.getFocusAreasSetting().getValue());
        mStoredMeteringAreas = Setting.cloneCameraAreaList(msSetting.getValue());
    }

    /**
     * Metering areas are written before focus areas; a null saved list leaves that setting
     * unchanged.
     */
    protected void restoreRoi() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        MeteringAreasSetting msSetting = settings.getMeteringAreasSetting();
        FocusAreasSetting faSetting = settings.getFocusAreasSetting();

        // Restore the stored areas to settings
        if (mStoredMeteringAreas != null) {
            msSetting.setValue(mStoredMeteringAreas);
            mStoredMeteringAreas = null;
        }
        if (mStoredFocusAreas != null) {
            faSetting.setValue(mStoredFocusAreas);
            mStoredFocusAreas = null;
        }
    }

    /**
     * Ends the burst only when the capture queue is empty: it reports at once if the queue is
     * already empty, and otherwise passes itself as listener so onEmpty reports later.
     */
    private class MsPostCaptureCompleteOnEntry extends CameraStateOnEntryCallback
            implements CameraFSM.CaptureQueueListener {

        public MsPostCaptureCompleteOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            if (mCameraFSM.getFsmData().isCaptureQueueEmpty(this)) {
                MultiShotActions.this.sendMessage(IState.EVENTS.MULTI_SHOT_COMPLETE);
            } else {
               if (Util.DEBUG) {
                   Log.d(MultiShotActions.TAG, "Queue isn't empty waiting...");
               }
            }
        }

        @Override
        public void onEmpty() {
            MultiShotActions.this.sendMessage(IState.EVENTS.MULTI_SHOT_COMPLETE);
        }
    }

    /**
     * Start-preview step that restarts preview only in modes that need it and otherwise reports
     * PREVIEW_COMPLETE at once, so the machine moves on either way.
     */
    protected class MsStartPreviewOnEntry extends StartPreviewOnEntry {
        public MsStartPreviewOnEntry(CameraFSM cameraFSM, States state, BaseActions baseActions) {
            super(cameraFSM, state, baseActions);
        }

        @Override
        public void performAction() {
            if (needsPreviewRestart()) {
                super.performAction();
            } else {
                MultiShotActions.this.sendMessage(IState.EVENTS.PREVIEW_COMPLETE);
            }
        }
    }

    /**
     * Stop-preview step that mirrors MsStartPreviewOnEntry and reports STOP_PREVIEW_COMPLETE
     * directly when no preview restart is needed.
     */
    protected class MsStopPreviewOnEntry extends StopPreviewOnEntry {
        public MsStopPreviewOnEntry(CameraFSM cameraFSM, States state, BaseActions baseActions) {
            super(cameraFSM, state, baseActions);
        }

        @Override
        public void performAction() {
            if (needsPreviewRestart()) {
                super.performAction();
            } else {
                MultiShotActions.this.sendMessage(IState.EVENTS.STOP_PREVIEW_COMPLETE);
            }
        }
    }

    /**
     * Cleanup after the burst: logs the first record, restores the saved settings, releases the
     * locks, resets the counters and writes the parameters.
     */
    private class PostCaptureCleanupOnEntry extends CameraStateOnEntryCallback
            implements CameraListener {

        public PostCaptureCleanupOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            // Shot count and press duration are added to the first record before it goes to
            // analytics; after that, both records are dropped.
            mFirstCaptureRecord.mMetaData.putInt("MULTI_SHOT_COUNT", mShotCount);
            mFirstCaptureRecord.mMetaData.putLong("PRESS_DURATION",
                    MultiShotActions.this.getTouchDuration());
            CapturedImageMediaData mediaData =
                    new CapturedImageMediaData(null, mFirstCaptureRecord, null);
            CameraApp.getInstance().getAnalytics().logPostCapture(mediaData);
            mLastCaptureRecord = null;
            mFirstCaptureRecord = null;
            AppSettings settings = CameraApp.getInstance().getSettings();
            FlashSetting flashSetting = settings.getFlashSetting();
            AutoExposureLockSetting aeLockSetting = settings.getAutoExposureLockSetting();
            AutoWhiteBalanceLockSetting awbLockSetting = settings.getAutoWhiteBalanceLockSetting();
            HdrSetting hdrSetting = settings.getHdrSetting();
            WnrSetting wnrSetting = settings.getWnrSetting();
            HdrSaveOriginalSetting hdrSaveOriginalSetting =
                    settings.getHdrSaveOriginalSetting();
            QcZslSetting qcZslSetting = settings.getQcZslSetting();
            AltmSetting altmSetting = settings.getAltmSetting();
            // Only settings whose saved value is non-null are restored; ZSL and HDR save-original
            // are handled further down.
            if (mStoredFlashMode != null) {
                flashSetting.setValueWithoutBehavior(mStoredFlashMode);
            }
            if (mStoredHdrMode != null) {
                hdrSetting.setValueWithoutBehavior(mStoredHdrMode);
            }
            if (mStoredWnrMode != null) {
                wnrSetting.setValueWithoutBehavior(mStoredWnrMode);
            }
            if (mStoredAltm != null) {
                altmSetting.setValueWithoutBehavior(mStoredAltm);
            }
            // The AE lock is released only when ROI lock is off; the AWB lock is released whenever
            // the camera supports it.
            if (aeLockSetting.isSupported() && !settings.getRoiLockSetting().getValue()) {
                aeLockSetting.setValue(false);
            }
            if (awbLockSetting.isSupported()) {
                awbLockSetting.setValue(false);
            }
            if (mStoredHdrSaveOriginal != null) {
                hdrSaveOriginalSetting.setValueWithoutBehavior(mStoredHdrSaveOriginal);
            }
            // With touch-to-focus and reset-on-capture both on, the areas are cleared and focus
            // goes back to continuous-picture; the ROI saved at setup is still held for
            // RestoreRoiOnEntry.
            if (touchToFocusEnabled() && resetRoiOnCapture()) {
                settings.getMeteringAreasSetting().setValue(null);
                settings.getFocusAreasSetting().setValue(null);
                settings.getFocusModeSetting()
                        .setValue("continuous-picture");
            }
            if (mStoredQcZsl != null) {
                qcZslSetting.setValue(mStoredQcZsl);
            }
            // Disable burst status when supported
            BurstStatusSetting burstStatus = settings.getBurstStatusSetting();
            if (burstStatus.getSupportedValues().contains("off")) {
                burstStatus.setValue("off");
            }
            // The average uses integer division: intervals of 33, 35 and 40 ms sum to 108, giving
            // 36. With no intervals the average stays 0.
            if (Util.KPI) {
                Long averageTime = 0L;
                for (Long time : mCaptureShotToShot) {
                    averageTime += time;
                }
                averageTime = mCaptureShotToShot.size() > 0 ?
                        averageTime / mCaptureShotToShot.size() : averageTime;
                CameraApp.getInstance().getCameraKpi().commitKpiRecord(CameraKpi.KPI.MULTI_SHOT_AVG, averageTime);
                CameraApp.getInstance().getCameraKpi().commitKpiRecord(CameraKpi.KPI.MULTI_SHOT_COUNT, Long.valueOf(mShotCount));
            }
            // The counters are cleared here as well as at setup, so values left from this burst
            // cannot leak into the next.
            mShotToShotTime = 0;
            mShotCount = 0;
            mCaptureShotToShot.clear();
            // onComplete sends POSTCAPTURE_CLEANUP_COMPLETE. In mode 3 the long shot is stopped
            // only after this call.
            CameraService.updateParameters(this);
            // Note stop long shot after params have been updated
            if (RecMultiShotModeSetting.PARAM_MODE_3.equals(
                    settings.getRecMultiShotModeSetting().getValue())) {
                CameraService.longShot(false);
            }
        }

        @Override
        public void onComplete(Void result) {
            MultiShotActions.this.sendMessage(IState.EVENTS.POSTCAPTURE_CLEANUP_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            MultiShotActions.this.sendMessage(IState.EVENTS.ERROR, States.MS_POSTCAPTURE_CLEANUP);
        }
    }

    /**
     * Focus step that records the result in the first record and does not call the base
     * onFocusComplete.
     */
    protected class FocusOnEntryExt extends FocusOnEntry {

        public FocusOnEntryExt(CameraFSM cameraFSM, States state, boolean enable,
                BaseActions baseActions) {
            super(cameraFSM, state, enable, baseActions);
        }

        @Override
        public void onFocusComplete(boolean focusSuccess) {
            // Only the enabling instance (MS_AUTO_FOCUS) writes FOCUS_SUCCESS and FOCUS_TIME; the
            // cancel instance writes nothing.
            if (mEnable) {
                mFirstCaptureRecord.mMetaData.putBoolean("FOCUS_SUCCESS", focusSuccess);
                mFirstCaptureRecord.mMetaData.putLong("FOCUS_TIME", getFocusTime());
            }
        }
    }

    /**
     * Puts back the ROI saved at setup when reset-on-capture and touch-to-focus are both on,
     * writing parameters with false as the second argument. Otherwise it reports
     * WRITE_PARAMS_COMPLETE at once, so the machine moves on either way.
     */
    protected class RestoreRoiOnEntry extends CameraStateOnEntryCallback implements CameraListener {
        public RestoreRoiOnEntry(CameraFSM cameraFsm, States state) {
            super(cameraFsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            if (resetRoiOnCapture() && touchToFocusEnabled()) {
                restoreRoi();
                CameraService.updateParameters(this, false);
            } else {
                MultiShotActions.this.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        @Override
        public void onComplete(Void result) {
            MultiShotActions.this.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            // mState is the state this callback was built for, so the error names MS_RESTORE_ROI.
            MultiShotActions.this.sendMessage(IState.EVENTS.ERROR, mState);
        }
    }
}
