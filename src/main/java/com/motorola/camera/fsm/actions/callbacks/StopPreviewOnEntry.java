package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

/**
 * Stops the preview on entry. It can optionally cancel background-queued captures once the stop
 * finishes.
 */
public class StopPreviewOnEntry extends CameraStateOnEntryCallback implements CameraListener {

    private final BaseActions mBaseActions;
    private final boolean mCancelBgCaptures;

    /**
     * Constructor for the StopPreviewOnEntry callback. Captures in the background queue are
     * not cancelled.
     *
     * @param inCameraFSM The camera FSM.
     * @param inState The FSM state that the entry callback will trigger from.
     * @param actions common xxxActions object
     */
    public StopPreviewOnEntry(CameraFSM inCameraFSM, States inState, BaseActions actions) {
        this(inCameraFSM, inState, actions, false);
    }

    /**
     * Constructor for the StopPreviewOnEntry callback. If mCancelBgCaptures is set as true the
     * captures in the background queue are cancelled once stopping the preview finishes.
     *
     * @param inCameraFSM The camera FSM.
     * @param inState The FSM state that the entry callback will trigger from.
     * @param actions common xxxActions object
     * @param cancel If set true, captures in the background queue are cancelled.
     */
    public StopPreviewOnEntry(CameraFSM inCameraFSM, States inState,
            BaseActions actions, boolean cancel) {
        super(inCameraFSM, inState);
        mBaseActions = actions;
        mCancelBgCaptures = cancel;
    }

    @Override
    public void performAction() {
        super.performAction();
        CameraService.stopPreview(this);
        // The flag is cleared when the stop is requested, without waiting for the result.
        mCameraFSM.getFsmData().setPreviewStarted(false);
    }

    @Override
    public void onError(Exception error) {
        // Cancellation happens on failure as well as success, and always before the event is sent.
        if (mCancelBgCaptures) {
            CaptureRecord.cancelCapturesInBgQueue(mCameraFSM);
        }
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    @Override
    public void onComplete(Void result) {
        if (mCancelBgCaptures) {
            CaptureRecord.cancelCapturesInBgQueue(mCameraFSM);
        }
        mBaseActions.sendMessage(IState.EVENTS.STOP_PREVIEW_COMPLETE);
    }
}
