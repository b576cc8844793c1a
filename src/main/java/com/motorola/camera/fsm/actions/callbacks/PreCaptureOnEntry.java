package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.CaptureActions;

/**
 * Opens a capture session on entry: it assigns a session id and registers a new capture record in
 * the FSM data.
 */
public abstract class PreCaptureOnEntry extends CameraStateOnEntryCallback {

    private final String TAG = this.getClass().getSimpleName();
    private final CaptureActions mActions;
    /**
     * Static, so ids are shared by every instance and subclass.
     */
    private static int mSequence = 0; /* Session ids never take the value 0 */

    /**
     * Constructor.
     *
     * @param inCameraFSM The camera FSM.
     * @param inState The FSM state that the entry callback will trigger from.
     * @param actions common xxxActions object
     */
    public PreCaptureOnEntry(CameraFSM inCameraFSM, States inState, CaptureActions actions) {
        super(inCameraFSM, inState);
        mActions = actions;
    }

    /**
     * Starts a new capture session and adds its capture record to the FSM data.
     */
    @Override
    public void performAction() {
        super.performAction();
        int sequence = getNewCaptureSessionId();

        CameraApp app = CameraApp.getInstance();
        ShotType shotType = mActions.getShotType();
        if (ShotType.SINGLE == shotType || ShotType.MULTI == shotType
                || ShotType.PANORAMA == shotType) {
            // Shot-to-shot analytics cover only single, multi and panorama shots.
            app.getAnalytics().startShotToShotLogging(shotType, sequence);
        }

        CaptureRecord captureRecord = getNewCaptureRecord(sequence);
        captureRecord.populateCaptureRecord();
        mCameraFSM.getFsmData().addCaptureRecord(captureRecord);
    }

    /**
     * Subclasses can override this to supply a different record type.
     */
    protected CaptureRecord getNewCaptureRecord(int sequence) {
        return new CaptureRecordDefault(
                    sequence,
                    true,
                    mCameraFSM,
                    mActions);
    }

    /**
     * Returns the next nonzero id. After -1 the counter moves past 0 and returns 1. Overflow past
     * Integer.MAX_VALUE continues into negative ids.
     */
    protected int getNewCaptureSessionId() {
        if (mSequence+1 == 0) {
            // skip 0 when the counter wraps around
            mSequence++;
        }
        return ++mSequence;
    }
}
