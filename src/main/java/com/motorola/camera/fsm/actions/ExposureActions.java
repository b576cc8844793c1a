/*
 * Drives the touch-to-expose flow of the camera state machine by binding an entry callback to each
 * exposure state, while every exit callback does nothing. Entry callbacks change camera settings,
 * push them with CameraService.updateParameters, and answer in onComplete or onError with the
 * event that moves the machine on, such as WRITE_PARAMS_COMPLETE or ERROR. The touch point is the
 * Bundle held as EXPOSURE state data, and checkBundle compares it with the metering setting's last
 * touch rectangle to choose between setting the region again, finishing or leaving. The flash
 * value saved in mStoredFlash by the disable-flash states is read back later by the restore-flash
 * state and by setRoi.
 */
package com.motorola.camera.fsm.actions;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FaceDetectionOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FocusOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FlashSetting;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.MeteringAreasSetting;

public class ExposureActions extends BaseActions {
    /**
     * Tolerance for checkBundle: a touch counts as the last one when both axis distances from the
     * stored touch rectangle's center are at most 0.01, in the units of the bundle's x and y.
     */
    private static final float EPSILON = 0.01f;
    /**
     * Flash value read just before flash is forced off; RestoreFlashOnEntry and the
     * FOCUS_AND_FLASH branch of setRoi write it back. Null until a disable-flash state has run.
     */
    private String mStoredFlash;
    
    /**
     * Result of checkBundle: CHANGE means the touch moved and the region must be set again,
     * NO_CHANGE means it matches the last touch, EXIT means there is no usable touch or the touch
     * came with enable false.
     */
    private enum ChangeType { NO_CHANGE, CHANGE, EXIT };
    
    /**
     * Selects which areas setRoi writes: metering only, focus plus the saved flash, or metering
     * and focus.
     */
    private enum RoiType { EXPOSURE, FOCUS_AND_FLASH, BOTH };
    
    public ExposureActions(CameraFSM fsm) {
        super(fsm);
    }

    @Override
    public String getTag() {
        return ExposureActions.class.getSimpleName();
    }

