/*
 * Wires camera state-machine states for touch exposure, exposure compensation and ROI lock/unlock
 * to entry and exit callbacks. loadActions binds each state to an entry callback and, for every
 * state except DTFE_LOCK_ROI, a do-nothing NoNotifyOnExit. Most entry callbacks change AppSettings
 * (flash, exposure lock, focus and metering areas) and push them with
 * CameraService.updateParameters; the CameraListener result then becomes WRITE_PARAMS_COMPLETE or
 * ERROR for the FSM. Two Bundles act as shared state: the exposure event (touch "x", "y" and
 * "enable") kept as state data of States.EXPOSURE, and the saved flash mode kept as state data of
 * States.EXPOSURE_COMP_DISABLE_FLASH. The saved flash mode is written by DisableFlashOnEntry and
 * read back by FocusRoiOnEntry and RestoreFlashOnEntry.
 */
package com.motorola.camera.fsm.actions;

import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState.EVENTS;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.DtfeUnlockRoiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FaceDetectionOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FocusOnEntry;
import com.motorola.camera.fsm.actions.callbacks.RoiAreasOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.AppSettings.SETTING;
import com.motorola.camera.settings.AutoExposureLockSetting;
import com.motorola.camera.settings.FlashSetting;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.MeteringAreasSetting;

/**
 * Contains the actions and corresponding enter/exit callbacks for handling
 * DTFE operations.
 */
public class DtfeActions extends BaseActions {
    /**
     * Log tag for this class, also returned by getTag.
     */
    private static final String TAG = DtfeActions.class.getSimpleName();

    /**
     * Tolerance used by checkBundle when comparing the touch point with the metering touch rect
     * centre; a difference above 0.01 on either axis counts as a move, so a centre x of 0.500
     * against a touch x of 0.505 still counts as the same spot.
     */
    private static final float EPSILON = 0.01f;

    /**
     * Exposure ROI types.
     */
    private static enum RoiType {EXPOSURE, EXPOSURE_FOCUS};

    /**
     * Exposure bundle changes.
     */
    private static enum ChangeType {NO_CHANGE, CHANGE, EXIT};

    /**
     * Entry callback that does nothing.
     */
    protected class NoNotifyOnEntry extends CameraStateOnEntryCallback {
        /**
         * Used as the entry callback of EXPOSURE_COMP_IDLE, so entering that state starts no work
         * and the machine stays there until some other event arrives.
         */
        public NoNotifyOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        /**
         * Does not call super.performAction(), so whatever the base entry step does is skipped for
         * this state.
         */
        @Override
        public void performAction() {}
    }

    /**
     * Exit callback that does nothing.
     */
    protected class NoNotifyOnExit extends CameraStateOnExitCallback {
        /**
         * Exit callback shared by all states registered in loadActions except DTFE_LOCK_ROI, which
         * is given null instead.
         */
        public NoNotifyOnExit(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {}
    }    

