package com.motorola.camera.fsm.actions;

import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;

/**
 * Class's job is to associate the CameraFSM States to their
 * on entry functions that are implemented in this class
 * that get called when they enter a new State.
 */
public class GalleryActions extends BaseActions {

    private static final String TAG = GalleryActions.class.getSimpleName();
    /**
     * Bundle key under which the GALLERY state data carries the outstanding item count.
     */
    public static final String OUTSTANDING_QUEUE_SIZE = "OUTSTANDING_QUEUE_SIZE";

    /**
     * Stores a reference to the Camera FSM
     * @param cameraFSM the camera Finite State Machine
     */
    public GalleryActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * Associates all the Gallery States with their OnEntry Actions
     */
    @Override
    public void loadActions() {
        mCameraFSM.addStateCallbacks(States.DRAG_GALLERY,
            null,
            null);

        mCameraFSM.addStateCallbacks(States.DRAG_GALLERY_DELETE,
            null,
            null);

        mCameraFSM.addStateCallbacks(States.GALLERY,
            new CameraStateOnEntryCallback(mCameraFSM, States.GALLERY) {
                @Override
                public void performAction() {
                    // outstanding items: capture records plus queued saves
                    int count = mCameraFSM.getFsmData().captureRecordSize() +
                        CameraApp.getInstance().getSaveHelper().getSaveQueueSize();

                    // For example, 2 capture records and 3 queued saves store a count of 5. The
                    // bundle is built fresh on every entry.
                    Bundle bundle = new Bundle();
                    bundle.putInt(OUTSTANDING_QUEUE_SIZE, count);
                    // The data is set before super.performAction(), so the base entry action
                    // already sees this entry's count.
                    mState.setStateData(bundle);

                    super.performAction();
                }
            },
            new CameraStateOnExitCallback(mCameraFSM, States.GALLERY) {
                // clear the Gallery count when leaving the state
                @Override
                public void performAction() {
                    super.performAction();
                    // Cleared only after the base exit action has run, so that action still sees
                    // the count. The state data is null afterwards.
                    mState.setStateData(null);
                }
            });

        mCameraFSM.addStateCallbacks(States.GALLERY_EMPTY,
            null,
            null);

        mCameraFSM.addStateCallbacks(States.GALLERY_CLEANUP,
                new CameraStateOnEntryCallback(mCameraFSM, States.GALLERY_CLEANUP) {
                    @Override
                    public void performAction() {
                        super.performAction();
                        // Cleanup finishes immediately: completion is sent on entry without any
                        // other work.
                        GalleryActions.this.sendMessage(IState.EVENTS.GALLERY_CLEANUP_COMPLETE);
                    }
                },
                null);

        mCameraFSM.addStateCallbacks(States.BOUNCE_GALLERY_TAB,
            null,
            null);

        mCameraFSM.addStateCallbacks(States.GALLERY_SECURE_PHOTO,
            null,
            null);
    }

    /**
     * @return the tag for distinguishing which class is logging
     */
    @Override
    public String getTag() {
        return TAG;
    }
}
