/*
 * Applies the ZoomActions flow to the video zoom states VID_ZOOM_START through VID_ZOOM_END, using
 * the same entry callbacks and silent exit callbacks. getZoomBundle is overridden so that
 * ZoomOnEntry and ZoomIdleOnEntry read the zoom request from VID_ZOOM's state data instead of
 * ZOOM's.
 */
package com.motorola.camera.fsm.actions;

import android.os.Bundle;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;

public class VideoZoomActions extends ZoomActions {
    private static final String TAG = VideoZoomActions.class.getSimpleName();

    public VideoZoomActions(CameraFSM fsm) {
        super(fsm);
    }

    @Override
    public void loadActions() {
        mCameraFSM.addStateCallbacks(States.VID_ZOOM_START,
                new AutoAdvanceOnEntry(mCameraFSM, States.VID_ZOOM_START, this),
                new NoNotifyOnExit(mCameraFSM, States.VID_ZOOM_START));

        mCameraFSM.addStateCallbacks(States.VID_ZOOM,
                new ZoomOnEntry(mCameraFSM, States.VID_ZOOM),
                new NoNotifyOnExit(mCameraFSM, States.VID_ZOOM));

        mCameraFSM.addStateCallbacks(States.VID_ZOOM_IDLE,
                new ZoomIdleOnEntry(mCameraFSM, States.VID_ZOOM_IDLE),
                new NoNotifyOnExit(mCameraFSM, States.VID_ZOOM_IDLE));

        mCameraFSM.addStateCallbacks(States.VID_ZOOM_CANCEL,
                new ZoomCancelOnEntry(mCameraFSM, States.VID_ZOOM_CANCEL),
                new NoNotifyOnExit(mCameraFSM, States.VID_ZOOM_CANCEL));

        mCameraFSM.addStateCallbacks(States.VID_ZOOM_END,
                new UpdateParametersOnEntry(mCameraFSM, States.VID_ZOOM_END, this),
                new NoNotifyOnExit(mCameraFSM, States.VID_ZOOM_END));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected Bundle getZoomBundle() {
        return (Bundle) States.VID_ZOOM.getStateData();
    }
}