    /**
     * Disable the flash and store the previous value.
     */
    protected class DisableFlashOnEntry 
    extends CameraStateOnEntryCallback implements CameraListener {
        /**
         * True for EXPOSURE_DISABLE_FLASH and false for EXPOSURE_COMP_DISABLE_FLASH; when true, an
         * already held exposure lock is released together with turning the flash off.
         */
        final boolean mCancelExposureLock;
        public DisableFlashOnEntry(CameraFSM fsm, States state, boolean cancelLock) {
            super(fsm, state);
            mCancelExposureLock = cancelLock;
        }

        @Override
        public void performAction() {
            // Base entry step runs before any settings are touched.
            super.performAction();
            AppSettings settings = CameraApp.getInstance().getSettings();
            FlashSetting flash = settings.getFlashSetting();
            AutoExposureLockSetting exposureLock = settings.getAutoExposureLockSetting();
            // The current flash mode is saved even when it is already off; RestoreFlashOnEntry
            // later sees "off" and skips its write.
            String value = flash.getValue();
            // Reuses the existing flash bundle when there is one, so both disable-flash states
            // write into the same slot under the FLASH setting key.
            Bundle bundle = getFlashBundle();
            if (bundle == null) {
                bundle = new Bundle(1);
            }
            bundle.putString(SETTING.FLASH.toString(), value);
            setFlashBundle(bundle);
            // Set only when a setting actually changes, so a camera parameter write happens only
            // if there is something to send.
            boolean callListener = false;

            // if 3A lock was already acquired, release it first
            if (mCancelExposureLock && exposureLock.getValue()) {
                // Releasing the lock here goes out in the same parameter write as the flash change
                // below.
                callListener = true;
                exposureLock.setValue(false);
            }
            // Flash is forced off only when it is not already off; setValueWithoutBehavior changes
            // the stored value alone.
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(value)) {
                callListener = true;
                flash.setValueWithoutBehavior(Camera.Parameters.FLASH_MODE_OFF);
            }
            // With nothing changed, WRITE_PARAMS_COMPLETE is sent directly, so the FSM advances
            // the same way it would after a finished write.
            if (callListener) {
                CameraService.updateParameters(this, true);
            } else {
                sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        @Override
        public void onComplete(Void returnValue) {
            // The parameter write finished; lets the FSM leave this state.
            sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception ex) {
            // Reports the failure tagged with this callback's state.
            sendMessage(EVENTS.ERROR, mState);
        }
    }

    /**
     * Locks exposure and focus on the touched region, with the flash
     * turned off while focusing.
     */
    protected class DtfeLockRoiOnEntry extends CameraStateOnEntryCallback {
        /**
         * The actions object that receives the FSM messages from this callback and its listeners.
         */
        private final BaseActions mBaseActions;
        /**
         * Created once in the constructor and reused on every entry into the state.
         */
        private AutoFocusOnEntry mAutoFocus;
        /**
         * True when registered for DTFE_LOCK_ROI in loadActions; when false the flash is neither
         * touched nor restored.
         */
        private final boolean mDisableFlash;
        /**
         * Flash mode seen on the last entry; kept per instance rather than in the shared flash
         * bundle and read back by performRestoreFlash.
         */
        private String mStoredFlash;

        public DtfeLockRoiOnEntry(CameraFSM fsm, States state,
                                  BaseActions baseActions, boolean disableFlash) {
            super(fsm, state);
            mBaseActions = baseActions;
            // The focus callback shares this callback's state, so its results are reported as part
            // of the same lock step.
            mAutoFocus = new AutoFocusOnEntry(fsm, state, true, baseActions);
            mDisableFlash = disableFlash;
        }

        @Override
        public void performAction() {
            // Base entry step runs before flash and lock settings change.
            super.performAction();
            if (Util.DEBUG) Log.d(TAG, "Lock exposure and disable flash");

            AppSettings settings = CameraApp.getInstance().getSettings();
            boolean writeParams = false;

            // disable flash, remembering the previous value
            if (mDisableFlash) {
                final FlashSetting flash = settings.getFlashSetting();
                // Recorded before any change so the original mode can be put back once focus
                // completes.
                mStoredFlash = flash.getValue();
                if (!Camera.Parameters.FLASH_MODE_OFF.equals(mStoredFlash)) {
                    writeParams = true;
                    flash.setValueWithoutBehavior(Camera.Parameters.FLASH_MODE_OFF);
                }
            }
            // if 3A lock is supported lock it.
            if (FeatureConfig.getBoolean(R.string.feature_dtfe_exposure_lock_support,
                                            R.bool.pref_camera_dtfe_exposure_lock_support_default)) {
                // Enabling the lock always forces a parameter write, even if the lock was already
                // set.
                writeParams = true;
                settings.getAutoExposureLockSetting().setValue(true);
            }

            // first lock exposure
            if (writeParams) {
                // Order matters: the write must finish first, then mLockListener starts focus,
                // focus completion marks the ROI locked, and a flash restore write ends with
                // WRITE_PARAMS_COMPLETE.
                CameraService.updateParameters(mLockListener, true);
            } else {
                // Nothing to write, so focus starts at once without waiting for a camera callback.
                performAutoFocus();
            }
        }

        /**
         * After 3A lock is complete, move focus adjust.
         */
        private void performAutoFocus() {
            if (Util.DEBUG) Log.d(TAG, "Lock focus");
            // Runs the focus callback's entry step directly instead of through a state transition;
            // its completion arrives in the overridden sendFocusCompleteMessage.
            mAutoFocus.performAction();
        }

        /**
         * Restore flash after focus is complete.
         */
        private void performRestoreFlash() {
            // Called only from focus completion, after the ROI lock setting is already true.
            if (Util.DEBUG) Log.d(TAG, "Restore flash");
            FlashSetting flash = CameraApp.getInstance().getSettings().getFlashSetting();
            // Restores only what this entry disabled: a stored "auto" is set back and written,
            // while a stored "off" (or no flash handling) goes straight to WRITE_PARAMS_COMPLETE.
            if (mDisableFlash && !Camera.Parameters.FLASH_MODE_OFF.equals(mStoredFlash)) {
                flash.setValueWithoutBehavior(mStoredFlash);
                CameraService.updateParameters(mRestoreListener, true);
            } else {
                // Messages go through mBaseActions, the actions object passed in at construction,
                // rather than through this callback's own sendMessage.
                mBaseActions.sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        /**
         * Listener to handle 3A lock callback and start auto focus.
         */
        private final CameraListener mLockListener = new CameraListener() {
            // Lock write finished, so focus may now run with the exposure held.
            @Override
            public void onComplete(Void returnValue) {
                performAutoFocus();
            }

            @Override
            public void onError(Exception ex) {
                // A failed lock write stops the sequence; focus is not started and the flash is
                // not restored.
                mBaseActions.sendMessage(EVENTS.ERROR, mState);
            }
        };

        /**
         * Listener to handle flash restore callback.
         */
        private final CameraListener mRestoreListener = new CameraListener() {
            @Override
            public void onComplete(Void returnValue) {
                // The restore write is the last step, so this completion ends the lock sequence.
                mBaseActions.sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
            }

            @Override
            public void onError(Exception ex) {
                // The ROI lock setting was already set to true before this restore write failed.
                mBaseActions.sendMessage(EVENTS.ERROR, mState);
            }
        };

        /**
         * Focus callback that marks the ROI as locked and restores the flash
         * once focus completes.
         */
        private final class AutoFocusOnEntry extends FocusOnEntry {
            /**
             * Passed startAutofocus as given; DtfeLockRoiOnEntry always passes true.
             */
            public AutoFocusOnEntry(CameraFSM fsm, States associatedCameraState,
                                    boolean startAutofocus, BaseActions baseActions) {
                super(fsm, associatedCameraState, startAutofocus, baseActions);
            }

            /**
             * Replaces the base focus-complete notification, so the FSM hears
             * WRITE_PARAMS_COMPLETE only after the flash restore rather than directly at focus
             * completion.
             */
            @Override
            protected void sendFocusCompleteMessage() {
                // Set before the restore write, so it remains true even if that write fails.
                CameraApp.getInstance().getSettings().getRoiLockSetting().setValue(true);
                performRestoreFlash();
            }
        }
    } // DtfeLockRoiOnEntry

    /**
     * Checks the exposure event and moves to the ROI or exit state as needed.
     */
    protected class ExposureIdleOnEntry
    extends CameraStateOnEntryCallback {
        /**
         * Entry callback for EXPOSURE_IDLE; it decides the next step from the stored exposure
         * event alone and writes no parameters.
         */
        public ExposureIdleOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            // NO_CHANGE sends nothing, leaving the machine idle until another event arrives.
            ChangeType change = checkBundle();
            // Each message carries a copy of the stored event, so later updates to the state data
            // do not alter the payload already sent.
            switch (change) {
                case CHANGE:
                    // Move to roi on entry.
                    sendMessage(EVENTS.EXPOSURE_ROI,
                                new Bundle(getExposureBundle()));
                    break;
                case EXIT:
                    sendMessage(EVENTS.EXPOSURE_EXIT,
                                new Bundle(getExposureBundle()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the exposure ROI at the touch location, repeating while the
     * touch location keeps changing.
     */
    protected class ExposureOnEntry
    extends CameraStateOnEntryCallback implements CameraListener {
        /**
         * Entry callback for EXPOSURE; it keeps moving the metering area until it matches the
         * latest touch.
         */
        public ExposureOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            // Only the metering area is moved; focus areas are left for FocusRoiOnEntry.
            setRoi(RoiType.EXPOSURE, this);
        }

        @Override
        public void onComplete(Void returnValue) {
            // Re-checks after each write: if the touch moved while writing (centre 0.30 vs touch
            // 0.35, off by 0.05), setRoi runs again at the new point, looping until the point
            // matches or an exit is seen.
            ChangeType change = checkBundle();
            switch (change) {
                case NO_CHANGE:
                case EXIT:
                    // An exit request here still ends with EXPOSURE_COMPLETE, not EXPOSURE_EXIT;
                    // only ExposureIdleOnEntry sends EXPOSURE_EXIT.
                    sendMessage(EVENTS.EXPOSURE_COMPLETE);
                    break;
                case CHANGE:
                    setRoi(RoiType.EXPOSURE, this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Exception ex) {
            // A failed write ends the loop and reports the error for this state.
            sendMessage(EVENTS.ERROR, mState);
        }
    }

    public DtfeActions(CameraFSM fsm) {
        // All state callbacks are created later in loadActions, not here.
        super(fsm);
    }

    /**
     * Sets the FSM states and callbacks.
     */
    @Override
    public void loadActions() {

        // add start exposure change callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_START,
                                     new AutoAdvanceOnEntry(mCameraFSM,
                                                            States.EXPOSURE_START,
                                                            this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_START));

        // add disable flash callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_DISABLE_FLASH,
                                     new DisableFlashOnEntry(mCameraFSM,
                                                             States.EXPOSURE_DISABLE_FLASH,
                                                             true),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_DISABLE_FLASH));

        // add face detect stop callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_STOP_FACE_DETECT,
                                     new FaceDetectionOnEntry(mCameraFSM,
                                                              States.EXPOSURE_STOP_FACE_DETECT,
                                                              false,
                                                              this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_STOP_FACE_DETECT));

        // add auto focus callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_AUTO_FOCUS,
                                     new FocusOnEntry(mCameraFSM,
                                                      States.EXPOSURE_AUTO_FOCUS,
                                                      true,
                                                      this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_AUTO_FOCUS));

        // add exposure callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE,
                                     new ExposureOnEntry(mCameraFSM,
                                                         States.EXPOSURE),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE));

        // add exposure idle callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_IDLE,
                                     new ExposureIdleOnEntry(mCameraFSM,
                                                             States.EXPOSURE_IDLE),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_IDLE));

