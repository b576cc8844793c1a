/*
 * Shows a notification of the given type and data on state entry, then sends NOTIFY_COMPLETE at
 * once without waiting on the notification.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

public class NotifyOnEntry extends CameraStateOnEntryCallback {

    private final BaseActions mBaseActions;
    private final Notifier.TYPE mType;
    /**
     * Passed unchanged with mType to sendNotify; elsewhere in this package SHOW_TOAST is sent with
     * a string resource id.
     */
    private final Object mData;

    public NotifyOnEntry(CameraFSM inCameraFSM, States inState,
            Notifier.TYPE type, Object data, BaseActions actions) {
        super(inCameraFSM, inState);
        mBaseActions = actions;
        mType = type;
        mData = data;
    }

    @Override
    public void performAction() {
        super.performAction();
        mBaseActions.sendNotify(mType, mData);
        mBaseActions.sendMessage(IState.EVENTS.NOTIFY_COMPLETE);
    }
}
