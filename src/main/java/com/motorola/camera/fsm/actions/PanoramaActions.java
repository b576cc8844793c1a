/*
 * Runs panorama capture inside the camera state machine by attaching entry and exit callbacks to
 * each panorama state. Most entry callbacks start asynchronous work, either a camera parameter
 * write or a PanoramaService call, and their listener posts the event that moves the machine on,
 * or ERROR with the current state. Several objects are shared across states. User settings saved
 * when the camera is initialised are restored on reset. The capture tone is created at init,
 * played around capture and released in cleanup. The capture sequence id is recorded at setup and
 * used later to look up the capture record. Total device memory, read from /proc/meminfo in the
 * constructor, limits which preview size panorama will use.
 */
package com.motorola.camera.fsm.actions;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Event;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.OrientationEvent;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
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
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecordDefault;
import com.motorola.camera.fsm.actions.callbacks.LockExposureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.MemoryAvailableOnEntry;
import com.motorola.camera.fsm.actions.callbacks.PreCaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StartPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StopPreviewOnEntry;
import com.motorola.camera.panorama.PanoCaptureListener;
import com.motorola.camera.panorama.PanoGetPreviewListener;
import com.motorola.camera.panorama.PanoListener;
import com.motorola.camera.panorama.PanoSaveListener;
import com.motorola.camera.panorama.PanoramaService;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.VisionFwSetting;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PanoramaActions extends CaptureActions {

    /**
     * Bundle keys for notifications: orientation and preview go out with PANO_PREVIEW, while the
     * progress and panning-rate keys go out with PANO_PROGRESS from the capture listener.
     */
    public static final String CAPTURE_ORIENTATION_EXTRA = "orientation";

    public static final String CAPTURE_PREVIEW_EXTRA = "preview";

    public static final String PANNING_RATE_X_EXTRA = "panningRateX";

    public static final String PANNING_RATE_Y_EXTRA = "panningRateY";

    /**
     * Boolean keys looked up in the state data bundle of PANO_GET_PREVIEW or PANO_SAVING by
     * PanoramaSavingOnExit, which acts on them and then resets both to false.
     */
    public static final String PANO_CANCEL = "cancel";

    public static final String PANO_ERROR = "error";

    public static final String PROGRESS_X_EXTRA = "progressX";

    public static final String PROGRESS_Y_EXTRA = "progressY";

    /**
     * Memory tiers keyed by total memory in the same kB units that readProcMeminfo parses from
     * MemTotal, each with the fraction of that total a panorama preview may use.
     */
    private enum MemoryLimit {
        MEM_1G(1000000, 0.12f),
        MEM_2G(2000000, 0.15f),
        MEM_3G(3000000, 0.15f);

        private int mMemoryTotal;
        private float mLimit;

        private MemoryLimit(int total, float limit) {
            mMemoryTotal = total;
            mLimit = limit;
        }

        /**
         * Budget for the tier, truncated to int: MEM_1G gives 1000000 * 0.12 = 120000 and MEM_2G
         * gives 2000000 * 0.15 = 300000.
         */
        public int limit() {
            return (int) (mMemoryTotal * mLimit);
        }

        /**
         * Picks a tier by strict comparison. A total of 1500000 is not below 1000000 but is below
         * 2000000, so it maps to MEM_2G. A total of 0, left when meminfo could not be read, maps
         * to MEM_1G. Anything at or above 2000000 falls through to MEM_3G.
         */
        public static MemoryLimit getMemoryLimit(int total) {
            MemoryLimit memLimit = MEM_3G;

            if (total < MEM_1G.mMemoryTotal) {
                memLimit = MEM_1G;
            } else if (total < MEM_2G.mMemoryTotal) {
                memLimit = MEM_2G;
            }

            return memLimit;
        }
    }

    // CaptureRecord that takes its touch and trigger data from the panorama
    // wait-for-memory state
    private final class PanoCaptureRecord extends CaptureRecordDefault {

        public PanoCaptureRecord(int id) {
            super(id, true, mCameraFSM, PanoramaActions.this);
        }

        @Override
        protected PointF getTouchLocation() {
            return PanoramaActions.this.getTouchLocation();
        }

        @Override
        protected long getTouchDuration() {
            return PanoramaActions.this.getTouchDuration();
        }

        @Override
        protected Event.TriggerType getCaptureTrigger() {
            return PanoramaActions.this.getCaptureTrigger();
        }

        @Override
        protected String getCaptureTriggerCheckin() {
            return PanoramaActions.this.getCaptureTriggerCheckin();
        }

        /**
         * Converts the current device orientation to one relative to the sensor of the active
         * facing. The preview-sharing orientation in PanoramaGetPreviewOnEntry subtracts the
         * sensor orientation from this value again.
         */
        @Override
        protected int getOrientation() {
            return Util.correctOrientationRelativeToSensor(OrientationEvent.getOrientation(),
                                         CameraApp.getInstance().getSettings()
                                                      .getCameraFacingSetting().getValue(),
                                         getCameraOrientation());
        }
    }

    /**
     * Entry callback for PANO_INIT_CAMERA: saves the user's focus mode, preview size and vision
     * setting, forces panorama-friendly values, then writes them to the camera. Completion of that
     * write posts WRITE_PARAMS_COMPLETE.
     */
    private class PanoramaInitCameraOnEntry extends CameraStateOnEntryCallback implements
                                                                      CameraListener {

        public PanoramaInitCameraOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            AppSettings settings = CameraApp.getInstance().getSettings();

            // The user's value is kept in a field so PanoramaResetCameraOnEntry can put it back
            // after the panorama.
            mStoredFocusMode = settings.getFocusModeSetting().getValue();
            settings.getFocusModeSetting().setValueWithoutBehavior("infinity");

            settings.getZoomSetting().setValue(0);

            // This must be stored before getOptimalPreviewSize runs, because that method falls
            // back to mStoredPreviewSize when no candidate fits the memory budget.
            mStoredPreviewSize = settings.getPreviewSizeSetting().getValue();
            settings.getPreviewSizeSetting().setValueWithoutBehavior(getOptimalPreviewSize());

            VisionFwSetting visionFw = settings.getVisionFwSetting();
            mStoredJustShoot = visionFw.getValue();
            visionFw.setValueWithoutBehavior(visionFw.getOffValue());

            // The write is asynchronous; this object is the listener, so the state only advances
            // from onComplete or onError.
            CameraService.updateParameters(this);

            // Both tones are loaded here so that PanoramaCaptureOnEntry and PanoramaCaptureOnExit
            // can play them without delay. The player is released in PanoramaCleanupOnEntry.
            mCaptureTone = new MediaActionSound();
            mCaptureTone.load(MediaActionSound.START_VIDEO_RECORDING);
            mCaptureTone.load(MediaActionSound.STOP_VIDEO_RECORDING);
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }

        /**
         * Chooses the preview size for panorama. It keeps the supported sizes matching the
         * image-ratio setting, then returns the first one in supported-value order whose estimated
         * cost fits the memory tier's budget, or the user's stored size if none fits.
         */
        private PreviewSize getOptimalPreviewSize() {
            AppSettings settings = CameraApp.getInstance().getSettings();

            Iterable<PreviewSize> previewSizes = settings.getPreviewSizeSetting().getSupportedValues();
            PreviewSize.AspectRatio targetRatio = null;

            // The literal-first equals means a null or any other ratio value selects STANDARD.
            if ("widescreen".equals(settings.getImageRatioSetting().getValue())) {
                targetRatio = PreviewSize.AspectRatio.HD_WIDESCREEN;
            } else {
                targetRatio = PreviewSize.AspectRatio.STANDARD;
            }

            ArrayList<PreviewSize> candidates = new ArrayList<PreviewSize>();

            // Loop through all available sizes and choose all that meet aspect ratio requirement
            for (PreviewSize candidate : previewSizes) {
                if (PreviewSize.isAspectRatio(candidate, targetRatio)) {
                    candidates.add(candidate);
                }
            }


            PreviewSize optimalSize = mStoredPreviewSize;
            float margin = 0;
            // mMemoryTotal was filled by the constructor's meminfo read, so a failed read yields
            // the smallest budget, 120000.
            int memLimit = MemoryLimit.getMemoryLimit(mMemoryTotal).limit();

            // Take the first candidate whose estimated memory use fits the device limit
            for(PreviewSize candidate: candidates) {
                // Cost estimate is getSize() times 0.3. For example, a size of 460800 costs
                // 138240, which passes a MEM_2G budget of 300000 but fails a MEM_1G budget of
                // 120000. The loop breaks at the first passing size, so list order decides among
                // fitting sizes.
                margin = candidate.getSize() * PREVIEW_SIZE_MULTIPLIER;

                if (margin < memLimit) {
                    optimalSize = candidate;
                    break;
                }
            }

            if (Util.DEBUG) {
                Log.d(TAG, "getOptimalPreviewSize: " + optimalSize);
            }

            return optimalSize;
        }
    }

    /**
     * Entry callback for PANO_RESET_CAMERA: restores the values PanoramaInitCameraOnEntry saved,
     * resets zoom and both auto locks, and writes parameters. It relies on that init callback
     * having run, or the stored fields are still null.
     */
    private class PanoramaResetCameraOnEntry extends CameraStateOnEntryCallback implements
                                                                        CameraListener {

        public PanoramaResetCameraOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            AppSettings settings = CameraApp.getInstance().getSettings();

            settings.getFocusModeSetting().setValue(mStoredFocusMode);
            settings.getZoomSetting().setValue(0);
            settings.getPreviewSizeSetting().setValueWithoutBehavior(mStoredPreviewSize);
            // Both locks are cleared here because the lock-exposure step of the panorama may have
            // set them.
            settings.getAutoWhiteBalanceLockSetting().setValue(false);
            settings.getAutoExposureLockSetting().setValue(false);

            VisionFwSetting visionFw = settings.getVisionFwSetting();
            visionFw.setValue(mStoredJustShoot);

            CameraService.updateParameters(this);
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }

    }

    /**
     * Entry callback for PANO_INIT: initialises PanoramaService with the preview size and format
     * now in effect, posting PANO_INIT_COMPLETE when ready. It also creates the capture record
     * through the inherited pre-capture flow.
     */
    private class PanoramaSetupOnEntry extends PreCaptureOnEntry implements PanoListener {

        public PanoramaSetupOnEntry(CameraFSM fsm, States state) {
            super(fsm, state, PanoramaActions.this);
        }

        @Override
        public void performAction() {
            super.performAction();

            PanoramaService.init(CameraApp.getInstance().getSettings()
                           .getPreviewSizeSetting().getValue(),
                                 CameraApp.getInstance().getSettings()
                           .getPreviewFormatSetting().getValue(), this);
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.PANO_INIT_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }

        /**
         * Builds the panorama capture record, whose touch and trigger data come from the
         * PANO_WAIT_FOR_MEMORY state data. The record is flagged for analytics logging.
         */
        @Override
        protected CaptureRecord getNewCaptureRecord(int seqId) {
            CaptureRecord captureRecord = new PanoCaptureRecord(seqId);
            captureRecord.populateCaptureRecord();
            captureRecord.populateExtendedInfo();
            captureRecord.mAnalyticsLog = true;

            // The sequence id is the only handle later states have to this record.
            // getCaptureRecord and the cleanup removal both look it up by this value.
            mCaptureSeqId = captureRecord.mSeqId;

            return captureRecord;
        }
    }

    /**
     * Exposure lock for PANO_LOCK_EXPOSURE that runs only when the panorama AE-lock feature is
     * enabled.
     */
    private class PanoLockExposureOnEntry extends LockExposureOnEntry {

        public PanoLockExposureOnEntry(CameraFSM fsm, States state,
                                       boolean lock, BaseActions baseActions) {
            super(fsm, state, lock, baseActions);
        }

        @Override
        public void performAction() {
            if (FeatureConfig.getBoolean(R.string.feature_panorama_ae_lock_support,
                                         R.bool.pref_camera_feature_panorama_lock_ae_default)) {
                super.performAction();
            } else {
                // With the feature off, the completion event is posted at once so the machine
                // moves on as if the lock had finished.
                mBaseActions.sendMessage(IState.EVENTS.LOCK_EXPOSURE_COMPLETE);
            }
        }

    }

    private class PanoramaCaptureOnEntry extends CameraStateOnEntryCallback implements
                                                                    PanoCaptureListener {

        public PanoramaCaptureOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            AppSettings settings = CameraApp.getInstance().getSettings();

            // Start tone only when the shutter-tone setting is on. mCaptureTone must already exist
            // from PanoramaInitCameraOnEntry.
            if (settings.getShutterToneSetting().getValue()) {
                mCaptureTone.play(MediaActionSound.START_VIDEO_RECORDING);
            }

            // Passes preview geometry, field of view and camera facing so the service can track
            // panning. Progress arrives through onProgress and the end of capture through
            // onComplete.
            PanoramaService.capture(settings.getPreviewSizeSetting().getValue(),
                                    settings.getPreviewFormatSetting().getValue(),
                                    settings.getHorizViewAngleSetting().getValue(),
                                    settings.getVertViewAngleSetting().getValue(),
                                    settings.getCameraFacingSetting().getValue(), this);
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.PANO_CAPTURE_COMPLETE);

        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }

        /**
         * Packs the four progress and panning values under the public extra keys and sends them as
         * a PANO_PROGRESS notification. No state event is posted.
         */
        @Override
        public void onProgress(float progressX, float progressY, float panningRateX,
                               float panningRateY) {
            Bundle data = new Bundle();
            data.putFloat(PROGRESS_X_EXTRA, progressX);
            data.putFloat(PROGRESS_Y_EXTRA, progressY);
            data.putFloat(PANNING_RATE_X_EXTRA, panningRateX);
            data.putFloat(PANNING_RATE_Y_EXTRA, panningRateY);

            sendNotify(Notifier.TYPE.PANO_PROGRESS, data);
        }
    }

    /**
     * Exit callback for PANO_CAPTURE that plays the stop tone whenever the state is left, whether
     * capture completed or failed.
     */
    private class PanoramaCaptureOnExit extends CameraStateOnExitCallback {

        public PanoramaCaptureOnExit(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            AppSettings settings = CameraApp.getInstance().getSettings();

            if (settings.getShutterToneSetting().getValue()) {
                mCaptureTone.play(MediaActionSound.STOP_VIDEO_RECORDING);
            }
        }
    }

    /**
     * Entry callback for PANO_CLEANUP: drops the capture record, asks PanoramaService to clean up
     * and releases the tone player. PANO_CLEANUP_COMPLETE is posted only from onComplete.
     */
    private class PanoramaCleanupOnEntry extends CameraStateOnEntryCallback implements PanoListener {

        public PanoramaCleanupOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            // A record that is already gone only produces a log entry, so cleanup continues.
            try {
                mCameraFSM.getFsmData().removeCaptureRecord(mCaptureSeqId);
            } catch (NoSuchElementException e) {
                Log.e(TAG, e.getMessage());
            }

            PanoramaService.cleanup(this);

            // Released after cleanup starts; a later panorama needs PanoramaInitCameraOnEntry to
            // create a new player.
            mCaptureTone.release();
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.PANO_CLEANUP_COMPLETE);
        }

        /**
         * Nothing is posted here, so a failed cleanup leaves the state waiting for another event.
         */
        @Override
        public void onError(Exception e) {
        }
    }

    private class PanoramaGetPreviewOnEntry extends CameraStateOnEntryCallback implements
                                                                           PanoGetPreviewListener {

        public PanoramaGetPreviewOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            PanoramaService.getPreview(this);
        }

        /**
         * Sends the panorama preview bitmap with its display orientation as a PANO_PREVIEW
         * notification, then advances with PANO_PREVIEW_COMPLETE. A missing capture record turns
         * into ERROR instead.
         */
        @Override
        public void onComplete(Bitmap result) {
            try {
                Bundle data = new Bundle();
                // Record orientation minus sensor orientation, with no wrapping: 90 - 90 gives 0,
                // and 0 - 270 gives -270.
                data.putInt(CAPTURE_ORIENTATION_EXTRA,
                        getCaptureRecord().mOrientation - getCameraOrientation());
                data.putParcelable(CAPTURE_PREVIEW_EXTRA, result);
                sendNotify(Notifier.TYPE.PANO_PREVIEW, data);

                sendMessage(IState.EVENTS.PANO_PREVIEW_COMPLETE);
            } catch (NoSuchElementException e) {
                Log.e(TAG, e.getMessage());

                sendMessage(IState.EVENTS.ERROR, mState);
            }
        }

        @Override
        public void onError(Exception e) {
            // A preview failure reuses the saving error event rather than the generic ERROR.
            sendMessage(IState.EVENTS.PANO_SAVING_ERROR);
        }

        @Override
        public void onCancelled() {

        }
    }

    /**
     * Entry callback for PANO_SAVING: saves the panorama tied to the current capture record,
     * timing it as a KPI. Progress is forwarded as PANO_SAVING_PROGRESS notifications.
     */
    private class PanoramaSavingOnEntry extends CameraStateOnEntryCallback implements
                                                                     PanoSaveListener {

        public PanoramaSavingOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            // The KPI record is ended only in onComplete, so an error or cancel leaves it open.
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.PANORAMA_SAVE);
            }

            try {
                // getCaptureRecord throws NoSuchElementException when the record for mCaptureSeqId
                // is gone; saving is then not started and ERROR is posted.
                PanoramaService.saveImage(getCaptureRecord(), this);
            } catch (NoSuchElementException e) {
                Log.e(TAG, e.getMessage());

                sendMessage(IState.EVENTS.ERROR, mState);
            }
        }

        @Override
        public void onComplete(Void result) {
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.PANORAMA_SAVE);
            }

            sendMessage(IState.EVENTS.PANO_SAVING_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.PANO_SAVING_ERROR);
        }

        /**
         * A cancelled save posts the same event as a finished one, so the machine takes the same
         * transition either way.
         */
        @Override
        public void onCanceled() {
            sendMessage(IState.EVENTS.PANO_SAVING_COMPLETE);
        }

        @Override
        public void onProgress(int progress) {
            sendNotify(Notifier.TYPE.PANO_SAVING_PROGRESS, progress);
        }

    }

    /**
     * Exit callback used for both PANO_GET_PREVIEW and PANO_SAVING. When the state data flags a
     * cancel or error, it marks the capture record's metadata, shows a failure toast or cancels
     * the service, and logs a post-capture analytics event.
     */
    private class PanoramaSavingOnExit extends CameraStateOnExitCallback {

        public PanoramaSavingOnExit(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            try {
                // The state data is expected to be a Bundle or null; a null bundle means neither
                // flag is set.
                Bundle bundle = (Bundle) mState.getStateData();

                boolean isCanceled = false;
                boolean isError = false;
                if (bundle != null) {
                    isCanceled = bundle.getBoolean(PANO_CANCEL, false);
                    isError = bundle.getBoolean(PANO_ERROR, false);
                }

                if (Util.DEBUG) {
                    Log.d(TAG, "PanoramaSavingOnExit bundle: " + bundle);
                }

                // Flags are reset after being read, so the next exit from this state does not act
                // on a stale cancel or error.
                if (bundle != null) {
                    bundle.putBoolean(PANO_CANCEL, false);
                    bundle.putBoolean(PANO_ERROR, false);
                }

                if (isCanceled || isError) {
                    CaptureRecord captureRecord = getCaptureRecord();

                    if (isError) {
                        captureRecord.mMetaData.putBoolean("PANO_FAILURE", true);
                        sendNotify(Notifier.TYPE.SHOW_TOAST, R.string.dailog_panorama_failed);
                    }

                    if (isCanceled) {
                        captureRecord.mMetaData.putBoolean("PANO_CANCELED", true);
                        PanoramaService.cancel();
                    }

                    // The media data carries only the capture record, with null in both other
                    // arguments, for analytics.
                    CapturedImageMediaData mediaData =
                            new CapturedImageMediaData(null, captureRecord, null);
                    CameraApp.getInstance().getAnalytics().logPostCapture(mediaData);
                }

            } catch (NoSuchElementException e) {
                // Without a capture record nothing is marked or logged, and ERROR is posted.
                Log.e(TAG, e.getMessage());
                sendMessage(IState.EVENTS.ERROR, mState);
            }
        }
    }

    /**
     * Fraction of a preview size's getSize() value used as its estimated memory cost in
     * getOptimalPreviewSize.
     */
    private static final float PREVIEW_SIZE_MULTIPLIER = 0.3f;

    private static final String PROC_MEMINFO = "/proc/meminfo";

    private static final String TAG = PanoramaActions.class.getSimpleName();

    /**
     * Set by PanoramaSetupOnEntry when the capture record is created and used by every later
     * lookup or removal of that record.
     */
    private int mCaptureSeqId;

    /**
     * Holds the user's setting between PANO_INIT_CAMERA and PANO_RESET_CAMERA.
     */
    private PreviewSize mStoredPreviewSize;

    private String mStoredFocusMode;

    private String mStoredJustShoot;

    /**
     * Created at init, played on capture entry and exit, released in cleanup.
     */
    private MediaActionSound mCaptureTone;

    /**
     * MemTotal in kB, or 0 when /proc/meminfo could not be read or had no MemTotal line.
     */
    private int mMemoryTotal;

    /**
     * Memory is read once here so mMemoryTotal is ready before any PANO_INIT_CAMERA entry uses it.
     */
    public PanoramaActions(CameraFSM cameraFSM) {
        super(cameraFSM);

        readProcMeminfo();
    }

    /**
     * Registers entry and exit callbacks for each panorama state, with null where the state has no
     * exit work. Only PANO_CAPTURE, PANO_GET_PREVIEW and PANO_SAVING get exit callbacks.
     */
    @Override
    public void loadActions() {

        // Add callback for PANO wait for memory
        mCameraFSM.addStateCallbacks(States.PANO_WAIT_FOR_MEMORY,
                                     new MemoryAvailableOnEntry(mCameraFSM,
                                                                States.PANO_WAIT_FOR_MEMORY, this),
                                     null);

        // This stop-preview callback gets an extra true argument that PANO_STOP_PREVIEW's does
        // not.
        mCameraFSM.addStateCallbacks(States.PANO_INIT_STOP_PREVIEW,
                                     new StopPreviewOnEntry(mCameraFSM,
                                                            States.PANO_INIT_STOP_PREVIEW,
                                                            this, true), null);

        mCameraFSM.addStateCallbacks(States.PANO_INIT_CAMERA,
                                     new PanoramaInitCameraOnEntry(mCameraFSM,
                                                                   States.PANO_INIT_CAMERA), null);

        // Add callback for start preview
        mCameraFSM.addStateCallbacks(States.PANO_INIT_START_PREVIEW,
                                     new StartPreviewOnEntry(mCameraFSM,
                                                             States.PANO_INIT_START_PREVIEW, this),
                                     null);

        mCameraFSM.addStateCallbacks(States.PANO_INIT, new PanoramaSetupOnEntry(mCameraFSM,
                                                                                States.PANO_INIT),
                                     null);

        mCameraFSM.addStateCallbacks(States.PANO_LOCK_EXPOSURE,
                                     new PanoLockExposureOnEntry(mCameraFSM,
                                                                 States.PANO_LOCK_EXPOSURE, true,
                                                                 this), null);

        // The entry starts capture with the start tone; the exit plays the stop tone.
        mCameraFSM.addStateCallbacks(States.PANO_CAPTURE,
                                     new PanoramaCaptureOnEntry(mCameraFSM,
                                                                States.PANO_CAPTURE),
                                     new PanoramaCaptureOnExit(mCameraFSM, States.PANO_CAPTURE));

        mCameraFSM.addStateCallbacks(States.PANO_STOP_PREVIEW,
                                     new StopPreviewOnEntry(mCameraFSM,
                                                            States.PANO_STOP_PREVIEW, this), null);

        // The saving exit callback also serves this state, so cancel and error flags in its state
        // data are handled when leaving the preview step.
        mCameraFSM.addStateCallbacks(States.PANO_GET_PREVIEW,
                                     new PanoramaGetPreviewOnEntry(mCameraFSM,
                                                                   States.PANO_GET_PREVIEW),
                                     new PanoramaSavingOnExit(mCameraFSM, States.PANO_GET_PREVIEW));

        mCameraFSM.addStateCallbacks(States.PANO_SAVING, new PanoramaSavingOnEntry(mCameraFSM,
                                                                                   States.PANO_SAVING),
                                     new PanoramaSavingOnExit(mCameraFSM, States.PANO_SAVING));

        mCameraFSM.addStateCallbacks(States.PANO_CLEANUP,
                                     new PanoramaCleanupOnEntry(mCameraFSM, States.PANO_CLEANUP),
                                     null);

        mCameraFSM.addStateCallbacks(States.PANO_RESET_CAMERA,
                                     new PanoramaResetCameraOnEntry(mCameraFSM,
                                                                    States.PANO_RESET_CAMERA), null);

        mCameraFSM.addStateCallbacks(States.PANO_START_PREVIEW,
                                     new StartPreviewOnEntry(mCameraFSM,
                                                             States.PANO_START_PREVIEW, this), null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public ShotType getShotType() {
        return ShotType.PANORAMA;
    }

    /**
     * Reads from the PANO_WAIT_FOR_MEMORY state data, which must be a non-null Bundle when the
     * capture record is populated; this getter and the three below depend on it.
     */
    protected PointF getTouchLocation() {
        return (PointF) ((Bundle) States.PANO_WAIT_FOR_MEMORY.getStateData()).getParcelable(
                                                                     "location");
    }

    /**
     * Defaults to 0 when no duration was stored.
     */
    protected long getTouchDuration() {
        return ((Bundle) States.PANO_WAIT_FOR_MEMORY.getStateData()).getLong("touch_duration",
                                                                             0);
    }

    protected Event.TriggerType getCaptureTrigger() {
        return (Event.TriggerType) ((Bundle) States.PANO_WAIT_FOR_MEMORY.getStateData())
                             .getSerializable("capture_trigger");
    }

    protected String getCaptureTriggerCheckin() {
        return ((Bundle) States.PANO_WAIT_FOR_MEMORY.getStateData())
                .getString("checkin_capture_trigger");
    }

    /**
     * Mounting orientation of the sensor for the current camera facing, used to make orientations
     * relative to the sensor.
     */
    private int getCameraOrientation() {
        CameraApp cameraApp = CameraApp.getInstance();
        return cameraApp
                .getCameraInfo(cameraApp.getSettings().getCameraFacingSetting().getValue())
                .orientation;
    }

    /**
     * Scans /proc/meminfo for the first MemTotal line and stores its kB value in mMemoryTotal.
     * Read or open failures are only logged and leave the field at 0.
     */
    private void readProcMeminfo() {
        Pattern MEMORY_TOTAL_PATTERN = Pattern.compile("MemTotal:\\s+(\\d+) kB");
        // One matcher is created with an empty input and reset for each line to avoid building a
        // new one per line.
        Matcher matcher = MEMORY_TOTAL_PATTERN.matcher("");
        BufferedReader reader = null;
        String line = null;
        boolean foundTotal = false;

        try {
            reader = new BufferedReader(new FileReader(PROC_MEMINFO));
            // The line is read before foundTotal is tested, so after a match one more line is
            // consumed before the loop stops.
            while (((line = reader.readLine()) != null) && !foundTotal) {
                matcher.reset(line);
                if (matcher.find()) {
                    // For a line such as "MemTotal:  1500000 kB", group 1 is 1500000, which later
                    // maps to the MEM_2G tier.
                    mMemoryTotal = Integer.valueOf(matcher.group(1));
                    foundTotal = true;
                    if (Util.DEBUG) {
                        Log.d(TAG, "Memory total: " + mMemoryTotal + " KB");
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Unable to find " + PROC_MEMINFO);
        } catch (IOException e) {
            Log.w(TAG, "Exception reading " + PROC_MEMINFO, e);
        } finally {
            // The reader is closed whether or not the scan succeeded; a failure while closing is
            // ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Looks up the record created at setup by mCaptureSeqId. Callers catch NoSuchElementException
     * for when the record has already been removed.
     */
    private CaptureRecord getCaptureRecord() throws NoSuchElementException {
        return mCameraFSM.getFsmData().getCaptureRecord(mCaptureSeqId);
    }

}