    @Override
    public void loadActions() {
        // Every state is paired with a NoNotifyOnExit, so leaving any exposure state does no work
        // and only the entry callbacks act.
        mCameraFSM.addStateCallbacks(States.EXPOSURE_START, new AutoAdvanceOnEntry(mCameraFSM, States.EXPOSURE_START, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_START));
        // Both disable-flash states write the same mStoredFlash, which EXPOSURE_COMP_RESTORE_FLASH
        // and the focus region step read back.
        mCameraFSM.addStateCallbacks(States.EXPOSURE_DISABLE_FLASH, new DisableFlashOnEntry(mCameraFSM, States.EXPOSURE_DISABLE_FLASH),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_DISABLE_FLASH));
        mCameraFSM.addStateCallbacks(States.EXPOSURE_STOP_FACE_DETECT, new FaceDetectionOnEntry(mCameraFSM,
                States.EXPOSURE_STOP_FACE_DETECT, false, this), new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_STOP_FACE_DETECT));
        // The boolean is true for the auto-focus states and false for the cancel-auto-focus
        // states; FaceDetectionOnEntry likewise gets false for the stop state and true for the
        // start state.
        mCameraFSM.addStateCallbacks(States.EXPOSURE_AUTO_FOCUS, new FocusOnEntry(mCameraFSM, States.EXPOSURE_AUTO_FOCUS, true, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_AUTO_FOCUS));
        mCameraFSM.addStateCallbacks(States.EXPOSURE, new ExposureOnEntry(mCameraFSM, States.EXPOSURE),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE));
        mCameraFSM.addStateCallbacks(States.EXPOSURE_IDLE, new ExposureIdleOnEntry(mCameraFSM, States.EXPOSURE_IDLE),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_IDLE));
        mCameraFSM.addStateCallbacks(States.EXPOSURE_CANCEL_AUTO_FOCUS, new FocusOnEntry(mCameraFSM, States.EXPOSURE_CANCEL_AUTO_FOCUS, false, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_CANCEL_AUTO_FOCUS));
        mCameraFSM.addStateCallbacks(States.EXPOSURE_SET_FOCUS_ROI, new FocusRoiOnEntry(mCameraFSM, States.EXPOSURE_SET_FOCUS_ROI),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_SET_FOCUS_ROI));
        mCameraFSM.addStateCallbacks(States.EXPOSURE_END, new AutoAdvanceOnEntry(mCameraFSM, States.EXPOSURE_END, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_END));
        mCameraFSM.addStateCallbacks(States.EXPOSURE_CANCEL, new CancelExposureOnEntry(mCameraFSM, States.EXPOSURE_CANCEL, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_CANCEL));
        mCameraFSM.addStateCallbacks(States.EXPOSURE_START_FACE_DETECT, new FaceDetectionOnEntry(mCameraFSM, States.EXPOSURE_START_FACE_DETECT,
                true, this), new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_START_FACE_DETECT));
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_DISABLE_FLASH, new DisableFlashOnEntry(mCameraFSM, States.EXPOSURE_COMP_DISABLE_FLASH),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_COMP_DISABLE_FLASH));
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_AUTO_FOCUS, new FocusOnEntry(mCameraFSM, States.EXPOSURE_COMP_AUTO_FOCUS, true, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_COMP_AUTO_FOCUS));
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_SET, new UpdateParametersOnEntry(mCameraFSM, States.EXPOSURE_COMP_SET, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_COMP_SET));
        // Nothing is sent on entry, so EXPOSURE_COMP_IDLE waits for an event from outside.
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_IDLE, new NoNotifyOnEntry(mCameraFSM, States.EXPOSURE_COMP_IDLE),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_COMP_IDLE));
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_CANCEL_AUTO_FOCUS, new FocusOnEntry(mCameraFSM, States.EXPOSURE_COMP_CANCEL_AUTO_FOCUS, false, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_COMP_CANCEL_AUTO_FOCUS));
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_RESTORE_FLASH, new RestoreFlashOnEntry(mCameraFSM, States.EXPOSURE_COMP_RESTORE_FLASH),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_COMP_RESTORE_FLASH));
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_ONE_TIME_SET, new UpdateParametersOnEntry(mCameraFSM, States.EXPOSURE_COMP_ONE_TIME_SET, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_COMP_ONE_TIME_SET));
    }
    
    /**
     * Writes the flash value saved by DisableFlashOnEntry back to the camera. When the saved value
     * is "off" nothing needs writing, so WRITE_PARAMS_COMPLETE is sent at once and the machine
     * moves on the same way as after a real write.
     */
    protected class RestoreFlashOnEntry extends CameraStateOnEntryCallback implements CameraListener {

        public RestoreFlashOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }
        
        @Override
        public void performAction() {
            FlashSetting flashSetting = CameraApp.getInstance().getSettings().getFlashSetting();
            
            if(!"off".equals(mStoredFlash)) {
                // setValueWithoutBehavior only changes the setting; updateParameters then pushes
                // it to the camera and reports to onComplete or onError.
                flashSetting.setValueWithoutBehavior(mStoredFlash);
                CameraService.updateParameters(this, true);
            } 
            else {
                sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception error) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }
    }
    
    /**
     * Saves the current flash value in mStoredFlash and forces flash off, writing the change to
     * the camera.
     */
    protected class DisableFlashOnEntry extends CameraStateOnEntryCallback implements CameraListener {

        public DisableFlashOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }
        
        @Override
        public void performAction() {
            super.performAction();
            
            FlashSetting flashSetting = CameraApp.getInstance().getSettings().getFlashSetting();
            // Read before the change so the restore step gets the earlier value; reading after it
            // would store "off".
            mStoredFlash = flashSetting.getValue();
            if(!"off".equals(mStoredFlash)) {
                flashSetting.setValueWithoutBehavior("off");
                CameraService.updateParameters(this, true);
            } 
            else {
                // Already off: skip the camera write but still send the completion event the state
                // waits for.
                sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception error) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }
    }
    
    /**
     * Clears the focus and metering areas and writes that to the camera; events go out through the
     * given actions object rather than this callback.
     */
    protected class CancelExposureOnEntry extends CameraStateOnEntryCallback implements CameraListener {
        private BaseActions mBaseActions;
        
        public CancelExposureOnEntry(CameraFSM cameraFSM, States state, BaseActions baseActions) {
            super(cameraFSM, state);
            mBaseActions = baseActions;
        }

        @Override
        public void performAction() {
            super.performAction();
            
            AppSettings settings = CameraApp.getInstance().getSettings();
            FocusAreasSetting focusAreasSetting = settings.getFocusAreasSetting();
            MeteringAreasSetting meteringAreasSetting = settings.getMeteringAreasSetting();

            // clear the focus and metering areas by passing no touch location
            focusAreasSetting.setAreaFromTouch(null);
            meteringAreasSetting.setAreaFromTouch(null);
            
            CameraService.updateParameters(this, false);
        }

        @Override
        public void onComplete(Void result) {
            mBaseActions.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception error) {
            mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
        }
    }
    
    /**
     * Exit callback for every exposure state; leaving a state does no work.
     */
    protected class NoNotifyOnExit extends CameraStateOnExitCallback {
        
        public NoNotifyOnExit(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }
        
        @Override
        public void performAction() {
            // do nothing
        }
    }
    
    protected class NoNotifyOnEntry extends CameraStateOnEntryCallback {
        
        public NoNotifyOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }
        
        @Override
        public void performAction() {
            // do nothing
        }
    }
    
    /**
     * Sets the focus area at the touch point and, if a flash value was saved, puts it back, all in
     * one parameter write; an error names EXPOSURE_SET_FOCUS_ROI as the failed state.
     */
    protected class FocusRoiOnEntry extends CameraStateOnEntryCallback implements CameraListener {
        
        public FocusRoiOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }
        
        @Override
        public void performAction() {
            setRoi(RoiType.FOCUS_AND_FLASH, this);
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception error) {
            sendMessage(IState.EVENTS.ERROR, States.EXPOSURE_SET_FOCUS_ROI);
        }
    }
    
    /**
     * Runs when the flow is idle and the state data holds a new touch: a moved touch sends
     * EXPOSURE_ROI, a missing or disabling touch sends EXPOSURE_EXIT, and a repeat of the same
     * point sends nothing, so the state stays idle.
     */
    protected class ExposureIdleOnEntry extends CameraStateOnEntryCallback {
        
        public ExposureIdleOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }
        
        @Override
        public void performAction() {
            ChangeType changed = checkBundle();
            
            switch(changed) {
                case CHANGE:
                    // Each event carries a new Bundle built from the EXPOSURE state data, not the
                    // state's own object.
                    sendMessage(IState.EVENTS.EXPOSURE_ROI, new Bundle((Bundle)States.EXPOSURE.getStateData()));
                    break;
                case EXIT:
                    sendMessage(IState.EVENTS.EXPOSURE_EXIT, new Bundle((Bundle)States.EXPOSURE.getStateData()));
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Sets the metering area from the touch and keeps setting it until the touch stops changing,
     * then sends EXPOSURE_COMPLETE.
     */
    protected class ExposureOnEntry extends CameraStateOnEntryCallback implements CameraListener {
        public ExposureOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }
        
        @Override
        public void performAction() {
            // first use of exposure, only set the exposure areas
            setRoi(RoiType.EXPOSURE, this);
        }

        @Override
        public void onComplete(Void result) {
            // If the state data no longer matches the metering setting's touch rectangle, the
            // metering area is written again with this same listener, so onComplete runs again; a
            // matching touch or an exit ends the loop.
            ChangeType changed = checkBundle();
            
            switch(changed) {
                case NO_CHANGE:
                case EXIT:
                    // if no params were changed, no need to set them again
                    sendMessage(IState.EVENTS.EXPOSURE_COMPLETE);
                    break;
                case CHANGE:
                    // CHANGE falls into default, which only breaks, so no event is sent until a
                    // later onComplete.
                    setRoi(RoiType.EXPOSURE, this);
                default:
                    break;
            }
            
        }

        @Override
        public void onError(Exception error) {
            sendMessage(IState.EVENTS.ERROR, States.EXPOSURE);
        }
    }

    /**
     * Reads "x" and "y" from the EXPOSURE state data; Bundle.getFloat gives 0 for a missing key,
     * so an absent coordinate becomes 0.
     */
    private PointF getTouchLocation() {
        Bundle bundle = (Bundle)States.EXPOSURE.getStateData();

        return new PointF(bundle.getFloat("x"), bundle.getFloat("y"));
    }
    
    /**
     * Starts from CHANGE and only moves away from it. No state data, or no stored touch rectangle,
     * gives EXIT. Example: rectangle center (100, 200) and touch (100.005, 200) give deltas 0.005
     * and 0, both within EPSILON, so the result is NO_CHANGE when "enable" is true and EXIT when
     * it is false or missing; touch (100.5, 200) gives deltaX 0.5 and stays CHANGE.
     */
    private ChangeType checkBundle() {
        
        ChangeType changed = ChangeType.CHANGE;
        Bundle bundle = (Bundle)States.EXPOSURE.getStateData();
        
        if(bundle != null) {
            PointF touchLocation = getTouchLocation();
            
            MeteringAreasSetting meteringAreasSetting = CameraApp.getInstance().getSettings().getMeteringAreasSetting();
            RectF touchRect = meteringAreasSetting.getTouchRect();
            
            // a new touch within EPSILON of the last touch is not a change
            if(touchRect != null &&  touchLocation != null) {
                float deltaX = Math.abs(touchRect.centerX() - touchLocation.x);
                float deltaY = Math.abs(touchRect.centerY() - touchLocation.y);
                
                // Written as not-greater-than, so a delta exactly equal to EPSILON still counts as
                // the same point.
                if(!(deltaX > EPSILON) && !(deltaY > EPSILON)) {
                    if(bundle.getBoolean("enable") == false) {
                        changed = ChangeType.EXIT;
                    } else {
                        changed = ChangeType.NO_CHANGE;
                    }    
                } 
                
            }
            else {
                // touchLocation is always a new PointF, so this branch is reached when the
                // metering setting has no touch rectangle yet.
                changed = ChangeType.EXIT;
            }
        } else {
            changed = ChangeType.EXIT;
        }
        
        return changed;
    }
    
    /**
     * Writes the chosen areas into the settings, then makes one updateParameters call whose result
     * goes to listener. An area is set only when the camera supports at least one area of that
     * kind; otherwise the write still happens with that area unchanged.
     */
    private void setRoi(RoiType roiType, CameraListener listener) {
        AppSettings settings = CameraApp.getInstance().getSettings();
        FocusAreasSetting focusAreasSetting = settings.getFocusAreasSetting();
        MeteringAreasSetting meteringAreasSetting = settings.getMeteringAreasSetting();
        PointF touchLocation = getTouchLocation();
        
        switch(roiType) {
            case FOCUS_AND_FLASH:
                if (focusAreasSetting.getMaxFocusAreas() > 0) {   
                    focusAreasSetting.setAreaFromTouch(touchLocation);
                }
                
                // need to set flash back here
                if(mStoredFlash != null) {
                    FlashSetting flashSetting = settings.getFlashSetting();
                    flashSetting.setValueWithoutBehavior(mStoredFlash);
                }
            break;
            case BOTH:
                // create metering area from touch
                if (meteringAreasSetting.getMaxMeteringAreas() > 0) {
                    meteringAreasSetting.setAreaFromTouch(touchLocation);
                }
                
                if (focusAreasSetting.getMaxFocusAreas() > 0) {   
                    focusAreasSetting.setAreaFromTouch(touchLocation);
                }
                break;
            case EXPOSURE:
                // create metering area from touch
                if (meteringAreasSetting.getMaxMeteringAreas() > 0) {
                    meteringAreasSetting.setAreaFromTouch(touchLocation);
                }
                break;
        }
        
        // update parameters with the new focus and metering areas
        CameraService.updateParameters(listener, true);
    }
    
}
