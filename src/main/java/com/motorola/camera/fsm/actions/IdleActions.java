package com.motorola.camera.fsm.actions;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.States;

/**
 * Class's job is to associate the CameraFSM States to their
 * on entry functions that are implemented in this class
 * that get called when they enter a new State.
 */
public class IdleActions extends BaseActions {

    private static final String TAG = IdleActions.class.getSimpleName();

    /**
     * Keeps reference to the CameraFSM
     * @param cameraFSM the Camera Finite State Machine
     */
    public IdleActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * Associates all the Idle States with their OnEntry Actions
     */
    @Override
    public void loadActions() {
        // IDLE and IDLE_FOLIO share one callback type, so entering either state ends the startup
        // KPI record.
        mCameraFSM.addStateCallbacks(States.IDLE,
            new IdleOnEntryCallback(mCameraFSM, States.IDLE),
            null);

        mCameraFSM.addStateCallbacks(States.IDLE_FOLIO,
            new IdleOnEntryCallback(mCameraFSM, States.IDLE_FOLIO),
            null);

        // CAPTURE_TIMER has no entry or exit callback.
        mCameraFSM.addStateCallbacks(States.CAPTURE_TIMER, null, null);
    }

    /**
     * @return the tag for distinguishing which class is logging
     */
    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Class's job is to track startup time. All our IDLE states will use
     * this class that extends CameraStateOnEntryCallback to accomplish this
     */
    protected class IdleOnEntryCallback extends CameraStateOnEntryCallback {

        public IdleOnEntryCallback(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        /**
         * performs the onEntry function associated with a State
         */
        @Override
        public void performAction() {
            super.performAction();
            // The KPI record is touched only when Util.KPI is set. Otherwise entry runs just the
            // base action.
            if (Util.KPI) {
                CameraKpi cameraKpi = CameraApp.getInstance().getCameraKpi();
                // This runs on every entry into an idle state, not only the first one after
                // startup.
                cameraKpi.endKpiRecord(CameraKpi.KPI.TOTAL_STARTUP_O);
            }
        }
    }

}