        // add cancel auto focus callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_CANCEL_AUTO_FOCUS,
                                     new FocusOnEntry(mCameraFSM,
                                                      States.EXPOSURE_CANCEL_AUTO_FOCUS,
                                                      false,
                                                      this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_CANCEL_AUTO_FOCUS));

        // add focus roi callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_SET_FOCUS_ROI,
                                     new FocusRoiOnEntry(mCameraFSM,
                                                         States.EXPOSURE_SET_FOCUS_ROI),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_SET_FOCUS_ROI));

        // add end exposure callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_END,
                                     new AutoAdvanceOnEntry(mCameraFSM,
                                                            States.EXPOSURE_END,
                                                            this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_END));

        // add cancel exposure callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_CANCEL,
                                     new CancelExposureOnEntry(mCameraFSM,
                                                               States.EXPOSURE_CANCEL,
                                                               this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_CANCEL));

        // add face detect start callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_START_FACE_DETECT,
                                     new FaceDetectionOnEntry(mCameraFSM,
                                                              States.EXPOSURE_START_FACE_DETECT,
                                                              true,
                                                              this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_START_FACE_DETECT));

        // add disable flash compensation callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_DISABLE_FLASH,
                                     new DisableFlashOnEntry(mCameraFSM,
                                                             States.EXPOSURE_COMP_DISABLE_FLASH,
                                                             false),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_COMP_DISABLE_FLASH));

        // add auto focus start callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_AUTO_FOCUS,
                                     new FocusOnEntry(mCameraFSM,
                                                      States.EXPOSURE_COMP_AUTO_FOCUS,
                                                      true,
                                                      this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_COMP_AUTO_FOCUS));

        // add set exposure compensation callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_SET,
                                     new UpdateParametersOnEntry(mCameraFSM,
                                                                 States.EXPOSURE_COMP_SET,
                                                                 this, true),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_COMP_SET));

        // add exposure compensation idle callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_IDLE,
                                     new NoNotifyOnEntry(mCameraFSM,
                                                         States.EXPOSURE_COMP_IDLE),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_COMP_IDLE));

        // add cancel auto focus callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_CANCEL_AUTO_FOCUS,
                                     new FocusOnEntry(mCameraFSM,
                                                      States.EXPOSURE_COMP_CANCEL_AUTO_FOCUS,
                                                      false,
                                                      this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_COMP_CANCEL_AUTO_FOCUS));

        // add restore flash callbacks
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_RESTORE_FLASH,
                                     new RestoreFlashOnEntry(mCameraFSM,
                                                             States.EXPOSURE_COMP_RESTORE_FLASH),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.EXPOSURE_COMP_RESTORE_FLASH));

        // add dtfe ROI stop face detection
        mCameraFSM.addStateCallbacks(States.DTFE_ENABLE_ROI_STOP_FACE_DETECT,
                                     new FaceDetectionOnEntry(mCameraFSM,
                                                              States.DTFE_ENABLE_ROI_STOP_FACE_DETECT,
                                                              false,
                                                              this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.DTFE_ENABLE_ROI_STOP_FACE_DETECT));

        // add dtfe ROI assign ROI areas
        mCameraFSM.addStateCallbacks(States.DTFE_ENABLE_ROI_ASSIGN_AREAS,
                                     new RoiAreasOnEntry(mCameraFSM,
                                                         States.DTFE_ENABLE_ROI_ASSIGN_AREAS,
                                                         States.DTFE_ENABLE_ROI_ASSIGN_AREAS,
                                                         this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.DTFE_ENABLE_ROI_ASSIGN_AREAS));

        // add dtfe ROI clear areas
        mCameraFSM.addStateCallbacks(States.DTFE_DISABLE_ROI_CLEAR_AREAS,
                                     new RoiAreasOnEntry(mCameraFSM,
                                                         States.DTFE_DISABLE_ROI_CLEAR_AREAS,
                                                         States.DTFE_DISABLE_ROI_CLEAR_AREAS,
                                                         this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.DTFE_DISABLE_ROI_CLEAR_AREAS));

        // add dtfe ROI start face detection
        mCameraFSM.addStateCallbacks(States.DTFE_DISABLE_ROI_START_FACE_DETECT,
                                     new FaceDetectionOnEntry(mCameraFSM,
                                                              States.DTFE_DISABLE_ROI_START_FACE_DETECT,
                                                              true,
                                                              this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.DTFE_DISABLE_ROI_START_FACE_DETECT));

        // add lock ROI callbacks
        mCameraFSM.addStateCallbacks(States.DTFE_LOCK_ROI,
                                     new DtfeLockRoiOnEntry(mCameraFSM,
                                                            States.DTFE_LOCK_ROI,
                                                            this,
                                                            true),
                                     null);

        // add unlock ROI callbacks
        mCameraFSM.addStateCallbacks(States.DTFE_UNLOCK_ROI,
                                     new DtfeUnlockRoiOnEntry(mCameraFSM,
                                                              States.DTFE_UNLOCK_ROI,
                                                              this),
                                     new NoNotifyOnExit(mCameraFSM,
                                                        States.DTFE_UNLOCK_ROI));
    }

    @Override
    public String getTag() {
        // Lets the base actions code log and identify messages under this class's tag.
        return TAG;
    }

    /**
     * Helper function to get exposure event bundle.
     */
    protected Bundle getExposureBundle() {
        // May return null when no exposure event is stored; a value of another type in that state
        // data would throw ClassCastException.
        return (Bundle) States.EXPOSURE.getStateData();
    }

    /**
     * Access the exposure flash bundle
     */
    protected Bundle getFlashBundle() {
        // Shared slot for the saved flash mode, read by FocusRoiOnEntry and RestoreFlashOnEntry
        // and filled by both disable-flash states.
        return (Bundle) States.EXPOSURE_COMP_DISABLE_FLASH.getStateData();
    }

    /**
     * Sets the cached flash bundle.
     */
    protected void setFlashBundle(Bundle bundle) {
        // Replaces the whole bundle held in that state's data.
        States.EXPOSURE_COMP_DISABLE_FLASH.setStateData(bundle);
    }

    /**
     * Gets the touch location and generates a point.
     */
    private final PointF getTouchLocation() {
        // Callers need a stored exposure bundle; checkBundle tests for null first, but setRoi and
        // FocusRoiOnEntry read it directly.
        final Bundle bundle = getExposureBundle();
        // Bundle.getFloat returns 0 for a missing key, so an event without "x" or "y" yields a
        // point on that axis at 0.
        return new PointF(bundle.getFloat("x"), bundle.getFloat("y"));
    }

    /**
     * Compares the exposure event with the current metering touch rect.
     */
    private ChangeType checkBundle() {
        // Every call reads the state data again, so a touch stored after the last write is seen
        // here.
        Bundle bundle = getExposureBundle();
        if (Util.VERBOSE) Log.v(TAG, "checkBundle exposure event: " + bundle);

        // Checks run in a fixed order: no bundle gives EXIT, no touch rect gives EXIT, a moved
        // point gives CHANGE, "enable" false gives EXIT, otherwise NO_CHANGE; a moved point with
        // "enable" false therefore still gives CHANGE.
        if (bundle != null) {
            // bundle is valid, check state
            PointF point = getTouchLocation();
            // Example: a rect centred at (0.40, 0.60) with a touch at (0.40, 0.62) differs by 0.02
            // in y, above EPSILON, so the result is CHANGE; a missing "enable" key reads as false
            // and gives EXIT.
            RectF rect = CameraApp.getInstance().getSettings()
                                        .getMeteringAreasSetting().getTouchRect();

            // check the rect
            if (rect == null) {
                // if not set, there is a problem
                return ChangeType.EXIT;
            } else if (Math.abs(rect.centerX() - point.x) > EPSILON
                || Math.abs(rect.centerY() - point.y) > EPSILON) {
                // touch rect does not match the current touch location
                return ChangeType.CHANGE;
            } else if (!bundle.getBoolean("enable")) {
                // exit requested
                return ChangeType.EXIT;
            }
            // bundle exists and touch rect did not change
            return ChangeType.NO_CHANGE;
        }
        // A missing exposure event is treated as a request to leave the exposure flow.
        return ChangeType.EXIT;
    }

    /**
     * Set the exposure roi.
     */
    private void setRoi(RoiType type, CameraListener listener) {
        // Picks the areas to move from the type, then sends one parameter write whose result goes
        // to the given listener.
        AppSettings settings = CameraApp.getInstance().getSettings();
        FocusAreasSetting focus = settings.getFocusAreasSetting();
        MeteringAreasSetting metering = settings.getMeteringAreasSetting();
        // Reads the touch from the stored exposure event; that bundle must be present.
        PointF point = getTouchLocation();

        if (Util.DEBUG) Log.d(TAG, "setRoi: " + point);

        switch (type) {
            case EXPOSURE:
                // The metering area is moved only when the camera reports at least one metering
                // area.
                if (metering.getMaxMeteringAreas() > 0) {
                    metering.setAreaFromTouch(point);
                }
                break;

            case EXPOSURE_FOCUS:
                // Both areas use the same touch point; each is guarded by its own maximum-area
                // count.
                if (metering.getMaxMeteringAreas() > 0) {
                    metering.setAreaFromTouch(point);
                }
                if (focus.getMaxFocusAreas() > 0) {
                    focus.setAreaFromTouch(point);
                }
                break;
        }
        // The write is sent even when neither area was set, so the listener is always called back.
        CameraService.updateParameters(listener, true);
    }

    /**
     * Move the focus area to the touch location and restore the stored flash.
     */
    protected class FocusRoiOnEntry
    extends CameraStateOnEntryCallback implements CameraListener {
        /**
         * Entry callback for EXPOSURE_SET_FOCUS_ROI; the focus area and the flash restore go out
         * in one parameter write.
         */
        public FocusRoiOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            // get settings
            AppSettings settings = CameraApp.getInstance().getSettings();
            FocusAreasSetting focus = settings.getFocusAreasSetting();
            // The focus area is moved only when the camera reports at least one focus area.
            if (focus.getMaxFocusAreas() > 0) {
                // set roi
                focus.setAreaFromTouch(getTouchLocation());
            }

            // restore flash
            Bundle bundle = getFlashBundle();
            // With no saved bundle or no FLASH key the flash stays as it is, but the write below
            // still happens.
            if (bundle != null) {
                String value =
                    bundle.getString(SETTING.FLASH.toString());
                // Unlike RestoreFlashOnEntry, any saved mode is applied here, including "off".
                if (value != null) {
                    settings.getFlashSetting().setValueWithoutBehavior(value);
                }
            }
            // Always writes, so completion always comes through onComplete or onError.
            CameraService.updateParameters(this, true);
        }

        @Override
        public void onComplete(Void returnValue) {
            // Tells the FSM the focus area and flash are in place.
            sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception ex) {
            // Reports the failed write for this state.
            sendMessage(EVENTS.ERROR, mState);
        }
    }

    /**
     * Clear the focus and metering areas.
     */
    protected class CancelExposureOnEntry
    extends CameraStateOnEntryCallback implements CameraListener {
        /**
         * Target for this callback's FSM messages; loadActions passes the DtfeActions instance.
         */
        private BaseActions mBaseActions;

        public CancelExposureOnEntry(CameraFSM fsm, States state, BaseActions baseActions) {
            super(fsm, state);
            mBaseActions = baseActions;
        }

        @Override
        public void performAction() {
            // Base entry step runs before the areas are cleared.
            super.performAction();
            AppSettings settings = CameraApp.getInstance().getSettings();
            FocusAreasSetting focus = settings.getFocusAreasSetting();
            MeteringAreasSetting metering = settings.getMeteringAreasSetting();

            // clear roi
            focus.setAreaFromTouch(null);
            // Both focus and metering areas are given null in the same pass, so one write clears
            // them together.
            metering.setAreaFromTouch(null);

            // Unlike the other writes in this class, passes false as the second argument.
            CameraService.updateParameters(this, false);
        }

        @Override
        public void onComplete(Void returnValue) {
            // Clearing done; the message goes through the actions object, not this callback.
            mBaseActions.sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception ex) {
            // Reports a failed clear for this state.
            mBaseActions.sendMessage(EVENTS.ERROR, mState);
        }
    }

    /**
     * Restore the flash.
     */
    protected class RestoreFlashOnEntry extends CameraStateOnEntryCallback implements CameraListener {
        /**
         * Entry callback for EXPOSURE_COMP_RESTORE_FLASH; puts back the flash mode saved by the
         * disable-flash step.
         */
        public RestoreFlashOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            AppSettings settings = CameraApp.getInstance().getSettings();
            // Stays null unless a saved flash bundle holds a FLASH value.
            String value = null;
            FlashSetting flash = settings.getFlashSetting();
            // Reads the slot that DisableFlashOnEntry filled earlier in the sequence.
            Bundle bundle = getFlashBundle();

            if (bundle != null) {
                value = bundle.getString(SETTING.FLASH.toString());
            }
            // A saved "off" means the flash was already off before the sequence, so no write is
            // needed; a saved "torch" is set back and written.
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(value)) {
                flash.setValueWithoutBehavior(value);
                CameraService.updateParameters(this, true);
            } else {
                // No write was needed, so the FSM is told at once so it can move on.
                sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        @Override
        public void onComplete(Void returnValue) {
            // The restore write finished; the FSM may leave this state.
            sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception ex) {
            // Reports the failed restore write for this state.
            sendMessage(EVENTS.ERROR, mState);
        }
    }
}
