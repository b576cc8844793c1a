/*
 * Asks the camera service for preview frames and posts each delivered frame to the UI as a
 * POST_CAPTURE_PREVIEW_FRAME notification. In async mode GET_PREVIEW_FRAME_COMPLETE is sent as
 * soon as the callback is registered; otherwise it is sent from onEventCallback after a frame has
 * been forwarded.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.Notifier;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

import java.nio.ByteBuffer;

public class GetPreviewFrameOnEntry extends CameraStateOnEntryCallback implements
        ByteBufferCallbackListener {

    private final BaseActions mActions;

    /**
     * Decides whether the state machine moves on at once or waits for a frame to arrive.
     */
    private final boolean mAsync;

    public GetPreviewFrameOnEntry(CameraFSM cameraFSM, States state, BaseActions actions, boolean async) {
        super(cameraFSM, state);
        mActions = actions;
        mAsync = async;
    }

    @Override
    public void performAction() {
        super.performAction();

        CameraService.setPreviewCallback(this, true, false, null);

        if(mAsync)
            mActions.sendMessage(IState.EVENTS.GET_PREVIEW_FRAME_COMPLETE);
    }

    @Override
    public void onEventCallback(int event, ByteBuffer frame) {
        mActions.sendNotify(Notifier.TYPE.POST_CAPTURE_PREVIEW_FRAME, frame);

        if(!mAsync)
            mActions.sendMessage(IState.EVENTS.GET_PREVIEW_FRAME_COMPLETE);
    }

}
